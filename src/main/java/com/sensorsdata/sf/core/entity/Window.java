package com.sensorsdata.sf.core.entity;

/**
 * A time window of a plan or of the global settings, from its start to its end in milliseconds.
 */
public class Window {
    /**
     * Both ends in milliseconds; 0 on a new instance.
     */
    public long startTime;
    public long endTime;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
