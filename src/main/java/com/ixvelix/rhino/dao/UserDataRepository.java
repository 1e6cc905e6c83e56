/*
 * Reads UserData rows for a user, matched by a date passed as a String, or as a list of rows after
 * a Date.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.UserData;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface UserDataRepository extends CrudRepository<UserData, Long> {
    /**
     * Empty when no row has this user and date.
     */
    Optional<UserData> findByUserIdAndDate(final Long userId, final String date);
    Iterable<UserData> findByUserId(final Long userId);
    List<UserData> findByUserIdAndAndDate_After(long userId, Date date);
}
