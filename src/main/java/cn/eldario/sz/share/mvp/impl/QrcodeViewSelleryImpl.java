/*
 * Switches a share-QR area between a loading state and two error states by toggling the visibility
 * of views looked up once from the root view, and records which state was shown last. The two
 * error states differ only in their status code and message text.
 */
package cn.eldario.sz.share.mvp.impl;

import android.view.View;
import android.widget.TextView;

import cn.eldario.sz.R;

/**
 * 功能描述：分享二维码区域的显示状态
 * <p>
 * 加载中：显示二维码与其下方的进度条（二维码图片加载后盖住进度条）；
 * 出错：隐藏二维码，显示错误提示与重新加载按钮。getStatues 返回当前状态。
 */
public class QrcodeViewSelleryImpl {

	/** 获取分享码出错 */
	public static final int STATUES_ERROR = 4353;
	/** 网络出错 */
	public static final int STATUES_ERROR_NET = 4354;
	/** 加载中 */
	public static final int STATUES_PROGRESS = 4355;

	private final View ivQrcode;
	private final View pbLoading;
	private final View llError;
	private final TextView tvError;
	/**
	 * Starts as loading, although the constructor leaves the views' visibility untouched until a
	 * show method runs.
	 */
	private int statues = STATUES_PROGRESS;

	public QrcodeViewSelleryImpl(View rootView) {
		ivQrcode = rootView.findViewById(R.id.iv_qrcode);
		pbLoading = rootView.findViewById(R.id.pb_loading);
		llError = rootView.findViewById(R.id.ll_error);
		tvError = (TextView) rootView.findViewById(R.id.tv_error);
	}

	public int getStatues() {
		return statues;
	}

	public void showProgress() {
		statues = STATUES_PROGRESS;
		ivQrcode.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	public void showError() {
		statues = STATUES_ERROR;
		showErrorText(R.string.device_qr_load_failed);
	}

	public void showErrorNet() {
		statues = STATUES_ERROR_NET;
		showErrorText(R.string.network_is_not_work_well);
	}

	/**
	 * Hides both the QR image and the progress bar, so only a later showProgress brings them back.
	 */
	private void showErrorText(int textId) {
		ivQrcode.setVisibility(View.GONE);
		pbLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		tvError.setText(textId);
	}
}
