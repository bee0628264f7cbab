package cn.eldario.sz.widget.materialshowcaseview;

/**
 * Listener for detached events
 */
interface IDetachedListener {
    /**
     * animated tells whether the removal ran an animation.
     */
    void onShowcaseDetached(MaterialShowcaseView showcaseView, boolean animated);
}
