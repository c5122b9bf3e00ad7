/*
 * Smoke tests for GiftExchangeService under S2DaoTestCase: suite() names each test method to run,
 * setUp loads app.dicon, and each test calls one service method and prints the result without
 * assertions. insertGiftExchangeTx ends in Tx, which S2TestCase runs in a transaction rolled back
 * afterwards, so the inserted row does not persist. The other tests read whatever data the
 * configured database holds.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.GiftExchange;
import jp.ralnovio.sinaburocast.form.admin.enquete.GiftExchangeSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * GiftExchangeService のテストクラス
 */
public class GiftExchangeServiceTest extends S2DaoTestCase {

	/**
	 * Filled from the container that setUp loads from app.dicon.
	 */
	@Resource private GiftExchangeService giftExchangeService;

	public GiftExchangeServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite(){
         TestSuite suite = new TestSuite("GiftExchangeServiceTest");

         // Tests run in the order added here; because the insert is rolled back, the reads that
         // follow cannot see its row.
         suite.addTest(new GiftExchangeServiceTest("insertGiftExchangeTx"));
         suite.addTest(new GiftExchangeServiceTest("findById"));
         suite.addTest(new GiftExchangeServiceTest("findAllOrderById"));
         suite.addTest(new GiftExchangeServiceTest("findBymemberIdList"));
         suite.addTest(new GiftExchangeServiceTest("findAllByPaging"));
         suite.addTest(new GiftExchangeServiceTest("getGiftExchangeForCsv"));
         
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
		// setUp runs before each test, so every test gets the components defined in app.dicon.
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
		// Prints the row with id 1, or null when no such row exists.
		System.out.println(giftExchangeService.findById(1));
	}

	/**
	 * insert
	 */
	public void insertGiftExchangeTx(){
		GiftExchange giftExchange = new GiftExchange();
		
		// The id is left unset because insertGiftExchange draws it from the sequence.
		giftExchange.memberId = 1;
		giftExchange.giftId = 1;
		giftExchange.cnt = 101;
		giftExchange.applyDate = SinaburoUtil.getTimestamp();
		
		
		System.out.println(giftExchangeService.insertGiftExchange(giftExchange,"test"));
	}
	
	/**
	 * select all order by id
	 */
	public void findAllOrderById(){
		List<GiftExchange> list = giftExchangeService.findAllOrderById();
		
		for (GiftExchange e: list) {
			System.out.println(e.memberId);
			System.out.println(e.giftId);
			
			System.out.println(e);
		}
	}
	
	/**
	 * select member_id
	 */
	public void findBymemberIdList(){
		System.out.println(giftExchangeService.findBymemberIdList(1)); 
	}
	
	/**
	 * select all by paging
	 */
	public void findAllByPaging(){
		// An empty form has no date bounds, so only the member flags limit the search, and the
		// page follows the form's default pageNo.
		GiftExchangeSearchForm giftExchangeSearchForm = new GiftExchangeSearchForm();
		
		System.out.println(giftExchangeService.findAllByPaging(giftExchangeSearchForm)); 
	}
	
	/**
	 * select gift exchange for csv
	 */
	public void getGiftExchangeForCsv()throws UnsupportedEncodingException, Exception {
		// Prints the whole tab-separated export for all dates, header first.
		GiftExchangeSearchForm giftExchangeSearchForm = new GiftExchangeSearchForm();
		
		System.out.println(giftExchangeService.getGiftExchangeForCsv(giftExchangeSearchForm)); 
	}
}
