/*
 * Contract for an updater that can be started and stopped, and that reports the update check and
 * the download to one registered listener.
 */
package com.torvonex.medicalpad.app.ota;

public interface DataUpdate {
	void update();
	void stop();
	void setOnUpdateProgressListener(OnUpdateProgressListener onUpdateProgressListener);
	interface OnUpdateProgressListener{
		void onPrepare(String changelog,int flag);
		void onStart();
		void onUpdate(int progress);
		void onStop();
		void onFinish();
	}
}
