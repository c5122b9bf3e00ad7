/*
 * Base class for web tests that need members. regist signs up through the public form and reads
 * the credentials out of the first mail sent to the address, and login posts those credentials.
 * givePoints and member write member and point rows directly with SQL. regist and login go through
 * the HTTP helpers of WebTestCase, while givePoints and member touch only the database, so those
 * two can run before any login. A test usually calls regist first, then uses login or the onetime
 * ticket that regist returned.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 会員を扱うテストの基底: 会員登録(メールからログインID・パスワード・チケット)、ログイン、
 * ポイント付与、SQLで作る会員。
 */
public abstract class MemberWebTestCase extends WebTestCase {

	/** PCのトップページから登録し、届いたメールの {ログインID, パスワード, ワンタイムチケット} を返します。 */
	protected String[] regist(String email) throws Exception {
		HttpResponse<String> res = post("/user/regist/regist", "email", email, "email1", email, "genderCd", "1",
				"birthdayY", "1985", "birthdayM", "4", "birthdayD", "5");
		// Success is expected as a 302 redirect; a form shown again would mean the input was
		// rejected and no mail would be there for the next line to read.
		assertEquals(302, res.statusCode());
		// Takes the second element of the first mail for the address, which the patterns below
		// search as the body.
		String body = mails(email).get(0)[1];
		// Each value is captured as a run of word characters, so index 0 of the result is the
		// login ID, 1 the password and 2 the onetime ticket.
		return new String[] {find("ログインID：(\\w+)", body), find("パスワード：(\\w+)", body), find("onetimeTicket=(\\w+)", body)};
	}

	/** ログインしてマイページを返します。 */
	protected HttpResponse<String> login(String loginId, String password) throws Exception {
		return post("/user/login/auth", "loginId", loginId, "password", password);
	}

	/** 会員に pointGetDate(yyyyMMdd) の日付でポイントを付与します。 */
	protected static void givePoints(String loginId, int points, String pointGetDate) throws Exception {
		// Both statements match login_id with del_flg = 0, so an unknown or withdrawn login
		// changes nothing. The grant row and point_num must be raised together or the member total
		// would differ from the sum of the grants.
		update("insert into t_point_get (point_get_id, member_id, point_get_num, point_use_num, point_get_date, valid_flg, insert_id,"
				+ " insert_date, update_id, update_date) select nextval('point_get_id_seq'), member_id, ?, 0, ?, 1, 'test', now(), 'test', now()"
				+ " from m_member where login_id = ? and del_flg = 0", points, pointGetDate, loginId);
		update("update m_member set point_num = point_num + ? where login_id = ? and del_flg = 0", points, loginId);
	}

	/** 会員を1人作ります(10ポイント、登録日はinsertDate)。会員IDを返します。 */
	protected static int member(String loginId, String insertDate) throws Exception {
		// The ID is drawn from the sequence first so the same number can go into both the member
		// row and its grant row.
		int id = Integer.parseInt(value("select nextval('member_id_seq')"));
		value("insert into m_member (member_id, login_id, password, first_name, last_name, pc_email, gender_cd,"
				+ " birthday, point_num, valid_flg, del_flg, auth_fail_num, insert_id, insert_date, update_id,"
				+ " update_date) values (?, ?, 'pass1', '山田', '太郎', ?, 0, '19800405', 10, 1, 0, 0, 'test',"
				+ " cast(? as timestamp), 'test', now()) returning member_id",
				id, loginId, loginId + "@example.com", insertDate);
		// The 10-point grant matches point_num 10 in the member row, so the member total equals
		// the sum of its grants.
		value("insert into t_point_get (point_get_id, member_id, point_get_date, point_get_num, point_use_num,"
				+ " valid_flg, insert_id, insert_date, update_id, update_date) values (nextval('point_get_id_seq'),"
				+ " ?, '20260101', 10, 0, 1, 'test', now(), 'test', now()) returning point_get_id", id);
		return id;
	}

	/**
	 * insertDate goes through cast(? as timestamp), so 'now' gives a member registered at the
	 * current time.
	 */
	protected static int member(String loginId) throws Exception {
		return member(loginId, "now");
	}
}
