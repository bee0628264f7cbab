/*
 * Feeds a chat ListView for a conversation with a device, picking one of three row layouts per
 * message: centered system notices, incoming device messages and outgoing user messages. getView
 * inflates or reuses a row, fills the avatar, the send-state icons and the click handlers, then
 * hands text rendering to initMsgType through the shared holder field. Device avatars come from a
 * logo map joined to a base URL set by setImgBaseUrl. The user's own avatar is fetched once in the
 * background and triggers a redraw when it arrives.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.deviceface.FaceConversionUtilForDevice;
import cn.eldario.sz.framework.cacheimage2.NetWorkImageView2;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The adapter is also the click listener for every non-middle content view, and onClick finds the
 * message from the position stored in the view's tag.
 */
public class DeviceChatMsgAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ChatMsgEntity> chatMsgEntityList;

    private LayoutInflater mInflater;
    /**
     * Holds the holder of the row currently being bound; getView assigns it before calling
     * initMsgType, which reads it instead of taking it as a parameter.
     */
    private ViewHolder holder;

    private ChatMsgAdapter.OnHeadIconClickListener onHeadIconClickListener;
    private String devStatus;
    private String devtype;
    private String bigType;

    private Context context;
    /**
     * 我的头像
     */
    private final Drawable defaultHeader;
    /**
     * Stays null until loadMimeHeader delivers an image, and outgoing rows show defaultHeader
     * until then.
     */
    private Drawable headDrawable;
    private XMPPConnection connection;

    public DeviceChatMsgAdapter(Context context, String uid) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        loadMimeHeader(uid);
        defaultHeader = context.getResources().getDrawable(R.drawable.default_avatar);
    }

    /**
     * Writes the "A002" fallback into the field when the status is null or empty, so later reads
     * of the field see it too.
     */
    public String getDevStatus() {
        if (StringUtil.isNullOrEmpty(devStatus)) {
            devStatus = "A002";
        }
        return devStatus;
    }

    private HashMap<String, String> logoMap;

    public void setLogoMap(HashMap<String, String> logoMap) {
        this.logoMap = logoMap;
    }

    /**
     * Null or empty input is ignored, so the previous status is kept.
     */
    public void setDevStatus(String devStatus) {
        if (!StringUtil.isNullOrEmpty(devStatus)) {
            this.devStatus = devStatus;
        }
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public void setDevBigType(String bigType) {
        this.bigType = bigType;
    }

    public ChatMsgAdapter.OnHeadIconClickListener getOnHeadIconClickListener() {
        return onHeadIconClickListener;
    }

    public void setOnHeadIconClickListener(ChatMsgAdapter.OnHeadIconClickListener onHeadIconClickListener) {
        this.onHeadIconClickListener = onHeadIconClickListener;
    }

    public List<ChatMsgEntity> getChatMsgEntityList() {
        return chatMsgEntityList;
    }

    public void setChatMsgEntityList(List<ChatMsgEntity> chatMsgEntityList) {
        this.chatMsgEntityList = chatMsgEntityList;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Returns 0 while no list has been set.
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
        // The first character "3" marks a centered notice whatever the direction; other messages
        // split by isComMsg into IMVT_COM_MSG (0) or IMVT_TO_MSG (1).
        int viewType = IMsgViewType.IMVT_COM_MSG;
        ChatMsgEntity entity = chatMsgEntityList.get(position);
        if ("3".equals(entity.getMsgType().substring(0, 1)))
            viewType = IMsgViewType.IMVT_MIDDLE;
        else if (!entity.isComMsg()) {
            viewType = IMsgViewType.IMVT_TO_MSG;
        }
        return viewType;
    }

    private ChatMsgAdapter.OnContentLongClickListener onContentLongClickListener;

    public void setOnContentLongClickListener(
            ChatMsgAdapter.OnContentLongClickListener onContentLongClickListener) {
        this.onContentLongClickListener = onContentLongClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three IMsgViewType values so the ListView keeps a separate recycle pool
        // for each layout.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(position);
        boolean isComMsg = chatMsgEntity.isComMsg();
        String msgType = chatMsgEntity.getMsgType();
        // Uses the same first-character test as getItemViewType, so a recycled convertView always
        // has the layout that this branch expects.
        boolean middleMsg = "3".equals(msgType.subSequence(0, 1));
        if (convertView == null) {
            if (middleMsg) {
                convertView = mInflater.inflate(
                        R.layout.device_chat_middle_msg, null);
            } else if (isComMsg) {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.chatting_item_msg_text_right, null);
            }

            holder = new ViewHolder();
            // Middle rows bind only tvContent, so every other holder field stays null for them and
            // the code after this branch never touches them.
            if (middleMsg) {
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent_middle);
            } else {
                holder.tvSendTime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                holder.iv_voice_sign = (ImageView) convertView.findViewById(R.id.iv_voice_sign);
                holder.isComMsg = isComMsg;
                holder.iv_userhead = (NetWorkImageView2) convertView
                        .findViewById(R.id.iv_userhead);
                holder.ll_chatcontent = (LinearLayout) convertView
                        .findViewById(R.id.ll_chatcontent);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.iv_content_pic = (ImageView) convertView.findViewById(R.id.iv_content_pic);

                holder.iv_msg_state_failed = (ImageView) convertView
                        .findViewById(R.id.iv_msg_state_failed);
                holder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (middleMsg) {
            holder.tvContent.setText(chatMsgEntity.getText());
            //文字添加下划线
            holder.tvContent.setPaintFlags(holder.tvContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            //文字点击
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the second character of the type, for example "35" gives "5".
                    if (null != mOnMiddleMessageClickListener)
                        mOnMiddleMessageClickListener
                                .onMiddleMessageClicked(chatMsgEntity
                                        .getMsgType().substring(1, 2));

                }
            });

        } else {
                if (isComMsg) {
                    int imageDefault = DeviceTypeUtil.getDeviceIcon(context, devStatus, devtype, bigType);
                    // A logo URL from the map takes priority over the built-in device icon chosen
                    // by status, type and big type.
                    String path = getLogoPath(devStatus);
                    if (path != null) {
                        Picasso.with(context).load(path).into(holder.iv_userhead);
                    } else {
                        chatMsgEntity.getFid();
                        // Leaves the view unchanged when the lookup returns the generic avatar
                        // resource.
                        if (imageDefault != R.drawable.default_avatar) {
                            holder.iv_userhead.setImageResource(imageDefault);
                        }
                    }
                    holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onHeadIconClickListener != null) {
                                // Incoming rows report the device's id with false; outgoing rows
                                // below report the user's own id with true.
                                onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getFid(),
                                        false, position);
                            }
                        }
                    });
                } else {
                    if (headDrawable != null) {
                        holder.iv_userhead.setImageDrawable(headDrawable);
                    } else {
                        holder.iv_userhead.setImageDrawable(defaultHeader);
                    }
                    holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onHeadIconClickListener != null) {
                                onHeadIconClickListener.onHeadIconClick(chatMsgEntity.getMineOpenFireId(),
                                        true, position);
                            }
                        }
                    });
                }
            
            // Sets the text and visibility for the message type; it relies on holder having just
            // been assigned above.
            initMsgType(position, chatMsgEntity, isComMsg, msgType);
            // Traced through both checks: in progress and completed shows only the spinner; not
            // completed hides the spinner and shows the failure icon even while in progress;
            // neither flag set hides both.
            if (chatMsgEntity.isShowProgressbar()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.iv_msg_state_failed.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            if (chatMsgEntity.isSendCompleted()) {
                holder.iv_msg_state_failed.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.iv_msg_state_failed.setVisibility(View.VISIBLE);
            }

            holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onContentLongClickListener != null) {
                        onContentLongClickListener.onContentLongClick(
                                chatMsgEntity, position,
                                chatMsgEntityList);
                    }
                    // Returns false, so the long press is not marked as consumed.
                    return false;
                }
            });
            // The tag is rewritten on every bind because recycled views move between positions,
            // and onClick reads it to find the message.
            holder.tvContent.setTag(position);
            holder.tvContent.setOnClickListener(this);
        }
        return convertView;
    }

    private void initMsgType(final int position,
                             final ChatMsgEntity chatMsgEntity, boolean isComMsg, String msgType) {
        // A type that is not all digits leaves the row as the recycled view last had it.
        if (isNumeric(msgType)) {
            switch (Integer.parseInt(msgType)) {
                case 0:

                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tv_time_long.setVisibility(View.GONE);
                    holder.iv_content_pic.setVisibility(View.GONE);
                    holder.iv_voice_sign.setVisibility(View.GONE);
                    holder.tvSendTime.setText(chatMsgEntity.getDate());

                    // Emoticon codes in the text are turned into image spans before display.
                    String chatMsgStr = chatMsgEntity.getText();
                    SpannableString spannableString = FaceConversionUtilForDevice
                            .getInstace().getExpressionString(context,
                                    chatMsgStr);
                    holder.tvContent.setText(spannableString);
                    // Messages carrying a native path get a green underlined link text appended;
                    // tapping the content then reaches onOnLeftMessageClicked through onClick.
                    if (StringUtil.isNotNull(chatMsgEntity.getNativePath())) {
                        SpannableString sps = new SpannableString("查看详情");
                        UnderlineSpan us = new UnderlineSpan();
                        sps.setSpan(us, 0, sps.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
                                .getResources().getColor(R.color.primary_green));
                        sps.setSpan(colorSpan, 0, sps.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tvContent.append(sps);
                    }
                    // Clears any row-level click handler that a recycled view may still carry.
                    holder.ll_chatcontent.setOnClickListener(null);
                    break;
                // Types 1 and 2 change nothing, so visibility and text stay as they were on the
                // reused row.
                case 1:

                    break;
                case 2:

                    break;

                default:
                    holder.iv_content_pic.setVisibility(View.GONE);
                    holder.iv_voice_sign.setVisibility(View.GONE);
                    holder.ll_chatcontent.setOnClickListener(null);
                    break;
            }
        }

    }

    /**
     * True when every character is a digit from 0 to 9; the pattern is compiled again on each
     * call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    static class ViewHolder {
        NetWorkImageView2 iv_userhead;
        TextView tvSendTime;
        TextView tvContent;
        LinearLayout ll_chatcontent;
        ProgressBar progressBar;
        ImageView iv_msg_state_failed;
        ImageView iv_content_pic;
        boolean isComMsg = true;
        TextView tv_time_long;
        ImageView iv_voice_sign;
    }

    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;// 收到的消息
        int IMVT_TO_MSG = 1;// 发出的消息
        int IMVT_MIDDLE = 2;
    }

    private OnMiddleMessageClickListener mOnMiddleMessageClickListener;

    public void setOnMiddleMessageClickListener(
            OnMiddleMessageClickListener onMiddleMessageClickListener) {
        this.mOnMiddleMessageClickListener = onMiddleMessageClickListener;
    }

    public interface OnMiddleMessageClickListener {
        void onMiddleMessageClicked(String msgType);
    }

    public interface OnLeftMessageClickListener {
        void onOnLeftMessageClicked(String nativePath);
    }

    public void setOnLeftMessageClickListener(
            OnLeftMessageClickListener onLeftMessageClickListener) {
        this.leftListener = onLeftMessageClickListener;
    }

    private OnLeftMessageClickListener leftListener;

    @Override
    public void onClick(View v) {
        // The tag is the position set in getView, so the message matches the row as last bound.
        int tag = (Integer) v.getTag();
        ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(tag);

        if (leftListener != null
                && StringUtil.isNotNull(chatMsgEntity.getNativePath())) {
            leftListener.onOnLeftMessageClicked(chatMsgEntity.getNativePath());

        }
    }
    private String imgBaseUrl;
    public void setImgBaseUrl(String imgBaseUrl) {
        if (imgBaseUrl.startsWith("http:") || imgBaseUrl.startsWith("https:"))
            this.imgBaseUrl = imgBaseUrl;
        else {
            SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
            String serverAddress = sharedp.getServerAddress();
            String serverPort = sharedp.getServerAddressPort();
            this.imgBaseUrl = String.format(Locale.CHINA, "http://%s:%s/%s",
                    serverAddress, serverPort, imgBaseUrl);
        }

    }

    public String getLogoPath(String devStatus) {
        String logoPath = null;
        // Returns null when no base URL or no logo map is set, or when the map has no image for
        // the key.
        if (!StringUtil.isNullOrEmpty(imgBaseUrl) && logoMap != null) {
            String key = "off";

            // A002 maps to "off", A003 to "onl", A004 to "act", and any other status falls back to
            // "off".
            if ("A002".equals(devStatus)) {
                key = "off";
            } else if ("A003".equals(devStatus)) {
                key = "onl";
            } else if ("A004".equals(devStatus)) {
                key = "act";
            }
            String img = logoMap.get(key);
            if (!StringUtil.isNullOrEmpty(img)) {
                logoPath = String.format(Locale.CANADA, "%s%s", imgBaseUrl, img);
            }
        }

        return logoPath;
    }

    /**
     * 加载自己的头像
     *
     * @param user 用户
     */
    public void loadMimeHeader(final String user) {
        Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                // Skips the network lookup once an avatar is cached and completes without
                // emitting.
                if (headDrawable != null) {
                    subscriber.onCompleted();
                } else {
                    // The XMPP lookup runs on a new thread; only the result is delivered on the
                    // main thread.
                    connection = XmppConnection.getConnection(false);
                    Drawable d = DoOpenfireUtil.getUserImage(connection, user);
                    if (d != null)
                        subscriber.onNext(d);
                    else subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Drawable>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Drawable drawable) {
                        headDrawable = drawable;
                        // Redraws the list so rows bound before the avatar arrived pick it up.
                        notifyDataSetChanged();
                    }
                });
    }
}
