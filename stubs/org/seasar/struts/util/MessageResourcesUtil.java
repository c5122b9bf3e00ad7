/* Stand-in for SAStruts' org.seasar.struts.util.MessageResourcesUtil: messages of the application's "application" bundle. */
package org.seasar.struts.util;

import java.util.Locale;

import javax.servlet.ServletContext;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

public final class MessageResourcesUtil {

    private static MessageResources defaultResources;

    private MessageResourcesUtil() {
    }

    /**
     * The resources registered in the servlet context (Globals.MESSAGES_KEY), else one
     * S2PropertyMessageResources for "application".
     */
    public static synchronized MessageResources getMessageResources() {
        ServletContext context = ServletContextUtil.getServletContext();
        if (context != null) {
            Object resources = context.getAttribute(Globals.MESSAGES_KEY);
            if (resources instanceof MessageResources) {
                return (MessageResources) resources;
            }
        }
        if (defaultResources == null) {
            defaultResources = new S2PropertyMessageResourcesFactory().createResources("application");
        }
        return defaultResources;
    }

    /** The message, or null when the key is missing. */
    public static String getMessage(Locale locale, String key) {
        return getMessageResources().getMessage(locale, key);
    }

    /** The message with {0}, {1}... replaced by args, or null when the key is missing. */
    public static String getMessage(Locale locale, String key, Object[] args) {
        return getMessageResources().getMessage(locale, key, args);
    }
}
