/*
 * First guide screen: it shows an image and a two-color tip, and its single button opens the next
 * screen. The target depends on the isFromInner extra read when the layout is set. When the extra
 * is true the button opens WifiSetting; otherwise it opens GuideActivityS. The screen width, read
 * before the views are bound, sizes the image once the views exist.
 */
package cn.eldario.sz.guide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.framework.activity.BaseActivity;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.TextViewUtil;
import cn.eldario.sz.wifi.activity.WifiSetting;

public class GuideActivityFir extends BaseActivity {
    private ImageView guide_iv_1;
    private TextView guide_tv_1;
    private int screenWidth;
    /**
     * Two segments passed to TextViewUtil.textColorSpan: the heading takes colors[0] (red) and the
     * body takes colors[1] (gray), so the order must match the colors array.
     */
    private static final String[] TEXT_SHOW = {"温馨提示：", "这个过程可能需要您确认打开蓝牙和wifi,如果已经准备好了，按“下一步”开始吧~"};
    private boolean isFromInner;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_guide_fragment_1);
        // A missing extra defaults to false, which sends the button to GuideActivityS.
        isFromInner = getIntent().getBooleanExtra("isFromInner", false);
    }

    @Override
    public void dealLogicBeforeInitView() {
        screenWidth = DensityUtil.getWidth(getApplicationContext());
    }

    @Override
    public void initView() {
        guide_iv_1 = (ImageView) findViewById(R.id.guide_iv_1);
        guide_tv_1 = (TextView) findViewById(R.id.guide_tv_1);
        findViewById(R.id.guide_button_1).setOnClickListener(this);

    }

    @Override
    public void dealLogicAfterInitView() {
        // The image height is 25/27 of the screen width. For example, 1080 px wide gives
        // 1080*25/27 = 1000 px. The multiply comes before the integer divide so the fraction is
        // not truncated to zero. This needs screenWidth, which is set in dealLogicBeforeInitView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 25 / 27);
        guide_iv_1.setLayoutParams(params);
        int color_red = this.getResources().getColor(R.color.primary_red);
        int color_gray = this.getResources().getColor(R.color.text_color_gray);
        int[] colors = {color_red, color_gray};
        TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_1, colors);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.guide_button_1:
                Intent intent;
                // The caller's flag picks the destination; the guide chain continues only when the
                // flag is false.
                if (isFromInner) {
                    intent = new Intent(getApplicationContext(), WifiSetting.class);
                } else {
                    intent = new Intent(getApplicationContext(), GuideActivityS.class);
                }
                startActivity(intent);
                break;
        }
    }

}
