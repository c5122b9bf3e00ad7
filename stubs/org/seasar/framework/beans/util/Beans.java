/*
 * Stand-in for Seasar2's org.seasar.framework.beans.util.Beans: copies properties (public fields or
 * getter/setter pairs) by name (a field's name in any case) between beans, converting between String
 * and number types.
 */
package org.seasar.framework.beans.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.seasar.framework.beans.IllegalPropertyRuntimeException;

public final class Beans {

    private Beans() {
    }

    public static Copy copy(Object src, Object dest) {
        return new Copy(src, dest);
    }

    public static <T> CreateAndCopy<T> createAndCopy(Class<T> destClass, Object src) {
        return new CreateAndCopy<T>(destClass, src);
    }

    /** A copy from one bean to another, run by execute(). */
    public static class Copy {

        final Object src;

        final Object dest;

        boolean excludesNull;

        final Set<String> excludes = new HashSet<String>();

        Copy(Object src, Object dest) {
            this.src = src;
            this.dest = dest;
        }

        public Copy excludesNull() {
            excludesNull = true;
            return this;
        }

        public Copy excludes(String... propertyNames) {
            excludes.addAll(Arrays.asList(propertyNames));
            return this;
        }

        /**
         * Only excludes() and excludesNull() narrow the copy here, whereas Seasar2's Copy also
         * offers options such as includes(), excludesWhitespace() and dateConverter(), which this
         * class lacks.
         */
        public void execute() {
            Map<String, Object> values = read(src);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (excludes.contains(e.getKey()) || (excludesNull && e.getValue() == null)) {
                    continue;
                }
                write(dest, e.getKey(), e.getValue());
            }
        }
    }

    /** A copy into a new instance of a class, run by execute(). */
    public static class CreateAndCopy<T> {

        private final Class<T> destClass;

        private final Object src;

        CreateAndCopy(Class<T> destClass, Object src) {
            this.destClass = destClass;
            this.src = src;
        }

        public T execute() {
            try {
                T dest = destClass.getDeclaredConstructor().newInstance();
                new Copy(src, dest).execute();
                return dest;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Map<String, Object> read(Object bean) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
            if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
                try {
                    values.put(pd.getName(), pd.getReadMethod().invoke(bean));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalPropertyRuntimeException(bean.getClass(), pd.getName(), e);
                }
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !values.containsKey(f.getName())) {
                    try {
                        values.put(f.getName(), f.get(bean));
                    } catch (IllegalAccessException e) {
                        throw new IllegalPropertyRuntimeException(bean.getClass(), f.getName(), e);
                    }
                }
            }
        }
        return values;
    }

    static void write(Object bean, String name, Object value) {
        try {
            PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(bean, name);
            if (pd != null && pd.getWriteMethod() != null) {
                pd.getWriteMethod().invoke(bean, convert(value, pd.getPropertyType()));
                return;
            }
            Field f = field(bean.getClass(), name);
            if (f != null && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.set(bean, convert(value, f.getType()));
            }
            // no such property on the destination: skipped
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new IllegalPropertyRuntimeException(bean.getClass(), name, e);
        }
    }

    /**
     * The public field of that name, else the one whose name differs only in case (a copy from
     * MemberInfoCsv.telNo fills Member.telno); null when there is none.
     */
    static Field field(Class<?> c, String name) {
        try {
            return c.getField(name);
        } catch (NoSuchFieldException e) {
            for (Field f : c.getFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    return f;
                }
            }
            return null;
        }
    }

    static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class) {
            String text = value.toString();
            if (type != String.class && text.trim().isEmpty()) {
                return type.isPrimitive() ? ConvertUtils.convert("0", type) : null;
            }
            return ConvertUtils.convert(type == String.class ? text : text.trim(), type);
        }
        return value;
    }
}
