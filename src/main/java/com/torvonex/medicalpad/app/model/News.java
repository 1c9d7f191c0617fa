/*
 * News item model. Construction loads the default news icon when a context is given, then reset
 * fills in the default title and URL. reset can be called again later to restore those two fields,
 * while subTitle, content, id and the other fields keep whatever they hold.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvonex.medicalpad.app.R;

import java.net.URL;

public class News extends BaseModel {

	public static final String DEFAULT_TITLE = "Give me a click, you ll know it";
	public static final String DEFAULT_SUB_TITLE = "baidu";
	public static final String DEFAULT_URL_STRING = "http://www.baidu.com";
	public static final int DEFAULT_ICON_RESOURCE = R.drawable.icon_launcher_news_default;
	
	public News(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		if (context != null) {
			icon = context.getResources().getDrawable(DEFAULT_ICON_RESOURCE);
		}
		reset();
	}

	public void reset() {
		title = DEFAULT_TITLE;
		// A MalformedURLException is swallowed, leaving url at its previous value, which is null
		// on the first call.
		try {
			url = new URL(DEFAULT_URL_STRING);
		} catch (Exception e) {
		}
	}
	
	public Drawable icon;
	public String id;
	public String title;
	
	public String subTitle;
	
	public URL url;
	
	public String content;
	
	public String iconUrl;

	public boolean isCollected;
}
