package cn.eldario.sz.widget.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.eldario.sz.widget.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A wheel of items from a WheelViewAdapter: the current item sits in the middle and the
 * neighbours above and below it; dragging or flinging turns the wheel, and it always comes to
 * rest on a whole item. A cyclic wheel runs round from the last item to the first.
 * <p>
 * Subclasses give the direction: the size of one item, the distance and speed of a gesture along
 * the wheel, and how the items are measured and drawn (see WheelVerticalView).
 */
public abstract class AbstractWheel extends View {

	/** Duration of a programmatic scroll to another item, in ms. */
	protected static final int SCROLL_DURATION = 300;

	protected int mCurrentItemIdx = 0;
	protected int mVisibleItems = 5;
	protected boolean mIsCyclic = false;
	/** How far the items are moved from rest along the wheel, in pixels; positive moves them towards the start. */
	protected int mScrollingOffset;
	protected boolean mIsScrollingPerformed;

	/** Holds the views of the items currently on the wheel; it is drawn but never attached. */
	protected LinearLayout mItemsLayout;
	/** Adapter index of the first view in mItemsLayout (may lie outside the adapter for a cyclic or edge wheel). */
	protected int mFirstItemIdx;
	/** Set when the items must be rebuilt on the next draw. */
	protected boolean mItemsInvalid = true;
	private List<View> mRecycledItems = new LinkedList<View>();
	/** The placeholder views in mItemsLayout; they are not handed back to the adapter. */
	private Set<View> mEmptyItems = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

	protected WheelViewAdapter mViewAdapter;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private ValueAnimator mAnimator;
	private int mLastScrollPos;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateItemsLayout();
		}

		@Override
		public void onInvalidated() {
			invalidateItemsLayout();
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		mItemsLayout = new LinearLayout(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -getMotionDistance(distanceX, distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				fling((int) getMotionDistance(velocityX, velocityY));
				return true;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
	}

	// ---------------- abstract parts: the direction of the wheel

	/**
	 * Size of one item along the wheel, in pixels; 0 before the wheel has been measured.
	 */
	protected abstract int getItemDimension();

	/**
	 * The component of a gesture (distance or velocity) along the wheel.
	 */
	protected abstract float getMotionDistance(float x, float y);

	/**
	 * Position of a touch along the wheel, measured from the wheel's centre.
	 */
	protected abstract float getPositionFromCenter(MotionEvent event);

	// ---------------- adapter and items

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		mRecycledItems.clear();
		mEmptyItems.clear();
		mItemsLayout.removeAllViews();
		mScrollingOffset = 0;
		invalidateItemsLayout();
	}

	/**
	 * The adapter's data changed: the items are rebuilt on the next draw, and the current item is
	 * kept within the adapter.
	 */
	protected void invalidateItemsLayout() {
		mItemsInvalid = true;
		int count = getItemsCount();
		if (count > 0 && mCurrentItemIdx >= count) {
			mCurrentItemIdx = count - 1;
		} else if (count == 0) {
			mCurrentItemIdx = 0;
		}
		requestLayout();
		invalidate();
	}

	protected int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		invalidateItemsLayout();
	}

	public boolean isCyclic() {
		return mIsCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidateItemsLayout();
	}

	protected boolean isValidItemIndex(int index) {
		int count = getItemsCount();
		return count > 0 && (mIsCyclic || (index >= 0 && index < count));
	}

	private int wrapIndex(int index) {
		int count = getItemsCount();
		while (index < 0) {
			index += count;
		}
		return index % count;
	}

	/**
	 * Fills mItemsLayout with the views from the item half a wheel above the current one to the
	 * item half a wheel below it, plus one on the side the wheel is moving to. Places outside a
	 * non-cyclic adapter get empty views. Each view is given the item size along the wheel.
	 */
	protected void rebuildItems(ViewGroup.LayoutParams itemParams) {
		int half = mVisibleItems / 2 + 1;
		int first = mCurrentItemIdx - half;
		int last = mCurrentItemIdx + half;
		if (mScrollingOffset > 0) {
			first--;
		} else if (mScrollingOffset < 0) {
			last++;
		}
		if (!mItemsInvalid && first == mFirstItemIdx && mItemsLayout.getChildCount() == last - first + 1) {
			return;
		}
		mItemsInvalid = false;
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			old.add(mItemsLayout.getChildAt(i));
		}
		mItemsLayout.removeAllViews();
		for (int i = 0; i < old.size(); i++) {
			if (!mEmptyItems.contains(old.get(i))) {
				mRecycledItems.add(old.get(i));
			}
		}
		mEmptyItems.clear();
		for (int i = first; i <= last; i++) {
			View view = null;
			if (isValidItemIndex(i)) {
				View convert = mRecycledItems.isEmpty() ? null : mRecycledItems.remove(0);
				view = mViewAdapter.getItem(wrapIndex(i), convert, mItemsLayout);
			}
			if (view == null || view.getParent() != null) {
				view = mViewAdapter == null ? null : mViewAdapter.getEmptyItem(null, mItemsLayout);
				if (view == null || view.getParent() != null) {
					view = new View(getContext());
				}
				mEmptyItems.add(view);
			}
			mItemsLayout.addView(view, new LinearLayout.LayoutParams(itemParams));
		}
		mFirstItemIdx = first;
		mRecycledItems.clear();
	}

	// ---------------- current item

	public int getCurrentItem() {
		return mCurrentItemIdx;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item; animated, the wheel turns there (the short way round on a cyclic wheel).
	 * An index outside a non-cyclic adapter is ignored.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (mIsCyclic) {
				index = wrapIndex(index);
			} else {
				return;
			}
		}
		if (index == mCurrentItemIdx) {
			return;
		}
		if (animated && getItemDimension() > 0) {
			int itemsToScroll = index - mCurrentItemIdx;
			if (mIsCyclic) {
				int other = count - Math.abs(itemsToScroll);
				if (other < Math.abs(itemsToScroll)) {
					itemsToScroll = itemsToScroll < 0 ? other : -other;
				}
			}
			scrollItems(itemsToScroll, SCROLL_DURATION);
		} else {
			mScrollingOffset = 0;
			int old = mCurrentItemIdx;
			mCurrentItemIdx = index;
			notifyChangingListeners(old, mCurrentItemIdx);
			invalidate();
		}
	}

	// ---------------- listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	// ---------------- scrolling

	/**
	 * Moves the items by delta pixels. Whenever they have moved past half an item, the next item
	 * becomes current and the offset is taken back by whole items; a non-cyclic wheel stops at its
	 * first and last item.
	 */
	protected void doScroll(int delta) {
		int itemDim = getItemDimension();
		int count = getItemsCount();
		if (itemDim <= 0 || count == 0) {
			return;
		}
		mScrollingOffset += delta;
		int passed = mScrollingOffset / itemDim;
		int pos = mCurrentItemIdx - passed;
		int rest = mScrollingOffset % itemDim;
		if (Math.abs(rest) <= itemDim / 2) {
			rest = 0;
		}
		if (mIsCyclic) {
			if (rest > 0) {
				pos--;
				passed++;
			} else if (rest < 0) {
				pos++;
				passed--;
			}
			pos = wrapIndex(pos);
		} else {
			if (pos < 0) {
				passed = mCurrentItemIdx;
				pos = 0;
			} else if (pos >= count) {
				passed = mCurrentItemIdx - count + 1;
				pos = count - 1;
			} else if (pos > 0 && rest > 0) {
				pos--;
				passed++;
			} else if (pos < count - 1 && rest < 0) {
				pos++;
				passed--;
			}
		}
		int offset = mScrollingOffset;
		if (pos != mCurrentItemIdx) {
			setCurrentItem(pos, false);
		}
		mScrollingOffset = offset - passed * itemDim;
		if (!mIsCyclic && ((pos == 0 && mScrollingOffset > 0) || (pos == count - 1 && mScrollingOffset < 0))) {
			mScrollingOffset = 0;
		}
		invalidate();
	}

	protected void startScrolling() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	protected void finishScrolling() {
		if (mIsScrollingPerformed) {
			notifyScrollingListenersAboutEnd();
			mIsScrollingPerformed = false;
		}
		invalidate();
	}

	/**
	 * Turns the wheel by whole items from where it is now, so that it rests on an item.
	 */
	public void scrollItems(int itemsToScroll, int time) {
		scroll(-itemsToScroll * getItemDimension() - mScrollingOffset, time);
	}

	private void scroll(int distance, int time) {
		stopScrolling();
		mLastScrollPos = 0;
		mScroller.startScroll(0, 0, 0, distance, time);
		runScroller();
	}

	private void fling(int velocity) {
		stopScrolling();
		mLastScrollPos = 0;
		mScroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
		runScroller();
	}

	/**
	 * Brings a wheel left between two items to rest on the nearer one.
	 */
	protected void justify() {
		if (mScrollingOffset != 0 && getItemDimension() > 0) {
			scroll(-mScrollingOffset, SCROLL_DURATION / 2);
		} else {
			mScrollingOffset = 0;
			finishScrolling();
		}
	}

	private void stopScrolling() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
		mScroller.forceFinished(true);
	}

	/**
	 * Runs the scroller frame by frame; when it is done the wheel is justified.
	 */
	private void runScroller() {
		startScrolling();
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(1, mScroller.getDuration()));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mAnimator == animator && mScroller.computeScrollOffset()) {
					int pos = mScroller.getCurrY();
					doScroll(pos - mLastScrollPos);
					mLastScrollPos = pos;
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator != animator) {
					return;
				}
				mAnimator = null;
				int pos = mScroller.getFinalY();
				mScroller.forceFinished(true);
				doScroll(pos - mLastScrollPos);
				mLastScrollPos = pos;
				justify();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mIsScrollingPerformed && getItemDimension() > 0) {
				// A tap: the item under the finger is reported as clicked.
				float distance = getPositionFromCenter(event);
				int half = getItemDimension() / 2;
				int items = (int) ((distance > 0 ? distance + half : distance - half) / getItemDimension());
				int item = mCurrentItemIdx + items;
				if (isValidItemIndex(item)) {
					notifyClickListenersAboutClick(wrapIndex(item));
				}
			}
			break;
		default:
			break;
		}
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mAnimator == null) {
			// Let go without a fling: rest on the nearest item.
			if (!handled || mIsScrollingPerformed) {
				justify();
			}
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
