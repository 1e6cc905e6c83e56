package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.ReviewData;

import java.util.Map;

public interface ReviewDataService {

    ReviewData createReviewData(long userId);
    Map<String, Object> getReviewTasks(long userId);
    /**
     * Each review action comes in a form with userId and a form without it. ddL is passed as a
     * string.
     */
    boolean addQT2ReviewData(long qId, long userId, String ddL);
    boolean addQT2ReviewData(long qId, String ddL);
    boolean neverReview(long qId, long userId, String ddL);
    boolean neverReview(long qId, String ddL);
    boolean reviewdTask(long qId, long userId, String ddL);
    boolean reviewdTask(long qId, String ddL);

}
