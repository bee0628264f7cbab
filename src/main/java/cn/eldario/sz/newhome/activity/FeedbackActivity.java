/*
 * A screen where the user types feedback and sends it through the Umeng feedback SDK. Once the
 * views are set up, dealLogicAfterInitView creates the FeedbackAgent, loads or creates the user
 * info and stores the current account as its phone contact, then pushes that update from the
 * shared executor. The commit button adds the text to the agent's default conversation and syncs
 * it, with a progress indicator shown until the reply callback clears it.
 */
package cn.eldario.sz.newhome.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.network.ExecutorHelper;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    @InjectView(R.id.et_content)
    EditText etContent;

    /**
     * Created in dealLogicAfterInitView and used by saveUserInfo and feedBack, so feedBack needs
     * that method to have run first.
     */
    private FeedbackAgent agent;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_feedback);
        ButterKnife.inject(this);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        setTitle("意见反馈");
    }

    @Override
    public void dealLogicAfterInitView() {
        agent = new FeedbackAgent(this);
        UserInfo info = agent.getUserInfo();
        if (info == null)
            info = new UserInfo();
        saveUserInfo(info);
    }

    private void saveUserInfo(UserInfo info) {
        // An existing contact map is kept, and only its phone entry is overwritten with the
        // current account.
        Map<String, String> contact = info.getContact();
        if (contact == null)
            contact = new HashMap<String, String>();
        contact.put("phone", sharedp.getCurrentAccount());
        info.setContact(contact);
        agent.setUserInfo(info);
        // updateUserInfo runs on the shared executor instead of the calling thread, and its result
        // is only logged.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            public void run() {
                boolean result = agent.updateUserInfo();
                LogUtil.log("result :" + result);
            }
        });
    }

    @Override
    public void onClickEvent(View view) {

    }

    @OnClick(R.id.tv_common_back)
    public void turnBack() {
        finish();
    }

    @OnClick(R.id.btn_commit)
    public void feedBack() {
        String content = etContent.getText().toString();
        // Empty input shows a toast and returns before any progress or network step. Otherwise the
        // soft keyboard is hidden first.
        if (StringUtil.isNullOrEmpty(content)) {
            showToastHandle("反馈内容不能为空");
            return;
        }else {
            CommonUtil.hideSoftKey(this);
        }
        showProgress("反馈发送中...");
        // The text is added as a user reply before sync is called. The progress indicator and the
        // text box are cleared only in onReceiveDevReply, while onSendUserReply only logs.
        Conversation conversation = agent.getDefaultConversation();
        conversation.addUserReply(content);
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                LogUtil.log("---- onSendUserReply -----");
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                LogUtil.log("---- onReceiveDevReply -----");
                showToastHandle("感谢您的反馈，我们会尽快处理！");
                etContent.setText("");
                dismissProgress();
            }
        });
    }

}
