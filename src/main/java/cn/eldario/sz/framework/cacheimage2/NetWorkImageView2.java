/*
 * Shows an avatar for a key. It uses the memory cache when it can; otherwise it shows the default
 * image while BitmapLoader2 loads in the background. mKey ties each callback to the most recent
 * request.
 */
package cn.eldario.sz.framework.cacheimage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.eldario.sz.util.StringUtil;

/**
 * 显示头像的ImageView：先显示默认图，加载到头像后替换。
 * 列表复用时只显示最后一次 loadBitmap 的 key 对应的图片。
 */
public class NetWorkImageView2 extends ImageView {

    private String mKey;

    public NetWorkImageView2(Context context) {
        super(context);
    }

    public NetWorkImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetWorkImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param key        openfire 用户名或图片地址，为空时只显示默认图
     * @param defaultRes 默认图
     * @param useCache   是否使用缓存
     */
    public void loadBitmap(String key, int defaultRes, boolean useCache) {
        // Set before the empty check, so a pending load for an earlier key is discarded even when
        // this call shows only the default image.
        mKey = key;
        if (StringUtil.isNullOrEmpty(key)) {
            setImageResource(defaultRes);
            return;
        }
        BitmapLoader2 loader = BitmapLoader2.getInstance(getContext());
        // useCache false skips the memory hit and forces a full reload through the loader.
        Bitmap bitmap = useCache ? loader.getMemoryBitmap(key) : null;
        if (bitmap != null) {
            setImageBitmap(bitmap);
            return;
        }
        setImageResource(defaultRes);
        loader.loadBitmap(key, useCache, new BitmapLoader2.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String key, Bitmap bitmap) {
                // Example: a recycled row asked for a, then b. When a finishes, a differs from
                // mKey b and is ignored.
                if (key.equals(mKey)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
