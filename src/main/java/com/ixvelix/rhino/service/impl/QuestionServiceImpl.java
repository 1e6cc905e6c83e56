/*
 * Serves a user's question records to the client. The listing methods load the user's
 * non-postponed records and keep those matching their filter. Each kept record is copied into a
 * QuestionDO, or a map, through a fastjson round trip, and its question text is attached. The text
 * comes from the shared in-memory QUESTION_CACHE first and from the question repository on a miss,
 * which then fills the cache; records whose question cannot be found are left out. Single-record
 * lookups use Redis through RedisHelper instead, and delete a record whose question is gone.
 */
package com.ixvelix.rhino.service.impl;

import com.alibaba.fastjson.JSON;
import com.ixvelix.rhino.dao.QuestionRepository;
import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.entity.Commitment;
import com.ixvelix.rhino.entity.Question;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.redis.RedisHelper;
import com.ixvelix.rhino.service.QuestionService;
import com.ixvelix.rhino.service.response.QuestionDO;
import com.ixvelix.rhino.util.DingDingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class QuestionServiceImpl implements QuestionService
{
    private static final Logger log = LoggerFactory.getLogger(QuestionServiceImpl.class);

    @Autowired
    private QuestionRepository questionRepository;
    @Autowired
    private RecordRepository recordRepository;

    /**
     * Caps the cache below at 120 entries and is also its initial capacity; as the field is public
     * and not final, changing it moves the eviction point for every later put.
     */
    public static int QUESTION_MAX_LENGTH = 120;
    /**
     * Static, so one cache is shared by every request and method in this class, keyed by question
     * id, and synchronized because request threads use it at once. It keeps insertion order, so
     * reads do not refresh an entry, and the oldest inserted question is dropped first.
     */
    public static Map<Long, String> QUESTION_CACHE = Collections.synchronizedMap(new LinkedHashMap<Long, String>(QUESTION_MAX_LENGTH) {
        // LinkedHashMap calls this after each put, and returning true drops the eldest entry, so
        // the map reaches 121 for a moment and is cut back to 120 at once.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String> entry) {
            return size() > QUESTION_MAX_LENGTH;
        }
    });

    @Autowired
    private RedisHelper redisHelper;

    /**
     * Picks the highest-priority record among the user's status-1 records and counts them all. The
     * test is >= and priority starts at 0, so a later record wins a tie: priorities 2, 5, 5 pick
     * the third. With no status-1 record the empty Commitment is returned as it is.
     */
    @Override
    public Commitment getTopQuestion(long userId)
    {
        Commitment commitment = new Commitment();
        int processing = 0;
        int priority = 0;
        Record record = new Record();
        Iterable<Record> records = recordRepository.findByUserIdAndPostpone(userId, false);
        for(Record r : records) {
            if(r.getStatus() == 1) {
                processing++;
                if(r.getPriority() >= priority) {
                    record = r;
                    priority = r.getPriority();
                }
            }
        }
        if(processing == 0) {
            return commitment;
        }

        // Serializing the record and parsing it as QuestionDO copies every property the two types
        // share by name; the question text is filled in separately below.
        String json = JSON.toJSONString(record);
        QuestionDO questionDO = JSON.parseObject(json, QuestionDO.class);

        long qId = record.getQuestionId();
        // Cache hit: the text is used without touching the repository, and the Commitment is built
        // from the filled QuestionDO plus the status-1 count.
        if(QUESTION_CACHE.keySet().contains(qId)) {
            String question = QUESTION_CACHE.get(qId);
            questionDO.setQuestion(question);
            commitment = commitment.from(questionDO);
            commitment.setProcessing(processing);
        }
        else {
            // Cache miss with no such question: the id is passed to the helper call, an
            // IOException from it is only printed, and the empty Commitment is returned.
            Optional<Question> o = questionRepository.findById(questionDO.getQuestionId());
            if(!o.isPresent()) {
                try {
                    DingDingUtil.sendDingMsg(questionDO.getQuestionId() + " does not exist.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return commitment;
            }
            String question = o.get().getContent();
            QUESTION_CACHE.put(qId, question);
            questionDO.setQuestion(question);
            commitment = commitment.from(questionDO);
            commitment.setProcessing(processing);
        }
        return commitment;
    }

    /**
     * Lists every non-postponed record whatever its status, sorted, in pages of 20. The map holds
     * pageSize, the page count, and questions, the requested page; a page below 1 is treated as 1.
     */
    @Override
    public Map<String, Object> getQuestions(long userId, int page) {

        if(page < 1) page = 1;
        Map<String, Object> result = new HashMap<>();

        Iterable<Record> records = recordRepository.findByUserIdAndPostpone(userId, false);

        List<QuestionDO> questionDOs = new ArrayList<>();
        for(Record r: records) {
            String jsonTemp = JSON.toJSONString(r);
            QuestionDO questionDO = JSON.parseObject(jsonTemp, QuestionDO.class);
            long qId = questionDO.getQuestionId();

            if(QUESTION_CACHE.keySet().contains(qId)) {
                String question = QUESTION_CACHE.get(qId);
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
            else {
                Optional<Question> o = questionRepository.findById(questionDO.getQuestionId());
                // Records whose question no longer exists are skipped, so pageSize counts only
                // records with a known question.
                if (o.isPresent()) {
                    String question = o.get().getContent();
                    QUESTION_CACHE.put(qId, question);
                    questionDO.setQuestion(question);
                    questionDOs.add(questionDO);
                }
            }
        }

        if(questionDOs.isEmpty()) {
            log.info("user id " + userId + " has no question so far");
        }

        questionDOs = sortQuestionDOs(questionDOs);
        result.put("pageSize", itemsToPageSize(questionDOs.size(), 20));

        // The last page is cut at the list size. With 45 items, page 3 gives subList(40, 45) and
        // page 2 gives subList(20, 40); a page past the last is empty.
        if(page*20 >= questionDOs.size()) {
            result.put("questions", questionDOs.subList(Math.min((page-1)*20, questionDOs.size()), questionDOs.size()));
        }
        else {
            // A full page, e.g. page 1 of 45 items gives subList(0, 20); subList is a view of the
            // sorted list, not a copy.
            result.put("questions", questionDOs.subList((page-1)*20, page*20));
        }

        return result;
    }

    /**
     * Same paging as getQuestions, but only status-1 records are kept, so the status step of the
     * sort never separates them and they order by priority, valid and create time.
     */
    @Override
    public Map<String, Object> getTodayQuestions(long userId, int page) {
        if(page < 1) page = 1;
        Map<String, Object> result = new HashMap<>();
        Iterable<Record> records = recordRepository.findByUserIdAndPostpone(userId, false);
        List<QuestionDO> questionDOs = new ArrayList<>();

        for(Record r: records) {
            if(r.getStatus() != 1) continue;
            String jsonTemp = JSON.toJSONString(r);
            QuestionDO questionDO = JSON.parseObject(jsonTemp, QuestionDO.class);
            long qId = questionDO.getQuestionId();

            if(QUESTION_CACHE.keySet().contains(qId)) {
                String question = QUESTION_CACHE.get(qId);
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
            else {
                Optional<Question> o = questionRepository.findById(questionDO.getQuestionId());
                if (!o.isPresent()) continue;
                String question = o.get().getContent();
                QUESTION_CACHE.put(qId, question);
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
        }
        questionDOs = sortQuestionDOs(questionDOs);

        result.put("pageSize", itemsToPageSize(questionDOs.size(), 20));

        if(page*20 >= questionDOs.size()) {
            result.put("questions", questionDOs.subList(Math.min((page-1)*20, questionDOs.size()), questionDOs.size()));
        }
        else {
            result.put("questions", questionDOs.subList((page-1)*20, page*20));
        }

        return result;
    }

    /**
     * sorts by: processing status (1) first, then priority, valid, and newest create time
     */
    private List<QuestionDO> sortQuestionDOs(List<QuestionDO> questionDOs)
    {
        // Sorts the given list in place and returns it. Two statuses other than 1 tie on the first
        // step and fall through to priority; the last step compares o2 to o1 so newer create times
        // come first. Example: (status 2, priority 9) sorts after (status 1, priority 0).
        Collections.sort(questionDOs, (o1, o2) ->{
            if(o1.getStatus() == 1 && o2.getStatus() != 1) return -1;
            if(o1.getStatus() != 1 && o2.getStatus() == 1) return 1;

            if(o1.getPriority() > o2.getPriority()) return -1;
            else if(o1.getPriority() < o2.getPriority()) return 1;
            else {
                if(o1.getValid() > o2.getValid()) return -1;
                if(o1.getValid() < o2.getValid()) return 1;
                return o2.getCreateTime().compareTo(o1.getCreateTime());
            }
        });
        return questionDOs;
    }

    /**
     * divide numOfItems into pages with itemPerPage
     */
    private int itemsToPageSize(int numOfItems, int itemPerPage)
    {
        // Rounds up: 45 items at 20 per page give 44 / 20 + 1 = 3, 40 items give 2, and 0 items
        // give 1 because -1 / 20 truncates to 0.
        return (numOfItems-1)/itemPerPage + 1;
    }

    /**
     * Keeps only records with valid of at least 0.5, the threshold RecordServiceImpl uses to count
     * a raised question.
     */
    @Override
    public Map<String, Object> getValidQuestions(long userId, int page)
    {
        if(page < 1) page = 1;
        Map<String, Object> result = new HashMap<>();

        Iterable<Record> records = recordRepository.findByUserIdAndPostpone(userId, false);

        List<QuestionDO> questionDOs = new ArrayList<>();
        for(Record r: records) {
            if(r.getValid() < 0.5f) continue;
            String jsonTemp = JSON.toJSONString(r);
            QuestionDO questionDO = JSON.parseObject(jsonTemp, QuestionDO.class);
            long qId = questionDO.getQuestionId();

            if(QUESTION_CACHE.keySet().contains(qId)) {
                String question = QUESTION_CACHE.get(qId);
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
            else {
                Optional<Question> o = questionRepository.findById(questionDO.getQuestionId());
                if (!o.isPresent()) continue;
                String question = o.get().getContent();
                QUESTION_CACHE.put(qId, question);
                questionDO.setQuestion(question);
                questionDOs.add(questionDO);
            }
        }

        questionDOs = sortQuestionDOs(questionDOs);
        result.put("pageSize", itemsToPageSize(questionDOs.size(), 20));

        if(page*20 >= questionDOs.size()) {
            result.put("questions", questionDOs.subList(Math.min((page-1)*20, questionDOs.size()), questionDOs.size()));
        }
        else {
            result.put("questions", questionDOs.subList((page-1)*20, page*20));
        }

        return result;
    }

    /**
     * Returns all status-1 records without sorting or paging. Each is parsed into a plain HashMap,
     * so every serialized record property stays as a key, with the text added under "question".
     */
    @Override
    public List<Map<String, Object>> getProcessingQuestions(long userId) {
        List<Map<String, Object>> result = new ArrayList<>();

        Iterable<Record> records = recordRepository.findByUserIdAndPostpone(userId, false);
        for(Record r: records) {
            if(r.getStatus() != 1) continue;
            String jsonTemp = JSON.toJSONString(r);

            Map<String, Object> questionDO = JSON.parseObject(jsonTemp, HashMap.class);

            long qId = r.getQuestionId();
            if(QUESTION_CACHE.keySet().contains(qId)) {
                String question = QUESTION_CACHE.get(qId);
                questionDO.put("question", question);
                result.add(questionDO);
            }
            else {
                Optional<Question> o = questionRepository.findById(qId);
                if (o.isPresent()) {
                    String question = o.get().getContent();
                    QUESTION_CACHE.put(qId, question);
                    questionDO.put("question", question);
                    result.add(questionDO);
                }
            }
        }
        return result;
    }

    @Override
    public long isQuestionExisted(String content) {
        Question q = questionRepository.findByContent(content);
        if(q == null) return -1;
        return q.getId();
    }

    @Override
    public long addQuestion(String content, String imageUrl) {
        Question q = new Question();
        q.setContent(content);
        q.setImageUrl(imageUrl);
        return questionRepository.save(q).getId();
    }

    @Override
    public String getQuestionById(long qId) {
        Optional<Question> o = questionRepository.findById(qId);
        // A missing question yields this fixed message rather than null.
        if(!o.isPresent()) return "quesion does not exist!";
        Question q = o.get();
        if(q == null) return "";

        return q.getContent();
    }

    /**
     * The text comes from getQuestionByQId, which deletes this record and returns "false" when its
     * question is gone; that value, an empty text or a missing record all make this return null.
     */
    @Override
    public QuestionDO getRecordById(long recordId) {
        Optional<Record> o = recordRepository.findById(recordId);
        if(!o.isPresent()) return null;
        Record r = o.get();

        long qId = r.getQuestionId();
        String q = getQuestionByQId(qId, recordId);
        if("false".equals(q) || StringUtils.isEmpty(q)) return null;

        return QuestionDO.fromRecord(r, q);
    }

    @Override
    public QuestionDO getRecordById(long recordId, boolean withSolution) {
        return null;
    }

    /**
     * Reads question text from Redis by question id and on a miss loads it from the repository and
     * writes it back; QUESTION_CACHE is not used here.
     */
    @Override
    public String getQuestionByQId(long qId, long recordId) {
        String question = redisHelper.get(qId);
        if(StringUtils.isEmpty(question)) {
            Optional<Question> o = questionRepository.findById(qId);
            if(o.isPresent()) {
                question = o.get().getContent();
                redisHelper.put(qId, question);
                return question;
            }
            // Side effect: the record pointing to a vanished question is deleted, and "false" is
            // returned in place of a text.
            recordRepository.deleteById(recordId);
            return "false";
        }
        return question;
    }

}
