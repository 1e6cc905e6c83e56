package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.Commitment;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.util.List;
import java.util.Map;

public interface ToDoService{

    /**
     * Get the top goal which should be done immediately.
     *
     * @param userId
     * @return
     */
    Commitment getTopTodo(long userId);


    boolean addTodo(long userId, String content, float valid);

    boolean addTodo(long userId, String content, float valid, int priority);

    boolean addTodo(long userId, String content, float valid, int priority, int status);

    boolean validATodo(long todoId);

    boolean unvalidATodo(long todoId);

    long isTodoExisted(long userId, String content);

    boolean isTodoExisted(long todoId);

    /**
     * update Todo's priority
     * @param todoId
     * @param priority
     * @return
     */
    boolean adjustPriority(long todoId, int priority);

    boolean adjustStatus(long todoId, int status, boolean updateLastModifiedTime);

    boolean deleteATodo(long todoId);

    /**
     * @param userId
     * @param page.
     * @return
     */
    Map<String, Object> getTodosByUserId(long userId, int page);

    Map<String, Object> getValidTodosByUserId(long userId, int page);

    List<Map<String, Object>> getProcessingTodosByUserId(long userId);

    Map<String, Object> getTodayTodosByUserId(long userId, int page);

    boolean updateTimeSpend(long todoId, int timeSpend);

    /**
     * get the todo
     * @param todoId todo id.
     * @return todo
     */
    QuestionDO getTodoById(long todoId);

    /**
     * update the last modified time
     * @param todoId
     * @return
     */
    boolean updateLastModifiedTime(long todoId);

}
