/* Stand-in for S2CSV's CSVFormatException: the input cannot be split into rows (e.g. an unclosed quote). */
package org.seasar.s2csv.csv.exception;

public class CSVFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CSVFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
