/*
 * Runs PointGetService methods against the database configured by app.dicon, in the order the
 * suite fixes: an insert first, then lookups, deductions, period updates and expiry. Methods
 * ending in Tx follow the Seasar2 test convention of running inside a transaction that is rolled
 * back afterwards, so their writes do not persist. Results are printed for inspection rather than
 * asserted.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Gift;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointGet;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * PointGetServiceのテストです。
 * 
 */
public class PointGetServiceTest extends S2DaoTestCase {

	/**
	 * テスト対象のポイント獲得サービス
	 */
	@Resource
	private PointGetService pointGetService;

	/**
	 * メンバーサービス
	 */
	@Resource
	private MemberService memberService;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 *            テスト名
	 */
	public PointGetServiceTest(final String name) {
		super(name);
	}

	/**
	 * テストスイートを返します。
	 * 
	 * @return テストスイート
	 */
	public static TestSuite suite() {
		// Each name passed to the constructor selects the test method of that name, and tests run
		// in the order they are added.
		final TestSuite suite = new TestSuite("PointGetServiceTest");
		suite.addTest(new PointGetServiceTest("insertPointGetTx"));
		suite.addTest(new PointGetServiceTest("findById"));
		suite.addTest(new PointGetServiceTest("findAllOrderById"));
		suite.addTest(new PointGetServiceTest("cutDownPointLogicTx"));
		suite.addTest(new PointGetServiceTest("findBymemberId"));
		suite.addTest(new PointGetServiceTest("findBymemberIdList"));
		suite.addTest(new PointGetServiceTest("findPointByMemberId"));
		suite.addTest(new PointGetServiceTest("findPointByMemberIdAdmin"));
		suite.addTest(new PointGetServiceTest("upDownPointLogicTx"));
		suite.addTest(new PointGetServiceTest("updatePointGetDateByPointPeriodTx"));
		suite.addTest(new PointGetServiceTest("cutExpiredPointBySqlTx"));

		return suite;
	}

	/**
	 * テスト前処理。 全メソッドの前に一度だけ呼ばれます。
	 * 
	 * @throws Exception
	 *             例外
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	 * テスト後処理。 全メソッドの後に一度だけ呼ばれます。
	 * 
	 * @throws Exception
	 *             例外
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * {@inheritDoc}
	 * テスト前処理。 各メソッドの前に都度呼ばれます。
	 * 
	 * @throws Exception
	 *             例外
	 */
	@Before
	@Override
	public void setUp() throws Exception {
		// Loading app.dicon lets the container bind the service fields of this test before each
		// method.
		include("app.dicon");
	}

	/**
	 * {@inheritDoc}
	 * テスト後処理。 各メソッドの後に都度呼ばれます。
	 * 
	 * @throws Exception
	 *             例外
	 */
	@After
	@Override
	public void tearDown() throws Exception {
	}
	
	/**
	 * 型指定して新規登録。
	 */
	public void insertPointGetTx() {
		// The row is granted 10 points with none used, dated today and valid, so it counts toward
		// every valid-row sum; the returned insert count is printed.
		final PointGet pointGet = new PointGet();
		pointGet.memberId = 1;
		pointGet.pointGetNum = 10;
		pointGet.pointUseNum = 0;
		pointGet.pointGetDate =SinaburoUtil.getToDayString();
		pointGet.validFlg = 1;
		System.out.println(pointGetService.insertPointGet(pointGet, "TESTCLASS01"));
	}
	
	/**
	 * 主キー検索を行います。
	 */
	public void findById() {
		// Prints the row with pointGetId 1, or null when it does not exist.
		System.out.println(pointGetService.findById(1));
	}

	/**
	 * すべてのデータを取得します。
	 */
	public void findAllOrderById() {
		System.out.println(pointGetService.findAllOrderById());
	}

	/**
	 * ポイントの引分処理を行います。
	 */
	public void cutDownPointLogicTx() {
		
		final Gift gift = new Gift();
		gift.giftId = 1;
		gift.requiredPoint = 200;
		// Member 1 must exist. With requiredPoint 200, member 1's oldest valid rows are reduced by
		// up to 200 points and the exchange row records cnt 2 (200 / 100).
		final Member member = memberService.findById(1);
		pointGetService.cutDownPointLogic(gift , member);
	}
	
	/**
	 * メンバー番号で検索を行います。
	 */
	public void findBymemberId() {
		// findBymemberId expects at most one row for member 10.
		System.out.println(pointGetService.findBymemberId(10));
	}
	
	/**
	 * メンバー番号で検索を行い、リストで返却します。
	 */
	public void findBymemberIdList() {
		System.out.println(pointGetService.findBymemberIdList(10));
	}
	
	/**
	 * マイページ用。メンバーIDをキーに保有ポイント取得。
	 */
	public void findPointByMemberId() {
		System.out.println(pointGetService.findPointByMemberId(10,"",""));
	}
	
	/**
	 * 管理者画面用。
	 * メンバーIDをキーに保有ポイント取得。
	 */
	public void findPointByMemberIdAdmin() {
		System.out.println(pointGetService.findPointByMemberIdAdmin(10));
	}
	
	/**
	 * ポイントの増減処理。
	 */
	public void upDownPointLogicTx() {
		
		final Gift gift = new Gift();
		gift.giftId = 1;
		gift.requiredPoint = 200;
		memberService.findById(1);
		// Deducts 10 points from member 10's valid rows, oldest first, with "TEST" recorded as the
		// updater.
		pointGetService.upDownPointLogic(10,10,"TEST");
	}
	
	/**
	 * 有効期間を過ぎたポイントの取得日を当日に変更します
	 */
	public void updatePointGetDateByPointPeriodTx() {
		// "3" becomes the interval " 3 years" and "10" the update_id; the printed number is the
		// count of re-dated rows.
		System.out.println(pointGetService.updatePointGetDateByPointPeriod("3","10"));
	}
	
	/**
	 * ポイント有効期限が過ぎたものを無効にします
	 */
	public void cutExpiredPointBySqlTx() {
		pointGetService.cutExpiredPointBySql("3");
	}

}
