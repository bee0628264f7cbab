/*
 * Checked exception for user errors. Its four constructors match those of Exception, so a caller
 * can attach a message, a cause, both or neither.
 */
package cn.eldario.sz.exception;

/**
 * 用户异常
 */
public class ErrorUserException extends Exception {
    private static final long serialVersionUID = 2399412077402062243L;

    public ErrorUserException() {
        super();
    }

    public ErrorUserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ErrorUserException(String detailMessage) {
        super(detailMessage);
    }

    public ErrorUserException(Throwable throwable) {
        super(throwable);
    }


}
