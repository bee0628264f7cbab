/*
 * Shows a chat between the user and a device as a RecyclerView with two row types. Incoming
 * messages (isComMsg) use the left layout and a device logo; outgoing messages use the right
 * layout and the user's own avatar. The avatar is fetched once over XMPP when the adapter is
 * built. Each device logo is looked up per row in the local database, off the main thread, through
 * RxJava, with the result delivered on the main thread. Because rows are recycled, the logo's
 * ImageView carries its bound position as a tag, and late results for a different position are
 * dropped. Message rendering is done in initMsgType, and user actions go out through
 * OnItemCLickListener.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.chat.bean.ChatMsgEntity;
import cn.eldario.sz.chat.deviceface.FaceConversionUtilForDevice;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.framework.db.table.TableUniteDevice;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RecyclerView adapter for the device chat list.
 */
public class ChatDeviceRAdapter extends RecyclerView.Adapter<ChatDeviceRAdapter.MViewHolder> {
    private String imgBaseUrl;
    /**
     * The Context is held weakly so the adapter doesn't keep it alive; the async callbacks check
     * it for null before touching views.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * This one status is passed to setDeviceLogo for every incoming row.
     */
    private String devStatus;
    private String devType;
    private String bigType;
    /**
     * Maps the keys "off", "onl" and "act" to relative image paths for getLogoPath.
     */
    private HashMap<String, String> logoMap;
    private OnItemCLickListener onItemCLickListener;

    public void setDataList(List<ChatMsgEntity> dataList) {
        this.dataList = dataList;
    }

    /**
     * Creates the list on first use, so callers can add messages before setDataList; getItemCount
     * still reports 0 while the field is null.
     */
    public List<ChatMsgEntity> getDataList() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList;
    }

    private List<ChatMsgEntity> dataList;

    /**
     * Stays null until imLoadMimeHeader succeeds; until then, outgoing rows show defaultHeader.
     */
    private Drawable headDrawable;
    private Drawable defaultHeader;

    /**
     * defaultHeader is set before the avatar load starts. db and spf are assigned right after it,
     * and setDeviceLogo uses both later on background threads.
     */
    public ChatDeviceRAdapter(Context context, String mineOpenFireId) {
        this.contextWeakReference = new WeakReference<Context>(context);
        defaultHeader = context.getResources().getDrawable(R.drawable.default_avatar);
        imLoadMimeHeader(mineOpenFireId);
        db = AppDataBaseHelper.getInstance(contextWeakReference.get()).getReadableDatabase();
        spf = SharedPrefHelper.getInstance();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        LayoutInflater mInflater = LayoutInflater.from(contextWeakReference.get());
        // getItemViewType returns only these two values, so one of the first two branches is taken
        // for every row it produces.
        if (viewType == IMsgViewType.IM_COM_MSG) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, parent, false);
        } else if (IMsgViewType.IM_TO_MSG == viewType) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, parent, false);
        } else {
            LogUtil.log(getClass(), "unknown type");
        }
        return new MViewHolder(convertView, viewType);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        final ChatMsgEntity chatMsgEntity = dataList.get(position);
        if (holder.viewType == IMsgViewType.IM_COM_MSG) {
            String infraTypeID = chatMsgEntity.getDevTypeID();
            if (StringUtil.isNotNull(infraTypeID) && infraTypeID.startsWith("http://")) {
                holder.ivUserHead.setTag(-1);
                Picasso.with(contextWeakReference.get()).load(infraTypeID)
                        .placeholder(R.drawable.mydevice_chazuo_n).into(holder.ivUserHead);
            } else {
                // Tags the view with its position before starting the async lookup, so the
                // callbacks can tell whether the view still shows this row.
                holder.ivUserHead.setTag(position);
                setDeviceLogo(position, holder.ivUserHead, chatMsgEntity.getFid(), devStatus, infraTypeID);
            }
            holder.ivUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCLickListener != null) {
                        // The listener gets the position captured at bind time and false for
                        // isMine, because this is the device's icon.
                        onItemCLickListener.onHeadIconClick(chatMsgEntity.getFid(), false, position);
                    }
                }
            });

        } else if (IMsgViewType.IM_TO_MSG == holder.viewType) {
            // Rows bound before the avatar arrives are redrawn, because the onNext in
            // imLoadMimeHeader calls notifyDataSetChanged.
            if (headDrawable != null) {
                holder.ivUserHead.setImageDrawable(headDrawable);
            } else {
                holder.ivUserHead.setImageDrawable(defaultHeader);
            }
            holder.ivUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCLickListener != null) {
                        onItemCLickListener.onHeadIconClick(chatMsgEntity.getMineOpenFireId(), true, position);
                    }
                }
            });
        }

        initMsgType(chatMsgEntity, chatMsgEntity.getMsgType(), holder);

        // Together these two blocks show the progress bar only when both flags are true. The
        // failure icon shows whenever sending isn't complete, and both stay hidden when neither
        // flag is set.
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

        // Returning false leaves the long press unconsumed, so the view's click handling can still
        // run when the finger lifts.
        holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemCLickListener != null) {
                    onItemCLickListener.onContentLongClick(chatMsgEntity, position);
                }
                return false;
            }
        });
        holder.tvContent.setTag(position);
        // Clicks are forwarded only for messages with a nativePath; those same messages get the
        // appended link text in initMsgType.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCLickListener != null) {
                    if (StringUtil.isNotNull(chatMsgEntity.getNativePath())) {
                        onItemCLickListener.onUrlMsgClick(chatMsgEntity.getNativePath());
                    }
                }
            }
        });
    }

    public interface OnItemCLickListener {
        void onHeadIconClick(String openfireId, boolean isMine, int position);

        void onUrlMsgClick(String url);

        void onContentLongClick(ChatMsgEntity entity, int position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Incoming messages map to the left layout, and all others map to the right layout.
        ChatMsgEntity entity = dataList.get(position);
        return entity.isComMsg() ? IMsgViewType.IM_COM_MSG : IMsgViewType.IM_TO_MSG;
    }

    interface IMsgViewType {
        int IM_COM_MSG = 0;
        int IM_TO_MSG = 1;
    }

    /**
     * viewType is fixed at creation, and onBindViewHolder uses it to decide how the avatar is
     * filled.
     */
    class MViewHolder extends RecyclerView.ViewHolder {
        private final int viewType;
        private TextView tvSendTime;
        private TextView tvContent;
        private TextView tv_time_long;
        private LinearLayout llChatContent;
        private ProgressBar progressBar;
        private ImageView ivUserHead;
        private ImageView iv_voice_sign;
        private ImageView iv_content_pic;
        private ImageView iv_msg_state_failed;

        public MViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            findView();
        }

        private void findView() {
            tvSendTime = (TextView) itemView.findViewById(R.id.tv_sendtime);
            tvContent = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            iv_voice_sign = (ImageView) itemView.findViewById(R.id.iv_voice_sign);
            ivUserHead = (ImageView) itemView.findViewById(R.id.iv_userhead);
            llChatContent = (LinearLayout) itemView.findViewById(R.id.ll_chatcontent);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            iv_content_pic = (ImageView) itemView.findViewById(R.id.iv_content_pic);
            iv_msg_state_failed = (ImageView) itemView.findViewById(R.id.iv_msg_state_failed);
            tv_time_long = (TextView) itemView.findViewById(R.id.tv_time_long);
        }
    }

    /**
     * msgType must be a decimal integer string; anything else makes parseInt throw. Types 1 and 2
     * leave every view as it was.
     */
    private void initMsgType(ChatMsgEntity chatMsgEntity, String msgType, MViewHolder holder) {
        switch (Integer.parseInt(msgType)) {
            case 0:

                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tv_time_long.setVisibility(View.GONE);
                holder.iv_content_pic.setVisibility(View.GONE);
                holder.iv_voice_sign.setVisibility(View.GONE);
                holder.tvSendTime.setText(chatMsgEntity.getDate());
                String chatMsgStr = chatMsgEntity.getText();

                // The text is run through FaceConversionUtilForDevice, and the resulting spans
                // replace the raw message text.
                SpannableString spannableString = FaceConversionUtilForDevice.getInstace()
                        .getExpressionString(contextWeakReference.get(), chatMsgStr);
                holder.tvContent.setText(spannableString);

                if (StringUtil.isNotNull(chatMsgEntity.getNativePath())) {
                    Context context = contextWeakReference.get();

                    // If the Context is gone, the break also skips clearing the llChatContent
                    // click listener below.
                    if (context == null) {
                        break;
                    }
                    // The link text comes from a string resource, is underlined and coloured green
                    // across its full length, and is appended after the message.
                    SpannableString sps = new SpannableString(context.getString(R.string._n_detail));
                    sps.setSpan(new UnderlineSpan(), 0, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sps.setSpan(new ForegroundColorSpan(
                                    contextWeakReference.get().getResources().getColor(R.color.primary_green)),
                            0, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvContent.append(sps);
                }
                holder.llChatContent.setOnClickListener(null);
                break;
            case 1:
            case 2:
                break;
            default:
                holder.iv_content_pic.setVisibility(View.GONE);
                holder.iv_voice_sign.setVisibility(View.GONE);
                holder.llChatContent.setOnClickListener(null);
                break;
        }
    }

    public String getLogoPath(String devStatus) {
        String result = null;
        SharedPrefHelper sharePreHelper = SharedPrefHelper.getInstance();
        String domin = sharePreHelper.getServerAddress();
        String port = sharePreHelper.getServerAddressPort();
        if (logoMap != null) {
            String list = "off";
            if ("A002".equals(devStatus)) {
                list = "off";
            } else if ("A003".equals(devStatus)) {
                list = "onl";
            } else if ("A004".equals(devStatus)) {
                list = "act";
            }
            String mmPath = logoMap.get(list);
            if (!StringUtil.isNullOrEmpty(mmPath)) {
                result = String.format(Locale.CANADA, "http://%s:%s/%s", domin, port, mmPath);
            }

        }
        return result;
    }

    /**
     * Runs on a new thread and skips the fetch once headDrawable exists. A found image is sent
     * through onNext with no completion afterwards, and errors are passed to an empty handler.
     */
    private void imLoadMimeHeader(final String openFireId) {
        Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {

                if (defaultHeader == null) {
                    defaultHeader = contextWeakReference.get().getResources().getDrawable(R.drawable.default_avatar);
                }
                if (headDrawable != null) {
                    subscriber.onCompleted();
                    return;
                }
                XMPPConnection connection = XmppConnection.getConnection(false);

                Drawable d = DoOpenfireUtil.getUserImage(connection, openFireId);
                if (d != null) {
                    subscriber.onNext(d);
                } else {
                    subscriber.onCompleted();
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

                    // Runs on the main thread, so the field write and the full refresh happen
                    // there.
                    @Override
                    public void onNext(Drawable drawable) {
                        headDrawable = drawable;
                        notifyDataSetChanged();
                    }
                });
    }

    public void setImgBaseUrl(String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            imgBaseUrl = null;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            imgBaseUrl = url;
        } else {
            SharedPrefHelper sharePreHelper = SharedPrefHelper.getInstance();
            String domin = sharePreHelper.getServerAddress();
            String port = sharePreHelper.getServerAddressPort();
            imgBaseUrl = String.format(Locale.CHINA, "http://%s:%s/%s", domin, port, url);
        }
    }

    public void setLogoMap(HashMap<String, String> map) {
        logoMap = map;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevStatus(String devStatus) {
        LogUtil.log(getClass(), "setDevStatus : " + devStatus);
        this.devStatus = devStatus;
    }

    /**
     * Falls back to "A002" and stores that value when no status has been set; the rendering code
     * reads the field directly instead.
     */
    public String getDevStatus() {
        if (StringUtil.isNullOrEmpty(devStatus)) {
            devStatus = "A002";
        }
        return devStatus;
    }

    public void setBigType(String bigType) {
        this.bigType = bigType;
    }

    public String getBigType() {
        return bigType;
    }

    /**
     * Passes the raw field, so a null status still resolves to the "off" entry in getLogoPath.
     */
    public String getCurrentLogoPath() {
        return getLogoPath(devStatus);
    }

    public void setOnItemCLickListener(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    /**
     * Readable database, queried on the background threads that setDeviceLogo starts.
     */
    private SQLiteDatabase db;
    private final SharedPrefHelper spf;

    /**
     * 读取数据库的方法
     *
     * @param devId 设备id
     */
    public void setDeviceLogo(final int position, final ImageView iv, final String devId,
                              final String devStatueID, final String devTypeID) {
        // Looks up the device row for the current user. The length of the result array tells the
        // main-thread handler which path to take: one element is a logo URL built by CommonUtil
        // from the status and the device's own logo map, and two elements are the big type and
        // device type used to pick a bundled icon.
        Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                FamilyPanelBean deviceLastUsed = TableUniteDevice.querySingleForLogoByDevTypeID(
                        db, spf.getUserId(), devId, devTypeID);
                // With no matching row, the error path shows the status-only default icon.
                if (deviceLastUsed == null) {
                    subscriber.onError(new Exception());
                    return;
                }
                HashMap<String, String> logoMap = deviceLastUsed.getLogoMap();
                String[] result;
                if (logoMap == null || logoMap.isEmpty()) {
                    result = new String[]{deviceLastUsed.getBigType(), deviceLastUsed.getDevType()};
                } else {
                    result = new String[]{CommonUtil.getLogoPath(devStatueID, logoMap)};
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String[]>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Context context = contextWeakReference.get();
                        // The tag check drops results for a view that has since been rebound to
                        // another position.
                        if (context != null && position == (int) iv.getTag()) {
                            LogUtil.log(getClass(), "未找到相关的设备红外信息");
                            int imageDefault = DeviceTypeUtil.getDeviceIcon(context, devStatueID, null, null);
                            iv.setImageResource(imageDefault);
                        }
                    }

                    @Override
                    public void onNext(String[] result) {
                        Context context = contextWeakReference.get();
                        if (context != null && position == (int) iv.getTag()) {
                            // A one-element result with an empty path leaves the image as it is.
                            if (result.length == 1 && StringUtil.isNotNull(result[0])) {
                                Picasso.with(context).load(result[0])
                                        .placeholder(R.drawable.mydevice_chazuo_n).error(R.drawable.mydevice_chazuo_n)
                                        .into(iv);
                            } else if (result.length == 2) {
                                int imageDefault = DeviceTypeUtil.getDeviceIcon(context,
                                        devStatueID, result[1], result[0]);
                                iv.setImageResource(imageDefault);
                            }

                        }
                    }
                });
    }

}
