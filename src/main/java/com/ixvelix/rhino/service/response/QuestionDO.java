package com.ixvelix.rhino.service.response;

import com.ixvelix.rhino.entity.Record;
import com.ixvelix.rhino.entity.ToDo;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * A question's record or a todo as the lists and single reads return it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QuestionDO extends Record {

    private String question;

    private String solution;

    /**
     * Set at construction, before any copy runs, so a same-named source property can replace it.
     */
    private String type = "question";

    public static QuestionDO fromRecord(Record record) {
        QuestionDO questionDO = new QuestionDO();
        BeanUtils.copyProperties(record, questionDO);
        return questionDO;
    }

    public static QuestionDO fromRecord(Record record, String question) {
        QuestionDO questionDO = fromRecord(record);
        // Set after the copy, so the given text wins over a copied question.
        questionDO.setQuestion(question);
        return questionDO;
    }

    public static QuestionDO fromTodo(ToDo toDo) {
        QuestionDO questionDO = new QuestionDO();
        BeanUtils.copyProperties(toDo, questionDO);
        questionDO.setQuestion(toDo.getContent());
        return questionDO;
    }
}
