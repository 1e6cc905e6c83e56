package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.Solution;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface SolutionRepository extends CrudRepository<Solution, Long> {

    /**
     * Returns an empty list, not null, when nothing matches.
     */
    List<Solution> findByTodoId(final Long todoId);

    List<Solution> findByRecordId(final Long recordId);
}
