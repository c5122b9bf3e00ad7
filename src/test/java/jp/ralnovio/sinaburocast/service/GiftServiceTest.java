/*
 * Smoke tests for GiftService: suite() runs findById and then findAllOrderById, setUp loads
 * app.dicon before each test, and each test prints its results rather than asserting them.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.Gift;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * GiftService のテストクラス
 */
public class GiftServiceTest extends S2DaoTestCase {

	/**
	 * Injected from the container that setUp loads.
	 */
	@Resource private GiftService giftService;

	public GiftServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite(){
         TestSuite suite = new TestSuite("GiftServiceTest");

         suite.addTest(new GiftServiceTest("findById"));
         suite.addTest(new GiftServiceTest("findAllOrderById"));
         
         return suite;
    } 

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		include("app.dicon");
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {}
	
	/**
	 * findBy_Id
	 */
	public void findById(){
		// Prints the gift with id 1, or null when no such row exists.
		System.out.println(giftService.findById(1));
	}

	
	/**
	 * select all order by id
	 */
	public void findAllOrderById(){
		List<Gift> list = giftService.findAllOrderById();
		
		// Prints each id and then the entity, in ascending giftId order.
		for (Gift e: list) {
			System.out.println(e.giftId);
			System.out.println(e);
		}
	}
}
