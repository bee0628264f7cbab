/*
 * Custom top bar that switches between a titled bar (rlTop1, with an add icon) and a two-section
 * tab strip (llTop2). onFinishInflate binds the child views through ButterKnife and registers this
 * view as click listener for the add icon, the friend icon and each section. onClick passes each
 * click to an optional OnTopBarClickListener with an action code. For a section click it first
 * highlights that section. Sections are matched across three parallel lists by index, so section
 * i's label and underline sit at index i of mTextViews and mImageViews.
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
import butterknife.InjectViews;

import cn.eldario.sz.R;
import cn.eldario.sz.widget.ImageWithDot;

import java.util.List;

public class HomeTopBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Add and friend clicks report these codes, while section clicks report the section index (0
     * or 1). Listeners can tell them apart only while the codes stay outside the range of section
     * indices.
     */
    public static final int ACTION_TOP_ADD = 5;

    public static final int ACTION_TOP_FRIEND = 6;

    @InjectView(R.id.rl_top_1)
    RelativeLayout rlTop1;
    @InjectView(R.id.rl_top_2)
    LinearLayout llTop2;
    @InjectViews({ R.id.ll_use_seven, R.id.ll_section_two })
    List<LinearLayout> mLinearLayouts;
    @InjectViews({ R.id.tv_use_seven, R.id.tv_section_two })
    List<TextView> mTextViews;
    @InjectViews({ R.id.iv_use_seven, R.id.iv_section_two })
    List<ImageView> mImageViews;
    @InjectView(R.id.iv_add)
    ImageView ivAdd;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_health_dot)
    ImageView ivHealthDot;
    @InjectView(R.id.iv_new_friend)
    ImageWithDot ivNewFriend;

    /**
     * Stays null until setOnTopBarClickListener is called. Every dispatch checks it, so clicks
     * before then only change section highlighting.
     */
    private OnTopBarClickListener listener;

    public HomeTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection must run before the lines below, because they dereference the injected fields.
        ButterKnife.inject(this);
        ivAdd.setOnClickListener(this);
        ivNewFriend.setOnClickListener(this);
        for (int i = 0; i < mLinearLayouts.size(); i++) {
            mLinearLayouts.get(i).setOnClickListener(this);
        }
    }

    private void showTopOne() {
        rlTop1.setVisibility(View.VISIBLE);
        llTop2.setVisibility(View.GONE);
        ivAdd.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string._app_title);
    }

    private void showTopTwo() {
        rlTop1.setVisibility(View.GONE);
        llTop2.setVisibility(View.VISIBLE);
    }

    private void showTopThree() {
        rlTop1.setVisibility(View.VISIBLE);
        llTop2.setVisibility(View.GONE);
        ivAdd.setVisibility(View.INVISIBLE);

        tvTitle.setText(R.string._app_title_mime);
    }

    /**
     * Modes 0 and 1 both show the titled bar with the add icon. Mode 2 shows the tab strip without
     * changing which section is highlighted. Mode 3 shows the titled bar with the add icon
     * INVISIBLE, so it keeps its space, and a different title. Any other value changes nothing.
     */
    public void show(int which) {
        switch (which) {
        case 0:
        case 1:
            showTopOne();
            break;
        case 2:
            showTopTwo();
            break;
        case 3:
            showTopThree();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_add:
            if (listener != null) {
                listener.onTopBarClicked(v, ACTION_TOP_ADD);
            }
            break;
        case R.id.iv_new_friend:
            if (listener != null) {
                listener.onTopBarClicked(v, ACTION_TOP_FRIEND);
            }
            break;
        // Section layouts are matched by identity, not id. For example, tapping the second section
        // gives i = 1, highlights index 1, then sends which = 1. A view that matches neither
        // section does nothing.
        default:
            for (int i = 0; i < mLinearLayouts.size(); i++) {
                if (mLinearLayouts.get(i) == v) {
                    showTopTwo(i);
                    if (listener != null) {
                        listener.onTopBarClicked(v, i);
                    }
                    // This break leaves only the loop; the break after it leaves the switch.
                    break;
                }
            }
            break;
        }
    }

    /**
     * Highlights section which with green text and a green line, and resets every other section to
     * white text and a transparent line. It leaves llTop2's visibility alone. A value outside 0..1
     * leaves both sections unhighlighted. The loop counts mLinearLayouts but indexes the other two
     * lists, so all three must be the same length.
     */
    public void showTopTwo(int which) {
        for (int i = 0; i < mLinearLayouts.size(); i++) {
            if (i == which) {
                mTextViews.get(i).setTextColor(getResources().getColor(R.color.text_color_green));
                mImageViews.get(i).setBackgroundResource(R.drawable.line_green);
            } else {
                mTextViews.get(i).setTextColor(getResources().getColor(R.color.white));
                mImageViews.get(i).setBackgroundResource(R.drawable.line_transparent);
            }
        }
    }

    public void setOnTopBarClickListener(OnTopBarClickListener listener) {
        this.listener = listener;
    }

    public void hideHealthDot() {
        ivHealthDot.setVisibility(View.INVISIBLE);
    }

    public void showHealthDot() {
        ivHealthDot.setVisibility(View.VISIBLE);
    }

    /**
     * The null check makes this call do nothing if it comes before the views are injected.
     */
    public void setFriendDotEnable(boolean enable) {
        if (ivNewFriend != null) {
            ivNewFriend.setDotEnable(enable);
        }
    }

    public interface OnTopBarClickListener {

        /**
         * which is either a section index or one of the ACTION_ constants.
         */
        void onTopBarClicked(View convertView, int which);
    }
}
