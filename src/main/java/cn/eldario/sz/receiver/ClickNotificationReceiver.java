/*
 * Turns a notification-click broadcast into an activity launch. onReceive reads the action and the
 * "type" and "msgCount" extras, then builds an intent for a one-to-one chat, group chat, device
 * chat, friend-request, system-message or home screen, and hands it to turnActivity. turnActivity
 * starts that intent only if some running task's top activity belongs to this package; otherwise
 * it cancels notifications 3, 4 and 5 and opens the home screen instead. The message lists and the
 * group to open are read from and written to the shared SoftApplication instance.
 */
package cn.eldario.sz.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.chat.activity.ChatActivity;
import cn.eldario.sz.chat.activity.ChatDeviceNewActivity;
import cn.eldario.sz.chat.activity.GroupChatActivity;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.friend.activity.NewFriend;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.activity.SystemMsgActivity;
import cn.eldario.sz.util.CommonUtil;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 通知点击广播处理
 */
public class ClickNotificationReceiver extends BroadcastReceiver {
	/* 点击通知广播 */
	private static final String CLICK_NOTIFICATION_BROADCAST = "com.broadcast.clickNotification";
	/* 客户端到端聊天广播 */
	private static final String DEVICE_CHAT_BROADCAST = "com.broadcast.device.chat";
	/* 点击验证消息广播 */
	private static final String CLICK_VISITINE_BROADCAST = "com.broadcast.VerificationMessageActivity";
	/* 点击系统消息页面广播 */
	private static final String CLICK_SYSTEM_MSG_BROADCAST = "com.broadcast.systemmsg";

	@Override
	public void onReceive(Context context, Intent data) {
        // Stays null when no branch matches (an unknown action, a type other than 3 or 4, or a
        // msgCount of 0 or less), and turnActivity then launches nothing if the app is running.
        Intent intent = null;
		String action = data.getAction();
		// Both extras default to -1 when absent, which matches neither the == 1 nor the > 1
		// branches, so no intent is built for them.
		int type = data.getIntExtra("type", -1);
		int msgCount = data.getIntExtra("msgCount", -1);
		if (CLICK_NOTIFICATION_BROADCAST.equals(action)) {
			// 跳转至消息界面
			if (type == 3) {
				// With exactly one new message, the first entry of the shared message list picks
				// the chat partner; a null or empty list falls back to the home screen.
				if (msgCount == 1) {// 1个新消息直接跳转至聊天界面
					intent = new Intent(context, ChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					List<Message> messageList = SoftApplication.softApplication.getMessageList();
					if(messageList != null && !messageList.isEmpty()){
						String imAdress = SharedPrefHelper.getInstance()
								.getIMAddress();
						// The sender id from getAccountIdAT is joined to the stored IM address
						// with "@", and the same string goes into both FRIENDID and user.
						intent.putExtra("FRIENDID",
								CommonUtil.getAccountIdAT(messageList.get(0).getFrom()) + "@"
										+ imAdress);
						intent.putExtra("user",
								CommonUtil.getAccountIdAT(messageList.get(0).getFrom()) + "@"
										+ imAdress);
						intent.putExtra("username",
								CommonUtil.getAccountIdAT(messageList.get(0).getFrom()));
						intent.putExtra("fromPage", "notification");
						intent.putExtra("type", 3);
					}else{
						intent = new Intent(context, HomeFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				} else if (msgCount > 1) {// 大于1个
					// More than one message opens the home screen rather than choosing one
					// conversation.
					intent = new Intent(context, HomeFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			} else if (type == 4) {// 群聊
				if (msgCount == 1) {// 1个
					List<Message> messageList = SoftApplication.softApplication.getGroupMessageList();
					intent = new Intent(context, GroupChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (messageList != null && !messageList.isEmpty()) {
						String naturalname = messageList.get(0).getNaturalname();
						// Starts from the first entry's name and keeps the last entry whose name
						// is non-null, non-empty and not the literal "null"; if none qualifies,
						// the first entry's value, possibly null, is kept.
						for (int i = 0; i < messageList.size(); i++) {
							if (messageList.get(i).getNaturalname() != null && !"".equals(messageList.get(i).getNaturalname()) && !"null".equals(messageList.get(i).getNaturalname())){
								naturalname = messageList.get(i).getNaturalname();
							}
						}
						// The group to open is stored on SoftApplication rather than in the intent
						// extras; only type 4 travels in the intent.
						SoftApplication.softApplication.setNaturalname(naturalname);
						SoftApplication.softApplication.setGroupNameToOpen(messageList.get(0).getSubject());
					}
					intent.putExtra("type", 4);
				} else if (msgCount > 1) {// 大于1个
					intent = new Intent(context, HomeFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		} else if(CLICK_VISITINE_BROADCAST.equals(action)) {
			intent = new Intent(context, NewFriend.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (DEVICE_CHAT_BROADCAST.equals(action)) {// 设备聊天
			if (type == 3) {
				if (msgCount == 1) {// 1个新消息
					List<Message> messageList = SoftApplication.softApplication.getMessageList();
					if (messageList != null && !messageList.isEmpty()) {
						// setFlags below replaces, not adds to, any flags the created intent
						// already carries, on whichever intent was chosen.
						intent = ChatDeviceNewActivity.createIntent(context, CommonUtil.getAccountIdAT(messageList.get(0).getFrom()));
					} else {
						intent = new Intent(context, HomeFragmentActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (msgCount > 1) {// 大于1个
					intent = new Intent(context, HomeFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		}else if (CLICK_SYSTEM_MSG_BROADCAST.equals(action)) {// 系统消息
			// A missing actionId defaults to 2004, which takes the else branch to
			// SystemMsgActivity; only 2015 opens the home screen, and it carries actionId along.
			int actionId = data.getIntExtra("actionId", 2004);
			if (2015 == actionId) {// 跳转至主页
				intent = new Intent(context, HomeFragmentActivity.class);
				intent.putExtra("actionId", actionId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {// 跳转至系统消息页面
				intent = new Intent(context, SystemMsgActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		
		turnActivity(context, intent);
	}
	
	/**
	 * 跳转待跳转页面，如果当前在，则直接跳转，如果不在应用，则直接进往前页面源
	 * @param context
	 * @param intent 待跳转页面
	 */
	private void turnActivity(Context context, Intent intent) {
    	// 判断应用程序是否运行中
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        
        // 是否可见标志
        boolean isAppRunning = false;
        
        // 循环，如果有任一个task可见，则设置可见标志
        for (ActivityManager.RunningTaskInfo rti : tasks) {
        	// Only each task's top activity is compared, and a match in any task sets the flag,
        	// whether or not that task is in the foreground.
        	if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
        		isAppRunning = true;
        		break;
        	}
        }
        
        // 标志位true，直接跳转，否则清除通知后进入主页
        if (isAppRunning) {
            // A null intent from onReceive means the click does nothing while the app is running.
            if (intent != null) context.startActivity(intent);
		} else {
			// In this branch the intent built by onReceive is discarded; notifications are cleared
			// and home is opened, with flags added rather than replaced.
			clearAllNotification(context);
			intent = new Intent(context, HomeFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
        }
    }
	
	/**
	 * 当有一个新通知点击后，清除所有通知
	 * @param context
	 */
	public void clearAllNotification(Context context){
		NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotificationManager != null){
			// Only ids 3, 4 and 5 are cancelled; notifications posted under other ids remain.
			mNotificationManager.cancel(3);
			mNotificationManager.cancel(4);
			mNotificationManager.cancel(5);
		}
	}
	
}
