package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.ToDo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ToDoRepository extends CrudRepository<ToDo, Long> {
    Optional<ToDo> findByUserIdAndContent(long userId, String content);

    Iterable<ToDo> findByUserIdAndPostpone(long userId, boolean postpone);

    /**
     * valid must be strictly greater than the given threshold.
     */
    Iterable<ToDo> findByUserIdAndStatusAndPostponeAndValidGreaterThan(long userId, int status, boolean postpone, float valid);

    Iterable<ToDo> findByUserIdAndStatusAndPostpone(long userId, int status, boolean postpone);

    Iterable<ToDo> findByPostpone(boolean postpone);

    List<ToDo> findAllByUserIdAndStatus(long userId, int status);

    /**
     * Unlike the item versions, archived is a boolean here.
     */
    @Transactional
    @Modifying
    @Query(" UPDATE ToDo t SET t.archived = ?2 WHERE t.id = ?1")
    int setArchivedFor(long id, boolean archived);


    @Transactional
    @Modifying
    @Query(" UPDATE ToDo t SET t.public_ = ?2 WHERE t.id = ?1")
    int setPublic_For(long id, boolean isPublic);

    @Transactional
    @Modifying
    @Query(" UPDATE ToDo t SET t.content = ?2 WHERE t.id = ?1")
    int setContentFor(long id, String content);

}
