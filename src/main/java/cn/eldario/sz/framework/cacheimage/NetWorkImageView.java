/*
 * Every constructor passes its arguments straight to NetWorkImageView2 and nothing is overridden,
 * so this class behaves exactly like its parent under another name.
 */
package cn.eldario.sz.framework.cacheimage;

import android.content.Context;
import android.util.AttributeSet;

import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;

/**
 * 网络图片控件：loadBitmap(地址或用户名, 默认图, 是否使用缓存)，
 * 加载和文件/内存缓存与 NetWorkImageView2 相同
 */
public class NetWorkImageView extends NetWorkImageView2 {

    public NetWorkImageView(Context context) {
        super(context);
    }

    public NetWorkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
