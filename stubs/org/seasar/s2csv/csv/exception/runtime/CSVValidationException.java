/* Stand-in for S2CSV's CSVValidationException: thrown by a validator method to fail with its own message. */
package org.seasar.s2csv.csv.exception.runtime;

public class CSVValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String msgKey;

    private final Object[] args;

    /** The message is msgKey from the "application" bundle with args as {0}, {1}... */
    public CSVValidationException(String msgKey, Object[] args) {
        super(msgKey);
        this.msgKey = msgKey;
        this.args = args;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public Object[] getArgs() {
        return args;
    }
}
