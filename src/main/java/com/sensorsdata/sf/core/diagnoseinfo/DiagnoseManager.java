/*
 * Turns a server reply that says what diagnostic data to report into an SfoResult, then gathers
 * cached track data from the diagnose database and uploads it. For a PERMANENT report it queries
 * by entity id and type; for a TEMP report it queries by time window. Rows collected along the way
 * are deleted only after an upload that returns true. Journey ids are also kept per user and event
 * in shared preferences, and these methods are synchronized on the singleton.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.sf.core.SFContextManger;
import com.sensorsdata.sf.core.diagnoseinfo.entity.Entity;
import com.sensorsdata.sf.core.http.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnoseManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DiagnoseManager diagnoseManager = null;

    public static DiagnoseManager getInstance() {
        if (diagnoseManager == null) {
            synchronized (DiagnoseManager.class) {
                if (diagnoseManager == null) {
                    diagnoseManager = new DiagnoseManager();
                }
            }
        }
        return diagnoseManager;
    }

    private DiagnoseManager() {
    }

    /**
     * Fills an SfoResult from the reply and always moves on to upload. A parse exception stops
     * filling midway but upload still runs; a list is stored only after its loop ends, so a bad
     * element leaves that list null.
     */
    public void processDiagnoseInfo(String userId, JSONObject result) {
        if (result == null) {
            return;
        }
        if (TextUtils.isEmpty(result.toString())) {
            return;
        }
        SfoResult sfoResult = new SfoResult();
        try {
            sfoResult.user_id = userId;
            sfoResult.report_type = result.optString("report_type");
            // optLong and optString give 0 and empty text when a key is missing.
            sfoResult.request_interval_ms = result.optLong("request_interval_ms");

            List<TrackInfo> trackInfoList = new ArrayList<>();
            JSONArray trackInfo = result.optJSONArray("track_info");
            // When track_info is missing or empty, trackInfoList stays null, which tempTrackData
            // treats as nothing to send.
            if (trackInfo != null && trackInfo.length() > 0) {
                for (int i = 0;  i < trackInfo.length(); i++) {
                    JSONObject jsonObject = trackInfo.getJSONObject(i);
                    TrackInfo info = new TrackInfo();
                    info.start_time = jsonObject.optLong("start_time");
                    info.end_time = jsonObject.optLong("end_time");
                    info.report_track_id = jsonObject.optString("report_track_id");
                    trackInfoList.add(info);
                }
                sfoResult.trackInfoList = trackInfoList;
            }

            JSONArray entitiesArray = result.optJSONArray("report_permanent_entities");
            // When report_permanent_entities is missing or empty, entityList stays null.
            if (entitiesArray != null && entitiesArray.length() > 0) {
                List<Entity> entityList = new ArrayList<>();
                for (int i = 0;  i < entitiesArray.length(); i++) {
                    JSONObject jsonObject = entitiesArray.getJSONObject(i);
                    Entity entity = new Entity();
                    entity.entity_id = jsonObject.optInt("entity_id");
                    entity.entity_type = jsonObject.optString("entity_type");
                    entityList.add(entity);
                }
                sfoResult.entityList = entityList;
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        uploadDiagnoseInfo(sfoResult);
    }

    /**
     * 每个用户为每个事件生成唯一 ID: UUID
     * 获取之前，先判断保存的 key 是否存在，存在直接获取，不存在，生成新的，然后保存起来。
     * 每个用户、事件的 UUID 持久化存储
     */
    public synchronized String getJourneyId(String userId, String eventName) {
        // Returns empty text if either id is empty. Otherwise the key joins them with a dash, so
        // user "u1" and event "open" use "u1-open". Being synchronized stops two callers from both
        // storing new UUIDs for one key.
        String journeyId = "";
        String key = userId + "-" + eventName;
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(eventName)) {
            return journeyId;
        }
        journeyId = SFContextManger.getInstance().getDataOperate().getSPValue(key, "");
        if (TextUtils.isEmpty(journeyId)) {
            journeyId = UUID.randomUUID().toString();
            SFContextManger.getInstance().getDataOperate().setSPValue(key, journeyId);
        }

        return journeyId;
    }

    public synchronized void setJourneyIdEmpty(String eventName) {
        // Takes the first id that getUserIdAndPreviousUserIds returns for the current distinct id.
        String userId = SFContextManger.getInstance().getDataOperate().getUserIdAndPreviousUserIds(SFContextManger.getInstance().getDistinctId())[0];
        // Must build the key the same way as getJourneyId, or the removal misses. The next
        // getJourneyId call for this user and event then stores a fresh UUID.
        String key = userId + "-" + eventName;
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(eventName)) {
            return;
        }

        SFContextManger.getInstance().getDataOperate().removeSPValue(key);
    }

    private void uploadDiagnoseInfo(SfoResult sfoResult) {
        try {
            // Filled by the builder with the raw cached rows it read, so the same rows can be
            // deleted after upload.
            JSONArray requestTrackDetailCacheData = new JSONArray();
            JSONArray requestCacheData = null;
            // The report type match ignores case. Any other type leaves requestCacheData null, so
            // nothing is sent or deleted.
            if (sfoResult.report_type != null
                    && sfoResult.report_type.equalsIgnoreCase("PERMANENT")) {
                requestCacheData = permanentTrackData(sfoResult, requestTrackDetailCacheData);
            } else if (sfoResult.report_type != null
                    && sfoResult.report_type.equalsIgnoreCase("TEMP") ) {
                requestCacheData = tempTrackData(sfoResult, requestTrackDetailCacheData);
            }
            if (sfoResult.report_type != null
                    && requestCacheData != null) {
                // 发起请求的地方、需要根据返回值来判断是否清除数据库
                if(HttpRequestHelper.shareInstance().uploadDiagnoseinfo(sfoResult.report_type, requestCacheData)) {
                    SFContextManger.getInstance().getDataOperate().getDiagnoseDbOperate()
                            .deleteData(requestTrackDetailCacheData);
                }
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * Builds one entry per entity. Query returns two strings: data[0] holds the cached rows to
     * delete later and data[1] holds the track detail that is sent. An exception ends the loop and
     * returns the entries built so far.
     */
    private JSONArray permanentTrackData(SfoResult sfoResult, JSONArray requestTrackDetailCacheData) {
        JSONArray result = new JSONArray();
        try {
            JSONObject dictionary;
            List<Entity> entityList = sfoResult.entityList;
            for (int i = 0; i < entityList.size(); i++) {
                dictionary = new JSONObject();
                Entity entity = entityList.get(i);
                String[] data = SFContextManger.getInstance().getDataOperate().getDiagnoseDbOperate()
                        .query(entity.entity_id, entity.entity_type);
                if(TextUtils.isEmpty(data[0])) {
                    // An entity with no cached data still gets an entry, with an empty
                    // track_detail and no times.
                    dictionary.put("track_detail", new JSONArray());
                } else {
                    JSONArray requestTrackDetailCache = new JSONArray(data[0]);
                    if (requestTrackDetailCache.length() > 0) {
                        for (int j = 0; j < requestTrackDetailCache.length(); j++) {
                            requestTrackDetailCacheData.put(requestTrackDetailCache.get(j));
                        }
                    }

                    JSONArray jsonArray = new JSONArray(data[1]);
                    dictionary.put("track_detail", jsonArray);
                    if (jsonArray.length() > 0) {
                        // The times come from the first and last elements, so timestamps 100, 250,
                        // 400 give start_time 100 and end_time 400.
                        dictionary.put("start_time", jsonArray.getJSONObject(0).getLong("timestamp"));
                        dictionary.put("end_time", jsonArray.getJSONObject(jsonArray.length() - 1).getLong("timestamp"));
                    }
                }

                result.put(dictionary);
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return result;
    }

    /**
     * Builds one entry per time window. Each entry repeats the window's report_track_id,
     * start_time and end_time and adds the detail queried for that window. Cached rows go into
     * requestTrackDetailCacheData for deletion, as in permanentTrackData.
     */
    private JSONArray tempTrackData(SfoResult sfoResult, JSONArray requestTrackDetailCacheData) {
        JSONArray result = new JSONArray();
        try {
            JSONObject dictionary;
            List<TrackInfo> trackInfoList = sfoResult.trackInfoList;
            if (trackInfoList == null) {
                return result;
            }
            for (int i = 0; i < trackInfoList.size(); i++) {
                TrackInfo trackInfo = trackInfoList.get(i);
                dictionary = new JSONObject();
                dictionary.put("report_track_id", trackInfo.report_track_id);
                dictionary.put("start_time", trackInfo.start_time);
                dictionary.put("end_time", trackInfo.end_time);

                String[] data = SFContextManger.getInstance().getDataOperate().getDiagnoseDbOperate()
                        .query(trackInfo.start_time, trackInfo.end_time);

                // A window with no cached data is still reported, with an empty track_detail.
                if(TextUtils.isEmpty(data[0])) {
                    dictionary.put("track_detail", new JSONArray());
                } else {
                    JSONArray requestTrackDetailCache = new JSONArray(data[0]);
                    if (requestTrackDetailCache.length() > 0) {
                        for (int j = 0; j < requestTrackDetailCache.length(); j++) {
                            requestTrackDetailCacheData.put(requestTrackDetailCache.get(j));
                        }
                    }
                    dictionary.put("track_detail", new JSONArray(data[1]));
                }
                result.put(dictionary);
            }
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return result;
    }
}
