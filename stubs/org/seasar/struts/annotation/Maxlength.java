/* Stand-in for SAStruts' org.seasar.struts.annotation.Maxlength: validates that the value has at most maxlength characters. */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A non-empty value must have at most maxlength characters; {1} defaults to maxlength. Default message key "errors.maxlength". */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Maxlength {
    int maxlength();

    Msg msg() default @Msg(key = "");

    Arg arg0() default @Arg(key = "");

    Arg[] args() default {};

    /** Comma-separated names of the execute methods the check applies to; "" = all. */
    String target() default "";
}
