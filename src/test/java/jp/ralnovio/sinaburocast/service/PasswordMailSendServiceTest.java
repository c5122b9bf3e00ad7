/*
 * Exercises PasswordMailSendService against the database configured by app.dicon. suite() fixes
 * which methods run and in what order, setUp includes app.dicon before each one, and the service
 * fields are filled by @Resource. The methods print results instead of asserting, so they depend
 * on existing rows such as member 1, password mail row 1 and message template 5.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PasswordMailSend;

import junit.framework.TestSuite;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * パスワード再設定時のメール配信 PasswordMailSend サービスの試験用クラス。
 */
public class PasswordMailSendServiceTest extends S2DaoTestCase {

	@Resource
	private PasswordMailSendService passwordMailSendService;

	@Resource
	private MemberService memberService;

	public PasswordMailSendServiceTest(String string) {
		super(string);
	}

	/**
	 * Methods run in the order they are added here, so insertPasswordMailSendTx runs before the
	 * lookups.
	 */
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("PasswordMailSendServiceTest");

		// S2Unit runs methods whose names end in Tx inside a transaction that is rolled back
		// afterwards, so their inserts do not persist.
		suite.addTest(new PasswordMailSendServiceTest("insertPasswordMailSendTx"));

		suite.addTest(new PasswordMailSendServiceTest("findById"));
		suite.addTest(new PasswordMailSendServiceTest("findAllOrderById"));
		suite.addTest(new PasswordMailSendServiceTest("insertPasswordMailSendLogicTx"));
		suite.addTest(new PasswordMailSendServiceTest("findByOneTypeTicket"));

		suite.addTest(new PasswordMailSendServiceTest("findBymemberId"));
		suite.addTest(new PasswordMailSendServiceTest("findBymemberIdList"));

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

	public void insertPasswordMailSendTx() {

		PasswordMailSend passwordMailSend = new PasswordMailSend();
		passwordMailSend.memberId = 1;
		// expiredDate equal to the current timestamp means the ticket is already at its expiry
		// when stored.
		passwordMailSend.expiredDate = SinaburoUtil.getTimestamp();
		// Uses the library's default random source, unlike the service, which draws from its
		// SecureRandom.
		passwordMailSend.onetimeTicket = RandomStringUtils.randomAlphanumeric(30);
		passwordMailSendService.insertPasswordMailSend(passwordMailSend, "TESTCLASS01");
	}

	public void findById() {
		System.out.println(passwordMailSendService.findById(1));
	}

	public void findAllOrderById() {
		System.out.println(passwordMailSendService.findAllOrderById());
	}

	public void insertPasswordMailSendLogicTx() throws MessagingException, UnsupportedEncodingException {

		Member member = memberService.findById(1);

		String email = "test-user@mail.example";

		// Goes through the full logic, so a ticket row is inserted and a real mail is sent through
		// MailUtil to the fixed test address. The row is rolled back, but the sent mail is not.
		System.out.println(passwordMailSendService.insertPasswordMailSendLogic(member,email));
	}

	public void findByOneTypeTicket() {
		// Finds a row only if this exact ticket was stored with the PASSWORD type and lies inside
		// the findByOneTypeTicket window.
		System.out.println(passwordMailSendService.findByOneTypeTicket("1WFzj8AEZDMZL7VPnrkyIxRdIl7E4m",SinaburoConstant.MailType.PASSWORD));
	}
	
	public void findBymemberIdList() {
		// Prints every row of member 1 in database order.
		System.out.println(passwordMailSendService.findBymemberIdList(1));
	}

}
