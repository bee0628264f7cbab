/*
 * Checked exception for an IM request timeout, which can be built with or without a detail
 * message.
 */
package cn.eldario.sz.exception;

public class IMRequestTimeoutExecption extends Exception {

	private static final long serialVersionUID = -8709235266942320890L;

	public IMRequestTimeoutExecption() {
		super();
	}

	public IMRequestTimeoutExecption(String detailMessage) {
		super(detailMessage);
	}

}
