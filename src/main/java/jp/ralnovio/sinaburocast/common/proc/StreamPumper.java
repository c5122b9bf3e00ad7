package jp.ralnovio.sinaburocast.common.proc;

import java.io.BufferedReader;
import java.io.IOException;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;

import org.apache.commons.logging.Log;

/**
 * A simplified mechanism to pump a stream (e.g. stdout or stderr) of a process.
 */
public class StreamPumper extends Thread
{
    private String type;

    private BufferedReader br;

    private StringBuffer sb;

    private Log logger;

    private String logLevel;
    
    /**
     * Once true, pumpStream does nothing, so reaching end of stream is final.
     */
    private boolean endOfStream = false;

    private boolean finish = false;
    
    /**
     * Pause in ms between lines, so a pumper that finish() stops can react within about this long.
     */
    private static final int SLEEP_TIME = 5;
    /**
     * The Constructor. Pumpers are useful for obtaining the stdout and stderr
     * of a process in real time.
     *
     * @param type
     *            Type e.g. STDOUT or STDERR
     * @param br
     *            the BufferedReader where to read from.
     * @param sb
     *            the StringBuffer where to write the contents to. May be null.
     * @param logger
     *            the logger where to write the contents to. May be null.
     */
    public StreamPumper(String type, BufferedReader br, StringBuffer sb, Log logger, String logLevel)
    {
        this.br = br;
        this.type = type;
        this.sb = sb;
        this.logger = logger;
        this.logLevel = logLevel;
    }

    /**
     * Pumps the stream.
     *
     * @throws IOException
     *             in case of problems.
     */
    public void pumpStream() throws IOException
    {
        if (!endOfStream)
        {
            // readLine blocks until a line or end of stream, so finish is only seen between lines.
            String line = br.readLine();
            if (line == null)
            {
                endOfStream = true;
            }
            else
            {
                if (logLevel != null && logger != null)
                {
                    // Levels other than debug, info, warn or error log nothing, but lines still go
                    // to the buffer.
                    if (logLevel.equals("debug"))
                    {
                        if (logger.isDebugEnabled()) logger.debug(type + ": " + line);
                    }
                    else if (logLevel.equals("info"))
                    {
                        if (logger.isInfoEnabled()) logger.info(type + ": " + line);
                    }
                    else if (logLevel.equals("warn"))
                    {
                        logger.warn(type + ": " + line);
                    }
                    else if (logLevel.equals("error"))
                    {
                        logger.error(type + ": " + line);
                    }
                }
                if (sb != null)
                {
                    // Each line gets the constant line ending appended, so the original line
                    // separators are not kept.
                    sb.append(line + SinaburoConstant.Formats.RETURN);
                }
            }
        }
    }

    /**
     * Setter for finish flag. 
     */
    public void finish()
    {
        this.finish = true;
    }
    
    /**
     * The inner thread execution part.
     */
    public void run()
    {
        try
        {
            //終端 endOfStream に達した場合、または外から停止して finish が立った場合に、処理を終了させる。
            //その後、BufferedReader をクローズする。
            try
            {
                // The loop ends at end of stream or on finish(); interrupting the sleep also ends
                // it, and the reader is closed either way.
                while (!endOfStream && !finish)
                {
                    pumpStream();
                    sleep(SLEEP_TIME);
                } 
            }
            catch (InterruptedException e)
            {
                if (logger != null) logger.warn(e.getMessage());
            }
            br.close();
        }
        catch (IOException e)
        {
            if (logger != null) logger.warn(e.getMessage());
        }
    }

}
