package cn.eldario.sz.chat.uploadvoice;

import android.os.Handler;
import android.os.Looper;

import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.SDcardUtil;
import cn.eldario.sz.util.StringUtil;

import java.io.File;

/**
 * 功能描述：语音消息（amr）的下载
 * <p>
 * Files go to the "voice" cache directory. The fetch runs on a worker thread and the result is
 * reported on the main thread; a file already downloaded for the same url is reported without
 * fetching again.
 */
public class AmrLoader {

	private static final String CACHE_DIR = "voice";

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface AmrLoaderListener {
		void onAmrLoadSuccess(File file);

		void onAmrLoadFailed();
	}

	/**
	 * 下载语音
	 *
	 * @param url      语音地址
	 * @param listener 结果回调（主线程）
	 */
	public static void download(final String url, final AmrLoaderListener listener) {
		if (StringUtil.isNullOrEmpty(url)) {
			postResult(null, listener);
			return;
		}
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(SDcardUtil.getFileCacheDirectory(CACHE_DIR), CrcUtil.MD5(url) + ImageLoader.getSuffix(url, ".amr"));
				synchronized (file.getAbsolutePath().intern()) {
					if (!file.exists() || file.length() == 0) {
						file = ImageLoader.downloadFile(url, file);
					}
				}
				postResult(file, listener);
			}
		});
	}

	private static void postResult(final File file, final AmrLoaderListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (file != null) {
					listener.onAmrLoadSuccess(file);
				} else {
					listener.onAmrLoadFailed();
				}
			}
		});
	}
}
