/*
 * Drives DiagnoseManager.processDiagnoseInfo with server requests against a DiagnoseServer started
 * fresh for each test. It checks what gets posted and which rows are deleted afterwards. The
 * assertions follow the call with no drain, so the upload and deletion are expected to be done by
 * the time it returns.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import diagnose.stub.DiagnoseServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DiagnoseUploadTest extends DiagnoseTestBase {
    private DiagnoseServer server;

    @Before
    public void startServer() throws Exception {
        server = new DiagnoseServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a TEMP request for one window; the upload carries its report_track_id back, which
     * ties the upload to the request.
     */
    private static JSONObject tempRequest(long startTime, long endTime) throws Exception {
        JSONObject window = new JSONObject().put("start_time", startTime).put("end_time", endTime)
                .put("report_track_id", "track-1");
        return new JSONObject().put("report_type", "temp").put("track_info", new JSONArray().put(window));
    }

    @Test
    public void tempRequestUploadsAndDeletesTheWindowsRows() throws Exception {
        start(server.getUrl(), false);
        DiagnoseinfoBuilder.reenter_limit_window_check(plan(12));
        drain();
        // end is taken after the first records are written, and the 5 ms sleep puts
        // campaign_finish after it, so that row falls outside the window.
        long end = System.currentTimeMillis();
        Thread.sleep(5);
        DiagnoseinfoBuilder.campaign_finish("12");
        drain();
        // The rows in the window, counted before the request, are the ones the upload must carry
        // and then delete.
        int inWindow = rows(db().query(0L, end)).length();

        DiagnoseManager.getInstance().processDiagnoseInfo("user_a", tempRequest(0L, end));

        assertEquals(1, server.getReceived().size());
        JSONObject upload = server.getReceived().get(0);
        assertEquals("temp", upload.getString("report_type"));
        JSONObject window = upload.getJSONArray("data").getJSONObject(0);
        assertEquals("track-1", window.getString("report_track_id"));
        assertEquals(inWindow, window.getJSONArray("track_detail").length());
        assertEquals(0, rows(db().query(0L, end)).length());
        // Only the row outside the window is left.
        assertEquals("CAMPAIGN_FINISH", rows(db().query(0L, Long.MAX_VALUE)).getJSONObject(0).getString("state"));
    }

    @Test
    public void permanentRequestUploadsAndDeletesTheEntitysRows() throws Exception {
        start(server.getUrl(), false);
        DiagnoseinfoBuilder.global_interval_window_check(null, plan(12));
        // Keeps the two plan-12 rows apart in time, so start_time can be checked as strictly
        // before end_time.
        Thread.sleep(5);
        DiagnoseinfoBuilder.campaign_finish("12");
        DiagnoseinfoBuilder.filtered_NotAudience(plan(13));
        drain();
        JSONArray planRows = rows(db().query(12, "PLAN"));
        JSONObject entity = new JSONObject().put("entity_id", 12).put("entity_type", "PLAN");
        // Upper-case PERMANENT is used here, and plan 13's row must stay.
        JSONObject request = new JSONObject().put("report_type", "PERMANENT")
                .put("report_permanent_entities", new JSONArray().put(entity));

        DiagnoseManager.getInstance().processDiagnoseInfo("user_a", request);

        JSONObject sent = server.getReceived().get(0).getJSONArray("data").getJSONObject(0);
        assertEquals(2, sent.getJSONArray("track_detail").length());
        // The sent window runs from the first plan-12 row's timestamp to the last one's.
        assertEquals(planRows.getJSONObject(0).getLong("timestamp"), sent.getLong("start_time"));
        assertEquals(planRows.getJSONObject(1).getLong("timestamp"), sent.getLong("end_time"));
        assertTrue(sent.getLong("start_time") < sent.getLong("end_time"));
        assertEquals(0, rows(db().query(12, "PLAN")).length());
        assertEquals(1, rows(db().query(13, "PLAN")).length());
    }

    @Test
    public void failedUploadKeepsTheRows() throws Exception {
        String url = server.getUrl();
        // Stopping the server first leaves nothing listening at its URL, so the upload fails.
        server.stop();
        start(url, false);
        int before = rows(db().query(0L, Long.MAX_VALUE)).length();

        DiagnoseManager.getInstance().processDiagnoseInfo("user_a", tempRequest(0L, Long.MAX_VALUE));

        // SDK_INIT at least gives the table rows that must be kept.
        assertTrue(before > 0);
        assertEquals(before, rows(db().query(0L, Long.MAX_VALUE)).length());
    }

    @Test
    public void otherReportTypeSendsNothing() throws Exception {
        start(server.getUrl(), false);
        int before = rows(db().query(0L, Long.MAX_VALUE)).length();

        // put replaces the report type with one that is neither temp nor permanent, so nothing is
        // sent and no row is deleted.
        DiagnoseManager.getInstance().processDiagnoseInfo("user_a",
                tempRequest(0L, Long.MAX_VALUE).put("report_type", "daily"));

        assertEquals(0, server.getReceived().size());
        assertEquals(before, rows(db().query(0L, Long.MAX_VALUE)).length());
    }
}
