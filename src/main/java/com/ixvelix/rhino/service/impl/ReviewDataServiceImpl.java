package com.ixvelix.rhino.service.impl;

import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.dao.ReviewDataRepository;
import com.ixvelix.rhino.dao.ToDoRepository;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.ReviewData;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.service.QuestionService;
import com.ixvelix.rhino.service.ReviewDataService;
import com.ixvelix.rhino.service.SolutionService;
import com.ixvelix.rhino.service.ToDoService;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReviewDataServiceImpl implements ReviewDataService
{

    private static final Logger log = LoggerFactory.getLogger(ReviewDataServiceImpl.class);

    @Autowired
    private ReviewDataRepository reviewDataRepository;

    @Autowired
    private ToDoRepository toDoRepository;

    @Autowired
    private RecordRepository recordRepository;

    @Autowired
    private QuestionService questionService;

    @Autowired
    private ToDoService toDoService;

    @Autowired
    private SolutionService solutionService;

    @Override
    public Map<String, Object> getReviewTasks(long userId) {
        Map<String, Object> result = new HashMap<>();
        long start_time = System.currentTimeMillis();

        Optional<ReviewData> o = reviewDataRepository.findByUserId(userId);
        ReviewData r = o.isPresent() ? o.get() : createReviewData(userId);
        List<Long> records = r.getReviewRecord();
        List<Long> todos = r.getReviewTodo();
        int remainCount = records.size() + todos.size();
        result.put("remainCount", remainCount);
        Collections.shuffle(todos);
        Collections.shuffle(records);
        List<QuestionDO> tasks = new ArrayList<>();
        int limit = 5;
        while(records.size() > 0 && limit > 0) {
            long recordId = records.remove(0);
            QuestionDO q = questionService.getRecordById(recordId);
            q.setSolution(solutionService.getSolution(recordId, "question"));
            tasks.add(q);
            limit--;
        }
        limit = 5;
        while(todos.size() > 0 && limit > 0) {
            long todoId = todos.remove(0);
            QuestionDO q = toDoService.getTodoById(todoId);
            q.setSolution(solutionService.getSolution(todoId, "todo"));
            tasks.add(q);
            limit--;
        }
        // Elapsed milliseconds are divided by 1000 in integer math, so anything under a second
        // logs 0.
        log.info("cost time here: " +(System.currentTimeMillis()-start_time)/1000 + " seconds");
        result.put("tasks", tasks);
        return result;
    }

    @Override
    public ReviewData createReviewData(long userId)
    {
        List<ToDo> toDos = toDoRepository.findAllByUserIdAndStatus(userId, 2);
        List<Record> records = recordRepository.findAllByUserIdAndStatus(userId, 2);
        ReviewData r = new ReviewData();
        r.setUserId(userId);
        for(ToDo t : toDos) r.addTodo(t.getId());
        for(Record rr: records) r.addRecord(rr.getId());
        return reviewDataRepository.save(r);
    }

    @Override
    public boolean addQT2ReviewData(long userId, long taskId, String type) {
        Optional<ReviewData> o = reviewDataRepository.findByUserId(userId);
        ReviewData r = o.isPresent() ? o.get() : createReviewData(userId);
        if(type.trim().equals("todo"))
            r.addTodo(taskId);
        else
            r.addRecord(taskId);

        r = reviewDataRepository.save(r);
        return r != null;
    }

    @Override
    public boolean addQT2ReviewData(long taskId, String type)
    {
        long userId;
        // Here the type is compared untrimmed; a missing record returns false.
        if(type.equals("todo")) {
            userId = toDoService.getTodoById(taskId).getUserId();
        } else {
            Optional<Record> o = recordRepository.findById(taskId);
            if(!o.isPresent()) return false;
            userId = o.get().getUserId();
        }
        return addQT2ReviewData(userId, taskId, type);
    }

    /**
     * Unlike addQT2ReviewData, a user without ReviewData gets false and nothing is created.
     */
    @Override
    public boolean neverReview(long taskId, long userId, String type) {
        Optional<ReviewData> o = reviewDataRepository.findByUserId(userId);
        if(o.isPresent()) {
            ReviewData r = o.get();
            r.neverReview(taskId, type);
            reviewDataRepository.save(r);
            return true;
        }
        return false;
    }

    @Override
    public boolean neverReview(long taskId, String type)
    {
        long userId;
        if(type.equals("todo")) {
            Optional<ToDo> o = toDoRepository.findById(taskId);
            userId = o.get().getUserId();
        } else {
            Optional<Record> oo = recordRepository.findById(taskId);
            userId = oo.get().getUserId();
        }
        return neverReview(taskId, userId, type);
    }

    @Override
    public boolean reviewdTask(long taskId, long userId, String type) {
        Optional<ReviewData> o = reviewDataRepository.findByUserId(userId);
        if(o.isPresent()) {
            ReviewData r = o.get();
            if(type.equals("todo"))
                r.reviewedATodo(taskId);
            else
                r.reviewedARecord(taskId);
            reviewDataRepository.save(r);
            return true;
        }
        return false;
    }

    @Override
    public boolean reviewdTask(long taskId, String type)
    {
        long userId;
        if(type.equals("todo")) {
            Optional<ToDo> o = toDoRepository.findById(taskId);
            userId = o.get().getUserId();
        } else {
            Optional<Record> oo = recordRepository.findById(taskId);
            userId = oo.get().getUserId();
        }
        return reviewdTask(taskId, userId, type);
    }
}
