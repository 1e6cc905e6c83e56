package com.ixvelix.rhino.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * A solution belongs to a todo (todoId) or to a question's record (recordId).
 */
@Data
@Entity
public class Solution {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    @Column(columnDefinition = "text")
    private String content;

    private String solutionLink;

    private Long todoId;

    private Long recordId;

    /**
     * Set when the object is built, so each factory's result carries its creation time without a
     * further call.
     */
    private Date lastModifiedTime = new Date();

    public static Solution SolutionForTodo(String content, long todoId, String solutionLink) {
        Solution s = new Solution();
        s.setContent(content);
        s.setTodoId(todoId);
        s.setSolutionLink(solutionLink);
        return s;
    }

    public static Solution SolutionForQuestion(long recordId, String content, String solutionLink) {
        Solution s = new Solution();
        s.setRecordId(recordId);
        s.setContent(content);
        s.setSolutionLink(solutionLink);
        return s;
    }
}
