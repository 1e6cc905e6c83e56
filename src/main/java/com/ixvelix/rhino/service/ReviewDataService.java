package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.ReviewData;

import java.util.Map;

public interface ReviewDataService {

    ReviewData createReviewData(long userId);
    Map<String, Object> getReviewTasks(long userId);
    /**
     * Each review action comes in a form with userId and a form without it. type is "todo" or
     * "question".
     */
    boolean addQT2ReviewData(long userId, long taskId, String type);
    boolean addQT2ReviewData(long taskId, String type);
    boolean neverReview(long taskId, long userId, String type);
    boolean neverReview(long taskId, String type);
    boolean reviewdTask(long taskId, long userId, String type);
    boolean reviewdTask(long taskId, String type);

}
