/*
 * Turns a picked image Uri into a file path and decodes image files into Bitmaps, either at full
 * size or subsampled by a power of two so the longer side stays at or under MAX_SIDE. A path from
 * getUriString can be passed to either decoder, and the class keeps no state.
 */
package cn.eldario.sz.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * @info: 图片工具
 */
public class ImageUtil {

    /** parseBitmap 缩放后的最长边（px） */
    private static final int MAX_SIDE = 640;

    /**
     * 由选图返回的Uri得到图片文件路径：file:// 直接取路径，content:// 查询媒体库的DATA列；取不到时为null
     */
    public static String getUriString(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is queried; a missing column makes getColumnIndexOrThrow throw,
            // which is printed, and the method returns null.
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 读取图片并按2的倍数缩小，使最长边不超过640px；读取失败时为null
     */
    public static Bitmap parseBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: for a 3000x2000 image the loop tries 3000/1, 3000/2=1500 and 3000/4=750, then
        // stops at 3000/8=375, so sampleSize is 8 and the result is about 375x250. An unreadable
        // file leaves side negative, so sampleSize stays 1.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The flag must be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按原尺寸读取图片文件；读取失败时为null
     */
    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
