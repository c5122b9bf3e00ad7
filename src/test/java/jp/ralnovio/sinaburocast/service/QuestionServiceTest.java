/*
 * Exercises QuestionService against the database configured in app.dicon and prints the results
 * without assertions. suite() runs only the two answer-count methods; the others run only if added
 * there. Methods that write data end in Tx, following S2TestCase's convention of running such
 * methods in a transaction that is rolled back. Several methods depend on fixed ids that must
 * already exist in the database.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteRegistForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * 質問Service系のテストクラス
 *
 */
public class QuestionServiceTest extends S2DaoTestCase{

    @Resource
    private QuestionService questionService;

    public QuestionServiceTest(String name) {
        super(name);
    }

    /**
     * Only getAnswerMemberCount and getAnswerTimesCount run, in that order.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("QuestionServiceTest");
        // テスト実行の順番を決定
        suite.addTest(new QuestionServiceTest("getAnswerMemberCount"));
        suite.addTest(new QuestionServiceTest("getAnswerTimesCount"));
        return suite;
    }

    public void findById() {
        System.out.println(questionService.findById(1));
    }

    public void findAllOrderById() {
        System.out.println(questionService.findAllOrderById());
    }

    public void findAllOrderByEnqueteId() {
        System.out.println(questionService.findAllOrderByEnqueteId("1"));
    }

    public void insertQuestionTx() {

        // insertQuestion fills questionId from the sequence, so it is left unset here.
        Question entity = new Question();
        entity.enqueteId = 1;
        entity.questionNo = 1;
        entity.questionName = "TEST";
        entity.requiredFlg = 1;
        entity.controlId = 1;
        System.out.println(questionService.insertQuestion(entity,"TEST"));
    }

    public void findByQuestionIdOrderByEnqueteId() {
        System.out.println(questionService.findByQuestionIdOrderByEnqueteId(1));
    }

    public void findAllByEnqueteId() {
        System.out.println(questionService.findAllByEnqueteId("1"));
    }

    public void deleteByEnqueteIdTx() {
        System.out.println(questionService.deleteByEnqueteId("1", "TEST"));
    }

    public void getNextNo() {
        System.out.println(questionService.getNextNo(1));
    }

    public void questionRegistTx() {

        // The empty answerList means the answer loop does not run. Because questionNo is preset,
        // getNextNo is not called. eid "1" must parse as an integer.
        EnqueteRegistForm frm = new EnqueteRegistForm();
        frm.inputQuestion = new Question();
        frm.inputQuestion.answerList = new ArrayList<Answer>();
        frm.inputQuestion.enqueteId = 1;
        frm.inputQuestion.questionNo = 1;
        frm.inputQuestion.questionName = "TEST";
        frm.inputQuestion.requiredFlg = 1;
        frm.inputQuestion.controlId = 1;
        frm.eid = "1";
        System.out.println(questionService.questionRegist(frm, "", false));
    }

    public void findAllByCondId(){
        System.out.println(questionService.findAllByCondId(1));
    }

    public void deleteByQuestionInfoTx(){
        // "," splits to an empty array, so both calls only print 0.
        System.out.println(questionService.deleteByQuestionInfo(",", "", false));
        System.out.println(questionService.deleteByQuestionInfo(",", "", true));

    }

    public void questionUpdateTx(){
        // Depends on question 338 existing. With keepIdList empty, every question conditioned on
        // 338 has its condition cleared. With answerList empty, the question's answers are removed
        // and none are saved back.
        Question oldQuestion = new Question();
        oldQuestion.questionId = 338;
        ArrayList<String> keepIdList = new ArrayList<String>();
        EnqueteRegistForm frm = new EnqueteRegistForm();
        frm.eid = "7";
        frm.inputQuestion = questionService.findById(338);
        frm.inputQuestion.answerList = new ArrayList<Answer>();
        AdminUser adu = new AdminUser();
        adu.loginId = "TEST";

        System.out.println(questionService.questionUpdate(oldQuestion, keepIdList, frm, adu));
    }

    public void getAnswerMemberCount(){
        // Fixed question ids; a question with no replies gives no result row.
        System.out.println(questionService.getAnswerMemberCount(678));
    }

    public void getAnswerTimesCount(){
        System.out.println(questionService.getAnswerTimesCount(688));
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
    @Before
    @Override
    public void setUp() throws Exception {
        // Loads the container definitions before each test method.
        include("app.dicon");
    }

    /**
     * @throws java.lang.Exception
     */
    @After
    @Override
    public void tearDown() throws Exception {
    }
}
