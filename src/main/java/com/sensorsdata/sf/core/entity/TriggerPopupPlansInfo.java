/*
 * Mutable result holder telling whether a popup plan fired, which plan fired, its time, and
 * whether to save data.
 */
package com.sensorsdata.sf.core.entity;

public class TriggerPopupPlansInfo {
    /**
     * 是否触发弹窗
     */
    public boolean isTriggerPopupPlan;
    /**
     * 当前触发的弹窗
     */
    public PopupPlan currentTriggerPopupPlan;
    /**
     * 当前弹窗计划的时间
     */
    public long currentPlanTime;

    // 是否需要保存数据
    public boolean isShouldSaveData;

}
