/* Stand-in for Seasar2's org.seasar.framework.container.factory.SingletonS2ContainerFactory: the one application container. */
package org.seasar.framework.container.factory;

import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.impl.S2ContainerImpl;

public final class SingletonS2ContainerFactory {

    private static String configPath = "app.dicon";

    private static volatile S2ContainerImpl container;

    private SingletonS2ContainerFactory() {
    }

    public static String getConfigPath() {
        return configPath;
    }

    public static synchronized void setConfigPath(String path) {
        configPath = path;
    }

    /** Builds the container from the config path, unless it is already built. */
    public static synchronized void init() {
        if (container == null) {
            container = S2ContainerFactory.create(configPath);
        }
    }

    public static S2Container getContainer() {
        S2Container c = container;
        if (c == null) {
            throw new IllegalStateException("SingletonS2ContainerFactory.init() has not been called");
        }
        return c;
    }

    public static boolean hasContainer() {
        return container != null;
    }

    public static synchronized void destroy() {
        if (container != null) {
            container.destroy();
            container = null;
        }
    }
}
