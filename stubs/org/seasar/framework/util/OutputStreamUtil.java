/* Stand-in for Seasar2's org.seasar.framework.util.OutputStreamUtil: close and flush, unchecked. */
package org.seasar.framework.util;

import java.io.IOException;
import java.io.OutputStream;

import org.seasar.framework.exception.IORuntimeException;

public final class OutputStreamUtil {

    private OutputStreamUtil() {
    }

    public static void close(OutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    public static void flush(OutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
}
