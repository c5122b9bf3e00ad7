/* Stand-in for SAStruts' org.seasar.struts.util.ActionMessagesUtil: the Struts errors saved in the request. */
package org.seasar.struts.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;

public final class ActionMessagesUtil {

    private ActionMessagesUtil() {
    }

    /** True when the request holds non-empty errors under Globals.ERROR_KEY. */
    public static boolean hasErrors(HttpServletRequest request) {
        Object errors = request.getAttribute(Globals.ERROR_KEY);
        return errors instanceof ActionMessages && !((ActionMessages) errors).isEmpty();
    }

    /** Adds the messages to the request's errors (Globals.ERROR_KEY). */
    public static void addErrors(HttpServletRequest request, ActionMessages messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
        if (errors == null) {
            errors = new ActionMessages();
        }
        errors.add(messages);
        request.setAttribute(Globals.ERROR_KEY, errors);
    }
}
