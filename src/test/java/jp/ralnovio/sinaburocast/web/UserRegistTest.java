/*
 * Covers three ways to become a member. testRegistByMail registers through the top page form and
 * checks the stored gender and password, the duplicate, mismatch and age errors, and a phone
 * sign-up stored under mb_email. testEmptyMailBatch sends blank mails to the registration address
 * over SMTP and runs the batch, which answers a new address with an invitation link and a known
 * one with its credentials. testOneClickRegist builds links with KeyHelper and checks a first use,
 * a repeat, an expired key and a malformed one.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import jp.ralnovio.sinaburocast.helper.KeyHelper;

/**
 * 会員登録: メールアドレスでの登録、空メールの返信バッチ、ワンクリック登録
 */
public class UserRegistTest extends MemberWebTestCase {

	public void testRegistByMail() throws Exception {
		String pc = "r3pc" + unique + "@example.com";
		// トップページの登録フォームの性別は 0 = 男性, 1 = 女性
		assertTrue(get("/").body().contains("value=\"1\">女性"));
		String[] member = regist(pc);
		assertEquals("1", value("select gender_cd from m_member where pc_email = ?", pc));
		// Matching on both columns shows that the mailed password is the stored one.
		assertEquals(member[0], value("select login_id from m_member where pc_email = ? and password = ?", pc, member[1]));
		assertTrue(get("/user/regist/registEnd").body().contains("仮登録完了"));

		HttpResponse<String> res = post("/user/regist/regist", "email", pc, "email1", pc);
		assertTrue(res.body().contains("このメールアドレスは既に登録されています。"));
		res = post("/user/regist/regist", "email", "a" + pc, "email1", "b" + pc);
		assertTrue(res.body().contains("メールアドレスと確認用メールアドレスが一致しません。"));
		// Birth year 2021 is refused by the age check.
		res = post("/user/regist/regist", "email", "c" + pc, "email1", "c" + pc, "genderCd", "1", "birthdayY", "2021",
				"birthdayM", "4", "birthdayD", "5");
		assertTrue(res.body().contains("年齢制限によりご登録いただけません。"));

		userAgent = PHONE;
		String mb = "r3mb" + unique + "@docomo.ne.jp";
		assertTrue(get("/user/regist/").body().contains("name=\"email1\""));
		// The phone form posts only the two address fields and still redirects.
		assertEquals(302, post("/user/regist/regist", "email", mb, "email1", mb).statusCode());
		String body = mails(mb).get(0)[1];
		// The phone sign-up is looked up by mb_email.
		assertEquals(find("ログインID：(\\w+)", body), value("select login_id from m_member where mb_email = ?", mb));
	}

	public void testEmptyMailBatch() throws Exception {
		String known = "b5old" + unique + "@example.com";
		String[] member = regist(known);
		String fresh = "b5new" + unique + "@example.com";
		// Called for its effect on the inbox before the two mails are sent; after the batch the
		// same call is expected to return nothing.
		mails("regist@localhost");
		sendEmptyMail(fresh);
		sendEmptyMail(known);

		assertEquals(200, get("/batch/memberRegister/emptyMail").statusCode());
		assertTrue(mails("regist@localhost").isEmpty());
		List<String[]> mails = mails(fresh);
		assertEquals("会員登録のご案内", mails.get(0)[0]);
		assertTrue(mails.get(0)[1].contains("/em/user/regist/oneClick?qUrlId1="));
		String body = mails(known).get(0)[1];
		assertTrue(body.contains("ログインID：" + member[0]) && body.contains("パスワード：" + member[1]));
		assertTrue(body.contains("/em/user/login/"));
	}

	public void testOneClickRegist() throws Exception {
		String email = "u4" + unique + "@example.com";
		// The same address with other arguments, used below, yields a key reported as expired.
		String key = new KeyHelper().encryptEmail(email, 3, 0, 0);
		HttpResponse<String> res = get("/user/regist/oneClick?qUrlId1=" + key);
		assertTrue(res.body().contains("会員登録が完了しました。"));
		String body = mails(email).get(0)[1];
		String loginId = find("ログインID：(\\w+)", body);
		assertTrue(res.body().contains(loginId));
		assertEquals(loginId, value("select login_id from m_member where pc_email = ?", email));

		userAgent = PHONE;
		// Reusing the key does not register again; it shows the already-registered page, and the
		// mail carries the same login ID.
		res = get("/user/regist/oneClick?qUrlId1=" + key);
		assertTrue(res.body().contains("既に登録されています") && res.body().contains("width=device-width"));
		assertTrue(mails(email).get(0)[1].contains("ログインID：" + loginId));

		res = get("/user/regist/oneClick?qUrlId1=" + new KeyHelper().encryptEmail(email, 0, 0, -1));
		assertTrue(res.body().contains("有効期限が切れています"));
		// A value that is not a valid key gives the malformed URL message.
		assertTrue(get("/user/regist/oneClick?qUrlId1=broken@").body().contains("登録用のURLが正しくありません。"));
	}

	/**
	 * Sends a blank text mail from the given address to regist@localhost through the SMTP server
	 * on localhost port 3025, where the batch then reads it.
	 */
	private static void sendEmptyMail(String from) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "localhost");
		props.put("mail.smtp.port", "3025");
		MimeMessage mail = new MimeMessage(Session.getInstance(props));
		mail.setFrom(new InternetAddress(from));
		mail.setRecipients(Message.RecipientType.TO, "regist@localhost");
		mail.setText("");
		Transport.send(mail);
	}
}
