/*
 * Reads diagnose records from a content provider and turns each row into a JSON object. Rows are
 * selected either by entity id and type or by a timestamp range. Both methods work the same way:
 * they query the URI from SFDbParams, walk the cursor, optionally decrypt column values with
 * SecretUtil, and collect the row ids alongside the records. Each returns a two-element array. Its
 * first slot holds the ids as a JSON array string, or null, and its second holds the records as a
 * JSON array string. Errors are logged rather than thrown, so callers get an array back even when
 * the query fails.
 */
package com.sensorsdata.sf.core.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.sf.core.data.SFDbParams;
import com.sensorsdata.sf.core.data.SecretUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnoseDbOperateUtils {

    /**
     * Returns only rows whose entity_id and entity_type both match. The entity_id text is parsed
     * into an int, and info is parsed into a nested JSON object rather than kept as text.
     */
    public static String[] query(int entityId, String entityType, ContentResolver contentResolver, SFDbParams sfDbParams, boolean isEncrypt) {
        Cursor cursor = null;
        JSONArray selectData = new JSONArray();
        JSONArray deleteArray = new JSONArray();
        String selectString;
        String deleteString;
        try {
            // entityId is sent as text because selection arguments are strings, so 12 becomes
            // "12".
            cursor = contentResolver.query(sfDbParams.getmDiagnoseUri(), null, "entity_id=? AND entity_type=?", new String[]{entityId + "", entityType}, null);
            // A null cursor skips the loop, which yields an empty record list and a null id list.
            while (cursor != null && cursor.moveToNext()) {
                JSONObject diagnoseObject = new JSONObject();
                // The row id is recorded before any field is read or decrypted. A row that throws
                // later is therefore in the id list but not in the records, and the loop stops
                // there.
                deleteArray.put(cursor.getString(cursor.getColumnIndexOrThrow("id")));

                String entity_id = cursor.getString(cursor.getColumnIndexOrThrow("entity_id"));
                String journey_id = cursor.getString(cursor.getColumnIndexOrThrow("journey_id"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                String info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                String entity_type = cursor.getString(cursor.getColumnIndexOrThrow("entity_type"));
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));

                // When isEncrypt is set, entity_id and journey_id are decrypted only if non-empty,
                // while state, info and entity_type are passed to decryptAES exactly as stored.
                if (isEncrypt) {
                    if (!TextUtils.isEmpty(entity_id)) {
                        entity_id = SecretUtil.decryptAES(entity_id);
                    }
                    if (!TextUtils.isEmpty(journey_id)) {
                        journey_id = SecretUtil.decryptAES(journey_id);
                    }
                    state = SecretUtil.decryptAES(state);
                    info = SecretUtil.decryptAES(info);
                    entity_type = SecretUtil.decryptAES(entity_type);
                }

                if (!TextUtils.isEmpty(entity_id)) {
                    // Text such as "12" becomes the number 12. Non-numeric text throws, which ends
                    // the loop through the catch below and keeps the rows gathered so far.
                    diagnoseObject.put("entity_id", Integer.parseInt(entity_id));
                }
                if (!TextUtils.isEmpty(journey_id)) {
                    diagnoseObject.put("journey_id", journey_id);
                }
                diagnoseObject.put("state", state);
                // Empty or null info gives an empty object, so every record from this method
                // carries an info key. Malformed JSON throws and ends the loop.
                if (!TextUtils.isEmpty(info)) {
                    diagnoseObject.put("info", new JSONObject(info));
                }else{
                    diagnoseObject.put("info", new JSONObject());
                }
                diagnoseObject.put("entity_type", entity_type);
                diagnoseObject.put("timestamp", timestamp);

                selectData.put(diagnoseObject);
            }
        } catch (Exception ex) {
            SALog.printStackTrace(ex);
        } finally {
            // Closing in finally releases the cursor on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // 没有查到记录时 id 列表为 null
        if (deleteArray.length() > 0) {
            deleteString = deleteArray.toString();
        } else {
            deleteString = null;
        }
        // With no rows this is the text "[]", never null.
        selectString = selectData.toString();
        // Callers read index 0 for the ids and index 1 for the records.
        return new String[]{deleteString, selectString};
    }


    /**
     * Same contract as the entity query but over a timestamp range, with both ends included: 100 to
     * 200 matches 100 and 200.
     */
    public static String[] query(long startTime, long endTime, ContentResolver contentResolver, SFDbParams sfDbParams, boolean isEncrypt) {
        Cursor cursor = null;
        JSONArray selectData = new JSONArray();
        JSONArray deleteArray = new JSONArray();
        String selectString;
        String deleteString;
        try {
            // No sort order is passed, so records come back in whatever order the provider returns
            // them.
            cursor = contentResolver.query(sfDbParams.getmDiagnoseUri(), null, "timestamp>=? AND timestamp<=?", new String[]{startTime + "", endTime + ""}, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject diagnoseObject = new JSONObject();
                deleteArray.put(cursor.getString(cursor.getColumnIndexOrThrow("id")));

                String entity_id = cursor.getString(cursor.getColumnIndexOrThrow("entity_id"));
                String journey_id = cursor.getString(cursor.getColumnIndexOrThrow("journey_id"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                String info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
                String entity_type = cursor.getString(cursor.getColumnIndexOrThrow("entity_type"));
                long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));

                if (isEncrypt) {
                    if (!TextUtils.isEmpty(entity_id)) {
                        entity_id = SecretUtil.decryptAES(entity_id);
                    }
                    if (!TextUtils.isEmpty(journey_id)) {
                        journey_id = SecretUtil.decryptAES(journey_id);
                    }
                    state = SecretUtil.decryptAES(state);
                    info = SecretUtil.decryptAES(info);
                    entity_type = SecretUtil.decryptAES(entity_type);
                }

                if (!TextUtils.isEmpty(entity_id)) {
                    // Uses the same number parsing as the entity query: a non-numeric entity_id
                    // ends the loop, keeping the records read so far.
                    diagnoseObject.put("entity_id", Integer.parseInt(entity_id));
                }
                if (!TextUtils.isEmpty(journey_id)) {
                    diagnoseObject.put("journey_id", journey_id);
                }
                diagnoseObject.put("state", state);

                // Unlike the entity query, info stays a raw string here. If it is null, the key is
                // left out.
                diagnoseObject.put("info", info);

                diagnoseObject.put("entity_type", entity_type);
                diagnoseObject.put("timestamp", timestamp);

                selectData.put(diagnoseObject);
            }
        } catch (Exception ex) {
            SALog.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 没有查到记录时 id 列表为 null
        if (deleteArray.length() > 0) {
            deleteString = deleteArray.toString();
        } else {
            deleteString = null;
        }
        selectString = selectData.toString();
        return new String[]{deleteString, selectString};
    }
}
