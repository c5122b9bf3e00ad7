/* Stand-in for Seasar2's org.seasar.framework.util.FileUtil: writes bytes to a file, unchecked. */
package org.seasar.framework.util;

import java.io.File;
import java.io.IOException;

import org.seasar.framework.exception.IORuntimeException;

public final class FileUtil {

    private FileUtil() {
    }

    public static void write(String path, byte[] data) {
        try {
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(path), data);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
}
