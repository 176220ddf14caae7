package com.sensorsdata.sf.core.entity;

/**
 * A popup campaign plan with the windows that its checks use.
 */
public class PopupPlan {
    public long planId;
    /**
     * Status as text, e.g. "INACTIVE"; null on a new instance.
     */
    public String status;
    public long expireAt;
    public int absolutePriority;
    public Window convertWindow;
    public Window planIntervalWindow;
    public LimitWindow planReEntryWindow;
}
