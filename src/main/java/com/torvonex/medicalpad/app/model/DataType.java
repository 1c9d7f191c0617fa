package com.torvonex.medicalpad.app.model;

/**
 * 用于区分是什么测量数据的
 * 可用于
 * 查询
 * EventBus 事件区分
 * 切换页面
 */
public enum DataType {
    /**
     * Each measurement constant pairs with a model: BP, BS, BO, BF, ECG.
     */
    BP_TYPE,  // 血压
    BS_TYPE,  // 血糖
    BO_TYPE,  // 血氧
    BF_TYPE,  // 人体成分
    ECG_TYPE, // 心电
    WEIGHT_TYPE// 计量
}
