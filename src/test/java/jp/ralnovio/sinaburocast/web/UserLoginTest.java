/*
 * Tests member login. The first test logs in with the onetime ticket, logs out, and checks that
 * the my page then redirects. It then checks a wrong and a right password, and a phone login with
 * an empty password. The second test gives one member a 120-point grant dated two years ago and a
 * 300-point grant dated today, adds a displayable enquete, and checks the totals and the enquete
 * on the my page for PC and phone.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 会員のログイン・ワンタイムチケットログイン・ログアウト、マイページ
 */
public class UserLoginTest extends MemberWebTestCase {

	public void testLoginOnetimeTicketAndLogout() throws Exception {
		String[] first = regist("u5a" + unique + "@example.com");
		String[] second = regist("u5b" + unique + "@example.com");

		// The ticket from the registration mail opens the edit page with the login ID already
		// filled in.
		HttpResponse<String> res = get("/user/login/?onetimeTicket=" + first[2]);
		assertTrue(res.body().contains("登録情報の変更") && res.body().contains("value=\"" + first[0] + "\""));
		res = get("/user/login/logout");
		assertTrue(res.headers().firstValue("Location").get().endsWith("/em/user/login/"));
		// After logout the my page redirects instead of rendering.
		assertEquals(302, get("/user/myPage/").statusCode());

		assertTrue(login(second[0], second[1] + "x").body().contains("ログインIDまたはパスワードが正しくありません。"));
		assertTrue(login(second[0], second[1]).body().contains("マイページ"));
		assertEquals(200, get("/user/myPage/").statusCode());

		userAgent = PHONE;
		assertTrue(get("/user/login/logout").statusCode() == 302 && get("/user/login/").body().contains("width=device-width"));
		assertTrue(login(first[0], "").body().contains("パスワードを入力してください。"));
		assertTrue(login(first[0], first[1]).body().contains("マイページ"));
	}

	public void testMyPage() throws Exception {
		String[] first = regist("u6a" + unique + "@example.com");
		String[] second = regist("u6b" + unique + "@example.com");
		Calendar expiring = Calendar.getInstance();
		// 120 + 300 = 420 is the expected total, and the grant from two years back is the one
		// reported as lapsing this month.
		expiring.add(Calendar.YEAR, -2);
		givePoints(first[0], 120, new SimpleDateFormat("yyyyMMdd").format(expiring.getTime()));
		givePoints(first[0], 300, new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
		String name = "u6enquete" + unique;
		// Dates from 2000 to 2099 with status 1 and disp_flg 1; both logins below expect to see
		// it.
		update("insert into m_enquete (enquete_id, enquete_name, point_num, start_date, end_date, status, del_flg, disp_flg, enquete_type,"
				+ " insert_id, insert_date, update_id, update_date) values (nextval('enquete_id_seq'), ?, 10, '20000101', '20991231', 1, 0, 1, 0,"
				+ " 'test', now(), 'test', now())", name);
		try {
			HttpResponse<String> res = login(first[0], first[1]);
			assertTrue(res.body().contains("お持ちのポイント: 420 ポイント"));
			assertTrue(res.body().contains("今月失効するポイント: 120 ポイント"));
			assertTrue(res.body().contains(name));

			get("/user/login/logout");
			userAgent = PHONE;
			res = login(second[0], second[1]);
			assertTrue(res.body().contains("お持ちのポイント: 0 ポイント") && res.body().contains(name));
			assertTrue(res.body().contains("width=device-width"));
		} finally {
			update("delete from m_enquete where enquete_name = ?", name);
		}
	}
}
