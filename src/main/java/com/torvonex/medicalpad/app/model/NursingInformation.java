/*
 * Nursing article model tagged with a Group, whose code is a one-letter key and whose toString
 * gives the Chinese label. The no-argument constructor leaves icon null, while the context
 * constructor decodes the default news icon into a Bitmap straight away.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvonex.medicalpad.app.R;

public class NursingInformation extends BaseModel {

	public static enum Group {
		OLD          ("d", "老人护理"),
		CHILD        ("e", "小孩护理"),
		FAMILY       ("f", "家庭护理");
		
		private String code;
		private String describe;
		
		Group() {
		}
		
		Group(String code, String describe) {
			this.code = code;
			this.describe = describe;
		}
		
		public String getCode() {
			return code;
		}
		
		@Override 
        public String toString() {
			return describe;
		}
	}
	
	public Group group;
	
	public NursingInformation() {
	}
	
	/**
	 * There is no null check here, unlike News, so a null context throws NullPointerException.
	 */
	public NursingInformation(Context context) {
		icon = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.icon_launcher_news_default);
	}

	public String title;
	
	public String simpleDescription;
	
	public int id;
	
	public String sourceUrl;

	public String url;
	
	public Bitmap icon;
	
	public String iconUrl;

}
