/*
 * Runs OperationTypeService's lookup by ID and its full ID-ordered listing against the app.dicon
 * database, and prints the results. The tests run in the order registered in suite(), and the
 * methods are found by name because their names lack the JUnit 3 "test" prefix.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class OperationTypeServiceTest extends S2DaoTestCase {

	@Resource
	private OperationTypeService operationTypeService;

	public OperationTypeServiceTest(String string) {
		super(string);
	}

	/**
	 * Only the methods added here run, because automatic discovery needs names that start with
	 * "test".
	 */
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("OperationTypeServiceTest");

		suite.addTest(new OperationTypeServiceTest("findById"));
		suite.addTest(new OperationTypeServiceTest("findAllOrderById"));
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
		// Operation type 1 is looked up, and a missing row prints as null.
		System.out.println(operationTypeService.findById(1));
	}

	public void findAllOrderById() {
		System.out.println(operationTypeService.findAllOrderById());
	}

}
