/* Stand-in for Seasar2's org.seasar.framework.exception.IORuntimeException: an IOException made unchecked. */
package org.seasar.framework.exception;

import java.io.IOException;

public class IORuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IORuntimeException(IOException cause) {
        super(cause);
    }
}
