package com.sensorsdata.sf.core.entity;

/**
 * A window that counts what happened inside it.
 */
public class CountWindow extends Window {
    /**
     * Number of entries counted; 0 on a new instance.
     */
    public int count;

    public int getCount() {
        return count;
    }
}
