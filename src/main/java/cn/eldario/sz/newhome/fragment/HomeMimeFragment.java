package cn.eldario.sz.newhome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.newhome.activity.FeedbackActivity;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.newhome.activity.SystemMsgActivity;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.setting.activity.AboutUs;
import cn.eldario.sz.setting.activity.SettingActivity;
import cn.eldario.sz.util.AppInfoUtil;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DoOpenfireUtil;
import cn.eldario.sz.util.ImageUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;

public class HomeMimeFragment extends Fragment {

    @InjectView(R.id.tv_nickname)
    TextView tv_nickname;
    @InjectView(R.id.image_photo)
    ImageView image_photo;
    @InjectView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @InjectView(R.id.tv_system_msg_dot)
    TextView tvSystemMsgDot;

    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/chakonger/Camera");
    private HomeFragmentActivity mActivity;
    private File mCurrentPhotoFile;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Drawable drawable = (Drawable) msg.obj;
                    image_photo.setImageDrawable(drawable);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);

        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HomeFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_mine, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //显示当前版本
        tvCurrentVersion.setText(String.format("%s%s", mActivity.getString(R.string._current_version),
                AppInfoUtil.getAppVersionName(mActivity)));

        // 获取当前登陆的用户名
        tv_nickname.setText(SharedPrefHelper.getInstance().getCurrentAccount().replace("ckrhu_", ""));
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                XMPPConnection connection = XmppConnection.getConnection(false);
                Drawable userImage = DoOpenfireUtil.getUserImage(connection, mActivity.softApplication.getOpenFireUid());
                if (userImage != null) {
                    mHandler.obtainMessage(1, userImage).sendToTarget();
                }
            }
        });
        long unreadCount = SystemMsgDao.getUnreadCount(mActivity.db, SharedPrefHelper.getInstance().getCurrentAccount(), "0");
        if (unreadCount > 0)
            showSystemMsgDot();
        else
            hideSystemMsgDot();
    }

    /**
     * 关于
     */
    @OnClick(R.id.tv_about_us)
    public void aboutUs() {
        Intent intent = new Intent(mActivity, AboutUs.class);
        startActivity(intent);
    }

    /**
     *   切换日志输出
     *   long click setting for log
     */
    @OnLongClick(R.id.tv_setting)
    public boolean switchLog() {
        LogUtil.isLog = !LogUtil.isLog;
        return true;
    }

    /**
     * 问题反馈
     */
    @OnClick(R.id.rl_feedback)
    public void feedBack() {
        Intent intent = new Intent(mActivity, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * 系统消息
     */
    @OnClick(R.id.ll_item)
    public void turnToSystemMsg() {
        if (CommonUtil.canClickItem()) {
            Intent intent = new Intent(mActivity, SystemMsgActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 选择头像
     */
    @OnClick(R.id.relative_photo)
    public void pickPhoto(View view) {
        doPickPhotoFromGallery();
    }

    /**
     * 网站介绍
     */
    @OnClick(R.id.tv_online_website)
    public void turnToWebsite(View v) {
        Uri uri = Uri.parse(mActivity.getString(R.string._home_web));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 设置
     */
    @OnClick(R.id.tv_setting)
    public void turnToSetting() {
        Intent intent = new Intent(mActivity, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 空中问药
     */
    @OnClick(R.id.tv_online_medical)
    public void airOnlieMedical() {

    }


    /**
     * 从图库选择图片
     */
    protected void doPickPhotoFromGallery() {
        try {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照片命名
            final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
            mActivity.startActivityForResult(intent, HomeFragmentActivity.PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            mActivity.showToastHandle("not find photo");
        }
    }

    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
                Locale.CHINA);
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 拍照的Intent，照片保存到指定文件
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    public static Intent getPhotoPickIntent(File f) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        return intent;
    }

    /**
     * 显示头像
     */
    public void showHeader(final File photofile) {
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (photofile != null) {
                        String filePath = photofile.getAbsolutePath();// 获取相片的保存路径
                        Bitmap bt = ImageUtil.getBitmapByPath(filePath);
                        image_photo.setImageBitmap(bt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查新版本
     */
    @OnClick(R.id.ll_check_version)
    public void checkVersion(View v) {
        //标识显示进度条
        mActivity.needShow = true;
        mActivity.showProgress(getString(R.string._version_check));
        //检查版本
        mActivity.checkAppVersion("THIRD");
    }


    public void showSystemMsgDot(){
        if(tvSystemMsgDot != null)
            tvSystemMsgDot.setVisibility(View.VISIBLE);
    }

    public void hideSystemMsgDot(){
        if(tvSystemMsgDot != null)
            tvSystemMsgDot.setVisibility(View.INVISIBLE);
    }
}
