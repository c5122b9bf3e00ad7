/*
 * Exercises AdminUserService against the database configured by app.dicon and prints each result
 * rather than asserting on it. suite() builds one case per method name, so the JUnit 3 runner
 * calls that method. setUp loads app.dicon before each case so the service field can be supplied
 * from the container. The insert case writes a real row, so results depend on what is already
 * stored.
 */
package jp.ralnovio.sinaburocast.service;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminRegistForm;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class AdminUserServiceTest extends S2DaoTestCase {

    /**
     * This field is declared but never assigned here; it has to be filled from the container
     * configured in setUp before a case runs.
     */
    @Resource
    private AdminUserService adminUserService;

    public AdminUserServiceTest(String string) {
        super(string);
    }

    /**
     * Each name passed to the constructor is looked up by reflection as a public no-argument
     * method when the case runs. Cases run in the order they are added here.
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite("AdminUserServiceTest");
        suite.addTest(new AdminUserServiceTest("findById"));
        suite.addTest(new AdminUserServiceTest("insertAdminUser"));
        suite.addTest(new AdminUserServiceTest("findByLoginId"));
        suite.addTest(new AdminUserServiceTest("findAllOrderById"));
        suite.addTest(new AdminUserServiceTest("findAllOrderByIdNotDel"));
        suite.addTest(new AdminUserServiceTest("findAllOrderByIdPaging"));
        suite.addTest(new AdminUserServiceTest("registOrUpdateAdminUser"));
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
        // This runs before every case, so each case gets a container built from app.dicon.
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
        System.out.println(adminUserService.findById(1));
    }

    public void insertAdminUser() {
        AdminUser bean = null;
        bean = new AdminUser();
        bean.loginId="TESTTEST";
        bean.password="TESTTEST";
        bean.adminUserName="TESTTEST";
        bean.email="TESTTEST";
        // The entity gets delFlg as a number, while registOrUpdateAdminUser below supplies the
        // same flag on the form as the string "0".
        bean.delFlg=Integer.parseInt("0");
        System.out.println(adminUserService.insertAdminUser(bean, "TESTCLASS01"));
    }

    public void findByLoginId() {
        System.out.println(adminUserService.findByLoginId("TESTTEST11"));
    }

    public void findAllOrderById() {
        System.out.println(adminUserService.findAllOrderById());
    }

    public void findAllOrderByIdNotDel() {
        System.out.println(adminUserService.findAllOrderById());
    }

    public void findAllOrderByIdPaging() {
        // A null page key, page 1 and a fresh search form with no fields set exercise the paging
        // call with no filter values.
        String pageKey = null;
        Integer curPage = 1;
        AdminSearchForm searchForm = new  AdminSearchForm();
        System.out.println(adminUserService.findAllOrderByIdPaging(pageKey, curPage, searchForm));
    }

    public void registOrUpdateAdminUser() {
        AdminRegistForm registForm = new AdminRegistForm();
        // The form carries adminUserId as the string "50". A separate AdminUser with loginId
        // TESTCLASS01 is passed alongside it as the second argument.
        registForm.adminUserId="50";
        AdminUser bean = null;
        bean = new AdminUser();
        bean.loginId="TESTCLASS01";
        registForm.loginId="TESTTEST";
        registForm.password="TESTTEST";
        registForm.adminUserName="TESTTEST";
        registForm.email="TESTTEST";
        registForm.delFlg="0";
        System.out.println(adminUserService.registOrUpdateAdminUser(registForm, bean));
    }

}
