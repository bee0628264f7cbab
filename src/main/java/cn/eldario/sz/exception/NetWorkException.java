/*
 * Checked exception for network failures, created with no message or with a given message text.
 */
package cn.eldario.sz.exception;

public class NetWorkException extends Exception {
    private static final long serialVersionUID = 207232003029493323L;

    public NetWorkException() {
        super();
    }

    public NetWorkException(String exception) {
        super(exception);
    }
}
