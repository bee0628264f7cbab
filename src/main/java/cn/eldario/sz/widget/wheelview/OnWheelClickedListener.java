package cn.eldario.sz.widget.wheelview;

/**
 * Callback for clicks on an AbstractWheel item; receives the clicked item's index.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
