package com.ixvelix.rhino.service.impl;

import com.google.common.collect.Lists;
import com.ixvelix.rhino.concurrent.RhinoConcurrent;
import com.ixvelix.rhino.constant.RhinoConstant;
import com.ixvelix.rhino.dao.ItemRepository;
import com.ixvelix.rhino.dao.QuestionRepository;
import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.dao.ToDoRepository;
import com.ixvelix.rhino.entity.Question;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.TaskComparable;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.service.QuestionService;
import com.ixvelix.rhino.service.SolutionService;
import com.ixvelix.rhino.service.TaskService;
import com.ixvelix.rhino.service.response.QuestionDO;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TaskServiceImpl implements TaskService {

    private static final Logger log = LoggerFactory.getLogger(TaskServiceImpl.class);

    @Autowired
    private QuestionRepository questionRepository;

    @Autowired
    private RecordRepository recordRepository;

    @Autowired
    private ToDoRepository toDoRepository;

    @Autowired
    private QuestionService questionService;

    @Autowired
    private SolutionService solutionService;

    @Autowired
    private ItemRepository itemRepository;

    @Override
    public boolean scanPostponedTasks() {

        Date now = new Date();
        Iterable<ToDo> toDos = this.toDoRepository.findByPostpone(true);

        for (ToDo t : toDos) {
            if (t.getPostponeUntil().before(now)) {
                t.setPostpone(false);
                toDoRepository.save(t);
            }
        }

        Iterable<Record> records = this.recordRepository.findByPostpone(true);
        for (Record r : records) {
            if (r.getPostponeUntil().before(now)) {
                r.setPostpone(false);
                recordRepository.save(r);
            }
        }

        return true;
    }


    @Override
    public boolean postponeATask(String type, long id, Date postponeUntil) {

        if (type.equals("todo")) {
            Optional<ToDo> o = toDoRepository.findById(id);
            if (o.isPresent()) {
                ToDo t = o.get();
                t.setPostpone(true);
                t.setPostponeUntil(postponeUntil);
                toDoRepository.save(t);
                return true;
            }
        } else {
            Optional<Record> o = this.recordRepository.findById(id);
            if (o.isPresent()) {
                Record r = o.get();
                r.setPostpone(true);
                r.setPostponeUntil(postponeUntil);
                recordRepository.save(r);
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, Object> getTodayTasks(long userId, int page, String keyword,
                                             Comparator<TaskComparable> comparator) {

        Map<String, Object> result = new HashMap<>();

        Iterable<Record> records = recordRepository.findByUserIdAndStatusAndPostpone(userId, 1, false);
        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndStatusAndPostpone(userId, 1, false);

        List<TaskComparable> tasks = filterByKeyword(records, toDos, keyword);

        // This is at least 1 even with no tasks, so the cap leaves page 1 and subList(0, 0) gives
        // an empty page.
        int pageSize = itemsToPageSize(tasks.size(), 20);

        result.put("pageSize", pageSize);
        page = page > pageSize ? pageSize : page;

        Collections.sort(tasks, comparator);

        List<TaskComparable> pageOfTasks;

        // The last page may be short, so its end is clamped to the list size.
        if (page * 20 >= tasks.size()) {
            pageOfTasks = tasks.subList((page - 1) * 20, tasks.size());
        } else {
            pageOfTasks = tasks.subList((page - 1) * 20, page * 20);
        }

        List<QuestionDO> questionDOs = fromTaskComparable(pageOfTasks);

        result.put("questions", questionDOs);

        return result;
    }


    @Override
    public Map<String, Object> getAllTasks(long userId, int page, String keyword, Comparator<TaskComparable> comparator,
                                           float validThreshold) {
        Map<String, Object> result = new HashMap<>();

        Iterable<Record> records = recordRepository.findByUserIdAndStatusAndPostpone(userId, 0, false);
        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndStatusAndPostpone(userId, 0, false);

        List<TaskComparable> tasks = filterByKeyword(records, toDos, keyword);

        tasks.removeIf(t -> t.getValid() <= 0);

        int pageSize = itemsToPageSize(tasks.size(), 20);

        result.put("pageSize", pageSize);
        page = page > pageSize ? pageSize : page;

        Collections.sort(tasks, comparator);

        List<TaskComparable> pageOfTasks;

        if (page * 20 >= tasks.size()) {
            pageOfTasks = tasks.subList((page - 1) * 20, tasks.size());
        } else {
            pageOfTasks = tasks.subList((page - 1) * 20, page * 20);
        }

        List<QuestionDO> questionDOs = fromTaskComparable(pageOfTasks);

        result.put("questions", questionDOs);

        return result;
    }

    @Override
    public Map<String, Object> getValidTasks(long userId, int page, String keyword, Comparator<TaskComparable> comparator,
                                             float valid) {

        Map<String, Object> result = new HashMap<>();

        Iterable<Record> records = recordRepository.findByUserIdAndStatusAndPostpone(userId, 0, false);
        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndStatusAndPostpone(userId, 0, false);

        List<TaskComparable> tasks = new ArrayList<>();

        if (StringUtils.isEmpty(keyword)) {
            for (Record r : records) {
                if (r.getValid() >= valid) {
                    tasks.add(r);
                }
            }
            for (ToDo t : toDos) {
                if (t.getValid() >= valid) {
                    tasks.add(t);
                }
            }
        } else {
            // Keyword and text are both lowercased, so matching ignores case.
            keyword = keyword.toLowerCase();
            for (Record r : records) {
                if (r.getValid() < valid) {
                    continue;
                }

                long qId = r.getQuestionId();
                String question = questionService.getQuestionByQId(qId, r.getId());
                if (question.toLowerCase().contains(keyword)) {
                    // A matching record is added wrapped with its question text rather than as the
                    // raw record.
                    tasks.add(QuestionDO.fromRecord(r, question));
                }
            }
            for (ToDo t : toDos) {
                if (t.getValid() < valid) {
                    continue;
                }
                if (t.getContent().toLowerCase().contains(keyword)) {
                    tasks.add(t);
                }
            }
        }

        int pageSize = itemsToPageSize(tasks.size(), 20);

        result.put("pageSize", pageSize);
        page = page > pageSize ? pageSize : page;

        Collections.sort(tasks, comparator);

        List<TaskComparable> pageOfTasks;

        if (page * 20 >= tasks.size()) {
            pageOfTasks = tasks.subList((page - 1) * 20, tasks.size());
        } else {
            pageOfTasks = tasks.subList((page - 1) * 20, page * 20);
        }

        List<QuestionDO> questionDOs = fromTaskComparable(pageOfTasks);

        result.put("questions", questionDOs);

        return result;
    }

    @Override
    public List<QuestionDO> getTodayDone(long userId, String date) {

        Iterable<Record> records = recordRepository.findByUserIdAndStatusAndPostpone(userId, 2, false);
        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndStatusAndPostpone(userId, 2, false);


        List<TaskComparable> tasks = new ArrayList<>();

        for (Record r : records) {
            if (r.getLastModifiedTimeStr().equals(date)) {
                tasks.add(r);
            }
        }
        for (ToDo t : toDos) {
            if (t.getLastModifiedTimeStr().equals(date)) {
                tasks.add(t);
            }
        }


        Collections.sort(tasks, Comparator.comparingInt(TaskComparable::getTimeSpend));

        return fromTaskComparable(tasks);
    }

    @Override
    public void getTrainingDataForValid() throws IOException {
        long start_time = System.currentTimeMillis();

        List<String> validquestion = new ArrayList<String>();
        List<String> invalidquestion = new ArrayList<String>();
        List<String> validtodo = new ArrayList<String>();
        List<String> invalidtodo = new ArrayList<String>();

        Iterable<Record> records = recordRepository.findAll();
        for (Record r : records) {
            log.info("processing" + r.getId());
            if (r.getValid() == 0.0f) {
                // Records hold only a question id, so each one needs a QuestionService lookup for
                // its text.
                invalidquestion.add(questionService.getQuestionByQId(r.getQuestionId(), r.getId()));
            } else if (r.getValid() == 1.0f) {
                validquestion.add(questionService.getQuestionByQId(r.getQuestionId(), r.getId()));
            }
        }
        Iterable<ToDo> toDos = toDoRepository.findAll();
        for (ToDo t : toDos) {
            if (t.getValid() == 0.0f) {
                invalidtodo.add(t.getContent());
            } else if (t.getValid() == 1.0f) {
                validtodo.add(t.getContent());
            }
        }

        FileWriter fileWriter = new FileWriter("/Users/example.user/Documents/GitHub/ixvelix/invalidquestion.txt");
        PrintWriter printWriter = new PrintWriter(fileWriter);
        for (String s : invalidquestion) {
            printWriter.println(s);
        }
        printWriter.close();

        fileWriter = new FileWriter("/Users/example.user/Documents/GitHub/ixvelix/validquestion.txt");
        printWriter = new PrintWriter(fileWriter);
        for (String s : validquestion) {
            printWriter.println(s);
        }
        printWriter.close();

        fileWriter = new FileWriter("/Users/example.user/Documents/GitHub/ixvelix/invalidtodo.txt");
        printWriter = new PrintWriter(fileWriter);
        for (String s : invalidtodo) {
            printWriter.println(s);
        }
        printWriter.close();

        fileWriter = new FileWriter("/Users/example.user/Documents/GitHub/ixvelix/validtodo.txt");
        printWriter = new PrintWriter(fileWriter);
        for (String s : validtodo) {
            printWriter.println(s);
        }
        printWriter.close();

        // Elapsed milliseconds are divided by 1000 in integer arithmetic, so 2999 ms logs as 2
        // seconds.
        log.info("finish the extraction in " + (System.currentTimeMillis() - start_time) / 1000 + " seconds");

    }

    @Override
    public List<QuestionDO> doneDuringWeek(long userId, long dateFrom, long dateTo) {

        Date d = new Date(dateFrom);
        Date d2 = new Date(dateTo);

        Iterable<Record> records = recordRepository.findByUserIdAndStatusAndPostpone(userId, 2, false);
        Iterable<ToDo> toDos = toDoRepository.findByUserIdAndStatusAndPostpone(userId, 2, false);


        List<TaskComparable> tasks = new ArrayList<>();

        for (Record r : records) {
            if (!r.isArchived() && r.getLastModifiedTime().after(d) && r.getLastModifiedTime().before(d2)) {
                tasks.add(r);
            }
        }

        for (ToDo t : toDos) {
            if (!t.isArchived() && t.getLastModifiedTime().after(d) && t.getLastModifiedTime().before(d2)) {
                tasks.add(t);
            }
        }

        log.info(tasks.size() + " is the size");

        Collections.sort(tasks, RhinoConstant.SORTER_BY_TIME);

        return fromTaskComparableWithSolution(tasks);


    }


    @Override
    public List<QuestionDO> getFlashCards(long userId) {
        return null;
    }

    @Override
    public boolean cleanAllProcessing(long userId) {

        List<Record> records = recordRepository.findAllByUserIdAndStatus(userId, 1);
        List<ToDo> toDos = toDoRepository.findAllByUserIdAndStatus(userId, 1);


        RhinoConcurrent.E.submit(() -> {
            for (Record r : records) {
                if (!r.isPostpone()) {
                    r.setStatus(0);
                    recordRepository.save(r);
                }
            }

            for (ToDo t : toDos) {
                if (!t.isPostpone()) {
                    t.setStatus(0);
                    toDoRepository.save(t);
                }
            }
        });

        return true;
    }


    @Override
    public boolean archive(String type, long id) {
        if (type.equals("question")) {
            return this.recordRepository.setArchivedFor(id, true) == 1;
        }
        if (type.equals("todo")) {
            return this.toDoRepository.setArchivedFor(id, true) == 1;
        }
        return this.itemRepository.setArchivedFor(id, 1) == 1;
    }

    @Override
    public boolean unarchive(String type, long id) {
        if (type.equals("question")) {
            return this.recordRepository.setArchivedFor(id, false) == 1;
        }
        if (type.equals("todo")) {
            return this.toDoRepository.setArchivedFor(id, false) == 1;
        }
        return this.itemRepository.setArchivedFor(id, 0) == 1;
    }

    @Override
    public boolean publicize(String type, long id) {
        if (type.equals("question")) {
            return this.recordRepository.setPublic_For(id, true) == 1;
        }
        if (type.equals("todo")) {
            return this.toDoRepository.setPublic_For(id, true) == 1;
        }
        return this.itemRepository.setPublic_For(id, 1) == 1;
    }

    @Override
    public boolean unpublicize(String type, long id) {
        if (type.equals("question")) {
            return this.recordRepository.setPublic_For(id, false) == 1;
        }
        if (type.equals("todo")) {
            return this.toDoRepository.setPublic_For(id, false) == 1;
        }

        return this.itemRepository.setPublic_For(id, 0) == 1;
    }

    @Override
    public boolean editContent(String type, String newContent, long id) {
        if ("todo".equals(type)) {
            this.toDoRepository.setContentFor(id, newContent);
            return true;
        }
        Optional<Record> o = recordRepository.findById(id);
        if (o.isPresent()) {
            Record r = o.get();
            long qId = r.getQuestionId();
            Optional<Question> o2 = questionRepository.findById(qId);
            if (o2.isPresent()) {
                Question q = o2.get();
                if (!q.getContent().equals(newContent)) {
                    // type is question: store the new content as a new question and point the record at it
                    Question q2 = new Question();
                    q2.setContent(newContent);
                    q2 = questionRepository.save(q2);
                    r.setQuestionId(q2.getId());
                    recordRepository.save(r);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ceiling division that never returns less than 1. Because Java division truncates toward
     * zero, 0 items gives (-1)/20 + 1 = 1, 20 items give 1 and 21 items give 2.
     */
    private int itemsToPageSize(int numOfItems, int itemPerPage) {
        return (numOfItems - 1) / itemPerPage + 1;
    }

    private List<QuestionDO> fromTaskComparable(List<TaskComparable> tasks) {

        List<QuestionDO> questionDOs = new ArrayList<>();

        for (TaskComparable tt : tasks) {
            if (tt instanceof ToDo) {
                questionDOs.add(QuestionDO.fromTodo((ToDo) tt));
            } else {
                QuestionDO questionDO = QuestionDO.fromRecord((Record) tt);
                long qId = questionDO.getQuestionId();
                String question = questionService.getQuestionByQId(qId, tt.getId());
                if ("false".equals(question) || StringUtils.isEmpty(question)) {
                    continue;
                }
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
        }
        return questionDOs;
    }

    private List<QuestionDO> fromTaskComparableWithSolution(List<TaskComparable> tasks) {

        List<QuestionDO> questionDOs = new ArrayList<>();

        for (TaskComparable tt : tasks) {
            if (tt instanceof ToDo) {
                QuestionDO temp = QuestionDO.fromTodo((ToDo) tt);
                temp.setSolution(solutionService.getSolution(tt.getId(), "todo"));
                questionDOs.add(temp);
            } else {
                QuestionDO questionDO = QuestionDO.fromRecord((Record) tt);
                long qId = questionDO.getQuestionId();
                String question = questionService.getQuestionByQId(qId, tt.getId());
                if ("false".equals(question) || StringUtils.isEmpty(question)) {
                    continue;
                }
                questionDO.setQuestion(question);
                questionDO.setSolution(solutionService.getSolution(tt.getId(), "question"));
                questionDOs.add(questionDO);
            }
        }
        return questionDOs;
    }


    private List<TaskComparable> filterByKeyword(Iterable<Record> records, Iterable<ToDo> toDos, String keyword) {
        List<TaskComparable> tasks = new ArrayList<>();
        if (StringUtils.isEmpty(keyword)) {
            tasks.addAll(Lists.newArrayList(records));
            tasks.addAll(Lists.newArrayList(toDos));
        } else {
            keyword = keyword.toLowerCase();
            for (Record r : records) {
                long qId = r.getQuestionId();
                String question = questionService.getQuestionByQId(qId, r.getId());
                if (question.toLowerCase().contains(keyword)) {
                    tasks.add(QuestionDO.fromRecord(r, question));
                }
            }
            for (ToDo t : toDos) {
                if (t.getContent().toLowerCase().contains(keyword)) {
                    tasks.add(t);
                }
            }
        }
        return tasks;
    }

}
