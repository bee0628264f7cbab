/*
 * Builds chat rows for a ListView from a list the caller owns. Each row gets its time, a head
 * image, content according to message type, and a send-state marker. The adapter only reads the
 * list and hands it back in long-press callbacks. Clicks on heads and voice rows, and long-presses
 * on content, are forwarded to optional listeners and ignored when none is set.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.util.FaceConversionUtil;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.StringUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 功能描述：单聊、群聊的消息列表
 * <p>
 * Received rows (isComMsg) sit on the left, sent rows on the right. msgType "0" is text, "1" voice
 * (nativePath is the downloaded file, timeMillis its length in seconds) and "2" a picture
 * (nativePath is the image file). chattype "1" is a person chat, whose received rows show the
 * friend's head url when one is set; chattype "2" is a group chat, whose received rows also show
 * the sender's id.
 */
public class ChatMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<ChatMsgEntity> chatMsgEntityList;
	/** 1:单聊 2:群聊 */
	private String chattype = "1";
	private String friendHeadUrl;
	/**
	 * Emoji size in pixels used when converting text to spans.
	 */
	private int dip_30;
	/**
	 * Upper bound in pixels for picture thumbnails; see decodePicture.
	 */
	private int picSize;

	private OnHeadIconClickListener onHeadIconClickListener;
	private OnPlayVoiceListener onPlayVoiceListener;
	private OnContentLongClickListener onContentLongClickListener;

	public ChatMsgAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dip_30 = DensityUtil.dip2px(context, 30);
		picSize = DensityUtil.dip2px(context, 120);
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	public void setFriendHeadUrl(String friendHeadUrl) {
		this.friendHeadUrl = friendHeadUrl;
	}

	public List<ChatMsgEntity> getChatMsgEntityList() {
		return chatMsgEntityList;
	}

	public void setChatMsgEntityList(List<ChatMsgEntity> chatMsgEntityList) {
		this.chatMsgEntityList = chatMsgEntityList;
	}

	public void setOnHeadIconClickListener(OnHeadIconClickListener onHeadIconClickListener) {
		this.onHeadIconClickListener = onHeadIconClickListener;
	}

	public void setOnPlayVoiceListener(OnPlayVoiceListener onPlayVoiceListener) {
		this.onPlayVoiceListener = onPlayVoiceListener;
	}

	public void setOnContentLongClickListener(OnContentLongClickListener onContentLongClickListener) {
		this.onContentLongClickListener = onContentLongClickListener;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list gives zero rows.
		if (chatMsgEntityList != null && chatMsgEntityList.size() != 0) {
			count = chatMsgEntityList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return chatMsgEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// This must agree with the layout chosen in getView, so a recycled view always keeps its
		// side. Its values 0 and 1 fit the two types getViewTypeCount reports.
		return chatMsgEntityList.get(position).isComMsg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(position);
		final boolean isComMsg = chatMsgEntity.isComMsg();
		ViewHolder holder;
		if (convertView == null) {
			// convertView only comes from rows of the same view type, so the left or right layout
			// chosen here stays correct when the view is reused.
			convertView = mInflater.inflate(isComMsg ? R.layout.chat_msg_item_left : R.layout.chat_msg_item_right, parent, false);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.iv_userhead = (NetWorkImageView2) convertView.findViewById(R.id.iv_userhead);
			holder.ll_chatcontent = (LinearLayout) convertView.findViewById(R.id.ll_chatcontent);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);
			holder.iv_voice_sign = (ImageView) convertView.findViewById(R.id.iv_voice_sign);
			holder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.iv_msg_state_failed = (ImageView) convertView.findViewById(R.id.iv_msg_state_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvSendTime.setText(chatMsgEntity.getDate());
		showHead(holder, chatMsgEntity, isComMsg, position);
		showContent(holder, chatMsgEntity, isComMsg, position);

		// 发送状态只对自己发出的消息显示
		if (isComMsg) {
			holder.progressBar.setVisibility(View.GONE);
			holder.iv_msg_state_failed.setVisibility(View.GONE);
		} else if (!chatMsgEntity.isSendCompleted() && !chatMsgEntity.isShowProgressbar()) {
			// For sent rows: not completed with no progress bar means the send failed, so the
			// failed icon shows. While the send is running, the bar shows instead.
			holder.progressBar.setVisibility(View.GONE);
			holder.iv_msg_state_failed.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(chatMsgEntity.isShowProgressbar() ? View.VISIBLE : View.GONE);
			holder.iv_msg_state_failed.setVisibility(View.GONE);
		}

		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onContentLongClickListener != null) {
					onContentLongClickListener.onContentLongClick(chatMsgEntity, position, chatMsgEntityList);
				}
				return true;
			}
		};
		// Set on both the content box and the text, so a long-press on either reaches the
		// listener. Returning true stops a click from following.
		holder.ll_chatcontent.setOnLongClickListener(longClickListener);
		holder.tvContent.setOnLongClickListener(longClickListener);
		return convertView;
	}

	private void showHead(ViewHolder holder, final ChatMsgEntity chatMsgEntity, final boolean isComMsg, final int position) {
		// Received rows use the sender's id, and sent rows use our own.
		final String headId = isComMsg ? chatMsgEntity.getFid() : chatMsgEntity.getMineOpenFireId();
		if (isComMsg && "1".equals(chattype) && StringUtil.isNotNull(friendHeadUrl)) {
			Picasso.with(context).load(friendHeadUrl).placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(holder.iv_userhead);
		} else {
			holder.iv_userhead.loadBitmap(headId, R.drawable.default_avatar, true);
		}
		// findViewById returns null when the inflated layout lacks the name view, and the name is
		// then skipped.
		if (holder.tvUserName != null) {
			if (isComMsg && "2".equals(chattype) && StringUtil.isNotNull(headId)) {
				// Group rows show the sender id without the "ckrhu_" prefix, so "ckrhu_u2" shows
				// as "u2".
				holder.tvUserName.setText(headId.replace("ckrhu_", ""));
				holder.tvUserName.setVisibility(View.VISIBLE);
			} else {
				holder.tvUserName.setVisibility(View.GONE);
			}
		}
		// Set on each bind because the view may be reused; headId and position belong to the
		// current row.
		holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onHeadIconClickListener != null) {
					onHeadIconClickListener.onHeadIconClick(headId, isComMsg, position);
				}
			}
		});
	}

	private void showContent(final ViewHolder holder, final ChatMsgEntity chatMsgEntity, final boolean isComMsg, final int position) {
		String msgType = chatMsgEntity.getMsgType();
		// A reused view may still carry another row's voice click, so it is cleared before the
		// type is set.
		holder.ll_chatcontent.setOnClickListener(null);
		if ("1".equals(msgType)) {// 语音
			holder.tvContent.setVisibility(View.GONE);
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.VISIBLE);
			holder.tv_time_long.setVisibility(View.VISIBLE);
			// A length of "5" shows as 5", and an empty length shows nothing.
			holder.tv_time_long.setText(StringUtil.isNullOrEmpty(chatMsgEntity.getTimeMillis()) ? "" : chatMsgEntity.getTimeMillis() + "\"");
			// Only the row marked for playing animates; all other voice rows show the still icon.
			if (chatMsgEntity.isPlayVoiceAnim()) {
				holder.iv_voice_sign.setImageResource(isComMsg ? R.drawable.voice_play_left_anim : R.drawable.voice_play_right_anim);
				Drawable drawable = holder.iv_voice_sign.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			} else {
				holder.iv_voice_sign.setImageResource(isComMsg ? R.drawable.voice_left_3 : R.drawable.voice_right_3);
			}
			holder.ll_chatcontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPlayVoiceListener != null) {
						onPlayVoiceListener.OnClickPlay(chatMsgEntity.getNativePath(), holder.iv_voice_sign, isComMsg, position);
					}
				}
			});
		} else if ("2".equals(msgType)) {// 图片
			holder.tvContent.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tv_time_long.setVisibility(View.GONE);
			holder.iv_content_pic.setVisibility(View.VISIBLE);
			// The picture is decoded on every bind. A missing or unreadable file shows the default
			// picture.
			Bitmap bitmap = decodePicture(chatMsgEntity.getNativePath());
			if (bitmap != null) {
				holder.iv_content_pic.setImageBitmap(bitmap);
			} else {
				holder.iv_content_pic.setImageResource(R.drawable.chat_pic_default);
			}
		} else {// 文字
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.iv_content_pic.setVisibility(View.GONE);
			holder.iv_voice_sign.setVisibility(View.GONE);
			holder.tv_time_long.setVisibility(View.GONE);
			String text = chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText();
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, text, dip_30);
			holder.tvContent.setText(spannableString);
		}
	}

	/**
	 * Decodes the picture scaled down to about picSize; null when the path is empty or unreadable.
	 */
	private Bitmap decodePicture(String path) {
		if (StringUtil.isNullOrEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again would still leave a side of at least picSize. For
		// example, 1000x800 with picSize 240: sample 2 gives 500, 4 gives 250, and 8 would give
		// 125 and 100, so the sample is 4 and the bitmap is about 250x200. When the bounds can't
		// be read they are not positive, and the sample stays 1.
		while (options.outWidth / (sample * 2) >= picSize || options.outHeight / (sample * 2) >= picSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// The second pass decodes the pixels, and returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvUserName;
		NetWorkImageView2 iv_userhead;
		LinearLayout ll_chatcontent;
		TextView tvContent;
		ImageView iv_content_pic;
		ImageView iv_voice_sign;
		TextView tv_time_long;
		ProgressBar progressBar;
		ImageView iv_msg_state_failed;
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到的消息
		int IMVT_TO_MSG = 1;// 发出的消息
	}

	/**
	 * 点击头像
	 */
	public interface OnHeadIconClickListener {
		/**
		 * @param phone 头像所属用户的id
		 * @param isCom 是否为收到的消息
		 * @param index 条目位置
		 */
		void onHeadIconClick(String phone, boolean isCom, int index);
	}

	/**
	 * 点击语音消息
	 */
	public interface OnPlayVoiceListener {
		/**
		 * Receives the row's voice icon, so the caller can run the play animation on it.
		 */
		void OnClickPlay(String nativePath, ImageView iv, boolean isComMsg, int position);
	}

	/**
	 * 长按消息内容
	 */
	public interface OnContentLongClickListener {
		/**
		 * Receives the adapter's list, so the caller can remove the row from the same list it
		 * shows.
		 */
		void onContentLongClick(ChatMsgEntity chatMsgEntity, int index, List<ChatMsgEntity> chatMsgEntityList);
	}
}
