/*
 * Receives broadcasts but only reads the action and discards it, so no work follows.
 */
package cn.eldario.sz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 新朋友消息广播监听
 */
public class NewFriendReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
	}

}
