/*
 * Bottom-anchored, full-width dialog for picking weekdays through three radio options and seven
 * day circles. The circles sit in tvList in Sunday-to-Saturday order, so a day's index 0–6 is both
 * its list position and the value passed back. The single value 7 is produced for the center
 * option, or for the left option with no day checked. initDisplay loads a saved list into the
 * radios and circles, and confirm turns the current state back into a list and a JSONArray for the
 * listener. showProgress, showFail and showSucceed then move the dialog through sending, retry and
 * closing.
 */
package cn.eldario.sz.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ViewEditDialog extends Dialog implements View.OnClickListener {

    @InjectView(R.id.btn_confirm) Button btnConfirm;
    @InjectView(R.id.btn_cancle) Button btnCancle;
    @InjectView(R.id.tv_result) TextView tvResult;
    @InjectView(R.id.rb_group) RadioGroup rbGroup;
    @InjectView(R.id.rb_left) RadioButton rbLeft;
    @InjectView(R.id.rb_center) RadioButton rbCenter;
    @InjectView(R.id.rb_repeate) RadioButton rbRepeate;
    @InjectView(R.id.tv_sunday) ItemGreenCircle tvSunday;
    @InjectView(R.id.tv_monday) ItemGreenCircle tvMonday;
    @InjectView(R.id.tv_tuesday) ItemGreenCircle tvTuesday;
    @InjectView(R.id.tv_wednesday) ItemGreenCircle tvWednesday;
    @InjectView(R.id.tv_thursday) ItemGreenCircle tvThursday;
    @InjectView(R.id.tv_friday) ItemGreenCircle tvFriday;
    @InjectView(R.id.tv_saturday) ItemGreenCircle tvSaturday;
    @InjectView(R.id.progress) ProgressBar progress;

    /**
     * Height stays wrap-content while initView sets the width to the full screen width.
     */
    private static int default_height = WindowManager.LayoutParams.WRAP_CONTENT;
    private List<ItemGreenCircle> tvList;
    public SparseArray<String> map;
    /**
     * Only notified on confirm; with no listener set, confirm does nothing.
     */
    private ViewSceneSaveDialog.OnEditDialogButtonClickListener listener;
    /**
     * Stored by setPosition and passed back unchanged in onConfirmClicked.
     */
    private int position;

    public ViewEditDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_edit_t);
        // Fields are bound from the content view, so inject must follow setContentView and come
        // before initView, which uses the buttons and day circles.
        ButterKnife.inject(this);
        initView(context);
    }

    private void initView(Context context) {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width entry of the returned pair is used.
        int[] widthAndHeight = getSrceenPixels(context);
        params.width = widthAndHeight[0];
        params.height = default_height;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.displayStyle);
        createItemGreenList();
        setOnClickListener();
    }

    private void setOnClickListener() {
        btnConfirm.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the left option lets day circles be toggled; every other option locks them.
                // Checking a radio from code also runs this whenever the selection changes.
                switch (checkedId) {
                    case R.id.rb_left:
                        setTtemGreenCanClick(true);
                        break;
                    case R.id.rb_center:
                        setTtemGreenCanClick(false);
                        break;
                    case R.id.rb_right:
                        setTtemGreenCanClick(false);
                        break;
                    case R.id.rb_repeate:
                        setTtemGreenCanClick(false);
                        break;
                }
            }
        });
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setOnClickListener(this);
        }
    }

    private void setTtemGreenCanClick(boolean canClick) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setCanClick(canClick);
        }
        setResultShow();
    }

    /**
     * The add order fixes the index meaning used everywhere else: 0 is Sunday, 6 is Saturday.
     */
    private void createItemGreenList() {
        tvList = new ArrayList<>();
        tvList.add(tvSunday);
        tvList.add(tvMonday);
        tvList.add(tvTuesday);
        tvList.add(tvWednesday);
        tvList.add(tvThursday);
        tvList.add(tvFriday);
        tvList.add(tvSaturday);
        String[] weeks = getContext().getResources().getStringArray(R.array.weeks);
        // The weeks array must have at most seven entries, since each index is looked up in
        // tvList.
        for(int i=0;i<weeks.length;i++){
            Log.e("--tag--","-----"+weeks[i]);
            tvList.get(i).setVisibility(View.VISIBLE);
            tvList.get(i).setText(weeks[i]);
            tvList.get(i).invalidate();
        }
    }

    /**
     * Toggles only the circle whose id matches the clicked view; the first match ends the search.
     */
    private void setHandleItemGreenClick(View v) {
        for (int i = 0; i < tvList.size(); i++) {
            ItemGreenCircle itemGreenCircle = tvList.get(i);
            if (v.getId() == itemGreenCircle.getId()) {
                itemGreenCircle.setChecked(!itemGreenCircle.isChecked());
                break;
            }
        }
        setResultShow();
    }

    private void setResultShow() {}

    /**
     * Example: [] or [7] selects center with no days checked; [1,3] clears all circles, checks
     * Monday and Wednesday and selects left; any seven-entry list selects repeat without touching
     * the circles.
     */
    public void initDisplay(List<Integer> list) {
        if (list.isEmpty()) {
            showItemGreenAll(false);
            rbCenter.setChecked(true);
        } else {
            if (list.size() == 1) {
                Integer integer = list.get(0);
                if (integer == 7) {
                    showItemGreenAll(false);
                    rbCenter.setChecked(true);
                } else {
                    showItemGreenAll(false);
                    showItemGreenWithList(list);
                    rbLeft.setChecked(true);
                }
            } else if (list.size() == 7) {
                rbRepeate.setChecked(true);
            } else {
                showItemGreenAll(false);
                showItemGreenWithList(list);
                rbLeft.setChecked(true);
            }
        }
    }

    public void showItemGreenAll(boolean isChecked) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setChecked(isChecked);
        }
    }

    /**
     * Entries must be 0–6, because each is used directly as a tvList index.
     */
    public void showItemGreenWithList(List<Integer> list) {
        for (int i = 0; i < list.size(); i++) {
            int position = list.get(i);
            tvList.get(position).setChecked(true);
        }
    }

    private int[] getSrceenPixels(Context context) {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) context.getSystemService ( Context.WINDOW_SERVICE );
        windowManager.getDefaultDisplay().getMetrics(displaysMetrics);
        return new int[] { displaysMetrics.widthPixels, displaysMetrics.heightPixels };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    JSONArray ja = new JSONArray();
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    // Left collects the indices of checked circles, so Monday and Wednesday give
                    // [1,3]; with none checked it falls back to [7], the same result as center.
                    if (rbLeft.isChecked()) {
                        for (int i = 0; i < tvList.size(); i++) {
                            ItemGreenCircle itemGreenCircle = tvList.get(i);
                            if (itemGreenCircle.isChecked()) {
                                list.add(i);
                                ja.add(i);
                            }
                        }
                        if (list.isEmpty()) {
                            list.add(7);
                            ja.add(7);
                        }
                    } else if (rbCenter.isChecked()) {
                        list.add(7);
                        ja.add(7);
                    } else if (rbRepeate.isChecked()) {
                        // Repeat always reports all seven days, 0 through 6, whatever the circles
                        // show.
                        for (int i = 0; i < 7; i++) {
                            list.add(i);
                            ja.add(i);
                        }
                    }
                    // The list and the JSONArray always carry the same values, and the two
                    // trailing strings are empty. Confirm leaves the dialog open, so closing
                    // depends on showSucceed or cancel.
                    listener.onConfirmClicked(list,ja, position,"","");
                }
                break;
            case R.id.btn_cancle:
                dismiss();
                break;
            default:
                // Any other click that reaches here comes from a day circle.
                setHandleItemGreenClick(v);
                break;
        }
    }

    public void setEditDialogButtonClickListener(ViewSceneSaveDialog.OnEditDialogButtonClickListener listener) {
        this.listener = listener;
    }

    public void showSucceed() {
        dismiss();
    }

    /**
     * Hides both buttons and shows the progress bar, so neither button can be tapped while a
     * request is pending.
     */
    public void showProgress() {
        rbGroup.setEnabled(false);
        btnCancle.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.GONE);
    }

    /**
     * Restores the buttons and relabels confirm for a retry; show() puts the normal label back the
     * next time the dialog opens.
     */
    public void showFail() {
        rbGroup.setEnabled(true);
        btnCancle.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("重试");
    }

    /**
     * Resets the button and progress state on every show, undoing whatever showProgress or
     * showFail left behind.
     */
    @Override
    public void show() {
        super.show();
        btnCancle.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("确定");
    }

    public void setPosition(int position){
        this.position = position;
    }

}
