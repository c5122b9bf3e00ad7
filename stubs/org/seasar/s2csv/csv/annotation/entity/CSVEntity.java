/* Stand-in for S2CSV's CSVEntity: marks a row class and gives its file layout. */
package org.seasar.s2csv.csv.annotation.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CSVEntity {

    /** True: line 1 is a header, skipped on read and written from the columnName values on write. */
    boolean header();

    /** The cell delimiter (the callers' spelling). */
    char demiliter();

    /** Declared for the callers, who all pass false; the header text is never checked. */
    boolean headerCheck();

    /** Declared for the callers, who all pass false; rows may have more or fewer cells than columns. */
    boolean columnCountCheck();
}
