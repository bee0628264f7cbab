/*
 * Relays connectivity broadcasts to a single static listener together with a change flag.
 * connectChanged returns true for any CONNECTIVITY_ACTION intent, whatever the active network's
 * state, and false for any other action; the listener is called in both cases when one is set.
 */
package cn.eldario.sz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetReceiver extends BroadcastReceiver {
	/**
	 * Static, so it is shared by every receiver instance the system creates; setListener replaces
	 * any earlier listener.
	 */
	private static OnNetWorkchangedListener listener;

	public static void setListener(OnNetWorkchangedListener listener) {
		NetReceiver.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Boolean ischange = connectChanged(context, intent);
		if (listener != null) {
			listener.OnNetWorkchanged(context, intent, ischange);
		}
	}

	private Boolean connectChanged(Context context, Intent intent) {
		Boolean ischange = false;
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mActiveNetInfo = cm.getActiveNetworkInfo();
			ischange = true;
			if (mActiveNetInfo != null && mActiveNetInfo.isAvailable()) {
			}
		}
		return ischange;
	}

	public interface OnNetWorkchangedListener {
		public void OnNetWorkchanged(Context context, Intent intent,Boolean isChange);
	}
}
