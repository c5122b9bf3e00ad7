/* Stand-in for SAStruts' request processing: runs one action method (reset, populate, validate, execute) and follows its result. */
package org.seasar.struts.action;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.container.S2Container;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;
import org.seasar.struts.util.ActionMessagesUtil;
import org.seasar.struts.util.ServletContextUtil;
import org.seasar.struts.validator.AnnotationValidator;

/**
 * One action of one request. The action is the container's component (so its interceptors run and
 * request, response, session, forms... are injected); the form is the value of its @ActionForm
 * field, or the action itself when it has none.
 */
public class ActionExecutor {

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private final Object action;

    /** "/admin/member/memberSearch/": base of relative result paths. */
    private final String actionPath;

    private final Locale locale;

    public ActionExecutor(HttpServletRequest request, HttpServletResponse response, Object action,
            String actionPath, Locale locale) {
        this.request = request;
        this.response = response;
        this.action = action;
        this.actionPath = actionPath;
        this.locale = locale;
    }

    /**
     * Runs the method the rest of the path selects. Returns false when none matches and
     * passThrough is set (the caller lets the request go on); otherwise answers 404.
     */
    public boolean execute(List<String> rest, boolean passThrough) throws IOException, ServletException {
        Map<String, String> pathValues = new LinkedHashMap<String, String>();
        Method method = selectMethod(rest, pathValues);
        if (method == null) {
            if (passThrough) {
                return false;
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return true;
        }
        removeShownSessionMessages();
        Execute execute = method.getAnnotation(Execute.class);
        Object form = actionForm();
        Object bean = form != null ? form : action;

        if (execute.reset().length() > 0) {
            invoke(findMethod(execute.reset(), form, action), execute.reset());
        }
        bind(bean, pathValues);

        ActionMessages errors = new ActionMessages();
        if (execute.validator()) {
            errors.add(AnnotationValidator.validate(bean, method.getName(), locale));
        }
        if (execute.validate().length() > 0) {
            Object more = invoke(findMethod(execute.validate(), form, action), execute.validate());
            if (more instanceof ActionMessages) {
                if (more == request.getAttribute(Globals.ERROR_KEY)) {
                    // the request's own errors, returned by the method: added back once below
                    request.removeAttribute(Globals.ERROR_KEY);
                }
                errors.add((ActionMessages) more);
            }
        }
        if (!errors.isEmpty()) {
            ActionMessagesUtil.addErrors(request, errors);
            if (execute.input().length() == 0) {
                throw new IllegalStateException(action.getClass().getName() + "#" + method.getName()
                        + ": validation failed and @Execute has no input");
            }
            forward(execute.input(), form);
            return true;
        }

        Object result = invoke(new Object[] {action, method}, method.getName());
        if (execute.removeActionForm() && form != null) {
            removeActionForm(form);
        }
        if (result != null) {
            follow(result.toString(), form);
        }
        return true;
    }

    /** As Struts does: session errors/messages already read by a view are dropped. */
    private void removeShownSessionMessages() {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        for (String key : new String[] {Globals.ERROR_KEY, Globals.MESSAGE_KEY}) {
            Object messages = session.getAttribute(key);
            if (messages instanceof ActionMessages && ((ActionMessages) messages).isAccessed()) {
                session.removeAttribute(key);
            }
        }
    }

    // ---- method selection ----------------------------------------------------------------

    /** The @Execute methods by name; the nearest declaration wins (javassist proxies carry no annotations). */
    static Map<String, Method> executeMethods(Class<?> type) {
        Map<String, Method> methods = new LinkedHashMap<String, Method>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Execute.class) && Modifier.isPublic(m.getModifiers())
                        && !Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 0
                        && !methods.containsKey(m.getName())) {
                    methods.put(m.getName(), m);
                }
            }
        }
        return methods;
    }

    /**
     * No rest: a method named by a request parameter (submit button name), else index.
     * Otherwise the method whose urlPattern (default: its name) matches the rest; {name} parts
     * fill pathValues.
     */
    private Method selectMethod(List<String> rest, Map<String, String> pathValues) {
        Map<String, Method> methods = executeMethods(action.getClass());
        if (rest.isEmpty()) {
            for (Method m : methods.values()) {
                String name = m.getName();
                if (!"index".equals(name) && pattern(m).indexOf('{') < 0
                        && (request.getParameter(name) != null || request.getParameter(name + ".x") != null)) {
                    return m;
                }
            }
            return methods.get("index");
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Method m : methods.values()) {
                String pattern = pattern(m);
                boolean literal = pattern.indexOf('{') < 0;
                if (literal == (pass == 0) && matches(pattern, rest, pathValues)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static String pattern(Method m) {
        String p = m.getAnnotation(Execute.class).urlPattern();
        return p.length() == 0 ? m.getName() : p;
    }

    private boolean matches(String pattern, List<String> rest, Map<String, String> values) {
        List<String> parts = new ArrayList<String>();
        for (String p : pattern.split("/")) {
            if (p.length() > 0) {
                parts.add(p);
            }
        }
        if (parts.size() != rest.size()) {
            return false;
        }
        Map<String, String> found = new LinkedHashMap<String, String>();
        for (int i = 0; i < parts.size(); i++) {
            String p = parts.get(i);
            if (p.startsWith("{") && p.endsWith("}")) {
                found.put(p.substring(1, p.length() - 1), decode(rest.get(i)));
            } else if (!p.equals(rest.get(i))) {
                return false;
            }
        }
        values.putAll(found);
        return true;
    }

    private String decode(String segment) {
        String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), encoding);
        } catch (UnsupportedEncodingException e) {
            return segment;
        } catch (IllegalArgumentException e) {
            return segment;
        }
    }

    // ---- form ------------------------------------------------------------------------------

    private Field actionFormField() {
        for (Class<?> c = action.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ActionForm.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The injected form; when the container left the field empty, a new one kept in the request. */
    private Object actionForm() throws ServletException {
        Field field = actionFormField();
        if (field == null) {
            return null;
        }
        try {
            Object form = field.get(action);
            if (form == null) {
                String name = field.getName();
                form = request.getAttribute(name);
                if (!field.getType().isInstance(form)) {
                    form = field.getType().getConstructor().newInstance();
                    request.setAttribute(name, form);
                }
                field.set(action, form);
            }
            return form;
        } catch (Exception e) {
            throw new ServletException("cannot make the action form " + field, e);
        }
    }

    /** Request parameters, uploaded files, then the {name} values of the URL. */
    @SuppressWarnings("unchecked")
    private void bind(Object bean, Map<String, String> pathValues) {
        PropertyBinder.bind(bean, request.getParameterMap());
        Object files = request.getAttribute(S2MultipartRequestHandler.FILES_KEY);
        if (files instanceof Map) {
            PropertyBinder.bind(bean, (Map<String, FormFile[]>) files);
        }
        for (Map.Entry<String, String> e : pathValues.entrySet()) {
            PropertyBinder.bind(bean, e.getKey(), new String[] {e.getValue()});
        }
    }

    private void removeActionForm(Object form) {
        for (Enumeration<?> names = request.getAttributeNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (request.getAttribute(name) == form) {
                request.removeAttribute(name);
            }
        }
        HttpSession session = request.getSession(false);
        if (session != null) {
            List<String> remove = new ArrayList<String>();
            for (Enumeration<?> names = session.getAttributeNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                if (session.getAttribute(name) == form) {
                    remove.add(name);
                }
            }
            for (String name : remove) {
                session.removeAttribute(name);
            }
        }
    }

    // ---- invocation --------------------------------------------------------------------------

    /** {target, method} of a public no-argument method named name: on the form first, then the action. */
    private static Object[] findMethod(String name, Object form, Object action) {
        for (Object target : new Object[] {form, action}) {
            if (target == null) {
                continue;
            }
            try {
                return new Object[] {target, target.getClass().getMethod(name)};
            } catch (NoSuchMethodException ignored) {
                // try the next target
            }
        }
        throw new IllegalStateException("no public method " + name + "() on the form or the action "
                + action.getClass().getName());
    }

    private static Object invoke(Object[] targetAndMethod, String name) throws IOException, ServletException {
        try {
            return ((Method) targetAndMethod[1]).invoke(targetAndMethod[0]);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            if (t instanceof ServletException) {
                throw (ServletException) t;
            }
            throw new ServletException(name + "() failed", t);
        } catch (IllegalAccessException e) {
            throw new ServletException(e);
        }
    }

    // ---- results -----------------------------------------------------------------------------

    /**
     * "x.html", "/a/x.html": forward to the view under the view prefix; "/a/b/", "/a/b/m/1",
     * "m?x=1": forward to that action; "...?redirect=true" or "http://...": redirect.
     * Relative paths start at the action path.
     */
    private void follow(String result, Object form) throws IOException, ServletException {
        String path = result;
        boolean redirect = false;
        int question = path.indexOf('?');
        if (question >= 0) {
            StringBuilder query = new StringBuilder();
            for (String p : path.substring(question + 1).split("&")) {
                if ("redirect=true".equals(p)) {
                    redirect = true;
                } else if (p.length() > 0) {
                    query.append(query.length() == 0 ? "?" : "&").append(p);
                }
            }
            path = path.substring(0, question) + query;
        }
        if (path.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) {
            response.sendRedirect(path);
            return;
        }
        if (!path.startsWith("/")) {
            path = actionPath + path;
        }
        if (redirect) {
            response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + path));
            return;
        }
        forward(path, form);
    }

    private void forward(String path, Object form) throws IOException, ServletException {
        if (!path.startsWith("/")) {
            path = actionPath + path;
        }
        exportProperties(form);
        int question = path.indexOf('?');
        String file = path.substring(path.lastIndexOf('/', question < 0 ? path.length() : question) + 1,
                question < 0 ? path.length() : question);
        String target = file.indexOf('.') >= 0 ? ServletContextUtil.getViewPrefix() + path : path;
        request.getRequestDispatcher(target).forward(request, response);
    }

    /**
     * Public fields of the action as request attributes (the form under its field name among them),
     * then the form's public fields under their own names unless the request or session has one.
     */
    private void exportProperties(Object form) {
        export(action, true);
        if (form != null) {
            export(form, false);
        }
    }

    private void export(Object bean, boolean overwrite) {
        HttpSession session = request.getSession(false);
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = f.get(bean);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value == null || value instanceof ServletRequest || value instanceof ServletResponse
                    || value instanceof HttpSession || value instanceof ServletContext
                    || value instanceof S2Container) {
                continue;
            }
            String name = f.getName();
            if (!overwrite && (request.getAttribute(name) != null
                    || (session != null && session.getAttribute(name) != null))) {
                continue;
            }
            request.setAttribute(name, value);
        }
    }
}
