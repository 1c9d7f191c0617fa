/*
 * Loads bitmaps from URLs into ImageViews from a memory cache or a disk cache and downloads them
 * on a miss. loadImage and loadNoRoundImage check an LruCache keyed by URL, or else download on a
 * four-thread pool and cache the result. loadImageIntoImageView uses ThreadPoolUtil and an ACache
 * directory instead. The view is always changed through a main-looper Handler, and in the
 * memory-cache routes the view's tag, set to the URL before loading, lets a late result for a
 * reused view be dropped. Cached bitmaps are stored unrounded, and rounding is applied only when
 * they are shown.
 */
package com.torvonex.medicalpad.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.torvonex.medicalpad.app.model.Member;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Created lazily by getInstance; the constructor is private.
     */
    private static ImageLoader Instance;
    /**
     * Keys are URLs, and the size is counted in bytes up to one eighth of the VM's maximum heap.
     */
    private LruCache<String, Bitmap> lruCache;

    /**
     * Carries one finished load from the thread that produced it to the main-thread handler.
     */
    private class ImageUpdateInfo {
        ImageView imageView;
        Bitmap bitmap;
        String url;
        /**
         * Set by the call that queued this request, so each image is rounded as its own call asked.
         */
        boolean isCroppedRound;
    }

    /**
     * Bound to the main looper, so setImageBitmap runs on the UI thread whichever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The bitmap is shown only if the view's tag still equals this load's URL; if the view
            // was rebound to another URL in the meantime, the stale result is ignored.
            if (msg.obj != null && msg.obj instanceof ImageUpdateInfo) {
                ImageUpdateInfo imageUpdateInfo = (ImageUpdateInfo) msg.obj;
                ImageView imageView = imageUpdateInfo.imageView;
                Bitmap bitmap = imageUpdateInfo.bitmap;
                String url = imageUpdateInfo.url;

                // 防止复用导致的图片错乱
                if (imageView.getTag().equals(url)) {
                    Log.e("ImageLoader", "isCroppedRound in handler: " + imageUpdateInfo.isCroppedRound);
                    imageView.setImageBitmap(imageUpdateInfo.isCroppedRound ? BitmapUtil.getCroppedRoundBitmap(bitmap, 50) : bitmap);
                    Log.e("ImageLoader", "isCroppedRound in handler2: " + imageUpdateInfo.isCroppedRound);
                }
            }
        }
    };

    /**
     * At most four downloads for loadImage and loadNoRoundImage run at a time, and the others
     * queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(4);

    private ImageLoader() {
        // 初始化LruCache
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
        // Example: a 256 MB heap limit gives a 32 MB cap; entries count row bytes times height,
        // and the least recently used are evicted once the total passes the cap.
        lruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * The lock is taken only while no instance exists yet, and the second check stops two threads
     * from both creating one.
     */
    public static ImageLoader getInstance() {
        if (Instance == null) {
            synchronized (ImageLoader.class) {
                if (Instance == null) {
                    Instance = new ImageLoader();
                }
            }
        }
        return Instance;
    }

    /**
     * An existing entry is kept, so a fresh download never replaces a cached bitmap for the same
     * URL.
     */
    private void addToLruCache(String url, Bitmap bitmap) {
        if (getBitmapFromLruCache(url) == null) {
            if (bitmap != null) {
                lruCache.put(url, bitmap);
            }
        }
    }

    private Bitmap getBitmapFromLruCache(String url) {
        return lruCache.get(url);
    }

    public interface ImageLoadListener {
        void success(Bitmap bitmap);
    }

    /**
     * Follows the same flow as loadImage, but shows the image unrounded and takes no member or
     * listener; a failed download leaves the view as it was.
     */
    public void loadNoRoundImage(ImageView imageView, String url) {
        imageView.setTag(url);
        Bitmap bitmapFromLruCache = getBitmapFromLruCache(url);
        if (bitmapFromLruCache != null) {
            Message msg = Message.obtain();
            ImageUpdateInfo imageUpdateInfo = new ImageUpdateInfo();
            imageUpdateInfo.imageView = imageView;
            imageUpdateInfo.bitmap = bitmapFromLruCache;
            imageUpdateInfo.url = url;
            imageUpdateInfo.isCroppedRound = false;
            msg.obj = imageUpdateInfo;

            // A cache hit also goes through the handler, so this works from any thread and the tag
            // check still applies.
            handler.sendMessage(msg);
        } else {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getBitmapFromUrl(url);
                    if (bitmap != null) {
                        addToLruCache(url, bitmap);

                        ImageUpdateInfo imageUpdateInfo = new ImageUpdateInfo();
                        imageUpdateInfo.imageView = imageView;
                        imageUpdateInfo.bitmap = bitmap;
                        imageUpdateInfo.url = url;
                        imageUpdateInfo.isCroppedRound = false;

                        Message msg = Message.obtain();
                        msg.obj = imageUpdateInfo;

                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, null);
    }

    public void loadImage(ImageView imageView, String url, Member member) {
        loadImage(imageView, url, member, null);
    }

    public void loadImage(ImageView imageView, String url, Member member, ImageLoadListener imageLoadListener) {
        loadImage(imageView, url, member, imageLoadListener, false);

    }

    /**
     * A null URL returns before the tag is set, so the view keeps its earlier tag and image.
     * withoutCache only skips reading the memory cache, and the downloaded bitmap is still offered
     * to it.
     */
    public void loadImage(ImageView imageView, String url, Member member, ImageLoadListener imageLoadListener, boolean withoutCache) {
        if (url == null) {
            return;
        }
        imageView.setTag(url);
        Bitmap bitmapFromLruCache = getBitmapFromLruCache(url);
        if (bitmapFromLruCache != null && !withoutCache) {
            // On a cache hit, member.icon and the listener are served right away on the calling
            // thread, before the view is updated.
            if (member != null) {
                member.icon = new BitmapDrawable(BitmapUtil.getCroppedRoundBitmap(bitmapFromLruCache, 50));
            }

            if (imageLoadListener != null) {
                imageLoadListener.success(bitmapFromLruCache);
            }

            Message msg = Message.obtain();
            ImageUpdateInfo imageUpdateInfo = new ImageUpdateInfo();
            imageUpdateInfo.imageView = imageView;
            imageUpdateInfo.bitmap = bitmapFromLruCache;
            imageUpdateInfo.url = url;
            imageUpdateInfo.isCroppedRound = true;
            msg.obj = imageUpdateInfo;
            handler.sendMessage(msg);
        } else {
            // Runs on a pool thread, so the listener and member.icon are also called or set there
            // and not on the main thread. A null download ends with no callback.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getBitmapFromUrl(url);
                    if (bitmap != null) {
                        Log.d("ImageLoader", "Load remote success");
                        addToLruCache(url, bitmap);

                        if (imageLoadListener != null) {
                            imageLoadListener.success(bitmap);
                        }

                        if (member != null) {
                            member.icon = new BitmapDrawable(BitmapUtil.getCroppedRoundBitmap(bitmap, 50));
                        }

                        ImageUpdateInfo imageUpdateInfo = new ImageUpdateInfo();
                        imageUpdateInfo.imageView = imageView;
                        imageUpdateInfo.bitmap = bitmap;
                        imageUpdateInfo.url = url;
                        imageUpdateInfo.isCroppedRound = true;

                        Message msg = Message.obtain();
                        msg.obj = imageUpdateInfo;

                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    public void loadImageIntoImageView(final ImageView view, final String url, final String cacheDir, final String cacheKey, boolean forceUpdate, boolean isRound, ImageLoadListener callback) {
        // 缓存时间为一年（秒）
        loadImageIntoImageView(view, url, cacheDir, cacheKey, 31536000, forceUpdate, isRound, callback);
    }

    /**
     * Uses ThreadPoolUtil and the ACache disk cache instead of the memory cache. Rounding comes
     * from the isRound argument.
     */
    public void loadImageIntoImageView(final ImageView view, final String url, final String cacheDir, final String cacheKey, final int duration, final boolean forceUpdate, final boolean isRound, final ImageLoadListener callback) {
        Log.d("loadImageIntoImageView", "url = " + url);
        if (url == null) {
            return;
        }

        // The whole load runs on ThreadPoolUtil's pool. Any exception, including one from ACache,
        // is logged and ends the load without a callback.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    if (!forceUpdate) {
                        // 尝试加载缓存
                        Log.d("loadImageIntoImageView", "Load local image begin");
                        // The disk cache is read only when both cacheDir and cacheKey are
                        // non-empty. On a hit the method returns without downloading; otherwise it
                        // falls through to the download.
                        if (!TextUtils.isEmpty(cacheDir) && !TextUtils.isEmpty(cacheKey)) {
                            bitmap = ACache.get(new File(cacheDir)).getAsBitmap(cacheKey);
                            if (bitmap != null) {
                                // 获取成功
                                // 开始更新外显图
                                showImage(view, bitmap, isRound);

                                if (callback != null)
                                    callback.success(bitmap);

                                Log.d("loadImageIntoImageView", "Load cache image success");

                                // 如果不强制更新，那就返回缓存
                                if (!forceUpdate) {
                                    return;
                                }
                            }
                        }
                    }
                    Log.d("loadImageIntoImageView", "Load remote image begin");
                    // 下载
                    Log.d("loadImageIntoImageView", "url = " + url);
                    bitmap = getBitmapFromUrl(url);
                    // After a download the image is shown and the callback fires on this pool
                    // thread, and only then is the ACache entry overwritten with the new lifetime.
                    if (bitmap != null) {
                        // 下载成功
                        // 显示图片
                        showImage(view, bitmap, isRound);
                        // 调用回调
                        if (callback != null)
                            callback.success(bitmap);
                        // 缓存覆盖
                        ACache.get(new File(cacheDir)).put(cacheKey, bitmap, duration);
                        Log.d("loadImageIntoImageView", "Load remote image success");
                        return;
                    }
                } catch (Exception e) {
                    Log.d("loadImageIntoImageView", LogUtil.parseException(e));
                }
            }
        });
    }

    private void showImage(final ImageView view, final Bitmap bitmap, final boolean isRound) {
        if (view == null) return;
        // Posted to the main handler with no tag check, so a reused view shows whichever load
        // finishes last.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRound) {
                    view.setImageBitmap(BitmapUtil.getCroppedRoundBitmap(bitmap, 50));
                    Log.d("loadImageIntoImageView", "Show image round");
                } else {
                    view.setImageBitmap(bitmap);
                    Log.d("loadImageIntoImageView", "Show image non-round");
                }
            }
        });
    }

    /**
     * Returns null on any IOException, timeouts included, and decodeStream also gives null for
     * data it cannot decode.
     */
    private Bitmap getBitmapFromUrl(String url) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setRequestMethod("GET");
            // Allows 5 seconds to connect and 5 seconds for each read.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            InputStream inputStream = connection.getInputStream();
            return BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
