/* Stand-in for S2CSV's CSVValidator: a column check done by a method of the row class. */
package org.seasar.s2csv.csv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CSVValidator {

    /** Message key used when the method returns false ({0} = the column name). */
    String msgKey();

    /** Name of a public boolean method(String) of the row class; it gets the cell ("" when missing). */
    String method();
}
