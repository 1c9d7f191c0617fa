/*
 * Starts BootBroadcastAlarmSetService on every broadcast delivered here; the intent's action is
 * not checked.
 */
package com.torvonex.medicalpad.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvonex.medicalpad.app.service.BootBroadcastAlarmSetService;

/**
 * 开机后启动BootBroadcastAlarmSetService，重新设定保存的闹铃
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BootBroadcastAlarmSetService.class));
	}
}
