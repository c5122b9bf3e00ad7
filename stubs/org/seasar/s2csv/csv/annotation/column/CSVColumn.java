/* Stand-in for S2CSV's CSVColumn: binds a public String or Integer field to a cell. */
package org.seasar.s2csv.csv.annotation.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CSVColumn {

    /** 0-based cell position. */
    int columnIndex();

    /** Header text on write, and {0} in this column's messages. */
    String columnName();
}
