/* Stand-in for Seasar2's org.seasar.framework.container.ExternalContext: the servlet objects of the current request thread and the application. */
package org.seasar.framework.container;

public interface ExternalContext {

    /** The HttpServletRequest bound to the current thread, or null outside a request. */
    Object getRequest();

    void setRequest(Object request);

    /** The HttpServletResponse bound to the current thread, or null outside a request. */
    Object getResponse();

    void setResponse(Object response);

    /** request.getSession(), or null outside a request. */
    Object getSession();

    /** The ServletContext, or null outside a web application. */
    Object getApplication();

    void setApplication(Object application);
}
