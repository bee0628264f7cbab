/*
 * A full-width dialog anchored to the bottom of the screen that collects a scene's name,
 * description and weekday schedule. The constructor inflates the layout, lets ButterKnife fill the
 * annotated fields, then sizes the window and wires the listeners. initDisplay turns a list of day
 * indices into radio and day-circle states, and the confirm handler turns those states back into
 * such a list. A schedule is 0-6 for the chosen days in tvList order, [7] for no day, or all of
 * 0-6 for repeat. Confirming only reports to the listener; cancel and showSucc close the dialog.
 */
package cn.eldario.sz.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.eldario.sz.R;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ViewSceneSaveDialog extends Dialog implements View.OnClickListener {


    /**
     * Keys 0-6 follow the same day order as tvList, starting with Sunday, so a schedule day index
     * also works as a key here.
     */
    public static final SparseArray<String> map = new SparseArray<>();
    /**
     * With WRAP_CONTENT, the window height follows the layout while the width is forced to the
     * screen width.
     */
    private static int default_height = WindowManager.LayoutParams.WRAP_CONTENT;

    static {
        map.put(0, "周日");
        map.put(1, "周一");
        map.put(2, "周二");
        map.put(3, "周三");
        map.put(4, "周四");
        map.put(5, "周五");
        map.put(6, "周六");
    }

    @InjectView(R.id.btn_confirm)
    Button btnConfirm;
    @InjectView(R.id.rb_group)
    RadioGroup rbGroup;
    @InjectView(R.id.rb_left)
    RadioButton rbLeft;
    @InjectView(R.id.rb_center)
    RadioButton rbCenter;
    @InjectView(R.id.rb_repeate)
    RadioButton rbRepeat;
    @InjectView(R.id.tv_sunday)
    ItemGreenCircle tvSunday;
    @InjectView(R.id.tv_monday)
    ItemGreenCircle tvMonday;
    @InjectView(R.id.tv_tuesday)
    ItemGreenCircle tvTuesday;
    @InjectView(R.id.tv_wednesday)
    ItemGreenCircle tvWednesday;
    @InjectView(R.id.tv_thursday)
    ItemGreenCircle tvThursday;
    @InjectView(R.id.tv_friday)
    ItemGreenCircle tvFriday;
    @InjectView(R.id.tv_saturday)
    ItemGreenCircle tvSaturday;
    @InjectView(R.id.et_sence_name)
    EditText etSceneName;
    @InjectView(R.id.et_sence_desc)
    EditText etSceneDesc;

    /**
     * Holds the seven day circles in a fixed order, so list index i is day index i (0 = Sunday … 6
     * = Saturday). It is filled before any listener loops over it.
     */
    private List<ItemGreenCircle> tvList;
    private OnEditDialogButtonClickListener listener;
    /**
     * This value is never read here except to hand it back unchanged in onConfirmClicked; it stays
     * 0 unless setPosition is called.
     */
    private int position;


    /**
     * The order is required: the content view must exist before ButterKnife.inject can find views
     * in it, and initView uses the injected fields.
     */
    public ViewSceneSaveDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_save_sence);
        ButterKnife.inject(this);
        initView(context);
    }

    private void initView(Context context) {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        int[] screen = getScreenPixels(context);
        int w = screen[0];
        // For example, a 1080-pixel-wide display gives a 1080-pixel-wide window, from
        // getScreenPixels()[0].
        lp.width = w;
        lp.height = default_height;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        window.setWindowAnimations(R.style.displayStyle);


        // This must run before setOnClickListener, which walks tvList to attach the click listener
        // to each circle.
        createItemGreenList();
        setOnClickListener();

    }


    private void setOnClickListener() {
        btnConfirm.setOnClickListener(this);
        // The cancel button has no injected field, so it is found directly; onClick dismisses the
        // dialog when its id arrives.
        findViewById(R.id.btn_cancle).setOnClickListener(this);

        rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                // Only the custom choice, rb_left, lets the day circles be tapped; every other
                // choice locks them. None of these cases changes which circles are checked.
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
                    default:
                        break;
                }
            }
        });

        // The day circles share this dialog as their click listener; their ids match no case in
        // onClick, so they fall to the default branch.
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setOnClickListener(this);
        }
    }


    /**
     * Sets only the tappable flag of every circle and leaves its checked state alone.
     */
    private void setTtemGreenCanClick(boolean click) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setCanClick(click);
        }
        setResultShow();
    }

    private void createItemGreenList() {
        tvList = new ArrayList<ItemGreenCircle>();
        tvList.add(tvSunday);
        tvList.add(tvMonday);
        tvList.add(tvTuesday);
        tvList.add(tvWednesday);
        tvList.add(tvThursday);
        tvList.add(tvFriday);
        tvList.add(tvSaturday);

    }

    /**
     * Toggles the first circle whose id equals the clicked view's id. A view that matches no
     * circle changes nothing.
     */
    private void setHandleItemGreenClick(View view) {
        for (int i = 0; i < tvList.size(); i++) {
            ItemGreenCircle itemView = tvList.get(i);
            if (view.getId() == itemView.getId()) {
                itemView.setChecked(!itemView.isChecked());
                break;
            }

        }

        setResultShow();
    }

    private void setResultShow() {
    }

    /**
     * Worked cases: [] or [7] clears all circles and selects rbCenter; [2] checks Tuesday and
     * selects rbLeft; [1,3] checks Monday and Wednesday and selects rbLeft; any seven-entry list
     * selects rbRepeat and leaves the circles as they were. The list branches only check circles
     * and never uncheck any, so earlier state remains unless reset or showItemGreenAll runs first.
     */
    public void initDisplay(List<Integer> list) {
        if (list.isEmpty()) {
            showItemGreenAll(false);
            rbCenter.setChecked(true);
        } else if (list.size() == 1) {
            Integer integer = list.get(0);
            if (integer == 7) {
                showItemGreenAll(false);
                rbCenter.setChecked(true);

            } else {
                showItemGreenWithList(list);
                rbLeft.setChecked(true);
            }
        } else if (list.size() == 7) {
            rbRepeat.setChecked(true);
        } else {
            showItemGreenWithList(list);
            rbLeft.setChecked(true);
        }
    }

    public void showItemGreenAll(boolean checked) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setChecked(checked);
        }
    }

    /**
     * Each entry is used directly as a tvList index, so every entry must be between 0 and 6.
     */
    public void showItemGreenWithList(List<Integer> list) {

        for (int i = 0; i < list.size(); i++) {
            int dayIndex = list.get(i);
            tvList.get(dayIndex).setChecked(true);
        }
    }

    /**
     * Returns {widthPixels, heightPixels} of the default display; only the width is used here.
     */
    private int[] getScreenPixels(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int[] pix = new int[2];
        pix[0] = dm.widthPixels;
        pix[1] = dm.heightPixels;
        return pix;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                dismiss();
                break;
            // With no listener registered, confirm does nothing and the dialog stays open.
            case R.id.btn_confirm:
                if (listener != null) {
                    JSONArray ja = new JSONArray();
                    List<Integer> list = new ArrayList<Integer>();
                    // Day indices 0-6 are Sunday to Saturday; 7 stands for no weekday selected
                    if (rbLeft.isChecked()) {
                        for (int i = 0; i < tvList.size(); i++) {
                            ItemGreenCircle itemView = tvList.get(i);
                            if (itemView.isChecked()) {
                                list.add(i);
                                ja.add(i);
                            }
                        }

                        // A custom choice with no circle checked is reported as [7], the same as
                        // the no-day choice.
                        if (list.isEmpty()) {
                            list.add(7);
                            ja.add(7);
                        }

                    } else if (rbCenter.isChecked()) {
                        list.add(7);
                        ja.add(7);
                    } else if (rbRepeat.isChecked()) {
                        for (int i = 0; i < 7; i++) {
                            list.add(i);
                            ja.add(i);
                        }
                    }


                    // Both texts are trimmed and may be empty; no check is made before they are
                    // passed on.
                    String name = etSceneName.getText().toString().trim();
                    String info = etSceneDesc.getText().toString().trim();
                    listener.onConfirmClicked(list, ja, position, name, info);
                }
                break;

            // Any other view that uses this listener lands here, which in practice means the seven
            // day circles.
            default:
                setHandleItemGreenClick(v);
                break;
        }
    }

    public void setEditDialogButtonClickListener(
            OnEditDialogButtonClickListener listener) {
        this.listener = listener;
    }

    public void showSucc() {
        dismiss();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Clears the texts, the three radio buttons and every circle's checked state. It leaves the
     * circles' tappable flags and position as they are.
     */
    public void reset() {
        etSceneName.setText("");
        etSceneDesc.setText("");

        rbLeft.setChecked(false);
        rbCenter.setChecked(false);
        rbRepeat.setChecked(false);


        for (int i = 0; i < tvList.size(); i++) {
            ItemGreenCircle dayCircle = tvList.get(i);
            dayCircle.setChecked(false);
        }
    }

    public interface OnEditDialogButtonClickListener {

        /**
         * list and ja carry the same day indices in the same order; ja is a fastjson JSONArray
         * passed as Object.
         */
        public void onConfirmClicked(List<Integer> list, Object ja, int position, String name, String info);
    }
}
