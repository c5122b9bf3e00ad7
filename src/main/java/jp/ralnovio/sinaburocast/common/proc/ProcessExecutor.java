package jp.ralnovio.sinaburocast.common.proc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Threaded implementation for executing an external process.
 */
class ProcessExecutor extends Thread
{
    /** Impl Logging & debugging */
    private final Log logger = LogFactory.getLog(this.getClass());

    /** StdOut being returned */
    private StringBuffer stdOut;
    /** StdErr being returned */
    private StringBuffer stdErr;
    private ReaderWorker readerWorker;
    /** Return-Value beeing returned */
    private int retVal = 0;
    /** True if process has been completed */
    private boolean completed = false;
    /** True if process has been excecuted and threads have been joined */
    private boolean finished = false;

    /**
     * Exception that stores an exception thrown during process-execution, as
     * to later re-throw the exception.
     */
    private Exception exception;

    /** Process being started */
    private Process process;

    /** The ProcessBuilder's command to be executed. */
    private List<String> command;
    private Map env;

    /** StreamPumper for std-output. */
    private StreamPumper spStdout = null;

    /** StreamPumper for std-error. */
    private StreamPumper spStderr = null;
    
    /** ReaderWorker execute */
    private Thread readerWorkerThread = null;

    /** Logger to be passed to the stream-pumpers. */
    private Log processLogger;

    /**
     * Default-Constructor.
     *
     * @param stdOut
     *            StringBuffer being filled with the std-output of the process.
     *            May be null.
     * @param stdErr
     *            StringBuffer being filled with the std-error of the process.
     *            May be null.
     * @param readerWorker
     *            run()系のIFを用意したもの。 
     * @param processLogger
     *            logger to display the process-pumper-output to.
     *            May be null.
     * @param command
     *            command (incl. path) to be spawned via this process-executor.
     *            Argument must be valid as specified for
     *            java.lang.ProcessBuilder.
     * @param env
     *            [optional] map with environment variables, passed to the process.
     */
    ProcessExecutor(StringBuffer stdOut, StringBuffer stdErr, ReaderWorker readerWorker, Log processLogger,
            List<String> command, Map env)
    {
        this.stdOut = stdOut;
        this.stdErr = stdErr;
        this.readerWorker = readerWorker;
        this.processLogger = processLogger;
        this.command = command;
        this.env = env;
    }

    /**
     * Called from the waiting thread on timeout or failure: kills the child, then asks the pumpers
     * and worker thread to stop.
     */
    void destroyProcess()
    {
        if (process != null)
        {
            process.destroy();
        }
        if (spStdout != null)
        {
            spStdout.finish();
            // finish alone would not wake a pumper blocked in sleep; interrupt does.
            spStdout.interrupt();
        }
        if (spStderr != null)
        {
            spStderr.finish();
            spStderr.interrupt();
        }
        if (readerWorkerThread != null)
        {
            readerWorkerThread.interrupt();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        BufferedReader brInput = null;
        BufferedReader brError = null;
        try
        {
            ProcessBuilder builder = new ProcessBuilder(command);
            setEnv(env,builder);
            process = builder.start();
            // Both streams are decoded with the charset from PROCESS_OUTPUT_CHARSET, so child
            // output in another encoding reads garbled.
            brInput = new BufferedReader( new InputStreamReader(process.getInputStream(),PropertyUtil.getProperty("PROCESS_OUTPUT_CHARSET")));
            brError = new BufferedReader( new InputStreamReader(process.getErrorStream(),PropertyUtil.getProperty("PROCESS_OUTPUT_CHARSET")) );

            //外から runが設定された場合
            if ( readerWorker != null ){
                readerWorker.setBufferedReader(brInput);
                readerWorker.setCommandStr(command.toString());
                readerWorkerThread = new Thread(readerWorker);
                readerWorkerThread.start();
            } else {
                spStdout = new StreamPumper("STDOUT", brInput, stdOut,
                        processLogger, "debug");
                spStdout.start();
            }
            // Stderr is always pumped, even with a reader worker, so the child cannot stall on a
            // full stderr pipe.
            spStderr = new StreamPumper("STDERR", brError, stdErr, processLogger,
                    "debug");
            spStderr.start();

            // exitValue is only valid after waitFor returns; calling it earlier throws
            // IllegalThreadStateException.
            process.waitFor();
            retVal = process.exitValue();

            // Joining the readers after the exit ensures the buffers hold all output before
            // completed is set.
            if(readerWorkerThread != null){
                //readerWorker 実行時
                readerWorkerThread.join();
            } else if ( spStdout != null ){
                //通常時。対象コマンドの終了を待つ
                spStdout.join();
            }
            spStderr.join();

            logger.info( "process exited with value : " + retVal );
            // Set only on the success path; ProcessUtil treats anything else as failure or
            // timeout.
            completed = true;
        }
        catch (InterruptedException e)
        {
            logger.error("Process error", e);
            exception = e;
        }
        catch (IOException e)
        {
            logger.error("Process error", e);
            exception = e;
        }
        finally
        {
            // Set even after an exception, so finished means "stopped", not "succeeded".
            finished = true;
            try {
                if ( brInput != null ) brInput.close();
            } catch (IOException e) {
                logger.error("buffered reader close error", e);
            }
            try {
                // The stderr reader is closed here only without a process logger; otherwise it is
                // left open.
                if ( processLogger == null && brError != null ) brError.close();
            } catch (IOException e) {
                logger.error("buffered error reader close error", e);
            }
        }
    }


    /**
     * Getter If process has been executed and threads have been joined.
     *
     * @return True if process has been executed and threads have been joined
     */
    public boolean isCompleted()
    {
        return completed;
    }

    /**
     * Getter for exception thrown during process-execution.
     *
     * @return Exception exception thrown during process-execution
     */
    public Exception getException()
    {
        return exception;
    }

    /**
     * Getter If process finishing execution (regardless of exceptions thrown).
     *
     * @return True if process ends to exist, no matter with or without
     *         exception.
     */
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Getter for the exit value of the process.
     *
     * @return the exit value of the process.
     */
    public int getRetVal()
    {
        return retVal;
    }

    /**
     * Setter for environment.
     * @param env
     *            The environment-map.
     * @param builder
     *            The ProcessBuilder receiving the variables.
     */
    private static void setEnv(final Map env, final ProcessBuilder builder )
    {
        // A null or empty map leaves the child with the parent's environment unchanged.
        if (env == null || env.isEmpty()) return ;
        Map builderEnv = builder.environment();
        // Keys are copied to an array first, and each pair overwrites any inherited variable of
        // the same name.
        for( Object key : env.keySet().toArray() ){
            builderEnv.put(key, env.get(key));
        }
    }
}
