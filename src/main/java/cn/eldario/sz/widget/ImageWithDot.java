/*
 * An ImageView that can paint a filled, anti-aliased red circle near its top-right corner, over
 * the image. The paint and the two pixel sizes are loaded once at construction. setDotEnable
 * stores a flag and asks for a redraw, and onDraw adds the dot after the normal image drawing
 * whenever the flag is set.
 */
package cn.eldario.sz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.eldario.sz.R;
import cn.eldario.sz.util.LogUtil;

public class ImageWithDot extends ImageView {

    private Paint mDotPaint;
    private boolean isDotEnable;//是否画圆圈
    private int dotPadding;//圆心与imageView右边及上边的间距px
    private int dotWidth;//圆的半径px

    public ImageWithDot(Context context) {
        super(context);
        initView();
    }

    public ImageWithDot(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0 so that initView runs once, through the three-argument
        // constructor.
        this(context, attrs, 0);
    }

    public ImageWithDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mDotPaint = new Paint();
        mDotPaint.setColor(Color.RED);
        mDotPaint.setAntiAlias(true);

        dotWidth = getResources().getDimensionPixelOffset(R.dimen.dot_width);
        dotPadding = getResources().getDimensionPixelOffset(R.dimen.dot_padding);
    }

    public void setDotEnable(boolean isDotEnable) {
        this.isDotEnable = isDotEnable;
        // postInvalidate may be called from any thread; the dot appears or disappears on the next
        // draw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        LogUtil.log(ImageWithDot.class, "------ onDraw -----");

        if (isDotEnable) {
            int width = getWidth();
            // The centre is dotPadding in from the right and top edges. With width 100, padding 10
            // and radius 6, the circle sits at (90, 10) and spans x 84 to 96.
            canvas.drawCircle(width - dotPadding, dotPadding, dotWidth, mDotPaint);
        }

    }
}
