// Stand-in for the analytics SDK's SALog, which this library runs beside; only the member it calls.
package com.sensorsdata.analytics.android.sdk;

public class SALog {
    public static void printStackTrace(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
    }
}
