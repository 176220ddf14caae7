package com.sensorsdata.sf.core.data;

import android.net.Uri;

/**
 * Where the SDK's tables are served: the authority of SFContentProvider and each table's Uri.
 */
public class SFDbParams {
    /**
     * Must equal the authority SFContentProvider is registered with, or the resolver finds no
     * provider.
     */
    public static final String AUTHORITY = "com.sensorsdata.sf.core.SFContentProvider";
    public static final String TABLE_DIAGNOSE = "t_diagnose";

    private final Uri mDiagnoseUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_DIAGNOSE);

    public Uri getmDiagnoseUri() {
        return mDiagnoseUri;
    }
}
