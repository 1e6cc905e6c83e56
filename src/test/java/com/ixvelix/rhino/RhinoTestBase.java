package com.ixvelix.rhino;

import com.ixvelix.rhino.dao.QuestionRepository;
import com.ixvelix.rhino.dao.RecordRepository;
import com.ixvelix.rhino.dao.ToDoRepository;
import com.ixvelix.rhino.dao.UserDataRepository;
import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.ToDo;
import com.ixvelix.rhino.entity.UserData;
import com.ixvelix.rhino.util.DateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The whole application against its own MariaDB database (made anew each run) and Redis database
 * 15 (emptied before each test), with a receiver in place of the DingTalk robot.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/rhino_test?createDatabaseIfNotExist=true",
        "spring.jpa.hibernate.ddl-auto=create",
        "spring.redis.database=15"})
@AutoConfigureMockMvc
public abstract class RhinoTestBase {

    // A thread-safe list, because the receiver's handler threads add to it while tests read it. It
    // is static and shared by every test, so a test that counts messages clears it first.
    protected static final List<String> DING_MESSAGES = new CopyOnWriteArrayList<>();

    // Started when the class loads, before Spring resolves its properties, so the port is known
    // when webhook runs.
    private static final HttpServer DING_RECEIVER = startReceiver();

    @Autowired
    protected MockMvc mvc;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    protected QuestionRepository questionRepository;

    @Autowired
    protected RecordRepository recordRepository;

    @Autowired
    protected ToDoRepository toDoRepository;

    @Autowired
    protected UserDataRepository userDataRepository;

    @DynamicPropertySource
    static void webhook(DynamicPropertyRegistry registry) {
        // Port 0 below lets the system pick a free port, which is read back here; the receiver
        // handles "/" and so every path under it.
        registry.add("dingding.webhook", () -> "http://127.0.0.1:" + DING_RECEIVER.getAddress().getPort() + "/robot/send");
    }

    private static HttpServer startReceiver() {
        try {
            // A backlog of 0 means the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Keeps each request body as a UTF-8 string for the tests to parse.
                DING_MESSAGES.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Answers 200 with a JSON body, because sendDingMsg throws on any other status.
                byte[] answer = "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                // The exact length is sent so the client can read the body to its end.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeEach
    void emptyRedis() {
        redisTemplate.execute((RedisCallback<Void>) connection -> {
            connection.flushDb();
            return null;
        });
    }

    /** GETs the path with its query and gives the body of the answer, which must be 200. */
    protected String call(String pathAndQuery) throws Exception {
        // Any status other than 200 fails the test; the body is decoded as UTF-8.
        return mvc.perform(get(pathAndQuery)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** Adds a question through addQuestion and gives the id of the user's record. */
    protected long addQuestion(long userId, String content, float valid, int priority, int status) throws Exception {
        assertEquals("true", call("/addQuestion?userId=" + userId + "&content=" + content + "&validScore=" + valid
                + "&priority=" + priority + "&status=" + status));
        // Finds the question by its text, so texts must be unique across the tests that share the
        // database.
        long questionId = questionRepository.findByContent(content).getId();
        // The record is the one that links this user to that question.
        return recordRepository.findByUserIdAndQuestionId(userId, questionId).get().getId();
    }

    /** Adds a todo through todo/addTodo and gives its id. */
    protected long addTodo(long userId, String content, float valid) throws Exception {
        assertEquals("true", call("/todo/addTodo?userId=" + userId + "&todo=" + content + "&validScore=" + valid));
        return toDoRepository.findByUserIdAndContent(userId, content).get().getId();
    }

    protected Record record(long id) {
        return recordRepository.findById(id).get();
    }

    protected ToDo todo(long id) {
        return toDoRepository.findById(id).get();
    }

    /** The user's statistics for today. */
    protected UserData today(long userId) {
        // Optional.get throws NoSuchElementException when the user has no row for today.
        return userDataRepository.findByUserIdAndDate(userId, DateUtil.toYYYY_MM_DD(new Date())).get();
    }
}
