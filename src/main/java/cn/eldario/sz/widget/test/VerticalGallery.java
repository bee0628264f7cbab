/*
 * Stacks inflated item views from top to bottom, each one cell tall, and shrinks each item's image
 * more the farther its cell centre lies from the vertical middle of the screen. The two-argument
 * constructor converts the sizes to pixels and installs a built-in ten-item adapter. setAdapter
 * recounts the items, sets the scale constant through getLeftCount, and rebuilds the children in
 * initView. onLayout then places each child at the top margin that initView gave it.
 */
package cn.eldario.sz.widget.test;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.eldario.sz.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 竖直排列的子布局，按与屏幕中心的距离缩放显示。
 */
public class VerticalGallery extends ViewGroup {

    /**
     * Static and shared; each run of the two-argument constructor multiplies it by density again,
     * so every new instance scales the shared value once more.
     */
    public static float SPEED_RECOVER = 5.0f;// 复位速度

    public static float SPEED_ACCELERATE = 3.0f;// 加速度

    /**
     * In dp; at density 2, mSingleViewWidth becomes 124 px.
     */
    public static float BALL_CELL_WIDTH = 62f;// 每个单元的宽度

    /**
     * Maps each child to its adapter position; initView records positions 1 onward only.
     */
    private Map<View, Integer> viewPositions;

    private int mTotalCount;// 总数量

    /**
     * The smaller of the adapter count and the screen height in cells plus 2.
     */
    private int mShowCount;// 屏幕显示加size个数

    protected int mLeftCount;// 半屏容纳数量

    private float mMaxViewWidth;// 滑动总长度
    // 整个控件的左侧位置
    protected int mLeft;
    // 整个控件的右侧位置
    protected int mRight;
    // 整个控件的高度
    protected int mHeight;
    // 整个控件的宽度
    protected int mWidth;
    // 整个控件的上侧位置
    protected int mTop;
    // 整个控件的下侧位置
    protected int mBottom;
    // 每个item的宽度，用于计算观察者哪个子布局是实现缩放改变
    protected float mSingleViewWidth;
    // 平移系数，类似于MAX  判断屏幕内子布局缩放的平滑程度
    protected float mFloatA = 4f;
    /**
     * Screen height in pixels, which getScreenWidth returns.
     */
    private int mScreenHeight;

    /**
     * The one- and two-argument constructors set up the map, the sizes and the adapter. The
     * three-argument one leaves them unset.
     */
    public VerticalGallery(Context context) {
        this(context, null);
    }

    public VerticalGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics me = getContext().getResources().getDisplayMetrics();
        mScreenHeight = me.heightPixels;
        SPEED_RECOVER = SPEED_RECOVER * me.density;
        SPEED_ACCELERATE = SPEED_ACCELERATE * me.density;
        mSingleViewWidth = BALL_CELL_WIDTH * me.density;
        viewPositions = new HashMap<View, Integer>();
        // Must come after mSingleViewWidth and viewPositions are set, because setAdapter and
        // initView use both.
        setAdapter(new MAdapter());
    }

    public VerticalGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured against the gallery's own specs; onLayout then overrides width
        // and height anyway.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLeft != l || mRight != r || mTop != t || mBottom != b) {
            mLeft = l;
            mRight = r;
            mTop = t;
            mBottom = b;
        }
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = this.getChildAt(i);
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            // The cast holds because initView adds every child with MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            // Each child sits at its topMargin, is mSingleViewWidth wide, and reaches down to the
            // gallery's bottom; the positions are the gallery's own, not its parent's.
            v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + (int) mSingleViewWidth,
                    b - t);
        }
    }

    private BaseAdapter mAdapter;

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        this.removeAllViews();
        mTotalCount = mAdapter.getCount();
        // The cell size times the item count, e.g. 124 × 10 = 1240.
        mMaxViewWidth = mSingleViewWidth * mTotalCount;
        // getLeftCount also sets mFloatA, so it must run before initView, which scales with
        // mFloatA.
        mLeftCount = getLeftCount();
        initView();
    }

    /**
     * 添加子布局
     */
    private void initView() {
        int adapterNum = mAdapter.getCount();
        // Position 0 is fetched first, so the adapter must be able to produce it.
        View tempView = mAdapter.getView(0, null, this);

        mHeight = getScreenWidth();
        // For example, a height of 1920 with 124-px cells gives 15.48 + 2 = 17.48. That exceeds 10
        // items, so mShowCount is 10; with 30 items it would be 17.
        if (mHeight / mSingleViewWidth + 2 > adapterNum) {
            mShowCount = adapterNum;
        } else {
            mShowCount = (int) (mHeight / mSingleViewWidth + 2);
        }

        // Runs once, adding position 0 at top margin 0 with no scaling and no map entry.
        for (int i = 0; i < 1; i++) {
            MarginLayoutParams layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            this.addView(tempView, layoutParams);
        }

        for (int i = 1; i < mShowCount; i++) {
            View para = mAdapter.getView(i, null, this);
            viewPositions.put(para, Integer.valueOf(i));
            MarginLayoutParams layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Each child starts i cells down, e.g. i = 3 gives 372.
            layoutParams.topMargin = (int) (i * mSingleViewWidth);
            // Every item layout must contain R.id.iv.
            View v = para.findViewById(R.id.iv);
            // c is the pixel distance from the cell centre to the screen middle, and the scale is
            // 1 at the middle and halves at c = mFloatA. With mFloatA 360, i = 3 gives c = |434 −
            // 960| = 526 and a scale of about 0.406.
            float c = Math.abs(
                    Math.abs(layoutParams.topMargin + mSingleViewWidth / 2f) - mScreenHeight / 2f);
            float s = mFloatA / (mFloatA + c);
            v.setScaleX(s);
            v.setScaleY(s);
            this.addView(para, layoutParams);
        }
        invalidate();
        requestLayout();
    }

    public class MAdapter extends BaseAdapter {

        @Override public int getCount() {
            // Fixed at ten items; getItem and getItemId carry no data.
            return 10;
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call, and attachToRoot false leaves adding it to
            // initView.
            View view =
                    LayoutInflater.from(getContext()).inflate(R.layout.item_vertical_gallery, parent,
                            false);
            return view;
        }
    }

    public int getLeftCount() {
        // getScreenWidth() / 2 is integer division, done before the conversion to float.
        float w = getScreenWidth() / 2;
        mLeftCount = (int) ((w / mSingleViewWidth) + 0.5f);
        // Integer division runs first: 1920 / 8 = 240, × 1.5 = 360. If half the height is under
        // half a cell, mLeftCount is 0 and this throws ArithmeticException.
        mFloatA = getScreenWidth() / mLeftCount * 1.5f;
        return mLeftCount;
    }

    public int getScreenWidth() {
        return mScreenHeight;
    }
}
