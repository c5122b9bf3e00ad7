/* Stand-in for mobylet's org.mobylet.core.util.StringUtils: the string helper the project calls. */
package org.mobylet.core.util;

public class StringUtils {

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return org.apache.commons.lang.StringUtils.equals(a, b);
    }
}
