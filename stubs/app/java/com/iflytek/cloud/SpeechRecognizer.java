/* Stand-in for the iFlytek MSC speech SDK (not available): dictation without a microphone. A
 * listening session "hears" the text named by StandinSpeechInput and reports it through the
 * listener on the main thread: begin, volume, end, then the result segments or an error. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {

	private static SpeechRecognizer sRecognizer;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Marks the callbacks of the current session, so cancel() can drop them. */
	private Object mSession;

	private SpeechRecognizer() {
	}

	/**
	 * @return the recognizer (one per process); the listener is told it is ready
	 */
	public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (sRecognizer == null) {
			sRecognizer = new SpeechRecognizer();
		}
		if (listener != null) {
			sRecognizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return sRecognizer;
	}

	/**
	 * Sets a session parameter; ("params", null) clears them all, a null value removes one.
	 */
	public boolean setParameter(String key, String value) {
		synchronized (mParams) {
			if ("params".equals(key) && value == null) {
				mParams.clear();
			} else if (value == null) {
				mParams.remove(key);
			} else {
				mParams.put(key, value);
			}
		}
		return true;
	}

	/**
	 * Starts a session, ending any running one.
	 * 
	 * @return 0
	 */
	public int startListening(final RecognizerListener listener) {
		cancel();
		final Object session = new Object();
		mSession = session;
		boolean punctuation;
		synchronized (mParams) {
			punctuation = !"0".equals(mParams.get("asr_ptt"));
		}
		List<String> results = null;
		SpeechError error = null;
		try {
			results = StandinSpeechInput.listen(punctuation);
		} catch (SpeechError e) {
			error = e;
		}
		final List<String> heard = results;
		final SpeechError failure = error;
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				listener.onVolumeChanged(heard == null ? 0 : Math.min(30, heard.size() * 10));
				listener.onEndOfSpeech();
				if (failure != null) {
					listener.onError(failure);
				} else {
					for (int i = 0; i < heard.size(); i++) {
						listener.onResult(new RecognizerResult(heard.get(i)), i == heard.size() - 1);
					}
				}
			}
		}, session, SystemClock.uptimeMillis());
		return 0;
	}

	/**
	 * Stops listening; the results of the session still arrive.
	 */
	public void stopListening() {
		mSession = null;
	}

	/**
	 * Ends the session without results.
	 */
	public void cancel() {
		Object session = mSession;
		if (session != null) {
			mHandler.removeCallbacksAndMessages(session);
		}
		mSession = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
