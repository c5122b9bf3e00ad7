/*
 * Runs EnqueteSummaryService calls against the app.dicon database and prints each result. suite()
 * registers eight tests in a fixed order, mixing read-only lookups with Tx-suffixed methods that
 * the Seasar test case rolls back. Both delete tests pass the String "10", so the Integer overload
 * is reached only through deleteInsert.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.EnqueteSummary;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteResultForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class EnqueteSummaryServiceTest extends S2DaoTestCase {
	@Resource
	private EnqueteSummaryService enqueteSummaryService;

	public EnqueteSummaryServiceTest(String name) {
		super(name);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("EnqueteSummaryServiceTest");
		// Suite order is also run order; because the Tx methods roll back, the insert leaves no
		// row for the later lookups.
		suite.addTest(new EnqueteSummaryServiceTest("findById"));
		suite.addTest(new EnqueteSummaryServiceTest("insertEnqueteSummaryTx"));
		suite.addTest(new EnqueteSummaryServiceTest("findAllOrderById"));
		suite.addTest(new EnqueteSummaryServiceTest("findAllByEnqueteId"));
		suite.addTest(new EnqueteSummaryServiceTest("deleteByEnqueteIdTx"));
		suite.addTest(new EnqueteSummaryServiceTest("getEnqueteSummary"));
		suite.addTest(new EnqueteSummaryServiceTest("deleteByEnqueteId1Tx"));
		suite.addTest(new EnqueteSummaryServiceTest("deleteInsertTx"));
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
		System.out.println(enqueteSummaryService.findById(1));
	}

	public void insertEnqueteSummaryTx() {
		EnqueteSummary enqueteSummary = new EnqueteSummary();
		// Only enqueteId is set; the service fills enqueteSummaryId from its sequence.
		enqueteSummary.enqueteId = 10;

		System.out.println(enqueteSummaryService.insertEnqueteSummary(enqueteSummary, "CLASSTEST"));
	}

	public void findAllOrderById() {
		System.out.println(enqueteSummaryService.findAllOrderById());
	}

	public void findAllByEnqueteId() {
		System.out.println(enqueteSummaryService.findAllByEnqueteId("10"));
	}

	public void deleteByEnqueteIdTx() {
		System.out.println(enqueteSummaryService.deleteByEnqueteId("10"));
	}

	public void getEnqueteSummary() {
		EnqueteResultForm enqueteResultForm = new EnqueteResultForm();

		// 変数ありの場合
		enqueteResultForm.eid = "10";
		// A numeric eid sends getEnqueteSummary down its filtered branch, while pageNo stays at
		// the form's default.
		System.out.println(enqueteSummaryService.getEnqueteSummary(enqueteResultForm));
	}

	public void deleteByEnqueteId1Tx() {
		System.out.println(enqueteSummaryService.deleteByEnqueteId("10"));
	}

	public void deleteInsertTx() {
		EnqueteSummary enqueteSummary = new EnqueteSummary();
		enqueteSummary.enqueteId = 10;

		// deleteInsert first clears enquete 10's summaries with SQL, then inserts this one and
		// prints the insert's result.
		System.out.println(enqueteSummaryService.deleteInsert(enqueteSummary, "CLASSTEST"));
	}

}
