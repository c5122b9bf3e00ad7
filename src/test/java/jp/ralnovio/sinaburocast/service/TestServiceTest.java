/*
 * Exercises TestService against the database from app.dicon: one insert, one update of row 1, then
 * finders whose results are printed. One finder's results are printed recursively through each
 * Test's childList tree. Nothing is asserted, so a case fails only when a call throws. The cases
 * run only through suite(), which names them in order.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.dto.TestDto;
import jp.ralnovio.sinaburocast.entity.Test;

import junit.framework.TestSuite;

import org.apache.commons.collections.CollectionUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class TestServiceTest extends S2DaoTestCase {
	@Resource
	private TestService testService;
	
	public TestServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("ContentServiceTest");
		suite.addTest(new TestServiceTest("insert"));
		suite.addTest(new TestServiceTest("update"));
		suite.addTest(new TestServiceTest("findById"));
		suite.addTest(new TestServiceTest("findDtoById"));
		suite.addTest(new TestServiceTest("findTestListByName"));
		suite.addTest(new TestServiceTest("findTestDtoListByName"));
		suite.addTest(new TestServiceTest("findTestDtoListByNameSql"));
		suite.addTest(new TestServiceTest("findByTestTypeId"));
		suite.addTest(new TestServiceTest("findTestWithChild"));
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
	
	/**
	 * 行挿入
	 */
	public void insert() {
		// testId is left unset because TestService.insert fills it from the sequence.
		Test entity = new Test();
		entity.testName = "instest1";
		entity.testTypeId = 2;
		entity.parentTestId = 1;
		
		// "abc" is passed as the executing user code.
		testService.insert(entity, "abc");		
	}
	
	/**
	 * 行更新
	 */
	public void update() {
		// Appends "u" to row 1's name, so "test" becomes "testu".
		Test entity = testService.findById(1);
		entity.testName = entity.testName + "u";
		
		// "xyz" is passed as the executing user code for the update.
		testService.update(entity, "xyz");		
	}
	
	public void findById() {
		System.out.println(testService.findById(1));
	}
	
	public void findDtoById() {
		System.out.println(testService.findDtoById(1));
	}
	
	public void findTestListByName() {
		List<Test> testList = testService.findTestListByName("test");
		for (Test test : testList) {
			// testType is loaded by the inner join in findTestListByName, so it is present for
			// every Test returned.
			System.out.println(test.testType.testTypeName);
			System.out.println(test);
		}
		
	}

	public void findTestDtoListByName() {
		List<TestDto> dtoList = testService.findTestDtoListByName("test");
		for (TestDto dto : dtoList) {
			System.out.println(dto);
		}
	}
	
	public void findTestDtoListByNameSql() {
		List<TestDto> dtoList = testService.findTestDtoListByNameSql("test");
		for (TestDto dto : dtoList) {
			System.out.println(dto);
		}
	}
	
	public void findByTestTypeId() {
		List<Test> list = testService.findByTestTypeId(2);
		for (Test test : list) {
			System.out.println(test);
		}
	}
	
	public void findTestWithChild() {
		List<Test> list = testService.findTestWithChild(1);
		for (Test test : list) {
			// Each root row starts with no indent.
			printTree(test, "");
		}
	}
	
	private void printTree(Test test, String tab) {
		System.out.println(tab + test);
		// CollectionUtils.isEmpty is true for both null and empty, so recursion stops at a leaf
		// either way.
		if (CollectionUtils.isEmpty(test.childList)) {
			return;
		}
		for (Test child : test.childList) {
			// Each level adds one full-width space to the indent, so depth shows as leading
			// spaces.
			printTree(child, tab + "　");
		}
	}

}
