/*
 * Exercises EnqueteMailAddressTmpService against the database from app.dicon, which setUp includes
 * before each test. The suite registers only deleteInsert, so the other test methods run only when
 * invoked by name.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.EnqueteMailAddressTmp;
import jp.ralnovio.sinaburocast.entity.Member;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class EnqueteMailAddressTmpServiceTest extends S2DaoTestCase{

	@Resource
	private EnqueteMailAddressTmpService enqueteMailAddressTmpService;
	
	/**
	 * コンストラクタ
	 * @param string テストケース名
	 */
	public EnqueteMailAddressTmpServiceTest(final String string) {
		super(string);
        }
		
	/**
	 * suite()
	 * @return このクラスの全試験メソッドを包含するテスト・スイートを返す。
	 */
	public static TestSuite suite() {
		// Only deleteInsert is added to this suite.
		final TestSuite suite = new TestSuite("EnqueteMailSendResultServiceTest");
		
		suite.addTest(new EnqueteMailAddressTmpServiceTest("deleteInsert"));
		
        return suite;
    }

	@BeforeClass
	public static void setUpBeforeClass() throws Exception{}
	@AfterClass
	public static void tearDownAfterClass() throws Exception{}
	@Before
	public void setUp() throws Exception{
		include("app.dicon");
	}
	@After
	public void tearDown() throws Exception{}
	
	public void insert(){
		EnqueteMailAddressTmp address1 = new EnqueteMailAddressTmp();
		// The two rows use different mail ids, 2 and 3, so the id-2 queries and deletes below
		// leave the id-3 row in place.
		address1.enqueteMailId = 2;
		address1.email = "address1";
		EnqueteMailAddressTmp address2 = new EnqueteMailAddressTmp();
		address2.enqueteMailId = 3;
		address2.email = "address2";
		
		enqueteMailAddressTmpService.insert(address1, "SYSTEM");
		enqueteMailAddressTmpService.insert(address2, "SYSTEM");
	}
	
	public void findByEnqueteMailId(){
		// Prints the address of each row stored for mail id 2.
		for(EnqueteMailAddressTmp address: enqueteMailAddressTmpService.findByEnqueteMailId(2)){
			System.out.println(address.email);
		}
	}
	
	public void deleteByEnqueteMailId(){
		// Removes all rows stored for mail id 2.
		enqueteMailAddressTmpService.deleteByEnqueteMailId(2);
	}
	
	public void deleteInsert(){
		List<DeliveryGroupMember> addressList = new ArrayList<DeliveryGroupMember>();
		DeliveryGroupMember deliveryGroupMember = new DeliveryGroupMember();
		deliveryGroupMember.member = new Member();
		deliveryGroupMember.member.pcEmail = "user@mail.example";
		addressList.add(deliveryGroupMember);
		
		// Replaces every row of mail id 2 with one row holding the single pcEmail set above.
		enqueteMailAddressTmpService.deleteInsert(2, addressList, "test");
	}
	
}
