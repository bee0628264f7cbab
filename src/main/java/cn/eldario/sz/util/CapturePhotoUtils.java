/*
 * Saves a Bitmap into the shared image collection through a ContentResolver: it first inserts a
 * MediaStore row with metadata, then writes the JPEG bytes into that row's output stream.
 */
package cn.eldario.sz.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * @info: 把图片保存到系统相册
 */
public class CapturePhotoUtils {

    /**
     * 以JPEG写入媒体库，带上标题、描述与拍摄时间；返回新图片的Uri字符串，失败时为null（已插入的记录会删除）
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, hence now / 1000, while DATE_TAKEN is in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closing in finally releases the stream even if compress throws.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                // Removes the row inserted above so a failed write leaves no empty entry; uri is
                // still null when the insert itself threw.
                resolver.delete(uri, null, null);
            }
            return null;
        }
        return uri.toString();
    }
}
