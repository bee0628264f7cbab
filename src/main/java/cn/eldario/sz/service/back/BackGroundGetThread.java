/*
 * Polls the user endpoint in a loop with the account read from SharedPrefHelper when the runnable
 * was built. It hands each non-empty response that differs from the previous one to the listener.
 * The loop ends when cancle sets the volatile stop flag or when the network is found down, in
 * which case it cancels itself. An empty response makes it wait five seconds before asking again,
 * while after a non-empty one the next request follows at once.
 */
package cn.eldario.sz.service.back;

import android.content.Context;

import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.HashMap;

public class BackGroundGetThread implements Runnable {
	private volatile boolean stopBackThread = false;

	private volatile boolean isAlive = false;
	private Context context;
	private HashMap<String, String> request;
	private String lastResponse;
	private OnBackGetBackListener listener;

	public BackGroundGetThread(Context context) {
		this.context = context;
		request = new HashMap<String, String>();
		request.put("suid", SharedPrefHelper.getInstance().getCurrentAccount());
	}

	@Override
	public synchronized void run() {
		while (!isStop()) {
			isAlive = true;
			LogUtil.e("------------------GET Service------------- running");
			if (NetUtil.isNetDeviceAvailable(context)) {
				String response = HttpRequestUtil.requestGetForUser(request);
				if (StringUtil.isNotNull(response)) {

					// Repeats are dropped: if the last response was "a", a new "a" notifies
					// nothing, while "b" notifies once and becomes the new last value.
					if (lastResponse == null || !lastResponse.equals(response)) {
						// A cancel that arrives during the request suppresses the notification and
						// ends run without resetting isAlive.
						if (isStop())
							return;
						if (null != listener) {
							listener.onMessageBack(response);
						}
					}
					lastResponse = response;
				} else {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				cancle();
				break;
			}

		}
		isAlive = false;
		LogUtil.e("------------------GET Service------------- stop");

	}

	public void setOnBackGetBackListener(OnBackGetBackListener listener) {
		this.listener = listener;
	}

	/**
	 * 线程是否要停止
	 */
	public boolean isStop() {
		return stopBackThread;
	}

	/**
	 * 取消执行线程
	 */
	public void cancle() {
		stopBackThread = true;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public interface OnBackGetBackListener {
		public void onMessageBack(final String msg);
	}
}
