/*
 * Stand-in for Seasar2's servlet ExternalContext: request and response bound to the current thread
 * (set by S2ContainerFilter), the ServletContext set by S2ContainerListener.
 */
package org.seasar.framework.container.impl;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.seasar.framework.container.ExternalContext;

public class ExternalContextImpl implements ExternalContext {

    private final ThreadLocal<Object> request = new ThreadLocal<Object>();

    private final ThreadLocal<Object> response = new ThreadLocal<Object>();

    private volatile Object application;

    public Object getRequest() {
        return request.get();
    }

    public void setRequest(Object req) {
        if (req == null) {
            request.remove();
        } else {
            request.set(req);
        }
    }

    public Object getResponse() {
        return response.get();
    }

    public void setResponse(Object res) {
        if (res == null) {
            response.remove();
        } else {
            response.set(res);
        }
    }

    public Object getSession() {
        HttpServletRequest req = (HttpServletRequest) request.get();
        return req == null ? null : req.getSession();
    }

    public Object getApplication() {
        return application;
    }

    public void setApplication(Object application) {
        this.application = application;
    }

    /** A live Map view of the attributes of the current thread's request ("requestScope"). */
    public Map<String, Object> getRequestMap() {
        return new AttributeMap(false);
    }

    /** A live Map view of the attributes of the current thread's session ("sessionScope"). */
    public Map<String, Object> getSessionMap() {
        return new AttributeMap(true);
    }

    /** Request or session attributes; with no request, reads are empty and writes fail. */
    private class AttributeMap extends AbstractMap<String, Object> {

        private final boolean session;

        AttributeMap(boolean session) {
            this.session = session;
        }

        private Object scope() {
            return session ? getSession() : getRequest();
        }

        private Object attribute(Object scope, String name) {
            return session ? ((HttpSession) scope).getAttribute(name)
                    : ((HttpServletRequest) scope).getAttribute(name);
        }

        public Object get(Object key) {
            Object scope = scope();
            return scope == null || key == null ? null : attribute(scope, key.toString());
        }

        public boolean containsKey(Object key) {
            return get(key) != null;
        }

        public Object put(String key, Object value) {
            Object scope = scope();
            if (scope == null) {
                throw new IllegalStateException("no request bound to this thread");
            }
            Object old = attribute(scope, key);
            if (session) {
                ((HttpSession) scope).setAttribute(key, value);
            } else {
                ((HttpServletRequest) scope).setAttribute(key, value);
            }
            return old;
        }

        public Object remove(Object key) {
            Object scope = scope();
            if (scope == null || key == null) {
                return null;
            }
            Object old = attribute(scope, key.toString());
            if (session) {
                ((HttpSession) scope).removeAttribute(key.toString());
            } else {
                ((HttpServletRequest) scope).removeAttribute(key.toString());
            }
            return old;
        }

        public Set<Map.Entry<String, Object>> entrySet() {
            Object scope = scope();
            if (scope == null) {
                return Collections.emptySet();
            }
            Set<Map.Entry<String, Object>> entries = new LinkedHashSet<Map.Entry<String, Object>>();
            Enumeration<?> names = session ? ((HttpSession) scope).getAttributeNames()
                    : ((HttpServletRequest) scope).getAttributeNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                entries.add(new SimpleEntry<String, Object>(name, attribute(scope, name)));
            }
            return entries;
        }
    }
}
