/*
 * Exercises NotifyMailSendResultService against the database configured by app.dicon, in the JUnit
 * 3 style of S2DaoTestCase. Each test method is selected by name through the constructor and
 * suite(). The suite registers only findByMemberNotifyMailIdExchangeEnqueteMail, so
 * insertNotifyMailSendResult runs only if it is added there. The results are printed rather than
 * asserted, so a run passes unless an exception is thrown.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.entity.NotifyMailSendResult;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class NotifyMailSendResultServiceTest extends S2DaoTestCase {
	
	@Resource
	private NotifyMailSendResultService notifyMailSendResultService;
	
	/**
	 * The name given here is the method that JUnit 3 invokes reflectively for this test instance.
	 */
	public NotifyMailSendResultServiceTest(String string) {
		super(string);
	}
	
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("NotifyMailSendResultServiceTest");
		suite.addTest(new NotifyMailSendResultServiceTest("findByMemberNotifyMailIdExchangeEnqueteMail"));
 		
		return suite;
		
		
	}
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}
	
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}
	
	@Override
	@Before
	public void setUp() throws Exception {
		// Loading app.dicon for each test registers the service components that fill the @Resource
		// field.
		include("app.dicon");
	}
	
	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	/**
	 * This creates a send result for member notify mail 1 with a placeholder email and prints the
	 * count returned by the insert.
	 */
	public void insertNotifyMailSendResult() {
		NotifyMailSendResult notifyMail = new NotifyMailSendResult();
		notifyMail.memberNotifyMailId = 1;
		notifyMail.messageId = "1";
		notifyMail.email = "aaa";
		System.out.println(notifyMailSendResultService.insertNotifyMailSendResult(notifyMail,"TEST"));
	}
	
	public void findByMemberNotifyMailIdExchangeEnqueteMail() {

		// A result row must exist for ID 1, because the fields of the returned mail are read
		// directly below.
		EnqueteMail enqueteMail = notifyMailSendResultService.findByMemberNotifyMailIdExchangeEnqueteMail(1);
		StringBuffer str = new StringBuffer();
		str.append("\"" + "メール件名：" + enqueteMail.subject + "\"");
		str.append("\r\n");
		// The delivery date is formatted with seconds, and each line is wrapped in double quotes
		// and ended with CRLF, in the form of a quoted text export.
		str.append("\"" + "配信日時：" + SinaburoUtil.convertTimestampToString(enqueteMail.deliveryDate, "yyyy/MM/dd HH:mm:ss") + "\"");
		str.append("\r\n");
		str.append("\"" + "送信件数：" + enqueteMail.deliveryTotalNum + "\"");
		str.append("\r\n");
		str.append("\"" + "正常件数：" + enqueteMail.deliverySuccessNum + "\"");
		str.append("\r\n");
		str.append("\"" + "エラー件数：" + enqueteMail.deliveryFailNum + "\"");
		str.append("\r\n");
		System.out.println(str);
	}
}
