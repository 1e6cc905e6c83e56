package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.TaskComparable;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TaskService {

    /**
     * Scans postponed tasks; scheduled hourly.
     *
     * @return
     */
    boolean scanPostponedTasks();

    /**
     * Sets a postpone date on one task. scanPostponedTasks is then run hourly from Heartbeat.
     */
    boolean postponeATask(String type, long taskId, Date postponeUntil);

    /**
     * For Both ToDo and Question.
     * @param userId
     * @param page
     * @param keyword
     * @return
     */
    Map<String, Object> getTodayTasks(long userId, int page, String keyword, Comparator<TaskComparable> comparator);

    /**
     * get all tasks
     * @param userId
     * @param keyword
     */
    Map<String, Object> getAllTasks(long userId, int page, String keyword, Comparator<TaskComparable> comparator, float valid);
    /**
     * valid
     * @param userId
     * @param keyword
     */
    Map<String, Object> getValidTasks(long userId, int page, String keyword, Comparator<TaskComparable> comparator, float valid);


    /**
     * get done tasks during the day
     * @param userId
     * @param date
     * @return
     */
    List<QuestionDO> getTodayDone(long userId, String date);

    /**
     * May throw IOException, so callers must handle or propagate it.
     */
    void getTrainingDataForValid() throws IOException;

    /**
     * Takes two timestamps as longs alongside the user id.
     */
    List<QuestionDO> doneDuringWeek(long userId, long dateFrom, long dateTo);

    /**
     * get flash cards
     * @param userId
     * @return
     */
    List<QuestionDO> getFlashCards(long userId);

    /**
     * Clears all processing tasks.
     * @param userId
     * @return
     */
    boolean cleanAllProcessing(long userId);

    /**
     * type
     * @param type question or todo
     * @param id
     * @return
     */
    boolean archive(String type, long id);
    boolean unarchive(String type, long id);
    boolean publicize(String type, long id);
    boolean unpublicize(String type, long id);
    boolean editContent(String type, String content, long id);

}
