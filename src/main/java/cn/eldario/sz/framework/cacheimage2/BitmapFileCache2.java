/*
 * Static helpers that store, read, delete and clear cached bitmaps as files in a header folder on
 * the SD card. Each call first finds that folder and creates it if needed. With no SD card, reads
 * return null and the other calls do nothing.
 */
package cn.eldario.sz.framework.cacheimage2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.SDcardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像文件缓存：每张图一个png文件，文件名为key的MD5
 */
public class BitmapFileCache2 {

    private static final String CACHE_DIR = "header";

    private static File getCacheDir() {
        if (!SDcardUtil.isHasSdcard()) {
            return null;
        }
        File dir = new File(SDcardUtil.getFileCacheDirectory(CACHE_DIR));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getFile(String key) {
        File dir = getCacheDir();
        // The same key always maps to the same file, so a save overwrites any earlier image for
        // that key.
        return dir == null ? null : new File(dir, CrcUtil.MD5(key) + ".png");
    }

    public static Bitmap getBitmap(String key) {
        File file = getFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile also returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void saveBitmap(String key, Bitmap bitmap) {
        File file = getFile(key);
        if (file == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // IO errors are printed, not thrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteBitmap(String key) {
        File file = getFile(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 清空头像文件缓存(登录时调用，换账号后不显示旧头像)
     */
    public static void clearFileCache() {
        File dir = getCacheDir();
        if (dir == null) {
            return;
        }
        // listFiles gives null when the folder cannot be read; only files directly in the folder
        // are deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
