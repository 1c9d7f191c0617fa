/*
 * Wraps one SharedPreferences file chosen by name and mode, and tracks at most one open editor for
 * it. Changing the name or mode reopens the file, and any pending editor is committed first so its
 * edits land in the old file. Callers call edit(), write through the returned editor, then call
 * commit() or closeEdit() to write synchronously and drop the editor.
 */
package com.torvonex.medicalpad.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基本的配置类, 提供一系列的常用功能
 * 有关配置的类可以扩展这个类
 * 如果扩展这个类, 请重定义配置文件名
 */
public class BasePrefConfig {
    private Context mContext;
    private String configFileName = "default_config";
    private int configFileMode = Context.MODE_PRIVATE;

    private SharedPreferences prefs;
    /**
     * Replaced on every edit() call and reset to null by commit(), so only the editor from the
     * latest edit() is committed by this class.
     */
    private SharedPreferences.Editor prefsEdit;//总是记录着最新的编辑器, 直到提交则置空

    /**
     * 如果使用这个方法创建对象, 一定要调用 setName(configName) 方法, 否则 prefs 对象不可用
     */
    public BasePrefConfig(Context context) {
        this.mContext = context;
    }

    public BasePrefConfig(Context context, String configName, int mode) {
        this.mContext = context;
        this.configFileName = configName;
        this.configFileMode = mode;
        createPrefs(configFileName, configFileMode);
    }

    public BasePrefConfig(Context context, String configName) {
        this(context, configName, Context.MODE_PRIVATE);
    }

    /**
     * 设置配置文件名, 一般来说, 子类只要调用一次, 如要修改, 需要重新调用编辑的 api
     */
    public void setName(String configName) {
        this.configFileName = configName;
        createPrefs(configName, this.configFileMode);

    }

    /**
     * 获取配置文件名
     */
    public String getName() {
        return this.configFileName;
    }

    /**
     * 创建配置的操作对象.
     *
     * @param mode       Context.MODE_PRIVATE(默认), Context.MODE_WORLD_READABLE, Context.MODE_WORLD_WRITEABLE
     */
    private SharedPreferences createPrefs(String configName, int mode) {
        // A null or empty name is ignored: the previous prefs, which may still be null, stay in
        // place and are returned.
        if (configName != null && configName.length() != 0) {
            closeEdit();
            prefs = mContext.getSharedPreferences(configName, mode);
        }
        return prefs;
    }

    /**
     * 使用 setName 方法自动创建的文件操作模式为 Context.MODE_PRIVATE
     */
    public void setMode(int mode) {
        this.configFileMode = mode;
        createPrefs(this.configFileName, this.configFileMode);
    }

    public int getMode() {
        return this.configFileMode;
    }

    /**
     * 开启编辑模式
     */
    public SharedPreferences.Editor edit() {
        // prefsEdit is only ever set while prefs is non-null, so before any name is set this
        // returns null.
        if (prefs != null) {
            prefsEdit = prefs.edit();
        }
        return prefsEdit;
    }

    /**
     * 提交所有修改
     */
    public SharedPreferences commit() {
        if (prefsEdit != null) {
            // Uses the synchronous commit, so the call blocks until the file is written.
            prefsEdit.commit();
            prefsEdit = null;// 编辑模式不开启, 直到调用了edit()的重新赋值操作
        }
        return prefs;
    }

    /**
     * 关闭当前编辑器, 并提交所有修改
     */
    public void closeEdit() {
        if (prefsEdit != null) {
            commit();
        }
    }

    /**
     * 获取上下文对象
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * getter
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

}
