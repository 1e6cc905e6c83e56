/*
 * Stores Item entities and changes two per-item flags through bulk JPQL updates, each returning
 * how many rows changed.
 */
package com.ixvelix.rhino.dao;

import com.ixvelix.rhino.entity.Item;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ItemRepository extends CrudRepository<Item, Long> {
    /**
     * ?1 is the item id and ?2 the new int flag; returns 0 when no id matches.
     */
    @Transactional
    @Modifying
    @Query(" UPDATE Item t SET t.archived = ?2 WHERE t.id = ?1")
    int setArchivedFor(long id, int archived);

    @Transactional
    @Modifying
    @Query(" UPDATE Item t SET t.public_ = ?2 WHERE t.id = ?1")
    int setPublic_For(long id, int isPublic);
}
