/* Stand-in for Seasar2's org.seasar.framework.beans.BeanDesc: the field view of a class this project reads. */
package org.seasar.framework.beans;

import java.lang.reflect.Field;

public interface BeanDesc {

    int getFieldSize();

    Field getField(int index);
}
