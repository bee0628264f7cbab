/*
 * Reuses the face picker of FaceRelativeLayout but fills it from FaceConversionUtilForDevice for
 * the current bigType. A tap on a face hides the picker and sends the face's character and name at
 * once through mListener.
 */
package cn.eldario.sz.chat.deviceface;

import android.content.Context;
import android.util.AttributeSet;

import cn.eldario.sz.chat.util.FaceConversionUtil.ChatEmoji;
import cn.eldario.sz.chat.view.FaceRelativeLayout;

import java.util.List;

/**
 * 功能描述：设备聊天的输入栏
 * <p>
 * 与 FaceRelativeLayout 相同，只是面板中是设备表情（指令），点击一个表情就通过 sendText 直接发送它。
 * 面板显示 setBigType 设置的这类设备的表情，没有设置时为空调（KGHW）。
 */
public class DeviceFaceRelativeLayout extends FaceRelativeLayout {

	/**
	 * Read each time loadFaces runs, so a setBigType call affects the next load.
	 */
	private String bigType = "KGHW";

	public DeviceFaceRelativeLayout(Context context) {
		super(context);
	}

	public DeviceFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceFaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	@Override
	protected List<ChatEmoji> loadFaces() {
		FaceConversionUtilForDevice util = FaceConversionUtilForDevice.getInstace();
		List<List<ChatEmoji>> pages = util.getEmojiLists(bigType);
		// An empty page list means this group has not been read yet. It reads the resources once
		// and asks again; if the read yields nothing, the result stays empty.
		if (pages.isEmpty()) {
			util.getFileText(getContext().getApplicationContext(), bigType);
			pages = util.getEmojiLists(bigType);
		}
		return flatten(pages);
	}

	@Override
	protected void onFaceClicked(ChatEmoji emoji) {
		hideFaceView();
		if (mListener != null) {
			// The picker is hidden before sending, even when no listener is set.
			mListener.sendText(emoji.getCharacter(), emoji.getFaceName());
		}
	}
}
