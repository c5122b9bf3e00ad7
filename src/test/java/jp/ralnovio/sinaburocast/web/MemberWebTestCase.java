package jp.ralnovio.sinaburocast.web;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会員管理(A2〜A10, B6, B7)のテストの基底クラス: トークンの取り出し、JDBCでのデータ作成と確認。
 */
public abstract class MemberWebTestCase extends WebTestCase {

	/** 他の開発者のデータと重ならない英数字 */
	protected static String uid() {
		return Long.toString(System.nanoTime() % 2000000000L, 36);
	}

	/** ページのStrutsトークン */
	protected static String token(String html) {
		Matcher m = Pattern.compile("TOKEN(?:\" value=\"|=)([0-9a-f]+)").matcher(html);
		assertTrue("token in page", m.find());
		return m.group(1);
	}

	/** ダウンロード(Windows-31J)をGETして文字列にします。 */
	protected String download(String path) throws Exception {
		HttpResponse<byte[]> res = client.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("User-Agent", userAgent).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, res.statusCode());
		return new String(res.body(), Charset.forName("Windows-31J"));
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/sinaburocast", "sinaburocast",
				"sinaburocast");
	}

	/** 1行目1列目の値(行がなければnull) */
	protected static String value(String sql, Object... params) throws Exception {
		try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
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
