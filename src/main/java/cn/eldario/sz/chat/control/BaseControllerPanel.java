/*
 * Abstract base for device control panels: both constructors fetch a LayoutInflater, then call
 * initView so subclasses build their views during construction. Hosts register an InstCallback for
 * panels to notify, and the TURN_TO codes name the screen a panel asks to open.
 */
package cn.eldario.sz.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class BaseControllerPanel extends RelativeLayout {

    public static final int TURN_TO_DEVICE = 0x00002301;
    public static final int TURN_TO_TIME = 0x00002302;
    public static final int TURN_TO_HISTORY = 0x00002303;

    protected LayoutInflater mLayoutInflater = null;

    protected KGTVControllerPanel.InstCallback mCallback;

    public BaseControllerPanel(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(getContext());
        // initView runs before subclass field initializers, which would overwrite any field it set
        // that also has one.
        initView();
    }

    public BaseControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(getContext());
        initView();
    }

    protected abstract void initView();

    public abstract void setHistoryEnable(boolean enable);

    public abstract void showIcon(String bigType);

    public abstract void initDisplay(String inst, String actionId, String deviceType);

    public void registCallback(KGTVControllerPanel.InstCallback callback) {
        mCallback = callback;
    }

    public void unregistCallback() {
        mCallback = null;
    }

    public abstract void recycle();
}
