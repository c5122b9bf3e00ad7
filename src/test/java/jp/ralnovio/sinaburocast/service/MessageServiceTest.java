/*
 * Runs MessageService methods against the database set up by app.dicon, registered by name in a
 * fixed-order suite. Each test prints what it gets back, with no assertions. The insert test is
 * named with Tx so that it runs in a rolled-back transaction.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Message;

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
public class MessageServiceTest extends S2DaoTestCase {

	@Resource
	private MessageService messageService;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param name
	 *            テスト関数
	 */
	public MessageServiceTest(String name) {
		super(name);
	}

	/**
	 * テスト関数を登録する<br>
	 * 
	 * @return 登録するテスト関数群
	 */
	public static TestSuite suite() {
		TestSuite suite = new TestSuite("MessageServiceTest");
		suite.addTest(new MessageServiceTest("findById"));
		suite.addTest(new MessageServiceTest("findByNews"));
		suite.addTest(new MessageServiceTest("insertMessageTx"));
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
		// The argument is the category code 1, which findById matches against messageCd.
		System.out.println(messageService.findById(1));
	}
	
	public void findByNews(){
		List<Message> list = messageService.findByNews(1);
		Iterator<Message> it = list.iterator();
		while(it.hasNext()){
			Message mem = it.next();
			// Prints each notice's text and then the whole row.
			System.out.println(mem.message);
			System.out.println(mem);
		}
	}
	
	public void insertMessageTx(){
		// Reuses the row for code 1 as the data to insert. insertMessage gives it a new key, so it
		// goes in as another row. If no row has code 1 the object is null and the insert fails.
		Message message = messageService.findById(1);
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "TEST";
		System.out.println(messageService.insertMessage(message, adminUserInfo));
	}

	

}
