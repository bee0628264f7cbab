package cn.eldario.sz.chat.uploadvoice;

import android.os.Handler;
import android.os.Looper;

import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.CrcUtil;
import cn.eldario.sz.util.SDcardUtil;
import cn.eldario.sz.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述：聊天图片的下载与保存
 * <p>
 * Files go to the "image" cache directory. download fetches on a worker thread and reports on the
 * main thread; a file already downloaded for the same url is reported at once without fetching.
 * write2SDFromInput writes on the calling thread and reports there.
 */
public class ImageLoader {

	private static final String CACHE_DIR = "image";

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageLoaderListener {
		void onImageLoadSuccess(File file);

		void onImageLoadFailed();
	}

	/**
	 * 下载图片
	 *
	 * @param url      图片地址
	 * @param listener 结果回调（主线程）
	 */
	public static void download(final String url, final ImageLoaderListener listener) {
		if (StringUtil.isNullOrEmpty(url)) {
			postResult(null, listener);
			return;
		}
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(SDcardUtil.getFileCacheDirectory(CACHE_DIR), CrcUtil.MD5(url) + getSuffix(url, ".jpg"));
				synchronized (file.getAbsolutePath().intern()) {
					if (!file.exists() || file.length() == 0) {
						file = downloadFile(url, file);
					}
				}
				postResult(file, listener);
			}
		});
	}

	/**
	 * 把输入流写入缓存目录下的 fileName 文件
	 */
	public static void write2SDFromInput(String fileName, InputStream input, ImageLoaderListener listener) {
		File file = new File(SDcardUtil.getFileCacheDirectory(CACHE_DIR), fileName);
		file = writeFile(input, file);
		if (listener != null) {
			if (file != null) {
				listener.onImageLoadSuccess(file);
			} else {
				listener.onImageLoadFailed();
			}
		}
	}

	/**
	 * Fetches url into target; null when the server does not answer 200 or the transfer fails.
	 */
	static File downloadFile(String url, File target) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return writeFile(conn.getInputStream(), target);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies input into target, creating its directory; the stream is closed. A partly written file
	 * is deleted and null returned.
	 */
	static File writeFile(InputStream input, File target) {
		FileOutputStream output = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				return null;
			}
			output = new FileOutputStream(target);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			return target;
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The url's file extension, e.g. ".png" for ".../a.png"; def when it has none.
	 */
	static String getSuffix(String url, String def) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot > slash && dot < path.length() - 1 && path.length() - dot <= 6) {
			return path.substring(dot);
		}
		return def;
	}

	private static void postResult(final File file, final ImageLoaderListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (file != null) {
					listener.onImageLoadSuccess(file);
				} else {
					listener.onImageLoadFailed();
				}
			}
		});
	}
}
