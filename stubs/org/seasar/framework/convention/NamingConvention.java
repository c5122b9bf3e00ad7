/*
 * Stand-in for Seasar2's org.seasar.framework.convention.NamingConvention: the root packages of the application
 * and how a class name there becomes a component name.
 */
package org.seasar.framework.convention;

import java.util.ArrayList;
import java.util.List;

public class NamingConvention {

    private final List<String> rootPackageNames = new ArrayList<String>();

    public void addRootPackageName(String rootPackageName) {
        rootPackageNames.add(rootPackageName);
    }

    public String[] getRootPackageNames() {
        return rootPackageNames.toArray(new String[rootPackageNames.size()]);
    }

    /** The package under a root package that holds the classes named with a suffix: "Service" -> "service". */
    public String fromSuffixToPackageName(String suffix) {
        return decapitalize(suffix);
    }

    /**
     * root.service.MemberService -> "memberService";
     * root.action.admin.member.MemberSearchAction -> "admin_member_memberSearchAction".
     */
    public String fromClassNameToComponentName(String className) {
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        String name = decapitalize(simpleName);
        for (String root : rootPackageNames) {
            if (className.startsWith(root + ".")) {
                String[] parts = className.substring(root.length() + 1).split("\\.");
                StringBuilder buf = new StringBuilder();
                // parts[0] is the convention package (action, service...), the last one the simple name
                for (int i = 1; i < parts.length - 1; i++) {
                    buf.append(parts[i]).append('_');
                }
                return buf.append(name).toString();
            }
        }
        return name;
    }

    /** "MemberService" -> "memberService"; a name starting with two capitals stays as it is. */
    public static String decapitalize(String name) {
        if (name.isEmpty() || (name.length() > 1 && Character.isUpperCase(name.charAt(0))
                && Character.isUpperCase(name.charAt(1)))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
