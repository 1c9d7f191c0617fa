/*
 * Carries one integer, BPStaticValue, with the remark and time hooks inherited from BaseModel.
 */
package com.torvonex.medicalpad.app.model;

public class BPTest extends BaseModel{
    public int BPStaticValue;
}
