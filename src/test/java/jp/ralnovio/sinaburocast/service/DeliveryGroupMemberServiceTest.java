/*
 * Runs DeliveryGroupMemberService queries for member and group id 1 against the database from
 * app.dicon and prints each returned list without assertions. suite() registers cases by method
 * name for the JUnit 3 runner, and setUp loads the container configuration before each one.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class DeliveryGroupMemberServiceTest extends S2DaoTestCase {

    @Resource
    private DeliveryGroupMemberService deliveryGroupMemberService;

    public DeliveryGroupMemberServiceTest(String string) {
        super(string);
    }

    public static TestSuite suite() {
        TestSuite suite = new TestSuite("DeliveryGroupMemberServiceTest");
        suite.addTest(new DeliveryGroupMemberServiceTest("findById"));
        suite.addTest(new DeliveryGroupMemberServiceTest("findBymemberId"));
        suite.addTest(new DeliveryGroupMemberServiceTest("findAllOrderById"));
        suite.addTest(new DeliveryGroupMemberServiceTest("findBymemberIdList"));
        suite.addTest(new DeliveryGroupMemberServiceTest("findAllOrderByIdAll"));
        suite.addTest(new DeliveryGroupMemberServiceTest("findAllOrderByIdAllList"));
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

    public void findBymemberIdList() {
        // Lists every membership of member 1, without the delFlg filter or joins used by the paged
        // query.
        System.out.println(deliveryGroupMemberService.findBymemberIdList(1));
    }
    
    public void findAllOrderByIdAll(){
        // Lists every membership of group 1, in no guaranteed order since no sort is applied.
        System.out.println(deliveryGroupMemberService.findAllOrderByIdAll(1));
    }
    public void findAllOrderByIdAllList(){
        // A null offset takes the unpaged branch. All non-deleted memberships of group 1 come back
        // joined to their members and sorted by memberId, not just the first 100.
        System.out.println(deliveryGroupMemberService.findAllOrderByIdAllList(1 , null));
    }
}
