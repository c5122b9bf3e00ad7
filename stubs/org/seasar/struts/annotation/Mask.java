/* Stand-in for SAStruts' org.seasar.struts.annotation.Mask: validates that the value matches the regular expression mask. */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A non-empty value must match mask entirely. Default message key "errors.invalid". */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Mask {
    String mask();

    Msg msg() default @Msg(key = "");

    Arg arg0() default @Arg(key = "");

    Arg[] args() default {};

    /** Comma-separated names of the execute methods the check applies to; "" = all. */
    String target() default "";
}
