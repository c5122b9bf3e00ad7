/* Stand-in for S2CSV's CSVMaxLength: the cell may have at most maxlength characters (message key errors.maxlength). */
package org.seasar.s2csv.csv.annotation.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CSVMaxLength {

    int maxlength();
}
