/* Stand-in for Seasar2's org.seasar.framework.beans.util.BeanMap: a map of property names to values, in order. */
package org.seasar.framework.beans.util;

import java.util.LinkedHashMap;

/**
 * A missing key gives null from get() in this stub, unlike Seasar2's BeanMap, which throws
 * IllegalArgumentException.
 */
public class BeanMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
