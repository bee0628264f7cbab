/*
 * Binds the views of a ChatDeviceActivity layout to the activity's fields and later clears them.
 * inject looks up each of 29 views by resource id in the given source, casts it to the field's
 * declared type and assigns it; reset sets the same 29 fields back to null. inject needs the
 * layout to exist in the source, and after reset the fields stay null until inject runs again.
 * Field names and resource ids differ in several places, so renaming either side means updating
 * the matching pair here.
 */
package cn.eldario.sz.chat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.control.CommonControllerPanel;
import cn.eldario.sz.chat.control.KGKJControllerPanel;
import cn.eldario.sz.chat.control.KGTVControllerPanel;
import cn.eldario.sz.chat.deviceface.DeviceFaceRelativeLayout;
import cn.eldario.sz.widget.SwipeBackLayout;

/**
 * The bound on T lets one injector serve ChatDeviceActivity or any subclass, since it only writes
 * fields declared on ChatDeviceActivity.
 */
public class ChatDeviceActivity$$ViewInjector<T extends ChatDeviceActivity> implements ButterKnife.Injector<T> { 
    /**
     * source is the object the finder searches for views; every lookup is required, so a layout
     * lacking any of these ids makes findRequiredView throw, leaving the fields bound before it
     * already assigned.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // One variable is reused for every lookup and holds the untyped view between the find and
        // the cast.
        View view;
        // The quoted text names the target field and appears only in the error raised when the
        // view is missing or of the wrong type.
        view = (View) finder.findRequiredView(source, R.id.btn_send, "field 'mBtnSend'");
        target.mBtnSend = (Button) finder.castView(view, R.id.btn_send, "field 'mBtnSend'");
        view = (View) finder.findRequiredView(source, R.id.et_sendmessage, "field 'mEditTextContent2'");
        target.mEditTextContent2 = (EditText) finder.castView(view, R.id.et_sendmessage, "field 'mEditTextContent2'");
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.listview, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.tv_device_name1, "field 'tv_device_name1'");
        target.tv_device_name1 = (TextView) finder.castView(view, R.id.tv_device_name1, "field 'tv_device_name1'");
        view = (View) finder.findRequiredView(source, R.id.tv_device_name_kgkj, "field 'tv_device_name_kgkj'");
        target.tv_device_name_kgkj = (TextView) finder.castView(view, R.id.tv_device_name_kgkj, "field 'tv_device_name_kgkj'");
        view = (View) finder.findRequiredView(source, R.id.image_device_name1, "field 'image_device_name1'");
        target.image_device_name1 = (ImageView) finder.castView(view, R.id.image_device_name1, "field 'image_device_name1'");
        // The id in_kghw feeds the field rl_kghw, so ids and field names need not match; the same
        // holds for in_kg, in_kgtv, in_kgkj, image_switch1, image_switch and FaceRelativeLayout.
        view = (View) finder.findRequiredView(source, R.id.in_kghw, "field 'rl_kghw'");
        target.rl_kghw = (RelativeLayout) finder.castView(view, R.id.in_kghw, "field 'rl_kghw'");
        view = (View) finder.findRequiredView(source, R.id.in_kg, "field 'rl_kg'");
        target.rl_kg = (RelativeLayout) finder.castView(view, R.id.in_kg, "field 'rl_kg'");
        view = (View) finder.findRequiredView(source, R.id.image_switch1, "field 'chatdevice_onoff_iv1'");
        target.chatdevice_onoff_iv1 = (ImageView) finder.castView(view, R.id.image_switch1, "field 'chatdevice_onoff_iv1'");
        view = (View) finder.findRequiredView(source, R.id.tv_switch_on1, "field 'tv_switch_on1'");
        target.tv_switch_on1 = (TextView) finder.castView(view, R.id.tv_switch_on1, "field 'tv_switch_on1'");
        // castView requires the view at this id to be a DeviceFaceRelativeLayout; a plain
        // RelativeLayout in the layout would fail here at runtime, not at compile time.
        view = (View) finder.findRequiredView(source, R.id.FaceRelativeLayout, "field 'facerelativelayout'");
        target.facerelativelayout = (DeviceFaceRelativeLayout) finder.castView(view, R.id.FaceRelativeLayout, "field 'facerelativelayout'");
        view = (View) finder.findRequiredView(source, R.id.chatdevice_profiles_linear_kgkj, "field 'chatdevice_profiles_linear_kgkj'");
        target.chatdevice_profiles_linear_kgkj = (LinearLayout) finder.castView(view, R.id.chatdevice_profiles_linear_kgkj, "field 'chatdevice_profiles_linear_kgkj'");
        view = (View) finder.findRequiredView(source, R.id.chatdevice_profiles_linear_kgtv, "field 'chatdevice_profiles_linear_kgtv'");
        target.chatdevice_profiles_linear_kgtv = (LinearLayout) finder.castView(view, R.id.chatdevice_profiles_linear_kgtv, "field 'chatdevice_profiles_linear_kgtv'");
        view = (View) finder.findRequiredView(source, R.id.chatdevice_profiles_linear, "field 'chatdevice_profiles_linear'");
        target.chatdevice_profiles_linear = (LinearLayout) finder.castView(view, R.id.chatdevice_profiles_linear, "field 'chatdevice_profiles_linear'");
        view = (View) finder.findRequiredView(source, R.id.chatdevice_profiles_linear1, "field 'chatdevice_profiles_linear1'");
        target.chatdevice_profiles_linear1 = (LinearLayout) finder.castView(view, R.id.chatdevice_profiles_linear1, "field 'chatdevice_profiles_linear1'");
        // These two ids must be inflated as KGTVControllerPanel and KGKJControllerPanel, while
        // rl_kghw and rl_kg above accept any RelativeLayout.
        view = (View) finder.findRequiredView(source, R.id.in_kgtv, "field 'rl_kgtv'");
        target.rl_kgtv = (KGTVControllerPanel) finder.castView(view, R.id.in_kgtv, "field 'rl_kgtv'");
        view = (View) finder.findRequiredView(source, R.id.in_kgkj, "field 'rl_kgkj'");
        target.rl_kgkj = (KGKJControllerPanel) finder.castView(view, R.id.in_kgkj, "field 'rl_kgkj'");
        view = (View) finder.findRequiredView(source, R.id.iv_hat_bg, "field 'iv_hat_bg'");
        target.iv_hat_bg = (ImageView) finder.castView(view, R.id.iv_hat_bg, "field 'iv_hat_bg'");
        view = (View) finder.findRequiredView(source, R.id.tv_up, "field 'tv_up'");
        target.tv_up = (TextView) finder.castView(view, R.id.tv_up, "field 'tv_up'");
        view = (View) finder.findRequiredView(source, R.id.iv_weather, "field 'iv_weather'");
        target.iv_weather = (ImageView) finder.castView(view, R.id.iv_weather, "field 'iv_weather'");
        view = (View) finder.findRequiredView(source, R.id.rl_weather, "field 'rl_weather'");
        target.rl_weather = (RelativeLayout) finder.castView(view, R.id.rl_weather, "field 'rl_weather'");
        view = (View) finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'");
        target.rl_container = (RelativeLayout) finder.castView(view, R.id.rl_container, "field 'rl_container'");
        // The root of the layout must be a SwipeBackLayout for this cast to succeed.
        view = (View) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
        target.rootView = (SwipeBackLayout) finder.castView(view, R.id.rootView, "field 'rootView'");
        view = (View) finder.findRequiredView(source, R.id.ivShadow, "field 'ivShadow'");
        target.ivShadow = (ImageView) finder.castView(view, R.id.ivShadow, "field 'ivShadow'");
        view = (View) finder.findRequiredView(source, R.id.iv_common_more, "field 'iv_common_more'");
        target.iv_common_more = (ImageView) finder.castView(view, R.id.iv_common_more, "field 'iv_common_more'");
        // ll_common_more is declared as a plain View, so the found view is assigned without
        // castView and any view type at this id is accepted.
        view = (View) finder.findRequiredView(source, R.id.ll_common_more, "field 'll_common_more'");
        target.ll_common_more = view;
        view = (View) finder.findRequiredView(source, R.id.tv_switch_on, "field 'tv_switch_on'");
        target.tv_switch_on = (TextView) finder.castView(view, R.id.tv_switch_on, "field 'tv_switch_on'");
        view = (View) finder.findRequiredView(source, R.id.image_switch, "field 'chatdevice_onoff_iv'");
        target.chatdevice_onoff_iv = (ImageView) finder.castView(view, R.id.image_switch, "field 'chatdevice_onoff_iv'");
        // After this last lookup returns, every field cleared in reset holds a non-null view.
        view = (View) finder.findRequiredView(source, R.id.common_controller_panel, "field 'mCommonControllerPanel'");
        target.mCommonControllerPanel = (CommonControllerPanel) finder.castView(view, R.id.common_controller_panel, "field 'mCommonControllerPanel'");
    }

    /**
     * Drops each view reference so the activity no longer holds the view tree; it touches the same
     * 29 fields as inject and must change with it whenever a binding is added or removed.
     */
    @Override public void reset(T target) {
        target.mBtnSend = null;
        target.mEditTextContent2 = null;
        target.mListView = null;
        target.tv_device_name1 = null;
        target.tv_device_name_kgkj = null;
        target.image_device_name1 = null;
        target.rl_kghw = null;
        target.rl_kg = null;
        target.chatdevice_onoff_iv1 = null;
        target.tv_switch_on1 = null;
        target.facerelativelayout = null;
        target.chatdevice_profiles_linear_kgkj = null;
        target.chatdevice_profiles_linear_kgtv = null;
        target.chatdevice_profiles_linear = null;
        target.chatdevice_profiles_linear1 = null;
        target.rl_kgtv = null;
        target.rl_kgkj = null;
        target.iv_hat_bg = null;
        target.tv_up = null;
        target.iv_weather = null;
        target.rl_weather = null;
        target.rl_container = null;
        target.rootView = null;
        target.ivShadow = null;
        target.iv_common_more = null;
        target.ll_common_more = null;
        target.tv_switch_on = null;
        target.chatdevice_onoff_iv = null;
        // From here on, code that reads these fields before inject runs again gets null.
        target.mCommonControllerPanel = null;
    }
}
