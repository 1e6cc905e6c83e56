/*
 * JPA entity for one user's four counters on one day, found by the pair userId and date; the tests
 * read today's row using the yyyy-MM-dd string that DateUtil.toYYYY_MM_DD makes.
 */
package com.ixvelix.rhino.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * A user's counts for one day; date is "yyyy-MM-dd".
 */
@Data
@Entity
public class UserData {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;

    private long userId;

    private String date;

    private int numOfValidQuestionRaised;

    private int numOfValidTodoRaised;

    private int numOfQuestionSolved;

    private int numOfTodoFulfilled;

    /**
     * JPA needs a no-argument constructor to build the rows it loads.
     */
    public UserData() {
    }

    /**
     * The four counters start at 0 from the int defaults.
     */
    public UserData(long userId, String date) {
        this.userId = userId;
        this.date = date;
    }
}
