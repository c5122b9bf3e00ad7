/* Stand-in for SAStruts' org.seasar.struts.annotation.IntegerType: validates that the value is an integer. */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A non-empty value must parse as an int. Default message key "errors.integer". */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IntegerType {

    Msg msg() default @Msg(key = "");

    Arg arg0() default @Arg(key = "");

    Arg[] args() default {};

    /** Comma-separated names of the execute methods the check applies to; "" = all. */
    String target() default "";
}
