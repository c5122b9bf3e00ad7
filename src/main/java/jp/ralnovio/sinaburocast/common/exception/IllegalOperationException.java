/*
 * Expected exception for disallowed operations; each constructor only forwards to the matching
 * ExpectedException constructor.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * 不正な操作が行われた場合
 */

public class IllegalOperationException extends ExpectedException {

    private static final long serialVersionUID = -5476512858985946838L;

    /**
     * A call with exactly two strings resolves here rather than to the varargs constructor, so the
     * second string becomes the code.
     */
    public IllegalOperationException(String pMes, String pCode) {
        super(pMes, pCode);
    }

    public IllegalOperationException(Object... args) {
        super(args);

    }

    public IllegalOperationException(String message, Object... args) {
        super(message, args);
    }

    public IllegalOperationException(Throwable cause, Object... args) {
        super(cause, args);
    }

}
