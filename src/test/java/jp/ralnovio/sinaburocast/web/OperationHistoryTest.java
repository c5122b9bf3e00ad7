/*
 * Creates a throwaway admin and logs in as that admin twice to produce history rows. It then
 * searches the operation history by today's date and that admin's ID and expects exactly two login
 * entries. It also checks both date validation messages. In finally the admin is only flagged as
 * deleted.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 操作履歴の検索
 */
public class OperationHistoryTest extends WebTestCase {

	public void testSearchByAdminAndDate() throws Exception {
		String loginId = "hist9" + unique;
		update("insert into m_admin_user (admin_user_id, login_id, password, admin_user_name, email, del_flg, insert_id,"
				+ " insert_date, update_id, update_date) values (nextval('admin_user_id_seq'), ?, 'pass9', ?, 'h@localhost',"
				+ " 0, 'test', now(), 'test', now())", loginId, "履歴" + unique);
		Object id = queryOne("select admin_user_id from m_admin_user where login_id = ?", loginId);
		try {
			for (int i = 0; i < 2; i++) {
				// The search below expects exactly one login row from each of these two posts.
				post("/admin/login/auth", "loginId", loginId, "password", "pass9");
			}
			assertTrue(get("/admin/setting/operationHistory/").body().contains("履歴" + unique));
			String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
			HttpResponse<String> res = post("/admin/setting/operationHistory/search/1", "searchFrom", today,
					"searchTo", today, "selectAdmin", id.toString());
			// Splitting on the row markup yields one more piece than there are matches, so length
			// - 1 counts the rows.
			assertEquals(2, res.body().split("<td>履歴" + unique + "</td><td>管理者ログイン</td>").length - 1);

			// Month 13 is an impossible date and triggers the format error.
			res = post("/admin/setting/operationHistory/search/1", "searchFrom", "2026/13/01", "searchTo", "",
					"selectAdmin", "0");
			assertTrue(res.body().contains("日付の形式が正しくありません。"));
			res = post("/admin/setting/operationHistory/search/1", "searchFrom", today, "searchTo", "2000/01/01",
					"selectAdmin", "0");
			assertTrue(res.body().contains("終了日は開始日以降の日付を指定してください。"));
		} finally {
			// Only del_flg is set, so the admin row and its history rows stay in the database.
			update("update m_admin_user set del_flg = 1 where admin_user_id = ?", id);
		}
	}
}
