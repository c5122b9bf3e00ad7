/* Stand-in for S2CSV's CSVRecordValidator: a whole-row check on the row class. */
package org.seasar.s2csv.csv.annotation.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CSVRecordValidator {

    /** Message key used when the method returns false. */
    String msgKey();

    /** Name of a public boolean method(String[]) of the row class; it gets the row's cells. */
    String method();

    /** True: runs after the column checks; false: before them. */
    boolean after();
}
