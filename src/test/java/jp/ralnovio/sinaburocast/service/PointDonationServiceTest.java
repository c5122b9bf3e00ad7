/*
 * Exercises PointDonationService with the same pattern. suite() lists the methods in run order,
 * setUp includes app.dicon so @Resource can inject the service, and each method prints what the
 * service returns. The lookups rely on existing data for member id 1 and donation id 1.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointDonation;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * ポイント寄附 PointDonation サービスの試験用クラス。
 */
public class PointDonationServiceTest extends S2DaoTestCase {

	@Resource
	private PointDonationService pointDonationService;

	public PointDonationServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("PointDonationServiceTest");

		suite.addTest(new PointDonationServiceTest("findById"));
		// The Tx suffix makes S2Unit roll this method back, so the 100-point donation does not
		// persist.
		suite.addTest(new PointDonationServiceTest("insertPointDonationTx"));
		suite.addTest(new PointDonationServiceTest("findBymemberId"));
		suite.addTest(new PointDonationServiceTest("findAllOrderById"));
		suite.addTest(new PointDonationServiceTest("findBymemberIdList"));
		suite.addTest(new PointDonationServiceTest("organizationDonationTx"));

		return suite;
	}

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		include("app.dicon");
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Override
	@After
	public void tearDown() throws Exception {
	}

	public void findById() {
		System.out.println(pointDonationService.findById(1));
	}

	public void insertPointDonationTx() {

		PointDonation pointDonation = new PointDonation();
		pointDonation.memberId = 1;
		pointDonation.organizationId = 1;
		pointDonation.pointNum = 100;
		// Prints the insert count, while insertPointDonation assigns the id from
		// point_donation_id_seq.
		System.out.println(pointDonationService.insertPointDonation(pointDonation, "test"));
	}

	public void findBymemberId() {
		// Prints null when member 1 has no donation, and otherwise the one with the lowest id.
		System.out.println(pointDonationService.findBymemberId(1));
	}

	public void findAllOrderById() {
		System.out.println(pointDonationService.findAllOrderById());
	}

	public void findBymemberIdList() {
		System.out.println(pointDonationService.findBymemberIdList(1));
	}
	
	public void organizationDonationTx() throws UnsupportedEncodingException, MessagingException, SystemException {

		// Builds a 100-point donation from member 1 to organization 1 and a Member carrying only
		// memberId.
		PointDonation pointDonation = new PointDonation();
		pointDonation.memberId = 1;
		pointDonation.organizationId = 1;
		pointDonation.pointNum = 100;

		Member member = new Member();
		member.memberId = 1;
	}
	

}
