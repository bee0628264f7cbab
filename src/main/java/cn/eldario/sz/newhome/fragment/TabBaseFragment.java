/*
 * Base for tab fragments that can show or hide a loading indicator; subclasses assign progressBar,
 * and both methods do nothing while it is null.
 */
package cn.eldario.sz.newhome.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

 public abstract  class TabBaseFragment extends Fragment {
     protected View progressBar;

     public void showLoading() {
         if (progressBar != null) {
             progressBar.setVisibility(View.VISIBLE);
         }
     }

     public void dismissLoading() {
         if(progressBar!=null){
             progressBar.setVisibility(View.GONE);
         }
     }
}
