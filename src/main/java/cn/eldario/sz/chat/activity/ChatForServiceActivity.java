package cn.eldario.sz.chat.activity;

/**
 * 客服聊天界面
 * <p>
 * Opened from the contact-us list with the customer service account "customerservice_lv@<IM>" in
 * FRIENDID and user, and the shown name in username. The chat itself is the person chat of
 * ChatActivity (same layout, sending, receiving and history); ChatActivity deletes the stored
 * customerservice_lv records whenever a chat page stops, so this conversation is not kept.
 */
public class ChatForServiceActivity extends ChatActivity {

}
