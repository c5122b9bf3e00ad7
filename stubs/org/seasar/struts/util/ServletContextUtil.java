/* Stand-in for SAStruts' org.seasar.struts.util.ServletContextUtil: the web application's settings. */
package org.seasar.struts.util;

import javax.servlet.ServletContext;

public final class ServletContextUtil {

    private static volatile String viewPrefix = "/WEB-INF/view";

    private static volatile ServletContext servletContext;

    private ServletContextUtil() {
    }

    /** Directory of the views, prefixed to the view paths actions return: "/WEB-INF/view". */
    public static String getViewPrefix() {
        return viewPrefix;
    }

    public static void setViewPrefix(String prefix) {
        viewPrefix = prefix;
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    public static void setServletContext(ServletContext context) {
        servletContext = context;
    }
}
