/*
 * Shows scenes (Model2Been) as list rows with a title, a note, a repeat-days summary, an on/off
 * switch, a delete button and text listing each of the scene's instructions. A group header sits
 * over the first row of each run of scenes from the same sender. getView binds all of this, using
 * initShow for the repeat days and createTextView to append one paragraph per instruction to the
 * row's content view. Clicks on delete, switch and the repeat text pass through onClick to an
 * OnButtonClickListener set by the caller, which receives row positions. setItemState and
 * removeItem then let the caller change the list.
 */
package cn.eldario.sz.chat.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.InstBean;
import cn.eldario.sz.chat.bean.Model2Been;
import cn.eldario.sz.chat.view.SceneWeekSetting;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.DensityUtil;
import cn.eldario.sz.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class ModeSceneAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<Model2Been> model2list;
    /**
     * Screen width from DensityUtil.getWidth, used to give each row's footer an exact width when
     * it is measured.
     */
    private int mLcdWidth = 0;
    /**
     * Padding for TextViews built by createTextView, computed from 8 through DensityUtil.dip2px.
     */
    private int dip_10;
    /**
     * Compared with each scene's sender to tell the user's own scenes from recommended ones.
     */
    private String userId;

    public ModeSceneAdapter(Context mContext, String userId) {
        super();
        this.mContext = mContext;
        mLcdWidth = DensityUtil.getWidth(mContext);
        dip_10 = DensityUtil.dip2px(mContext, 8);
        this.userId = userId;
    }

    /**
     * Stores the caller's list itself. removeItem and setItemState change it in place, and getView
     * sorts each scene's instruction list and cycle list in place.
     */
    public void setModel2list(List<Model2Been> list) {
        this.model2list = list;
    }

    @Override
    public int getCount() {
        return model2list == null ? 0 : model2list.size();
    }

    @Override
    public Object getItem(int position) {
        return model2list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds a scene row, reusing the ViewHolder stored in a recycled view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_model2, null);
            holder.model2xml_item_time_tv = (TextView) convertView.findViewById(R.id.model2xml_item_time_tv);
            holder.model2xml_item_mode_tv = (TextView) convertView.findViewById(R.id.model2xml_item_mode_tv);
            holder.item_tv_desc = (TextView) convertView.findViewById(R.id.item_tv_desc);//类型
            holder.footer = (LinearLayout) convertView.findViewById(R.id.item_footer);
            holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
            holder.tv_recycle = (TextView) convertView.findViewById(R.id.tv_recycle);
            holder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
            holder.tv_crash = (TextView) convertView.findViewById(R.id.tv_crash);
            holder.temp_view = convertView.findViewById(R.id.temp_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Model2Been bb = model2list.get(position);

        //title
        holder.model2xml_item_time_tv.setText(bb.getGroupName());

        //explain
        holder.model2xml_item_mode_tv.setText(bb.getNote());

        //delete
        holder.tv_crash.setTag(Integer.valueOf(position));
        // The delete button is tagged with the plain position, while the repeat text and the
        // switch are tagged with the holder; onClick reads each tag to match.
        holder.tv_crash.setOnClickListener(this);

        holder.position = position;
        //edit
        holder.tv_recycle.setTag(holder);
        holder.tv_recycle.setOnClickListener(this);
        initShow(bb.getCycleList(), holder.tv_recycle);

        //switch
        holder.iv_switch.setTag(holder);
        holder.iv_switch.setOnClickListener(this);
        // The switch's selected state mirrors isOpen. setItemState changes isOpen without
        // refreshing the list.
        holder.iv_switch.setSelected(bb.isOpen());

        // The footer is measured at the screen width less 10 dp with an unspecified height (a spec
        // of 0). It then gets a bottom margin of minus its measured height and is hidden, so every
        // bound row starts with its footer collapsed.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mLcdWidth - DensityUtil.dip2px(mContext, 10), View.MeasureSpec.EXACTLY);
        holder.footer.measure(widthSpec, 0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.footer.getLayoutParams();
        params.bottomMargin = -holder.footer.getMeasuredHeight();
        holder.footer.setVisibility(View.GONE);

        //scene
        String device_type = null;
        // item_content
        holder.item_content.setText("");
        List<InstBean> instList = bb.getInstList();
        if (instList != null) {
            // Sorted in place by InstBean's natural order before any text is built.
            Collections.sort(instList);
            InstBean instBean = null;
            for (int i = 0; i < instList.size(); i++) {
                instBean = instList.get(i);
                // device_type is not reset for each instruction. Once one instruction's realInst
                // has 6 characters, it and all later ones are marked KT, and the ones before stay
                // null; realInst lengths 4, 6, 4 give null, KT, KT.
                if (instBean.getRealInst() != null && instBean.getRealInst().length() == 6) {
                    device_type = "KT";
                }
                instBean.setDevice_type(device_type);
                // Each call appends one paragraph to item_content, which was emptied above so a
                // recycled row keeps no old text.
                createTextView(instBean, i, holder.item_content);
            }
        }

        String sender = bb.getSender();
        // Delete and its separator are hidden only for scenes whose sender is "00000" and differs
        // from userId; all other scenes show them.
        if (!userId.equals(sender) && "00000".equals(sender)) {
            holder.tv_crash.setVisibility(View.GONE);
            holder.temp_view.setVisibility(View.GONE);
        } else {
            holder.tv_crash.setVisibility(View.VISIBLE);
            holder.temp_view.setVisibility(View.VISIBLE);
        }

        holder.item_tv_desc.setVisibility(View.GONE);
        // A header shows over the first row and wherever the sender differs from the previous
        // row's sender. It uses _mime_scene when the sender is the user and _system_recommended
        // otherwise, so the groups come out right only if the list keeps each sender's scenes
        // together.
        if (position == 0) {
            holder.item_tv_desc.setVisibility(View.VISIBLE);
            if (userId.equals(sender)) {
                holder.item_tv_desc.setText(R.string._mime_scene);
            } else {
                holder.item_tv_desc.setText(R.string._system_recommended);
            }
        } else {
            Model2Been temp = model2list.get(position - 1);
            if (!sender.equals(temp.getSender())) {
                holder.item_tv_desc.setVisibility(View.VISIBLE);
                if (userId.equals(sender)) {
                    holder.item_tv_desc.setText(R.string._mime_scene);
                } else {
                    holder.item_tv_desc.setText(R.string._system_recommended);
                }
            }
        }
        return convertView;
    }

    /**
     * Appends one instruction's text to textView and returns it, creating and styling a new
     * TextView when none is given. Entries after the first are preceded by a blank line. The
     * format string depends on which of exeTime, duration and endTime are set, and on whether inst
     * is "auto", in which case type is shown in place of inst. For durations it also depends on
     * whether this is the first entry.
     */
    public TextView createTextView(InstBean mInstBean, int index, TextView textView) {
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_small));
            textView.setPadding(dip_10, dip_10, dip_10, dip_10);
        }
        if (index > 0) {
            textView.append("\r\n\r\n");
        }
        //exeTime
        String text;
        if (StringUtil.isNotNull(mInstBean.getExeTime())) {
            // Colons are dropped, the first two characters become the hour and the rest the
            // minute: "07:30" becomes "0730", split as "07" and "30".
            String exeTime = mInstBean.getExeTime().replace(":", "");
            if ("auto".equals(mInstBean.getInst())) {
                //exeTime,type
                text = String.format(textView.getContext().getString(R.string.mode_scene_1), exeTime.substring(0, 2), exeTime.substring(2, exeTime.length()), mInstBean.getType());
            } else {
                //exeTime,inst
                text = String.format(textView.getContext().getString(R.string.mode_scene_2), exeTime.substring(0, 2), exeTime.substring(2, exeTime.length()), mInstBean.getInst());
            }
        } else if (StringUtil.isNotNull(mInstBean.getDuration())) {
            // For the first instruction the notice string replaces the view's text, and the
            // formatted line is appended after it.
            if (index == 0) {
                textView.setText(textView.getContext().getString(R.string._mode_notice));
            }
            //duration,inst,endTime
            if ("auto".equals(mInstBean.getInst())) {
                if (index == 0) {
                    // CommonUtil.secondTransToHour turns the duration into display text; first and
                    // later entries use different format strings.
                    text = String.format(textView.getContext().getString(R.string.mode_scene_3), CommonUtil.secondTransToHour(mInstBean.getDuration(), mContext), mInstBean.getType(), mInstBean.getEndTime());
                } else {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_4), CommonUtil.secondTransToHour(mInstBean.getDuration(), mContext), mInstBean.getType(), mInstBean.getEndTime());
                }
            } else {
                if (index == 0) {
                    // A first entry with duration "0" omits the duration and uses the same format
                    // as an instruction with no time.
                    if ("0".equals(mInstBean.getDuration())) {
                        text = String.format(textView.getContext().getString(R.string.mode_scene_5), mInstBean.getInst());
                    } else {
                        text = String.format(textView.getContext().getString(R.string.mode_scene_6), CommonUtil.secondTransToHour(mInstBean.getDuration(), mContext), mInstBean.getInst());
                    }
                } else {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_7), CommonUtil.secondTransToHour(mInstBean.getDuration(), mContext), mInstBean.getInst());
                }
            }
        } else {
            // With neither exeTime nor duration set, the presence of endTime decides between a
            // line with an end time and the plain line.
            if ("auto".equals(mInstBean.getInst())) {
                if (StringUtil.isNotNull(mInstBean.getEndTime())) {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_8), mInstBean.getType(), mInstBean.getEndTime());
                } else {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_5), mInstBean.getType());
                }
            } else {
                if (StringUtil.isNotNull(mInstBean.getEndTime())) {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_8), mInstBean.getInst(), mInstBean.getEndTime());
                } else {
                    text = String.format(textView.getContext().getString(R.string.mode_scene_5), mInstBean.getInst());
                }
            }
        }
        textView.append(text);
        return textView;
    }

    /**
     * Overload that always builds a new styled TextView.
     */
    public TextView createTextView(InstBean mInstBean, int index) {
        return createTextView(mInstBean, index, null);
    }

    private class ViewHolder {
        TextView model2xml_item_time_tv, model2xml_item_mode_tv;

        TextView item_tv_desc;
        TextView item_content;

        LinearLayout footer;
        TextView tv_recycle, tv_crash;
        ImageView iv_switch;
        int position;

        View temp_view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks are ignored while no listener is set.
        switch (v.getId()) {
            case R.id.tv_crash:
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onDeleteClicked((Integer) v.getTag());
                }
                break;
            case R.id.iv_switch:
                if (mOnButtonClickListener != null) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // Passes null as the SceneWeekSetting, along with the switch view and its row
                    // position.
                    mOnButtonClickListener.onSwitchClicked(null, holder.iv_switch, holder.position);
                }
                break;
            case R.id.tv_recycle:
                if (mOnButtonClickListener != null) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    mOnButtonClickListener.onEditClicked(holder.position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * callback btn click
     */
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Callbacks receive the row position; onClick here calls onDeleteClicked, onEditClicked and
     * onSwitchClicked.
     */
    public interface OnButtonClickListener {

        void onRecycleClicked(TextView tv, View v, int position);

        void onDeleteClicked(int position);

        void onEditClicked(int position);

        void onSwitchClicked(SceneWeekSetting sceneWeekSetting, View v, int position);
    }

    public void setOnButtonClickListener(OnButtonClickListener mOnButtonClickListener) {
        this.mOnButtonClickListener = mOnButtonClickListener;
    }


    /**
     * set span item text size
     *
     * @param content
     * @param tv
     */
    public void setSpanExecu(String content, TextView tv) {
        // Enlarges characters 3 to 7 of content (the span end of 8 is exclusive) to a size
        // computed from 26 through DensityUtil.dip2px. Content shorter than 8 characters makes
        // setSpan throw.
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // 创建绝对大小的样式
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 26));
        ssb.setSpan(absoluteSizeSpan, 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    private void setSpan(String text, TextView tv) {
        // Enlarges the text from index 7 to the end of the part before the first comma. When
        // splitting on commas yields exactly two parts it also sets the span at index 4. The
        // result is appended to tv rather than replacing its text.
        String[] split = text.split(",");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // 创建绝对大小的样式
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 26));
        ssb.setSpan(absoluteSizeSpan, 7, split[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (split.length == 2) {
            ssb.setSpan(absoluteSizeSpan, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.append(ssb);
    }

    /**
     * set model2 item 's state
     *
     * @param position
     * @param isOpen
     */
    public void setItemState(int position, boolean isOpen) {
        // Changes only the model; the switch shows the new state after the next getView, so
        // callers must refresh when needed.
        Model2Been model2Been = model2list.get(position);
        model2Been.setOpen(isOpen);
    }

    /**
     * remove item
     *
     * @param operGroup
     */
    public void removeItem(String operGroup) {
        // Removes the first scene whose operGroup equals the argument and refreshes even when
        // nothing matched. Nothing happens while the list is null.
        Model2Been temp = null;
        if (model2list != null) {
            for (int i = 0; i < model2list.size(); i++) {
                Model2Been model2Been = model2list.get(i);
                if (model2Been.getOperGroup().equals(operGroup)) {
                    temp = model2Been;
                    break;
                }
            }
            if (temp != null) {
                model2list.remove(temp);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts days in place, then shows the loop-setting prompt for a null or empty list and the
     * repeat string for 7 days. It shows the execute-once string when the smallest day is 7, and
     * otherwise the day names from SceneWeekSetting.map joined by commas. A list longer than 7
     * leaves the text empty.
     */
    private void initShow(List<Integer> days, TextView textView) {
        Context context = textView.getContext();
        if (null == days) {
            textView.setText(context.getString(R.string.loop_setting));
        } else {
            StringBuilder sb = new StringBuilder();
            Collections.sort(days);
            int size = days.size();
            if (size == 0) {
                sb.append(context.getString(R.string.loop_setting));
            } else if (size == 7) {
                sb.append(context.getString(R.string._repeat));
            } else if (size < 7) {
                // After sorting, a first value of 7 means every value is 7 or more.
                if (days.get(0) == 7) {
                    sb.append(context.getString(R.string._execute_one));
                } else {
                    Integer integer;
                    int j = 0;
                    // Example: days [5, 1, 3] sort to [1, 3, 5] and give map(1), map(3) and
                    // map(5), joined by commas.
                    while (j < days.size()) {
                        integer = days.get(j);
                        if (j > 0) {
                            sb.append(',');
                        }
                        sb.append(SceneWeekSetting.map.get(integer.intValue()));
                        j++;
                    }
                }
            }
            textView.setText(sb.toString());
        }
    }

}
