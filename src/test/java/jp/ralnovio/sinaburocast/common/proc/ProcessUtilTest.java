/*
 * JUnit 3 tests that run external commands through ProcessUtil and print what the commands write,
 * rather than asserting on it.
 */
package jp.ralnovio.sinaburocast.common.proc;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.exception.ProcessExecException;
import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * ProcessUtilTest
 * テストクラス
 */
public class ProcessUtilTest extends TestCase {
    @Resource
    private ProcessUtil processUtil;
    /**
     * コンストラクタ
     * @param string
     */
    public ProcessUtilTest(String string) {
        super(string);
    }
    /**
     * suite
     * @return TestSuite
     */
    public static TestSuite suite() {
        // Only testExecStdErr is registered, so running this suite skips testExecNormal and
        // testExecReaderWorker.
        TestSuite suite = new TestSuite("ProcessUtilTest");
        suite.addTest(new ProcessUtilTest("testExecStdErr"));
        return suite;
    }
    /**
     * 準備
     */
    public void setUp() throws Exception {
    }
    /**
     * 後始末
     */
    public void tearDown() throws Exception {
    }

    public void testExecNormal() throws IOException, InterruptedException, ProcessExecException {
        StringBuffer stdOut = new StringBuffer();
        String path = FileUtil.getCurrentPath();
        // This overload passes NO_TIMEOUT (0) to join, so the call waits until the batch file
        // ends, with all its standard output collected in stdOut.
        ProcessUtil.execute(Arrays.asList("cmd.exe", "/c", "c:\\du.bat", "f:\\mnt\\nas2\\S0001\\C0000\\DLV"), stdOut);
        // Drops the drive prefix and turns each backslash into a slash, so "12
        // F:\mnt\nas2\S0001\C0000\DLV" becomes "12 /mnt/nas2/S0001/C0000/DLV".
        String output = stdOut.toString().replaceAll("F:","");
        output = output.toString().replaceAll("\\\\","/");
        String[] lines = output.toString().split("\n");
        for(String line : lines) {
            String[] fields = line.split(" ");
            // Each line is "size path". The leading slash leaves an empty first element, so for
            // "/mnt/nas2/S0001/C0000/DLV" pathParts[4] is "C0000".
            String[] pathParts = fields[1].split("/");
            System.out.print("使用率" + fields[0] + "             ");
            System.out.print("contractId" + pathParts[4]);
            System.out.println("サービスoption" + pathParts[6]);


        }
    }
    /**
     *
     * @throws IOException
     * @throws InterruptedException
     * @throws ProcessExecException
     */
    public void testExecStdErr() throws IOException, InterruptedException, ProcessExecException {
        StringBuffer stdOut = new StringBuffer();
        StringBuffer stdErr = new StringBuffer();
        String path = SinaburoUtil.getCurrentDirectory();
        int retVal = 0;
        //ファイルがない場合でも出力がリダイレクトされれば OK とする。また、gid がない場合は表示されず、リターンコードは 0 となる。
        //ため、エラーが帰るコマンドで test する。
        retVal = ProcessUtil.execute(Arrays.asList("ls", "-lR", "notexist"), stdOut, stdErr, null);
        try {
            // This assertion always fails, and its AssertionFailedError is caught and printed.
            assertFalse(true);
        } catch ( AssertionError e) {
            System.out.println(e.toString());
        }
        print(retVal, stdOut, stdErr);
    }

    /**
     * 
     * @throws IOException
     * @throws InterruptedException
     * @throws ProcessExecException
     */
    public void testExecReaderWorker() throws IOException, InterruptedException, ProcessExecException {
        // The anonymous worker takes the place of the stdout StreamPumper: ProcessExecutor gives
        // it the reader and joins its thread after the process exits.
        ReaderWorker readerWorker = new ReaderWorker(){
            public void run(){
                try {
                    String line;
                    while (( line = super.bufferedReader.readLine()) != null ){
                        System.out.println("worker: " + line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        // With a null logger, ProcessExecutor's finally block also closes the stderr reader. A
        // timeout of 0 makes join wait with no limit.
        ProcessUtil.execute(Arrays.asList("cmd.exe", "/c", "c:\\du.bat", "f:\\mnt\\nas1\\S0001"), null, null, null, readerWorker, null, 0);
    }

    private void print(int retVal, StringBuffer stdOut, StringBuffer stdErr) {
        System.out.println("stdOut:" + stdOut);
    }
}
