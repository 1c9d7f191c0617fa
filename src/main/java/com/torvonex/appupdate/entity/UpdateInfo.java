/*
 * Carries one update-check result as a Serializable bean, so it can be put in an Intent or Bundle.
 */
package com.torvonex.appupdate.entity;

import java.io.Serializable;

/**
 * What an update check found: whether there is a newer version, and where and what it is.
 */
public class UpdateInfo implements Serializable {
    /**
     * Public and without a getter, so readers use the field directly; both the one-argument
     * constructor and setHasUpdate write it.
     */
    public boolean hasUpdate;
    private String changeLog;
    private String md5;
    private String versionName;
    private String url;
    /**
     * Nothing in this class sets it, so it stays false unless a field is written directly, as Java
     * deserialization does.
     */
    private boolean forceUpdate;

    public UpdateInfo() {
    }

    public UpdateInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
