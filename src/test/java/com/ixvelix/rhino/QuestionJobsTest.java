package com.ixvelix.rhino;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelix.rhino.dao.SolutionRepository;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.Solution;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QuestionJobsTest extends RhinoTestBase {

    @Autowired
    private SolutionRepository solutionRepository;

    /**
     * Gives the ids from the "questions" array in the order of the answer, so the assertions check
     * the sorting as well as which tasks are present.
     */
    private static List<Long> ids(String answer) {
        return JSON.parseObject(answer).getJSONArray("questions").stream()
                .map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList());
    }

    @Test
    void addingTheSameQuestionAgainAnswersFalse() throws Exception {
        long id = addQuestion(102, "Is it a duplicate?", 1, 0, 0);
        // Right after the first add, the same user and text answer false.
        String again = "/addQuestion?userId=102&content=Is it a duplicate?&validScore=1&priority=0&status=0";
        assertEquals("false", call(again));

        Record r = record(id);
        // With the guard gone and the time backdated, a repeat still answers false but refreshes
        // lastModifiedTime. The valid-question counter stays at 1, so the same question is not
        // counted twice.
        r.setLastModifiedTime(new Date(0));
        recordRepository.save(r);
        emptyRedis();
        assertEquals("false", call(again));
        assertTrue(record(id).getLastModifiedTime().getTime() > 0);
        assertEquals(1, today(102).getNumOfValidQuestionRaised());
    }

    @Test
    void listQuestionsAndTodosTogether() throws Exception {
        long a = addQuestion(103, "Alpha task?", 1, 1, 0);
        long b = addQuestion(103, "beta task?", 0.2f, 5, 0);
        long c = addTodo(103, "alpha chore", 1);
        long d = addQuestion(103, "Gamma now?", 1, 0, 1);

        String all = "/getAllQuestionsByUserId?userId=103&page=1";
        assertEquals(List.of(b, a, c), ids(call(all)));
        assertEquals(List.of(b, a, c), ids(call("/getAllQuestionsByUserId?userId=103&page=9")));
        // valid=0.5 drops b, which scored 0.2.
        assertEquals(List.of(a, c), ids(call(all + "&valid=0.5")));
        // The keyword matches regardless of case: "alpha" and "ALPHA" both find "Alpha task?" and
        // "alpha chore", but not b or d.
        assertEquals(List.of(a, c), ids(call(all + "&keyword=alpha")));
        assertEquals(List.of(a, c), ids(call(all + "&keyword=ALPHA")));
        // With no valid parameter, the valid list still leaves out b at 0.2.
        assertEquals(List.of(a, c), ids(call("/getAllValidQuestionsByUserId?userId=103&page=1")));
        // Today's list holds only d; an empty keyword filters nothing and gives the same result as
        // no keyword.
        assertEquals(List.of(d), ids(call("/getAllTodayQuestionsByUserId?userId=103&page=1&keyword=")));
        assertEquals(List.of(d), ids(call("/getAllTodayQuestionsByUserId?userId=103&page=1")));

        // Under the time strategy the newest comes first: c was added after b, and b after a.
        assertEquals(List.of(c, b, a), ids(call(all + "&sortStrategy=time")));
        // Setting a's frequency to 3 puts it first under the frequency strategy.
        Record r = record(a);
        r.setFrequency(3);
        recordRepository.save(r);
        assertEquals(a, ids(call(all + "&sortStrategy=frequency")).get(0));
    }

    @Test
    void aKeywordKeepsTheValidThresholdAndIgnoresCase() throws Exception {
        // Both tasks score 0.4 and still pass. Since b at 0.2 was left out in the previous test,
        // the valid list's cut lies above 0.2 and at or below 0.4, with or without a keyword.
        long q = addQuestion(119, "Maybe task?", 0.4f, 1, 0);
        long t = addTodo(119, "maybe chore", 0.4f);
        assertEquals(List.of(q, t), ids(call("/getAllValidQuestionsByUserId?userId=119&page=1&keyword=MAYBE")));
    }

    @Test
    void readOneTask() throws Exception {
        long id = addQuestion(101, "Why is the sky blue?", 1, 0, 0);
        // The single read gives the question text under "question" and the type "question".
        JSONObject q = JSON.parseObject(call("/getQById?recordId=" + id));
        assertEquals("Why is the sky blue?", q.getString("question"));
        assertEquals("question", q.getString("type"));

        // Read by question id, the answer carries the text once and the records for that question
        // in an array.
        JSONObject byQuestion = JSON.parseObject(call("/getAllValidRecordsByQid?qId=" + record(id).getQuestionId()));
        assertEquals("Why is the sky blue?", byQuestion.getString("question"));
        assertEquals(id, byQuestion.getJSONArray("records").getJSONObject(0).getLongValue("id"));

        JSONObject t = JSON.parseObject(call("/todo/getTById?todoId=" + addTodo(101, "paint the fence", 1)));
        assertEquals("paint the fence", t.getString("question"));
        assertEquals("todo", t.getString("type"));

        // Unknown ids give an empty body with status 200, since call requires 200. An unknown
        // question id for the records list gives a placeholder text under "question".
        assertEquals("", call("/getQById?recordId=999999"));
        assertEquals("", call("/todo/getTById?todoId=999999"));
        assertEquals("quesion does not exist!", JSON.parseObject(call("/getAllValidRecordsByQid?qId=999999")).getString("question"));

        // a record whose question row is gone is dropped when read
        questionRepository.deleteById(record(id).getQuestionId());
        // Emptying Redis as well means no cached text for the question can answer in place of the
        // missing row.
        emptyRedis();
        // The read finds the question row gone, answers with an empty body and deletes the record
        // as well.
        assertEquals("", call("/getQById?recordId=" + id));
        assertFalse(recordRepository.findById(id).isPresent());
    }

    @Test
    void markingValidMovesTheRaisedCounters() throws Exception {
        // The question starts with valid 0, so nothing is counted yet.
        long id = addQuestion(106, "Is it valid?", 0, 0, 0);
        // How the counter moves: setValid true makes it 1, reverseValid with valid=true takes it
        // to 0, and reverseValid with valid=false brings it back to 1. Then setValid false sets
        // the score to 0.0 and the counter to 0.
        assertEquals("true", call("/setValid?recordId=" + id + "&valid=true"));
        assertEquals(1, today(106).getNumOfValidQuestionRaised());
        assertEquals("true", call("/reverseValid?recordId=" + id + "&valid=true"));
        assertEquals(0, today(106).getNumOfValidQuestionRaised());
        assertEquals("true", call("/reverseValid?recordId=" + id + "&valid=false"));
        assertEquals(1, today(106).getNumOfValidQuestionRaised());
        assertEquals("true", call("/setValid?recordId=" + id + "&valid=false"));
        assertEquals(0.0f, record(id).getValid());
        assertEquals(0, today(106).getNumOfValidQuestionRaised());

        long todoId = addTodo(106, "validate me", 0);
        assertEquals("true", call("/todo/setValid?todoId=" + todoId + "&valid=true"));
        assertEquals(1, today(106).getNumOfValidTodoRaised());
        assertEquals("true", call("/todo/setValid?todoId=" + todoId + "&valid=false"));
        assertEquals(0, today(106).getNumOfValidTodoRaised());

        // An unknown record answers false.
        assertEquals("false", call("/setValid?recordId=999999&valid=true"));
    }

    @Test
    void priorityAndStatus() throws Exception {
        long id = addQuestion(107, "Which comes first?", 1, 2, 0);
        assertEquals("true", call("/adjustPriority?recordId=" + id + "&priority=-3"));
        assertEquals(0, record(id).getPriority());
        // The status steps: chooseTodayQuestion gives 1, giveUpQuestion gives -1, and adjustStatus
        // 2 marks the question solved, which counts in numOfQuestionSolved.
        assertEquals("true", call("/chooseTodayQuestion?recordId=" + id));
        assertEquals(1, record(id).getStatus());
        assertEquals("true", call("/giveUpQuestion?recordId=" + id));
        assertEquals(-1, record(id).getStatus());
        assertEquals("true", call("/adjustStatus?recordId=" + id + "&status=2"));
        assertEquals(2, record(id).getStatus());
        assertEquals(1, today(107).getNumOfQuestionSolved());

        long todoId = addTodo(107, "do it first", 1);
        assertEquals("true", call("/todo/adjustPriority?todoId=" + todoId + "&priority=-1"));
        assertEquals(0, todo(todoId).getPriority());
        assertEquals("true", call("/todo/chooseTodayTodo?todoId=" + todoId));
        assertEquals(1, todo(todoId).getStatus());
        assertEquals("true", call("/todo/giveUpTodo?todoId=" + todoId));
        assertEquals(-1, todo(todoId).getStatus());
        assertEquals("true", call("/adjustStatus2?recordId=" + todoId + "&status=2&type=todo"));
        assertEquals(2, todo(todoId).getStatus());
        assertEquals(1, today(107).getNumOfTodoFulfilled());
        assertTrue(call("/getReviewTasks?userId=107").contains("\"remainCount\":2"));
        assertEquals("true", call("/todo/adjustStatus?todoId=" + todoId + "&status=0"));
        assertEquals(0, todo(todoId).getStatus());

        assertEquals("false", call("/adjustPriority?recordId=999999&priority=1"));
    }

    @Test
    void solutions() throws Exception {
        long id = addQuestion(108, "How to solve it?", 1, 0, 0);
        // Adding a solution also sets status 2 and makes the record due for review.
        assertEquals("true", call("/addSolution?recordId=" + id + "&solution=think"));
        assertEquals(2, record(id).getStatus());
        assertTrue(call("/getReviewTasks?userId=108").contains("\"remainCount\":1"));
        long solutionId = solutionRepository.findByRecordId(id).get(0).getId();
        assertEquals("true", call("/updateSolution?solutionId=" + solutionId + "&solution=think harder"));
        // addSolutionLink works by the record id and sets the link on the existing solution.
        assertEquals("true", call("/addSolutionLink?recordId=" + id + "&solutionLink=http://a"));
        assertEquals("http://a", solutionRepository.findById(solutionId).get().getSolutionLink());
        // updateSolutionLink changes only the link; the text from updateSolution stays.
        assertEquals("true", call("/updateSolutionLink?solutionId=" + solutionId + "&solutionLink=http://b"));
        Solution s = solutionRepository.findById(solutionId).get();
        assertEquals("think harder", s.getContent());
        assertEquals("http://b", s.getSolutionLink());
        assertEquals("true", call("/deleteSolutionById?solutionId=" + solutionId));
        assertTrue(solutionRepository.findByRecordId(id).isEmpty());

        long todoId = addTodo(108, "solve the todo", 1);
        assertEquals("true", call("/todo/addSolutionLink?todoId=" + todoId + "&solutionLink=http://c"));
        assertEquals(2, todo(todoId).getStatus());
        // addSolution then fills that same solution, so one row remains and it keeps the link.
        assertEquals("true", call("/todo/addSolution?todoId=" + todoId + "&solution=done it"));
        List<Solution> forTodo = solutionRepository.findByTodoId(todoId);
        assertEquals(1, forTodo.size());
        assertEquals("http://c", forTodo.get(0).getSolutionLink());
        assertEquals("true", call("/todo/updateSolution?solutionId=" + forTodo.get(0).getId() + "&solution=done again"));
        assertEquals("done again", solutionRepository.findById(forTodo.get(0).getId()).get().getContent());

        // Unknown record or solution ids answer false.
        assertEquals("false", call("/addSolution?recordId=999999&solution=none"));
        assertEquals("false", call("/updateSolution?solutionId=999999&solution=none"));
    }

    @Test
    void timeSpentSkipsJumpsOverTenMinutes() throws Exception {
        // Times are in seconds. A report more than 600 above the stored value is ignored, and a
        // report exactly 600 above it is kept.
        long id = addQuestion(110, "How long did it take?", 1, 0, 0);
        assertEquals("true", call("/updateTimeSpend?recordId=" + id + "&time=300"));
        // 300 to 1000 is a jump of 700, so the value stays 300; 300 to 900 is exactly 600, so 900
        // is stored.
        assertEquals("true", call("/updateTimeSpend?recordId=" + id + "&time=1000"));
        assertEquals(300, record(id).getTimeSpend());
        assertEquals("true", call("/updateTimeSpend?recordId=" + id + "&time=900"));
        assertEquals(900, record(id).getTimeSpend());

        long todoId = addTodo(110, "time the chore", 1);
        assertEquals("true", call("/todo/updateTimeSpend?todoId=" + todoId + "&time=601"));
        assertEquals(0, todo(todoId).getTimeSpend());
        assertEquals("true", call("/todo/updateTimeSpend?todoId=" + todoId + "&time=600"));
        assertEquals(600, todo(todoId).getTimeSpend());
    }

    @Test
    void editContent() throws Exception {
        long id = addQuestion(116, "Old wording?", 1, 0, 0);
        long oldQuestionId = record(id).getQuestionId();
        // A question edit points the record at a new question row and leaves the old row with its
        // old text.
        assertEquals("true", call("/editContent?type=question&id=" + id + "&newContent=New wording?"));
        assertNotEquals(oldQuestionId, record(id).getQuestionId());
        assertEquals("Old wording?", questionRepository.findById(oldQuestionId).get().getContent());
        assertEquals("New wording?", JSON.parseObject(call("/getQById?recordId=" + id)).getString("question"));

        long todoId = addTodo(116, "old chore", 1);
        assertEquals("true", call("/editContent?type=todo&id=" + todoId + "&newContent=new chore"));
        assertEquals("new chore", todo(todoId).getContent());

        assertEquals("false", call("/editContent?type=question&id=999999&newContent=none"));
    }

    @Test
    void deletingHandsTheTaskToUserTwo() throws Exception {
        long id = addQuestion(117, "Delete me?", 1, 0, 0);
        long todoId = addTodo(117, "delete chore", 1);
        assertEquals("true", call("/deleteRecord?recordId=" + id));
        assertEquals("true", call("/todo/deleteTodo?todoId=" + todoId));
        assertEquals(2, record(id).getUserId());
        assertEquals(2, todo(todoId).getUserId());
        assertEquals(0, today(117).getNumOfValidQuestionRaised());
        assertEquals(0, today(117).getNumOfValidTodoRaised());
    }
}
