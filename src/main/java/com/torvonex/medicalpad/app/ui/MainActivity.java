/*
 * Hosts the main pages in a ViewPager kept in step with a bottom navigation bar, and runs the data
 * sync for the current family member. A member change or a refresh request binds DataSyncService,
 * which first uploads unsent readings and then broadcasts that the upload is done. The receiver
 * then starts five downloads, and the sync listener counts their results down to zero. When the
 * count reaches zero it posts the pending callback, which refreshes the pages, and unbinds the
 * service. The fields syncCount, syncStarted, syncResult and downloadCallback carry this state
 * across the binder, broadcast and listener callbacks, all on the activity's main thread.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.torvonex.appupdate.wrap.OTAClient;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ota.OTAParser;
import com.torvonex.medicalpad.app.service.DataSyncService;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.DeviceInfo;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.UniqueDeviceUtil;
import com.torvonex.medicalpad.app.view.CustomHorizontalScrollView;

public class MainActivity extends BaseActivity implements CustomHorizontalScrollView.OnMemberChangedListener,
		HealthIndicatorsFragment.OnRefreshListener {

	/**
	 * 日志输出开关
	 */
	protected static boolean DEBUG = true;
	
	// 使用父类的TAG
	protected String TAG = super.TAG;	


	// app ota url
	private static final String SERVER_PATH = NetUtil.server("https://medpad.example:8070/TF02/V2/appInfo/appOTA");
	
	private static final int REQUESTCODE_PERMISSION_STORAGE = 0x150;
	private static final int REQUESTCODE_PERMISSION_LOCATION_FIND = 0x160;

	private RelativeLayout allLayout;// 最外层布局
	private AHBottomNavigation bottomNavigation;
	private AHBottomNavigationAdapter navigationAdapter;
	private ViewPager mPager;// 页卡内容
	private MyPagerAdapter pagerAdapter;
	/**
	 * Copied from the bottom navigation's item count and returned by the adapter's getCount, so
	 * there is one page per menu item.
	 */
	private int pagerCount;

	private HomeFragment mHomeFragment;

	/**
	 * Receives the download callback posted by the sync listener; onDestroy removes anything still
	 * pending on it.
	 */
	private Handler mHandler = new Handler();

	private int currentMemberIndex;// 当前成员索引
	private Runnable downloadCallback;// 数据下载完成后要执行的工作
	/**
	 * Indexed like GlobalObject.allMember and reallocated, all false, on each member change.
	 */
	private boolean[] dataDownload;// 各个家庭成员数据是否下载过
	private DataSyncService.MyBinder dataSyncServiceBinder;
	/**
	 * Grows by 5 for each upload-completed broadcast and shrinks by 1 for each success or failure
	 * report.
	 */
	private int syncCount = 0;// 已发起、尚未回调的同步次数
	private boolean syncStarted;// 本次绑定的同步已发起
	private boolean syncResult = true;// 数据同步最终结果，只要有一个失败，就是失败。

	/**
	 * 数据同步回调
	 */
	private DataSyncService.OnDataSyncListener dataSyncServiceListener = new DataSyncService.OnDataSyncListener() {
		@Override
		public void onSyncSuccess(int eventId) {
			if (DEBUG) {
				Log.d(TAG, "onSyncSuccess, eventId = " + eventId);
			}
			// Decrement before allFinish so its zero check counts this report.
			syncCount--;
			allFinish(true);
		}

		@Override
		public void onSyncFailed(int eventId, String reason) {
			if (DEBUG) {
				Log.d(TAG, "onSyncFailed, eventId = " + eventId);
			}
			syncCount--;
			allFinish(false);
		}

		private void allFinish(boolean success) {
			if (!success) {
				syncResult = false;
			}
			// uploadCompletedReceiver adds one per syncDown call. Results of an earlier binding's
			// downloads still arrive here, so the round ends only when this binding's downloads
			// have started and every download started so far has reported.
			if (syncCount == 0 && syncStarted) {
				// Clearing the flag keeps any late report from closing the round a second time.
				syncStarted = false;
				if (DEBUG) {
					Log.d(TAG, "All data sync finished");
				}
				if (downloadCallback != null) {
					mHandler.post(downloadCallback);
					// Nulling after posting means each bindDataSyncService callback runs at most
					// once, e.g. one broadcast gives syncCount 5 and only the fifth report posts
					// it.
					downloadCallback = null;
				}
				// Closes the binding; a new round needs another bindDataSyncService call.
				unbindDataSyncService();
			}
		}
	};

	/**
	 * Starts the five downloads once the upload pass reports done, adding one to syncCount for
	 * each of them before any can report back.
	 */
	private BroadcastReceiver uploadCompletedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast can arrive after the service was unbound or disconnected, in which
			// case no downloads start.
			if (dataSyncServiceBinder == null) {
				return;
			}
			syncCount += 5;
			syncStarted = true;
			dataSyncServiceBinder.syncDownBP(dataSyncServiceListener);
			dataSyncServiceBinder.syncDownECG(dataSyncServiceListener);
			dataSyncServiceBinder.syncDownBF(dataSyncServiceListener);
			dataSyncServiceBinder.syncDownBS(dataSyncServiceListener);
			dataSyncServiceBinder.syncDownBO(dataSyncServiceListener);
		}
	};

	/**
	 * 数据同步服务连接
	 */
	private ServiceConnection dataSyncServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Reset per connection so a failure from an earlier binding does not mark this round
			// as failed.
			syncResult = true;
			dataSyncServiceBinder = (DataSyncService.MyBinder) service;
			// Unsent readings go up first; the downloads, which replace the member's rows, start
			// when the upload pass broadcasts that it is done.
			dataSyncServiceBinder.syncUpNonUploadData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dataSyncServiceBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onCreate");
		}
		
		setContentView(R.layout.activity_main);
		init();
		// Registered for the whole activity lifetime and unregistered in onDestroy, so download
		// rounds can only start while the activity exists.
		registerReceiver(uploadCompletedReceiver, new IntentFilter(DataSyncService.ACTION_SYNC_UP_NONUPLOAD_DATA_COMPLETED));
		
		checkOta();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadCompletedReceiver);
		// Drops a download callback still queued on mHandler so it does not refresh pages after
		// the activity is gone.
		releaseHandler();
	}

	public void bindDataSyncService(Runnable callback) {
		// Drops any earlier binding first. A pending callback from it is replaced by the new one,
		// which waits for the downloads of this binding.
		unbindDataSyncService();
		downloadCallback = callback;
		// Reports that still arrive from an earlier binding must not end this round before its own
		// downloads have started.
		syncStarted = false;
		Intent intent = new Intent(this, DataSyncService.class);
		bindService(intent, dataSyncServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void releaseHandler() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The catch absorbs the exception unbindService throws when the connection is not currently
	 * bound, so this can be called whether or not a binding exists.
	 */
	private void unbindDataSyncService() {
		try {
			unbindService(dataSyncServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		initResource();
	}

	private void initResource() {
		allLayout = (RelativeLayout) findViewById(R.id.id_content);
		bottomNavigation = (AHBottomNavigation) findViewById(R.id.main_bottom_navigation);
		mPager = (ViewPager) findViewById(R.id.main_viewpager);
		// With four or more pages this keeps up to three pages on each side of the current one
		// attached.
		mPager.setOffscreenPageLimit(3);// 设置要缓退下的页面数，这个非常重要，不设的话，退下来的页面view就会被清空了。那样的话，你的缓存代码就会都被清空，完全白写了。
		pagerAdapter = new MyPagerAdapter(this, mPager);

		navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.main_bottom_nav);
		navigationAdapter.setupWithBottomNavigation(bottomNavigation);
		// Must be set before setAdapter below, because the pager asks getCount for the page count
		// at that point.
		pagerCount = bottomNavigation.getItemsCount();
		
		mPager.setAdapter(pagerAdapter);
		bottomNavigation.setBehaviorTranslationEnabled(false);
		bottomNavigation.setAccentColor(Color.parseColor("#008cff"));
		bottomNavigation.setForceTitlesDisplay(true);// 显示标题，当底部item个数大于3时

		bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
			@Override
			public void onPositionChange(int y) {
				if (DEBUG) {
					Log.d(TAG, String.format("onPositionChange, y = %d", y));
				}
				
			}
		});

		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				if (DEBUG) {
					Log.d(TAG, String.format("onTabSelected, position = %d, wasSelected = %s", position, wasSelected));
				}
				// Reselecting the tab that is already shown leaves the pager where it is.
				if (!wasSelected) {
					mPager.setCurrentItem(position);
				}
				return true;
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (DEBUG) {
					Log.d(TAG, "onPageSelected, position = " + position);
				}
				// Swipes in the pager move the navigation highlight, just as tab taps move the
				// pager above.
				bottomNavigation.setCurrentItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (DEBUG) {
					Log.d(TAG, "onPageScrollStateChanged, state = " + state);
				}
			}
		});

	}

	/**
	 * notifyDataSetChanged makes the ViewPager call getItemPosition for each attached fragment,
	 * which is where each page gets its update call.
	 */
	public void updateFragments() {
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMemberChanged(int index) {
		/*
		 * 如果当前成员的数据未下载过，执行下载
		 */
		Log.d(TAG, "onMemberChanged");
		Log.d(TAG, "this = " + toString());
		// Nothing is synced unless there is a current member and a non-empty member list.
		Member current = GlobalObject.getInstance().currentMember;
		if (current == null) {
			return;
		}
		if (GlobalObject.getInstance().allMember == null) {
			return;
		}
		if (GlobalObject.getInstance().allMember.size() == 0) {
			return;
		}
		dataDownload = null;
		dataDownload = new boolean[GlobalObject.getInstance().allMember.size()];
		// The index argument is replaced by the current member's position in allMember, found with
		// indexOf.
		index = GlobalObject.getInstance().allMember.indexOf(current);
		if (index != -1) {
			// The array was just reallocated, so this check passes whenever the member is found.
			if (!dataDownload[index]) {
				final int memberIndex = index;
				bindDataSyncService(new Runnable() {
					@Override
					public void run() {
						// The member is marked as downloaded only if every upload and download in
						// the round succeeded; the pages are refreshed either way.
						if (syncResult) {
							try {
								// A later member change can reallocate dataDownload with a
								// different size before this runs, so memberIndex may be out of range.
								dataDownload[memberIndex] = true;// 标记已经从服务器更新过数据
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						updateFragments();// 下载完成后刷新各页面
					}
				});
			}
		}
	}

	/**
	 * 刷新健康指标页面
	 * 
	 * @param callback
	 */
	@Override
	public void onRefresh(Runnable callback) {
		// Without a current member no binding is made and the callback is never run.
		if (GlobalObject.getInstance().currentMember != null) {
			bindDataSyncService(callback);
		}
	}

	/**
	 * The query carries the device id, the app version code and the launcher_branch metadata,
	 * which defaults to "stock" when it is absent.
	 */
	private String getUrl() {
		String url = NetUtil.createURL(SERVER_PATH,
				"sn=" + UniqueDeviceUtil.getDeviceUniqueId(this) + "&innerVersion=" + DeviceInfo.getAppVersionCode(this)
				+ "&branch=" + DeviceInfo.getAppMetaData(this, "launcher_branch", "stock")).toString();
		Log.d("ota", "url = " + url);
		return url;
	}

	/**
	 *  软件更新检测
	 */
	private void checkOta() {
		OTAClient otaClient = new OTAClient(getApplicationContext());
		// Runs once per onCreate, with the application context plus the OTA activity class and
		// parser used to handle a found update.
		otaClient.autoCheck(getUrl(), null, OTAActivityNew.class,new OTAParser(), true);
	}

	/**
	 * Inner class, so it reads pagerCount and records the home fragment on the enclosing activity.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final Context mContext;
		private final ActionBar mActionBar;
		private final ViewPager mViewPager;

		public MyPagerAdapter(Activity activity, ViewPager pager) {
			super(activity.getFragmentManager());
			mContext = activity;
			mActionBar = activity.getActionBar();
			mViewPager = pager;
		}

		@Override
		public int getCount() {
			return pagerCount;
		}

		// 取得第position个Fragment
		@Override
		public Fragment getItem(int position) {
			if (DEBUG) {
				Log.d(TAG, "MyPagerAdapter getItem, position = " + position);
			}
			// FragmentPagerAdapter reuses a fragment it already added for a position and only
			// calls getItem when none exists yet, so mHomeFragment holds the instance it created
			// most recently.
			if (position == 0) {
                mHomeFragment = new HomeFragment();
				return mHomeFragment;
			} else if (position == 1) {
				return HealthIndicatorsFragment.newInstance(new Bundle());
			} else if (position == 2) {
				Log.d("position", "2");
				return new HealthyServiceFragment();
			} else if (position == 3) {
				return new MyFamilyFragment();
			} else {
				// Positions past 3 get a TestFragment labelled with the position number.
				return TestFragment.getInstance("" + position);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (DEBUG) {
				Log.d(TAG, "MyPagerAdapter instantiateItem, position = " + position);
			}
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (DEBUG) {
				Log.d(TAG, "MyPagerAdapter destroyItem, position = " + position);
			}
			super.destroyItem(container, position, object);
		}

		/**
		 * Calls update on each attached page, which must be a BaseFragment for the cast to work,
		 * then returns the default result so the pager keeps the same fragment instances.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (DEBUG) {
				Log.d(TAG, "MyPagerAdapter getItemPosition(" + object.getClass().getSimpleName() + ")");
			}
			((BaseFragment) object).update();
			return super.getItemPosition(object);
		}
	}
}
