/*
 * Two enums name the labels for diagnostic records: DiagnoseType gives the scope a record belongs
 * to (global, plan or operate strategy), and DiagnoseState lists the steps that can be reported,
 * from SDK setup and campaign config sync through filtering, window and limit checks to local
 * storage and user switching.
 */
package com.sensorsdata.sf.core.diagnoseinfo;

public class DiagnoseConstant {
    public enum DiagnoseType {
        GLOBAL("GLOBAL"),
        PLAN("PLAN"),
        OPERATE_STRATEGY("OPERATE_STRATEGY");

        /**
         * Holds text equal to the constant's own name, set once by the constructor.
         */
        private final String type;
        DiagnoseType(String type) {
            this.type = type;
        }
    }

    public enum DiagnoseState {
        SDK_INIT("SDK_INIT"), // SDK 正常初始化。
        FETCH_REMOTE_CAMPAIGN_CONFIG("FETCH_REMOTE_CAMPAIGN_CONFIG"), // 从远程拉取 Campaign 配置成功的的状态
        LOCAL_CAMPAIGN_CONFIG_DIFF("LOCAL_CAMPAIGN_CONFIG_DIFF"), // 本地使用的 Campaign 配置和远程配置不相同
        FILTERED("FILTERED"), // 达到某个营销活动的人定向的时候，没有通过过滤器的过滤
        CONVERT_WINDOW_CHECK("CONVERT_WINDOW_CHECK"), // 营销活动流程在此行为可以转入
        GLOBAL_INTERVAL_WINDOW_CHECK("GLOBAL_INTERVAL_WINDOW_CHECK"), // 距离上次营销活动后，需要符合全局间隔配置
        INTERVAL_WINDOW_CHECK("INTERVAL_WINDOW_CHECK"), // 本次营销策略距离上次活动，需要符合间隔配置
        TRIGGER_WINDOW_CHECK("TRIGGER_WINDOW_CHECK"), // 营销策略配置的触发次数是否到达配置，且在规定时间范围之内
        GLOBAL_LIMIT_WINDOW_CHECK("GLOBAL_LIMIT_WINDOW_CHECK"), // 全局次数限制检查
        REENTER_LIMIT_WINDOW_CHECK("REENTER_LIMIT_WINDOW_CHECK"), // 单个营销策略执行次数超出最大的限制执行次数
        CAMPAIGN_FINISH("CAMPAIGN_FINISH"), // 营销流程执行完成，抽取一个策略进行执行
        PRIORITY_CHECK("PRIORITY_CHECK"), // 优先级检查
        LOCAL_DATA_READ_WRITE("LOCAL_DATA_READ_WRITE"), // 本地存储进行读写数据
        USER_SWITCH("USER_SWITCH"); // 用户 ID 切换

        /**
         * Like the type field, this text equals the constant's name, so the two stay in step only
         * if a new constant passes its own name.
         */
        private final String state;
        DiagnoseState(String state) {
            this.state = state;
        }
    }
}
