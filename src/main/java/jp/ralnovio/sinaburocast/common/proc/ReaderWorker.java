/*
 * Base class for custom consumers of a process's standard output. ProcessExecutor sets the reader
 * and the command string, then runs the subclass's run() on its own thread instead of a
 * StreamPumper. It joins that thread after the process exits.
 */
package jp.ralnovio.sinaburocast.common.proc;

import java.io.BufferedReader;

/**
 * ProcessUtil 
 * - StdOut を別途独自に分析したい場合などに実装する
 */
public abstract class ReaderWorker implements Runnable {

    /**
     * Set before the worker thread starts; a subclass reads from it until readLine returns null at
     * end of stream.
     */
    protected BufferedReader bufferedReader;
    protected String commandStr;
    protected boolean finish = false;
    /**
     * @return the bufferedReader
     */
    public BufferedReader getBufferedReader() {
        return bufferedReader;
    }
    public void setBufferedReader(BufferedReader bufferedReader) {
        this.bufferedReader = bufferedReader;
    }
    /**
     * @return the commandStr
     */
    public String getCommandStr() {
        return commandStr;
    }
    /**
     * @param commandStr the commandStr to set
     */
    public void setCommandStr(String commandStr) {
        this.commandStr = commandStr;
    }
    public void finish(){
        this.finish = true;
    }
}
