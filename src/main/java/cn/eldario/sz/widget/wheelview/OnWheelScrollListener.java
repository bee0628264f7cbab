package cn.eldario.sz.widget.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when scrolling started. </p> <p>
 * The onScrollingFinished() method is called after scrolling completed. </p>
 * <p>
 * Most methods of scrolling can be chained like this:
 * <ul>
 * <li>scrollingStarted -&gt; scrollingFinished</li>
 * <li>scrollingStarted -&gt; scrollingFinished -&gt; scrollingStarted -&gt;
 * scrollingFinished</li>
 * </ul>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(AbstractWheel wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(AbstractWheel wheel);
}
