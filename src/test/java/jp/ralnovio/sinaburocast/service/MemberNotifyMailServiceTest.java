/*
 * Smoke tests for MemberNotifyMailService against enquete 10: suite() runs an insert, the lookups
 * and a delete, in that order, with setUp loading app.dicon before each test. The insert and
 * delete end in Tx, so S2TestCase rolls each one back. The reads between them see only rows
 * already in the database, not the inserted one. No results are asserted.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * MemberNotifyMailService のテストクラス
 */
public class MemberNotifyMailServiceTest extends S2DaoTestCase {

	@Resource private MemberNotifyMailService memberNotifyMailService;

	public MemberNotifyMailServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite(){
         TestSuite suite = new TestSuite("MemberNotifyMailServiceTest");

         suite.addTest(new MemberNotifyMailServiceTest("insertMemberNotifyMailTx"));
         suite.addTest(new MemberNotifyMailServiceTest("findById"));
         suite.addTest(new MemberNotifyMailServiceTest("findAllOrderById"));
         suite.addTest(new MemberNotifyMailServiceTest("findByEnqueteId"));
         suite.addTest(new MemberNotifyMailServiceTest("findAllByEnqueteId"));
         suite.addTest(new MemberNotifyMailServiceTest("deleteByEnqueteIdTx"));
         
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
		System.out.println(memberNotifyMailService.findById(1));
	}

	/**
	 * insert
	 */
	public void insertMemberNotifyMailTx(){
		MemberNotifyMail memberNotifyMail = new MemberNotifyMail();
		
		// Only enqueteId and the send flag are set; insertMemberNotifyMail draws the id from the
		// sequence.
		memberNotifyMail.enqueteId = 10;
		memberNotifyMail.notifyMailSendFlg = 0;
		
		memberNotifyMailService.insertMemberNotifyMail(memberNotifyMail, "CLASSTEST");
	}
	/**
	 * select all order by id
	 */
	public void findAllOrderById(){
		 memberNotifyMailService.findAllOrderById();
		
	}
	
	public void findByEnqueteId(){
		// getSingleResult expects at most one notify-mail row for enquete 10 in the existing data.
		memberNotifyMailService.findByEnqueteId(10);
	}
	
	public void findAllByEnqueteId(){
		// The String "10" names the same enquete as the Integer 10 used above.
		memberNotifyMailService.findAllByEnqueteId("10");
		
	}
	
	public void deleteByEnqueteIdTx(){
		
		// Deletes enquete 10's send results and notify-mail rows, all undone by the rollback that
		// ends a Tx test.
		memberNotifyMailService.deleteByEnqueteId("10");
	
		
	}
}
