/* Stand-in for SAStruts' org.seasar.struts.filter.RoutingFilter: the front controller mapping URLs to action methods. */
package org.seasar.struts.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.seasar.framework.container.ExternalContext;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.struts.action.ActionExecutor;
import org.seasar.struts.upload.S2MultipartRequestHandler;
import org.seasar.struts.util.MessageResourcesUtil;
import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ResponseUtil;
import org.seasar.struts.util.S2PropertyMessageResources;
import org.seasar.struts.util.ServletContextUtil;

/**
 * Map it on /* after the S2ContainerFilter, for the REQUEST and FORWARD dispatchers (action paths
 * returned by actions are forwarded through it). For every request it passes, it binds the request
 * and response to the thread (RequestUtil, ResponseUtil, MobyletFactory).
 *
 * A path reaches an action by the naming convention: /admin/member/memberSearch/memberSearchResult/2
 * is component "admin_member_memberSearchAction" with the rest "memberSearchResult/2"; the longest
 * path prefix naming an action wins, package IndexAction ("admin_member_indexAction") before the
 * class named by the last part ("admin_memberAction"). The rest selects the @Execute method (its
 * urlPattern, default its name); no rest selects the method named by a request parameter, else
 * index. A path with no matching method answers 404. Paths whose last part has a dot (x.html,
 * a.css) and match no method, paths under /WEB-INF/ and paths no action claims go on down the chain.
 *
 * Init params: encoding (request encoding when the client sent none, default UTF-8), viewPrefix
 * (default /WEB-INF/view), maxFileSize (upload limit of a request, bytes or with K/M/G, default 250M),
 * locale (of validation message arguments, default ja).
 */
public class RoutingFilter implements Filter {

    private String encoding = "UTF-8";

    private long maxFileSize = 250L * 1024 * 1024;

    private Locale locale = Locale.JAPANESE;

    public void init(FilterConfig config) throws ServletException {
        ServletContext context = config.getServletContext();
        ServletContextUtil.setServletContext(context);
        if (config.getInitParameter("encoding") != null) {
            encoding = config.getInitParameter("encoding");
        }
        if (config.getInitParameter("viewPrefix") != null) {
            ServletContextUtil.setViewPrefix(config.getInitParameter("viewPrefix"));
        }
        if (config.getInitParameter("maxFileSize") != null) {
            maxFileSize = parseSize(config.getInitParameter("maxFileSize"));
        }
        if (config.getInitParameter("locale") != null) {
            locale = new Locale(config.getInitParameter("locale"));
        }
        // Struts' tools (velocity-tools StrutsUtils, MessageResources.getMessageResources) look
        // for a module config and the "application" messages in the context.
        S2PropertyMessageResources.install();
        if (context.getAttribute(Globals.MODULE_KEY) == null) {
            context.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl(""));
        }
        if (context.getAttribute(Globals.MESSAGES_KEY) == null) {
            context.setAttribute(Globals.MESSAGES_KEY, MessageResourcesUtil.getMessageResources());
        }
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        if (request.getCharacterEncoding() == null && encoding.length() > 0) {
            request.setCharacterEncoding(encoding);
        }
        HttpServletRequest previousRequest = RequestUtil.setRequest(request);
        HttpServletResponse previousResponse = ResponseUtil.setResponse(response);
        try {
            String path = RequestUtil.getPath(request);
            if (!path.startsWith("/WEB-INF/") && route(request, response, path)) {
                return;
            }
            chain.doFilter(request, response);
        } finally {
            RequestUtil.setRequest(previousRequest);
            ResponseUtil.setResponse(previousResponse);
        }
    }

    /** True when an action handled the request. */
    private boolean route(HttpServletRequest request, HttpServletResponse response, String path)
            throws IOException, ServletException {
        if (!SingletonS2ContainerFactory.hasContainer()) {
            return false;
        }
        S2Container container = SingletonS2ContainerFactory.getContainer();
        List<String> segments = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                segments.add(s);
            }
        }
        boolean dotted = !path.endsWith("/") && !segments.isEmpty()
                && segments.get(segments.size() - 1).indexOf('.') >= 0;
        for (int k = segments.size(); k >= 0; k--) {
            for (String name : candidates(segments, k)) {
                if (container.hasComponentDef(name)) {
                    String actionPath = "/";
                    for (String s : segments.subList(0, k)) {
                        actionPath += s + "/";
                    }
                    return execute(container, name, actionPath, segments.subList(k, segments.size()),
                            dotted, request, response);
                }
            }
        }
        return false;
    }

    /** Component names of actions for the first k segments: package IndexAction, then XxxAction. */
    private static List<String> candidates(List<String> segments, int k) {
        List<String> names = new ArrayList<String>();
        for (String s : segments.subList(0, k)) {
            if (!s.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                return names;
            }
        }
        StringBuilder pkg = new StringBuilder();
        for (String s : segments.subList(0, k)) {
            pkg.append(s).append('_');
        }
        names.add(pkg + "indexAction");
        if (k > 0) {
            String last = segments.get(k - 1);
            String prefix = pkg.substring(0, pkg.length() - last.length() - 1);
            names.add(prefix + last + "Action");
        }
        return names;
    }

    private boolean execute(S2Container container, String name, String actionPath, List<String> rest,
            boolean dotted, HttpServletRequest original, HttpServletResponse response)
            throws IOException, ServletException {
        HttpServletRequest request = S2MultipartRequestHandler.parse(original, maxFileSize);
        ExternalContext external = container.getExternalContext();
        Object previousRequest = external.getRequest();
        Object previousResponse = external.getResponse();
        external.setRequest(request);
        external.setResponse(response);
        RequestUtil.setRequest(request);
        try {
            Object action = container.getComponent(name);
            return new ActionExecutor(request, response, action, actionPath, locale).execute(rest, dotted);
        } finally {
            external.setRequest(previousRequest);
            external.setResponse(previousResponse);
            RequestUtil.setRequest(original);
            if (request != original) {
                S2MultipartRequestHandler.cleanUp(request);
            }
        }
    }

    private static long parseSize(String text) {
        String t = text.trim().toUpperCase(Locale.ENGLISH);
        long unit = 1;
        if (t.endsWith("K")) {
            unit = 1024;
        } else if (t.endsWith("M")) {
            unit = 1024 * 1024;
        } else if (t.endsWith("G")) {
            unit = 1024L * 1024 * 1024;
        }
        if (unit > 1) {
            t = t.substring(0, t.length() - 1).trim();
        }
        return Long.parseLong(t) * unit;
    }
}
