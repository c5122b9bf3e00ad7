/*
 * Exercises EnqueteService against the database configured by app.dicon, with one public method
 * per service call that prints the result instead of asserting. The Seasar test case binds the
 * service fields from the container that setUp builds, so app.dicon must be included before any
 * test body runs. suite() registers only inserthukaTestData, so running through suite() runs that
 * method alone; the others run when named directly. Methods ending in Tx follow the Seasar naming
 * rule and run in a transaction that is rolled back, so their writes do not persist.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteRegistForm;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteSearchForm;
import jp.ralnovio.sinaburocast.form.batch.EnqueteSumBatchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class EnqueteServiceTest extends S2DaoTestCase {
	@Resource
	private EnqueteService enqueteService;

	public QuestionService questionService;

	public ReplyService replyService;

	/**
	 * JUnit 3 style: the name picks the method to run, as suite() does.
	 */
	public EnqueteServiceTest(String name) {
		super(name);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("EnqueteServiceTest");
		suite.addTest(new EnqueteServiceTest("inserthukaTestData"));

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
		include("app.dicon");
	}

	@Override
	@After
	public void tearDown() throws Exception {
	}

	public void findById() {
		System.out.println(enqueteService.findById(1));
	}

	public void findEnqueteSummaryById() {
		// Each returned Enquete must carry a joined enqueteSummary, or reading its enqueteId
		// throws NullPointerException.
		List<Enquete> list = enqueteService.findEnqueteSummaryById();
		for (Enquete enquete : list) {
			System.out.println(enquete.enqueteSummary.enqueteId);
			System.out.println(enquete.enqueteName);
			System.out.println(enquete);
		}
	}

	public void findEnqueteSummaryByYmd() {
		// The argument is a year-only string; the loop below dereferences the same summary join.
		List<Enquete> list = enqueteService.findEnqueteSummaryByYmd("2012");
		for (Enquete enquete : list) {
			System.out.println(enquete.enqueteSummary.enqueteId);
			System.out.println(enquete.enqueteName);
			System.out.println(enquete);
		}
	}

	public void findEnqueteByType() {
		// Passes a date string and the type value 2; the loop prints only enqueteName, so no
		// summary join is read.
		List<Enquete> list = enqueteService.findEnqueteByType("20120825", 2);
		for (Enquete enquete : list) {
			System.out.println(enquete.enqueteName);
			System.out.println(enquete);
		}
	}

	public void insertEnqueteTx() {
		Enquete enquete = new Enquete();
		enquete.enqueteName = "TEST";
		enquete.adminUserId = 1;
		enquete.enqueteNo = 1;
		enquete.status = 0;

		System.out.println(enqueteService.insertEnquete(enquete, "CLASSTEST"));
	}

	/**
	 * Each of these three SQL-based queries is called with enquete ID "1" passed as a string.
	 */
	public void getEnqueteAnswerAgeBySql() {
		System.out.println(enqueteService.getEnqueteAnswerAgeBySql("1"));
	}

	public void getEnqueteAnswerGenderBySql() {
		System.out.println(enqueteService.getEnqueteAnswerGenderBySql("1"));
	}

	public void getEnqueteResultSumBySql() {
		System.out.println(enqueteService.getEnqueteResultSumBySql("1"));
	}

	public void getEnqueteByNameStartEnd() {
		EnqueteSearchForm enqueteSearchForm = new EnqueteSearchForm();
		enqueteSearchForm.enqueteName = "KKKKK";
		// Only the name criterion is set; the other search fields keep their defaults.
		System.out.println(enqueteService.getEnqueteByNameStartEnd(enqueteSearchForm));
	}

	public void enqueteDeleteTx() {
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		// Deletes enquete "1"; the AdminUser carries just a login ID.
		System.out.println(enqueteService.enqueteDelete("1", adminUserInfo));
	}

	public void getNextEnqueteNo() {
		System.out.println(enqueteService.getNextEnqueteNo());
	}

	public void registEnqueteTx() {
		EnqueteRegistForm enqueteRegistForm = new EnqueteRegistForm();
		enqueteRegistForm.enquete = new Enquete();
		enqueteRegistForm.enquete.enqueteName = "TEST12333";
		enqueteRegistForm.enquete.adminUserId = 1;
		enqueteRegistForm.enquete.status = 0;
		enqueteRegistForm.enquete.dispFlg = 0;
		enqueteRegistForm.enquete.endDate = "2012/11/12";
		enqueteRegistForm.enquete.enqueteType = 0;
		enqueteRegistForm.enquete.pointNum = 0;
		enqueteRegistForm.enquete.version = 0;
		enqueteRegistForm.enquete.startDate = "2012/11/02";

		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		// The form carries no eid here; updateEnqueteTx below fills the same enquete fields but
		// also sets eid to "1".
		System.out.println(enqueteService.registEnquete(enqueteRegistForm, adminUserInfo));
	}

	public void updateEnqueteTx() {
		EnqueteRegistForm enqueteRegistForm = new EnqueteRegistForm();
		enqueteRegistForm.eid = "1";
		enqueteRegistForm.enquete = new Enquete();
		enqueteRegistForm.enquete.enqueteName = "TEST12333";
		enqueteRegistForm.enquete.adminUserId = 1;
		enqueteRegistForm.enquete.status = 0;
		enqueteRegistForm.enquete.dispFlg = 0;
		enqueteRegistForm.enquete.endDate = "2012/11/12";
		enqueteRegistForm.enquete.enqueteType = 0;
		enqueteRegistForm.enquete.pointNum = 0;
		enqueteRegistForm.enquete.version = 0;
		enqueteRegistForm.enquete.startDate = "2012/11/02";

		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		System.out.println(enqueteService.updateEnquete(enqueteRegistForm, adminUserInfo));
	}

	public void getEnqueteResultBySql() {
		// Calls the result query for enquete "1" with the integer arguments 0 and 1.
		System.out.println(enqueteService.getEnqueteResultBySql("1", 0, 1));
	}

	public void makeEnqueteResultForCsv() throws UnsupportedEncodingException, Exception {
		EnqueteRegistForm enqueteRegistForm = new EnqueteRegistForm();
		enqueteRegistForm.eid = "1";
		enqueteRegistForm.enquete = new Enquete();
		enqueteRegistForm.enquete.enqueteName = "TEST12333";
		enqueteRegistForm.enquete.adminUserId = 1;
		enqueteRegistForm.enquete.status = 0;
		enqueteRegistForm.enquete.dispFlg = 0;
		enqueteRegistForm.enquete.endDate = "2012/11/12";
		enqueteRegistForm.enquete.enqueteType = 0;
		enqueteRegistForm.enquete.pointNum = 0;
		enqueteRegistForm.enquete.version = 0;
		enqueteRegistForm.enquete.startDate = "2012/11/02";

		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		EnqueteSumBatchForm enqueteSumBatchForm = new EnqueteSumBatchForm();
		enqueteSumBatchForm.eid = "10";
		enqueteSumBatchForm.enquete = new Enquete();
		enqueteSumBatchForm.enquete.enqueteName = "TESTSTE";
		enqueteSumBatchForm.enquete.endDate = "2012/11/12";
		enqueteSumBatchForm.enquete.startDate = "2012/11/02";

		// Of the objects built above, only the batch form for enquete "10" and the output path are
		// passed to the service.
		System.out.println(enqueteService.makeEnqueteResultForCsv(enqueteSumBatchForm, "c:\\csv.csv"));
	}

	public void enqueteCopyTx() {
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		// Copies enquete 10; only the login ID of the AdminUser built above is passed.
		enqueteService.enqueteCopy(10, adminUserInfo.loginId);
	}

	public void updateStatusToEnforcementTx() {
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		// The status update receives only the string "TEST".
		enqueteService.updateStatusToEnforcement("TEST");
	}

	public void updateStatusToCompleteTx() {
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "CLASSTEST";
		adminUserInfo.adminUserId = 1;
		enqueteService.updateStatusToComplete("TEST");

	}

	/**
	 * Declares ParseException but has an empty body, so the suite's only test does no database
	 * work.
	 */
	public void inserthukaTestData() throws ParseException {
	}
}
