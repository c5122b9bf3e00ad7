/*
 * Runs EnqueteMailService against the database configured in app.dicon through S2DaoTestCase. The
 * suite builds one case for each named method, and each case prints its result rather than
 * asserting anything. Seasar runs methods whose names end in Tx inside a transaction that is
 * rolled back afterwards.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.form.admin.mail.MailResultForm;
import jp.ralnovio.sinaburocast.form.admin.mail.MailSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/* (非 Javadoc)
 * メール配信に関するサービスのテストケースを記述します。
 */
public class EnqueteMailServiceTest extends S2DaoTestCase {

	/** アンケート配信サービス */
	@Resource
	private EnqueteMailService enqueteMailService;

	/** グループユーザー関連付けサービス */
	private DeliveryGroupMemberService deliveryGroupMemberService;

	/**
	 * The name passed in picks the test method this instance runs, as the suite does.
	 */
	public EnqueteMailServiceTest(String string) {
		super(string);
	}

	/* (非 Javadoc)
	 * メール配信サービスの全てのテストケースをセットする。
	 */
	public static TestSuite suite(){
		TestSuite suite = new TestSuite("EnqueteMailServiceTest");

		// Tests are added in a fixed order; the Tx tests come after the read-only ones.
		suite.addTest(new EnqueteMailServiceTest("findById"));
		suite.addTest(new EnqueteMailServiceTest("findAllOrderById"));
		suite.addTest(new EnqueteMailServiceTest("findAllOrderByIdResult"));
		suite.addTest(new EnqueteMailServiceTest("insertEnqueteMailTx"));
		suite.addTest(new EnqueteMailServiceTest("insertRegistMailSendLogicTx"));
		suite.addTest(new EnqueteMailServiceTest("deleteMailTx"));

        return suite;
	}


	/* (非 Javadoc)
	 * メール配信サービスのテストが始まる前に実行します。
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/* (非 Javadoc)
	 * メール配信サービスのテストが終わった後に実行します。
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/* (非 Javadoc)
	 * 各テストケースの実行前に呼び出されます。
	 * @see org.seasar.dao.unit.S2DaoTestCase#setUp()
	 */
	@Override
	@Before
	public void setUp() throws Exception {
        // Loading app.dicon before each test sets up the container whose components the service
        // and its collaborators come from.
        include("app.dicon");
	}

	/* (非 Javadoc)
	 * 各テストケースの実行後に呼び出されます。
	 * @see org.seasar.dao.unit.S2DaoTestCase#tearDown()
	 */
	@Override
	@After
	public void tearDown() throws Exception {
	}

	public void findById() {
    	System.out.println(enqueteMailService.findById(1));
	}

	public void findAllOrderById() {
		MailSearchForm mailSearchForm = new MailSearchForm();
		mailSearchForm.mailSubject = "aaa";
		// With backFlg false and no dates set, only the subject condition is used.
		mailSearchForm.backFlg=false;

    	System.out.println(enqueteMailService.findAllOrderById(null, 1, mailSearchForm));
	}

	public void findAllOrderByIdResult() {
		MailResultForm mailResultForm = new MailResultForm();

    	System.out.println(enqueteMailService.findAllOrderByIdResult(null, 1, mailResultForm));
	}

	public void insertEnqueteMailTx() {
		EnqueteMail enqueteMail = new EnqueteMail();
		enqueteMail.deliveryGroupId = 1;

    	System.out.println(enqueteMailService.insertEnqueteMail(enqueteMail, "test"));
	}

	public void insertRegistMailSendLogicTx() throws Exception {
		EnqueteMail enqueteMail = new EnqueteMail();
		enqueteMail.deliveryGroupId = 1;
		// Delivery method "1" restamps the delivery date after sending; delivery type "1" sends to
		// mobile addresses.
		enqueteMail.deliveryTargetMethod = "1";
		enqueteMail.status=1;
		enqueteMail.deliveryTargetType="1";
		enqueteMail.version=0;
		// A null id makes the service insert a new delivery row before sending.
		enqueteMail.enqueteMailId = null;
		enqueteMail.subject = "CLASSTEST";

		// Recipients are all members of delivery group 1.
		List<DeliveryGroupMember> list = deliveryGroupMemberService.findAllOrderByIdAllList(enqueteMail.deliveryGroupId, null);

    	System.out.println(enqueteMailService.insertRegistMailSendLogic(enqueteMail, "test", "http://localhost", list));
	}

	public void deleteMailTx() {
		EnqueteMail enqueteMail = new EnqueteMail();
		// Expects delivery 2 to exist, since deleteMail reloads the row before deleting it.
		enqueteMail.enqueteMailId = 2;

    	System.out.println(enqueteMailService.deleteMail(enqueteMail));
	}
	
}
