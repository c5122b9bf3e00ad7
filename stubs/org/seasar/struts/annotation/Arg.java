/* Stand-in for SAStruts' org.seasar.struts.annotation.Arg: a message argument of a validator. */
package org.seasar.struts.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Arg {

    /** A message resource key, or the literal text when resource is false. */
    String key();

    boolean resource() default true;

    /** Position {n} in the message; arg0 is always position 0. */
    int position() default 0;
}
