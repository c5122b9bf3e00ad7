package jp.ralnovio.sinaburocast.common.proc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralnovio.sinaburocast.common.exception.ProcessExecException;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Threaded implementation for executing external processes.
 */
public class ProcessUtil {
    private static final Logger LOGGER = Logger.getLogger(ProcessUtil.class);

    private static long NO_TIMEOUT = 0;
    private static Log DEFAULT_LOGGER = LogFactory.getLog("PROCESS");

    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param errLogLevel
     *            ProcessUtil の STDERRに対する出力 log レベル
     *
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, Level errLogLevel ) throws ProcessExecException {
        StringBuffer stdErr = new StringBuffer();
        Map<String,String> env = new HashMap<String,String>();
        //メッセージの言語系を以下に統一することにする。
        env.put("LANG", "C");
        // LANG=C keeps command messages in one fixed language; stdout is only logged by the
        // DefaultReaderWorker, never returned.
        int retVal = execute(command, null, stdErr, env, new DefaultReaderWorker(), DEFAULT_LOGGER, PropertyUtil.getInt("DEFAULT_PROCESS_TIMEOUT"));
        //stdErr にメッセージがある場合は、指定の LOGLEVELで表示
        if ( stdErr != null && stdErr.length() > 0 ) {
            LOGGER.log(errLogLevel, "stdErr:" + stdErr );
        }
        return retVal;
    }
    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param timeout
     *            コマンドにタイムアウトを設定する
     * @param loggerName
     *       ログ名称
     *
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, int timeout, String loggerName ) throws ProcessExecException{
        Map<String,String> env = new HashMap<String,String>();
        //メッセージの言語系を以下に統一することにする。
        env.put("LANG", "C");
        // An empty or null logger name falls back to the PROCESS logger.
        Log logger = StringUtils.isEmpty(loggerName) ? DEFAULT_LOGGER : LogFactory.getLog(loggerName);
        int retVal = execute(command, null, null, env, new DefaultReaderWorker(), logger, timeout);
        return retVal;
    }
    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param err
     *            コマンドの出力を受け取るバファ`
     * @param timeout
     *            コマンドにタイムアウトを設定する
     *
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer err, int timeout  ) throws ProcessExecException {
        return execute(command, null, err, null, null, DEFAULT_LOGGER,  timeout);
    }

    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param std
     *            コマンドの出力を受け取るバファ`
     * @param err
     *            コマンドの出力を受け取るバファ`
     * @param timeout
     *            コマンドにタイムアウトを設定する
     *
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer std, StringBuffer err, int timeout  ) throws ProcessExecException {
        return execute(command, std, err, null, null, DEFAULT_LOGGER,  timeout);
    }

    /**
     * システムコマンドを実行し、出力内容を返す。
     * 標準出力とエラー出力は同じバッファに書き込まれる。
     *
     * @param cmdStrList
     *            コマンド、引数のリスト。
     *
     * @return コマンドの同期的な出力内容。
     * @throws ProcessExecException
     */
    public static String execute(List<String> cmdStrList )
            throws ProcessExecException {
        StringBuffer std = new StringBuffer();
        // Passing one buffer for both streams interleaves stdout and stderr lines in arrival
        // order.
        execute(cmdStrList, std, std, null, null, DEFAULT_LOGGER,  PropertyUtil.getInt("DEFAULT_PROCESS_TIMEOUT"));
        return std.toString();
    }

    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param stdOut
     *            std-Stream being filled, is null supported.
     *
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer stdOut ) throws ProcessExecException {
        // NO_TIMEOUT is 0, and Thread.join(0) waits with no limit.
        return execute(command, stdOut, null, null, null, DEFAULT_LOGGER,  NO_TIMEOUT);
    }

    /**
     * Executes the command specified int the command-argument-list.
     * Synchronous execution.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param stdOut
     *            std-Stream being filled, is null supported.
     * @param stdErr
     *            err-Stream being filled, is null supported.
     * @param env env-valiables
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer stdOut, StringBuffer stdErr , Map env ) throws ProcessExecException {
        return execute(command, stdOut, stdErr, env, null, DEFAULT_LOGGER,  NO_TIMEOUT);
    }

    /**
     * Executes a command with a timeout.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param stdOut
     *            std-Stream being filled, is null supported.
     * @param stdErr
     *            err-Stream being filled, is null supported.
     * @param env
     * @param millisecond
     *            timeout in ms, Long.MAX_VALUE means eternally.
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer stdOut, StringBuffer stdErr , Map env, long millisecond ) throws ProcessExecException {
        return execute(command, stdOut, stdErr, env, null, DEFAULT_LOGGER,  millisecond);
    }

     /**
     * Executes a command with a timeout.
     *
     * @param command
     *            command and arguments passed to an underlying ProcessBuilder.
     * @param stdOut
     *            std-Stream being filled, is null supported.
     * @param stdErr
     *            err-Stream being filled, is null supported.
     * @param env
     * @param readerWorker
     *            self-defined reader work. for output. maybe null.
     * @param logger
     *            self-defined logger. for logging. maybe null.
     * @param millisecond
     *            timeout in ms, Long.MAX_VALUE means eternally.
     * @return the return-value of the external process.
     * @throws ProcessExecException
     */
    public static int execute( List<String> command, StringBuffer stdOut, StringBuffer stdErr , Map env, ReaderWorker readerWorker, Log logger, long millisecond ) throws ProcessExecException {
        LOGGER.info("execute:" + command );
        ProcessExecutor processExecutor =
            new ProcessExecutor(stdOut, stdErr, readerWorker, logger, command, env);

        processExecutor.start();
        try
        {
            // join returns early on timeout, so completion must be checked after it rather than
            // assumed.
            processExecutor.join(millisecond);
        }
        catch (InterruptedException e)
        {
            // An interrupt here is only logged; the check below then reports it as a timeout and
            // kills the process.
            LOGGER.error("Thread sleep interrupted.", e);
        }

        // Anything short of a normal finish ends in destroyProcess and an exception, so a nonzero
        // exit code alone never throws.
        if (! processExecutor.isCompleted())
        {
            processExecutor.destroyProcess();
            // An exception stored by the executor means start or wait failed; with none stored the
            // wait ran out.
            if (processExecutor.getException() != null)
            {
                LOGGER.info("Process execution failed. " + command + " stdOut:" + stdOut +"stdErr:" + stdErr);
                throw new ProcessExecException(processExecutor.getException(),"");
            }
            else
            {
                LOGGER.info("Process execution failed due to timeout after " + millisecond
                    + " milliseconds " + command + " stdOut:" + stdOut +"stdErr:" + stdErr);
                throw new ProcessExecException(
                    "Process was terminated due to timeout after " + millisecond + " milliseconds",
                    "");
            }
        }
        return processExecutor.getRetVal();
    }

    /**
     * Main-Method to be used in external mode
     *
     * @param args
     *            Argument of non-zero length
     */
    public static void main(String[] args)
    {
        StringBuffer stdOut = new StringBuffer();
        StringBuffer stdErr = new StringBuffer();
        // args[0] is the timeout in ms and the rest is the command; an empty args array fails
        // here.
        String[] cmdArgs = new String[args.length - 1];
        for (int i = 0; i < cmdArgs.length; i++)
        {
            cmdArgs[i] = args[i+1];
        }

        try
        {
            // NumberUtils.toLong gives 0 for a non-numeric timeout, which means wait forever.
            ProcessUtil.execute(Arrays.asList(cmdArgs), stdOut, stdErr, null, null, DEFAULT_LOGGER, NumberUtils.toLong(args[0]));
        }
        catch (ProcessExecException e)
        {
            e.printStackTrace();
        }
        System.out.println("stdOut:" + stdOut);
        System.out.println("stdErr:" + stdErr);
        System.out.println("FINISHED!!!!");
    }
}
