/*
 * Web test that registers two admin users, checks the duplicate login ID error, renames the second
 * user and deletes both, checking the table after each step. regist loads the registration screen,
 * posts confirm, then posts regist with the token taken from the confirm page.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 管理者ユーザの登録・更新・削除
 */
public class AdminUserTest extends WebTestCase {

	public void testRegistUpdateDelete() throws Exception {
		adminLogin();
		String a = "adm9a" + unique, b = "adm9b" + unique;
		regist("", a, "", "一人目");
		regist("", b, "", "二人目");
		Integer idB = (Integer) queryOne("select admin_user_id from m_admin_user where login_id = ?", b);
		// 一覧はID順に20件ずつ: 新しい行は最後のページ
		long last = ((Long) queryOne("select count(*) from m_admin_user where del_flg = 0") + 19) / 20;
		assertTrue(get("/admin/setting/adminSearch/search/" + last).body().contains(b));

		// 使用中のログインID
		HttpResponse<String> res = post("/admin/setting/adminRegist/confirm", "adminUserId", "", "clickedLoginId", "",
				"loginId", a, "password", "pass9", "adminUserName", "三人目", "email", "c@localhost");
		assertTrue(res.body().contains("このログインIDは既に使用されています。"));

		// With idB and clickedLoginId set to b, the same screens change the existing row, as the
		// name check by idB shows.
		regist(idB.toString(), b, b, "二人目改");
		assertEquals("二人目改", queryOne("select admin_user_name from m_admin_user where admin_user_id = ?", idB));

		for (String loginId : new String[] {a, b}) {
			Object id = queryOne("select admin_user_id from m_admin_user where login_id = ?", loginId);
			assertFalse(get("/admin/setting/adminSearch/delete?adminUserId=" + id).body().contains(loginId));
			// Deletion only sets del_flg to 1; the row stays in the table.
			assertEquals(1, queryOne("select del_flg from m_admin_user where admin_user_id = ?", id));
		}
	}

	private void regist(String adminUserId, String loginId, String clicked, String name) throws Exception {
		assertTrue(post("/admin/setting/adminRegist/", "adminUserId", adminUserId, "loginId", clicked).body()
				.contains("value=\"" + clicked + "\""));
		HttpResponse<String> res = post("/admin/setting/adminRegist/confirm", "adminUserId", adminUserId,
				"clickedLoginId", clicked, "delFlg", "0", "loginId", loginId, "password", "pass9",
				"adminUserName", name, "email", loginId + "@localhost");
		assertTrue(res.body().contains("管理者登録確認"));
		res = post("/admin/setting/adminRegist/regist", TOKEN, token(res.body()));
		assertTrue(res.body().contains("管理者登録完了"));
	}
}
