/* Stand-in for mobylet's org.mobylet.core.MobyletFactory: the Mobylet of the current request. */
package org.mobylet.core;

import javax.servlet.http.HttpServletRequest;

import org.seasar.struts.util.RequestUtil;

public final class MobyletFactory {

    private MobyletFactory() {
    }

    /** From the request bound to the thread (SAStruts' RoutingFilter); outside a request, an OTHER device. */
    public static Mobylet getInstance() {
        HttpServletRequest request = RequestUtil.getRequest();
        return new Mobylet(request == null ? null : request.getHeader("User-Agent"));
    }
}
