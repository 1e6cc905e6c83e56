package com.ixvelix.rhino.entity;

import com.ixvelix.rhino.service.response.QuestionDO;

import lombok.Data;

/**
 * 承诺，由todo或问题生成。
 * 记录内容、时间分配、优先级和任务进度（已完成/进行中）。
 */
@Data
public class Commitment {
    private String content;
    private int timeSpend;
    private int priority;
    private String type;
    private long id;
    private int done = 0;
    private int processing = 0;

    /**
     * Sums both counters; for example, done 2 and processing 3 give 5.
     */
    public int getTotalTask() {
        return done + processing;
    }

    public Commitment() {
    }

    /**
     * priority is not set here and stays 0.
     */
    public Commitment(String content, int timeSpend, String type, long id, int done, int processing) {
        this.content = content;
        this.timeSpend = timeSpend;
        this.type = type;
        this.id = id;
        this.done = done;
        this.processing = processing;
    }

    /**
     * Overwrites this object's fields from the question and returns the same object for chaining;
     * done and processing keep their current values.
     */
    public Commitment from(QuestionDO question) {
        this.content = question.getQuestion();
        this.timeSpend = question.getTimeSpend();
        this.type = "question";
        this.id = question.getId();
        this.priority = question.getPriority();
        return this;
    }

    public Commitment from(ToDo toDo) {
        this.content = toDo.getContent();
        this.timeSpend = toDo.getTimeSpend();
        this.type = "todo";
        this.id = toDo.getId();
        this.priority = toDo.getPriority();
        return this;
    }

}
