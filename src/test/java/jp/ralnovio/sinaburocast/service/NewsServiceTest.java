/*
 * Runs NewsService.findById against the database set up by app.dicon through a one-test suite and
 * prints the result.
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
 * お知らせテーブルのServiceクラスのテスト
 * 
 */
public class NewsServiceTest extends S2DaoTestCase {

	@Resource
	private NewsService newsService;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param name
	 *            テスト関数
	 */
	public NewsServiceTest(String name) {
		super(name);
	}

	/**
	 * テスト関数を登録する<br>
	 * 
	 * @return 登録するテスト関数群
	 */
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("NewsServiceTest");
		// findById is the only test in the suite.
		suite.addTest(new NewsServiceTest("findById"));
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
		// Prints the news row with id 1.
		System.out.println(newsService.findById(1));
	}
	

}
