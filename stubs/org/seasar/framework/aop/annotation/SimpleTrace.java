/* Stand-in for Seasar2's org.seasar.framework.aop.annotation.SimpleTrace: marks a method traced without its arguments and result. */
package org.seasar.framework.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface SimpleTrace {
}
