/*
 * JUnit 3 tests that call FileUtil with fixed absolute paths; suite() runs only
 * testDeleteDirectory, which writes a file through createFile rather than deleting anything.
 */
package jp.ralnovio.sinaburocast.common.io;

import java.io.IOException;

import junit.framework.TestCase;
import junit.framework.TestSuite;

public class FileUtilTest extends TestCase {
	
	public FileUtilTest(String string) {
		super(string);
	}
	
	public static TestSuite suite(){
	    TestSuite suite = new TestSuite("FileUtilTest");
	    // testMove is left out of this suite.
	    suite.addTest(new FileUtilTest("testDeleteDirectory"));
	    return suite;
	}

	public void setUp() throws Exception {
	}
	
	public void tearDown() throws Exception {
	}
	
	public void testMove() throws IOException {
		assertTrue(FileUtil.move("/usr/local/tomcat/logs/velocity.log", "/usr/hoge/boke/aaa.log"));
	}
	
	public void testDeleteDirectory() throws IOException {
		FileUtil.createFile("/mnt/nas1/wmvdl/0000/001/001/0000_0000001001_0000000006_ORG.flvv", "aaa");
	}
}
