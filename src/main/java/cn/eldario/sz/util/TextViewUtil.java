/*
 * Helpers for TextView. One joins text pieces into a single SpannableStringBuilder with a colour
 * span per piece and sets it on the view. The other measures a view with no size limit to learn
 * its height before layout.
 */
package cn.eldario.sz.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * @info: TextView工具
 */
public class TextViewUtil {

    /**
     * 把各段文字依次拼接后显示，第i段使用colors[i]的颜色（colors不足时沿用最后一个）
     */
    public static void textColorSpan(String[] texts, TextView textView, int[] colors) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            // start is taken before append so the span covers exactly the piece just added; for
            // example, the pieces "ab" and "cd" get spans 0-2 and 2-4.
            int start = ssb.length();
            ssb.append(texts[i]);
            // With null or empty colors the pieces are joined with no span.
            if (colors != null && colors.length > 0) {
                int color = colors[Math.min(i, colors.length - 1)];
                ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(ssb);
    }

    /**
     * 未布局前测量TextView的高度（px）
     */
    public static int getHeight(TextView textView) {
        // Both specs are UNSPECIFIED, so the height is measured without any parent width limit on
        // the text.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        return textView.getMeasuredHeight();
    }
}
