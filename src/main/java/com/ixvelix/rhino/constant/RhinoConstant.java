/*
 * Three shared comparators order tasks by priority, by last modified time or by frequency. Each is
 * reversed so the largest value sorts first: with priorities 5 and 1, SORTER_BY_PRIORITY puts the
 * 5 ahead, and SORTER_BY_TIME puts the newest task ahead.
 */
package com.ixvelix.rhino.constant;

import com.ixvelix.rhino.entity.TaskComparable;

import java.util.Comparator;

public class RhinoConstant {

    /**
     * Highest priority first.
     */
    public static final Comparator<TaskComparable> SORTER_BY_PRIORITY =
            Comparator.comparingInt(TaskComparable::getPriority).reversed();

    /**
     * Most recently modified first.
     */
    public static final Comparator<TaskComparable> SORTER_BY_TIME =
            Comparator.comparing(TaskComparable::getLastModifiedTime).reversed();

    /**
     * Most frequent first.
     */
    public static final Comparator<TaskComparable> SORTER_BY_FREQUENCY =
            Comparator.comparingInt(TaskComparable::getFrequency).reversed();
}
