package cn.eldario.sz.mainc_communicationlist.activity;

import cn.eldario.sz.chat.activity.ChatActivity;

/**
 * 厂家服务聊天界面
 * <p>
 * Opened from the factory service list with the account "factoryservice@<IM>" in FRIENDID and
 * user, and the shown name in username. The chat itself is the person chat of ChatActivity (same
 * layout, sending, receiving and history).
 */
public class ChatToChaKongEActivity extends ChatActivity {

}
