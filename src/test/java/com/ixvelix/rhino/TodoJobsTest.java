package com.ixvelix.rhino;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelix.rhino.entity.ToDo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TodoJobsTest extends RhinoTestBase {

    private static int count(String answer, int pageSize) {
        JSONObject page = JSON.parseObject(answer);
        assertEquals(pageSize, page.getIntValue("pageSize"));
        return page.getJSONArray("todos").size();
    }

    @Test
    void addATodo() throws Exception {
        long id = addTodo(202, "buy milk", 1);
        assertEquals(1.0f, todo(id).getValid());
        assertEquals(1, today(202).getNumOfValidTodoRaised());
        assertEquals("false", call("/todo/addTodo?userId=202&todo=buy milk&validScore=1"));
    }

    @Test
    void listTodosTwentyAPage() throws Exception {
        for (int i = 0; i < 21; i++) {
            ToDo t = new ToDo(204, "chore " + i, 0, i == 20 ? 1 : 0);
            t.setValid(i == 20 ? 0.2f : 1);
            toDoRepository.save(t);
        }
        assertEquals(20, count(call("/todo/getAllTodoByUserId?userId=204&page=1"), 2));
        assertEquals(1, count(call("/todo/getAllTodoByUserId?userId=204&page=2"), 2));
        // Page 0 is answered like page 1.
        assertEquals(20, count(call("/todo/getAllTodoByUserId?userId=204&page=0"), 2));
        assertEquals(20, count(call("/todo/getAllValidTodoByUserId?userId=204&page=1"), 1));
        assertEquals(1, count(call("/todo/getAllTodayTodoByUserId?userId=204&page=1"), 1));
        // a page past the last is empty
        assertEquals(0, count(call("/todo/getAllTodoByUserId?userId=204&page=3"), 2));
        assertEquals(0, count(call("/todo/getAllValidTodoByUserId?userId=204&page=3"), 1));
        assertEquals(0, count(call("/todo/getAllTodayTodoByUserId?userId=204&page=2"), 1));
    }

    @Test
    void halfValidIsNotValid() throws Exception {
        // A score of 0.5 still counts as a valid question raised today, yet the record is absent
        // from the valid records and validStr is false.
        long id = addQuestion(205, "Half valid?", 0.5f, 0, 0);
        assertEquals(1, today(205).getNumOfValidQuestionRaised());
        assertTrue(JSON.parseObject(call("/getAllValidRecordsByQid?qId=" + record(id).getQuestionId()))
                .getJSONArray("records").isEmpty());
        assertFalse(JSON.parseObject(call("/getQById?recordId=" + id)).getBooleanValue("validStr"));

        addTodo(205, "half chore", 0.5f);
        assertEquals(0, today(205).getNumOfValidTodoRaised());
        assertEquals(0, count(call("/todo/getAllValidTodoByUserId?userId=205&page=1"), 1));
    }
}
