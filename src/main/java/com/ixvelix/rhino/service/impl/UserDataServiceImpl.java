/*
 * Keeps one UserData row per user and date string, holding daily counts of valid questions raised,
 * valid to-dos raised, questions solved and to-dos fulfilled. Each counter method loads the row
 * for (userId, date), or first creates and saves an empty one, then changes one field by one and
 * saves again. Decrements stop at zero, and the solved and fulfilled counters only ever go up.
 * getRecentUserData merges the stored rows over blank placeholders for the days that Heartbeat
 * supplies.
 */
package com.ixvelix.rhino.service.impl;

import com.google.common.collect.Lists;
import com.ixvelix.rhino.dao.UserDataRepository;
import com.ixvelix.rhino.entity.UserData;
import com.ixvelix.rhino.schedule.Heartbeat;
import com.ixvelix.rhino.service.UserDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDataServiceImpl implements UserDataService{

    private static final Logger log = LoggerFactory.getLogger(UserDataServiceImpl.class);

    @Autowired
    private UserDataRepository userDataRepository;

    @Autowired
    private Heartbeat heartbeat;

    /**
     * A read that saves a new empty row when none exists, so calling it for a new date writes to
     * the repository.
     */
    @Override
    public UserData getUserDataByUserIdAndDate(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        if (!o.isPresent()) {
            return newUserData(userId, date);
        }

        return o.get();
    }

    @Override
    public List<UserData> getUserData(long userId) {
        return Lists.newArrayList(userDataRepository.findByUserId(userId));
    }

    @Override
    public UserData newUserData(long userId, String date) {
        UserData u = new UserData(userId, date);
        return userDataRepository.save(u);
    }

    @Override
    public void userRaisedANewQuestion(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }

        int raiseQ = u.getNumOfValidQuestionRaised();
        raiseQ ++;
        u.setNumOfValidQuestionRaised(raiseQ);
        userDataRepository.save(u);
    }

    @Override
    public void userUnRaisedANewQuestion(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }

        int raiseQ = u.getNumOfValidQuestionRaised();
        // Floored at zero, so un-raising on a row with no count, such as one created a moment
        // earlier, leaves it at 0 instead of -1.
        raiseQ = Math.max(raiseQ-1, 0);
        u.setNumOfValidQuestionRaised(raiseQ);
        userDataRepository.save(u);
    }

    @Override
    public void userRaisedANewTodo(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }

        int raiseT = u.getNumOfValidTodoRaised();
        raiseT++;
        u.setNumOfValidTodoRaised(raiseT);
        userDataRepository.save(u);
    }

    @Override
    public void userUnRaisedANewTodo(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }

        int raiseT = u.getNumOfValidTodoRaised();
        raiseT = Math.max(raiseT-1, 0);
        u.setNumOfValidTodoRaised(raiseT);
        userDataRepository.save(u);
    }

    /**
     * There is no matching decrement, so every call adds one to the solved count for that date.
     */
    @Override
    public void userSolvedAQuestion(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }
        int solveQ = u.getNumOfQuestionSolved();
        solveQ++;
        u.setNumOfQuestionSolved(solveQ);
        userDataRepository.save(u);
    }

    @Override
    public void userFulfilledATodo(long userId, String date) {
        Optional<UserData> o = userDataRepository.findByUserIdAndDate(userId,date);
        UserData u;
        if (!o.isPresent()) {
            u = newUserData(userId, date);
        }else {
            u = o.get();
        }

        int fulfillT = u.getNumOfTodoFulfilled();
        fulfillT++;
        u.setNumOfTodoFulfilled(fulfillT);
        userDataRepository.save(u);
    }

    /**
     * Starts from an unsaved blank UserData for each listed day, then replaces it with the stored
     * row for that date. Stored rows for other dates are ignored, so the map has exactly one entry
     * per distinct listed day. For example, if only the third day has a stored row, that day maps
     * to the row and the rest map to blanks.
     */
    @Override
    public Map<String, UserData> getRecentUserData(long userId) {
        // The day keys come from the Heartbeat bean's LAST_NINE_DAYS list. Stored dates must use
        // the same string format to match them.
        List<String> days = heartbeat.LAST_NINE_DAYS;

        Map<String,UserData> result = new HashMap<>();
        for (String s:days) {
            result.put(s,new UserData(userId, s));
        }

        Iterable<UserData> userDataList = userDataRepository.findByUserId(userId);
        for (UserData u:userDataList) {
            if (days.contains(u.getDate())){
                result.put(u.getDate(),u);
            }
        }

        return result;
    }
}
