package com.sensorsdata.sf.core.entity;

/**
 * A counting window with the most entries it allows.
 */
public class LimitWindow extends CountWindow {
    /**
     * The cap for the inherited count; 0 until set.
     */
    public int limit;
}
