/* Stand-in for S2CSV's CSVValidationResultRuntimeException: thrown by parse() for a row that failed validation. */
package org.seasar.s2csv.csv.exception.runtime;

import org.seasar.s2csv.csv.validator.CSVValidateResult;

public class CSVValidationResultRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final CSVValidateResult validateResult;

    public CSVValidationResultRuntimeException(CSVValidateResult validateResult) {
        super("line " + validateResult.getLineNo() + " failed validation");
        this.validateResult = validateResult;
    }

    public CSVValidateResult getValidateResult() {
        return validateResult;
    }
}
