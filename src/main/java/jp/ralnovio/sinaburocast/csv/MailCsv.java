/*
 * Maps each line of a headerless tab-separated file to one required mail address from the first
 * column; other columns are not mapped and the column count is not checked.
 */
package jp.ralnovio.sinaburocast.csv;

import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

@CSVEntity(
        header = false,
        demiliter = '\t',
        headerCheck = false, columnCountCheck = false)
public class MailCsv extends AbstractCsv{

		@CSVRequired
	    @CSVColumn(columnIndex = 0, columnName = "メールアドレス")
	    public String mailAddress;

}
