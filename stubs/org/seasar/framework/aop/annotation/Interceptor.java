/*
 * Stand-in for Seasar2's org.seasar.framework.aop.annotation.Interceptor: marks an annotation type whose presence
 * on a component method applies the interceptor component named after it (OperationHistoryAno -> "operationHistoryAno").
 */
package org.seasar.framework.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Interceptor {
}
