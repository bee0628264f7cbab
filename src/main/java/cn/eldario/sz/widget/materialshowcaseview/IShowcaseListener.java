package cn.eldario.sz.widget.materialshowcaseview;

/**
 * Showcase Listener
 */
public interface IShowcaseListener {
    /**
     * When called, the MaterialShowcaseView that the listener was set for, has been shown
     *
     * @param materialShowcaseView View which is shown
     */
    void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView);

    /**
     * When called, the MaterialShowcaseView that the listener was set for, has been hidden
     *
     * @param materialShowcaseView View which is hidden
     */
    void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView);
}
