package com.sensorsdata.sf.core.entity;

/**
 * The interval to keep after the last campaign shown, with that campaign's plan id.
 */
public class GlobalIntervalWindow extends Window {
    /**
     * Plan id of the last campaign shown; 0 until set.
     */
    public long lastPlanId;
}
