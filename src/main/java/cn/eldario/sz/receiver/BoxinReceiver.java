/*
 * Forwards every broadcast it receives, without reading the intent, to the single listener held in
 * a static field, and does nothing until setListener has supplied one.
 */
package cn.eldario.sz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BoxinReceiver extends BroadcastReceiver {

	private static OnReceiveNewMessageListener listener;

	public static void setListener(OnReceiveNewMessageListener listener) {
		BoxinReceiver.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null)
			listener.onReceiveNewMessage();
	}

	public interface OnReceiveNewMessageListener {
		public void onReceiveNewMessage();
	}
}
