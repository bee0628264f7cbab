/*
 * Binds the six form views of SetDeviceActivity by resource id and releases them again. inject
 * finds each required view in the source and casts it into the matching target field, and reset
 * sets those same fields back to null. Each id and field pair here must match the @InjectView
 * annotation on the activity's field.
 */
package cn.eldario.sz.mainc_communicationlist.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.eldario.sz.R;

public class SetDeviceActivity$$ViewInjector<T extends SetDeviceActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup comes before its cast, and the quoted field description is what ButterKnife puts
   * in the exception it raises when a required view is missing from the layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_setdevice_frequency, "field 'rlFrequency'");
    target.rlFrequency = finder.castView(view, R.id.rl_setdevice_frequency, "field 'rlFrequency'");
    view = finder.findRequiredView(source, R.id.tv_setdevice_frequency, "field 'tvFrequency'");
    target.tvFrequency = finder.castView(view, R.id.tv_setdevice_frequency, "field 'tvFrequency'");
    view = finder.findRequiredView(source, R.id.et_setdevice_cooling, "field 'etCoolingInput'");
    target.etCoolingInput = finder.castView(view, R.id.et_setdevice_cooling, "field 'etCoolingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_heating, "field 'etHeatingInput'");
    target.etHeatingInput = finder.castView(view, R.id.et_setdevice_heating, "field 'etHeatingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_cooling_max, "field 'etMaxCoolingInput'");
    target.etMaxCoolingInput = finder.castView(view, R.id.et_setdevice_cooling_max, "field 'etMaxCoolingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_heating_max, "field 'etMaxHeatingInput'");
    target.etMaxHeatingInput = finder.castView(view, R.id.et_setdevice_heating_max, "field 'etMaxHeatingInput'");
  }

  /**
   * Clears exactly the six fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.rlFrequency = null;
    target.tvFrequency = null;
    target.etCoolingInput = null;
    target.etHeatingInput = null;
    target.etMaxCoolingInput = null;
    target.etMaxHeatingInput = null;
  }
}
