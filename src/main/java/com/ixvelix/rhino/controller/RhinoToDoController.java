package com.ixvelix.rhino.controller;

import com.ixvelix.rhino.redis.RedisHelper;
import com.ixvelix.rhino.service.ReviewDataService;
import com.ixvelix.rhino.service.SolutionService;
import com.ixvelix.rhino.service.ToDoService;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Provide ToDo related restful api
 */
@RestController
@RequestMapping("todo")
public class RhinoToDoController {

    private static final Logger log = LoggerFactory.getLogger(RhinoToDoController.class);

    @Autowired
    private ToDoService toDoService;

    @Autowired
    private RedisHelper redisHelper;

    @Autowired
    private SolutionService solutionService;

    @Autowired
    private ReviewDataService reviewDataService;


    @RequestMapping(value = "getAllTodoByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllTodoByUserId(@RequestParam long userId, int page, String keyword) {
        return toDoService.getTodosByUserId(userId, page);
    }

    @RequestMapping(value = "getAllValidTodoByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllValidTodoByUserId(@RequestParam long userId, int page, String keyword) {
        return toDoService.getValidTodosByUserId(userId, page);
    }

    @RequestMapping(value = "getAllTodayTodoByUserId", method = RequestMethod.GET)
    public Map<String, Object> getAllTodayTodoByUserId(@RequestParam long userId, int page, String keyword) {
        return toDoService.getTodayTodosByUserId(userId, page);
    }

    @RequestMapping(value = "addTodo", method = RequestMethod.GET)
    public boolean addTodo(@RequestParam String todo, @RequestParam long userId, @RequestParam Float validScore) {
        if (redisHelper.isExisted(userId + ":" + todo))
            return false;
        redisHelper.save(userId + ":" + todo, "" , 400);
        // This controller does no content lookup of its own, unlike the question path in
        // RhinoController, which reuses existing questions and records.
        return toDoService.addTodo(userId, todo, validScore);
    }

    @RequestMapping(value = "setValid", method = RequestMethod.GET)
    public boolean setValid(@RequestParam long todoId, @RequestParam boolean valid) {
        // valid=true validates and false invalidates; only questions have a reversing endpoint.
        if (valid) {
            return toDoService.validATodo(todoId);
        } else {
            return toDoService.unvalidATodo(todoId);
        }
    }

    @RequestMapping(value = "adjustPriority", method = RequestMethod.GET)
    public boolean adjustPriority(@RequestParam long todoId, @RequestParam int priority) {
        return toDoService.adjustPriority(todoId, priority);
    }

    @RequestMapping(value = "adjustStatus", method = RequestMethod.GET)
    public boolean adjustStatus(@RequestParam long todoId, @RequestParam int status) {
        if (status == 2)
            reviewDataService.addQT2ReviewData(todoId, "todo");
        toDoService.adjustStatus(todoId, status, true);
        return true;
    }


    @RequestMapping(value = "deleteTodo", method = RequestMethod.GET)
    public boolean deleteTodo(@RequestParam long todoId) {
        return toDoService.deleteATodo(todoId);
    }

    @RequestMapping(value = "chooseTodayTodo", method = RequestMethod.GET)
    public boolean chooseTodayTodo(@RequestParam long todoId) {
        return toDoService.adjustStatus(todoId, 1, true);
    }

    @RequestMapping(value = "giveUpTodo", method = RequestMethod.GET)
    public boolean giveUpTodo(@RequestParam long todoId) {
        return toDoService.adjustStatus(todoId, -1, true);
    }

    @RequestMapping(value = "updateTimeSpend", method = RequestMethod.GET)
    public boolean updateTimeSpend(@RequestParam long todoId, @RequestParam int time) {
        // The service result is discarded and true is returned.
        toDoService.updateTimeSpend(todoId, time);
        return true;
    }

    @RequestMapping(value = "getTById", method = RequestMethod.GET)
    public QuestionDO getTById(@RequestParam long todoId) {
        return toDoService.getTodoById(todoId);
    }

    @RequestMapping(value = "addSolutionLink", method = RequestMethod.GET)
    public boolean addSolutionLink(@RequestParam long todoId, @RequestParam String solutionLink) {
        solutionService.addSolutionLink(todoId, solutionLink, "todo");
        reviewDataService.addQT2ReviewData(todoId, "todo");
        toDoService.adjustStatus(todoId, 2, false);
        return true;
    }

    @RequestMapping(value = "updateSolutionLink", method = RequestMethod.GET)
    public boolean updateSolutionLink(@RequestParam long solutionId, @RequestParam String solutionLink) {
        return solutionService.updatesolutionLink(solutionId, solutionLink);
    }

    @RequestMapping(value = "addSolution", method = RequestMethod.GET)
    public boolean addSolution(@RequestParam long todoId, @RequestParam String solution) {
        // Returns the status change result; the results of the solution and review-data calls are
        // not checked.
        solutionService.addSolution(todoId, solution, "todo");
        reviewDataService.addQT2ReviewData(todoId, "todo");
        return toDoService.adjustStatus(todoId, 2, false);
    }

    @RequestMapping(value = "updateSolution", method = RequestMethod.GET)
    public boolean updateSolution(@RequestParam long solutionId, @RequestParam String solution) {
        return solutionService.updateSolution(solutionId, solution);
    }




}
