/*
 * Control panel that shows nothing and ignores every call, handed out as one lazily created shared
 * instance.
 */
package cn.eldario.sz.chat.control;

import android.content.Context;

public class BlankControllerPanel extends BaseControllerPanel{

    protected static BaseControllerPanel mControllerPanel = null;

    /**
     * Synchronized; it keeps the Context from the first call, and since recycle leaves the cache
     * set, later calls return that same panel.
     */
    public synchronized static BaseControllerPanel createControllerPanel(Context context) {
        if (mControllerPanel == null) {
            mControllerPanel = new BlankControllerPanel(context);
        }
        return mControllerPanel;
    }

    private BlankControllerPanel(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void setHistoryEnable(boolean enable) {

    }

    @Override
    public void showIcon(String bigType) {

    }

    @Override
    public void initDisplay(String inst, String actionId, String deviceType) {

    }

    @Override
    public void recycle() {
    }
}
