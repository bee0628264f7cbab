/* Stand-in for the Tencent WeChat open SDK (not available): a shared message (title, description,
 * thumbnail bytes and the media object it carries). */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** Largest thumbnail the share service takes, in bytes. */
    public static final int THUMB_LENGTH_LIMIT = 32 * 1024;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Stores the bitmap as JPEG bytes. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** A message needs a valid media object and a thumbnail within the limit. */
    public boolean checkArgs() {
        if (thumbData != null && thumbData.length > THUMB_LENGTH_LIMIT) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }

    public interface IMediaObject {
        int TYPE_URL = 5;

        int type();

        boolean checkArgs();
    }
}
