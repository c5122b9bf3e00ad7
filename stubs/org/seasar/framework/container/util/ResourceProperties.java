/* Stand-in helper for the dicon files: a properties file read from the class path (Seasar2's dicon files use OGNL for this). */
package org.seasar.framework.container.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public ResourceProperties(String path) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : ResourceProperties.class.getClassLoader())
                .getResourceAsStream(path)) {
            if (in == null) {
                throw new IOException("not found on the class path: " + path);
            }
            load(in);
        }
    }
}
