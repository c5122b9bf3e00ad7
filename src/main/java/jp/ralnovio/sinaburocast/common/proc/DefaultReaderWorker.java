/*
 * Drains a child process's standard output line by line on the worker thread and logs each line at
 * debug level. It does not keep the lines, so the output is consumed rather than left to fill the
 * pipe.
 */
package jp.ralnovio.sinaburocast.common.proc;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DefaultReaderWorker extends ReaderWorker {

    private static final Logger LOGGER = Logger.getLogger(DefaultReaderWorker.class);

    @Override
    public void run() {
        try {
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("stdOut:" + line);
                }
            }
        } catch (IOException e) {
            LOGGER.error("reader error.", e);
        }
    }
}
