/*
 * Runs MemberWithdrawService methods against the database set up by app.dicon, each registered by
 * name in a fixed-order suite. Each test calls one service method and prints the result, with no
 * assertions. Methods ending in Tx run in a transaction that is rolled back.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberWithdraw;
import jp.ralnovio.sinaburocast.form.user.WithDrawForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * 会員退会テーブルのServiceクラスのテスト
 * 
 */
public class MemberWithdrawServiceTest extends S2DaoTestCase {

	@Resource
	private MemberWithdrawService memberWithdrawService;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param name
	 *            テスト関数
	 */
	public MemberWithdrawServiceTest(String name) {
		super(name);
	}

	/**
	 * テスト関数を登録する<br>
	 * 
	 * @return 登録するテスト関数群
	 */
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("MemberWithdrawServiceTest");
		// The insert runs before the lookups, and those lookups read the fixed ids 1 for
		// withdrawal and member.
		suite.addTest(new MemberWithdrawServiceTest("insertMemberWithdrawTx"));
		suite.addTest(new MemberWithdrawServiceTest("findById"));
		suite.addTest(new MemberWithdrawServiceTest("findAllOrderById"));
		suite.addTest(new MemberWithdrawServiceTest("insertMemberWithdrawLogicTx"));
		suite.addTest(new MemberWithdrawServiceTest("findBymemberId"));
		suite.addTest(new MemberWithdrawServiceTest("findBymemberIdList"));
		return suite;
	}

	/**
	 * テストクラス呼び出し前の処理
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

	}

	/**
	 * テストクラス終了時の処理
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {

	}

	/**
	 * テスト呼び出し前の処理
	 */
	@Before
	public void setUp() throws Exception {
		include("app.dicon");
	}

	/**
	 * テスト終了時の処理
	 */
	@After
	public void tearDown() throws Exception {

	}

	public void findById(){
		System.out.println(memberWithdrawService.findById(1));
	}
	
	/**
	 * The key is filled from the sequence by insertMemberWithdraw, so none is set here.
	 */
	public void insertMemberWithdrawTx(){
		MemberWithdraw memberWithdraw = new MemberWithdraw();
		memberWithdraw.memberId = 1;
		memberWithdraw.reasonType = 0;
		memberWithdraw.reasonComment = "test";
		// This replaces the 0 set above; 4 is the bit for reason box "2".
		memberWithdraw.reasonType = 4;
		System.out.println(memberWithdrawService.insertMemberWithdraw(memberWithdraw, "test"));
	}

	public void findAllOrderById(){
		List<MemberWithdraw> list = memberWithdrawService.findAllOrderById();
		Iterator<MemberWithdraw> it = list.iterator();
		while(it.hasNext()){
			MemberWithdraw mem = it.next();
			System.out.println(mem.memberId);
			System.out.println(mem);
		}
		
	}
	
	public void insertMemberWithdrawLogicTx() throws UnsupportedEncodingException, MessagingException{
		// Member 2 is built by hand with no mail addresses, so the logic sends no mail and goes
		// straight to the member update.
		Member member = new Member();
		member.memberId = 2;
		member.loginId = "testtest";
		member.password = "testtest";
		member.validFlg = 1;
		member.pointNum = 0;
		member.authFailNum = 0;
		member.delFlg = 0;
		WithDrawForm withDrawForm = new WithDrawForm();
		withDrawForm.reasonMsg = "test";
		List<String> reasons = new ArrayList<String>();
		// The three boxes add up to the reason mask 1 + 2 + 4 = 7.
		reasons.add("0");
		reasons.add("1");
		reasons.add("2");
		withDrawForm.withDrowReasonBoxes = reasons;
		// Nothing is printed; the test shows only whether the call throws.
		memberWithdrawService.insertMemberWithdrawLogic(member, withDrawForm);
	}
	
	public void findBymemberId(){
		// Prints the single withdrawal for member 1.
		System.out.println(memberWithdrawService.findBymemberId(1));
	}
	
	public void findBymemberIdList(){
		System.out.println(memberWithdrawService.findBymemberIdList(1));
	}
	

}
