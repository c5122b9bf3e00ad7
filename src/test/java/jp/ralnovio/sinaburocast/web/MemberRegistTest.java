/*
 * Tests the admin member screens: a postal code lookup popup, a two-step registration with
 * validation and double-submit protection, an edit that withdraws a member and changes their
 * points, and a delete by link with a token. Each screen is driven through form, which builds the
 * shared input fields, and results are checked by SQL.
 */
package jp.ralnovio.sinaburocast.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 会員登録と確認、住所検索ポップアップ、会員編集と削除
 */
public class MemberRegistTest extends MemberWebTestCase {

	/** 入力画面の項目 */
	private static String[] form(String memberId, String loginId, String password2, String point,
			String withDraw, String before) {
		// before is the login id the member had when the form was opened. An empty value (a new
		// member) also leaves pcEmailBefore empty.
		List<String> f = new ArrayList<String>(Arrays.asList("memberId", memberId, "loginId", loginId,
				"password", "pass1", "password2", password2,
				"firstName", "山田", "lastName", "花子", "firstNameKana", "ヤマダ", "lastNameKana", "ハナコ",
				"pcEmail", loginId + "@example.com", "mbEmail", "", "zipCode", "2720001", "prefectureId", "12",
				"cityName", "市川市", "areaName", "八幡1-1", "buildingName", "", "telNo", "0471234567", "genderCd", "1",
				"birthdayY", "1980", "birthdayM", "4", "birthdayD", "5", "memo", "メモ", "point", point,
				"loginIdBefore", before, "pcEmailBefore", before.isEmpty() ? "" : before + "@example.com",
				"mbEmailBefore", "", "withDrawFlgBefore", "0"));
		// A null withDraw leaves the withdrawal field out of the post entirely.
		if (withDraw != null) {
			f.addAll(Arrays.asList("withDrawFlg", withDraw));
		}
		return f.toArray(new String[0]);
	}

	public void testRegist() throws Exception {
		String p = "r" + unique;
		// The postal code is built from 9 and System.nanoTime, so each run adds its own
		// m_postalcode row.
		String zip = "9" + (System.nanoTime() % 100000 + 100000);
		value("insert into m_postalcode (postalcode_id, postalcode, prefecture, city, area, insert_id, insert_date,"
				+ " update_id, update_date) values (nextval('postalcode_id_seq'), ?, '千葉県', '市川市', ?, 'test',"
				+ " now(), 'test', now()) returning postalcode_id", zip, "八幡" + p);
		adminLogin();

		// The lookup receives only the first six characters and must still find the code, with 千葉県
		// shown as prefecture 12.
		String body = get("/admin/member/memberRegist/addrSearch?zipCode=" + zip.substring(0, 6)).body();
		assertTrue(body.contains("data-zip=\"" + zip + "\" data-pref=\"12\" data-city=\"市川市\" data-area=\"八幡" + p));

		assertTrue(get("/admin/member/memberRegist/").body().contains("name=\"point\" value=\"0\""));
		body = post("/admin/member/memberRegist/memberConfirm", form("", "", "pass1", "5", null, "")).body();
		assertTrue(body.contains("ログインIDを入力してください。"));
		body = post("/admin/member/memberRegist/memberConfirm", form("", p + "a", "pass2", "5", null, "")).body();
		assertTrue(body.contains("パスワードと確認用パスワードが一致しません。"));

		String token = null;
		for (String login : new String[] { p + "a", p + "b" }) {
			body = post("/admin/member/memberRegist/memberConfirm", form("", login, "pass1", "5", null, "")).body();
			assertTrue(body.contains("<td>" + login + "@example.com</td>"));
			token = token(body);
			assertTrue(post("/admin/member/memberRegist/memberRegist", TOKEN, token).body().contains("会員を登録しました。"));
			// 1980/4/5 is stored as 19800405. The 5 points appear both on the member and as the
			// sum of t_point_get, and the Ichikawa address sets local_city_flg 1.
			assertEquals("19800405,5,1,5", value("select birthday || ',' || point_num || ',' || local_city_flg || ','"
					+ " || (select sum(point_get_num) from t_point_get g where g.member_id = m.member_id) from m_member m"
					+ " where login_id = ?", login));
		}
		// Posting the last token again is caught as a double submission.
		assertTrue(post("/admin/member/memberRegist/memberRegist", TOKEN, token).body().contains("二重送信"));
	}

	public void testEditAndDelete() throws Exception {
		String p = "e" + unique;
		int a = member(p + "a");
		int b = member(p + "b");
		adminLogin();

		String body = get("/admin/member/memberEdit/?memberId=" + a).body();
		assertTrue(body.contains("name=\"loginId\" value=\"" + p + "a\""));
		body = post("/admin/member/memberEdit/confirm", form("" + a, p + "a", "pass2", "30", "1", p + "a")).body();
		assertTrue(body.contains("パスワードと確認用パスワードが一致しません。"));
		body = post("/admin/member/memberEdit/confirm", form("" + a, p + "a", "pass1", "30", "1", p + "a")).body();
		assertTrue(body.contains("<td>退会</td>"));
		body = post("/admin/member/memberEdit/editRegist", TOKEN, token(body)).body();
		assertTrue(body.contains("会員情報を更新しました。"));
		// After withdrawal, del_flg is 1 and valid_flg is 0. Points and the t_point_get sum are
		// both 30, and one t_member_withdraw row exists.
		assertEquals("花子,30,1,0,30,1", value("select last_name || ',' || point_num || ',' || del_flg || ',' || valid_flg"
				+ " || ',' || (select sum(point_get_num) from t_point_get g where g.member_id = m.member_id)"
				+ " || ',' || (select count(*) from t_member_withdraw w where w.member_id = m.member_id)"
				+ " from m_member m where member_id = ?", a));

		body = get("/admin/member/memberEdit/?memberId=" + b).body();
		// The delete is a GET that carries the token read from the edit page.
		body = get("/admin/member/memberEdit/deleteMember?memberId=" + b + "&" + TOKEN + "=" + token(body)).body();
		assertTrue(body.contains("会員を削除しました。"));
		// The expected ",2,0" needs login_id to be an empty string rather than null, because ||
		// with a null gives null in PostgreSQL. It also needs del_flg 2, valid_flg 0 and no PC
		// email.
		assertEquals(",2,0", value("select login_id || ',' || del_flg || ',' || valid_flg || coalesce(pc_email, '')"
				+ " from m_member where member_id = ?", b));
	}
}
