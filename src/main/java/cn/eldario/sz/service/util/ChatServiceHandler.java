/*
 * Singleton that binds ChatService and hands its binder to the listeners registered on the base
 * class. bindChatBinder starts a bind only when there is neither a binder nor a connection. The
 * connection callback stores the binder and dispatches it, and later calls made while a binder
 * exists dispatch it at once. getBinder binds while logged in and unbinds otherwise, reusing the
 * context saved by the last bindChatBinder call, so that method needs to have run first.
 */
package cn.eldario.sz.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.util.LogUtil;

public class ChatServiceHandler extends BaseServiceHandler {

	private static ChatServiceHandler instance = null;

	private ChatServiceHandler() {
	}

	public static synchronized ChatServiceHandler getInstance() {
		if (instance == null) {
			instance = new ChatServiceHandler();
		}
		return instance;
	}

	private ServiceConnection chatServiceConnect = null;
	private ChatService.ChatBinder mChatBinder = null;

	private Context context;
	private Context bindContext;

	public ChatService.ChatBinder getBinder() {
		if (SharedPrefHelper.getInstance().isLogin()) {
			bindChatBinder(context);
		} else {
			removeBind();
		}
		return mChatBinder;
	}

	public void bindChatBinder(Context context) {
		this.context = context;
		if (mChatBinder == null && chatServiceConnect == null) {
			chatServiceConnect = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// The binding stays registered, so removeBind still unbinds it.
					mChatBinder = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					LogUtil.log("Chat服务绑定成功");
					mChatBinder = (ChatService.ChatBinder) service;
					dispatchSucceed(service);
				}
			};
			Intent intent = new Intent(context, ChatService.class);
			// The binding context is kept apart from context, which later calls overwrite, so
			// removeBind unbinds through the context that bound.
			bindContext = context;
			context.bindService(intent, chatServiceConnect, Context.BIND_AUTO_CREATE);
		} else if (mChatBinder != null) {
			dispatchSucceed(mChatBinder);
		}
	}

	public void removeBind() {
		// Guarded on the connection, so a pending bind is also unbound.
		if (chatServiceConnect != null) {
			bindContext.unbindService(chatServiceConnect);
			mChatBinder = null;
			chatServiceConnect = null;
		}
	}
}
