package com.sensorsdata.sf.core.entity;

import java.util.List;

/**
 * A trigger condition of a plan: its parameters, the first being the required count, and the
 * window that counts the matching events.
 */
public class Matcher {
    /**
     * params[0] holds the required count, as text.
     */
    public List<String> params;
    public CountWindow eventWindow;
}
