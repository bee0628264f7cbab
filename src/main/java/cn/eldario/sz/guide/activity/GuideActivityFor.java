/*
 * Final guide step: the user picks a chat style from a list. On confirm, the choice is posted to
 * the server on a background thread, the show-guide flag is cleared, and Home opens with the other
 * activities cleared. When the views are set up, it asks ChatServiceHandler for the chat binder
 * and starts its back-get thread once. Device change events whose id matches the devId extra are
 * routed through SubInterfaceHandler. The back key leaves the same way as confirm but sends no
 * style.
 */
package cn.eldario.sz.guide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.activity.SubDeviceStatuesActivity;
import cn.eldario.sz.framework.network.HttpRequestUtil;
import cn.eldario.sz.guide.adapter.GuideForListViewAdapter;
import cn.eldario.sz.newhome.activity.HomeFragmentActivity;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.BinderListener;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;
import cn.eldario.sz.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class GuideActivityFor extends SubDeviceStatuesActivity {
    private GuideForListViewAdapter mAdapter;
    private int screenWidth;
    private ListView mListView;
    private TextView tv_top;
    /**
     * Message code posted to mInterfaceHandler when a change event names the device held in devId.
     */
    private static final int DISSMISS_QUICK_DIALOG = 0x1001;

    /**
     * Device id from the launching intent's devId extra. If it is null, no change event matches in
     * refreshDeviceInfo.
     */
    private String devId;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_guide_fragment_4);
    }

    @Override
    public void dealLogicBeforeInitView() {

        // Installs the subclass handler so every message first passes the canGoNext check.
        mInterfaceHandler = new SubInterfaceHandler(this);

        devId = getIntent().getStringExtra("devId");
        CommonUtil.queryFamily();
    }

    @Override
    public void initView() {
        findViewById(R.id.guide_button_4).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.guide_listview);
        tv_top = (TextView) findViewById(R.id.tv_top);
    }

    @Override
    public void dealLogicAfterInitView() {
        tv_top.setText("控控需要知道您说话的风格~");
        screenWidth = DensityUtil.getWidth(getApplicationContext());
        // The list gets the same 25/27 ratio of screen width as the other guide images; for
        // example, 1080 px gives 1000 px.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 25 / 27);
        mListView.setLayoutParams(params);

        mAdapter = new GuideForListViewAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("item click");
                // The selection lives in the adapter and is read back when the confirm button is
                // pressed.
                mAdapter.setCurrentSelectedItem(position);
            }
        });
        ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
        // The listener unregisters itself after its first success, so initBackGetThread(true) runs
        // only once for this registration.
        BinderListener binderListener = new BinderListener() {
            @Override
            public void bindSucceed(IBinder binder, String json) {
                ChatService.ChatBinder mChatBinder = (ChatService.ChatBinder) binder;

                mChatBinder.initBackGetThread(true);
                mChatServiceHandler.unregisterCallBack(this);
            }
        };
        // The listener is registered before getBinder is requested, so the binder reply has a
        // receiver.
        mChatServiceHandler.registerCallBack(binderListener);
        mChatServiceHandler.getBinder();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.guide_button_4:
                sharedp.setShowGuide(false);
                // The selected position indexes TYPE_INT: 0 sends "1", 1 sends "7" and 2 sends
                // "0". A position outside 0..2 throws ArrayIndexOutOfBoundsException.
                changeChatStyle(TYPE_INT[mAdapter.getCurrentSelectedItem()]);
                Intent intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
                startActivity(intent);
                // Home is started before the stack is cleared and this screen finishes, so the
                // guide screens do not stay beneath it.
                softApplication.clearAllActivity();
                finish();
                break;
        }
    }

    private void changeChatStyle(final String wordSeq) {
        // With no network device available nothing is sent, and the chosen style is dropped.
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            // A new cached pool is created per call; it keeps the blocking HTTP POST off the UI
            // thread.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The request body has the form {CMD, sender, IMGroup:"", set:{mainFamilyID,
                    // wordSeq}}, and the user and family ids come from the application's current
                    // user info.
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "F8A0");
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    JSONObject setJb = new JSONObject();
                    setJb.put("mainFamilyID", softApplication.getUserInfo().familyId);
                    setJb.put("wordSeq", wordSeq);
                    jb.put("set", setJb);
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (StringUtil.isNullOrEmpty(response)) {
                    }
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshDeviceInfo(int type, String... argus) {
        switch (type) {
            case RECEIVER_TYPE_CHANGE:

                // The device id is the fourth argument, so callers must pass at least four values
                // for RECEIVER_TYPE_CHANGE.
                String devID = argus[3];
                if (devID.equals(devId)) {
                    mInterfaceHandler.obtainMessage(DISSMISS_QUICK_DIALOG).sendToTarget();
                }

                break;
        }
    }

    /**
     * Maps list positions to the wordSeq values sent by changeChatStyle; its length must match the
     * adapter's item count.
     */
    private static final String[] TYPE_INT = {"1", "7", "0"};

    private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {
        public SubInterfaceHandler(Activity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving when canGoNext() is false are dropped before the base handler sees
            // them.
            if (!canGoNext()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case DISSMISS_QUICK_DIALOG:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the guide like the confirm button but does not call changeChatStyle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sharedp.setShowGuide(false);
            Intent intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
            startActivity(intent);
            softApplication.clearAllActivity();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
