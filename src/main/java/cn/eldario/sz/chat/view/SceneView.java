package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.activity.ModelActivity;
import cn.eldario.sz.chat.commodel.activity.CModelActivity;

/**
 * The scene tab: a list of the device's scenes with loading and error states. The host sets the
 * adapter and the empty view on getListView(); the reload icon asks the host screen to fetch the
 * scenes again.
 */
public class SceneView extends LinearLayout implements View.OnClickListener {
	private ListView mListView;
	private View loadingView;
	private View errorView;

	public SceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.model_scence_fragment, this, true);
		mListView = (ListView) findViewById(R.id.model2xml_lv);
		// The stop-all button belongs to the pending-order tab only.
		findViewById(R.id.stopAll).setVisibility(GONE);
		loadingView = findViewById(R.id.progressbar);
		errorView = findViewById(R.id.error_view);
		findViewById(R.id.iv_reload).setOnClickListener(this);
	}

	public ListView getListView() {
		return mListView;
	}

	public void showLoading() {
		hideEmptyView();
		loadingView.setVisibility(VISIBLE);
		errorView.setVisibility(GONE);
	}

	public void showError() {
		hideEmptyView();
		loadingView.setVisibility(GONE);
		errorView.setVisibility(VISIBLE);
	}

	/**
	 * The list shows its empty view again as soon as the host sets or refreshes the adapter.
	 */
	public void showContent() {
		loadingView.setVisibility(GONE);
		errorView.setVisibility(GONE);
	}

	private void hideEmptyView() {
		View emptyView = mListView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		if (context instanceof CModelActivity) {
			((CModelActivity) context).httpGetScenes();
		} else if (context instanceof ModelActivity) {
			((ModelActivity) context).getModeCmd();
		}
	}
}
