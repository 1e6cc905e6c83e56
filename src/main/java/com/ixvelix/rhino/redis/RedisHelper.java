/*
 * Wraps a StringRedisTemplate for two uses. Markers are written with an expiry in seconds and
 * checked by key. Question texts are kept under "question:" plus the question id with no expiry,
 * so qId 42 lives at key question:42.
 */
package com.ixvelix.rhino.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Short-lived markers (the duplicate guards) and the cache of question texts by question id.
 */
@Component
public class RedisHelper {

    private static final String QUESTION_PREFIX = "question:";

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * hasKey gives a boxed Boolean; comparing it with TRUE turns a null into false instead of
     * failing on unboxing.
     */
    public boolean isExisted(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public void save(String key, String value, int seconds) {
        redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public String get(long qId) {
        return redisTemplate.opsForValue().get(QUESTION_PREFIX + qId);
    }

    public void put(long qId, String question) {
        redisTemplate.opsForValue().set(QUESTION_PREFIX + qId, question);
    }
}
