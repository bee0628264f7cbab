package cn.eldario.sz.newhome.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.eldario.sz.R;

public class HomeMimeFragment$$ViewInjector<T extends HomeMimeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = finder.castView(view, R.id.tv_nickname, "field 'tv_nickname'");
    view = finder.findRequiredView(source, R.id.image_photo, "field 'image_photo'");
    target.image_photo = finder.castView(view, R.id.image_photo, "field 'image_photo'");
    view = finder.findRequiredView(source, R.id.tv_current_version, "field 'tvCurrentVersion'");
    target.tvCurrentVersion = finder.castView(view, R.id.tv_current_version, "field 'tvCurrentVersion'");
    view = finder.findRequiredView(source, R.id.tv_system_msg_dot, "field 'tvSystemMsgDot'");
    target.tvSystemMsgDot = finder.castView(view, R.id.tv_system_msg_dot, "field 'tvSystemMsgDot'");
    view = finder.findRequiredView(source, R.id.tv_about_us, "method 'aboutUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.aboutUs();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "method 'feedBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.feedBack();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_item, "method 'turnToSystemMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.turnToSystemMsg();
      }
    });
    view = finder.findRequiredView(source, R.id.relative_photo, "method 'pickPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.pickPhoto(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_online_website, "method 'turnToWebsite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.turnToWebsite(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_setting, "method 'turnToSetting' and method 'switchLog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.turnToSetting();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        return target.switchLog();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_check_version, "method 'checkVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.checkVersion(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_online_medical, "method 'airOnlieMedical'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.airOnlieMedical();
      }
    });
  }

  @Override public void reset(T target) {
    target.tv_nickname = null;
    target.image_photo = null;
    target.tvCurrentVersion = null;
    target.tvSystemMsgDot = null;
  }
}
