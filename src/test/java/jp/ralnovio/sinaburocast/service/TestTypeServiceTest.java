/*
 * Calls TestTypeService's two finders against the database from app.dicon and prints what they
 * return: type 1 by key, and every type whose name contains "foo". Both cases run only through
 * suite(), which names them, and nothing is asserted, so a case fails only if its call throws.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.TestType;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class TestTypeServiceTest extends S2DaoTestCase {
	@Resource
	private TestTypeService testTypeService;
	
	public TestTypeServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("ContentServiceTest");
		suite.addTest(new TestTypeServiceTest("findById"));
		suite.addTest(new TestTypeServiceTest("findTestTypeListByName"));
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
		// Runs before each case so testTypeService can be bound from the container.
		include("app.dicon");
	}

	@Override
	@After
	public void tearDown() throws Exception {
	}
	
	public void findById() {
		System.out.println(testTypeService.findById(1));
	}
	
	public void findTestTypeListByName() {
		// The service wraps "foo" as "%foo%", so any name containing it is printed.
		List<TestType> list = testTypeService.findTestTypeListByName("foo");
		for (TestType testType : list) {
			System.out.println(testType);
		}
	}
	
}
