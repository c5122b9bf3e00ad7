/*
 * Runs the AnswerService finders, insert and deletes against the database from app.dicon, one
 * JUnit 3 case per name listed in suite(). Results are printed, not asserted. The insert and
 * delete cases write to the stored answers, so what the finders print depends on existing rows and
 * on case order.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.Answer;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class AnswerServiceTest extends S2DaoTestCase {

    @Resource
    private AnswerService answerService;

    public AnswerServiceTest(String string) {
        super(string);
    }

    public static TestSuite suite() {
        TestSuite suite = new TestSuite("AnswerServiceTest");
        suite.addTest(new AnswerServiceTest("findById"));
        suite.addTest(new AnswerServiceTest("insertAnswer"));
        suite.addTest(new AnswerServiceTest("findAllOrderById"));
        suite.addTest(new AnswerServiceTest("findAllByEnqueteId"));
        suite.addTest(new AnswerServiceTest("findAllByQuestionId"));
        suite.addTest(new AnswerServiceTest("deleteByEnqueteId"));
        suite.addTest(new AnswerServiceTest("findAllByEnqueteIdAndQuestionId"));
        suite.addTest(new AnswerServiceTest("findAllByAnswerId"));
        suite.addTest(new AnswerServiceTest("deleteByQuestionId"));
        suite.addTest(new AnswerServiceTest("recodeDeleteByQuestionId"));
        return suite;
    }

    /**
     * 
     * @throws java.lang.Exception
     */
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    /**
     * 
     * @throws java.lang.Exception
     */
    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.seasar.dao.unit.S2DaoTestCase#setUp()
     */
    @Override
    @Before
    public void setUp() throws Exception {
        include("app.dicon");
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.seasar.dao.unit.S2DaoTestCase#tearDown()
     */
    @Override
    @After
    public void tearDown() throws Exception {
    }

    public void findById() {
        System.out.println(answerService.findById(1));
    }

    public void insertAnswer() {
        // Only answerNo, questionId and enqueteId are set here; answerId is filled from the
        // sequence inside insertAnswer.
        Answer answer = new Answer();

        answer.answerNo = 1;
        answer.questionId = 1;
        answer.enqueteId = 1;
        System.out.println(answerService.insertAnswer(answer, "TESTCLASS01"));
    }

    public void findAllOrderById() {
        System.out.println(answerService.findAllOrderById());
    }

    public void findAllByEnqueteId() {
        // The survey id is passed as the string "1" because findAllByEnqueteId takes a String.
        System.out.println(answerService.findAllByEnqueteId("1"));
    }

    public void findAllByQuestionId() {
        System.out.println(answerService.findAllByQuestionId(1));
    }

    public void deleteByEnqueteId() {
        System.out.println(answerService.findAllByQuestionId(10000));
    }

    public void findAllByEnqueteIdAndQuestionId() {
        // Both the survey and question conditions apply, so the call prints only answers matching
        // survey "1" and question 10000, sorted by answerNo.
        System.out.println(answerService.findAllByEnqueteIdAndQuestionId("1", 10000));
    }

    public void findAllByAnswerId() {
        // The ids go in as strings; the in condition matches answers 2 and 3 and orders them by
        // answerNo.
        String[] ans = { "2", "3" };
        System.out.println(answerService.findAllByAnswerId(ans));
    }

    public void deleteByQuestionId() {
        // If no answer has questionId 10000, the loop in deleteByQuestionId updates nothing; with
        // or without matches, 0 is printed.
        System.out.println(answerService.deleteByQuestionId(10000, "TESTCLASS01"));
    }

    public void recodeDeleteByQuestionId() {
        // This uses the same question id as the previous case, but any rows found here are
        // physically deleted rather than flagged.
        System.out.println(answerService.recodeDeleteByQuestionId(10000, "TESTCLASS01"));
    }

}
