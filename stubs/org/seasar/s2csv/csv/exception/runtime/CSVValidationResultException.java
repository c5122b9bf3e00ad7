/* Stand-in for S2CSV's CSVValidationResultException: thrown by parseAll() when some rows failed validation. */
package org.seasar.s2csv.csv.exception.runtime;

import java.util.List;

import org.seasar.s2csv.csv.validator.CSVValidateResult;

public class CSVValidationResultException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<CSVValidateResult> validateResultList;

    private final List<?> dataList;

    public CSVValidationResultException(List<CSVValidateResult> validateResultList, List<?> dataList) {
        super(validateResultList.size() + " row(s) failed validation");
        this.validateResultList = validateResultList;
        this.dataList = dataList;
    }

    /** One result per failed row, in line order. */
    public List<CSVValidateResult> getValidateResultList() {
        return validateResultList;
    }

    /** The rows that passed, in line order; a modifiable list. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getDataList() {
        return (List<T>) dataList;
    }
}
