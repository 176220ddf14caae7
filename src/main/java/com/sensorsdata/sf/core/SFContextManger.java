package com.sensorsdata.sf.core;

import android.content.Context;
import android.text.TextUtils;

import com.sensorsdata.sf.core.data.IDataOperate;
import com.sensorsdata.sf.core.data.SFDataOperate;
import com.sensorsdata.sf.core.diagnoseinfo.DiagnoseinfoBuilder;

/**
 * Holds what the SDK was started with, the app's local data and the diagnose upload address, and
 * the app's current distinct id.
 */
public class SFContextManger {
    private static final SFContextManger INSTANCE = new SFContextManger();

    /**
     * Read from the Dispatcher thread while the app thread sets them.
     */
    private volatile IDataOperate dataOperate;
    private volatile String diagnoseUrl;
    private volatile String distinctId;

    private SFContextManger() {
    }

    public static SFContextManger getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: diagnose reports go to diagnoseUrl, and with isEncrypt the diagnose records
     * are stored encrypted. Records SDK_INIT.
     */
    public void init(Context context, String diagnoseUrl, boolean isEncrypt) {
        // The application context, so the store does not hold on to a shorter-lived context.
        this.dataOperate = new SFDataOperate(context.getApplicationContext(), isEncrypt);
        this.diagnoseUrl = diagnoseUrl;
        // Last, so that the data store and url are set before anything is recorded.
        DiagnoseinfoBuilder.sdk_init();
    }

    public IDataOperate getDataOperate() {
        return dataOperate;
    }

    public String getDiagnoseUrl() {
        return diagnoseUrl;
    }

    public String getDistinctId() {
        return distinctId;
    }

    /**
     * Sets the app's current distinct id. Replacing a different one records USER_SWITCH.
     */
    public synchronized void setDistinctId(String distinctId) {
        String previousId = this.distinctId;
        this.distinctId = distinctId;
        // Before init there is no store, and the id is not kept.
        if (dataOperate != null) {
            // Keeps the id among those seen now, as the records that read it run later.
            dataOperate.getUserIdAndPreviousUserIds(distinctId);
        }
        // A null or empty previous id, or the same id again, records nothing.
        if (!TextUtils.isEmpty(previousId) && !previousId.equals(distinctId)) {
            DiagnoseinfoBuilder.user_switch();
        }
    }
}
