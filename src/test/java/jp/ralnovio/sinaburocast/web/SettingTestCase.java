package jp.ralnovio.sinaburocast.web;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 設定・サポート画面のテストの基底: 画面のトークンとJDBCでの確認。
 */
public abstract class SettingTestCase extends WebTestCase {

	/** テストごとに異なる値 */
	protected final String unique = String.valueOf(System.currentTimeMillis() % 100000000L);

	/** 画面のトークン(hidden)の値 */
	protected static String token(String body) {
		Matcher m = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]*)\"").matcher(body);
		assertTrue("no token", m.find());
		return m.group(1);
	}

	/** 1行目1列目の値(行がなければnull) */
	protected static Object queryOne(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params);
				ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** 更新SQLを実行します。 */
	protected static int update(String sql, Object... params) throws Exception {
		try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/sinaburocast", "sinaburocast",
				"sinaburocast");
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
