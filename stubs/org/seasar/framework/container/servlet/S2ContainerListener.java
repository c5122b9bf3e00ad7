/* Stand-in for Seasar2's org.seasar.framework.container.servlet.S2ContainerListener: builds the container (app.dicon) when the web application starts, drops it when it stops. */
package org.seasar.framework.container.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.seasar.framework.container.factory.SingletonS2ContainerFactory;

public class S2ContainerListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        // This ignores the configPath context parameter that Seasar2 reads.
        SingletonS2ContainerFactory.init();
        SingletonS2ContainerFactory.getContainer().getExternalContext().setApplication(event.getServletContext());
    }

    public void contextDestroyed(ServletContextEvent event) {
        SingletonS2ContainerFactory.destroy();
    }
}
