package com.ixvelix.rhino.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.ixvelix.rhino.dao.ToDoRepository;
import com.ixvelix.rhino.entity.Commitment;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.service.ToDoService;
import com.ixvelix.rhino.service.UserDataService;
import com.ixvelix.rhino.service.response.QuestionDO;
import com.ixvelix.rhino.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ToDoServiceImpl implements ToDoService{


    private static final Logger log = LoggerFactory.getLogger(ToDoServiceImpl.class);
    /**
     * The number of items per page in the three paged listings.
     */
    private static final int PAGE_SIZE = 20;

    @Autowired
    private ToDoRepository toDoRepository;

    @Autowired
    private UserDataService userDataService;

    /**
     * Counts the non-postponed items with status 1 and keeps the one with the highest priority.
     * Because the test is >=, a later item with equal priority replaces an earlier one: with
     * priorities 3, 5, 5 the third item wins. When no item has status 1, an empty Commitment is
     * returned and its processing count is never set.
     */
    @Override
    public Commitment getTopTodo(long userId) {
        Commitment commitment = new Commitment();
        int processing = 0;
        int priority = 0;
        ToDo todo = new ToDo();

        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndPostpone(userId, false);
        for (ToDo t:toDos) {
            if (t.getStatus()==1) {
                processing++;
                if (t.getPriority() >= priority) {
                    todo = t;
                    priority = t.getPriority();
                }
            }
        }
        if (processing!=0) {
            commitment = commitment.from(todo);
            commitment.setProcessing(processing);
        }
        return commitment;
    }

    /**
     * When a trimmed match for this content already exists, only its last-modified time is touched
     * and true is returned, so its priority, status and valid are left as they are. Otherwise the
     * call goes on with priority 0 and status 0.
     */
    @Override
    public boolean addTodo(long userId, String content, float valid) {

        long todoId = isTodoExisted(userId, content);
        if (todoId!=-1L) {
            updateLastModifiedTime(todoId);
            return true;
        }

        return addTodo(userId, content, valid, 0);
    }

    @Override
    public boolean addTodo(long userId, String content, float valid, int priority) {
        return addTodo(userId, content, valid, priority, 0);
    }

    /**
     * Works as an upsert keyed on (userId, content). An existing item has its priority, valid and
     * status overwritten, and no counter changes even when its validity flips. A new item is
     * saved, and it is counted as raised only when valid is above 0.5. The method returns true
     * unless save returns null.
     */
    @Override
    public boolean addTodo(long userId, String content, float valid, int priority, int status) {
        Optional<ToDo> o = toDoRepository.findByUserIdAndContent(userId, content);
        if (o.isPresent()) {
            ToDo tt = o.get();
            tt.setPriority(priority);
            tt.setValid(valid);
            tt.setStatus(status);
            tt.setLastModifiedTime(new Date());
            toDoRepository.save(tt);
            return true;
        }

        ToDo t = new ToDo(userId, content, priority, status);
        t.setValid(valid);
        t = toDoRepository.save(t);

        // The counter is keyed by today's date string, while validATodo and unvalidATodo key it by
        // the item's create time.
        if (valid > 0.5) {
            userDataService.userRaisedANewTodo(userId, DateUtil.toYYYY_MM_DD(new Date()));
        }

        return t!=null;
    }

    /**
     * Only a change from not valid (0.5 or less) to valid adds to the raised counter for the
     * creation date. Validating an item twice therefore counts it once.
     */
    @Override
    public boolean validATodo(long todoId) {
         ToDo t = toDoRepository.findById(todoId).get();
         if (t.getValid() <= 0.5) {
             userDataService.userRaisedANewTodo(t.getUserId(), DateUtil.toYYYY_MM_DD(t.getCreateTime()));
         }
         t.setValid(1.0f);
         t.setLastModifiedTime(new Date());
         t = toDoRepository.save(t);
         return t!=null;
    }

    /**
     * Takes one from the counter only when the item was valid. The counter stops at zero inside
     * UserDataService.
     */
    @Override
    public boolean unvalidATodo(long todoId) {
        ToDo t = toDoRepository.findById(todoId).get();
        if (t.getValid() > 0.5) {
            userDataService.userUnRaisedANewTodo(t.getUserId(), DateUtil.toYYYY_MM_DD(t.getCreateTime()));
        }
        t.setValid(0.0f);
        t.setLastModifiedTime(new Date());
        t = toDoRepository.save(t);
        return t!=null;
    }

    @Override
    public long isTodoExisted(long userId, String content) {
        Optional<ToDo> o = toDoRepository.findByUserIdAndContent(userId,content.trim());
        if (o.isPresent()) {
            return o.get().getId();
        }
        return -1L;
    }

    @Override
    public boolean isTodoExisted(long todoId) {
        Optional<ToDo> o = toDoRepository.findById(todoId);
        return o.isPresent();
    }

    @Override
    public boolean adjustPriority(long todoId, int priority) {
        // Negative priorities are clamped, so -3 is stored as 0.
        priority = Math.max(0, priority);
        ToDo t = toDoRepository.findById(todoId).get();
        t.setPriority(priority);
        t.setLastModifiedTime(new Date());
        t = toDoRepository.save(t);

        return t!=null;
    }

    /**
     * A fulfilled to-do is counted for today only when the item enters status 2 from another
     * status. Setting 2 again does not count twice, and leaving status 2 takes nothing off. The
     * flag lets callers change the status without moving the timestamp.
     */
    @Override
    public boolean adjustStatus(long todoId, int status, boolean updateLastModifiedTime) {
        ToDo t = toDoRepository.findById(todoId).get();
        if (t.getStatus() != 2 && status==2){
            log.info("todo-"+todoId+" has been solved!");
            userDataService.userFulfilledATodo(t.getUserId(), DateUtil.toYYYY_MM_DD(new Date()));
        }
        t.setStatus(status);
        if (updateLastModifiedTime) {
            t.setLastModifiedTime(new Date());
        }
        t = toDoRepository.save(t);

        return t!=null;
    }

    @Override
    public boolean deleteATodo(long todoId) {
        // An id that is already gone still reports success, so repeated deletes return true.
        Optional<ToDo> o = toDoRepository.findById(todoId);
        if (!o.isPresent()) {
            return true;
        }

        ToDo t = o.get();
        // A valid item first takes one off the raised counter for its creation date.
        if (t.getValid() > 0.5) {
            userDataService.userUnRaisedANewTodo(t.getUserId(), DateUtil.toYYYY_MM_DD(t.getCreateTime()));
        }

        // the record is kept and reassigned to user 2 instead of being removed
        t.setUserId(2L);
        toDoRepository.save(t);
        return true;
    }


    /**
     * Returns the page count, ceil(numOfItems / itemPerPage) for a positive count. For example, 45
     * items at 20 per page gives 44/20+1 = 3, and 40 items gives 2. Integer division truncates
     * toward zero, so 0 items gives -1/20+1 = 1 page.
     */
    private int itemsToPageSize(int numOfItems, int itemPerPage) {
        return (numOfItems - 1) / itemPerPage + 1;
    }

    @Override
    public Map<String,Object> getTodosByUserId(long userId, int page) {
        // Pages are 1-based. Page 3 of 45 items returns indices 40 to 45. A page past the last
        // is empty.
        if (page<1) {
            page = 1;
        }
        Map<String,Object> result = new HashMap<>();

        List<ToDo> todos = Lists.newArrayList(toDoRepository.findByUserIdAndPostpone(userId, false));
        result.put("pageSize", itemsToPageSize(todos.size(), PAGE_SIZE));

        // The Math.min clamp keeps the start index inside the list, so an out-of-range page slices
        // [size, size] instead of throwing. With 45 items and page 5, the start is min(80, 45) =
        // 45.
        if (page*PAGE_SIZE >= todos.size()){
            result.put("todos", todos.subList(Math.min((page-1)*PAGE_SIZE, todos.size()), todos.size()));
        }else {
            result.put("todos", todos.subList((page-1)*PAGE_SIZE, page*PAGE_SIZE));
        }

        return result;
    }
    /**
     * Pages like getTodosByUserId, but only over items whose valid value is above 0.5. pageSize
     * counts only those filtered items.
     */
    @Override
    public Map<String, Object> getValidTodosByUserId(long userId, int page) {
        if (page<1) {
            page = 1;
        }
        Map<String,Object> result = new HashMap<>();

        List<ToDo> allTodos = Lists.newArrayList(toDoRepository.findByUserIdAndPostpone(userId, false));
        List<ToDo> todos = Lists.newArrayList();
        for (ToDo t:allTodos) {
            if (t.getValid() > 0.5) {
                todos.add(t);
            }
        }

        result.put("pageSize", itemsToPageSize(todos.size(), PAGE_SIZE));

        if (page*PAGE_SIZE >= todos.size()){
            result.put("todos", todos.subList(Math.min((page-1)*PAGE_SIZE, todos.size()), todos.size()));
        }else {
            result.put("todos", todos.subList((page-1)*PAGE_SIZE, page*PAGE_SIZE));
        }

        return result;
    }

    @Override
    public List<Map<String, Object>> getProcessingTodosByUserId(long userId) {
        List<ToDo> todos = Lists.newArrayList(toDoRepository.findByUserIdAndPostpone(userId, false));
        List<Map<String, Object>> result = new ArrayList<>();
        todos.stream().filter(t -> {
            return t.getStatus()==1;
        }).forEach(m -> {
            result.add(JSON.parseObject(JSON.toJSONString(m), HashMap.class));
        });
        return result;
    }

    /**
     * Selects the same status-1 items as getProcessingTodosByUserId, with no date filter, but
     * pages them and returns the entities.
     */
    @Override
    public Map<String, Object> getTodayTodosByUserId(long userId, int page) {
        if (page<1) {
            page = 1;
        }
        Map<String,Object> result = new HashMap<>();
        List<ToDo> allTodos = Lists.newArrayList(toDoRepository.findByUserIdAndPostpone(userId, false));
        List<ToDo> todos = Lists.newArrayList();
        for (ToDo t:allTodos) {
            if(t.getStatus() == 1) {
                todos.add(t);
            }
        }

        result.put("pageSize", itemsToPageSize(todos.size(), PAGE_SIZE));

        if (page*PAGE_SIZE >= todos.size()){
            result.put("todos", todos.subList(Math.min((page-1)*PAGE_SIZE, todos.size()), todos.size()));
        }else {
            result.put("todos", todos.subList((page-1)*PAGE_SIZE, page*PAGE_SIZE));
        }

        return result;
    }

    @Override
    public boolean updateTimeSpend(long todoId, int time) {
        Optional<ToDo> o = toDoRepository.findById(todoId);
        if (!o.isPresent()) {
            return false;
        }

        ToDo t = o.get();
        // When the new time is more than 600 above the stored value, the method returns true
        // without saving. For example, stored 100 and time 800 gives a difference of 700, so
        // nothing changes, while time 650 is saved. Lower values are always saved.
        if (time-t.getTimeSpend() > 600) {
            return true;
        }
        t.setTimeSpend(time);
        t.setLastModifiedTime(new Date());
        t = toDoRepository.save(t);

        // Success means the saved entity carries back the requested time.
        return t!=null && t.getTimeSpend()==time;
    }

    @Override
    public QuestionDO getTodoById(long todoId) {
        // Returns null when the id is unknown. Otherwise it returns the item converted through
        // QuestionDO.fromTodo.
        Optional<ToDo> o = toDoRepository.findById(todoId);
        if (!o.isPresent()) {
            return null;
        }

        return QuestionDO.fromTodo(o.get());
    }

    @Override
    public boolean updateLastModifiedTime(long todoId) {
        Optional<ToDo> o = toDoRepository.findById(todoId);
        if (!o.isPresent()) {
            return false;
        }
        ToDo t = o.get();
        t.setLastModifiedTime(new Date());
        toDoRepository.save(t);
        return true;
    }


}
