/*
 * Stores Question entities and finds one by its exact content text.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.Question;

import org.springframework.data.repository.CrudRepository;

public interface QuestionRepository extends CrudRepository<Question, Long> {
    /**
     * Returns null when no question has this content.
     */
    Question findByContent(String content);
}
