/* Stand-in for Seasar2's org.seasar.framework.util.InputStreamUtil: close and copy, unchecked. */
package org.seasar.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.seasar.framework.exception.IORuntimeException;

public final class InputStreamUtil {

    private InputStreamUtil() {
    }

    public static void close(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    public static int copy(InputStream is, OutputStream os) {
        try {
            return org.apache.commons.io.IOUtils.copy(is, os);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
}
