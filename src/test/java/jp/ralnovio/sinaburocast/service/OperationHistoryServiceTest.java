/*
 * Calls each OperationHistoryService query and the insert against the app.dicon database, in the
 * order listed in suite(), and prints the results instead of asserting them. Several tests rely on
 * an operation history row with ID 100.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.OperationHistory;
import jp.ralnovio.sinaburocast.form.admin.setting.OperationHistoryForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class OperationHistoryServiceTest extends S2DaoTestCase {

	@Resource
	private OperationHistoryService operationHistoryService;

	public OperationHistoryServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("OperationHistoryServiceTest");

		suite.addTest(new OperationHistoryServiceTest("findById"));
		// Under S2Unit's naming convention, a method name ending in Tx runs inside a transaction
		// that is rolled back afterwards, so this insert does not persist.
		suite.addTest(new OperationHistoryServiceTest("insertOperationHistoryTx"));
		suite.addTest(new OperationHistoryServiceTest("findAllOrderById"));
		suite.addTest(new OperationHistoryServiceTest("searchOperationHistory"));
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
		System.out.println(operationHistoryService.findById(100L));
	}

	public void insertOperationHistoryTx() {
		// Row 100 is reused as input. insertOperationHistory replaces its ID with a new sequence
		// value, so this inserts a copy instead of updating row 100.
		OperationHistory operationHistory = operationHistoryService.findById(100L);
		System.out.println(operationHistoryService.insertOperationHistory(operationHistory ,"test"));
	}

	public void findAllOrderById() {
		operationHistoryService.findById(100L);
		System.out.println(operationHistoryService.findAllOrderById());
	}

	public void searchOperationHistory() {
		// On a fresh form the date fields are blank and selectAdmin is not "0", so only the
		// adminUserId condition is added to the search.
		OperationHistoryForm operationHistoryForm = new OperationHistoryForm();
		System.out.println(operationHistoryService.searchOperationHistory(operationHistoryForm));
	}

}
