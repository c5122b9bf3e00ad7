/* Stand-in for Seasar2's org.seasar.framework.util.FieldUtil: reflective field access without checked exceptions. */
package org.seasar.framework.util;

import java.lang.reflect.Field;

public final class FieldUtil {

    private FieldUtil() {
    }

    public static Object get(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            // Seasar2 throws IllegalAccessRuntimeException here; this stub throws
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
