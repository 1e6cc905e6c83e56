/*
 * Queries Record entities by user, question, status and postpone flag, and changes archived or
 * public flags directly through bulk JPQL updates.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.Record;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface RecordRepository extends CrudRepository<Record, Long> {

    Iterable<Record> findByUserIdAndPostpone(long userId, boolean postpone);

    Iterable<Record> findByUserIdAndStatusAndPostpone(long userId, int status, boolean postpone);

    /**
     * Only records whose valid is strictly greater than the given value are returned.
     */
    Iterable<Record> findByUserIdAndStatusAndPostponeAndValidGreaterThan(long userId, int status, boolean postpone, float valid);

    /**
     * Empty when the user has no record for this question; assumes at most one match.
     */
    Optional<Record> findByUserIdAndQuestionId(long userId, long questionId);

    Iterable<Record> findByQuestionIdAndPostpone(long questionId, boolean postpone);

    Iterable<Record> findByPostpone(boolean postpone);

    List<Record> findAllByUserIdAndStatus(long userId, int status);

    /**
     * The bulk update skips the persistence context, so Record objects already loaded keep their
     * old value until reloaded; returns the rows changed.
     */
    @Transactional
    @Modifying
    @Query(" UPDATE Record r SET r.archived = ?2 WHERE r.id = ?1")
    int setArchivedFor(long id, boolean archived);

    @Transactional
    @Modifying
    @Query(" UPDATE Record r SET r.public_ = ?2 WHERE r.id = ?1")
    int setPublic_For(long id, boolean isPublic);
}
