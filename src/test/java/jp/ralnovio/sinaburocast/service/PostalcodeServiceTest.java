/*
 * Runs PostalcodeService lookups against the app.dicon database with sample inputs and prints the
 * results. The last test truncates the table inside a Tx method, so it runs within a transaction
 * that is rolled back.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * PostalcodeServiceのテストです
 * 
 * 
 */
public class PostalcodeServiceTest extends S2DaoTestCase {

	/**
	 * テスト対象の郵便番号サービス
	 */
	@Resource
	private PostalcodeService postalcodeService;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 *            テスト名
	 */
	public PostalcodeServiceTest(final String name) {
		super(name);
	}

	/**
	 * テストスイートを返します。
	 * 
	 * @return テストスイート
	 */
	public static TestSuite suite() {
		// The truncate is added last so that every lookup above runs before the table is emptied.
		final TestSuite suite = new TestSuite("PostalcodeServiceTest");
		suite.addTest(new PostalcodeServiceTest("findById"));
		suite.addTest(new PostalcodeServiceTest("findAllOrderById"));
		suite.addTest(new PostalcodeServiceTest("findZipCodeListByName"));
		suite.addTest(new PostalcodeServiceTest("findTestListByName"));
		suite.addTest(new PostalcodeServiceTest("findAddressByZipCode"));
		suite.addTest(new PostalcodeServiceTest("postalInfoDelAllTx"));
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
		// 1111111 is looked up as a postalcodeId, not as a code string.
		System.out.println(postalcodeService.findById(1111111));
	}

	/**
	 * すべてのデータを取得します。
	 */
	public void findAllOrderById() {
		System.out.println(postalcodeService.findAllOrderById());
	}

	/**
	 * 部分一致で郵便番号cdを取得します
	 */
	public void findZipCodeListByName() {
		// Contains search: any code with 111 anywhere in it matches.
		System.out.println(postalcodeService.findZipCodeListByName("111"));
	}
	
	/**
	 * テスト
	 */
	public void findTestListByName() {
		// Prefix search: only codes beginning with 111, and only those with a joined prefecture.
		System.out.println(postalcodeService.findTestListByName("111"));
	}
	
	/**
	 * 郵便番号cdに対する住所を取得します
	 */
	public void findAddressByZipCode() {
		// Exact search for the code "111"; prints null when no record has exactly that code.
		System.out.println(postalcodeService.findAddressByZipCode("111"));
	}
	
	/**
	 * データを全件削除します。
	 */
	public void postalInfoDelAllTx() {
		// Prints the value that updateBySql returns for the truncate.
		System.out.println(postalcodeService.postalInfoDelAll());
	}

}
