/*
 * Shows a group's name, taken from the "groupName" extra, with a group icon. Taps on the back
 * button, the photo row and the member row all go through onClickEvent.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.framework.cacheimage.NetWorkImageView;

public class GroupInfoActivity extends BaseActivity {
	private TextView tv_group_name;

	private String groupName;

    private NetWorkImageView nwiv_class_head_icon;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.group_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Read before the views exist; initView then sets it as the title text.
		groupName = getIntent().getStringExtra("groupName");
	}

	@Override
	public void initView() {
        findViewById(R.id.btn_go_back).setOnClickListener(this);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_name.setText(groupName);

        nwiv_class_head_icon = (NetWorkImageView) findViewById(R.id.nwiv_class_head_icon) ;
		nwiv_class_head_icon.loadBitmap("", R.drawable.icon_group, true);

		// Both rows use the activity itself as listener, so their clicks arrive in onClickEvent
		// keyed by view id.
		findViewById(R.id.rl_class_photo).setOnClickListener(this);
		findViewById(R.id.rl_class_member).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        // Each handled id maps to one action: back finishes the activity, and the photo and member
        // rows go to turnToGroupPhotoAlbum and turnToGroupMember.
        switch (v.getId()){
            case R.id.btn_go_back:
                finish();
                break;
            case R.id.rl_class_photo :
                turnToGroupPhotoAlbum();
                break ;
            case R.id.rl_class_member :
                turnToGroupMember();
                break ;
        }
    }

    private void turnToGroupPhotoAlbum(){


    }

	private void turnToGroupMember() {

	}
}
