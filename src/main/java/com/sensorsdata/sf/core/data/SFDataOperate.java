/*
 * Keeps the SDK's settings and the list of user ids seen in one private SharedPreferences file. It
 * also hands out the DiagnoseDbOperate built once in the constructor with the encryption flag
 * given at init. getUserIdAndPreviousUserIds both reads and extends the stored id list. The tests
 * find its previous ids in USER_SWITCH records.
 */
package com.sensorsdata.sf.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sensorsdata.analytics.android.sdk.SALog;

import org.json.JSONArray;

/**
 * IDataOperate kept in SharedPreferences, with the diagnose table behind its ContentProvider.
 */
public class SFDataOperate implements IDataOperate {
    public static final String KEY_GLOBAL_POPUP_LIMIT = "sf_global_popup_limit";
    private static final String SP_NAME = "com.sensorsdata.sf.core";
    private static final String KEY_USER_IDS = "sf_user_ids";

    private final SharedPreferences sharedPreferences;
    private final DiagnoseDbOperate diagnoseDbOperate;

    public SFDataOperate(Context context, boolean isEncrypt) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        diagnoseDbOperate = new DiagnoseDbOperate(context.getContentResolver(), new SFDbParams(), isEncrypt);
    }

    @Override
    public String getSPValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    @Override
    public void setSPValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void removeSPValue(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * The user id is the distinct id. Every user id is kept in the order first seen, and the
     * others are its previous ids.
     */
    @Override
    public synchronized String[] getUserIdAndPreviousUserIds(String distinctId) {
        // Null becomes "" and is never stored. For example, a stored ["user_a","user_c"] and the
        // id "user_b" give previous ids ["user_a","user_c"] and store all three. Calling again
        // with "user_a" then gives ["user_c","user_b"] and stores nothing.
        String userId = distinctId == null ? "" : distinctId;
        JSONArray previousUserIds = new JSONArray();
        try {
            JSONArray userIds = new JSONArray(getSPValue(KEY_USER_IDS, "[]"));
            boolean seen = false;
            for (int i = 0; i < userIds.length(); i++) {
                String id = userIds.getString(i);
                if (id.equals(userId)) {
                    seen = true;
                } else {
                    previousUserIds.put(id);
                }
            }
            // The method is synchronized, and apply updates the in-memory preferences at once.
            // Together they keep two callers on this instance from both reading the old list,
            // where one append would overwrite the other.
            if (!seen && !userId.isEmpty()) {
                setSPValue(KEY_USER_IDS, userIds.put(userId).toString());
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return new String[]{userId, previousUserIds.length() > 0 ? previousUserIds.toString() : ""};
    }

    @Override
    public String getGlobalPopupLimit() {
        return getSPValue(KEY_GLOBAL_POPUP_LIMIT, "");
    }

    @Override
    public DiagnoseDbOperate getDiagnoseDbOperate() {
        return diagnoseDbOperate;
    }
}
