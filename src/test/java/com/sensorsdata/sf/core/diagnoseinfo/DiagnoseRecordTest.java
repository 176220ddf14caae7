/*
 * Checks what each DiagnoseinfoBuilder call writes to the diagnose table: the state, entity type,
 * plan id, journey id and info of each record, and which calls write nothing. It also checks how
 * user switches and campaign finishes show up, and that the time range, encryption and delete by
 * id behave as the upload code needs. Each test starts the SDK for user_a, makes its calls, drains
 * the Dispatcher and reads the rows back.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Base64;

import com.sensorsdata.sf.core.SFContextManger;
import com.sensorsdata.sf.core.data.SFDataOperate;
import com.sensorsdata.sf.core.data.SFDbParams;
import com.sensorsdata.sf.core.http.internal.Dispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DiagnoseRecordTest extends DiagnoseTestBase {

    @Test
    public void initRecordsSdkInit() throws Exception {
        start(null, false);
        List<JSONObject> rows = rowsInState("SDK_INIT");
        assertEquals(1, rows.size());
        assertEquals("GLOBAL", rows.get(0).getString("entity_type"));
        // A GLOBAL record has no entity_id and no journey_id in the row read back.
        assertFalse(rows.get(0).has("entity_id"));
        assertFalse(rows.get(0).has("journey_id"));
    }

    @Test
    public void globalRecordsHaveNoPlanOrJourney() throws Exception {
        start(null, false);
        DiagnoseinfoBuilder.fetch_remote_campaign_config("{\"plans\":[]}");
        // An empty config writes no row: two calls give only one FETCH_REMOTE_CAMPAIGN_CONFIG row.
        DiagnoseinfoBuilder.fetch_remote_campaign_config("");
        DiagnoseinfoBuilder.local_db_data_read_write(new Exception("disk full"));
        drain();
        List<JSONObject> fetched = rowsInState("FETCH_REMOTE_CAMPAIGN_CONFIG");
        assertEquals(1, fetched.size());
        assertFalse(fetched.get(0).has("journey_id"));
        String config = new JSONObject(fetched.get(0).getString("info")).getString("config");
        // The config text is stored Base64-encoded in info.config, so it is decoded before
        // comparing.
        assertEquals("{\"plans\":[]}", new String(Base64.decode(config, Base64.DEFAULT)));
        JSONObject localData = rowsInState("LOCAL_DATA_READ_WRITE").get(0);
        assertEquals("disk full", new JSONObject(localData.getString("info")).getString("message"));
        assertEquals("GLOBAL", localData.getString("entity_type"));
    }

    @Test
    public void planRecordsCarryPlanIdAndJourneyId() throws Exception {
        start(null, false);
        DiagnoseinfoBuilder.filtered_NotAudience(plan(12));
        DiagnoseinfoBuilder.interval_window_check(plan(12));
        // The query for plan 12 leaves out plan 13's row, which leaves plan 12's two rows.
        DiagnoseinfoBuilder.filtered_NotActive(plan(13));
        drain();
        JSONArray rows = rows(db().query(12, "PLAN"));
        assertEquals(2, rows.length());
        // Read after the records, so this is the journey that plan 12 of user_a is in, and both
        // rows must carry it.
        String journeyId = DiagnoseManager.getInstance().getJourneyId("user_a", "12");
        for (int i = 0; i < rows.length(); i++) {
            assertEquals(12, rows.getJSONObject(i).getInt("entity_id"));
            assertEquals(journeyId, rows.getJSONObject(i).getString("journey_id"));
        }
        assertEquals("12", rows.getJSONObject(0).getJSONObject("info").getString("campaign_id"));
    }

    @Test
    public void globalLimitCountsTheUsersStoredPopups() throws Exception {
        start(null, false);
        SFContextManger.getInstance().getDataOperate()
                .setSPValue(SFDataOperate.KEY_GLOBAL_POPUP_LIMIT, "{\"user_a\":[100,200],\"user_b\":[300]}");
        DiagnoseinfoBuilder.global_limit_window_check(null, plan(12));
        drain();
        JSONObject info = rows(db().query(12, "PLAN")).getJSONObject(0).getJSONObject("info");
        assertEquals(2, info.getInt("current_campaign_count"));
        assertEquals("[100,200]", info.getJSONArray("current_campaign_timestamp").toString());

        // A stored limit with no entry for this user still gives a record, without the count.
        SFContextManger.getInstance().getDataOperate()
                .setSPValue(SFDataOperate.KEY_GLOBAL_POPUP_LIMIT, "{\"user_b\":[300]}");
        DiagnoseinfoBuilder.global_limit_window_check(null, plan(12));
        drain();
        JSONArray rows = rows(db().query(12, "PLAN"));
        // The test reads rows in insertion order, so index 1 is the record made after user_a's
        // entry was removed.
        assertEquals(2, rows.length());
        assertFalse(rows.getJSONObject(1).getJSONObject("info").has("current_campaign_count"));
    }

    @Test
    public void campaignFinishEndsTheJourney() throws Exception {
        start(null, false);
        // This gives three plan-12 rows in order: a check, the finish, and a check after it. The
        // finish belongs to the journey it ends, and the later check gets a new one.
        DiagnoseinfoBuilder.priority_check(plan(12), plan(13));
        DiagnoseinfoBuilder.campaign_finish("12");
        DiagnoseinfoBuilder.priority_check(plan(12), plan(13));
        drain();
        JSONArray rows = rows(db().query(12, "PLAN"));
        assertEquals("CAMPAIGN_FINISH", rows.getJSONObject(1).getString("state"));
        String finished = rows.getJSONObject(1).getString("journey_id");
        assertEquals(finished, rows.getJSONObject(0).getString("journey_id"));
        assertNotEquals(finished, rows.getJSONObject(2).getString("journey_id"));
    }

    @Test
    public void distinctIdChangeRecordsUserSwitch() throws Exception {
        start(null, false);
        // The records run only after the app has gone on through user_c to user_b.
        CountDownLatch hold = new CountDownLatch(1);
        // The single Dispatcher thread waits here, so no record queued by the two switches below
        // runs before hold is released.
        Dispatcher.getInstance().enqueue(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // setDistinctId stores user_c among the seen ids at once, although its USER_SWITCH record
        // has not run yet.
        SFContextManger.getInstance().setDistinctId("user_c");
        SFContextManger.getInstance().setDistinctId("user_b");
        hold.countDown();
        drain();
        // Back to user_a, so that the next test starts with no switch.
        SFContextManger.getInstance().setDistinctId("user_a");
        drain();
        List<JSONObject> switches = rowsInState("USER_SWITCH");
        // The three switches are user_a to user_c, user_c to user_b, and user_b to user_a.
        assertEquals(3, switches.size());
        JSONObject info = new JSONObject(switches.get(0).getString("info"));
        // The first record ran only after both switches and reads the ids when it runs. It
        // therefore names user_b, with user_a and user_c as previous ids.
        assertEquals("user_b", info.getString("current_user_id"));
        assertEquals("[\"user_a\",\"user_c\"]", info.getJSONArray("previous_user_ids").toString());
    }

    @Test
    public void timeRangeIncludesBothEnds() throws Exception {
        start(null, false);
        DiagnoseinfoBuilder.local_data_read_write();
        drain();
        long timestamp = rowsInState("LOCAL_DATA_READ_WRITE").get(0).getLong("timestamp");
        // A row whose timestamp equals both bounds is found, and raising the lower bound by 1 ms
        // drops it, so both ends count.
        assertTrue(db().query(timestamp, timestamp)[1].contains("LOCAL_DATA_READ_WRITE"));
        assertFalse(db().query(timestamp + 1, Long.MAX_VALUE)[1].contains("LOCAL_DATA_READ_WRITE"));
    }

    @Test
    public void encryptedRowsReadBackAsPlainOnes() throws Exception {
        // true turns on encryption of the state, info and journey_id columns.
        start(null, true);
        DiagnoseinfoBuilder.filtered_NotExpired(plan(12));
        drain();
        JSONObject row = rows(db().query(12, "PLAN")).getJSONObject(0);
        assertEquals("FILTERED", row.getString("state"));
        assertEquals("expired campaign", row.getJSONObject("info").getString("message"));
        assertEquals(DiagnoseManager.getInstance().getJourneyId("user_a", "12"), row.getString("journey_id"));
        // Reading the provider directly skips decryption, so the stored state is the Base64
        // ciphertext rather than FILTERED.
        try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver()
                .query(new SFDbParams().getmDiagnoseUri(), null, "entity_id=?", new String[]{"12"}, null)) {
            assertTrue(raw.moveToFirst());
            assertNotEquals("FILTERED", raw.getString(raw.getColumnIndexOrThrow("state")));
        }
    }

    @Test
    public void deleteRemovesOnlyTheGivenIds() throws Exception {
        start(null, false);
        DiagnoseinfoBuilder.convert_window_check(plan(12));
        DiagnoseinfoBuilder.convert_window_check(plan(12));
        drain();
        // Element 0 of a query result is the JSON array of row ids, in the same order as the rows.
        // The two convert checks make sure ids 0 and 1 exist.
        JSONArray ids = new JSONArray(db().query(0L, Long.MAX_VALUE)[0]);
        JSONArray firstTwo = new JSONArray().put(ids.get(0)).put(ids.get(1));
        db().deleteData(firstTwo);
        JSONArray kept = new JSONArray();
        for (int i = 2; i < ids.length(); i++) {
            kept.put(ids.get(i));
        }
        // The ids left must be the rest of the list in order, so the delete touched no other row.
        assertEquals(kept.toString(), db().query(0L, Long.MAX_VALUE)[0]);
    }
}
