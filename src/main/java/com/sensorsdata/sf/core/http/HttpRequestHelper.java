/*
 * Posts a diagnose report as UTF-8 JSON to the URL that SFContextManger kept at init, and reduces
 * the outcome to one boolean. The result is false for an empty URL, for any exception, and for any
 * status but 200.
 */
package com.sensorsdata.sf.core.http;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.sf.core.SFContextManger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends diagnose reports to the upload address given at init.
 */
public class HttpRequestHelper {
    private static final HttpRequestHelper INSTANCE = new HttpRequestHelper();

    private HttpRequestHelper() {
    }

    public static HttpRequestHelper shareInstance() {
        return INSTANCE;
    }

    /**
     * POSTs {"report_type": reportType, "data": data} and returns true only when the server answers
     * 200.
     */
    public boolean uploadDiagnoseinfo(String reportType, JSONArray data) {
        String diagnoseUrl = SFContextManger.getInstance().getDiagnoseUrl();
        // With no URL set, as when init was given null, nothing is sent.
        if (TextUtils.isEmpty(diagnoseUrl)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("report_type", reportType);
            body.put("data", data);
            connection = (HttpURLConnection) new URL(diagnoseUrl).openConnection();
            connection.setRequestMethod("POST");
            // The 10 s connect and read limits bound how long the calling thread blocks on a
            // server that does not answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream ends the body before getResponseCode, which then sends the
            // request and waits up to the read timeout.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return false;
        } finally {
            // Runs on every path: success, a status other than 200, or an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
