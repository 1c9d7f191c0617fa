/*
 * Wraps a WebView with a thin loading bar, a full-size error overlay, a JavaScript bridge, camera
 * or gallery file upload and a fullscreen container for custom views. Every constructor ends in
 * init, which stores the host Activity, installs the WebViewClient, settings and WebChromeClient,
 * then turns on the progress bar and registers the bridge object. The progress bar and error
 * overlay are created only on the first global layout, because they are attached to the parent,
 * which exists only then. Page loads pass through onPageStarted, where tel: links dial and one
 * fixed URL opens the market, and onPageFinished. Load failures pass through the error callbacks,
 * which redirect to error pages, while onProgressChanged drives the bar. For uploads, the chrome
 * client stores a ValueCallback, shows a camera/gallery dialog and starts an activity through the
 * fragment, support fragment or activity; the host must forward onActivityResult here so the
 * stored callback is answered and cleared.
 */
package com.torvonex.medicalpad.app.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

/**
 * SimpleWebview 带了一个ProgressBar
 */
@SuppressWarnings("SpellCheckingInspection")
public class SimpleWebView extends WebView {
    /**
     * When a page starts loading exactly this URL, onPageStarted calls goToAPPStore in addition to
     * the normal load.
     */
    private static final String APPSTORE = "http://www.chunyuyisheng.com/media/apk/SpringRainDoctor_8.5.16_chunyu.apk";
    private static final String TAG = "SimpleWebView";
    /**
     * A compile-time true, so every DEBUG-guarded log call below runs.
     */
    private static final boolean DEBUG = true;
    /**
     * Page scripts reach AndroiJSObject under this global name, for example by calling exit or
     * toast on it.
     */
    private static final String JS_OBJ_NAME = "tf02_android_local";
    /**
     * The local asset pages are the fallback when there is no network or when the online error
     * page itself fails, so the WebView is not redirected to the online page again.
     */
    private static final String PAGE_ERROR_FOR_OTHER_LOCAL = "file:///android_asset/weberror/otherWrong.html";
    private static final String PAGE_ERROR_FOR_404_LOCAL = "file:///android_asset/weberror/fourWrong.html";
    private static final String PAGE_ERROR_FOR_OTHER_ONLINE = "http://www.medpad.example/tw/wwz/otherWrong.html";
    private static final String PAGE_ERROR_FOR_404_ONLINE = "http://www.medpad.example/tw/wwz/fourWrong.html";
    private ProgressBar loadingProgressbar;
    private TextView errorTextView;
    // 页面中是否显示默认的进度条
    private boolean showLoadingProgressBar;

    private boolean hideErrorPage;

    /**
     * Bar height in pixels as passed to the LayoutParams; while loading with needOffset, the
     * WebView's top margin is this plus 4, which is 12 by default.
     */
    private int progressHeight = 8;
    /**
     * True only when the parent is neither a RelativeLayout nor a FrameLayout, so the bar lives
     * inside the WebView and must follow scrolling and push the margin down.
     */
    private boolean needOffset;
    private ViewParent parent;

    /**
     * onActivityResult tells picker results from camera results by comparing against these two
     * codes.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 127;

    private static final int REQUEST_CODE_TAKE_PICTURE = 128;


    /**
     * Weak references keep the view from holding its host alive. Each lookup checks the framework
     * fragment first, then the support fragment, then the activity.
     */
    protected WeakReference<Activity> mActivity;

    protected WeakReference<Fragment> mFragment;

    protected WeakReference<android.support.v4.app.Fragment> mSupportFragment;

    /**
     * Used by the legacy single-Uri openFileChooser path; each caller of openFileInput sets
     * exactly one of the two callbacks and passes null for the other.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;

    /**
     * Used by the array path from onShowFileChooser on Lollipop and later.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;

    protected String mUploadableFileTypes = "*/*";

    /**
     * Protected, so a subclass can change the code that onActivityResult treats as a picker
     * result.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;

    /**
     * When null, onShowCustomView and onHideCustomView return at once and fullscreen content is
     * not shown.
     */
    private FrameLayout h5Container;

    /**
     * Used for dialing, network checks and FileProvider lookups.
     */
    private Context mContext;


    /**
     * Constructor used by layout inflation; also the target of the one-argument constructor.
     */
    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Passes privateBrowsing to the WebView constructor and runs the same init as the others.
     */
    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        mContext = context;
        init();
    }

    /**
     * this(context, null) already runs init, so only the context is stored again here.
     */
    public SimpleWebView(Context context) {
        this(context, null);
        mContext = context;
    }


    /**
     * Delegates with defStyleRes 0 to the four-argument constructor, which carries the Lollipop
     * target annotation.
     */
    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
        mContext = context;
    }

    /**
     * 是否显示进度条
     *
     * @param show true则显示
     */
    public void showLoadingProgress(boolean show) {
        // Read by onProgressChanged and onScrollChanged; when false the bar stays hidden and is
        // never moved.
        showLoadingProgressBar = show;
    }

    /**
     * 是否隐藏错误页面
     *
     * @param hide True:隐藏
     */
    public void hideErrors(boolean hide) {
        hideErrorPage = hide;
    }

    /**
     * initContext runs first so mActivity is set before any callbacks. tf02Preference runs last so
     * its values replace the boolean field defaults.
     */
    private void init() {
        initContext();
        commonPreference();
        tf02Preference();
    }

    /**
     * 初始化 mActivity
     */
    private void initContext() {
        // mActivity is set only when the context is an Activity; otherwise it stays null and
        // lookups fall through to the fragments.
        Context context = getContext();
        if (context instanceof Activity) {
            mActivity = new WeakReference<Activity>((Activity) context);
        }
    }

    private void tf02Preference() {
        showLoadingProgress(true);
        hideErrors(true);
        initJSInterface();
    }

    private AndroiJSObject mAndroiJSObject;

    /**
     * Reuses an existing bridge object, so repeated calls register the same instance under the
     * same name.
     */
    private void initJSInterface() {
        if (mAndroiJSObject == null) {
            mAndroiJSObject = new AndroiJSObject();
        }
        addJavascriptInterface(mAndroiJSObject, JS_OBJ_NAME);
    }

    private void setTitle(String title) {
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, so navigation
     * work is posted to mHandler on the main looper.
     */
    public class AndroiJSObject {
        private final Object[] lock = new Object[0];

        /**
         * 结束当前Activity
         */
        @JavascriptInterface
        public void exit(String param) {
            if (DEBUG) {
                Log.d(TAG, "JS function exec exit");
            }
            // Finishes the host only when the view's context is an Activity; otherwise the call
            // does nothing.
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        @JavascriptInterface
        public void dimBackground() {
        }

        @JavascriptInterface
        public void back() {
            // The step is -1 normally and -2 or -3 after a 404 redirect, so the error pages are
            // skipped. For example, after A, a missing page B and the online 404 page, -2 returns
            // to A. The step is reset to -1 after use. If history is too short, the host is
            // finished instead.
            mHandler.post(() -> {
                if (canGoBackOrForward(webGoBackStepFor404Error)) {
                    Log.d(TAG, "can back");
                    goBackOrForward(webGoBackStepFor404Error);
                    webGoBackStepFor404Error = -1;
                } else {
                    Log.d(TAG, "can not back");
                    // Inside this lambda, this is the AndroiJSObject instance, so its own exit
                    // runs.
                    this.exit(null);
                }
            });
        }

        @JavascriptInterface
        public void toast(String msg) {
            if (DEBUG) {
                Log.d(TAG, "JS function exec toast");
            }
            // Null or empty messages are dropped without a toast.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            ToastUtil.showToast(getContext(), msg);
        }

        @JavascriptInterface
        public int action1(String jsonData) {
            if (DEBUG) {
                Log.d(TAG, "JS function exec action1");
            }
            // Returns 0 when the context implements JSRunnable and jsrun completes. Returns 1 when
            // the cast fails or jsrun throws. jsrun receives an empty varargs array.
            try {
                ((JSRunnable) getContext()).jsrun(jsonData);
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
            return 0;
        }

        @JavascriptInterface
        public void reload() {
            // Posted to the main thread, where it moves back one history entry.
            mHandler.post(() -> {
                if (DEBUG) {
                    Log.d(TAG, "JS function exec reload");
                }
                goBack();
            });
        }
    }

    /**
     * 由宿主Context实现,供js通过action1调用的回调接口.
     */
    public interface JSRunnable {
        /**
         * jsonStr is the raw string the page passed to action1.
         */
        void jsrun(String jsonStr, String... string);
    }

    @SuppressLint("ShowToast")
    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in. The resolveActivity check
        // avoids ActivityNotFoundException on devices without a dialer. NEW_TASK is needed because
        // mContext need not be an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            ToastUtil.showToast(mContext, "设备无拨号功能");
        }
    }

    private void goToAPPStore() {
        // Opens the market details page for a fixed package id.
        toMarket(mContext, "me.chunyu.ChunyuDoctor", "com.xiaomi.market");
    }

    public static boolean toMarket(Context ctx, String appPkg, String marketPkg) {
        Uri uri = Uri.parse("market://details?id=" + appPkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A title beginning with "404" counts as a not-found page. The first time, the online 404 page
     * is loaded with back step -2. If the online 404 page itself reports 404, the local asset is
     * loaded with step -3, so history A, B, online, local goes back three entries to A.
     */
    private void getTitalForHttpError(WebView view) {
        if (view.getTitle() != null && view.getTitle().startsWith("404")) {
            if (!view.getUrl().equals(PAGE_ERROR_FOR_404_ONLINE)) {
                this.loadUrl(PAGE_ERROR_FOR_404_ONLINE);
                webGoBackStepFor404Error = -2;
            } else {
                this.loadUrl(PAGE_ERROR_FOR_404_LOCAL);
                webGoBackStepFor404Error = -3;
            }
        }
    }

    /**
     * @see android.webkit.WebViewClient#onReceivedError
     * @see android.webkit.WebViewClient#onReceivedHttpError
     */
    private void receiveOtherError(WebView view, int code) {
        // Only ERROR_HOST_LOOKUP (-2) triggers a redirect. HTTP status codes from
        // onReceivedHttpError are positive, so they never match and change nothing.
        Log.d(TAG, "错误码=" + code);
        if (code == WebViewClient.ERROR_HOST_LOOKUP) {// -2为找不到地址的错误,也同样要跳到错误页.
            // With a network and not already on the online error page, the online page is shown.
            if (NetUtil.isNetAvailable(mContext) && !view.getUrl().equals(PAGE_ERROR_FOR_OTHER_ONLINE)) {
                if (view.getUrl().equals(PAGE_ERROR_FOR_OTHER_ONLINE)) {
                    this.loadUrl(PAGE_ERROR_FOR_OTHER_LOCAL);
                } else {
                    this.loadUrl(PAGE_ERROR_FOR_OTHER_ONLINE);
                }
            } else {
                // Offline, or when the online error page itself failed, the bundled asset is used,
                // which needs no network.
                this.loadUrl(PAGE_ERROR_FOR_OTHER_LOCAL);
            }

        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * How many history entries back() moves; -1 is a plain single step back.
     */
    private int webGoBackStepFor404Error = -1;
    /**
     * Bound to the main looper so bridge calls arriving on the JavaScript thread can touch the
     * WebView.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void commonPreference() {
        // 加载错误的时候显示定制的页面
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // May replace the current load with a 404 error page and set the back step before
                // the title is used.
                getTitalForHttpError(view);
                if (DEBUG) {
                    Log.d(TAG, "onPageFinished, title = " + title);
                }
                // A tel: URL reaching onPageFinished makes the host Activity handle back after
                // dialing; this dereferences mActivity, so it relies on an Activity context.
                if (url.startsWith("tel:")) {
                    mActivity.get().onBackPressed();
                }
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                } else {
                    setTitle("");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "WebViewOppenURL=" + url);
                super.onPageStarted(view, url, favicon);
                // substring(4) strips the "tel:" prefix, so "tel:123" dials "123".
                if (url.startsWith("tel:")) {
                    String tel = url.substring(4, url.length());
                    Log.d(TAG, "tel=" + tel);
                    call(tel);
                } else if (url.equals(APPSTORE)) {
                    goToAPPStore();
                }
                // Each new page start hides the error overlay left over from a previous failure.
                showErrorView(false);
            }

            /**
             *  报告错误信息
             *  参数错误码
             ERROR_AUTHENTICATION -4 //用户认证失败
             ERROR_BAD_URL  -12 //URL无效
             ERROR_CONNECT -6  //服务器连接失败
             ERROR_FAILED_SSL_HANDSHAKE -11 //使用SSL握手失败
             ERROR_FILE  -13 //文件错误
             ERROR_FILE_NOT_FOUND -14 //文件未找到
             ERROR_HOST_LOOKUP  -2 //服务器或代理主机名查找失败
             ERROR_IO   -7 //服务器或代理通信失败
             ERROR_PROXY_AUTHENTICATION -5 //代理认证失败
             ERROR_REDIRECT_LOOP  -9 //太多的重定向
             ERROR_TIMEOUT   -8 //连接超时
             ERROR_TOO_MANY_REQUESTS -15 //页面中有过多的请求
             ERROR_UNKNOWN  -1 //一般错误
             ERROR_UNSUPPORTED_AUTH_SCHEME -3 //不支持的认证方案
             ERROR_UNSUPPORTED_SCHEME  -10 //不支持的URI方案
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback passes the raw error code to the redirect logic.
                receiveOtherError(view, errorCode);
                if (DEBUG) {
                    Log.i(TAG, "onReceivedError 1");
                    Log.i(TAG, "Page load error");
                    Log.i(TAG, "Error Code: " + errorCode);
                    Log.i(TAG, "Error Description: " + description);
                    Log.i(TAG, "Error Url: " + failingUrl);
                    Log.i(TAG, "hideErrorPage = " + hideErrorPage);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            /**
             * 报告错误信息, 6.0 webview 新api
             */
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 只有主页面加载失败才换成错误页, 图片、脚本等子资源失败不影响页面
                if (request.isForMainFrame()) {
                    // Only main-frame failures reach the redirect logic, so a broken image or
                    // script does not replace the page.
                    receiveOtherError(view, error.getErrorCode());
                }
                if (DEBUG) {
                    Log.i(TAG, "onReceivedError 2");
                    Log.i(TAG, "Error code 2" + error.getErrorCode());
                }
                super.onReceivedError(view, request, error);
            }

            // 接收HTTP的错误
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // The HTTP status code goes through the same check as network errors.
                receiveOtherError(view, errorResponse.getStatusCode());
                if (DEBUG) {
                    Log.i(TAG, "onReceivedError 3");
                    Log.i(TAG, "Page load error");
                    Log.i(TAG, "Error Code: " + errorResponse.getStatusCode());
                    Log.i(TAG, "request url: " + request.getUrl());
                    Log.i(TAG, "request method: " + request.getMethod());
                    Log.i(TAG, "request headers: " + request.getRequestHeaders());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            private void replaceErrorPage(WebView view) {
                try {
                    showErrorView(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Replace error page error, Body not found");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, so tel: and the market
                // URL still reach onPageStarted.
                return false;
            }

        });

        getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network; nothing is served from the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setDatabaseEnabled(true);
        // This private app directory is reused below as the geolocation database path.
        String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 放大webview支持
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // 保存视图状态
        setSaveEnabled(true);

        getSettings().setDomStorageEnabled(true);
        // 允许定位
        getSettings().setGeolocationEnabled(true);
        getSettings().setGeolocationDatabasePath(dir);
        // setRenderPriority is applied only below API 18.
        if (Build.VERSION.SDK_INT < 18) {
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0强制允许第三方cookie
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // 支持https跟http页面中混有其他资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load http subresources on Lollipop and later.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 是否显示缩放的控件
        getSettings().setDisplayZoomControls(false);

        // Field initialisers run after super() returns and before init, so mWebChromeClient and
        // mHandler are already set here.
        setWebChromeClient(this.mWebChromeClient);
        // The parent is only reachable after the view is attached and laid out. The listener
        // builds the bar and overlay once, then removes itself so later layouts do not add
        // duplicates.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initProgressBar();
                initErrorView();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * CookieManager is process-wide, so this clears cookies for every WebView in the app.
     */
    public void clearCookies() {
        android.webkit.CookieManager.getInstance().removeAllCookie();
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Kept from onShowCustomView so onHideCustomView can tell the WebView the custom view is
        // gone.
        WebChromeClient.CustomViewCallback mCallerBack;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (DEBUG) {
                Log.d(TAG, "onShowCustomView(View view, CustomViewCallback callback)");
            }

            if (h5Container == null) {
                return;
            }
            // Swaps this WebView for the fullscreen container holding the page's custom view, such
            // as video.
            setVisibility(View.GONE);
            h5Container.setVisibility(View.VISIBLE);
            h5Container.addView(view);
            mCallerBack = callback;
        }

        @Override
        public void onHideCustomView() {
            if (DEBUG) {
                Log.d(TAG, "onHideCustomView");
            }

            if (h5Container == null) {
                return;
            }
            // Notifies the WebView before the custom view is removed from the container.
            if (mCallerBack != null) {
                mCallerBack.onCustomViewHidden();
            }
            setVisibility(View.VISIBLE);
            h5Container.removeAllViews();
            h5Container.setVisibility(View.GONE);

        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // This overload only calls super and logs, so it does not use h5Container.
            super.onShowCustomView(view, requestedOrientation, callback);
            if (DEBUG) {
                Log.d(TAG, "onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String s) {
            if (DEBUG) {
                Log.d(TAG, "onReceivedTitle, title = " + s);
            }
            super.onReceivedTitle(view, s);
            if (!TextUtils.isEmpty(s)) {
                setTitle(s);
            } else {
                setTitle("");
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 由用户决定是否允许该网页定位, 不记住选择
            new AlertDialog.Builder(getContext())
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", (di, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", (di, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(di -> callback.invoke(origin, false, false))
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and any margin offset is cleared. Below 100 the bar shows its
            // value and, with needOffset, the WebView's top margin becomes progressHeight + 4 so
            // the bar is not drawn over content. This casts getLayoutParams to MarginLayoutParams.
            if (showLoadingProgressBar && loadingProgressbar != null) {
                if (newProgress == 100) {
                    loadingProgressbar.setVisibility(View.GONE);
                    if (needOffset) {
                        ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(0, 0, 0, 0);
                    }
                } else {
                    if (loadingProgressbar.getVisibility() != View.VISIBLE) {
                        loadingProgressbar.setVisibility(View.VISIBLE);
                    }
                    if (needOffset && ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin != progressHeight + 4) {
                        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = progressHeight + 4;
                    }
                    loadingProgressbar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * open file chooser
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These overloads are not overrides; older WebView versions look them up by signature.
            // All of them funnel into openFileInput as single-select.
            openFileChooser(uploadMsg, null);
        }

        /**
         * open file chooser
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        /**
         * open file chooser
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // acceptType and capture are not passed on; the gallery uses mUploadableFileTypes
            // instead.
            openFileInput(uploadMsg, null, false);
        }

        /**
         * For Android 5.0+
         * open file chooser
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that filePathCallback will be answered later from
            // onActivityResult or resetUploadCallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean allowMultiSelection = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                openFileInput(null, filePathCallback, allowMultiSelection);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * In a RelativeLayout or FrameLayout the bar is added after the WebView as a sibling, so it is
     * drawn on top. For any other parent it is placed inside the WebView at 0,0 and needOffset is
     * set. The bar starts GONE until onProgressChanged shows it.
     */
    private void initProgressBar() {
        loadingProgressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        loadingProgressbar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_webview_progress));
        parent = getParent();
        if (parent instanceof RelativeLayout) {
            RelativeLayout rl_parent = (RelativeLayout) parent;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, progressHeight);
            loadingProgressbar.setLayoutParams(params);
            rl_parent.addView(loadingProgressbar);
        } else if (parent instanceof FrameLayout) {
            FrameLayout fl_parent = (FrameLayout) parent;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, progressHeight);
            loadingProgressbar.setLayoutParams(params);
            fl_parent.addView(loadingProgressbar);
        } else {
            needOffset = true;
            @SuppressWarnings("deprecation")
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, progressHeight, 0, 0);
            loadingProgressbar.setLayoutParams(params);
            addView(loadingProgressbar);
        }
        loadingProgressbar.setVisibility(View.GONE);
    }

    /**
     * The overlay is added to the parent as a MATCH_PARENT sibling covering the page. The null
     * guard stops a second add, and the cast assumes the parent is a ViewGroup.
     */
    private void initErrorView() {
        if (errorTextView == null) {
            errorTextView = new TextView(getContext());
            errorTextView.setBackgroundColor(Color.WHITE);
            errorTextView.setText("载入功能失败，请稍候重试:)");
            errorTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            errorTextView.setTextSize(26);

            errorTextView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            errorTextView.setLayoutParams(params);
            ((ViewGroup) this.getParent()).addView(errorTextView);
        }
    }

    /**
     * Before initErrorView has run, the overlay is null and this does nothing.
     */
    private void showErrorView(boolean show) {
        if (errorTextView == null) {
            return;
        }
        if (show) {
            errorTextView.setVisibility(VISIBLE);
            // Clickable so touches on the overlay do not fall through to the page underneath.
            errorTextView.setClickable(true);
        } else {
            errorTextView.setVisibility(GONE);
            errorTextView.setClickable(false);
        }
    }

    /**
     * When the bar lives inside the WebView, its coordinates scroll with the content, so it is
     * moved to the scroll offset. For example, scrolling to t = 300 sets y = 300, keeping it at
     * the visible top.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (showLoadingProgressBar && needOffset) {
            if (loadingProgressbar != null) {
                @SuppressWarnings("deprecation")
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) loadingProgressbar.getLayoutParams();
                params.x = l;
                params.y = t;
                loadingProgressbar.setLayoutParams(params);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * When set, pickers are launched from this fragment, whose onActivityResult must forward to
     * this view.
     */
    public void setFragment(Fragment fragment) {
        this.mFragment = new WeakReference<Fragment>(fragment);
    }

    public void setSupportFragment(android.support.v4.app.Fragment fragment) {
        this.mSupportFragment = new WeakReference<android.support.v4.app.Fragment>(fragment);
    }

    public void setFullScreenViewContainer(FrameLayout h5Container) {
        this.h5Container = h5Container;
    }

    /**
     * The EXTRA_OUTPUT target, used when the camera returns no data Uri.
     */
    private Uri takePictureUri;

    /**
     * The host must forward its results here. For a picker result that is not OK, any pending
     * callback receives null and is cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        if (requestCode == mRequestCodeFilePicker) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "select image ok");
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        Uri result = intent.getData();
                        mFileUploadCallbackFirst.onReceiveValue(result);
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = null;
                        try {
                            // A single chosen file arrives as the data string. Several files
                            // arrive as ClipData, so three items give a three-element array. If
                            // neither is present, or reading them throws, the array callback
                            // receives null.
                            if (intent.getDataString() != null) {
                                dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (intent.getClipData() != null) {
                                        int count = intent.getClipData().getItemCount();
                                        int currentItem = 0;
                                        dataUris = new Uri[count];
                                        while (currentItem < count) {
                                            Uri item = intent.getClipData().getItemAt(currentItem).getUri();
                                            dataUris[currentItem] = item;
                                            currentItem = currentItem + 1;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                Log.d(TAG, "select image cancel");
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "take picture ok");
                Uri result = null;
                if (intent != null && intent.getData() != null) {
                    Log.d(TAG, "data uri = " + intent.getData());
                    result = intent.getData();
                } else if (takePictureUri != null) {
                    result = takePictureUri;
                }
                if (result != null) {
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst.onReceiveValue(result);
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] dataUris = new Uri[] { result };
                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                Log.d(TAG, "take picture cancel");
            }
            resetUploadCallback();
        }
    }


    @SuppressLint("NewApi")
    protected void openFileInput(ValueCallback<Uri> fileUploadCallbackFirst,
                                 ValueCallback<Uri[]> fileUploadCallbackSecond,
                                 boolean allowMultiple) {
        // Any earlier pending callback is answered with null before being replaced, so that
        // request completes.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = fileUploadCallbackFirst;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = fileUploadCallbackSecond;
        showSelectPop(allowMultiple);
    }

    private void showSelectPop(final boolean allowMultiple) {
        final SimpleWebView view = this;
        // With no reachable Activity no dialog is shown and the method returns.
        Activity activity = getExistActivity();
        if (activity == null) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setOnCancelListener(di -> view.resetUploadCallback())
                .setItems(new String[]{"相机", "图库"}, (di, which) -> {
                    switch (which) {
                        case 0:
                            view.openCamera();
                            break;
                        case 1:
                            view.openGallery(allowMultiple);
                            break;
                        default:
                            break;
                    }
                }).create().show();
    }

    private void openGallery(boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_ALLOW_MULTIPLE is added only on API 18 and later, and only for multi-select
        // requests.
        if (allowMultiple) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        intent.setType(mUploadableFileTypes);
        startActivityForResult_2(Intent.createChooser(intent, "请选择文件"), mRequestCodeFilePicker);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N a content Uri from FileProvider is used, and the authority must match the
        // manifest's provider entry. Older versions pass a file Uri. A failure to start the camera
        // is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureUri = FileProvider.getUriForFile(mContext, "com.torvonex.medicalpad.app.fileprovider", getCameraFile());

        } else {
            takePictureUri = Uri.fromFile(getCameraFile());
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);
        try {
            startActivityForResult_2(Intent.createChooser(takePictureIntent, "请选择相机"), REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            // 启动相机失败时忽略
        }
    }

    /**
     * Answers null to whichever callback is pending, the single-Uri one first, and clears it.
     */
    private void resetUploadCallback() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    /**
     * The first live reference wins: fragment, then support fragment, then activity. Results then
     * come to that component's onActivityResult. With none set, nothing is started.
     */
    private void startActivityForResult_2(Intent intent, int requestCode) {
        // for fragment
        if (mFragment != null && mFragment.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.d(TAG, "Fragment startActivity");
            mFragment.get().startActivityForResult(intent, requestCode);
            return;
        }

        // for support fragment
        if (mSupportFragment != null && mSupportFragment.get() != null) {
            Log.d(TAG, "Fragment v4 startActivity");
            mSupportFragment.get().startActivityForResult(intent, requestCode);
            return;
        }

        // for activity
        if (mActivity != null && mActivity.get() != null) {
            Log.d(TAG, "Activity startActivity");
            mActivity.get().startActivityForResult(intent, requestCode);
            return;
        }
    }

    private File getCameraFile() {
        // Photos go to the public DCIM/Camera folder, created if missing, named IMG_ plus a
        // yyyyMMdd_HHmmss timestamp and .jpg.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis());
        File cameraFile = new File(cameraDir, fileName + ".jpg");
        Log.d(TAG, "camera file path = " + cameraFile.getAbsolutePath());
        return cameraFile;
    }


    /**
     * get existed activity
     *
     * @return activity
     */
    private Activity getExistActivity() {
        Activity activity = null;
        // Uses the same priority as startActivityForResult_2, so the dialog and the launched
        // activity share one host.
        if (mFragment != null && mFragment.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity = mFragment.get().getActivity();
            Log.d(TAG, "activity from fragment");
        } else if (mSupportFragment != null && mSupportFragment.get() != null) {
            Log.d(TAG, "activity from Fragment v4");
            activity = mSupportFragment.get().getActivity();
        } else if (mActivity != null && mActivity.get() != null) {
            Log.d(TAG, "Activity from activity");
            activity = mActivity.get();
        }
        return activity;
    }

    /**
     * 切换屏幕模式
     *
     * @param screenMode Configuration.ORIENTATION_PORTRAIT,竖屏,Configuration.ORIENTATION_LANDSCAPE横屏
     * @return 如果需要切换，返回true,如果不需要切换，返回false
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private boolean switchScreenMode(int screenMode) {
        // Returns false when there is no Activity or the screen already has the requested
        // orientation. Returns true after requesting a change. Any value other than portrait or
        // landscape throws IllegalArgumentException.
        Activity activity = getExistActivity();
        if (activity == null) {
            return false;
        }
        switch (screenMode) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("argument error, must be Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE");
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Offline, back finishes the host Activity and the event is consumed. Online it returns
        // false. For back and every other key, super is not called, so the WebView's own key
        // handling is skipped and the key is left to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "拦截返回键");
            if (!NetUtil.isNetAvailable(mContext)) {
                mAndroiJSObject.exit(null);
                return true;
            }
            return false;
        }
        return false;

    }
}
