/* Stand-in for SAStruts' org.seasar.struts.util.RequestUtil: the request of the current thread. */
package org.seasar.struts.util;

import javax.servlet.http.HttpServletRequest;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public final class RequestUtil {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

    private RequestUtil() {
    }

    /**
     * The request bound by the RoutingFilter, else the container's current request,
     * else null (outside a web request).
     */
    public static HttpServletRequest getRequest() {
        HttpServletRequest request = REQUEST.get();
        if (request == null && SingletonS2ContainerFactory.hasContainer()) {
            Object r = SingletonS2ContainerFactory.getContainer().getExternalContext().getRequest();
            if (r instanceof HttpServletRequest) {
                request = (HttpServletRequest) r;
            }
        }
        return request;
    }

    /** Binds the request to the current thread (null unbinds); returns the one bound before. */
    public static HttpServletRequest setRequest(HttpServletRequest request) {
        HttpServletRequest previous = REQUEST.get();
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
        return previous;
    }

    /** The path inside the web application, without the context path or query: "/admin/member/". */
    public static String getPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String context = request.getContextPath();
        if (uri == null) {
            return "/";
        }
        if (context != null && context.length() > 0 && uri.startsWith(context)) {
            uri = uri.substring(context.length());
        }
        int semicolon = uri.indexOf(';');
        if (semicolon >= 0) {
            uri = uri.substring(0, semicolon);
        }
        return uri.length() == 0 ? "/" : uri;
    }
}
