/* Stand-in for Seasar2's org.seasar.framework.container.annotation.tiger.Component: sets the instance type of a component class. */
package org.seasar.framework.container.annotation.tiger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Component {

    InstanceType instance() default InstanceType.SINGLETON;
}
