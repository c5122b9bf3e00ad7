/* Stand-in for Seasar2's org.seasar.framework.beans.impl.BeanDescImpl: the declared instance fields, in declaration order. */
package org.seasar.framework.beans.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.seasar.framework.beans.BeanDesc;

public class BeanDescImpl implements BeanDesc {

    private final List<Field> fields = new ArrayList<Field>();

    public BeanDescImpl(Class<?> beanClass) {
        for (Field field : beanClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
    }

    public int getFieldSize() {
        return fields.size();
    }

    public Field getField(int index) {
        return fields.get(index);
    }
}
