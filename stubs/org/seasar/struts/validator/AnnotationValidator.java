/* Stand-in for SAStruts' annotation validation: @Required, @IntegerType, @Maxlength and @Mask on form fields. */
package org.seasar.struts.validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.IntegerType;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;
import org.seasar.struts.util.MessageResourcesUtil;

/**
 * Checks the fields of a form in declaration order (superclass fields first). For each field the
 * checks run in the order Required, IntegerType, Maxlength, Mask and stop at the first failure;
 * the error is added under the field name, as ActionMessage(msg key, args). Resource args are
 * resolved to their text at validation time.
 */
public final class AnnotationValidator {

    private AnnotationValidator() {
    }

    /**
     * @param form the bound form (or the action when it has no form)
     * @param methodName the execute method, matched against the validators' target
     * @param locale the locale of the argument labels
     */
    public static ActionMessages validate(Object form, String methodName, Locale locale) {
        ActionMessages errors = new ActionMessages();
        for (Field field : fields(form.getClass())) {
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(form);
            } catch (Exception e) {
                continue;
            }
            ActionMessage error = check(field, value, methodName, locale);
            if (error != null) {
                errors.add(field.getName(), error);
            }
        }
        return errors;
    }

    private static ActionMessage check(Field field, Object value, String method, Locale locale) {
        Required required = field.getAnnotation(Required.class);
        if (required != null && applies(required.target(), method) && isEmpty(value)) {
            return message(required.msg(), "errors.required", required.arg0(), required.args(), null, field, locale);
        }
        String text = text(value);
        IntegerType integer = field.getAnnotation(IntegerType.class);
        if (integer != null && applies(integer.target(), method) && text.length() > 0) {
            try {
                Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return message(integer.msg(), "errors.integer", integer.arg0(), integer.args(), null, field, locale);
            }
        }
        Maxlength maxlength = field.getAnnotation(Maxlength.class);
        if (maxlength != null && applies(maxlength.target(), method) && text.length() > maxlength.maxlength()) {
            return message(maxlength.msg(), "errors.maxlength", maxlength.arg0(), maxlength.args(),
                    String.valueOf(maxlength.maxlength()), field, locale);
        }
        Mask mask = field.getAnnotation(Mask.class);
        if (mask != null && applies(mask.target(), method) && text.length() > 0
                && !Pattern.compile(mask.mask()).matcher(text).matches()) {
            return message(mask.msg(), "errors.invalid", mask.arg0(), mask.args(), null, field, locale);
        }
        return null;
    }

    /** True when target is empty or lists the method (comma-separated). */
    static boolean applies(String target, String method) {
        if (target == null || target.trim().length() == 0) {
            return true;
        }
        for (String t : target.split(",")) {
            if (t.trim().equals(method)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(Object value) {
        if (value instanceof FormFile) {
            String name = ((FormFile) value).getFileName();
            return name == null || name.length() == 0;
        }
        return text(value).trim().length() == 0;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof FormFile) {
            String name = ((FormFile) value).getFileName();
            return name == null ? "" : name;
        }
        return value.toString();
    }

    /** The error: its key, then args by position ({1} defaults to arg1Default). */
    private static ActionMessage message(Msg msg, String defaultKey, Arg arg0, Arg[] args, String arg1Default,
            Field field, Locale locale) {
        String key = msg.key().length() == 0 ? defaultKey : msg.key();
        List<Object> values = new ArrayList<Object>();
        values.add(arg0.key().length() == 0 ? field.getName() : argText(arg0, locale));
        if (arg1Default != null) {
            values.add(arg1Default);
        }
        for (Arg arg : args) {
            int position = arg.position();
            while (values.size() <= position) {
                values.add(null);
            }
            values.set(position, argText(arg, locale));
        }
        return new ActionMessage(key, values.toArray());
    }

    private static String argText(Arg arg, Locale locale) {
        if (!arg.resource()) {
            return arg.key();
        }
        String text = MessageResourcesUtil.getMessage(locale, arg.key());
        return text == null ? arg.key() : text;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        if (type == null || type == Object.class) {
            return result;
        }
        result.addAll(fields(type.getSuperclass()));
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && hasValidator(f)) {
                result.add(f);
            }
        }
        return result;
    }

    private static boolean hasValidator(Field f) {
        for (Annotation a : f.getDeclaredAnnotations()) {
            Class<?> t = a.annotationType();
            if (t == Required.class || t == IntegerType.class || t == Maxlength.class || t == Mask.class) {
                return true;
            }
        }
        return false;
    }
}
