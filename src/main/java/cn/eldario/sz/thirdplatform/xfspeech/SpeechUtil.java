/*
 * A singleton wrapper around iFlytek dictation that turns one spoken session into one string for a
 * single registered listener. initSpeech builds the recognizer and its dialog and applies the
 * parameters; it must run before startSpeech, stopSpeech or recycle, which use those objects.
 * startSpeech clears the shared speechMap and shows the dialog. The dialog listener merges each
 * partial result into that map and, on the last one, joins the segments in order and passes the
 * non-empty text on. After recycle, initSpeech must run again before further use.
 */
package cn.eldario.sz.thirdplatform.xfspeech;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 讯飞语音听写
 * 
 */
public class SpeechUtil {
	public interface SpeechListener {
		public void listenVoice(String result);
	}

	public static SpeechUtil mSpeechUtil = null;

	private SpeechRecognizer mIat;// 语音听写对象
	private RecognizerDialog mIatDialog;// 语音听写UI
	private SpeechListener mListener;
	private String mEngineType = "cloud";// 引擎类型
	int ret = 0; // 函数调用返回值
	//听写结果
	private HashMap<String, String> speechMap = new HashMap<String, String>();
	/**
	 * Shared by the recognizer and the dialog; a nonzero init code is only logged and does not
	 * stop later calls.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			LogUtil.log("SpeechRecognizer init() code = " + code);
			if (code != 0) {
				 LogUtil.log("初始化失败，错误码："+code);
			}
		}
	};
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every partial result is merged into speechMap, which startSpeech clears, so segments
			// from an earlier session are not joined into this one.
			CommonUtil.parseSpeech(speechMap, results.getResultString());
			if (isLast) {
				StringBuffer resultBuffer = new StringBuffer();
				Object[] array = speechMap.keySet().toArray();
				// Keys are the segments' sn numbers, sorted as numbers ("2" before "10") before
				// joining, so segments are concatenated in spoken order.
				Arrays.sort(array, new Comparator<Object>() {
					public int compare(Object a, Object b) {
						// Every key must be a decimal integer string, or Integer.valueOf throws.
						return Integer.valueOf((String) a).compareTo(Integer.valueOf((String) b));
					}
				});
				for(Object key : array){
					resultBuffer.append(speechMap.get(key));
				}
				// Strips every full-width period, so a result of "好。" reaches the listener as "好";
				// other punctuation from asr_ptt=1 is kept.
				String result = resultBuffer.toString().replace("。", "");
				LogUtil.log(result);
				// If the text is empty after stripping, nothing reaches the listener; the failure
				// is only logged.
				if(StringUtil.isNotNull(result)){
					if(mListener != null){
						mListener.listenVoice(result);
					}
				}else{
					LogUtil.log("没听懂你说什么！！！");
				}
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			LogUtil.log(error.getPlainDescription(true));
		}

	};
	/**
	 * 听写监听器
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		// This listener only logs; startSpeech passes it to startListening, while dictation
		// results are handled by the dialog listener.
		@Override
		public void onBeginOfSpeech() {
			LogUtil.log("开始说话");
		}

		@Override
		public void onEndOfSpeech() {
			LogUtil.log("结束说话");
		}

		@Override
		public void onError(SpeechError error) {
			LogUtil.log(error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			LogUtil.log(results.getResultString());
		}

		@Override
		public void onVolumeChanged(int volume) {
			LogUtil.log("当前正在说话，音量大小：" + volume);
		}

	};

	private SpeechUtil() {

	}

	public static synchronized SpeechUtil getInstance() {
		if (mSpeechUtil == null) {
			mSpeechUtil = new SpeechUtil();
		}
		return mSpeechUtil;
	}

	public void initSpeech(Activity context) {
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		// 初始化听写Dialog
		mIatDialog = new RecognizerDialog(context, mInitListener);
		// setParam writes to mIat, so it has to run after the recognizer is created.
		setParam();
	}

	/**
	 * 开始听写
	 */
	public void startSpeech() {
		speechMap.clear();
		boolean isShowDialog = true;
		if (isShowDialog) {
			// 显示听写对话框
			mIatDialog.setListener(recognizerDialogListener);
			// Results arrive through recognizerDialogListener, attached just before the dialog is
			// shown.
			mIatDialog.show();
			LogUtil.log("开始录音");
		} else {
			ret = mIat.startListening(recognizerListener);
			if (ret != 0) {
				LogUtil.log("听写失败,错误码：" + ret);
			} else {
				LogUtil.log("开始录音");
			}
		}
	}

	/**
	 * 停止听写
	 */
	public void stopSpeech() {
		// Uses mIat, which initSpeech creates.
		mIat.stopListening();
		LogUtil.log("停止听写");
	}

	/**
	 * 参数设置
	 */
	private void setParam() {
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		
		// Since lag is "mandarin", the else branch runs: language zh_cn with accent mandarin.
		String lag = "mandarin";
		//设置语种 
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
		mIat.setParameter("vad_eos", "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点 
		mIat.setParameter("asr_ptt", "1");
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
		//开启或者关闭动态修正
		mIat.setParameter("asr_dwa", "0");
	}
	
	public void recycle(){
		// mIat is destroyed but keeps its reference, and the dialog is nulled, so startSpeech will
		// fail until initSpeech runs again.
		mIat.cancel();
		mIat.destroy();
		mListener = null;
		mIatDialog = null;
	}

	public void registerListener(SpeechListener mListener) {
		// Holds only one listener; a new registration replaces the previous one.
		this.mListener = mListener;
	}
}
