/*
 * Bundles one network-diagnosis job: the target, the kind of check, the result holder to fill, the
 * listener to notify, and a priority that stays mutable after construction.
 */
package com.netease.loginapi;

public class DiagnoseRequest {

    //诊断结果接收者
    public final DiagnoseListener listener;
    //待诊断的目标(URL或host)
    public final String target;
    //诊断类型
    public final NetDiagnoser.DiagnoseType type;
    //保存诊断结果
    public final DiagnoseResult result;
    //优先级
    public int priority;

    public DiagnoseRequest(
            DiagnoseListener listener,
            String target,
            NetDiagnoser.DiagnoseType type,
            DiagnoseResult result,
            int priority,
            NetDiagnoser.PingMode mode,
            boolean nsInfo
    ) {
        this.listener = listener;
        this.target = target;
        this.type = type;
        this.result = result;
        this.priority = priority;
    }
}
