/*
 * Reads and creates a user's UserData rows keyed by user id and date string, and records question
 * and to-do events against them: raised, un-raised, solved and fulfilled.
 */
package com.ixvelix.rhino.service;

import com.ixvelix.rhino.entity.UserData;

import java.util.List;
import java.util.Map;

public interface UserDataService {

    UserData getUserDataByUserIdAndDate(long userId, String date);
    List<UserData> getUserData(long userId);

    UserData newUserData(long userId, String date);
    void userRaisedANewQuestion(long userId, String date);
    void userUnRaisedANewQuestion(long userId, String date);
    void userUnRaisedANewTodo(long userId, String date);

    void userRaisedANewTodo(long userId, String date);
    void userSolvedAQuestion(long userId, String date);
    void userFulfilledATodo(long userId, String date);

    Map<String, UserData> getRecentUserData(long userId);

}
