/*
 * Unit tests of ReviewData's spaced review schedule, driven by passADay, with no Spring context.
 * Ids are kept as comma-terminated strings in separate fields for each level.
 */
package com.ixvelix.rhino;

import com.ixvelix.rhino.entity.ReviewData;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReviewDataTest {

    /**
     * Calls passADay once for each day.
     */
    private static void passDays(ReviewData r, int days) {
        for (int i = 0; i < days; i++) {
            r.passADay();
        }
    }

    @Test
    void reviewsComeBackAfterOneThreeFourAndSevenDaysThenRetire() {
        ReviewData r = new ReviewData();
        r.addRecord(2);
        r.addRecord(9);
        r.addTodo(5);
        // After each review the item stays hidden for gap - 1 days and is due again on day gap;
        // the gaps run 1, 3, 4 and 7.
        for (int gap : new int[] {1, 3, 4, 7}) {
            r.reviewedARecord(2);
            r.reviewedATodo(5);
            passDays(r, gap - 1);
            // 9 is never reviewed, so it stays due
            assertEquals(List.of(9L), r.getReviewRecord());
            assertEquals(List.of(), r.getReviewTodo());
            r.passADay();
            assertEquals(List.of(2L, 9L), r.getReviewRecord());
            assertEquals(List.of(5L), r.getReviewTodo());
        }
        // A fifth review followed by eight days moves the ids to the retired fields, r_minus_1 and
        // t_minus_1, as "2," and "5,". todayYouHave is 1, which matches record 9, the only item
        // still due.
        r.reviewedARecord(2);
        r.reviewedATodo(5);
        passDays(r, 8);
        assertEquals("2,", r.getR_minus_1());
        assertEquals("5,", r.getT_minus_1());
        assertEquals(1, r.getTodayYouHave());
    }

    @Test
    void removingAnIdLeavesLongerIds() {
        ReviewData r = new ReviewData();
        r.addRecord(2);
        r.addRecord(12);
        r.addTodo(3);
        r.addTodo(13);
        r.reviewedARecord(2);
        r.reviewedATodo(3);
        assertEquals("12,", r.getR_0());
        assertEquals("13,", r.getT_0());
        r.neverReview(12, "question");
        r.neverReview(13, "todo");
        assertEquals("", r.getR_0());
        assertEquals("", r.getT_0());
        assertEquals("12,", r.getR_minus_1());
        assertEquals("{2:2}", r.getR_id_level());
    }
}
