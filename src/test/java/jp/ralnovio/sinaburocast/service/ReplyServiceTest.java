/*
 * Exercises ReplyService against the database configured by app.dicon, with ReplyService and the
 * Member, Enquete and Question services held in fields. suite() fixes the run order: insert first,
 * then the finders and reply logic, then the two deletes, and last a count. Most cases call one
 * method with fixed IDs such as 1 or 2 and print the result, so a case fails only if the call
 * throws. By the S2TestCase naming convention, methods ending in Tx run in a transaction that is
 * rolled back afterwards.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.entity.Reply;
import jp.ralnovio.sinaburocast.form.user.EnqueteForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
* 
* ReplyService用単体テストクラス
*
*/
public class ReplyServiceTest extends S2DaoTestCase {
	/**
	* ReplyService用Serviceクラス
	*/
	@Resource
	private ReplyService replyService;
	/**
	 * MemberService用Serviceクラス
	 */
	@Resource
	private MemberService memberService;
	/**
	 * EnqueteService用Serviceクラス
	 */
	@Resource
	private EnqueteService enqueteService;
	/**
	 * QuestionService用Serviceクラス
	 */
	@Resource
	private QuestionService questionService;

	/**
	* コンストラクタ
	* @param string メソッド名
	*/
	public ReplyServiceTest(String string) {
		// The name picks the public no-argument method that JUnit's runTest invokes by reflection,
		// which is how suite() can run cases whose names lack the test prefix.
		super(string);
	}

	/**
	* テストスイート
	* @return TestSuite テストスイート
	*/
	public static TestSuite suite() {

		// Cases run in the order they are added, so the delete cases come after the finders that
		// read replies for the same IDs.
		TestSuite suite = new TestSuite("ReplyServiceTest");
		suite.addTest(new ReplyServiceTest("insertReplyTx"));
		suite.addTest(new ReplyServiceTest("findById"));
		suite.addTest(new ReplyServiceTest("findAllOrderById"));
		suite.addTest(new ReplyServiceTest("getAnswerTimes"));
		suite.addTest(new ReplyServiceTest("getReplyList"));
		suite.addTest(new ReplyServiceTest("setReplyLogic"));
		suite.addTest(new ReplyServiceTest("replyRegistAndMailSendLogicTx"));
		suite.addTest(new ReplyServiceTest("findBymemberId"));
		suite.addTest(new ReplyServiceTest("findBymemberIdList"));
		suite.addTest(new ReplyServiceTest("findByQuestionIdList"));
		suite.addTest(new ReplyServiceTest("findAllByEnqueteId"));
		suite.addTest(new ReplyServiceTest("deleteByEnqueteIdTx"));
		suite.addTest(new ReplyServiceTest("deleteByquestionIdTx"));
		suite.addTest(new ReplyServiceTest("getCountByEnqueteId"));


		return suite;
	}

    /**
     * findById
     */
    public void findById() {
        // Passes a long literal, so this key parameter is wider than the int keys used in the
        // other cases.
        replyService.findById(1L);
    }
    
    /**
     * insertReply
     */
    public void insertReplyTx() {
        // Every reference is set to 1, so the new row points at the same member, question, answer
        // and enquete that the other cases read.
        Reply entity = new Reply();
        entity.memberId = 1;
        entity.questionId = 1;
        entity.answerId = 1;
        entity.answer = "1";
        entity.questionNo = 1;
        entity.enqueteId = 1;
        entity.answerTimes = 1;
        // TESTCLASS01 is passed as the executing user code.
        System.out.println(replyService.insertReply(entity,"TESTCLASS01"));
    }
	/**
	* findAllOrderById
	*/
	public void findAllOrderById() {
		System.out.println(replyService.findAllOrderById());
	}


	/**
	 * getAnswerTimes
	 */
	public void getAnswerTimes() {
		System.out.println(replyService.getAnswerTimes(1,1));
	}
	/**
	 * getReplyList
	 */
	public void getReplyList() {
		System.out.println(replyService.getReplyList(1,"1","1"));
	}
	/**
	 * setReplyLogic
	 */
	public void setReplyLogic() {
	    // The form carries its IDs as strings. It is printed after the call so that any values
	    // setReplyLogic writes into it show up.
	    EnqueteForm enqueteForm = new EnqueteForm();
	    enqueteForm.eid = "1";
	    enqueteForm.qid = "1";
	    enqueteForm.timeid = "1";
		replyService.setReplyLogic(enqueteForm);
		System.out.println(enqueteForm);
	}
	/**
	 * replyRegistAndMailSendLogicTx
	 */
	public void replyRegistAndMailSendLogicTx() throws Exception {
		Member member = memberService.findById(1);
        Enquete enquete = enqueteService.findById(1);
		// Looks up enquete "1" by a string ID. The first question and its first answer must exist,
		// or get(0) throws IndexOutOfBoundsException.
		ArrayList<Question> questionList = questionService.findAllOrderByEnqueteId("1");
		Question question = questionList.get(0);
		Answer answer = question.answerList.get(0);
		// The answer object is taken from questionList itself, so this value reaches
		// replyRegistAndMailSendLogic through the list.
		answer.answerIdValue = "1";
		System.out.println(replyService.replyRegistAndMailSendLogic(member,questionList,enquete, false));
	}
	/**
	 * findBymemberId
	 */
	public void findBymemberId() {
		System.out.println(replyService.findBymemberId(2));
	}
	/**
	 * findBymemberIdList
	 */
	public void findBymemberIdList() {
		System.out.println(replyService.findBymemberIdList(2));
	}
	/**
	 * findByQuestionIdList
	 */
	public void findByQuestionIdList() {
		System.out.println(replyService.findByQuestionIdList(2));
	}
	/**
	 * findAllByEnqueteId
	 */
	public void findAllByEnqueteId() {
		System.out.println(replyService.findAllByEnqueteId("2"));
	}
    /**
     * deleteByEnqueteIdTx
     */
    public void deleteByEnqueteIdTx() {
        System.out.println(replyService.deleteByEnqueteId("2"));
    }
    /**
     * deleteByquestionIdTx
     */
    public void deleteByquestionIdTx() {
        System.out.println(replyService.deleteByquestionId(1,"2"));
    }
	/**
	 * getCountByEnqueteId
	 */
	public void getCountByEnqueteId() {
		System.out.println(replyService.getCountByEnqueteId(1));
	}

	/**
	* 一度だけ実行される
	* @throws Exception 例外
	*/
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	* 一度だけ実行される
	* @throws Exception 例外
	*/
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	* 各テストケースを実行する前に実行される
	* @throws Exception 例外
	*/
	@Override
	@Before
	public void setUp() throws Exception {
		// Loads the container configuration before each case so the service fields can be bound.
		include("app.dicon");
	}

	/**
	* 各テストケースを実行した後に実行される
	* @throws Exception 例外
	*/
	@Override
	@After
	public void tearDown() throws Exception {
	}

}
