/*
 * Stores ReviewData entities and fetches a user's entry, as an empty Optional when none exists.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.ReviewData;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;

public interface ReviewDataRepository extends CrudRepository<ReviewData, Long> {
  Optional<ReviewData> findByUserId(final Long userId);
}
