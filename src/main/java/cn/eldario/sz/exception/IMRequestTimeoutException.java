/*
 * Checked exception for an IM request timeout; it can only be built with a detail message.
 */
package cn.eldario.sz.exception;

public class IMRequestTimeoutException extends Exception {

	private static final long serialVersionUID = -8709235266942320890L;

	public IMRequestTimeoutException(String detailMessage) {
		super(detailMessage);
	}

}
