package com.ixvelix.rhino;

import com.ixvelix.rhino.dao.SolutionRepository;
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
    private SolutionRepository solutionRepository;

    @Autowired
    private Heartbeat heartbeat;

    @Test
    void archiveAndPublicizeAQuestionAndATodo() throws Exception {
        // The arguments are user id, text, valid score, priority and status, as
        // RhinoTestBase.addQuestion takes them.
        long id = addQuestion(301, "What is archived?", 1, 0, 0);
        assertEquals("true", call("/archive?type=question&id=" + id));
        assertTrue(record(id).isArchived());
        assertEquals("true", call("/unarchive?type=question&id=" + id));
        assertFalse(record(id).isArchived());
        assertEquals("true", call("/publicize?type=question&id=" + id));
        assertTrue(record(id).isPublic_());
        assertEquals("true", call("/unpublicize?type=question&id=" + id));
        assertFalse(record(id).isPublic_());

        long todoId = addTodo(301, "publish me", 1);
        assertEquals("true", call("/publicize?type=todo&id=" + todoId));
        assertTrue(todo(todoId).isPublic_());
        assertEquals("true", call("/unpublicize?type=todo&id=" + todoId));
        assertFalse(todo(todoId).isPublic_());
    }

    @Test
    void theDailyShiftMakesAReviewedTaskDueAgain() throws Exception {
        long id = addQuestion(302, "When is it due?", 1, 0, 0);
        assertEquals("true", call("/addSolution?recordId=" + id + "&solution=tomorrow"));
        assertEquals("true", call("/reviewedTask?type=question&id=" + id));
        // After the solution and one review nothing is due for this user, so remainCount is 0.
        assertTrue(call("/getReviewTasks?userId=302").contains("\"remainCount\":0"));

        // One day later the task is due again, because the first gap after a review is one day, so
        // remainCount is 1.
        heartbeat.passADay();
        assertTrue(call("/getReviewTasks?userId=302").contains("\"remainCount\":1"));
    }

    @Test
    void addingATodoAgainRefreshesIt() throws Exception {
        ToDo t = todo(addTodo(303, "water plants", 1));
        t.setLastModifiedTime(new Date(0));
        toDoRepository.save(t);
        emptyRedis();
        assertEquals("true", call("/todo/addTodo?userId=303&todo=water plants&validScore=1"));
        assertTrue(todo(t.getId()).getLastModifiedTime().getTime() > 0);
    }

    @Test
    void updatingATodoSolutionLinkKeepsItsText() throws Exception {
        long todoId = addTodo(304, "read a book", 1);
        // The link update below must leave the text written here untouched.
        assertEquals("true", call("/todo/addSolution?todoId=" + todoId + "&solution=chapter one"));
        long solutionId = solutionRepository.findByTodoId(todoId).get(0).getId();
        assertEquals("true", call("/todo/updateSolutionLink?solutionId=" + solutionId + "&solutionLink=http://example.org/book"));
        Solution s = solutionRepository.findById(solutionId).get();
        assertEquals("chapter one", s.getContent());
        assertEquals("http://example.org/book", s.getSolutionLink());
    }
}
