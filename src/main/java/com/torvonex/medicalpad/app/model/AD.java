/*
 * Holds one advertisement's numeric id, two URL strings and an icon Bitmap as public fields.
 */
package com.torvonex.medicalpad.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 与广告相关联的信息
 */
public class AD extends BaseModel implements Serializable{

    public int id; // 标识号
    public String adUrl; //广告图片的url
    public String imgUrl;// 播放广告的链接地址
    public Bitmap icon; // 广告的小图标
}
