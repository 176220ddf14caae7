/*
 * Plain data holder for one diagnose report: its type, user, request interval, track infos and
 * entities.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import com.sensorsdata.sf.core.diagnoseinfo.entity.Entity;

import java.util.List;

public class SfoResult {


    public String report_type;
    public String user_id;
    public long request_interval_ms;

    public List<TrackInfo> trackInfoList;

    public List<Entity> entityList;
}
