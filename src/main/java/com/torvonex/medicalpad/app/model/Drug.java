/*
 * Holds one drug's names, spec, maker, instruction id, category and user group as strings that
 * start empty rather than null, plus an isOtc int flag that starts at 0.
 */
package com.torvonex.medicalpad.app.model;

public class Drug extends BaseModel {
    public String name = "";          // 药品名称
    public String spec = "";          // 药品规格
    public String spm = "";           // 药品商品名
    public String manufacturer = "";  // 生产厂家
    public String bwm = "";           // 通用名
    public String instructionId = ""; // 说明书序列号
    public String pName = "";         // 药品类别
    public String syz = "";           // 使用者
    public int isOtc = 0;             // 是否是OTC药品
}
