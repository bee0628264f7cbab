/*
 * Checked exception with an optional message; as a subclass of Exception it must be declared or
 * caught wherever it is thrown.
 */
package cn.eldario.sz.exception;

/**
 * 程序不可能会有的的异常
 */
public class UnpossibleException extends Exception {
    private static final long serialVersionUID = 207232003029493323L;

    public UnpossibleException() {
        super();
    }

    public UnpossibleException(String exception) {
        super(exception);
    }
}
