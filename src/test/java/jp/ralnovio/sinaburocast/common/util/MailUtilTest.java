/*
 * Runs a JUnit 3 test that sends a real message through MailUtil's three-argument send, so the
 * result depends on the SMTP host, sender and credentials in the properties files and on that
 * server being reachable.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * メールユーティリティーのテストクラス
 * 
 *
 */
public class MailUtilTest extends TestCase {
	public MailUtilTest(String string) {
		super(string);
	}

	public static TestSuite suite(){
		TestSuite suite = new TestSuite("MailUtilTest");
		suite.addTest(new MailUtilTest("testSend"));

		return suite;
	}
	
	public void setUp() throws Exception {
	}

	public void tearDown() throws Exception {
	}
	
	/**
	 * テスト送信
	 * @throws UnsupportedEncodingException 
	 * @throws MessagingException 
	 */
	public void testSend() throws UnsupportedEncodingException, MessagingException {
		// The test passes whenever send throws nothing; the returned message ID is not checked.
		MailUtil.send("test.user@mail.example"
				, "タイトル"
				, "てすと2");
	}

}
