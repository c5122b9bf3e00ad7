/* Stand-in for Seasar2's org.seasar.framework.util.ClassUtil: field lookup without checked exceptions. */
package org.seasar.framework.util;

import java.lang.reflect.Field;

public final class ClassUtil {

    private ClassUtil() {
    }

    public static Field getField(Class<?> clazz, String name) {
        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException e) {
            // Seasar2 throws NoSuchFieldRuntimeException; this stub, IllegalArgumentException.
            throw new IllegalArgumentException(clazz.getName() + "." + name, e);
        }
    }
}
