/*
 * Records SDK diagnostic events as rows in a local diagnose table, with one static method for each
 * kind of event. Each method only enqueues a Runnable on the shared Dispatcher. The task then
 * builds a JSON message, resolves the current user id from the distinct id, and inserts one row
 * tagged GLOBAL or PLAN. PLAN rows also carry the plan id and a journey id fetched from
 * DiagnoseManager, and campaign_finish clears that journey id once its row is written. Arguments
 * are captured by reference, so plan, matcher and window fields are read when the task runs, not
 * when the method is called. Any exception inside a task is caught and logged through SALog, and
 * the task's remaining steps are skipped.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

import android.text.TextUtils;
import android.util.Base64;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.sf.core.SFContextManger;
import com.sensorsdata.sf.core.data.IDataOperate;
import com.sensorsdata.sf.core.entity.GlobalData;
import com.sensorsdata.sf.core.entity.Matcher;
import com.sensorsdata.sf.core.entity.PopupPlan;
import com.sensorsdata.sf.core.http.internal.Dispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method reads shared state through SFContextManger and
 * DiagnoseManager singletons inside its task.
 */
public class DiagnoseinfoBuilder {


    /**
     * error类型
     */

    //sdk初始化
    public static void sdk_init(){

        // Only the enqueue happens on the caller's thread. Building the JSON, resolving the user
        // and the database insert all run later inside the task, so this method returns before
        // anything is stored.
        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The message is fixed text, because the method takes no arguments and so
                    // carries no detail about the failure.
                    jsonObject.put("message", "failed reason");
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    // Element 0 of the returned array is the current user id, which owns the row;
                    // user_switch also reads element 1. Every method in this class repeats this
                    // same three-step lookup.
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    // Global rows pass an empty plan id and an empty journey id, since they are
                    // not tied to any campaign.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.SDK_INIT.toString(),
                            jsonObject.toString(), "", DiagnoseConstant.DiagnoseType.GLOBAL.name(), "");
                } catch (Exception e) {
                    // A failure anywhere in the task, from the user lookup to the insert, is only
                    // logged; nothing is retried and the caller is not told.
                    SALog.printStackTrace(e);
                }
            }
        });
    }

    //拉取远程配置
    public static void fetch_remote_campaign_config(String campaignResultInfo){

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                // The emptiness check runs inside the task, so a null or empty config still
                // enqueues a task, which then returns without writing a row.
                if (TextUtils.isEmpty(campaignResultInfo)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "fetched campaign config");
                    // The raw config text is stored Base64-encoded under "config", using the
                    // platform default charset for the bytes. Base64.DEFAULT wraps the output
                    // every 76 characters and ends it with a newline, so the stored value contains
                    // line breaks.
                    String encode = Base64.encodeToString(campaignResultInfo.getBytes(), Base64.DEFAULT);

                    jsonObject.put("config", encode);
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.FETCH_REMOTE_CAMPAIGN_CONFIG.toString(),
                            jsonObject.toString(), "", DiagnoseConstant.DiagnoseType.GLOBAL.name(), "");

                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });
    }
    //逐个campaign错误类型：

    //外层：
    //未命中人群。
    public static void filtered_NotAudience(PopupPlan p){

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not audience");
                    // planId defaults to 0, so a null plan gives campaign_id "0". A plan with
                    // planId 42 gives "42" both in the message and in the row's plan id column.
                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                    }
                    jsonObject.put("campaign_id", planId + "");
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    // The journey id comes from DiagnoseManager, keyed by the current user id and
                    // the plan id as text; campaign_finish later calls setJourneyIdEmpty for the
                    // same plan id.
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");
                    // All three filtered_ methods write the FILTERED state. Only the message text
                    // ("not audience", "not active", "expired campaign") tells them apart.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.FILTERED.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);

                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }

    //结束营销活动。状态为inactive
    public static void filtered_NotActive(PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not active");
                    long planId = 0;
                    // Unlike filtered_NotAudience, campaign_id is added only for a non-null plan,
                    // together with the plan's status as the plan holds it.
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");
                        jsonObject.put("status", p.status);
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.FILTERED.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }

    //营销活动不在有效期
    public static void filtered_NotExpired(PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "expired campaign");
                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");
                        // The plan's expireAt is copied as is, under the key "expired".
                        jsonObject.put("expired", p.expireAt);
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.FILTERED.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }

    //营销活动达成验证
    public static void convert_window_check(PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not converted");
                    long planId = 0;
                    // Both the plan and its convert window must be present for planId and the
                    // window bounds to be filled. A plan without a convert window keeps planId 0,
                    // so the row's plan id is "0", while the journey id below is still looked up
                    // with the plan's own id.
                    if (p != null && p.convertWindow != null) {
                        planId = p.planId;
                        jsonObject.put("window_start", p.convertWindow.getStartTime());
                        jsonObject.put("window_end", p.convertWindow.getEndTime());
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    // Written under CONVERT_WINDOW_CHECK with the message "not converted"; no
                    // campaign_id key is put in the message.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.CONVERT_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }

    //间隔时间验证
    public static void global_interval_window_check(GlobalData globalData, PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet time interval");
                    long planId = 0;
                    // planId is set here but not put into the message, so the campaign is
                    // identified only by the row's plan id column.
                    if (p != null) {
                        planId = p.planId;
                    }

                    // The window details come from the global interval window, not from the plan.
                    // With no global data or no window, the message holds only its text.
                    if (globalData != null && globalData.globalIntervalWindow != null) {
                        // last_campaign_start_time is filled with the window's end time, which is
                        // the same value as window_end below. last_campaign_id is the plan id
                        // stored on that window.
                        jsonObject.put("last_campaign_start_time", globalData.globalIntervalWindow.getEndTime());
                        jsonObject.put("last_campaign_id", globalData.globalIntervalWindow.lastPlanId + "");
                        jsonObject.put("window_start", globalData.globalIntervalWindow.getStartTime());
                        jsonObject.put("window_end", globalData.globalIntervalWindow.getEndTime());
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    // This uses the same message text as interval_window_check; the
                    // GLOBAL_INTERVAL_WINDOW_CHECK state is what separates the two kinds of row.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.GLOBAL_INTERVAL_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }


    //营销活动内部：

    //活动单独触达限制间隔时间验证
    public static void interval_window_check(PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet time interval");
                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        // campaign_id is added whenever the plan is present. The window fields
                        // also need the plan's own interval window, and that window's end time is
                        // again reported as last_campaign_start_time.
                        jsonObject.put("campaign_id", planId + "");
                        if (p.planIntervalWindow != null) {
                            jsonObject.put("last_campaign_start_time", p.planIntervalWindow.getEndTime());
                            jsonObject.put("window_start", p.planIntervalWindow.getStartTime());
                            jsonObject.put("window_end", p.planIntervalWindow.getEndTime());
                        }
                    }
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.INTERVAL_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });

    }


    //触达条件验证
    public static void trigger_window_check(JSONObject eventJson, Matcher matcherCopy, PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet trigger count");
                    if (eventJson != null) {
                        jsonObject.put("event", eventJson.optString("event"));
                    }

                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");
                    }

                    // campaign_count is the first matcher parameter parsed as an int, so params
                    // ["3"] give 3. A non-numeric value throws NumberFormatException, which the
                    // catch logs, and no row is written.
                    jsonObject.put("campaign_count", Integer.parseInt(matcherCopy.params.get(0)));
                    if (matcherCopy.eventWindow != null) {
                        // current_count and the window bounds come from the matcher's event
                        // window, and they are left out when that window is absent.
                        jsonObject.put("current_count", matcherCopy.eventWindow.getCount());
                        jsonObject.put("window_start", matcherCopy.eventWindow.getStartTime());
                        jsonObject.put("window_end", matcherCopy.eventWindow.getEndTime());
                    }
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    // Both trigger checks write the TRIGGER_WINDOW_CHECK state; the message text
                    // separates a count failure from a property failure.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.TRIGGER_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });
    }

    //触达条件属性验证
    public static void trigger_window_check_properties(JSONObject eventJson, Matcher matcherCopy, PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet properties check");
                    if (eventJson != null) {
                        jsonObject.put("event", eventJson.optString("event"));
                        // optString returns an empty string for a missing key, so "event" and
                        // "track_id" are present as "" rather than absent when the event lacks
                        // them.
                        jsonObject.put("track_id", eventJson.optString("_track_id"));
                    }

                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");
                    }

                    // A null matcher only drops the window bounds here, and no counts are reported
                    // for a property failure.
                    if (matcherCopy != null && matcherCopy.eventWindow != null) {
                        jsonObject.put("window_start", matcherCopy.eventWindow.getStartTime());
                        jsonObject.put("window_end", matcherCopy.eventWindow.getEndTime());
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.TRIGGER_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });


    }


    //全局累计限制验证
    public static void global_limit_window_check(GlobalData globalData, PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet global limit count");

                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");

                    }

                    if (globalData != null && globalData.globalPopupLimit != null && globalData.globalPopupLimit.limits != null) {
                        // global_limit_count is the number of entries in the limits collection,
                        // not a popup count. For example, two configured limits give 2.
                        jsonObject.put("global_limit_count", globalData.globalPopupLimit.limits.size());
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];

                    // The stored global popup limit is a JSON object keyed by user id, and each
                    // value is an array. current_campaign_count is that array's length. For
                    // example, {"u1":[t1,t2]} gives 2 for user u1. Nothing is added when the
                    // stored string is empty or has no entry for the user.
                    String globalPopupLimit = SFContextManger.getInstance().getDataOperate().getGlobalPopupLimit();
                    if (!TextUtils.isEmpty(globalPopupLimit)) {
                        JSONArray jsonArray = new JSONObject(globalPopupLimit).optJSONArray(currentUserId);
                        if (jsonArray != null) {
                            jsonObject.put("current_campaign_count", jsonArray.length());
                            jsonObject.put("current_campaign_timestamp", jsonArray);
                        }
                    }

                    // The window bounds come from the global interval window, not from the popup
                    // limit configuration.
                    if (globalData != null && globalData.globalIntervalWindow != null) {
                        jsonObject.put("window_start", globalData.globalIntervalWindow.getStartTime());
                        jsonObject.put("window_end", globalData.globalIntervalWindow.getEndTime());
                    }
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.GLOBAL_LIMIT_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });


    }


    //营销活动累计限制验证
    public static void reenter_limit_window_check(PopupPlan p) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "not meet reEnter limit count");
                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        jsonObject.put("campaign_id", planId + "");
                        if (p.planReEntryWindow != null) {
                            // reEnter_limit_count is the configured limit and
                            // current_campaign_count is the re-entry window's current count. Both,
                            // along with the window bounds, need the plan's re-entry window.
                            jsonObject.put("reEnter_limit_count", p.planReEntryWindow.limit);
                            jsonObject.put("current_campaign_count", p.planReEntryWindow.getCount());
                            jsonObject.put("window_start", p.planReEntryWindow.getStartTime());
                            jsonObject.put("window_end", p.planReEntryWindow.getEndTime());
                        }

                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.REENTER_LIMIT_WINDOW_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });

    }


    //优先级验证
    public static void priority_check(PopupPlan p, PopupPlan currentTriggerPopupPlan) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "lower priority");
                    long planId = 0;
                    if (p != null) {
                        planId = p.planId;
                        // priority is this plan's absolutePriority. The trigger_ keys describe the
                        // second plan passed in, and they appear only when both plans are present.
                        jsonObject.put("priority", p.absolutePriority);
                        jsonObject.put("campaign_id", planId + "");
                        if (currentTriggerPopupPlan != null) {
                            jsonObject.put("trigger_campaign_id", currentTriggerPopupPlan.planId + "");
                            jsonObject.put("trigger_campaign_priority", currentTriggerPopupPlan.absolutePriority);
                        }
                    }

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, p.planId + "");
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.PRIORITY_CHECK.name(),
                            jsonObject.toString(), planId + "", DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });
    }


    //诊断info生成：


    //该类型是：campaign_finish
    public static void campaign_finish(String planId){

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "campaign finished");
                    // planId is already a String, so concatenating "" leaves it unchanged. A null
                    // planId becomes the text "null" here and in the journey lookup, while the
                    // insert receives the raw value.
                    jsonObject.put("campaign_id", planId + "");
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];
                    String journeyId = DiagnoseManager.getInstance().getJourneyId(currentUserId, planId + "");

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.CAMPAIGN_FINISH.name(),
                            jsonObject.toString(), planId, DiagnoseConstant.DiagnoseType.PLAN.name(), journeyId);
                    // Clearing happens after the insert, so the finish row is stored with the
                    // journey id read above. setJourneyIdEmpty is keyed by plan id alone, not by
                    // user id.
                    DiagnoseManager.getInstance().setJourneyIdEmpty(planId + "");
                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }
            }
        });


    }





    //该类型是：local data read-write
    public static void local_data_read_write() {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The message is fixed text, because the caller passes no detail about what
                    // was cleaned.
                    jsonObject.put("message", "local data had been cleaned");

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];

                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.LOCAL_DATA_READ_WRITE.name(),
                            jsonObject.toString(), "", DiagnoseConstant.DiagnoseType.GLOBAL.name(), "");

                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });
    }


    //该类型是：local data read-write
    public static void local_db_data_read_write(final Exception exception) {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // With a null exception the message is "{}". Android's JSONObject.put removes
                    // the key for a null value, so an exception whose getMessage is null also
                    // yields "{}".
                    if (exception != null) {
                        jsonObject.put("message", exception.getMessage());
                    }
                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    String currentUserId = userIdAndPreviousUserIds[0];

                    // Shares the LOCAL_DATA_READ_WRITE state with local_data_read_write; only the
                    // message differs.
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.LOCAL_DATA_READ_WRITE.name(),
                            jsonObject.toString(), "", DiagnoseConstant.DiagnoseType.GLOBAL.name(), "");

                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });
    }

    /**
     * Writes a GLOBAL row naming the current user id and, when they are known, the previously used
     * ids.
     */
    public static void user_switch() {

        Dispatcher.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "user switch");

                    IDataOperate dataOperate = SFContextManger.getInstance().getDataOperate();
                    String distinctId = SFContextManger.getInstance().getDistinctId();
                    String[] userIdAndPreviousUserIds = dataOperate.getUserIdAndPreviousUserIds(distinctId);
                    jsonObject.put("current_user_id", userIdAndPreviousUserIds[0]);
                    // Element 1 holds the previous ids as a JSON array in text form. An empty
                    // value leaves previous_user_ids out. Text that is not a valid array throws
                    // JSONException, which is logged, and no row is written.
                    String previousUserIdsStr = userIdAndPreviousUserIds[1];
                    if (!TextUtils.isEmpty(previousUserIdsStr)) {
                        JSONArray previousUserIdsJsonArray = new JSONArray(previousUserIdsStr);
                        jsonObject.put("previous_user_ids", previousUserIdsJsonArray);
                    }

                    String currentUserId = userIdAndPreviousUserIds[0];
                    dataOperate.getDiagnoseDbOperate().insert(currentUserId, DiagnoseConstant.DiagnoseState.USER_SWITCH.toString(),
                            jsonObject.toString(), "", DiagnoseConstant.DiagnoseType.GLOBAL.name(), "");

                } catch (Exception e) {
                    SALog.printStackTrace(e);
                }

            }
        });
    }
}
