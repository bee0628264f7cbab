/*
 * Checks whether external storage is mounted and builds absolute paths for cache subfolders under
 * ROOT_DIR on it. Only path strings are built; no folder is created.
 */
package cn.eldario.sz.util;

import android.os.Environment;

import java.io.File;

/**
 * @info: SD卡工具，缓存目录在 SD卡/33kongtiao/ 下（与CommonUtil.writeTextToSd同一目录）
 */
public class SDcardUtil {

    private static final String ROOT_DIR = "33kongtiao";

    /**
     * SD卡是否已挂载可写
     */
    public static boolean isHasSdcard() {
        // Only MEDIA_MOUNTED counts, so read-only storage and every other state return false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 缓存子目录的绝对路径，例如 getFileCacheDirectory("apk") 得到 ".../33kongtiao/apk"；目录不一定已存在
     */
    public static String getFileCacheDirectory(String name) {
        // name is appended after File.separator, so a name that contains separators gives a deeper
        // path.
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + name);
        return dir.getAbsolutePath();
    }
}
