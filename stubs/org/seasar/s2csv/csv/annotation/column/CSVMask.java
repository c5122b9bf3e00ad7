/* Stand-in for S2CSV's CSVMask: a non-empty cell must match the regex as a whole (message key errors.invalid). */
package org.seasar.s2csv.csv.annotation.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CSVMask {

    String mask();
}
