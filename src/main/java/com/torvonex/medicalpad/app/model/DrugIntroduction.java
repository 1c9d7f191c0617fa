package com.torvonex.medicalpad.app.model;

/**
 * Every field defaults to "" rather than null, so reads need no null check.
 */
public class DrugIntroduction extends BaseModel {
    public String approvalNumber = "";  // 批准文号
    public String name = "";            // 通用名称
    public String manufacturer = "";    // 生产厂家
    public String ingredient = "";      // 成份
    public String warning = "";         // 警告
    /**
     * lifetime and yxq both hold the expiry period as separate fields. Filling one leaves the
     * other empty.
     */
    public String lifetime = "";        // 有效期
    public String syz = "";             // 使用者
    public String yfyl = "";            // 用法与用量
    public String bz = "";              // 备注
    public String etyy = "";            // 儿童用药
    public String jj = "";              // 禁忌

    public String lnyy = "";            // 老年患者用药
    public String scqyxx = "";
    public String yfjbr = "";
    public String ywgl = "";            // 药物过量
    public String ywxhzy = "";          // 药物相互作用
    public String zc = "";              // 注册
    public String zxbz = "";            // 执行标准
    public String zysx = "";            // 注意事项
    public String gg = "";              // 规格
    public String jg = "";              // 价格
    public String jx = "";              // 剂型

    public String xz = "";              // 性状
    public String ylzy = "";            // 孕妇及哺乳期用药
    public String yxq = "";             // 有效期
    public String hospDrugCode = "";    // 医院编码
    public String blfy = "";            // 不良反应
    public String fjkw = "";            // 分级科目
    public String ggf = "";             // 规格分
    public String spm = "";             // 商品名
    public String spmpy = "";           // 商品名拼音
    public String pzwh = "";
    /**
     * ypmc and name both carry the generic name, and spm and cj overlap fields in Drug. Each one
     * is set separately.
     */
    public String ypmc = "";            // 通用名
    public String ypmcpy = "";          // 通用名拼音
    public String ywm = "";             // 英文名
    public String cj = "";              // 厂家
    public String hospCName = "";       // 医院中文名

    public String hzxdrq = "";
}
