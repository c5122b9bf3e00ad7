/*
 * Exercises AdminNotifyMailService against the database configured in app.dicon. Each case calls
 * one service method and prints the result without asserting anything, so a case fails only if the
 * call throws. The methods do not start with "test", so they run only through the named suite, in
 * the order suite() lists them.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

/**
 * S2DaoTestCase sets up the container, and the service field is taken from it.
 */
public class AdminNotifyMailServiceTest extends S2DaoTestCase {

    /** 対象サービス */
    @Resource
    private AdminNotifyMailService adminNotifyMailService;

    /**
     * The name given here selects which method the instance runs.
     */
    public AdminNotifyMailServiceTest(String name) {
        super(name);
    }

    /**
     * The order matters: the insert runs before the enquete lookups, and the delete of enquete "7"
     * runs last.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("AdminNotifyMailServiceTest");
        suite.addTest(new AdminNotifyMailServiceTest("findById"));
        suite.addTest(new AdminNotifyMailServiceTest("insertAdminNotifyMail"));
        suite.addTest(new AdminNotifyMailServiceTest("findByEnqueteId"));
        suite.addTest(new AdminNotifyMailServiceTest("findAllOrderById"));
        suite.addTest(new AdminNotifyMailServiceTest("findAllByEnqueteId"));
        suite.addTest(new AdminNotifyMailServiceTest("deleteByEnqueteId"));        
        return suite;
    }

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    @Override
    @Before
    public void setUp() throws Exception {
        // Loads the app.dicon configuration, which supplies the service and its database
        // connection.
        include("app.dicon");
    }

    @Override
    @After
    public void tearDown() throws Exception {
    }
    
    public void findById() {
        // Prints whatever row has ID 1, or null if there is none.
        System.out.println(this.adminNotifyMailService.findById(1));
    }
    
    public void insertAdminNotifyMail() {
        AdminNotifyMail adminNotifyMail = new AdminNotifyMail();
        adminNotifyMail.enqueteId = 77;
        adminNotifyMail.notifyMailSendFlg = 1;
        adminNotifyMail.notifyMailSendTo = "send";
        adminNotifyMail.notifyMailSendCc = "sendCC";
        adminNotifyMail.subject = "test";
        adminNotifyMail.mailBody = "tests";
        
        // Prints the insert count. The row's ID is taken from the sequence, so repeated runs add
        // new rows.
        System.out.println(this.adminNotifyMailService.insertAdminNotifyMail(adminNotifyMail, "TESTCLASS01"));
    }
    
    public void findByEnqueteId() {
        System.out.println(this.adminNotifyMailService.findByEnqueteId(1));
    }
    
    public void findAllOrderById() {
        System.out.println(this.adminNotifyMailService.findAllOrderById());
    }
    
    public void findAllByEnqueteId() {
        // Lists the settings for enquete "7". The insert above uses enquete 77, so it does not
        // affect this result.
        System.out.println(this.adminNotifyMailService.findAllByEnqueteId("7"));
    }
    
    
    public void deleteByEnqueteId() {
        // Prints 0 whether or not rows existed, because deleteByEnqueteId always returns 0.
        System.out.println(this.adminNotifyMailService.deleteByEnqueteId("7"));
    }
}
