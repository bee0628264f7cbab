/*
 * Edits a friend's remark and description. The friend, current nickname and description come from
 * the intent. On confirm, an empty remark is rejected. Otherwise the remark is saved to the local
 * database under the friend's ID and the current openfire uid, and the remark and description go
 * back to the caller with result code 1. While the description is edited, a counter shows how many
 * of 200 characters remain.
 */
package cn.eldario.sz.friend.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.eldario.sz.R;
import cn.eldario.sz.contactlist.bean.FriendInfo;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.db.AppDataBaseHelper;
import cn.eldario.sz.util.StringUtil;

/**
 * 好友备注界面
 */
public class FriendMark extends BaseActivity implements TextWatcher {

	private View common_comp;
	private TextView tv_count;
	private EditText et_remark;
	private EditText et_desc;
	private LinearLayout ll_desc;
	private String desc;
	private String nickname;
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private String remark;
	private FriendInfo friendInfo;
	/**
	 * FriendInfoActivity acts only on result code 1.
	 */
	private int resultCode = 1;

	@Override
	public void setContentLayout() {
		this.setContentView(R.layout.layout_friend_mark);
	}

	@Override
	public void dealLogicBeforeInitView() {
		friendInfo = getIntent().getParcelableExtra("friendInfo");
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = AppDataBaseHelper.getInstance(this).getWritableDatabase();
		desc = getIntent().getStringExtra("desc");
		nickname = getIntent().getStringExtra("nickname");
	}

	@Override
	public void initView() {
		setTitle(getString(R.string._title_note));
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_remark = (EditText) findViewById(R.id.et_remark);
		ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
		tv_count = (TextView) findViewById(R.id.tv_count);
		common_comp = findViewById(R.id.tv_common_comp);
	}

	@Override
	public void dealLogicAfterInitView() {
		common_comp.setVisibility(View.VISIBLE);
		common_comp.setOnClickListener(this);
		// The nickname extra must not be null. The "ckrhu_" prefix is stripped before editing.
		et_remark.setText(nickname.replace("ckrhu_",""));
		et_desc.setText(desc);
		// The listener is attached after the preset description is written, so the counter first
		// updates on an edit.
		et_desc.addTextChangedListener(this);
		et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v , boolean hasFocus) {
				if (hasFocus) {
					ll_desc.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					ll_desc.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.tv_common_back:
				this.finish();
				break;
			case R.id.tv_common_comp:
				remark = et_remark.getText().toString();
				desc = et_desc.getText().toString();
				// Only the remark is required; an empty description is accepted and returned.
				if (StringUtil.isNullOrEmpty(remark)) {
					Toast.makeText(getApplicationContext(), R.string._n_content_not_null, Toast.LENGTH_SHORT).show();
					break;
				}
				// The saved record sets only type, nickname and friend ID; other FriendInfo fields
				// keep their defaults.
				FriendInfo temp = new FriendInfo();
				temp.type = FriendInfo.FRIEND_TYPE_PERSON;
				temp.nickname = remark;
				temp.friendId = friendInfo.getFriendId();
				dbHelper.saveFriendInfo(db, temp, softApplication.openFireUid);
				Intent intent = new Intent();
				intent.putExtra("remark", remark);
				intent.putExtra("desc", desc);
				setResult(resultCode, intent);
				finish();
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s , int start , int count , int after) {

	}

	@Override
	public void onTextChanged(CharSequence s , int start , int before , int count) {
		// Remaining characters out of 200: a 35-character description shows "165".
		tv_count.setText((200 - s.length()) + "");
	}

}
