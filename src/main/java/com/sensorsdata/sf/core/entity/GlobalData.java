package com.sensorsdata.sf.core.entity;

/**
 * Settings shared by all plans.
 */
public class GlobalData {
    /**
     * Both null on a new instance.
     */
    public GlobalIntervalWindow globalIntervalWindow;
    public GlobalPopupLimit globalPopupLimit;
}
