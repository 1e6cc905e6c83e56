/*
 * JPA entity with int flags archived and public_; the tests expect archive and publicize to set
 * them to 1 and the reverse calls to set them to 0.
 */
package com.ixvelix.rhino.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class Item {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    private int archived;

    private int public_;
}
