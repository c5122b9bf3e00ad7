/*
 * SystemException for bad arguments that can keep the causing exception, exposed by getE.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * 引数が不正です。
 *
 */
public class InvalidArgumentException extends SystemException {

    private static final long serialVersionUID = 1L;

    private Exception e;

    public InvalidArgumentException(String pMes, String pCode) {
        super(pMes, pCode);
    }

    /**
     * e must not be null, because its toString text is built as the message before the field is
     * set.
     */
    public InvalidArgumentException(Exception e, String pCode) {
        super(e.toString(), pCode);
        this.e = e;
    }

    public Exception getE() {
        return e;
    }
}
