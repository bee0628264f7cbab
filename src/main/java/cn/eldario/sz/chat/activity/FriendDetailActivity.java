/*
 * Shows one contact's detail page. The "friendId" extra is normalised, the local friend record is
 * looked up, and a placeholder avatar is chosen: either the default avatar or a device icon picked
 * from the record's device type. initView fills the title bar, photo, nickname, id and, for device
 * pages, the type rows from these fields. dealLogicAfterInitView then fetches the vCard and the
 * contact's server image on an executor thread, stores them in vCard and fimage, and posts
 * GETFIMAGE so that mHandler, on the thread that created it, puts the fetched image and
 * description on screen.
 */
package cn.eldario.sz.chat.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.FormatTools;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

public class FriendDetailActivity extends BaseActivity
{
	private String friendId;
	private ImageView frienddetailxml_photo;
	private TextView tv_frienddetailxml_nickname;
	private Drawable fimage;
	private XMPPConnection connection;
	private TextView tv_frienddetailxml_desc;
	private VCard vCard;
	private FriendInfo friendInfo;
    private TextView tv_frienddetailxml_kongkonghao;
    private TextView tv_frienddetailxml_kongkonghao2;
    private TextView frienddetailxml_add;
    private TextView frienddetailxml_add2;
	protected static final int GETFIMAGE = 1000;
	private LinearLayout main_title_back_linear;
	private TextView main_title_title;
    /**
     * Stays "1" unless dealLogicBeforeInitView marks the id with "2"; both the icon choice and
     * initView's extra rows branch on it.
     */
    private String pagetype = "1";
    /**
     * Fallback device type used whenever the friend record is missing or has an empty device type;
     * it leads to the same icon as the final else branch.
     */
    private String grouptype = "插座";

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.frienddetailxml);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		friendId = getIntent().getStringExtra("friendId");
        // An id counts as a device when it contains Constants.CKRLVAU or is exactly 15 characters
        // long. Only the literal "ckrlvau_" prefix is stripped, so a 15-character id without it is
        // kept as is.
        if(friendId.contains(Constants.CKRLVAU)||friendId.length()==15)
        {
            friendId = friendId.replace("ckrlvau_","");
            pagetype = "2";
        }
		// The lookup runs after the prefix is removed, so the database is queried with the bare
		// id; friendInfo is null when no record matches, and every later use checks for that.
		friendInfo = appDataBaseHelper.getFriendInfoByFid(db, friendId,
				softApplication.getOpenFireUid());
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.default_avatar);
        try {
            int imagedefault;
            // A device icon replaces the default avatar when the record's mood is "1101", or when
            // there is no record but the id was classified as a device above.
            if((friendInfo != null && "1101".equals(friendInfo.getMood()))||(friendInfo == null&&"2".equals(pagetype)))
            {
                String devtype;
                if(friendInfo != null&&friendInfo.getDevType()!=null&&!"".equals(friendInfo.getDevType()))
                {
                    devtype=friendInfo.getDevType();
                }else {
                    devtype=grouptype;
                }

                // The first two types need an exact match and the rest a substring match, and the
                // first hit wins. The "电视机顶盒" test must stay above the "电视" test, because the
                // longer string contains the shorter one and would otherwise get its icon.
                if("空调".equals(devtype))
                    imagedefault=R.drawable.mydevice_kongtiao_n;
                else if("台灯".equals(devtype))
                    imagedefault=R.drawable.mydevice_dengpao_n;
                else if(devtype.contains("手机充电器"))
                    imagedefault=R.drawable.mydevice_chongdianqi_n;
                else if(devtype.contains("普通电风扇"))
                    imagedefault=R.drawable.mydevice_dianfengshan_n;
                else if(devtype.contains("电视机顶盒"))
                    imagedefault=R.drawable.mydevice_dianshihezi_n;
                else if(devtype.contains("电视"))
                    imagedefault=R.drawable.mydevice_dianshiji_n;
                else if(devtype.contains("普通洗衣机"))
                    imagedefault=R.drawable.mydevice_xiyiji_n;
                else if(devtype.contains("遥控电风扇"))
                    imagedefault=R.drawable.mydevice_yaokongfengshan_n;

                else if(devtype.contains("遥控音箱"))
                    imagedefault=R.drawable.mydevice_yaokongyinxiang_n;
                else if(devtype.contains("DVD播放器"))
                    imagedefault=R.drawable.mydevice_bofangqi_n;

                else if(devtype.contains("空气净化器"))
                    imagedefault=R.drawable.mydevice_kongqijinghua_n;
                else if(devtype.contains("玩具"))
                    imagedefault=R.drawable.mydevice_wanju_n;
                else if(devtype.contains("热水器"))
                    imagedefault=R.drawable.mydevice_reshuiqi_n;
                else if(devtype.contains("饮水机"))
                    imagedefault=R.drawable.mydevice_yinshuiji_n;
                else if(devtype.contains("冰箱"))
                    imagedefault=R.drawable.mydevice_dianbingxiang_n;
                else if(devtype.contains("插座"))
                    imagedefault=R.drawable.mydevice_chazuo_n;
                else
                    imagedefault=R.drawable.mydevice_chazuo_n;

                // An exception while choosing or decoding is only printed, and bitmap keeps the
                // default avatar decoded before the try.
                bitmap = BitmapFactory.decodeResource(this.getResources(),
                        imagedefault);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// This placeholder is what initView shows until the background fetch replaces fimage.
		fimage = FormatTools.getInstance().bitmap2Drawable(bitmap);
	}

	@Override
	public void initView()
	{
		main_title_back_linear = (LinearLayout)findViewById(R.id.main_title_back_linear) ;
		main_title_title = (TextView)findViewById(R.id.main_title_title) ;
		main_title_title.setText("详细资料");
		main_title_back_linear.setOnClickListener(this);
		frienddetailxml_photo = (ImageView) findViewById(R.id.frienddetailxml_photo);
		tv_frienddetailxml_nickname = (TextView) findViewById(R.id.tv_frienddetailxml_nickname);
		tv_frienddetailxml_desc = (TextView) findViewById(R.id.tv_frienddetailxml_desc);
        frienddetailxml_add=(TextView)findViewById(R.id.frienddetailxml_add);
        tv_frienddetailxml_kongkonghao=(TextView)findViewById(R.id.tv_frienddetailxml_kongkonghao);
        tv_frienddetailxml_kongkonghao2=(TextView)findViewById(R.id.tv_frienddetailxml_kongkonghao2);
        frienddetailxml_add2=(TextView)findViewById(R.id.frienddetailxml_add2);
		frienddetailxml_photo.setImageDrawable(fimage);
		// The nickname first shows the id without any "ckrhu_" prefix. It is overwritten only when
		// the record has a non-null nickname, which gets the same prefix removal.
		tv_frienddetailxml_nickname.setText(friendId.replace("ckrhu_", ""));
		if (friendInfo != null && StringUtil.isNotNull(friendInfo.nickname)){
            tv_frienddetailxml_nickname.setText(friendInfo.nickname.replace("ckrhu_", ""));
		}
        tv_frienddetailxml_kongkonghao.setText(friendId.replace("ckrhu_", ""));
        // Device pages relabel the second id row and the add row, and show the device type
        // resolved as in the icon choice, falling back to grouptype.
        if("2".equals(pagetype)){
            String type;
            if(friendInfo != null&&friendInfo.getDevType()!=null&&!"".equals(friendInfo.getDevType()))
            {
                type=friendInfo.getDevType();
            }else {
                type=grouptype;
            }
            tv_frienddetailxml_kongkonghao2.setText("序列号");
            frienddetailxml_add2.setText("类型");
            frienddetailxml_add.setText(type);
        }
	}

	@Override
	public void dealLogicAfterInitView()
	{
		// Network calls run on the shared executor, off the UI thread; results come back to the
		// views only through mHandler.
		ExecutorHelper.getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				connection = XmppConnection.getConnection(false);
				try
				{
					// vCard is assigned before the image fetch, so it is set whenever GETFIMAGE is
					// posted. An exception in either call skips the message and leaves the
					// placeholder on screen.
					vCard = DoOpenfireUtil.getVcard(connection);
					XMPPConnection connection = XmppConnection
							.getConnection(false);
					fimage = DoOpenfireUtil.getUserImage(connection, friendId);
					if (!"".equals(fimage) && fimage != null)
					{
						// mHandler handles this message on the thread that built the activity, so
						// the views are changed there rather than on the executor thread.
						mHandler.obtainMessage(GETFIMAGE).sendToTarget();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId())
		{
		case R.id.main_title_back_linear:
			// The back row closes the page; any other id falls to default and does nothing.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Built as a field, so it binds to the Looper of the thread constructing the activity.
	 * GETFIMAGE is the only message it acts on; every message is also passed to the superclass.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case GETFIMAGE:
				frienddetailxml_photo.setImageDrawable(fimage);
				tv_frienddetailxml_desc.setText(vCard.getUserDesc(friendId));
				break;

			}
			super.handleMessage(msg);
		}
	};
}
