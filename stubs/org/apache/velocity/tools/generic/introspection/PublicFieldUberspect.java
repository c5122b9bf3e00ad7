/*
 * Stand-in for velocity-tools' PublicFieldUberspect, which no served velocity-tools release holds:
 * a Velocity uberspector that, after the usual getters, reads public fields ($form.loginId).
 */
package org.apache.velocity.tools.generic.introspection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.VelPropertyGet;

public class PublicFieldUberspect extends UberspectImpl {

    @Override
    public VelPropertyGet getPropertyGet(Object obj, String identifier, Info i) throws Exception {
        VelPropertyGet getter = super.getPropertyGet(obj, identifier, i);
        if (getter != null || obj == null) {
            return getter;
        }
        try {
            Field field = obj.getClass().getField(identifier);
            return Modifier.isStatic(field.getModifiers()) ? null : new FieldGet(field);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** Reads one public field. */
    static class FieldGet implements VelPropertyGet {

        private final Field field;

        FieldGet(Field field) {
            this.field = field;
        }

        public Object invoke(Object o) throws Exception {
            return field.get(o);
        }

        public boolean isCacheable() {
            return true;
        }

        public String getMethodName() {
            return field.getName();
        }
    }
}
