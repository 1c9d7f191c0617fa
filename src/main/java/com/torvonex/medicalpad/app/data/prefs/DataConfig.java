/*
 * Opens the shared-preferences file "data_config" and names the keys under which drug search and
 * recommendation histories are kept; the constructor selects the file immediately through setName.
 */
package com.torvonex.medicalpad.app.data.prefs;

import android.content.Context;

/**
 * 关于数据的配置
 */
public class DataConfig extends BasePrefConfig {
    public static final String NAME = "data_config";
    //--------------------------------------------------------------------------------------
    public static final String KEY_DRUG_SEARCH_HISTORY = "Search_History";      // 搜索历史
    public static final String KEY_DRUG_RECOMMAND_HISTORY = "recommand_History"; // 推荐历史

    public DataConfig(Context context) {
        super(context);
        setName(NAME);
    }

}
