/*
 * Gives CRUD access to Comment entities keyed by Long ids, with no custom queries.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.Comment;

import org.springframework.data.repository.CrudRepository;

public interface CommentRepository extends CrudRepository<Comment, Long> {

}
