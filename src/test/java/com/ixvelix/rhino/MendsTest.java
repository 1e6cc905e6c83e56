package com.ixvelix.rhino;

import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.dao.SolutionRepository;
import com.ixvelix.rhino.dao.ToDoRepository;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.ReviewData;
import com.ixvelix.rhino.entity.Solution;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.schedule.Heartbeat;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MendsTest extends RhinoTestBase {

    @Autowired
    private RecordRepository recordRepository;

    @Autowired
    private ToDoRepository toDoRepository;

    @Autowired
    private SolutionRepository solutionRepository;

    @Autowired
    private Heartbeat heartbeat;

    private Record addQuestion(long userId, String content) throws Exception {
        assertEquals("true", call("/addQuestion?userId=" + userId + "&content=" + content + "&validScore=1&priority=0&status=0"));
        return recordRepository.findAllByUserIdAndStatus(userId, 0).get(0);
    }

    private ToDo addTodo(long userId, String content) throws Exception {
        assertEquals("true", call("/todo/addTodo?userId=" + userId + "&todo=" + content + "&validScore=1"));
        return toDoRepository.findByUserIdAndContent(userId, content).get();
    }

    @Test
    void archiveAndPublicizeAQuestionAndATodo() throws Exception {
        long id = addQuestion(301, "What is archived?").getId();
        assertEquals("true", call("/archive?type=question&id=" + id));
        assertTrue(recordRepository.findById(id).get().isArchived());
        assertEquals("true", call("/unarchive?type=question&id=" + id));
        assertFalse(recordRepository.findById(id).get().isArchived());
        assertEquals("true", call("/publicize?type=question&id=" + id));
        assertTrue(recordRepository.findById(id).get().isPublic_());
        assertEquals("true", call("/unpublicize?type=question&id=" + id));
        assertFalse(recordRepository.findById(id).get().isPublic_());

        long todoId = addTodo(301, "publish me").getId();
        assertEquals("true", call("/publicize?type=todo&id=" + todoId));
        assertTrue(toDoRepository.findById(todoId).get().isPublic_());
        assertEquals("true", call("/unpublicize?type=todo&id=" + todoId));
        assertFalse(toDoRepository.findById(todoId).get().isPublic_());
    }

    @Test
    void aSecondReviewWaitsThreeDays() {
        ReviewData r = new ReviewData();
        r.addRecord(2);
        r.addTodo(5);
        r.reviewedARecord(2);
        r.reviewedATodo(5);
        assertEquals("2,", r.getR_1());
        r.passADay();
        r.reviewedARecord(2);
        r.reviewedATodo(5);
        assertEquals("2,", r.getR_3());
        assertEquals("5,", r.getT_3());
    }

    @Test
    void removingAnIdLeavesLongerIds() {
        ReviewData r = new ReviewData();
        r.addRecord(2);
        r.addRecord(12);
        r.addTodo(3);
        r.addTodo(13);
        r.reviewedARecord(2);
        r.reviewedATodo(3);
        assertEquals("12,", r.getR_0());
        assertEquals("13,", r.getT_0());
        r.neverReview(12, "question");
        r.neverReview(13, "todo");
        assertEquals("", r.getR_0());
        assertEquals("", r.getT_0());
    }

    @Test
    void theDailyShiftMakesAReviewedTaskDueAgain() throws Exception {
        long id = addQuestion(302, "When is it due?").getId();
        assertEquals("true", call("/addSolution?recordId=" + id + "&solution=tomorrow"));
        assertEquals("true", call("/reviewedTask?type=question&id=" + id));
        assertTrue(call("/getReviewTasks?userId=302").contains("\"remainCount\":0"));

        heartbeat.passADay();
        assertTrue(call("/getReviewTasks?userId=302").contains("\"remainCount\":1"));
    }

    @Test
    void addingATodoAgainRefreshesIt() throws Exception {
        ToDo t = addTodo(303, "water plants");
        t.setLastModifiedTime(new Date(0));
        toDoRepository.save(t);
        emptyRedis();
        assertEquals("true", call("/todo/addTodo?userId=303&todo=water plants&validScore=1"));
        assertTrue(toDoRepository.findById(t.getId()).get().getLastModifiedTime().getTime() > 0);
    }

    @Test
    void updatingATodoSolutionLinkKeepsItsText() throws Exception {
        long todoId = addTodo(304, "read a book").getId();
        assertEquals("true", call("/todo/addSolution?todoId=" + todoId + "&solution=chapter one"));
        long solutionId = solutionRepository.findByTodoId(todoId).get(0).getId();
        assertEquals("true", call("/todo/updateSolutionLink?solutionId=" + solutionId + "&solutionLink=http://example.org/book"));
        Solution s = solutionRepository.findById(solutionId).get();
        assertEquals("chapter one", s.getContent());
        assertEquals("http://example.org/book", s.getSolutionLink());
    }
}
