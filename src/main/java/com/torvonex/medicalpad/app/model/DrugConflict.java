package com.torvonex.medicalpad.app.model;

/**
 * 紧急情况的药物冲突信息
 */
public class DrugConflict {
    public String drugName = "";   // 药品名
    public String drugBwm = "";    // 药品通用名
    public String ruleDesc = "";   // 规则描述
    public String ruleId = "";     // 规则id
    public String ruleName = "";   // 规则名称
    /**
     * The score is text, so parse it before any numeric comparison.
     */
    public String score = "";      // 分数
    public String type = "";       // 类型
}
