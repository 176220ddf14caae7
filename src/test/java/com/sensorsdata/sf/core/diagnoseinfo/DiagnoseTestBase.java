/*
 * Tests call start first. Every helper that reads rows goes through the DiagnoseDbOperate of the
 * SFContextManger singleton, so it reads whatever table the last init set up.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import com.sensorsdata.sf.core.SFContextManger;
import com.sensorsdata.sf.core.data.DiagnoseDbOperate;
import com.sensorsdata.sf.core.entity.PopupPlan;
import com.sensorsdata.sf.core.http.internal.Dispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as an app does, for user_a, and reads back what the Dispatcher wrote.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DiagnoseTestBase {

    protected void start(String diagnoseUrl, boolean isEncrypt) throws Exception {
        SFContextManger.getInstance().init(RuntimeEnvironment.getApplication(), diagnoseUrl, isEncrypt);
        SFContextManger.getInstance().setDistinctId("user_a");
        // Without this drain, a test could read the table before SDK_INIT is written.
        drain();
    }

    /** Waits until every task enqueued so far has run. */
    protected static void drain() throws InterruptedException {
        // The Dispatcher runs tasks in enqueue order on one thread, so this countdown runs only
        // after every earlier task. Tasks enqueued after it are not waited for.
        CountDownLatch done = new CountDownLatch(1);
        Dispatcher.getInstance().enqueue(done::countDown);
        // After 10 seconds the wait ends without failing, and the test goes on to its assertions.
        done.await(10, TimeUnit.SECONDS);
    }

    protected static DiagnoseDbOperate db() {
        return SFContextManger.getInstance().getDataOperate().getDiagnoseDbOperate();
    }

    protected static JSONArray rows(String[] queried) throws Exception {
        // Element 1 of a query result is the JSON array text of the rows.
        return new JSONArray(queried[1]);
    }

    protected static List<JSONObject> rowsInState(String state) throws Exception {
        JSONArray all = rows(db().query(0L, Long.MAX_VALUE));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("state").equals(state)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    protected static PopupPlan plan(long planId) {
        PopupPlan plan = new PopupPlan();
        // Only planId is set; status, the windows and the other fields keep their Java defaults.
        plan.planId = planId;
        return plan;
    }
}
