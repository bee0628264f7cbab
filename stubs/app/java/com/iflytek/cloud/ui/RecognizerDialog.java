/* Stand-in for the iFlytek MSC speech SDK (not available): the dictation dialog. show() opens a
 * plain "listening" dialog, "hears" the text named by StandinSpeechInput, hands the result
 * segments (or the error) to the listener on the main thread and closes. */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.StandinSpeechInput;

import java.util.List;

public class RecognizerDialog extends Dialog {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, final InitListener listener) {
		super(context);
		TextView textView = new TextView(context);
		textView.setText("请说话…");
		textView.setGravity(Gravity.CENTER);
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		setContentView(textView);
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				RecognizerDialogListener listener = mListener;
				try {
					List<String> results = StandinSpeechInput.listen(true);
					dismiss();
					if (listener != null) {
						for (int i = 0; i < results.size(); i++) {
							listener.onResult(new RecognizerResult(results.get(i)), i == results.size() - 1);
						}
					}
				} catch (SpeechError error) {
					dismiss();
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		});
	}
}
