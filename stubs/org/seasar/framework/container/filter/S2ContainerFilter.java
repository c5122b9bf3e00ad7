/* Stand-in for Seasar2's org.seasar.framework.container.filter.S2ContainerFilter: binds each request and response to the container's ExternalContext for the request thread. */
package org.seasar.framework.container.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.seasar.framework.container.ExternalContext;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public class S2ContainerFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        ExternalContext context = SingletonS2ContainerFactory.getContainer().getExternalContext();
        Object oldRequest = context.getRequest();
        Object oldResponse = context.getResponse();
        context.setRequest(request);
        context.setResponse(response);
        try {
            chain.doFilter(request, response);
        } finally {
            context.setRequest(oldRequest);
            context.setResponse(oldResponse);
        }
    }

    public void destroy() {
    }
}
