/* Stand-in for Seasar2's org.seasar.framework.beans.IllegalPropertyRuntimeException: a property that can't be set. */
package org.seasar.framework.beans;

public class IllegalPropertyRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalPropertyRuntimeException(Class<?> beanClass, String propertyName, Throwable cause) {
        super(beanClass.getName() + "." + propertyName + ": " + cause, cause);
    }
}
