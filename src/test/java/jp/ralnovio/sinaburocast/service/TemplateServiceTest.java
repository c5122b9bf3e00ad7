/*
 * Runs TemplateService's three finders against the database set up from app.dicon and prints each
 * result. Nothing is asserted, so a case fails only if the call throws. suite() lists the cases by
 * method name because none of them starts with test, and setUp loads app.dicon before each case so
 * templateService can be bound.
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
* Template用Service用テストクラス
*
*/
public class TemplateServiceTest extends S2DaoTestCase {
    /**
     * TemplateService用サービスクラス
     */
    @Resource
    private TemplateService templateService;

    /**
    * コンストラクタ
    * @param string メソッド名
    */
    public TemplateServiceTest(String string) {
        // JUnit's runTest calls the method with this name by reflection.
        super(string);
    }

    /**
    * テストスイート
    * @return TestSuite テストスイート
    */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("TemplateServiceTest");
        suite.addTest(new TemplateServiceTest("findById"));
        suite.addTest(new TemplateServiceTest("findAllOrderById"));
        suite.addTest(new TemplateServiceTest("findByenqueteType"));

        return suite;
    }

    /**
     * findById
     */
    public void findById() {
        System.out.println(templateService.findById(1));
    }

    /**
     * findAllOrderById
     */
    public void findAllOrderById() {
        System.out.println(templateService.findAllOrderById());
    }
    /**
     * findByenqueteType
     */
    public void findByenqueteType() {
        // Enquete type 0 has to match at most one template, because the service reads it with
        // getSingleResult.
        System.out.println(templateService.findByenqueteType(0));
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
        // Must run before each case so the container can supply templateService.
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
