/* Stand-in for SAStruts' request population: request parameters into the properties of a form. */
package org.seasar.struts.action;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts.upload.FormFile;
import org.seasar.framework.beans.IllegalPropertyRuntimeException;

/**
 * Names are property paths: "name", "enquete.startDate", "questionList[0].answerList[1].answerValue",
 * "questionNoSort[2]". Public fields and bean getters/setters are properties. Intermediate nulls are
 * created (lists grow). Names that reach no property (or go through a map, a JDK object or a shared
 * component such as a service) are ignored; a value that can't be converted to
 * the property type throws IllegalPropertyRuntimeException.
 */
public final class PropertyBinder {

    /** Highest list/array index a request may address. */
    private static final int MAX_INDEX = 9999;

    private static final Pattern SEGMENT = Pattern.compile("([A-Za-z_$][A-Za-z0-9_$]*)(?:\\[(\\d{1,9})\\])?");

    private PropertyBinder() {
    }

    /** Binds each name to its values (String[] or FormFile[]). */
    public static void bind(Object bean, Map<String, ? extends Object[]> parameters) {
        for (Map.Entry<String, ? extends Object[]> e : parameters.entrySet()) {
            bind(bean, e.getKey(), e.getValue());
        }
    }

    public static void bind(Object bean, String name, Object[] values) {
        String[] parts = name.split("\\.", -1);
        Object target = bean;
        for (int i = 0; i < parts.length; i++) {
            Matcher m = SEGMENT.matcher(parts[i]);
            if (!m.matches() || target == null) {
                return;
            }
            boolean last = i == parts.length - 1;
            String prop = m.group(1);
            Integer index = m.group(2) == null ? null : Integer.valueOf(m.group(2));
            if (index != null && index > MAX_INDEX) {
                throw new IllegalPropertyRuntimeException(bean.getClass(), name,
                        new IndexOutOfBoundsException(String.valueOf(index)));
            }
            if (i > 0 && !navigable(target)) {
                return;
            }
            Property p = Property.find(target.getClass(), prop);
            if (p == null) {
                return;
            }
            try {
                if (index == null) {
                    if (last) {
                        if (p.canWrite()) {
                            Object converted = convertValues(values, p.type, p.genericType);
                            if (converted != SKIP) {
                                p.set(target, converted);
                            }
                        }
                        return;
                    }
                    Object next = p.get(target);
                    if (next == null) {
                        next = newInstance(p.type);
                        if (next == null || !p.canWrite()) {
                            return;
                        }
                        p.set(target, next);
                    }
                    target = next;
                } else {
                    target = indexedStep(target, p, index, last, values);
                    if (last) {
                        return;
                    }
                }
            } catch (IllegalPropertyRuntimeException ex) {
                throw ex;
            } catch (RuntimeException ex) {
                throw new IllegalPropertyRuntimeException(bean.getClass(), name, ex);
            }
        }
    }

    /** Steps stop at JDK and library objects, maps, and the container's shared components. */
    private static boolean navigable(Object target) {
        if (target instanceof Map) {
            return false;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String n = c.getName();
            if (n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("org.")) {
                return false;
            }
            for (String suffix : SHARED_SUFFIXES) {
                if (n.endsWith(suffix)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Name suffixes of singleton and action components (container naming convention). */
    private static final String[] SHARED_SUFFIXES = {"Service", "Logic", "Helper", "Dxo", "Cache", "Action"};

    /** prop[index]: on a List or an array; returns the element (created when needed). */
    @SuppressWarnings("unchecked")
    private static Object indexedStep(Object target, Property p, int index, boolean last, Object[] values) {
        Object container = p.get(target);
        if (List.class.isAssignableFrom(p.type) || (container instanceof List)) {
            Class<?> elementType = elementType(p.genericType);
            List<Object> list = (List<Object>) container;
            if (list == null) {
                if (!p.canWrite() || !p.type.isAssignableFrom(ArrayList.class)) {
                    return null;
                }
                list = new ArrayList<Object>();
                p.set(target, list);
            }
            while (list.size() <= index) {
                list.add(last ? null : newInstance(elementType));
            }
            if (last) {
                Object converted = convertValues(new Object[] {values[0]}, elementType, elementType);
                if (converted != SKIP) {
                    list.set(index, converted);
                }
                return null;
            }
            Object element = list.get(index);
            if (element == null) {
                element = newInstance(elementType);
                list.set(index, element);
            }
            return element;
        }
        if (p.type.isArray()) {
            Class<?> elementType = p.type.getComponentType();
            Object array = container;
            int length = array == null ? 0 : Array.getLength(array);
            if (length <= index) {
                if (!p.canWrite()) {
                    return null;
                }
                Object grown = Array.newInstance(elementType, index + 1);
                if (array != null) {
                    System.arraycopy(array, 0, grown, 0, length);
                }
                array = grown;
                p.set(target, array);
            }
            if (last) {
                Object converted = convertValues(new Object[] {values[0]}, elementType, elementType);
                if (converted != SKIP) {
                    Array.set(array, index, converted);
                }
                return null;
            }
            Object element = Array.get(array, index);
            if (element == null) {
                element = newInstance(elementType);
                Array.set(array, index, element);
            }
            return element;
        }
        return null;
    }

    /** Marks a value that has no meaning for the property (left as it is). */
    private static final Object SKIP = new Object();

    private static Object convertValues(Object[] values, Class<?> type, Type genericType) {
        if (type.isArray() && type != byte[].class) {
            Class<?> component = type.getComponentType();
            Object array = Array.newInstance(component, values.length);
            for (int i = 0; i < values.length; i++) {
                Object v = convert(values[i], component);
                if (v == SKIP) {
                    return SKIP;
                }
                if (v != null || !component.isPrimitive()) {
                    Array.set(array, i, v);
                }
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(type)) {
            Collection<Object> collection;
            if (type.isAssignableFrom(ArrayList.class)) {
                collection = new ArrayList<Object>();
            } else if (type.isAssignableFrom(LinkedHashSet.class)) {
                collection = new LinkedHashSet<Object>();
            } else {
                return SKIP;
            }
            Class<?> component = elementType(genericType);
            for (Object value : values) {
                Object v = convert(value, component);
                if (v == SKIP) {
                    return SKIP;
                }
                collection.add(v);
            }
            return collection;
        }
        if (values.length == 0) {
            return SKIP;
        }
        return convert(values[0], type);
    }

    /** One request value (String or FormFile) as the type; null for "" except for String. */
    static Object convert(Object value, Class<?> type) {
        if (value instanceof FormFile) {
            return type.isAssignableFrom(FormFile.class) ? value : SKIP;
        }
        if (!(value instanceof String)) {
            return value == null || type.isInstance(value) ? value : SKIP;
        }
        String s = (String) value;
        if (type == String.class || type == Object.class) {
            return s;
        }
        String t = s.trim();
        if (type == boolean.class || type == Boolean.class) {
            if (t.length() == 0) {
                return type == Boolean.class ? null : Boolean.FALSE;
            }
            return Boolean.valueOf("true".equalsIgnoreCase(t) || "on".equalsIgnoreCase(t)
                    || "1".equals(t) || "yes".equalsIgnoreCase(t));
        }
        if (t.length() == 0) {
            return type.isPrimitive() ? SKIP : null;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(t);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(t);
        }
        if (type == Short.class || type == short.class) {
            return Short.valueOf(t);
        }
        if (type == Byte.class || type == byte.class) {
            return Byte.valueOf(t);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(t);
        }
        if (type == Float.class || type == float.class) {
            return Float.valueOf(t);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(t);
        }
        if (type == BigInteger.class) {
            return new BigInteger(t);
        }
        if (type == Character.class || type == char.class) {
            return Character.valueOf(t.charAt(0));
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            java.util.Date date = parseDate(t);
            if (type == Timestamp.class) {
                return new Timestamp(date.getTime());
            }
            if (type == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            }
            return type == java.util.Date.class ? date : SKIP;
        }
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(t)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("no " + type.getName() + " " + t);
        }
        return SKIP;
    }

    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
        "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd",
    };

    private static java.util.Date parseDate(String s) {
        for (String pattern : DATE_PATTERNS) {
            if (pattern.length() != s.length() && !pattern.endsWith(".SSS")) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    private static Class<?> elementType(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
            if (args.length == 1) {
                if (args[0] instanceof Class) {
                    return (Class<?>) args[0];
                }
                if (args[0] instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) args[0]).getRawType();
                }
            }
        }
        return String.class;
    }

    /** A new instance for an intermediate null, or null when the type can't be made. */
    private static Object newInstance(Class<?> type) {
        if (type.isInterface()) {
            if (type.isAssignableFrom(ArrayList.class)) {
                return new ArrayList<Object>();
            }
            return null;
        }
        if (type.isPrimitive() || type.isArray() || type.getName().startsWith("java.lang.")
                || Modifier.isAbstract(type.getModifiers())) {
            return null;
        }
        try {
            return type.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** A public field or a bean property. */
    static final class Property {

        final Class<?> type;

        final Type genericType;

        private final Field field;

        private final Method getter;

        private final Method setter;

        private Property(Field field, Method getter, Method setter, Class<?> type, Type genericType) {
            this.field = field;
            this.getter = getter;
            this.setter = setter;
            this.type = type;
            this.genericType = genericType;
        }

        static Property find(Class<?> beanClass, String name) {
            try {
                Field f = beanClass.getField(name);
                if (!Modifier.isStatic(f.getModifiers())) {
                    return new Property(f, null, null, f.getType(), f.getGenericType());
                }
            } catch (NoSuchFieldException ignored) {
                // try a bean property
            }
            try {
                BeanInfo info = Introspector.getBeanInfo(beanClass);
                for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                    if (pd.getName().equals(name) && pd.getPropertyType() != null && !"class".equals(name)) {
                        Method w = pd.getWriteMethod();
                        Method r = pd.getReadMethod();
                        Type generic = w != null ? w.getGenericParameterTypes()[0]
                                : r != null ? r.getGenericReturnType() : pd.getPropertyType();
                        return new Property(null, r, w, pd.getPropertyType(), generic);
                    }
                }
            } catch (IntrospectionException ignored) {
                // no such property
            }
            return null;
        }

        boolean canWrite() {
            return field != null ? !Modifier.isFinal(field.getModifiers()) : setter != null;
        }

        Object get(Object bean) {
            try {
                if (field != null) {
                    return field.get(bean);
                }
                return getter == null ? null : getter.invoke(bean);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object bean, Object value) {
            if (value == null && type.isPrimitive()) {
                return;
            }
            try {
                if (field != null) {
                    field.set(bean, value);
                } else {
                    setter.invoke(bean, value);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
