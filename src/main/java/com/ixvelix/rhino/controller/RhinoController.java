package com.ixvelix.rhino.controller;

import com.ixvelix.rhino.constant.RhinoConstant;
import com.ixvelix.rhino.entity.Commitment;
import com.ixvelix.rhino.entity.TaskComparable;
import com.ixvelix.rhino.entity.UserData;
import com.ixvelix.rhino.redis.RedisHelper;
import com.ixvelix.rhino.service.QuestionService;
import com.ixvelix.rhino.service.RecordService;
import com.ixvelix.rhino.service.ReviewDataService;
import com.ixvelix.rhino.service.SolutionService;
import com.ixvelix.rhino.service.TaskService;
import com.ixvelix.rhino.service.ToDoService;
import com.ixvelix.rhino.service.UserDataService;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A restful controller allow user view all his problems/records even the valid, inValid, done and not done.
 *
 */
@RestController
public class RhinoController {

    /**
     * Only getDoneDuringWeek writes to this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(RhinoController.class);

    @Autowired
    private RedisHelper redisHelper;

    @Autowired
    private RhinoToDoController rhinoToDoController;

    @Autowired
    private ToDoService toDoService;

    @Autowired
    private UserDataService userDataService;

    @Autowired
    private QuestionService questionService;

    @Autowired
    private RecordService recordService;

    @Autowired
    private SolutionService solutionService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private ReviewDataService reviewDataService;



    /**
     * this will get all tasks sorted by sort strategy parameters, default normal sort, by time, by frequency.
     * if valid is above 0.3, only valid tasks are returned.
     * @param userId
     * @param page
     * @param keyword
     * @param sortStrategy
     * @param valid
     * @return
     */
    @RequestMapping(value = "getAllQuestionsByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllQuestionsByUserId(@RequestParam long userId, @RequestParam int page, String keyword, String sortStrategy, Float valid) {
        // A missing valid score counts as 0, which falls into the all-tasks branch. Example: 0.3
        // itself still goes to getAllTasks, while 0.31 goes to getValidTasks with 0.31 as the
        // threshold.
        if (valid == null)
            valid = 0f;
        if (valid <= 0.3f) {
            return taskService.getAllTasks(userId, page, keyword, getFromStrategy(sortStrategy), valid);
        } else {
            return taskService.getValidTasks(userId, page, keyword, getFromStrategy(sortStrategy), valid);
        }
    }

    @RequestMapping(value = "getAllValidQuestionsByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllValidQuestionsByUserId(@RequestParam long userId, @RequestParam int page, String keyword, String sortStrategy) {
        // Same as getAllQuestionsByUserId with valid fixed at the 0.3 boundary, except that this
        // always takes the valid-tasks branch.
        return taskService.getValidTasks(userId, page, keyword, getFromStrategy(sortStrategy), 0.3f);
    }

    @RequestMapping(value = "getAllTodayQuestionsByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllTodayQuestionsByUserId(@RequestParam long userId, @RequestParam int page, String keyword, String sortStrategy) {
        return taskService.getTodayTasks(userId, page, keyword, getFromStrategy(sortStrategy));
    }

    /**
     * get questions that are done on the given date
     * @param userId
     * @param date
     * @return
     */
    @RequestMapping(value = "getAllTodayDoneQuestionsByUserId", method = RequestMethod.GET)
    public List<QuestionDO> getAllTodayDoneQuestionsByUserId(@RequestParam long userId, @RequestParam String date) {
        return taskService.getTodayDone(userId, date);
    }

    /**
     * Add a question together with a record for the user, return false if the same content was just submitted
     * or the record already existed
     * @param userId
     * @param content
     * @param imageUrl
     * @param validScore
     * @param priority
     * @param status
     * @return
     */
    @RequestMapping(value = "addQuestion", method = RequestMethod.GET)
    public boolean addQuestion(@RequestParam long userId, @RequestParam String content, String imageUrl,
                               @RequestParam Float validScore, int priority, int status) {
        // A missing image URL becomes an empty string before it is stored.
        if (imageUrl == null) {
            imageUrl = "";
        }
        // The key userId:content is written before any lookup, so a second identical call within
        // the key's lifetime returns false even if the first call added no record. Example: user 5
        // posting the same text twice in a row gets false on the second call.
        if (redisHelper.isExisted(userId + ":" + content)) {
            return false;
        }
        redisHelper.save(userId + ":" + content, "", 400);
        // Questions are shared across users: an existing question with the same content is reused,
        // and -1 means none was found.
        long qId = questionService.isQuestionExisted(content);
        if (qId == -1)
            qId = questionService.addQuestion(content, imageUrl);
        // If this user already links to the question, only the record's last-modified time is
        // touched and false is returned; no second record is made.
        long recordId = recordService.isRecordExisted(userId, qId);
        if (recordId != -1) {
            recordService.updateLastModifiedTime(recordId);
            return false;
        }
        return recordService.addRecord(userId, qId, imageUrl, validScore, priority, status);
    }

    @RequestMapping(value = "getAllValidRecordsByQid", method = RequestMethod.GET)
    public Map<String, Object> getAllValidRecordsByQid(@RequestParam long qId) {
        Map<String, Object> result = new HashMap<>();
        // The question and its valid records are returned under the keys "question" and "records".
        result.put("question", questionService.getQuestionById(qId));
        result.put("records", recordService.getAllValidRecordsByQid(qId));
        return result;
    }

    @RequestMapping(value = "setValid", method = RequestMethod.GET)
    public boolean setValid(@RequestParam long recordId, @RequestParam boolean valid) {
        if (valid) {
            return recordService.validARecord(recordId);
        } else {
            return recordService.unValidARecord(recordId);
        }
    }

    /**
     * Inverts the flag it is given: valid=true invalidates the record and valid=false validates
     * it, so the caller passes the record's current state.
     */
    @RequestMapping(value = "reverseValid", method = RequestMethod.GET)
    public boolean reverseValid(@RequestParam long recordId, @RequestParam boolean valid) {
        if (valid) {
            return recordService.unValidARecord(recordId);
        } else {
            return recordService.validARecord(recordId);
        }
    }

    @RequestMapping(value = "adjustPriority", method = RequestMethod.GET)
    public boolean adjustPriority(@RequestParam long recordId, @RequestParam int priority) {
        return recordService.adjustPriority(recordId, priority);
    }

    /**
     * when a record changes to status 2, it is added to the review data
     * @param recordId
     * @param status
     * @return
     */
    @RequestMapping(value = "adjustStatus", method = RequestMethod.GET)
    public boolean adjustStatus(@RequestParam long recordId, @RequestParam int status) {
        // Review data is registered before the status change; any status other than 2 only updates
        // the record, and the result is always true.
        if (status == 2)
            reviewDataService.addQT2ReviewData(recordId, "question");
        recordService.adjustStatus(recordId, status, true);
        return true;
    }

    @RequestMapping(value = "adjustStatus2", method = RequestMethod.GET)
    public boolean adjustStatus2(@RequestParam long recordId, @RequestParam int status, @RequestParam String type) {
        if (type.equals("todo"))
            return rhinoToDoController.adjustStatus(recordId, status);
        if (status == 2)
            reviewDataService.addQT2ReviewData(recordId, "question");
        recordService.adjustStatus(recordId, status, true);
        return true;
    }


    @RequestMapping(value = "deleteRecord", method = RequestMethod.GET)
    public boolean deleteRecord(@RequestParam long recordId) {
        return recordService.deleteRecord(recordId);
    }

    @RequestMapping(value = "addSolutionLink", method = RequestMethod.GET)
    public boolean addSolutionLink(@RequestParam long recordId, @RequestParam String solutionLink) {
        // Order: store the link, register the record for review, then set status 2 with false as
        // the third argument, unlike the direct status endpoints, which pass true. None of the
        // step results affect the returned true.
        solutionService.addSolutionLink(recordId, solutionLink, "question");
        reviewDataService.addQT2ReviewData(recordId, "question");
        recordService.adjustStatus(recordId, 2, false);
        return true;
    }

    @RequestMapping(value = "updateSolutionLink", method = RequestMethod.GET)
    public boolean updateSolutionLink(@RequestParam long solutionId, @RequestParam String solutionLink) {
        return solutionService.updatesolutionLink(solutionId, solutionLink);
    }

    @RequestMapping(value = "addSolution", method = RequestMethod.GET)
    public boolean addSolution(@RequestParam long recordId, @RequestParam String solution) {
        // Same sequence as addSolutionLink, but the status change result is returned.
        solutionService.addSolution(recordId, solution, "question");
        reviewDataService.addQT2ReviewData(recordId, "question");
        return recordService.adjustStatus(recordId, 2, false);
    }

    @RequestMapping(value = "updateSolution", method = RequestMethod.GET)
    public boolean updateSolution(@RequestParam long solutionId, @RequestParam String solution) {
        return solutionService.updateSolution(solutionId, solution);
    }

    @RequestMapping(value = "chooseTodayQuestion", method = RequestMethod.GET)
    public boolean chooseTodayQuestion(@RequestParam long recordId) {
        // Status 1 is also the value addAsProcessingTask gives new tasks; giveUpQuestion sets -1.
        return recordService.adjustStatus(recordId, 1, true);
    }

    @RequestMapping(value = "giveUpQuestion", method = RequestMethod.GET)
    public boolean giveUpQuestion(@RequestParam long recordId) {
        return recordService.adjustStatus(recordId, -1, true);
    }


    /**
     * return whichever of the top question and the top todo has the higher priority (the question when equal and
     * not empty), filled with the number of processing tasks and the number done on the given date
     *
     * @param userId
     * @param date
     * @return
     */
    @RequestMapping(value = "chooseATask", method = RequestMethod.GET)
    public Commitment chooseATask(@RequestParam long userId, @RequestParam String date) {
        Commitment c1 = questionService.getTopQuestion(userId);
        Commitment c2 = toDoService.getTopTodo(userId);
        UserData u = userDataService.getUserDataByUserIdAndDate(userId, date);
        // Processing counts from both sources are summed onto whichever commitment wins.
        int processing = c1.getProcessing() + c2.getProcessing();
        Commitment result;
        if (c1.getPriority() == c2.getPriority()) {
            result = StringUtils.isEmpty(c1.getContent()) ? c2 : c1;
        } else {
            result = c1.getPriority() > c2.getPriority() ? c1 : c2;
        }
        // The chosen Commitment object itself is modified and returned, so these values replace
        // the processing and done fields the service set.
        result.setProcessing(processing);
        result.setDone(u.getNumOfQuestionSolved() + u.getNumOfTodoFulfilled());
        return result;
    }

    @RequestMapping(value = "updateTimeSpend", method = RequestMethod.GET)
    public boolean updateTimeSpend(long recordId, int time) {
        recordService.updateTimeSpend(recordId, time);
        return true;
    }

    /**
     * get processing questions and todos sorted by priority, highest first, at most 15 of them
     * @param userId
     * @return
     */
    @RequestMapping(value = "getProcessingTasks", method = RequestMethod.GET)
    public List<Map<String, Object>> getProcessingTasks(@RequestParam long userId) {
        // The question list is changed in place by addAll and sort, so the service must return a
        // mutable list.
        List<Map<String, Object>> result = questionService.getProcessingQuestions(userId);
        result.addAll(toDoService.getProcessingTodosByUserId(userId));
        // Every entry needs an Integer under "priority"; the order is descending, e.g. priorities
        // 2, 9, 5 become 9, 5, 2.
        result.sort(Comparator.comparingInt((Map<String, Object> o) -> (Integer) o.get("priority")).reversed());
        if (result.size() <= 15)
            return result;
        // A subList view of the first 15 entries is returned, so the sixteenth and later entries
        // are dropped.
        return result.subList(0, 15);
    }

    /**
     * give the task a priority one above the current top task, then return the new top task
     * @param userId
     * @param date
     * @param type
     * @param id
     * @return
     */
    @RequestMapping(value = "maskTaskAsTop", method = RequestMethod.GET)
    public Commitment maskTaskAsTop(@RequestParam long userId, @RequestParam String date,
                                    @RequestParam String type, @RequestParam long id) {
        // Example: a current top priority of 7 sets the chosen task to 8, and the refreshed top is
        // then fetched with a second chooseATask call.
        Commitment c = chooseATask(userId, date);
        int priority = c.getPriority() + 1;
        if (type.equals("todo"))
            toDoService.adjustPriority(id, priority);
        else
            recordService.adjustPriority(id, priority);
        return chooseATask(userId, date);
    }

    @RequestMapping(value = "addAsProcessingTask", method = RequestMethod.GET)
    public Commitment addAsProcessingTask(@RequestParam String content, @RequestParam long userId,
                                          @RequestParam String date, @RequestParam Float validScore) {
        Commitment c = chooseATask(userId, date);
        // If the text equals the current top task's content, nothing is added and that task is
        // returned as is.
        if (content.equals(c.getContent()))
            return c;
        int priority = c.getPriority() + 1;
        if (content.contains("?")) {
            addQuestion(userId, content, "", validScore, priority, 1);
        } else {
            toDoService.addTodo(userId, content, validScore.floatValue(), priority, 1);
        }
        return chooseATask(userId, date);
    }

    @RequestMapping(value = "postponeATask", method = RequestMethod.GET)
    public boolean postponeATask(String type, long id, long postponeUntil) {
        // postponeUntil is taken as epoch milliseconds and wrapped in a Date.
        return taskService.postponeATask(type, id, new Date(postponeUntil));
    }

    @RequestMapping(value = "getUserData", method = RequestMethod.GET)
    public List<UserData> getUserData(@RequestParam long userId) {
        return userDataService.getUserData(userId);
    }

    @RequestMapping(value = "getTrainingDataForValid", method = RequestMethod.GET)
    public void getTrainingDataForValid() throws IOException {
        taskService.getTrainingDataForValid();
    }

    private Comparator<TaskComparable> getFromStrategy(String sortStrategy) {
        // Matching is by case-sensitive substring, checked in this order: "time" or "Time" hit
        // "ime", "frequency" hits "fre", while "Frequency", null, empty or anything else sorts by
        // priority.
        if (StringUtils.isEmpty(sortStrategy))
            return RhinoConstant.SORTER_BY_PRIORITY;
        else if (sortStrategy.contains("ime"))
            return RhinoConstant.SORTER_BY_TIME;
        else if (sortStrategy.contains("fre"))
            return RhinoConstant.SORTER_BY_FREQUENCY;
        return RhinoConstant.SORTER_BY_PRIORITY;
    }

    @RequestMapping(value = "getQById", method = RequestMethod.GET)
    public QuestionDO getQById(@RequestParam long recordId) {
        return questionService.getRecordById(recordId);
    }

    @RequestMapping(value = "getDoneDuringWeek", method = RequestMethod.GET)
    public List<QuestionDO> getDoneDuringWeek(@RequestParam long userId, Long dateFrom, Long dateTo) {
        // Without dateFrom, the start of the current week is used: Monday at 00:00:00.000 in the
        // default time zone. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (day+5)%7 is the
        // number of days since Monday, e.g. Wednesday 4 gives 2, Monday 2 gives 0, Sunday 1 gives
        // 6. dateTo is passed on as given, null included.
        if (dateFrom == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_WEEK, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            dateFrom = cal.getTimeInMillis();
            log.info("date from timestamp: " + dateFrom);
        }
        return taskService.doneDuringWeek(userId, dateFrom, dateTo);
    }

    @RequestMapping(value = "deleteSolutionById", method = RequestMethod.GET)
    public boolean deleteSolutionById(@RequestParam long solutionId) {
        return solutionService.deleteSolutionById(solutionId);
    }

    /**
     * get the recent user data of the user
     *
     * @param userId
     * @return
     */
    @RequestMapping("getRecentUserData")
    public Map<String, UserData> getRecentUserData(long userId) {
        return userDataService.getRecentUserData(userId);
    }

    @RequestMapping("getReviewTasks")
    public Map<String, Object> getReviewTasks(@RequestParam long userId) {
        return reviewDataService.getReviewTasks(userId);
    }

    @RequestMapping("reviewedTask")
    public boolean reviewedTask(@RequestParam String type, @RequestParam long id) {
        return reviewDataService.reviewdTask(id, type);
    }

    @RequestMapping("neverReview")
    public boolean neverReview(@RequestParam String type, @RequestParam long id) {
        return reviewDataService.neverReview(id, type);
    }

    @RequestMapping(value = "cleanAllProcessing", method = RequestMethod.GET)
    public boolean cleanAllProcessing(@RequestParam long userId) {
        return taskService.cleanAllProcessing(userId);
    }

    @RequestMapping("archive")
    public boolean archive(@RequestParam String type, @RequestParam long id) {
        return taskService.archive(type, id);
    }

    @RequestMapping("unarchive")
    public boolean unarchive(@RequestParam String type, @RequestParam long id) {
        return taskService.unarchive(type, id);
    }

    @RequestMapping("publicize")
    public boolean publicize(@RequestParam String type, @RequestParam long id) {
        return taskService.publicize(type, id);
    }

    @RequestMapping("unpublicize")
    public boolean unpublicize(@RequestParam String type, @RequestParam long id) {
        return taskService.unpublicize(type, id);
    }

    @RequestMapping(value = "editContent", method = RequestMethod.GET)
    public boolean editContent(@RequestParam String type, @RequestParam long id, @RequestParam String newContent) {
        if ("todo".equals(type) || "question".equals(type))
            return taskService.editContent(type, newContent, id);
        return true;
    }




}
