/*
 * Shows the current account's system messages in a list, read from the database through
 * SystemMsgDao and drawn by SystemMsgAdapter. Tapping a row marks it read in memory and in the
 * database, then redraws the list. If the row has a URL, the tap also opens it in WebActivity.
 * Showing the screen cancels the pending system-message notification through the chat service
 * binder.
 */
package cn.eldario.sz.newhome.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.newhome.adapter.SystemMsgAdapter;
import cn.eldario.sz.newhome.database.SystemMsgBean;
import cn.eldario.sz.newhome.database.SystemMsgDao;
import cn.eldario.sz.service.ChatService;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.List;

/**
 * 系统消息 Activity
 *
 */
public class SystemMsgActivity extends BaseActivity {

	@InjectView(R.id.listview)
	ListView mListView;

	/**
	 * This is the same list instance that is handed to the adapter, so changes to its beans appear
	 * on the next redraw.
	 */
	private List<SystemMsgBean> systemMsgList;

	@Override
	public void setContentLayout() {
		LogUtil.log("------------- Enter SystemMsgActivity -------------");
		setContentView(R.layout.activity_system_msg);
		// Injection has to come after setContentView, since the views are looked up in the
		// inflated layout.
		ButterKnife.inject(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.log("SystemMsgActivity onNewIntent ------- ");
	}

	@Override
	public void initView() {
		setTitle(getString(R.string._system_msg));
	}

	@Override
	public void dealLogicAfterInitView() {

		View emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_empty, null);
		// Inflated with no parent, the empty view has no layout params, so full-size ones are set
		// before it is added next to the list; setEmptyView then shows it only while the adapter
		// reports zero items.
		emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((ViewGroup) mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);

		systemMsgList = SystemMsgDao.getAll(db, sharedp.getCurrentAccount(), "0");
		SystemMsgAdapter systemMsgAdapter = new SystemMsgAdapter(this, systemMsgList);
		mListView.setAdapter(systemMsgAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SystemMsgBean mSystemMsgBean = (SystemMsgBean) mListView.getAdapter().getItem(position);
				// The bean is the adapter's own object, and the adapter draws only status "2" as
				// unread, so "1" turns this row gray and drops the badge once notifyDataSetChanged
				// runs.
				mSystemMsgBean.setStatus("1");
				String url = mSystemMsgBean.getUrl();
				if (StringUtil.isNotNull(url)) {
					Intent intent = new Intent(SystemMsgActivity.this,WebActivity.class);
					intent.putExtra(WebActivity.EXTRA_URL, mSystemMsgBean.getUrl());
					startActivity(intent);
				}
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();

				changeOneHealthMsgStatus(mSystemMsgBean);
			}
		});

		cancelSystemNotify();

	}

	/**
	 * 取消推送显示通知
	 */
	private void cancelSystemNotify() {
		ChatServiceHandler mChatServiceHandler = ChatServiceHandler.getInstance();
		ChatService.ChatBinder mChatBinder = mChatServiceHandler.getBinder();
		// When the handler has no binder, nothing is cancelled and the notification stays.
		if (mChatBinder != null) {
			mChatBinder.cancelSystemNotify(ChatService.SYSTEM_NOTIFY_ID);
		}
	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}

	@Override
	public void onClickEvent(View view) {

	}

	/**
	 * 改变一条健康消息或系统消息的阅读状态
	 */
	private void changeOneHealthMsgStatus(SystemMsgBean bean) {
		// Stores the read state by message id, so it holds when the list is loaded again; the
		// in-memory bean was already updated for display.
		SystemMsgDao.modefySystemMsgState(db, "1", bean.getMsgId());
	}

}
