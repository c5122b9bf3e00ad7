/* Stand-in for SAStruts' org.seasar.struts.annotation.ActionForm: the action field holding the form the request is bound to. */
package org.seasar.struts.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionForm {
}
