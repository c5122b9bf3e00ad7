/*
 * JUnit 3 style S2DaoTestCase that loads app.dicon before each test and prints PrefectureService
 * lookups without asserting anything.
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
 * 都道府県のService系のテストクラス
 *
 */
public class PrefectureServiceTest extends S2DaoTestCase{

    @Resource
    private PrefectureService prefectureService;

    /**
     * The name selects which public method this test instance runs.
     */
    public PrefectureServiceTest(String name) {
        super(name);
    }

    /**
     * Only the methods added here run, and they run in this order.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("PrefectureServiceTest");
        // テスト実行の順番を決定
        suite.addTest(new PrefectureServiceTest("findById"));
        suite.addTest(new PrefectureServiceTest("findAllOrderById"));
        return suite;
    }

    public void findById() {
        System.out.println(prefectureService.findById(1));
    }
    public void findAllOrderById() {
        System.out.println(prefectureService.findAllOrderById());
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
