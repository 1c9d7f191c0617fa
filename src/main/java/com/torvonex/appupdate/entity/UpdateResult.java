/*
 * Holds an installation outcome flag and an optional error message; the empty constructor leaves
 * success false.
 */
package com.torvonex.appupdate.entity;

public class UpdateResult {
    public boolean  success;
    public String  exMsg;

    public UpdateResult() {}

    public UpdateResult(boolean success, String exMsg) {
        this();
        this.success = success;
        this.exMsg = exMsg;
    }
}
