/*
 * Runs each EnqueteMailSendResultService method once against the database configured by app.dicon
 * and prints the result. The tests have no assertions, so a test fails only if a call throws. The
 * suite names each test method explicitly, and S2DaoTestCase runs them in that listed order.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.EnqueteMailSendResult;
import jp.ralnovio.sinaburocast.form.admin.mail.MailResultForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class EnqueteMailSendResultServiceTest extends S2DaoTestCase {

	  @Resource
	  private EnqueteMailSendResultService enqueteMailSendResultService;

	  public EnqueteMailSendResultServiceTest(String name) {
	    super(name);
	  }

	  /**
	   * Each string must match a public method name exactly, since the test case runs the method
	   * of that name.
	   */
	  public static TestSuite suite() {
	    TestSuite suite = new TestSuite("EnqueteMailSendResultServiceTest");
	    suite.addTest(new EnqueteMailSendResultServiceTest("findById"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findAllOrderById"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findAllOrderById1"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findAllOrderByIdList"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("insertEnqueteMail"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findAllOrderByIdResult"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findAllOrderByIdReport"));
	    suite.addTest(new EnqueteMailSendResultServiceTest("findMailByMessageId"));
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
	    // Loading app.dicon before each test gives the container that injects the @Resource
	    // service field.
	    include("app.dicon");
	  }

	  @Override
	  @After
	  public void tearDown() throws Exception {
	  }

	  public void findById(){
		  System.out.println(enqueteMailSendResultService.findById(1L));
	  }
	  public void findAllOrderById(){
		  System.out.println(enqueteMailSendResultService.findAllOrderById());
	  }
	  public void findAllOrderById1(){
		  System.out.println(enqueteMailSendResultService.findAllOrderById(1));
	  }
	  public void findAllOrderByIdList(){
		  System.out.println(enqueteMailSendResultService.findAllOrderByIdList(1));
	  }
	  /**
	   * This writes a real row whose id comes from the sequence, and it prints the count the
	   * inherited insert returns.
	   */
	  public void insertEnqueteMail(){
		  EnqueteMailSendResult enqueteMailSendResult = new EnqueteMailSendResult();
		  enqueteMailSendResult.enqueteMailId = 50;
		  enqueteMailSendResult.memberId = 100;
		  enqueteMailSendResult.messageId = "1";
		  enqueteMailSendResult.email = "aaa";

		  System.out.println(enqueteMailSendResultService.insertEnqueteMail(enqueteMailSendResult, "TEST"));
	  }
	  public void findAllOrderByIdResult(){
		  MailResultForm mailResultForm =  new MailResultForm();
		  mailResultForm.enqueteMailId = "50";

		  // Passes a null pageKey and page 1; the form's type field is left at whatever default
		  // MailResultForm gives it.
		  System.out.println(enqueteMailSendResultService.findAllOrderByIdResult(null,1,mailResultForm));
	  }
	  public void findAllOrderByIdReport(){
		  // Type 0 takes the enquete-table branch, so this prints only the failed sends for
		  // enquete mail 1.
		  System.out.println(enqueteMailSendResultService.findAllOrderByIdReport(1,0));
	  }
	  public void findMailByMessageId(){
		  // The message id "1" is the same value insertEnqueteMail stores, so when the suite runs
		  // in its listed order, this lookup finds at least that inserted row.
		  System.out.println(enqueteMailSendResultService.findMailByMessageId("1"));
	  }

}
