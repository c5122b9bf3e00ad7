/*
 * Checks that ConstantService can be obtained from the container configured by app.dicon and can
 * look up a constant row by primary key, printing the result. suite() registers the single
 * findById case by method name for the JUnit 3 runner.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class ConstantServiceTest extends S2DaoTestCase {
    
    @Resource
    private ConstantService constantService;

    public ConstantServiceTest(String string) {
        super(string);
    }
    
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("ContentServiceTest");
        suite.addTest(new ConstantServiceTest("findById"));
        return suite;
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

    /* (非 Javadoc)
     * @see org.seasar.dao.unit.S2DaoTestCase#setUp()
     */
    @Override
    @Before
    public void setUp() throws Exception {
        // Loads app.dicon before the case runs so the constantService field can be supplied from
        // the container.
        include("app.dicon");
    }
    
    /* (非 Javadoc)
     * @see org.seasar.dao.unit.S2DaoTestCase#tearDown()
     */
    @Override
    @After
    public void tearDown() throws Exception {
    }
    
    public void findById() {
        // Prints null if no constant row has id 1, since getSingleResult returns null on no match.
        System.out.println(constantService.findById(1));
    }
    
    
}
