/*
 * Screen that explains device icons: it sets the title, lets the back label close the activity,
 * and fills three image views with the icons DeviceTypeUtil returns for status codes A002, A003
 * and A004. All three calls pass the same type "KG" and a null third argument, so only the status
 * code differs between them.
 */
package cn.eldario.sz.qalist.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.aircmd.DeviceTypeUtil;
import cn.eldario.sz.framework.activity.LvBaseActivity;

/**
 * 功能描述：设备图标说明
 * <p>
 * 说明聊天中设备头像的三种状态：失联（A002）、在线（A003）、运行中（A004）。
 */
public class AboutDeviceIconActivity extends LvBaseActivity implements View.OnClickListener {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_about_device_icon);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string.device_about_icon);
		findViewById(R.id.tv_common_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		((ImageView) findViewById(R.id.iv_icon_offline))
				.setImageResource(DeviceTypeUtil.getDeviceIcon(this, "A002", null, "KG"));
		((ImageView) findViewById(R.id.iv_icon_online))
				.setImageResource(DeviceTypeUtil.getDeviceIcon(this, "A003", null, "KG"));
		((ImageView) findViewById(R.id.iv_icon_active))
				.setImageResource(DeviceTypeUtil.getDeviceIcon(this, "A004", null, "KG"));
	}

	@Override
	public void onClick(View v) {
		// The back label is the only view given this listener, so any other id is ignored.
		if (v.getId() == R.id.tv_common_back) {
			finish();
		}
	}
}
