/*
 * Registers two members and requests the password mail for an unknown address, for the first
 * member from a PC, and for the second with the phone user agent. It then follows each mail's
 * confirm link. The link must show that member's login ID and password the first time and report
 * itself invalid the second time, so each ticket works only once.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * パスワード確認メールとその確認リンク
 */
public class PasswordMailSendTest extends MemberWebTestCase {

	public void testPasswordMail() throws Exception {
		String firstMail = "u9a" + unique + "@example.com";
		String secondMail = "u9b" + unique + "@example.com";
		String[] first = regist(firstMail);
		String[] second = regist(secondMail);

		assertTrue(get("/user/passwordMailSend/").body().contains("name=\"email\""));
		// Prefixing "no" gives an address that is not registered.
		HttpResponse<String> res = post("/user/passwordMailSend/passwordRemain", "email", "no" + firstMail);
		assertTrue(res.body().contains("該当するデータが見つかりません。"));
		res = post("/user/passwordMailSend/passwordRemain", "email", firstMail);
		assertTrue(res.body().contains("送信完了"));
		userAgent = PHONE;
		post("/user/passwordMailSend/passwordRemain", "email", secondMail);

		for (String[] member : new String[][] {first, second}) {
			// get(0) is asserted to be the password mail, so the registration mail that regist
			// read is no longer returned here.
			String[] mail = mails(member == first ? firstMail : secondMail).get(0);
			assertEquals("パスワード確認URLのご送付", mail[0]);
			String ticket = find("confirm\\?qUrlId1=(\\w+)", mail[1]);
			res = get("/user/passwordMailSend/confirm?qUrlId1=" + ticket);
			assertTrue(res.body().contains("ログインID：" + member[0]) && res.body().contains("パスワード：" + member[1]));
			assertTrue(get("/user/passwordMailSend/confirm?qUrlId1=" + ticket).body().contains("このURLは無効か"));
		}
	}
}
