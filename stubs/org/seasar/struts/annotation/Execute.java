/* Stand-in for SAStruts' org.seasar.struts.annotation.Execute: marks an action method reachable by URL. */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Execute {

    /** Run the annotation validators (@Required, @Mask...) of the form before the method. */
    boolean validator() default true;

    /** Name of a public method returning ActionMessages, on the form or the action. */
    String validate() default "";

    /** Where to forward when validation fails: a view ("x.html") or an action path. */
    String input() default "";

    /** Name of a public no-argument method of the form run before the request is bound. */
    String reset() default "";

    /** Path after the action path, "name/{prop}"; defaults to the method name. */
    String urlPattern() default "";

    /** Remove the action form from the session/request after the method. */
    boolean removeActionForm() default false;
}
