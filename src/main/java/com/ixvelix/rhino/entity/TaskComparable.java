/*
 * Getters a task exposes for comparison: priority, last change time, time spent, frequency,
 * validity and id.
 */
package com.ixvelix.rhino.entity;

import java.util.Date;

public interface TaskComparable {

    // 获取任务的优先级
    public int getPriority();

    // 获取最后修改时间
    public Date getLastModifiedTime();

    // 获取任务所耗费的时间
    public int getTimeSpend();

    // 获取任务的频率
    public int getFrequency();

    // 获取任务的有效性
    public float getValid();

    // 获取id
    public long getId();

}
