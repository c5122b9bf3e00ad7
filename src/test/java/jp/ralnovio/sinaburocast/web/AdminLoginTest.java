/*
 * Web tests for admin login. An unauthenticated request to /admin/member/ is redirected to the
 * login page, a correct login shows the member search page and adds one SAU0001 operation-history
 * row, and after logout the member page redirects again. testLoginErrors checks the messages shown
 * for a wrong password and for an empty login ID.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 管理者ログイン・ログアウト
 */
public class AdminLoginTest extends WebTestCase {

	public void testLoginAndLogout() throws Exception {
		HttpResponse<String> res = get("/admin/member/");
		assertEquals(302, res.statusCode());
		assertTrue(res.headers().firstValue("Location").get().endsWith("/em/admin/login/"));

		long before = loginHistoryCount();
		res = post("/admin/login/auth", "loginId", "admin", "password", "admin123");
		assertEquals(200, res.statusCode());
		assertTrue(res.body().contains("会員検索"));
		assertEquals(before + 1, loginHistoryCount());
		assertEquals(200, get("/admin/member/").statusCode());

		assertEquals(302, get("/admin/login/logout").statusCode());
		assertEquals(302, get("/admin/member/").statusCode());
	}

	public void testLoginErrors() throws Exception {
		HttpResponse<String> res = post("/admin/login/auth", "loginId", "admin", "password", "wrong");
		assertTrue(res.body().contains("ログインIDまたはパスワードが正しくありません。"));

		res = post("/admin/login/auth", "loginId", "", "password", "admin123");
		assertTrue(res.body().contains("ログインIDを入力してください。"));
	}

	private long loginHistoryCount() throws Exception {
		return (Long) queryOne("select count(*) from t_operation_history where screen_id = 'SAU0001' and operation_type_id = 5");
	}
}
