/*
 * A lazily created shared instance wraps Bitmaps in BitmapDrawables using the application's
 * Resources.
 */
package cn.eldario.sz.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.eldario.sz.application.SoftApplication;

/**
 * @info: 图片格式转换
 */
public class FormatTools {

    private static FormatTools tools;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FormatTools getInstance() {
        if (tools == null) {
            tools = new FormatTools();
        }
        return tools;
    }

    /**
     * Bitmap 转 Drawable（按应用的屏幕密度）；bitmap为null时返回null
     */
    public Drawable bitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // When the application object isn't set yet, null resources are passed instead.
        Resources res = SoftApplication.softApplication != null ? SoftApplication.softApplication.getResources() : null;
        return new BitmapDrawable(res, bitmap);
    }
}
