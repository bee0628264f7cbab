/*
 * Extends ListView with a pull-down header and a load-more footer. The header content's layout
 * height is the pull distance. Moves while the list is at its top grow or shrink it by 1/1.8 of
 * the finger travel. Any event other than down or move collapses it. The hint text switches once
 * the height passes 60dp.
 */
package cn.eldario.sz.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.util.DensityUtil;

/**
 * 带下拉头的 ListView。
 * <p>
 * 下拉头总是列表的第一个头部，所以数据的位置比列表的位置小 1（onItemClick 的 position 要减 1，
 * setSelection 要加 1）。下拉刷新可用时，在列表顶部下拉会拉出下拉头，松手后收回；
 * 上拉加载可用时在列表底部显示加载更多的尾部。
 */
public class XListView extends ListView {

	/** 下拉时手指移动距离与下拉头高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 下拉超过这个高度时提示松开刷新 */
	private static final int HEADER_HEIGHT_DP = 60;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private int mHeaderHeight;
	private View mFooterView;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	/**
	 * Raw y of the last touch event; -1 means no previous position is known.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		// The 60dp threshold in pixels, compared with the header height in onTouchEvent.
		mHeaderHeight = DensityUtil.dip2px(context, HEADER_HEIGHT_DP);
		// The header starts collapsed, so the list first shows no gap at its top.
		setVisibleHeight(0);
		// Added first, so the header is list position 0 and the data is shifted by one.
		addHeaderView(mHeaderView);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		addFooterView(mFooterView);
	}

	/**
	 * 下拉刷新是否可用，不可用时下拉头不显示内容
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	/**
	 * 上拉加载是否可用，不可用时隐藏加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		View content = mFooterView.findViewById(R.id.xlistview_footer_content);
		content.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen is not a down, it starts from the current y, so the first delta
		// is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// E.g. the finger moves down 90px and the header grows 50px. Upward moves shrink
				// it only while it is visible, and setVisibleHeight stops at 0.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to its top while the header changes size.
				setSelection(0);
			}
			break;
		default:
			// Up, cancel and every other action end the pull and reset the tracking.
			mLastY = -1;
			// 松手后收回下拉头
			setVisibleHeight(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		// Events still reach ListView, so normal scrolling and item clicks go on working.
		return super.onTouchEvent(ev);
	}

	private void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}
}
