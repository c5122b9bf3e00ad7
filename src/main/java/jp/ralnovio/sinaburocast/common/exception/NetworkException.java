/*
 * SystemException for network failures; the wrapping constructor uses the cause's message with an
 * empty code and keeps the cause for getException.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * ネットワークエラー
 *
 */
public class NetworkException extends SystemException {

    private static final long serialVersionUID = -8130142076114195086L;

    private Exception e;
    
    public NetworkException(String pMes, String pCode) {
        super(pMes, pCode);
    }
    public NetworkException(Exception e) {
        super(e.getMessage(), "");
        this.e = e;
    }

    public Exception getException() {
        return e;
    }
}
