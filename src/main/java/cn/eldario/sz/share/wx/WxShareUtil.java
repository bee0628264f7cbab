/*
 * Shares a web page to a WeChat chat. The constructor creates and registers the SDK API object
 * once. Each shareWebpage call builds a message with a title, a fixed description and an optional
 * square thumbnail, sends it, and shows a toast when it could not be sent.
 */
package cn.eldario.sz.share.wx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.eldario.sz.R;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.ToastUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 功能描述：分享网页到微信好友
 */
public class WxShareUtil {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	/** 缩略图的边长 */
	private static final int THUMB_SIZE = 120;

	private final Activity activity;
	private final IWXAPI api;

	public WxShareUtil(Activity activity) {
		this.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
	}

	/**
	 * 分享一个网页，filePath 的图片作为缩略图（读取失败时不带缩略图），title 为标题
	 */
	public void shareWebpage(String url, String filePath, String title) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = activity.getString(R.string.device_wx_share_description);
		Bitmap bmp = filePath == null ? null : BitmapFactory.decodeFile(filePath);
		if (bmp != null) {
			// Scales to 120 by 120 whatever the source's aspect ratio, with filtering.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// createScaledBitmap can return the source itself when no scaling is needed, and
			// recycling it then would free the thumbnail that is about to be attached.
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.setThumbImage(thumbBmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// sendReq runs only when checkArgs accepts the request, and a failure at either step leads
		// to the toast.
		boolean sent = req.checkArgs() && api.sendReq(req);
		LogUtil.log(WxShareUtil.class, "shareWebpage : " + sent);
		if (!sent) {
			ToastUtil.showToast(activity, R.string.device_wx_share_failed);
		}
	}
}
