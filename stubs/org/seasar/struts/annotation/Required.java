/* Stand-in for SAStruts' org.seasar.struts.annotation.Required: validates that a value is present (not blank; a file with a name). */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Fails on null, blank text, or an upload without a file name. Default message key "errors.required". */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Required {

    Msg msg() default @Msg(key = "");

    Arg arg0() default @Arg(key = "");

    Arg[] args() default {};

    /** Comma-separated names of the execute methods the check applies to; "" = all. */
    String target() default "";
}
