/*
 * Single-method callback that receives the SwipeMenu to populate or configure.
 */
package cn.eldario.sz.widget.swaplistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
