/*
 * JPA entity for a question's wording and an image address; the wording uses a text column, so it
 * is not held to the default string column length.
 */
package com.ixvelix.rhino.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class Question {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    @Column(columnDefinition = "text")
    private String content;

    private String imageUrl;
}
