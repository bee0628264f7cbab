/* Stand-in for the iFlytek MSC speech SDK (not available): the callbacks of RecognizerDialog,
 * called on the main thread. */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
