package com.ixvelix.rhino;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelix.rhino.dao.ItemRepository;
import com.ixvelix.rhino.entity.Item;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.schedule.Heartbeat;
import com.ixvelix.rhino.util.DateUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskJobsTest extends RhinoTestBase {

    @Autowired
    private Heartbeat heartbeat;

    @Autowired
    private ItemRepository itemRepository;

    @Test
    void pickWhatToDoNow() throws Exception {
        // This date goes as yyyy-MM-dd, unlike the yyyyMMdd that the done lists take.
        String now = "&userId=109&date=" + DateUtil.toYYYY_MM_DD(new Date());
        // A user with no tasks gets an answer without content.
        assertNull(JSON.parseObject(call("/chooseATask?" + now)).getString("content"));

        // The text comes back as a new question record, whose id is kept for the later steps.
        JSONObject c = JSON.parseObject(call("/addAsProcessingTask?content=Why now?&validScore=1" + now));
        assertEquals("Why now?", c.getString("content"));
        assertEquals("question", c.getString("type"));
        long recordId = c.getLongValue("id");
        c = JSON.parseObject(call("/addAsProcessingTask?content=walk the dog&validScore=1" + now));
        assertEquals("walk the dog", c.getString("content"));
        assertEquals("todo", c.getString("type"));
        assertEquals(2, c.getIntValue("priority"));
        assertEquals(2, c.getIntValue("processing"));

        c = JSON.parseObject(call("/maskTaskAsTop?type=question&id=" + recordId + now));
        assertEquals("Why now?", c.getString("content"));
        assertEquals(3, c.getIntValue("priority"));
        assertEquals(2, JSON.parseArray(call("/getProcessingTasks?userId=109")).size());

        // The clearing may finish after the answer, so the list is polled up to 50 times, 100 ms
        // apart, for about 5 seconds at most.
        assertEquals("true", call("/cleanAllProcessing?userId=109"));
        String left = call("/getProcessingTasks?userId=109");
        for (int i = 0; i < 50 && !"[]".equals(left); i++) {
            Thread.sleep(100);
            left = call("/getProcessingTasks?userId=109");
        }
        assertEquals("[]", left);
    }

    @Test
    void theFifteenMostUrgentProcessingTasks() throws Exception {
        for (int priority = 0; priority < 16; priority++) {
            toDoRepository.save(new ToDo(120, "urgent " + priority, priority, 1));
        }
        JSONArray tasks = JSON.parseArray(call("/getProcessingTasks?userId=120"));
        // Only 15 come back, highest first from 15 down to 1, so the one at priority 0 is cut.
        assertEquals(15, tasks.size());
        assertEquals(15, tasks.getJSONObject(0).getIntValue("priority"));
        assertEquals(1, tasks.getJSONObject(14).getIntValue("priority"));
    }

    @Test
    void postponedTasksComeBackOnceTheirDateHasPassed() throws Exception {
        long recordId = addQuestion(111, "Later?", 1, 0, 0);
        long todoId = addTodo(111, "later chore", 1);
        long now = System.currentTimeMillis();
        call("/postponeATask?type=question&id=" + recordId + "&postponeUntil=" + (now + 3600000));
        call("/postponeATask?type=todo&id=" + todoId + "&postponeUntil=" + (now - 1000));
        assertEquals("[]", JSON.parseObject(call("/getAllQuestionsByUserId?userId=111&page=1")).getString("questions"));

        heartbeat.scanPostponedTasks();
        assertTrue(record(recordId).isPostpone());
        assertFalse(todo(todoId).isPostpone());
    }

    @Test
    void doneLists() throws Exception {
        long recordId = addQuestion(112, "Done today?", 1, 0, 0);
        long todoId = addTodo(112, "done chore", 1);
        call("/addSolution?recordId=" + recordId + "&solution=yes");
        call("/todo/adjustStatus?todoId=" + todoId + "&status=2");
        String today = DateUtil.toYYYYMMDD(new Date());
        assertEquals(2, JSON.parseArray(call("/getAllTodayDoneQuestionsByUserId?userId=112&date=" + today)).size());

        call("/archive?type=todo&id=" + todoId);
        long now = System.currentTimeMillis();
        // dateFrom and dateTo are epoch milliseconds; here the window runs from an hour ago to a
        // second ahead.
        JSONArray week = JSON.parseArray(call("/getDoneDuringWeek?userId=112&dateFrom=" + (now - 3600000) + "&dateTo=" + (now + 1000)));
        assertEquals(1, week.size());
        assertEquals("Done today?", week.getJSONObject(0).getString("question"));
        assertEquals("yes", week.getJSONObject(0).getString("solution"));

        // without a start the week begins on this Monday at midnight
        Record r = record(recordId);
        // One second after Monday 00:00 in the system zone falls inside the week that starts then.
        r.setLastModifiedTime(Date.from(LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).plusSeconds(1).toInstant()));
        recordRepository.save(r);
        assertEquals(1, JSON.parseArray(call("/getDoneDuringWeek?userId=112&dateTo=" + (now + 1000))).size());
    }

    @Test
    void statistics() throws Exception {
        addQuestion(113, "Counted?", 1, 0, 0);
        JSONArray all = JSON.parseArray(call("/getUserData?userId=113"));
        assertEquals(1, all.size());
        assertEquals(1, all.getJSONObject(0).getIntValue("numOfValidQuestionRaised"));
        JSONObject recent = JSON.parseObject(call("/getRecentUserData?userId=113"));
        // The recent view has 9 entries keyed by yyyy-MM-dd, including today.
        assertEquals(9, recent.size());
        assertEquals(1, recent.getJSONObject(DateUtil.toYYYY_MM_DD(new Date())).getIntValue("numOfValidQuestionRaised"));
    }

    @Test
    void reviewSolvedTasks() throws Exception {
        long recordId = addQuestion(114, "Remember me?", 1, 0, 0);
        call("/addSolution?recordId=" + recordId + "&solution=by heart");
        long todoId = addTodo(114, "remember chore", 1);
        call("/todo/addSolution?todoId=" + todoId + "&solution=did it");
        JSONObject due = JSON.parseObject(call("/getReviewTasks?userId=114"));
        // Both tasks became due when their solutions were added.
        assertEquals(2, due.getIntValue("remainCount"));
        JSONObject question = due.getJSONArray("tasks").stream().map(o -> (JSONObject) o)
                .filter(o -> "question".equals(o.getString("type"))).findFirst().get();
        assertEquals("Remember me?", question.getString("question"));
        assertEquals("by heart", question.getString("solution"));

        assertEquals("true", call("/reviewedTask?type=question&id=" + recordId));
        assertEquals("true", call("/neverReview?type=todo&id=" + todoId));
        assertEquals(0, JSON.parseObject(call("/getReviewTasks?userId=114")).getIntValue("remainCount"));

        // A question without a solution cannot be reviewed, so the call answers false.
        assertEquals("false", call("/reviewedTask?type=question&id=" + addQuestion(115, "Never solved?", 1, 0, 0)));
    }

    @Test
    void archiveAndPublicizeTodosAndItems() throws Exception {
        long todoId = addTodo(115, "archive chore", 1);
        assertEquals("true", call("/archive?type=todo&id=" + todoId));
        assertTrue(todo(todoId).isArchived());
        assertEquals("true", call("/unarchive?type=todo&id=" + todoId));
        assertFalse(todo(todoId).isArchived());

        // The item is saved straight through the repository, with both flags at the int default 0.
        long itemId = itemRepository.save(new Item()).getId();
        assertEquals("true", call("/archive?type=item&id=" + itemId));
        // Items keep their flags as ints, 1 and 0, not as booleans.
        assertEquals(1, itemRepository.findById(itemId).get().getArchived());
        assertEquals("true", call("/unarchive?type=item&id=" + itemId));
        assertEquals(0, itemRepository.findById(itemId).get().getArchived());
        assertEquals("true", call("/publicize?type=item&id=" + itemId));
        assertEquals(1, itemRepository.findById(itemId).get().getPublic_());
        assertEquals("true", call("/unpublicize?type=item&id=" + itemId));
        assertEquals(0, itemRepository.findById(itemId).get().getPublic_());

        // An unknown item id answers false.
        assertEquals("false", call("/archive?type=item&id=999999"));
    }

    @Test
    void trainingDataGoesToTheNamedFolder() throws Exception {
        // The endpoint writes into this fixed folder, so the test creates it first.
        Path folder = Files.createDirectories(Paths.get("/Users/example.user/Documents/GitHub/ixvelix"));
        addQuestion(118, "Worth training?", 1, 0, 0);
        addTodo(118, "not worth it", 0);
        call("/getTrainingDataForValid");
        assertTrue(Files.readAllLines(folder.resolve("validquestion.txt")).contains("Worth training?"));
        assertTrue(Files.readAllLines(folder.resolve("invalidtodo.txt")).contains("not worth it"));
        assertTrue(Files.exists(folder.resolve("invalidquestion.txt")));
        assertTrue(Files.exists(folder.resolve("validtodo.txt")));
    }

    @Test
    void heartbeatReachesTheRobot() {
        // The list is static and shared, so earlier messages are dropped before it is read.
        DING_MESSAGES.clear();
        // Called directly instead of waiting for its schedule; the message reaches the local
        // receiver through the webhook property.
        heartbeat.sendHeartbeat();
        JSONObject message = JSON.parseObject(DING_MESSAGES.get(0));
        assertEquals("text", message.getString("msgtype"));
        assertEquals("Rhino is still alive", message.getJSONObject("text").getString("content"));
    }
}
