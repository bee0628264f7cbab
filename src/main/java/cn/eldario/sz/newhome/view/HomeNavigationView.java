/*
 * Bottom navigation bar with four tabs (talk, list, power and mime) that highlights one tab at a
 * time and reports user selections to a listener. After inflation, ButterKnife binds the views and
 * each tab's container gets this view as its click listener. A click maps to an index from 0 to 3
 * and goes through show. show unselects the previously highlighted icon and text, selects the new
 * pair and remembers it in lastWhich, lastImage and lastText. init(int) selects a tab the same way
 * but does not call the listener.
 */
package cn.eldario.sz.newhome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;

public class HomeNavigationView extends LinearLayout implements View.OnClickListener {
    @InjectView(R.id.rl_talk)
    RelativeLayout rlTalk;
    @InjectView(R.id.iv_talk)
    ImageView ivTalk;
    @InjectView(R.id.tv_talk)
    TextView tvTalk;
    @InjectView(R.id.iv_talk_dot)
    ImageView ivTalkDot;
    @InjectView(R.id.rl_list)
    RelativeLayout rlList;
    @InjectView(R.id.iv_list)
    ImageView ivList;
    @InjectView(R.id.tv_list)
    TextView tvList;
    @InjectView(R.id.iv_list_dot)
    ImageView ivListDot;
    @InjectView(R.id.rl_power)
    RelativeLayout rlPower;
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_power)
    TextView tvPower;
    @InjectView(R.id.iv_power_dot)
    ImageView ivPowerDot;
    @InjectView(R.id.iv_mime)
    ImageView ivMime;
    @InjectView(R.id.iv_mime_dot)
    ImageView ivMimeDot;
    @InjectView(R.id.tv_mime)
    TextView tvMime;

    /**
     * Stays -1 until a tab is first selected. While it is -1, lastImage and lastText are still
     * null, which is why show resets all four tabs instead of using them.
     */
    private int lastWhich = -1;
    private ImageView lastImage;
    private TextView lastText;
    private OnBottomNavigationClickListener listener;
    private int colorSelected;
    private int colorDefault;

    @InjectView(R.id.rl_mime)
    RelativeLayout rl_mime;

    public HomeNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before init, because init reads the injected containers to attach the
        // click listeners.
        ButterKnife.inject(this);
        init();
    }

    private void init() {
        // The selected and default text colors are read once here and reused on every tab switch.
        colorSelected = this.getResources().getColor(R.color.primary_green);
        colorDefault = this.getResources().getColor(R.color.home_bottom_text_color);
        rlTalk.setOnClickListener(this);
        rlList.setOnClickListener(this);
        rlPower.setOnClickListener(this);
        rl_mime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_talk:
                show(0);
                break;
            case R.id.rl_list:
                show(1);
                break;
            case R.id.rl_power:
                show(2);
                break;
            case R.id.rl_mime:
                show(3);
                break;
        }

    }

    /**
     * @param which         显示的哪个
     * @param canListenener 需要回调？
     */
    private void show(int which, boolean canListenener) {
        // The first call has no previous tab recorded, so every icon and label is reset. Later
        // calls reset only the previous pair. Example: after show(0), show(2) unselects ivTalk and
        // tvTalk, selects ivPower and tvPower, and sets lastWhich to 2.
        if (lastWhich == -1) {
            ivTalk.setSelected(false);
            tvTalk.setTextColor(colorDefault);
            ivList.setSelected(false);
            tvList.setTextColor(colorDefault);
            ivPower.setSelected(false);
            tvPower.setTextColor(colorDefault);
            ivMime.setSelected(false);
            tvMime.setTextColor(colorDefault);
        } else {
            //把上一个置灰
            lastImage.setSelected(false);
            lastText.setTextColor(colorDefault);
        }

        //选中当前的一个
        if (which == 0) {
            lastWhich = 0;
            ivTalk.setSelected(true);
            tvTalk.setTextColor(colorSelected);
            lastImage = ivTalk;
            lastText = tvTalk;
        } else if (which == 1) {
            lastWhich = 1;
            ivList.setSelected(true);
            tvList.setTextColor(colorSelected);
            lastImage = ivList;
            lastText = tvList;
        } else if (which == 2) {
            lastWhich = 2;
            ivPower.setSelected(true);
            tvPower.setTextColor(colorSelected);
            lastImage = ivPower;
            lastText = tvPower;
        } else if (which == 3) {
            lastWhich = 3;
            ivMime.setSelected(true);
            tvMime.setTextColor(colorSelected);
            lastImage = ivMime;
            lastText = tvMime;
        } else {
            new IllegalArgumentException("传的啥?");
        }
        // The callback runs after the highlight is updated, so the listener sees the new tab
        // already selected. It is skipped when init(int) calls this method or when no listener is
        // set.
        if (canListenener && listener != null) {
            listener.onBottonNavigationClicked(which);
        }
    }

    public void show(int which) {
        show(which, true);
    }

    /**
     * Sets the highlighted tab without notifying the listener.
     */
    public void init(int which) {
        show(which, false);
    }

    public void showListDot() {
        if (ivListDot != null) {
            ivListDot.setVisibility(VISIBLE);
        }
    }

    public void hideListDot() {
        if (ivListDot != null) {
            // INVISIBLE rather than GONE keeps the dot's space in the layout, so the list tab does
            // not shift when the dot toggles.
            ivListDot.setVisibility(INVISIBLE);
        }
    }


    public void setOnBottomNavigationClickListener(OnBottomNavigationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when NavigationItem is clicked.
     */
    public interface OnBottomNavigationClickListener {
        /**
         * @param which index of the clicked item
         */
        void onBottonNavigationClicked(int which);
    }
}
