/*
 * Drives every public OrganizationService method except the CSV export against the app.dicon
 * database, in the order listed in suite(), and prints the results. The two methods with names
 * ending in Tx write data, and by S2Unit's convention they run in transactions that are rolled
 * back. Without that rollback, organizationShelfRegistTx with its empty import list would delete
 * every organization and point donation before getFindAllAndDonation runs. The JUnit 4 annotations
 * sit on JUnit 3 style overrides, and setUp loads app.dicon so the @Resource service can be
 * supplied.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.csv.OrganizationCsv;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Organization;
import jp.ralnovio.sinaburocast.form.admin.support.OrganizationSearchForm;

import junit.framework.TestSuite;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.seasar.dao.unit.S2DaoTestCase;

public class OrganizationServiceTest extends S2DaoTestCase {

	@Resource
	private OrganizationService organizationService;

	public OrganizationServiceTest(String string) {
		super(string);
	}

	public static TestSuite suite() {
		TestSuite suite = new TestSuite("OrganizationServiceTest");

		// The insert runs first, so the lookups that follow within the same suite run after it.
		suite.addTest(new OrganizationServiceTest("insertOrganizationTx"));
		suite.addTest(new OrganizationServiceTest("findById"));
		suite.addTest(new OrganizationServiceTest("findAllOrderById"));
		suite.addTest(new OrganizationServiceTest("findAllOrderByNo"));
		suite.addTest(new OrganizationServiceTest("findAllByPaging"));
		suite.addTest(new OrganizationServiceTest("organizationShelfRegistTx"));
		suite.addTest(new OrganizationServiceTest("getFindAllAndDonation"));


		return suite;
	}

	public void findById() {
		// The organization with ID 10 is assumed to exist, and a missing row prints as null.
		System.out.println(organizationService.findById(10));
	}

	public void insertOrganizationTx() {
		// No ID is set, because insertOrganization always assigns one from the sequence.
		Organization organization = new Organization();
		organization.organizationNo = 1;
		organization.organizationName = "TETE";
		organization.version= 0;
		System.out.println(organizationService.insertOrganization(organization,"TEST"));
	}

	public void findAllOrderById() {
		System.out.println(organizationService.findAllOrderById());
	}

	public void findAllOrderByNo() {
		System.out.println(organizationService.findAllOrderByNo());
	}

	public void findAllByPaging() {
		OrganizationSearchForm organizationSearchForm = new OrganizationSearchForm();
		// Page 1 is requested, and the service fills in the rest of the paging state from the
		// total count.
		organizationSearchForm.pageNo = 1;
		System.out.println(organizationService.findAllByPaging(organizationSearchForm));
	}

	public void organizationShelfRegistTx() {
		List<OrganizationCsv> organizationList = new ArrayList<OrganizationCsv>();
		AdminUser adminUserInfo = new AdminUser();
		adminUserInfo.loginId = "test";
		// An empty import list still deletes every organization and point donation and then
		// returns 0.
		System.out.println(organizationService.organizationShelfRegist(organizationList, adminUserInfo));
	}

	public void getFindAllAndDonation() {
		System.out.println(organizationService.getFindAllAndDonation());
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
		include("app.dicon");
	}

	@Override
	@After
	public void tearDown() throws Exception {
	}



}
