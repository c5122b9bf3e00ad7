/* Stand-in for SAStruts' org.seasar.struts.annotation.Msg: the message key of a validator. */
package org.seasar.struts.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Msg {

    /** Message resource key; "" means the validator's default key. */
    String key();
}
