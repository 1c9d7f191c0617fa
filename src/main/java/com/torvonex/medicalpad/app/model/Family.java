/*
 * Holds a family member's account details, icon and guardian list, and fills in guest defaults on
 * construction. init loads the default icon through the given Context, so that Context must be
 * non-null. account and tel both start as DEFAULT_ACCOUNT, while id, createTime and members keep
 * the Java defaults of 0 and null.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvonex.medicalpad.app.R;

/**
 * 家人
 */
public class Family extends BaseModel {

    public int id;             // 标识号
    public String name;        // 姓名
    public String account;     // 账号
    public String tel;         // 家人的医嘱通知电话号码
    public Drawable icon;      // 头像图标
    public String password;    // 密码
    public String mailAccount; // 邮箱账号
    public long createTime;    // 创建时间
    public String remark;      // 备注
    public String iconUrl;     // 头像图标地址

    // 默认家人的电话
    public static final String DEFAULT_ACCOUNT = "10000000000";

    public Member[] members;  // 监护人列表

    private Context mContext;

    public Family(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        name = "游客";
        icon = mContext.getResources().getDrawable(R.drawable.family_account_icon_default);
        account = DEFAULT_ACCOUNT;
        password = "";
        tel = DEFAULT_ACCOUNT;
        mailAccount = "";
        remark = "";
        iconUrl = null;
    }
}
