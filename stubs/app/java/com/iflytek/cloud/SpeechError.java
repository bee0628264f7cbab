/* Stand-in for the iFlytek MSC speech SDK (not available): an error code with its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	/** Nothing was heard. */
	public static final int ERROR_NO_MATCH = 10118;

	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
		this.description = description;
	}

	/**
	 * @param showCode
	 *            whether the error code is appended
	 */
	public String getPlainDescription(boolean showCode) {
		return showCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
