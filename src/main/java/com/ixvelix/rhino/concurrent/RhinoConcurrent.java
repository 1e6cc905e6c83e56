/*
 * Provides one application-wide thread pool as a static field.
 */
package com.ixvelix.rhino.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class RhinoConcurrent {

    /**
     * No queue: at most 20 threads, idle ones beyond the 4 core threads stop after 60 seconds, and
     * further tasks are rejected.
     */
    public static final ExecutorService E = new ThreadPoolExecutor(4, 20,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
}
