/*
 * Stores diagnose records as rows of the diagnose table through the ContentResolver at SFDbParams'
 * diagnose Uri, which SFContentProvider serves. insert writes one row, the two query overloads
 * hand the reading to DiagnoseDbOperateUtils by entity or by time range, and deleteData removes
 * rows by id. The isEncrypt flag given at construction decides both how insert writes and how the
 * queries read.
 */
package com.sensorsdata.sf.core.data;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.sensorsdata.sf.core.utils.DiagnoseDbOperateUtils;

import org.json.JSONArray;

/**
 * Writes, reads and deletes the rows of the diagnose table.
 */
public class DiagnoseDbOperate {
    private final ContentResolver contentResolver;
    private final SFDbParams sfDbParams;
    private final boolean isEncrypt;

    public DiagnoseDbOperate(ContentResolver contentResolver, SFDbParams sfDbParams, boolean isEncrypt) {
        this.contentResolver = contentResolver;
        this.sfDbParams = sfDbParams;
        this.isEncrypt = isEncrypt;
    }

    /**
     * Adds a row stamped with the current time. With encryption on, journey_id, state and info are
     * encrypted; the columns that queries select on stay plain.
     */
    public void insert(String userId, String state, String info, String entityId, String entityType, String journeyId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("entity_id", entityId);
        values.put("entity_type", entityType);
        // SecretUtil.encryptAES returns null for null, so a record without a journey keeps a null
        // journey_id even when encryption is on.
        values.put("journey_id", isEncrypt ? SecretUtil.encryptAES(journeyId) : journeyId);
        values.put("state", isEncrypt ? SecretUtil.encryptAES(state) : state);
        values.put("info", isEncrypt ? SecretUtil.encryptAES(info) : info);
        values.put("timestamp", System.currentTimeMillis());
        contentResolver.insert(sfDbParams.getmDiagnoseUri(), values);
    }

    public String[] query(int entityId, String entityType) {
        return DiagnoseDbOperateUtils.query(entityId, entityType, contentResolver, sfDbParams, isEncrypt);
    }

    public String[] query(long startTime, long endTime) {
        return DiagnoseDbOperateUtils.query(startTime, endTime, contentResolver, sfDbParams, isEncrypt);
    }

    /**
     * Issues one delete per id, with the id bound as an argument rather than put into the SQL. An
     * empty array deletes nothing.
     */
    public void deleteData(JSONArray ids) {
        for (int i = 0; i < ids.length(); i++) {
            contentResolver.delete(sfDbParams.getmDiagnoseUri(), "id=?", new String[]{ids.optString(i)});
        }
    }
}
