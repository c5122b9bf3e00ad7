/*
 * Covers the organization bulk upload and the search screen. The first test uploads two rows as
 * Shift_JIS TSV and adds one member with a 30-point donation to the first organization. It then
 * checks the donation totals in the HTML list and in the quoted, tab-separated export, and checks
 * the clipboard endpoint. The second test uploads a file with one bad row and checks that nothing
 * is registered and that the result file marks each row OK or NG.
 */
package jp.ralnovio.sinaburocast.web;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.http.HttpResponse;

/**
 * 団体の一括登録と検索・TSV出力・クリップボード
 */
public class OrganizationTest extends WebTestCase {

	public void testShelfUploadThenSearch() throws Exception {
		adminLogin();
		HttpResponse<String> res = upload("/admin/support/organizationShelfRegist/organizationUpload", "file", "org.tsv",
				tsv("901\tOrg9a" + unique, "902\tOrg9b" + unique));
		assertTrue(res.body().contains("団体一括登録完了"));
		// No donation rows at all are expected before the insert below, so the totals checked
		// later can only come from this test.
		assertEquals(0L, queryOne("select count(*) from t_point_donation"));
		Object org = queryOne("select organization_id from m_organization where organization_name = ?", "Org9a" + unique);
		// The ID is taken from the sequence so the same value can be used for the member and for
		// the donation.
		int member = ((Long) queryOne("select nextval('member_id_seq')")).intValue();
		update("insert into m_member (member_id, login_id, birthday, point_num, del_flg, insert_id, insert_date, update_id,"
				+ " update_date) values (?, ?, '19800101', 0, 0, 'test', now(), 'test', now())", member, "org9" + unique);
		update("insert into t_point_donation (point_donation_id, member_id, organization_id, point_num, insert_id,"
				+ " insert_date, update_id, update_date) values (nextval('point_donation_id_seq'), ?, ?, 30, 'test', now(),"
				+ " 'test', now())", member, org);

		String page = get("/admin/support/organizationSearch/").body();
		assertTrue(page.contains("<td>901</td><td>Org9a" + unique + "</td><td>30</td>"));
		// The second organization has no donations and shows a total of 0.
		assertTrue(page.contains("<td>902</td><td>Org9b" + unique + "</td><td>0</td>"));
		String tsv = get("/admin/support/organizationSearch/csvOutput").body();
		// Export fields are double-quoted and tab-separated, and the donating member's ID and
		// login ID follow the total.
		assertTrue(tsv, tsv.contains("\"901\"\t\"Org9a" + unique + "\"\t\"30\"\t\"" + member + "\"\t\"org9" + unique + "\""));

		post("/admin/support/organizationSearch/setClipboard", "clipboard", "http://localhost:8080/em/" + unique);
		assertEquals("http://localhost:8080/em/" + unique,
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	public void testShelfUploadWithErrorRow() throws Exception {
		adminLogin();
		long before = (Long) queryOne("select count(*) from m_organization");
		HttpResponse<String> res = upload("/admin/support/organizationShelfRegist/organizationUpload", "file", "org.tsv",
				tsv("903\tOrg9c" + unique, "904\t"));
		assertTrue(res.body().contains("エラーのある行があるため登録しませんでした。"));
		assertTrue(res.body().contains("前回のアップロード結果: NG"));
		// One bad row blocks the whole file, so even the valid first row is not inserted.
		assertEquals(before, queryOne("select count(*) from m_organization"));
		String result = get("/admin/support/organizationShelfRegist/resultFileDownLoad").body();
		// The result file still lists the valid row as OK beside the NG row.
		assertTrue(result, result.contains("\"903\"\t\"Org9c" + unique + "\"\t\"OK\"") && result.contains("\"904\"\t\"\"\t\"NG\""));
		assertEquals(200, get("/admin/support/organizationShelfRegist/formatFileDownLoad").statusCode());
	}

	/**
	 * Builds the upload file: a header line, then the rows joined with CRLF and a trailing CRLF,
	 * encoded with the base class's SJIS charset.
	 */
	private static byte[] tsv(String... rows) throws Exception {
		return ("団体番号\t団体名\r\n" + String.join("\r\n", rows) + "\r\n").getBytes(SJIS);
	}
}
