/*
 * Loads avatar bitmaps off the main thread and keeps them in one in-memory LRU cache, shared by
 * the whole app through a lazily created instance. loadBitmap runs on a two-thread pool. It tries
 * the file cache when allowed; otherwise it downloads from the HTTP address or from the XMPP
 * server and writes the result to the file cache. It then stores the bitmap in memory and posts
 * the listener call to the main thread. loadBitmap never reads the memory cache itself, so callers
 * check getMemoryBitmap first. A failed load calls no listener at all.
 */
package cn.eldario.sz.framework.cacheimage2;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 头像加载：先查内存缓存，再查文件缓存，都没有时下载。
 * key 为 http 地址时从该地址下载，否则为 openfire 用户名，从其 vCard 读取头像。
 */
public class BitmapLoader2 {

    private static BitmapLoader2 instance;

    private LruCache<String, Bitmap> mMemoryCache;

    private ExecutorService mExecutorService;

    private Handler mHandler;

    private BitmapLoader2(Context context) {
        // 内存缓存占应用可用内存的1/8
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget is in bytes, to match sizeOf. With a memory class of 64 the cache holds 64 *
        // 1024 * 1024 / 8 = 8,388,608 bytes.
        int cacheSize = memoryClass * 1024 * 1024 / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry by its pixel bytes, so eviction follows real memory use. A 100
                // x 100 ARGB_8888 bitmap counts 400 * 100 = 40,000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        // At most two loads run at once; further requests wait in the pool's queue.
        mExecutorService = Executors.newFixedThreadPool(2);
        // Bound to the main looper, so listener calls land on the UI thread whichever thread
        // called loadBitmap.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized BitmapLoader2 getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that no Activity is referenced; the context is
            // only read to size the cache.
            instance = new BitmapLoader2(context.getApplicationContext());
        }
        return instance;
    }

    public Bitmap getMemoryBitmap(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 在后台加载，结果在主线程回调；useCache为false时不读缓存，重新下载
     */
    public void loadBitmap(final String key, final boolean useCache, final OnBitmapLoadListener listener) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (useCache) {
                    bitmap = BitmapFileCache2.getBitmap(key);
                }
                // A miss in the file cache, or useCache false, falls through to a fresh download,
                // and that download replaces the file copy.
                if (bitmap == null) {
                    bitmap = download(key);
                    if (bitmap != null) {
                        BitmapFileCache2.saveBitmap(key, bitmap);
                    }
                }
                if (bitmap != null) {
                    // The bitmap is cached in memory even when useCache is false, so a forced
                    // reload refreshes the entry that getMemoryBitmap later returns.
                    mMemoryCache.put(key, bitmap);
                    final Bitmap result = bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapLoaded(key, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除内存和文件中的缓存(更换头像后调用)
     */
    public void deleteImageCache(String key) {
        mMemoryCache.remove(key);
        // Clearing both layers makes the next cached load go to the network.
        BitmapFileCache2.deleteBitmap(key);
    }

    private Bitmap download(String key) {
        try {
            // The prefix test is case-sensitive; any other key is treated as an XMPP user name.
            if (key.startsWith("http://") || key.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                InputStream is = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                    connection.disconnect();
                }
            }
            XMPPConnection connection = XmppConnection.getConnection(false);
            Drawable drawable = DoOpenfireUtil.getUserImage(connection, key);
            return drawableToBitmap(drawable);
        } catch (Exception e) {
            LogUtil.log("头像加载失败 : " + key);
            return null;
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap without copying pixels; other drawables are
        // drawn onto a new bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a ColorDrawable that reports -1, yield null
        // instead of an empty bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public interface OnBitmapLoadListener {
        void onBitmapLoaded(String key, Bitmap bitmap);
    }
}
