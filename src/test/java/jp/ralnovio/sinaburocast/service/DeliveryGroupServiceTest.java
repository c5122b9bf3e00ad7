/*
 * Exercises DeliveryGroupService against the database configured in app.dicon, which setUp
 * includes before each test. suite builds a JUnit 3 TestSuite whose entries name the test methods
 * to run. Each test only prints the service result, with no assertions, so results are checked by
 * reading the output. The insert and delete tests change rows in that database.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.csv.DeliveryGroupInfoCsv;
import jp.ralnovio.sinaburocast.dto.MemberDetailDto;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.form.admin.member.DeliveryGroupSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * DeliveryGroupServiceのテストケース　
 */
public class DeliveryGroupServiceTest  extends S2DaoTestCase{

	@Resource
	private DeliveryGroupService deliveryGroupService;
	
	 public DeliveryGroupServiceTest(final String string) {
	        super(string);
	    }

	/**
	 *  このクラスの全試験メソッドを包含するテスト・スイートを返す。
	 */
	public static TestSuite suite() {
		// Each string passed to the constructor is the name of the method run as that test.
		final TestSuite suite = new TestSuite("DeliveryGroupServiceTest");
		suite.addTest(new DeliveryGroupServiceTest("findById"));
		suite.addTest(new DeliveryGroupServiceTest("findAllOrderById"));
		suite.addTest(new DeliveryGroupServiceTest("findAllOrderById1"));
		suite.addTest(new DeliveryGroupServiceTest("insertDeliveryGroup"));
		suite.addTest(new DeliveryGroupServiceTest("insertDeliveryGroupUpload"));
		suite.addTest(new DeliveryGroupServiceTest("insertDeliveryGroupRe"));
		suite.addTest(new DeliveryGroupServiceTest("findByMemberGroupList"));
		suite.addTest(new DeliveryGroupServiceTest("deliteDeliveryGroup"));
        return suite;
    }
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}
	@Before
	public void setUp() throws Exception {
		// Loading app.dicon before every test supplies the container definitions the service field
		// is expected to come from.
		include("app.dicon");
	}
	@After
	public void tearDown() throws Exception {
	}
	
	/**
	 * findById
	 */
	public void findById(){
		System.out.println(deliveryGroupService.findById(1));
	}
	/**
	 * findAllOrderById
	 */
	public void findAllOrderById(){
		System.out.println(deliveryGroupService.findAllOrderById());
	}
	/**
	 * findAllOrderById1
	 */
	public void findAllOrderById1(){
		// Lists the live groups other than id 2.
		System.out.println(deliveryGroupService.findAllOrderById(2));
	}
	/**
	 * insertDeliveryGroup
	 */
	public void insertDeliveryGroup(){
		DeliveryGroup deliveryGroup = new DeliveryGroup();
		deliveryGroup.deliveryGroupName = "TESTS";
		List<MemberDetailDto> list = new ArrayList<MemberDetailDto>();
		// An empty member list means only the group row is inserted, so the printed value is the
		// group insert's count.
		System.out.println(deliveryGroupService.insertDeliveryGroup(deliveryGroup, list, "TESTCLASS01"));
	}
	/**
	 * insertDeliveryGroupUpload
	 */
	public void insertDeliveryGroupUpload(){
		DeliveryGroup deliveryGroup = new DeliveryGroup();
		deliveryGroup.deliveryGroupName = "TESTS";
		List<DeliveryGroupInfoCsv> list = new ArrayList<DeliveryGroupInfoCsv>();
		// Same as above, with an empty CSV row list.
		System.out.println(deliveryGroupService.insertDeliveryGroupUpload(deliveryGroup, list, "TESTCLASS01"));
	}
	/**
	 * insertDeliveryGroupRe
	 */
	public void insertDeliveryGroupRe(){
		DeliveryGroup deliveryGroup = new DeliveryGroup();
		deliveryGroup.deliveryGroupName = "TESTS";
		List<DeliveryGroupMember> list = new ArrayList<DeliveryGroupMember>();
		// Same for insertDeliveryGroupRe, which also sets memo to an empty string before
		// inserting.
		System.out.println(deliveryGroupService.insertDeliveryGroupRe(deliveryGroup, list, "TESTCLASS01"));
	}
	/**
	 * findByMemberGroupList
	 */
	public void findByMemberGroupList(){
		DeliveryGroupSearchForm deliveryGroupSearchForm = new DeliveryGroupSearchForm();
		// An empty form adds no date, writer or name filter, so the query keeps only the
		// live-group condition; pageKey is passed as null.
		System.out.println(deliveryGroupService.findByMemberGroupList(null, 1, deliveryGroupSearchForm, false));
	}
	/**
	 * deliteDeliveryGroup
	 */
	public void deliteDeliveryGroup(){
		// Prints 0 when group 7 is missing or already deleted. Otherwise the delFlg of the group
		// and of its member rows becomes 1.
		System.out.println(deliveryGroupService.deliteDeliveryGroup("7", "TESTCLASS01"));
	}

}
