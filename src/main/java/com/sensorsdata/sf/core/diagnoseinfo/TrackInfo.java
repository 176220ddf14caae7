/*
 * Plain data holder pairing a report track id with start and end times.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

public class TrackInfo {

    public long start_time;
    public long end_time;

    public String report_track_id;

}
