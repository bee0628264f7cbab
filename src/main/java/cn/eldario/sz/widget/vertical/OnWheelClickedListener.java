package cn.eldario.sz.widget.vertical;

/**
 * Callback for clicks on a WheelView item; receives the clicked item's index.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
