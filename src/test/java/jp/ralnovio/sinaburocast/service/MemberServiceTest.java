/*
 * Runs MemberService methods against the database set up by app.dicon. The named methods are
 * registered in a JUnit 3 style suite in a fixed order. Each test calls one service method and
 * prints the result, with no assertions. Following the Seasar test convention, methods whose names
 * end in Tx run in a transaction that is rolled back.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.csv.MemberInfoCsv;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.form.admin.member.MemberReportForm;
import jp.ralnovio.sinaburocast.form.admin.member.MemberSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * メンバーテーブルのServiceクラスのテスト
 * 
 */
public class MemberServiceTest extends S2DaoTestCase {

	/**
	 * The field is filled from the container once app.dicon is included.
	 */
	@Resource
	private MemberService memberService;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param name
	 *            テスト関数
	 */
	public MemberServiceTest(String name) {
		// The name chooses which method this instance runs.
		super(name);
	}

	/**
	 * テスト関数を登録する<br>
	 * 
	 * @return 登録するテスト関数群
	 */
	public static TestSuite suite() {
		// Tests run in the order added. Several of them read fixed rows (ids 1 and 50, login
		// "111111"), so they print nothing useful on an empty database.
		TestSuite suite = new TestSuite("MemberServiceTest");
		suite.addTest(new MemberServiceTest("insertMemberTx"));
		suite.addTest(new MemberServiceTest("findById"));
		suite.addTest(new MemberServiceTest("findByUserId"));
		suite.addTest(new MemberServiceTest("findByEmail"));
		suite.addTest(new MemberServiceTest("findByPcEmail"));
		suite.addTest(new MemberServiceTest("findByMoEmail"));
		suite.addTest(new MemberServiceTest("findByLoginId"));
		suite.addTest(new MemberServiceTest("insertRegistMailSendLogicTx"));
		suite.addTest(new MemberServiceTest("findByDeleteId"));
		suite.addTest(new MemberServiceTest("findByMemberList"));
		suite.addTest(new MemberServiceTest("findByIdAdmin"));
		suite.addTest(new MemberServiceTest("findByMemberReportList"));
		suite.addTest(new MemberServiceTest("findByMemberReportListDay"));
		suite.addTest(new MemberServiceTest("findByMemberListCsv"));
		suite.addTest(new MemberServiceTest("updateMemberTx"));
		suite.addTest(new MemberServiceTest("deleteMemberTx"));
		suite.addTest(new MemberServiceTest("memberAllRegistTx"));
		suite.addTest(new MemberServiceTest("insertMemberAdminTx"));
		suite.addTest(new MemberServiceTest("getMemberList"));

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
		// Including app.dicon before each test lets the container resolve memberService and the
		// data source.
		include("app.dicon");
	}

	/**
	 * テスト終了時の処理
	 */
	@After
	public void tearDown() throws Exception {

	}
	
	public void insertMemberTx(){
		// Fills the fields the insert needs; the result printed is insertMember's return value,
		// recorded with "test" as the inserter.
		Member member = new Member();
		member.loginId = "testtest";
		member.password = "testtest";
		member.validFlg = 1;
		member.pointNum = 0;
		member.authFailNum = 0;
		member.delFlg = 0;
		System.out.println(memberService.insertMember(member,"test"));
	}
	
	public void findById(){
		System.out.println(memberService.findById(1));
	}

	public void findByUserId(){
		System.out.println(memberService.findByUserId("111111"));
	}

	public void findByEmail(){
		// Every member matched by the address is printed, id first.
		List<Member> list = memberService.findByEmail("test-user@mail.example");
		Iterator<Member> it = list.iterator();
		while(it.hasNext()){
			Member mem = it.next();
			System.out.println(mem.memberId);
			System.out.println(mem);
		}
		
	}
	
	public void findByPcEmail(){
		System.out.println(memberService.findByPcEmail("test-user@mail.example"));
	}
	
	public void findByMoEmail(){
		System.out.println(memberService.findByMoEmail("test-user@mail.example"));
	}
	
	public void findByLoginId(){
		List<Member> list = memberService.findByLoginId("111111");
		Iterator<Member> it = list.iterator();
		while(it.hasNext()){
			Member mem = it.next();
			System.out.println(mem.memberId);
			System.out.println(mem);
		}
	}
	
	public void insertRegistMailSendLogicTx() throws UnsupportedEncodingException, MessagingException {
		Member member = new Member();
		member.loginId = "testtest";
		member.password = "testtest";
		member.validFlg = 1;
		member.pointNum = 0;
		member.authFailNum = 0;
		member.delFlg = 0;
		// Besides the new member, the call takes a mail address and a site address string.
		System.out.println(memberService.insertRegistMailSendLogic(member, "test-user@mail.example", "www.test.com"));
	}
	
	public void findByDeleteId(){
		System.out.println(memberService.findByDeleteId(1));
	}
	
	public void findByMemberList(){
		MemberSearchForm memberSearchForm = new MemberSearchForm();
		// Calls with a null first argument, page 1, an empty search form and false.
		System.out.println(memberService.findByMemberList(null, 1, memberSearchForm, false));
	}
	
	public void findByIdAdmin(){
		System.out.println(memberService.findByIdAdmin(1));
	}
	
	public void findByMemberReportList(){
		System.out.println(memberService.findByMemberReportList());
	}
	
	public void findByMemberReportListDay(){
		MemberReportForm memberReportForm = new MemberReportForm();
		// The dates are given as yyyy/MM/dd strings covering two months.
		memberReportForm.fromDay = "2012/01/01";
		memberReportForm.toDay = "2012/03/01";
		System.out.println(memberService.findByMemberReportListDay(memberReportForm));
	}
	
	public void findByMemberListCsv(){
		MemberSearchForm memberSearchForm = new MemberSearchForm();
		System.out.println(memberService.findByMemberListCsv(memberSearchForm));
	}
	
	public void updateMemberTx(){
		Member member = new Member();
		// The new Member is replaced by the row with id 50, so that row must exist for the update
		// to get a non-null member.
		member = memberService.findById(50);
		System.out.println(memberService.updateMember(member, "TEST"));
	}
	
	public void deleteMemberTx(){
		Member member = new Member();
		member = memberService.findById(1);
		// The delete takes the member id as the string "1" together with the updater id.
		System.out.println(memberService.deleteMember("1", "TEST"));
	}
	
	public void memberAllRegistTx(){
		AdminUser adminUser = new AdminUser();
		adminUser.loginId = "TEST";
		List<MemberInfoCsv> memberCsvList = new ArrayList<MemberInfoCsv>();
		// An empty CSV list exercises the bulk registration with nothing to register.
		System.out.println(memberService.memberAllRegist(memberCsvList, adminUser));
	}

	public void insertMemberAdminTx(){
		Member member = new Member();
		member = memberService.findById(1);
		System.out.println(memberService.insertMemberAdmin(member, "TEST"));
	}

	public void getMemberList(){
		List<Integer> memberIdList = new ArrayList<Integer>();
		// Builds the ids 0 to 4.
		for(int i=0;i<5;i++){
			memberIdList.add(i);
		}
		System.out.println(memberService.getMemberList(memberIdList));
	}

	

}
