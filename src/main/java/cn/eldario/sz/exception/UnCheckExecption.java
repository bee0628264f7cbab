/*
 * Extends Exception, so it is a checked exception that callers must catch or declare. Its
 * constructors accept a message, a cause, both or neither.
 */
package cn.eldario.sz.exception;

public class UnCheckExecption extends Exception {
    private static final long serialVersionUID = -1109180881880924238L;

    public UnCheckExecption() {
        super();
    }

    public UnCheckExecption(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnCheckExecption(String detailMessage) {
        super(detailMessage);
    }

    public UnCheckExecption(Throwable throwable) {
        super(throwable);
    }


}
