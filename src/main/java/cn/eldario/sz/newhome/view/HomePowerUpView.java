/*
 * Displays a title at the top and bottom and a cost figure in the center. onFinishInflate finds
 * the three text views, so setValue and setColors must run only after inflation. setValue computes
 * the cost as rate times usage and sizes the text in two parts. setColors switches to a white
 * background with gray text and a fixed top label.
 */
package cn.eldario.sz.newhome.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.eldario.sz.R;

/**
 * 首页用电量控件
 */
public class HomePowerUpView extends LinearLayout {
    private TextView tvCenter;
    private TextView tvBottom;
    private TextView tvTop;
    private Context context;


    public HomePowerUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        tvTop = (TextView) findViewById(R.id.tv_top);
    }

    /**
     * @param pricePerKwh 费率
     * @param power       支出/使用
     * @param title       顶部和底部Text上的
     */
    public void setValue(String pricePerKwh, float power, String title) {
        tvTop.setText(title);
        tvBottom.setText(title);
        // The rate string must parse as a float, or this line throws NumberFormatException.
        // Example: rate "0.5" and power 120 give "60.00", followed by the price string resource
        // formatted with an empty argument.
        String price = String.format("%.2f",Float.parseFloat(pricePerKwh)*power) + String.format(context.getString(R.string._tv_price), "");
        SpannableStringBuilder ssb = new SpannableStringBuilder(price);
        AbsoluteSizeSpan high = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.image_height40));
        // Every character except the last gets the large size, and the final character gets the
        // normal font size. This needs the string to be at least one character long, which holds
        // because the formatted amount is never empty.
        ssb.setSpan(high, 0, price.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan low = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_normal));
        ssb.setSpan(low, price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCenter.setText(ssb);
    }

    public void setColors(){
        setBackgroundColor(Color.WHITE);
        int color_toast = getResources().getColor(R.color.text_color_gray);
        tvTop.setTextColor(color_toast);
        tvCenter.setTextColor(color_toast);
        tvBottom.setTextColor(color_toast);
        tvTop.setText("上月用电");
    }
}
