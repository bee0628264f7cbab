/* Stand-in for the iFlytek MSC speech SDK (not available): one dictation result segment, as JSON
 * {"sn":n,"ls":last,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":text}]}]}. */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
