package com.sensorsdata.sf.core.entity;

import java.util.List;

/**
 * The limits on how many popups all campaigns together may show.
 */
public class GlobalPopupLimit {
    /**
     * Null on a new instance; each window carries its own limit.
     */
    public List<LimitWindow> limits;
}
