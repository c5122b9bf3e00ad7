/*
 * Binds tab-separated organization rows, after a header line that is not checked, to a required
 * number and a name of at most 100 characters. The two trailing result columns start as "OK" and
 * "reason".
 */
package jp.ralnovio.sinaburocast.csv;

import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVMaxLength;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

/**
 * The column count is not checked, so rows with extra or missing columns are still read.
 */
@CSVEntity(header = true, demiliter = '\t', headerCheck = false, columnCountCheck = false)
public class OrganizationCsv extends AbstractCsv {

    /** 団体番号 */
    @CSVRequired
    @CSVColumn(columnIndex = 0, columnName = "団体番号")
    public Integer organizationNo;

    /** 団体名 */
    @CSVRequired
    @CSVMaxLength(maxlength = 100)
    @CSVColumn(columnIndex = 1, columnName = "団体名")
    public String organizationName;

    /** 結果NG区分 */
    @CSVColumn(columnIndex = 2, columnName = "結果")
    public String okNg = "OK";

    /** 理由 */
    @CSVColumn(columnIndex = 3, columnName = "理由")
    public String reason = "reason";

}
