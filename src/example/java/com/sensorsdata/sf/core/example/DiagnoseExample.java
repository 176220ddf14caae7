/*
 * Runs the SDK as an app would inside Robolectric, with diagnose uploads going to a local
 * DiagnoseServer. It records SDK_INIT, a fetched config, a filtered plan, a campaign finish and a
 * user switch, and waits for the Dispatcher to write them. It then asks DiagnoseManager for a TEMP
 * report over the time it ran and a PERMANENT report for plan 12. Last, it prints how many uploads
 * the server got and how many rows remain.
 */
package com.sensorsdata.sf.core.example;

import com.sensorsdata.sf.core.SFContextManger;
import com.sensorsdata.sf.core.diagnoseinfo.DiagnoseManager;
import com.sensorsdata.sf.core.diagnoseinfo.DiagnoseinfoBuilder;
import com.sensorsdata.sf.core.entity.PopupPlan;
import com.sensorsdata.sf.core.http.internal.Dispatcher;

import diagnose.stub.DiagnoseServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/**
 * The app's part, under Robolectric: starts the SDK against the diagnose server stand-in, records
 * a few diagnose events, switches user, then answers the server's TEMP and PERMANENT requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseExample {

    @Test
    public void run() throws Exception {
        DiagnoseServer server = new DiagnoseServer(0);
        // Taken before init, so the TEMP window from startTime to endTime also covers the SDK_INIT
        // row.
        long startTime = System.currentTimeMillis();
        SFContextManger.getInstance().init(RuntimeEnvironment.getApplication(), server.getUrl(), false);
        // Nothing was set before this, so no USER_SWITCH is recorded here; the later change to
        // user_b is what records one.
        SFContextManger.getInstance().setDistinctId("user_a");

        DiagnoseinfoBuilder.fetch_remote_campaign_config("{\"plans\":[{\"plan_id\":12}]}");
        PopupPlan plan = new PopupPlan();
        plan.planId = 12;
        plan.status = "INACTIVE";
        DiagnoseinfoBuilder.filtered_NotActive(plan);
        DiagnoseinfoBuilder.campaign_finish("12");
        SFContextManger.getInstance().setDistinctId("user_b");

        // The records are written on the Dispatcher: wait for them.
        CountDownLatch written = new CountDownLatch(1);
        // The Dispatcher runs one task at a time in enqueue order, so this countdown runs only
        // after every record enqueued above.
        Dispatcher.getInstance().enqueue(written::countDown);
        written.await();
        // Taken after the wait, so every row written above has a timestamp no later than endTime.
        long endTime = System.currentTimeMillis();

        JSONObject window = new JSONObject().put("start_time", startTime).put("end_time", endTime)
                .put("report_track_id", "example-track");
        DiagnoseManager.getInstance().processDiagnoseInfo("user_b",
                new JSONObject().put("report_type", "temp").put("track_info", new JSONArray().put(window)));
        JSONObject entity = new JSONObject().put("entity_id", 12).put("entity_type", "PLAN");
        DiagnoseManager.getInstance().processDiagnoseInfo("user_b",
                new JSONObject().put("report_type", "permanent").put("report_permanent_entities", new JSONArray().put(entity)));

        System.out.println("the diagnose server received " + server.getReceived().size() + " uploads");
        // A range from 0 to Long.MAX_VALUE returns every row, and element 1 of the result is the
        // rows' JSON array text.
        String[] left = SFContextManger.getInstance().getDataOperate().getDiagnoseDbOperate().query(0L, Long.MAX_VALUE);
        System.out.println("rows left in the diagnose table: " + new JSONArray(left[1]).length());
        server.stop();
    }
}
