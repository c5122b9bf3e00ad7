/* Stand-in for Seasar2's org.seasar.framework.util.StringUtil: the members this project calls, on commons-lang. */
package org.seasar.framework.util;

import org.apache.commons.lang.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Blank: null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String target1, String target2) {
        return StringUtils.equals(target1, target2);
    }

    /** True when the text is made of ASCII digits only. */
    public static boolean isNumber(String s) {
        return !isEmpty(s) && StringUtils.isNumeric(s) && s.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    public static boolean endsWithIgnoreCase(String target1, String target2) {
        return StringUtils.endsWithIgnoreCase(target1, target2);
    }

    /** Splits at any of the delimiter characters, dropping empty tokens. */
    public static String[] split(String str, String delim) {
        return isEmpty(str) ? new String[0] : StringUtils.split(str, delim);
    }
}
