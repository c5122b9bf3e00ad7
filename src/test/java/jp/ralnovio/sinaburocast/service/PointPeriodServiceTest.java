/*
 * Exercises PointPeriodService against the app.dicon database: a primary key lookup, an insert
 * inside a rolled-back Tx method, and the single-record read. Output is printed rather than
 * asserted.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.PointPeriod;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * PointPeriodServiceのテストです。
 * 
 * 
 */
public class PointPeriodServiceTest extends S2DaoTestCase {

	/**
	 * テスト対象のポイント有効期間サービス
	 */
	@Resource
	private PointPeriodService pointPeriodService;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 *            テスト名
	 */
	public PointPeriodServiceTest(final String name) {
		super(name);
	}

	/**
	 * テストスイートを返します。
	 * 
	 * @return テストスイート
	 */
	public static TestSuite suite() {
		// Tests run in the order added, so the insert is rolled back before findByOnRecode runs,
		// and that read sees only data that already existed.
		final TestSuite suite = new TestSuite("PointPeriodServiceTest");
		suite.addTest(new PointPeriodServiceTest("findById"));
		suite.addTest(new PointPeriodServiceTest("insertPointPeriodTx"));
		suite.addTest(new PointPeriodServiceTest("findByOnRecode"));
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
	 * 主キー検索を行います。
	 */
	public void findById() {
		System.out.println(pointPeriodService.findById(1));
	}

	/**
	 * 新規登録。
	 */
	public void insertPointPeriodTx() {
		PointPeriod pointPeriod = new PointPeriod();
		// A three-year period; the id is left unset because insertPointPeriod assigns it from
		// point_period_id_seq.
		pointPeriod.pointPeriod= 3;
				
		AdminUser adminUserInfo = new AdminUser();
		// Only loginId is read from the admin, as the inserting user.
		adminUserInfo.loginId = "TEST";
		
		System.out.println(pointPeriodService.insertPointPeriod(pointPeriod,adminUserInfo));
	}

	/**
	 * 該当レコードを取得します
	 */
	public void findByOnRecode() {
		// Prints the single period record, or null when the table is empty.
		System.out.println(pointPeriodService.findByOnRecode());
	}
	
}
