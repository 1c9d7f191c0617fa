/*
 * Base for all models: stores a free-form remark object and supplies time hooks that return 0 and
 * null unless a subclass overrides them. Subclasses inherit Serializable from it.
 */
package com.torvonex.medicalpad.app.model;

import java.io.Serializable;

/**
 * 所有 Model 的基类, 它提供一些基本信息
 */
public class BaseModel implements Serializable {
    /**
     * Model对象的备注
     */
    private Object remarks;

    /**
     * 设置备注
     */
    public void setRemark(Object remark) {
        this.remarks = remark;
    }

    /**
     * 获取备注
     */
    public Object getRemark() {
        return remarks;
    }

    /**
     * 获取模型对象时间
     */
    public long getMeasureMills() {
        return 0;
    }

    /**
     * 获取自定义的时间说明
     */
    public String getStringTime() {
        return null;
    }
}
