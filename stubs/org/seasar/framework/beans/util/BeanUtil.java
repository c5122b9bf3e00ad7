/* Stand-in for Seasar2's org.seasar.framework.beans.util.BeanUtil: copies the properties of one bean onto another. */
package org.seasar.framework.beans.util;

public final class BeanUtil {

    private BeanUtil() {
    }

    public static void copyProperties(Object src, Object dest) {
        Beans.copy(src, dest).execute();
    }
}
