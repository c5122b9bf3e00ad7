/* Stand-in for Seasar2's org.seasar.framework.log.Logger: the calls this project makes, handed on to log4j. */
package org.seasar.framework.log;

public final class Logger {

    private final org.apache.log4j.Logger log;

    private Logger(Class<?> clazz) {
        log = org.apache.log4j.Logger.getLogger(clazz);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void info(Object message) {
        log.info(message);
    }
}
