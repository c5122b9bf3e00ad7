package jp.ralnovio.sinaburocast.web;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * 会員を扱うテストの基底: 会員登録(メールからログインID・パスワード・チケット)、ログイン、メール受信、
 * トークン、ダウンロード、JDBCでのデータ作成と確認。
 */
public abstract class MemberWebTestCase extends WebTestCase {

	protected static final String PHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";

	/** 他の開発者と重ならない値 */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime();
	}

	/** PCのトップページから登録し、届いたメールの {ログインID, パスワード, ワンタイムチケット} を返します。 */
	protected String[] regist(String email) throws Exception {
		HttpResponse<String> res = post("/user/regist/regist", "email", email, "email1", email, "genderCd", "2",
				"birthdayY", "1985", "birthdayM", "4", "birthdayD", "5");
		assertEquals(302, res.statusCode());
		String body = mails(email).get(0)[1];
		return new String[] {find(body, "ログインID：(\\w+)"), find(body, "パスワード：(\\w+)"), find(body, "onetimeTicket=(\\w+)")};
	}

	/** ログインしてマイページを返します。 */
	protected HttpResponse<String> login(String loginId, String password) throws Exception {
		return post("/user/login/auth", "loginId", loginId, "password", password);
	}

	/** メールボックスの {件名, 本文} を読み、消します。 */
	protected List<String[]> mails(String address) throws Exception {
		Properties props = new Properties();
		props.put("mail.pop3.port", "3110");
		Store store = Session.getInstance(props).getStore("pop3");
		store.connect("localhost", address, "x");
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_WRITE);
		List<String[]> list = new ArrayList<String[]>();
		for (Message m : inbox.getMessages()) {
			list.add(new String[] {m.getSubject(), String.valueOf(m.getContent())});
			m.setFlag(javax.mail.Flags.Flag.DELETED, true);
		}
		inbox.close(true);
		store.close();
		return list;
	}

	protected static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	/** ページのStrutsトークン */
	protected static String token(String html) {
		Matcher m = Pattern.compile("TOKEN(?:\" value=\"|=)([0-9a-f]+)").matcher(html);
		assertTrue("token in page", m.find());
		return m.group(1);
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/sinaburocast", "sinaburocast", "sinaburocast");
	}

	protected static void sql(String sql, Object... params) throws Exception {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	/** 一行目の一列目を文字列で返します(行が無ければnull)。 */
	protected static String value(String sql, Object... params) throws Exception {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** 会員に pointGetDate(yyyyMMdd) の日付でポイントを付与します。 */
	protected static void givePoints(String loginId, int points, String pointGetDate) throws Exception {
		sql("insert into t_point_get (point_get_id, member_id, point_get_num, point_use_num, point_get_date, valid_flg, insert_id,"
				+ " insert_date, update_id, update_date) select nextval('point_get_id_seq'), member_id, ?, 0, ?, 1, 'test', now(), 'test', now()"
				+ " from m_member where login_id = ? and del_flg = 0", points, pointGetDate, loginId);
		sql("update m_member set point_num = point_num + ? where login_id = ? and del_flg = 0", points, loginId);
	}

	/** 他の開発者のデータと重ならない英数字 */
	protected static String uid() {
		return Long.toString(System.nanoTime() % 2000000000L, 36);
	}

	/** ダウンロード(Windows-31J)をGETして文字列にします。 */
	protected String download(String path) throws Exception {
		HttpResponse<byte[]> res = client.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("User-Agent", userAgent).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, res.statusCode());
		return new String(res.body(), Charset.forName("Windows-31J"));
	}

	/** 会員を1人作ります(10ポイント、登録日はinsertDate)。会員IDを返します。 */
	protected static int member(String loginId, String insertDate) throws Exception {
		int id = Integer.parseInt(value("select nextval('member_id_seq')"));
		value("insert into m_member (member_id, login_id, password, first_name, last_name, pc_email, gender_cd,"
				+ " birthday, point_num, valid_flg, del_flg, auth_fail_num, insert_id, insert_date, update_id,"
				+ " update_date) values (?, ?, 'pass1', '山田', '太郎', ?, 0, '19800405', 10, 1, 0, 0, 'test',"
				+ " cast(? as timestamp), 'test', now()) returning member_id",
				id, loginId, loginId + "@example.com", insertDate);
		value("insert into t_point_get (point_get_id, member_id, point_get_date, point_get_num, point_use_num,"
				+ " valid_flg, insert_id, insert_date, update_id, update_date) values (nextval('point_get_id_seq'),"
				+ " ?, '20260101', 10, 0, 1, 'test', now(), 'test', now()) returning point_get_id", id);
		return id;
	}

	protected static int member(String loginId) throws Exception {
		return member(loginId, "now");
	}
}
