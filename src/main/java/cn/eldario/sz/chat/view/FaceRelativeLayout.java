/*
 * Turns a chat input bar into one that can pick emoji. After inflation it finds the input box, the
 * face button and the panel container by id, builds a seven-column grid of faces inside the panel,
 * and hides the panel. The face button toggles the panel and refills the grid each time it opens;
 * a click on the input box only closes it. A tap on a grid cell goes through onItemClick to
 * onFaceClicked, which inserts the face into the input box. Each of the three child views may be
 * missing from the layout, and every step that needs one is skipped when it is.
 */
package cn.eldario.sz.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.util.FaceConversionUtil;
import cn.eldario.sz.chat.util.FaceConversionUtil.ChatEmoji;
import cn.eldario.sz.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：带表情面板的输入栏
 * <p>
 * 布局中的子 View：et_sendmessage 输入框，btn_face 表情按钮，ll_facechoose 表情面板的容器（初始隐藏）。
 * 点击表情按钮打开/关闭表情面板，并回调 HandleClickListener(true)（调用者借此收起软键盘）；
 * 点击输入框时收起表情面板。点击一个表情时把它插入到输入框。
 */
public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	/**
	 * Found by id in onFinishInflate; stays null when the layout has no such child.
	 */
	protected EditText etSendmessage;
	protected View btnFace;
	protected ViewGroup llFacechoose;
	private GridView gvFace;
	/**
	 * Created together with gvFace only when the panel container exists, so it is non-null
	 * whenever llFacechoose is.
	 */
	private FaceAdapter faceAdapter;
	/**
	 * Called on every face-button click, both when the panel opens and when it closes; may be
	 * null.
	 */
	protected OnFaceClickListener mListener;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandlerClickListener(OnFaceClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		etSendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btnFace = findViewById(R.id.btn_face);
		llFacechoose = (ViewGroup) findViewById(R.id.ll_facechoose);
		if (btnFace != null) {
			btnFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFaceView();
				}
			});
		}
		if (etSendmessage != null) {
			etSendmessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideFaceView();
				}
			});
		}
		if (llFacechoose != null) {
			// The grid is built in code, not inflated; padding and row spacing share one value,
			// 5dp converted to pixels.
			gvFace = new GridView(getContext());
			gvFace.setNumColumns(7);
			gvFace.setGravity(Gravity.CENTER);
			int padding = DensityUtil.dip2px(getContext(), 5);
			gvFace.setPadding(padding, padding, padding, padding);
			gvFace.setVerticalSpacing(padding);
			faceAdapter = new FaceAdapter();
			gvFace.setAdapter(faceAdapter);
			gvFace.setOnItemClickListener(this);
			llFacechoose.addView(gvFace, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Hidden from the start so the bar first shows only the input box, and the first
			// toggle opens the panel.
			llFacechoose.setVisibility(View.GONE);
		}
	}

	private void toggleFaceView() {
		if (llFacechoose == null) {
			return;
		}
		// Any state other than VISIBLE (GONE or INVISIBLE) counts as closed, so the toggle opens
		// the panel.
		if (llFacechoose.getVisibility() == View.VISIBLE) {
			llFacechoose.setVisibility(View.GONE);
		} else {
			// The data is reset on every open; loadFaces reads the face file only while
			// FaceConversionUtil's lists are still empty, so later opens just rebuild the flat
			// list.
			faceAdapter.setData(loadFaces());
			llFacechoose.setVisibility(View.VISIBLE);
		}
		if (mListener != null) {
			mListener.HandleClickListener(true);
		}
	}

	/**
	 * 收起表情面板
	 *
	 * @return 面板原来是打开的（这次把它收起了）时返回 true
	 */
	public boolean hideFaceView() {
		if (llFacechoose != null && llFacechoose.getVisibility() == View.VISIBLE) {
			llFacechoose.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * 面板中显示的表情，表情还没有读取时先读取
	 */
	protected List<ChatEmoji> loadFaces() {
		FaceConversionUtil util = FaceConversionUtil.getInstace();
		// Fills the shared singleton's lists once; after that the lists are reused as they are.
		if (util.emojiLists.isEmpty()) {
			util.getFileText(getContext().getApplicationContext());
		}
		return flatten(util.emojiLists);
	}

	/**
	 * Joins the pages in order into one list for the single scrolling grid, e.g. pages of 3 and 2
	 * faces give 5 items, with the second page's first face at index 3; no pages give an empty
	 * list.
	 */
	protected static List<ChatEmoji> flatten(List<List<ChatEmoji>> pages) {
		List<ChatEmoji> faces = new ArrayList<ChatEmoji>();
		for (List<ChatEmoji> page : pages) {
			faces.addAll(page);
		}
		return faces;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes faceAdapter's current list, because that adapter backs the grid.
		onFaceClicked((ChatEmoji) faceAdapter.getItem(position));
	}

	/**
	 * 点击表情：插入到输入框的光标处
	 */
	protected void onFaceClicked(ChatEmoji emoji) {
		if (etSendmessage == null) {
			return;
		}
		// getSelectionStart is -1 when the box has no cursor; the face then goes to the end, e.g.
		// after "hi" it goes at index 2.
		int selection = etSendmessage.getSelectionStart();
		if (selection < 0) {
			selection = etSendmessage.getText().length();
		}
		etSendmessage.getText().insert(selection,
				FaceConversionUtil.getInstace().addFace(getContext(), emoji.getId(), emoji.getCharacter()));
	}

	/**
	 * Starts with an empty list, so the grid is blank until the panel is first opened.
	 */
	private class FaceAdapter extends BaseAdapter {
		private List<ChatEmoji> data = new ArrayList<ChatEmoji>();

		void setData(List<ChatEmoji> data) {
			// The list is kept, not copied, and notifyDataSetChanged makes the grid redraw.
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are ImageViews this adapter created, so the cast holds; new cells get
			// a fixed 32dp square with the image centred inside.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(getContext());
				int size = DensityUtil.dip2px(getContext(), 32);
				iv.setLayoutParams(new GridView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			ChatEmoji emoji = data.get(position);
			// The emoji's id is used as the drawable resource, and its character text as the
			// accessibility description.
			iv.setImageResource(emoji.getId());
			iv.setContentDescription(emoji.getCharacter());
			return iv;
		}
	}

	public interface OnFaceClickListener {
		/**
		 * 直接发送：showText 为显示的文字，content 为去掉方括号的内容
		 */
		void sendText(String showText, String content);

		/**
		 * 点击了表情按钮（fromFaceView 为 true）
		 */
		void HandleClickListener(boolean fromFaceView);
	}
}
