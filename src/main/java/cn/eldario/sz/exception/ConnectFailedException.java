/*
 * Checked exception for a failed connection, created either with no message or with a
 * caller-supplied message.
 */
package cn.eldario.sz.exception;

public class ConnectFailedException extends Exception {
    private static final long serialVersionUID = 207232003029493323L;

    public ConnectFailedException() {
        super();
    }

    public ConnectFailedException(String exception) {
        super(exception);
    }
}
