package com.sensorsdata.sf.core.data;

/**
 * The SDK's local data: key-value settings, the users seen and the diagnose table.
 */
public interface IDataOperate {
    /**
     * Returns defaultValue when the key is unset.
     */
    String getSPValue(String key, String defaultValue);

    /**
     * The value replaces any earlier one.
     */
    void setSPValue(String key, String value);

    void removeSPValue(String key);

    /**
     * Returns {user id, JSON array text of the user ids seen before it, or "" when there are none}.
     */
    String[] getUserIdAndPreviousUserIds(String distinctId);

    /**
     * The stored global popup limit, a JSON object keyed by user id, or "" when there is none.
     */
    String getGlobalPopupLimit();

    DiagnoseDbOperate getDiagnoseDbOperate();
}
