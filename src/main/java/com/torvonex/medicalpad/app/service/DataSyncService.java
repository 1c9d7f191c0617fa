/*
 * Keeps a member's local measurement tables in step with the server in both directions. Downloads,
 * started through the binder, fetch a one-year window on a pool thread; results come back through
 * onDataReceive, which replaces the member's rows in one transaction and reports to the registered
 * listener on the handler made in onCreate. Uploads walk each table's rows whose "_upload" flag is
 * unset, send each row synchronously, mark it on success, then close the shared upload helper and
 * broadcast completion. The listener field is overwritten by every binder sync call, so only the
 * latest caller hears results.
 */
package com.torvonex.medicalpad.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.MedicalDataUpload;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.ServerBFHistoryData;
import com.torvonex.medicalpad.app.data.ServerBOHistoryData;
import com.torvonex.medicalpad.app.data.ServerBPHistoryData;
import com.torvonex.medicalpad.app.data.ServerBSHistoryData;
import com.torvonex.medicalpad.app.data.ServerECGHistoryData;
import com.torvonex.medicalpad.app.data.ServerHistoryData;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.GuestMember;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * synchronize local data between remote service
 */
public class DataSyncService extends Service implements IDataCallback {

	private static final String TAG = "DataSyncService";
	private static final boolean DEBUG = true;
	
	/**
	 * Broadcast action sent at the end of every upload pass, whether or not the individual uploads
	 * succeeded.
	 */
	public static final String ACTION_SYNC_UP_NONUPLOAD_DATA_COMPLETED = "DataSyncService.sync_up_data_completed";
	// Interval of the periodic upload of non-uploaded data: 5 minutes
	private static final int PERIODIC_UPLOAD_EVENT_TIMEOUT = 300 * 1000;
	
	/**
	 * Handed to every client in onBind; its methods drive all syncs from outside the service.
	 */
	private MyBinder mBinder = new MyBinder();

	/**
	 * Single slot: each syncDown call replaces it, so results of an earlier, still running
	 * download reach the newer listener. When null, outcomes are not reported.
	 */
	private OnDataSyncListener mOnDataSyncListener;
	/**
	 * Lets worker threads deliver listener callbacks on the thread that created the service, and
	 * runs the periodic upload task.
	 */
	private Handler mHandler;
	/**
	 * Set on the pool thread by each download, so it holds only the most recent source.
	 */
	private ServerHistoryData mDownDataFactory;
	/**
	 * Opened lazily by queryNonUploadData, shared by the five upload steps of one pass, then
	 * closed and nulled when the pass ends.
	 */
	private MedicalDBHelper uploadDBHelper;
	
	/**
	 * Event ids passed to the listener to say which measurement kind finished or failed.
	 */
	public static final int EVENT_DOWNLOAD_BP = 0x00;
	public static final int EVENT_DOWNLOAD_BS = 0x01;
	public static final int EVENT_DOWNLOAD_ECG = 0x02;
	public static final int EVENT_DOWNLOAD_BF = 0x03;
	public static final int EVENT_DOWNLOAD_BO= 0x04;
	
	/**
	 * Static, so saves from any instance of the service run one at a time.
	 */
	private static final Object lock = new Object();
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return mBinder;
	}

	public class MyBinder extends Binder {

		public DataSyncService getService() {
			return DataSyncService.this;
		}

		/**
		 * Each syncDown method first stores the listener and then starts the download; the
		 * overloads without a member use the current member from GlobalObject.
		 */
		public void syncDownBP(OnDataSyncListener l) {
			mOnDataSyncListener = l;
			downloadBPData();
		}
		
		public void syncDownBP(OnDataSyncListener l, Member member) {
			mOnDataSyncListener = l;
			downloadBPData(member);
		}

		public void syncDownECG(OnDataSyncListener l) {
			mOnDataSyncListener = l;
			downloadECGData();
		}
		
		public void syncDownECG(OnDataSyncListener l, Member member) {
			mOnDataSyncListener = l;
			downloadECGData(member);
		}
		
		public void syncDownBS(OnDataSyncListener l) {
			mOnDataSyncListener = l;
			downloadBSData();
		}
		
		public void syncDownBS(OnDataSyncListener l, Member member) {
			mOnDataSyncListener = l;
			downloadBSData(member);
		}
		
		public void syncDownBF(OnDataSyncListener l){
			mOnDataSyncListener = l;
			downloadBFData();
		}
		
		public void syncDownBF(OnDataSyncListener l, Member member){
			mOnDataSyncListener = l;
			downloadBFData(member);
		}
		
		public void syncDownBO(OnDataSyncListener l){
			mOnDataSyncListener = l;
			downloadBOData();
		}
		
		public void syncDownBO(OnDataSyncListener l, Member member){
			mOnDataSyncListener = l;
			downloadBOData(member);
		}
		
		/**
		 * Returns at once; the pass itself runs on the thread pool.
		 */
		public void syncUpNonUploadData() {
			uploadNonUploadData();
		}
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		// A Handler with no looper argument binds to the creating thread, so posted callbacks run
		// there.
		mHandler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Drops any pending run of the periodic task so it cannot fire after the service is gone.
		mHandler.removeCallbacks(doPeriodicUploadTask);
		super.onDestroy();
	}

	@Override
	public void onDataReceive(int type, Object[] objs) {
		// Dispatch by type code; the debug line in each branch names the kind that the code routes
		// to.
		if (type == 5242880) {
			if(DEBUG){Log.d(TAG, "onDataReceive bp");}
			ArrayList<BP> list = (ArrayList<BP>) objs[0];
			int errorCode = (Integer) objs[1];
			// Rows are saved under the member carried back with the result, not the current
			// member, so a download started for another member is stored for that member.
			Member member = (Member) objs[2];
			// An error code of 0 with an empty list still saves: the member's rows are cleared,
			// nothing is inserted, and success is reported. A non-zero code or a null list leaves
			// the table untouched and reports "Download error".
			if (errorCode == 0 && list != null) {
				saveBPData(list, member);
				if(DEBUG){Log.d(TAG, "save BP Data success");}
			} else {
				if(DEBUG){Log.d(TAG, "Download data is null");}
				if(DEBUG){Log.d(TAG, "Nothing changed");}
				SyncFailcallback(EVENT_DOWNLOAD_BP, "Download error");
			}
		} else if (type == 5242882) {
			if(DEBUG){Log.d(TAG, "onDataReceive ecg");}
			ArrayList<ECG> list = (ArrayList<ECG>) objs[0];
			int errorCode = (Integer) objs[1];
			Member member = (Member) objs[2];
			if (errorCode == 0 && list != null) {
				saveECGData(list, member);
				if(DEBUG){Log.d(TAG, "save ECG Data success");}
			} else {
				if(DEBUG){Log.d(TAG, "Download data is null");}
				if(DEBUG){Log.d(TAG, "Nothing changed");}
				SyncFailcallback(EVENT_DOWNLOAD_ECG, "Download error");
			}
		} else if (type == 5242883) {
			if(DEBUG){Log.d(TAG, "onDataReceive bf");}
			ArrayList<BF> list = (ArrayList<BF>) objs[0];
			int errorCode = (Integer) objs[1];
			Member member = (Member) objs[2];
			if (errorCode == 0 && list != null) {
				saveBFData(list, member);
				if(DEBUG){Log.d(TAG, "save BF Data success");}
			} else {
				if(DEBUG){Log.d(TAG, "Download data is null");}
				if(DEBUG){Log.d(TAG, "Nothing changed");}
				SyncFailcallback(EVENT_DOWNLOAD_BF, "Download error");
			}
		} else if (type == 5242881) {
			if(DEBUG){Log.d(TAG, "onDataReceive bs");}
			ArrayList<BS> list = (ArrayList<BS>) objs[0];
			int errorCode = (Integer) objs[1];
			Member member = (Member) objs[2];
			if (errorCode == 0 && list != null) {
				saveBSData(list, member);
				if(DEBUG){Log.d(TAG, "save BS Data success");}
			} else {
				if(DEBUG){Log.d(TAG, "Download data is null");}
				if(DEBUG){Log.d(TAG, "Nothing changed");}
				SyncFailcallback(EVENT_DOWNLOAD_BS, "Download error");
			}
		} else if (type == 5242884){
			if(DEBUG){Log.d(TAG, "onDataReceive bo");}
			ArrayList<BO> list = (ArrayList<BO>) objs[0];
			int errorCode = (Integer) objs[1];
			Member member = (Member) objs[2];
			if (errorCode == 0 && list != null) {
				saveBOData(list, member);
				if(DEBUG){Log.d(TAG, "save BO Data success");}
			} else {
				if(DEBUG){Log.d(TAG, "Download data is null");}
				if(DEBUG){Log.d(TAG, "Nothing changed");}
				SyncFailcallback(EVENT_DOWNLOAD_BO, "Download error");
			}
		}
	}

	private void downloadData(final ServerHistoryData data) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Date-only pattern, so both bounds are whole days.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date();
				Calendar c = Calendar.getInstance();
				c.setTime(curDate);
				// End bound is tomorrow; taking a year off that same Calendar gives the start.
				// Example: for today D, the request spans D+1 minus one year through D+1, so
				// today's readings fall inside.
				c.add(Calendar.DAY_OF_YEAR, 1);
				Date tomorrow = c.getTime();
				c.add(Calendar.YEAR, -1);
				Date yearBeforeTomorrow = c.getTime();
				mDownDataFactory = data;
				// The callback must be set before getData so results arrive in onDataReceive.
				data.setDataCallback(DataSyncService.this);
				data.getData(sdf.format(yearBeforeTomorrow), sdf.format(tomorrow));
			}
		});
	}

	private void downloadBPData() {
		// The member is read from GlobalObject at call time, not when the download finishes.
		downloadBPData(GlobalObject.getInstance().currentMember);
	}
	
	private void downloadBPData(Member member) {
		ServerHistoryData data = new ServerBPHistoryData(this, member);
		downloadData(data);
	}

	private void downloadECGData() {
		downloadECGData(GlobalObject.getInstance().currentMember);
	}
	
	private void downloadECGData(Member member) {
		ServerHistoryData data = new ServerECGHistoryData(this, member);
		downloadData(data);
	}

	private void downloadBSData() {
		downloadBSData(GlobalObject.getInstance().currentMember);
	}
	
	private void downloadBSData(Member member) {
		ServerHistoryData data = new ServerBSHistoryData(this, member);
		downloadData(data);
	}
	
	private void downloadBFData(){
		downloadBFData(GlobalObject.getInstance().currentMember);
	}
	
	private void downloadBFData(Member member){
		ServerHistoryData data = new ServerBFHistoryData(this, member);
		downloadData(data);
	}
	
	private void downloadBOData(){
		downloadBOData(GlobalObject.getInstance().currentMember);
	}
	
	private void downloadBOData(Member member){
		ServerHistoryData data = new ServerBOHistoryData(this ,member);
		downloadData(data);
	}
	
	/**
	 * Replaces all stored rows of one kind for a member with eList, reporting the outcome under
	 * eventId; kind only labels log lines.
	 */
	private <E> void saveData(final ArrayList<E> eList, final Member member, 
			final String tableName, final int eventId, final String kind) {
		MedicalDBHelper helper = new MedicalDBHelper(this);
		final SQLiteDatabase db = helper.getSQLiteDatabase();
		// Without a database nothing is cleared or saved; the helper is closed and failure is
		// reported with an empty message.
		if (db == null) {
			helper.close();
			if(DEBUG){Log.d(TAG, kind + " return");}
			SyncFailcallback(eventId, "");
			return;
		}
		
		synchronized (lock) {
			if(DEBUG){Log.d(TAG, kind + " start save");}
			db.beginTransaction();
			try {
				// Clearing and inserting share one transaction, so a failure on any insert rolls
				// back the clear as well and the old rows remain.
				helper.clearAllByMember(tableName, member);
				for (int pos = 0; pos < eList.size(); pos++) {
					helper.saveAny(eList.get(pos), member);
					if(DEBUG){Log.d(TAG, kind + " save " + pos);}
				}
				db.setTransactionSuccessful();
				// Success is posted before endTransaction commits; the listener runs later on the
				// handler thread.
				if (mOnDataSyncListener != null) {
					mHandler.post(new Runnable() {
						public void run() {
							mOnDataSyncListener.onSyncSuccess(eventId);
						}
					});
				}
			} catch (Exception e) {
				Log.d(TAG, LogUtil.parseException(e));
				// setTransactionSuccessful was not reached, so the finally block's endTransaction
				// rolls back; the listener gets the exception text.
				SyncFailcallback(eventId, e.toString());
			} finally {
				db.endTransaction();
			}
			helper.close();
		}
	}
	
	/**
	 * The single-argument save overloads store under the current member from GlobalObject.
	 */
	private void saveBPData(ArrayList<BP> bps) {
		saveBPData(bps, GlobalObject.getInstance().currentMember);
	}
	
	/**
	 * Clear and then save bp data in DB
	 * @param bps
	 * @param member
	 */
	private void saveBPData(ArrayList<BP> bps, Member member) {
		saveData(bps, member, "blood_pressure", EVENT_DOWNLOAD_BP, "bp");
	}

	private void saveECGData(ArrayList<ECG> ecgs) {
		saveECGData(ecgs, GlobalObject.getInstance().currentMember);
	}
	
	private void saveECGData(ArrayList<ECG> ecgs, Member member) {
		saveData(ecgs, member, "ECG", EVENT_DOWNLOAD_ECG, "ecg");
   	}
	
	private void saveBFData(ArrayList<BF> bfs){
		saveBFData(bfs, GlobalObject.getInstance().currentMember);
	}
	
	private void saveBFData(ArrayList<BF> bfs, Member member){
		saveData(bfs, member, "body_fat", EVENT_DOWNLOAD_BF, "bf");
	}
	
	private void saveBSData(ArrayList<BS> bss) {
		saveBSData(bss, GlobalObject.getInstance().currentMember);
	}
	
	private void saveBSData(ArrayList<BS> bss, Member member){
		saveData(bss, member, "blood_sugar", EVENT_DOWNLOAD_BS, "bs");
	}
	
	private void saveBOData(ArrayList<BO> bos) {
		saveBOData(bos, GlobalObject.getInstance().currentMember);
	}
	
	private void saveBOData(ArrayList<BO> bos, Member member){
		saveData(bos, member, "blood_oxygen", EVENT_DOWNLOAD_BO, "bo");
	}
	
	/**
	 * Posts the failure to the handler thread only when a listener is set; otherwise the failure
	 * is dropped.
	 */
	private void SyncFailcallback(final int eventId, final String msg) {
		if (mOnDataSyncListener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mOnDataSyncListener.onSyncFailed(eventId, msg);
				}
			});
		}
	}
	
	/**
	 * Re-posts itself after each run, so once started it repeats every
	 * PERIODIC_UPLOAD_EVENT_TIMEOUT until onDestroy removes it. The upload is queued, not awaited,
	 * so the delay counts from queuing.
	 */
	private Runnable doPeriodicUploadTask = new Runnable() {
		
		@Override
		public void run() {
			uploadNonUploadData();
			// Loop to perform uploads periodically
            mHandler.postDelayed(doPeriodicUploadTask, PERIODIC_UPLOAD_EVENT_TIMEOUT);
		}
	};
	
	/**
	 * upload newly create measurement result data
	 */
	private void uploadNonUploadData() {
		// Kinds are uploaded in fixed order BP, BS, ECG, BF, BO on one pool thread, all through
		// the shared uploadDBHelper.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if(DEBUG){Log.d(TAG, "Upload non-uploaded data thread start");}
				uploadBPDataSync();
				uploadBSDataSync();
				uploadECGDataSync();
				uploadBFDataSync();
				uploadBODataSync();
				// Closing only after all five steps keeps one connection for the pass; nulling it
				// makes the next pass open a fresh helper.
				if (uploadDBHelper != null) {
					uploadDBHelper.close();
					uploadDBHelper = null;
				}
				// Sent even when queries returned null or uploads failed.
				sendServiceBroadcast(ACTION_SYNC_UP_NONUPLOAD_DATA_COMPLETED);
				if(DEBUG){Log.d(TAG, "Upload non-uploaded data end");}
			}
		});
	}
	
	private void uploadBPDataSync() {
		// Must run before any update below, because this call is what opens uploadDBHelper.
		Cursor bpCursor = queryNonUploadData("blood_pressure",
				"_upload");
		// One BP object is reused; each row overwrites its fields.
		BP bp = new BP();
		if (bpCursor == null) {
			return ;
		}
		// Uploads are sent as a guest member carrying the record's user id
		Member member = new GuestMember(this);
		while (bpCursor.moveToNext()) {
			// The fill returns the row's member id, which the guest member carries for this
			// upload.
			member.id = MedicalDBHelper.fillBPFromCursor(bpCursor, bp);
	        // uploadSync is read as blocking; its outcome is taken from the shared listener's flag
	        // right after.
	        MedicalDataUpload.uploadSync(this, member, bp, uploadSingleListener);
	        if (uploadSingleListener.isSuccess()){
	        	// Only rows whose upload reported success get marked, by row _id; failed rows stay
	        	// for the next pass.
	        	uploadDBHelper.updateNonUploadData("blood_pressure",
						"_upload", bp._id);
	        }
		}
		bpCursor.close();
		if(DEBUG){Log.d(TAG, "Upload non-uploaded bp data end");}
	}
	
	/**
	 * Same steps as the blood pressure upload, for the "blood_sugar" table.
	 */
	private void uploadBSDataSync() {
		Cursor bsCursor = queryNonUploadData("blood_sugar",
				"_upload");
		BS bs = new BS();
		if (bsCursor == null) {
			return ;
		}
		Member member = new GuestMember(this);
		while (bsCursor.moveToNext()) {
			member.id = MedicalDBHelper.fillBSFromCursor(bsCursor, bs);
			MedicalDataUpload.uploadSync(this, member, bs, uploadSingleListener);
	        if (uploadSingleListener.isSuccess()){
	        	uploadDBHelper.updateNonUploadData("blood_sugar",
						"_upload", bs._id);
	        }
		}
		bsCursor.close();
		if(DEBUG){Log.d(TAG, "Upload non-uploaded bs data end");}
	}
	
	/**
	 * Same steps as the blood pressure upload, for the "ECG" table.
	 */
	private void uploadECGDataSync() {
		Cursor ecgCursor = queryNonUploadData("ECG",
				"_upload");
		ECG ecg = new ECG();
		if (ecgCursor == null) {
			return ;
		}
		Member member = new GuestMember(this);
		while (ecgCursor.moveToNext()) {
			member.id = MedicalDBHelper.fillECGFromCursor(ecgCursor, ecg);
			MedicalDataUpload.uploadSync(this, member, ecg, uploadSingleListener);
	        if (uploadSingleListener.isSuccess()){
	        	uploadDBHelper.updateNonUploadData("ECG",
						"_upload", ecg._id);
	        }
		}
		ecgCursor.close();
		if(DEBUG){Log.d(TAG, "Upload non-uploaded ecg data end");}
	}
	
	/**
	 * Same steps as the blood pressure upload, for the "body_fat" table.
	 */
	private void uploadBFDataSync() {
		Cursor bfCursor = queryNonUploadData("body_fat",
				"_upload");
		BF bf = new BF();
		if (bfCursor == null) {
			return ;
		}
		Member member = new GuestMember(this);
		while (bfCursor.moveToNext()) {
			member.id = MedicalDBHelper.fillBFFromCursor(bfCursor, bf);
			MedicalDataUpload.uploadSync(this, member, bf, uploadSingleListener);
	        if (uploadSingleListener.isSuccess()){
	        	uploadDBHelper.updateNonUploadData("body_fat",
						"_upload", bf._id);
	        }
		}
		bfCursor.close();
		if(DEBUG){Log.d(TAG, "Upload non-uploaded bf data end");}
	}
	
	/**
	 * Same steps as the blood pressure upload, for the "blood_oxygen" table.
	 */
	private void uploadBODataSync() {
		Cursor boCursor = queryNonUploadData("blood_oxygen",
				"_upload");
		BO bo = new BO();
		if (boCursor == null) {
			return  ;
		}
		Member member = new GuestMember(this);
		while (boCursor.moveToNext()) {
			member.id = MedicalDBHelper.fillBOFromCursor(boCursor, bo);
			MedicalDataUpload.uploadSync(this, member, bo, uploadSingleListener);
	        if (uploadSingleListener.isSuccess()){
	        	uploadDBHelper.updateNonUploadData("blood_oxygen",
						"_upload", bo._id);
	        }
		}
		boCursor.close();
		if(DEBUG){Log.d(TAG, "Upload non-uploaded bo data end");}
	}
	
	/**
	 * One instance serves all five upload steps, so its flag holds the outcome of the latest
	 * upload only.
	 */
	private UploadSingleListener uploadSingleListener = new UploadSingleListener();
	class UploadSingleListener implements MedicalDataUpload.UploadResultListener {

		boolean uploadSingleSuccess = false;
		@Override
		public void onUploaded(boolean success, String msg) {
			// The message is ignored; only the success flag is kept.
			uploadSingleSuccess = success;
		}
		
		public boolean isSuccess() {
			return uploadSingleSuccess;
		}
	}
	
	/**
	 * Reopens the helper if the previous pass closed it, then queries unflagged rows of the given
	 * table.
	 */
	private Cursor queryNonUploadData(String table, String uploadName) {
		// Do not open db connection until this method is called
		if (uploadDBHelper == null || uploadDBHelper.isClosed()) {
			uploadDBHelper = new MedicalDBHelper(this);
		}
		return uploadDBHelper.queryNonUploadData(table, uploadName);
	}
		
	private void sendServiceBroadcast(String action) {
		// Implicit broadcast with only an action and no extras.
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}
	
	/**
	 * Both methods are called on the handler thread with one of the EVENT_DOWNLOAD ids.
	 */
	public interface OnDataSyncListener {
		public void onSyncSuccess(int eventId);
		public void onSyncFailed(int eventId, String msg);
	}
	
	/**
	 * Whether service is running
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean isServiceRunning() {
		// Matches this class's name against the class names of every running service the system
		// reports.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> 
			runningServiceList = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : runningServiceList) {
			String className = info.service.getClassName();
			String mClassName = this.getClass().getName();
			if (mClassName.equals(className)) {
				return true;
			}
		}
		return false;
	}
}
