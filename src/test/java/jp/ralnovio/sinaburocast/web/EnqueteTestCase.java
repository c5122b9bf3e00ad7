/*
 * Shared base for the enquete screen tests. It registers enquetes and questions through the admin
 * screens using the confirm-then-regist pattern with a token. It creates members directly in
 * m_member with a fixed password, and logs them in. setUp raises two sequences so that ids made
 * here stay clear of the rows used by service tests.
 */
package jp.ralnovio.sinaburocast.web;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * アンケートの画面テストの基底: 管理画面でのアンケート・設問登録、SQLで作る会員とそのログイン。
 */
public abstract class EnqueteTestCase extends WebTestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// the service tests write rows under fixed enquete and question ids (1, 10, 77): the enquetes and
		// questions made here take ids above them
		queryOne("select setval('enquete_id_seq', 100) where (select last_value from enquete_id_seq) < 100");
		queryOne("select setval('question_id_seq', 100) where (select last_value from question_id_seq) < 100");
	}

	/** 今日からdays日後(yyyy/MM/dd) */
	protected static String day(int days) {
		// For example, day(-1) gives yesterday and day(30) gives the date 30 days ahead, both as
		// yyyy/MM/dd.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	/** アンケートを登録し、そのIDを返します。 */
	protected String registEnquete(String name, int type, String start, String end) throws Exception {
		// eid 0 registers a new enquete. Each enquete is worth 10 points and is visible (dispFlg
		// 1).
		String[] fields = {"eid", "0", "enquete.enqueteName", name, "enquete.enqueteType", String.valueOf(type),
				"enquete.pointNum", "10", "enquete.startDate", start, "enquete.endDate", end, "enquete.dispFlg", "1",
				"enquete.endMessage", "ご回答ありがとうございました"};
		String body = post("/admin/enquete/enqueteRegist/enqueteConfirm", fields).body();
		List<String> params = new ArrayList<String>(List.of(fields));
		// The regist post repeats every confirm field and adds the token from the confirm page and
		// the submit button's name and value.
		params.addAll(List.of(TOKEN, token(body), "enqueteRegist", "登録"));
		body = post("/admin/enquete/enqueteRegist/", params.toArray(new String[0])).body();
		// The new id is read from the link to the question registration page on the result page.
		return find("questionRegistIndex\\?eid=(\\d+)", body);
	}

	/** 設問を登録し、確認画面の本文を返します。params は設問の項目(name, value ...)。 */
	protected String addQuestion(String eid, String... params) throws Exception {
		// qid 0 means a new question, and condRequiredQuestionNo 0 sets no condition on another
		// question.
		List<String> all = new ArrayList<String>(List.of("eid", eid, "qid", "0",
				"inputQuestion.condRequiredQuestionNo", "0"));
		all.addAll(List.of(params));
		if (!all.contains("selectCand")) {
			// the page always posts the select list's candidates (its confirm step reads them)
			all.addAll(List.of("selectCand", ""));
		}
		String body = post("/admin/enquete/enqueteRegist/questionEditConfirm", all.toArray(new String[0])).body();
		// Registration happens only when the confirm page is shown. On a validation error the
		// error page is returned unregistered, so callers can check the messages.
		if (body.contains("設問編集確認")) {
			assertTrue(post("/admin/enquete/enqueteRegist/questionEditRegist", TOKEN, token(body)).body()
					.contains("設問登録完了"));
		}
		return body;
	}

	/** 住所・氏名などすべてを登録済みの会員をSQLで作り、会員IDを返します(パスワードは pass1234)。 */
	protected int insertMember(String loginId, String email, int points) throws Exception {
		// The password is stored as given, so memberLogin can post pass1234. The row is complete
		// enough for the member to log in at once, and the generated member_id is returned.
		return ((Number) queryOne("insert into m_member (member_id, login_id, password, first_name, last_name, "
				+ "first_name_kana, last_name_kana, pc_email, zip_code, prefecture_id, city_name, area_name, telno, "
				+ "gender_cd, birthday, valid_flg, point_num, del_flg, insert_id, insert_date, update_id, update_date, "
				+ "version) values (nextval('member_id_seq'), ?, 'pass1234', '山田', '花子', 'ヤマダ', 'ハナコ', ?, "
				+ "'1000001', 13, '千代田区', '千代田1-1', '0312345678', 1, '19850401', 1, ?, 0, 'test', now(), "
				+ "'test', now(), 0) returning member_id", loginId, email, points)).intValue();
	}

	/** 会員でログインし、マイページの本文を返します。 */
	protected String memberLogin(String loginId) throws Exception {
		return post("/user/login/auth", "loginId", loginId, "password", "pass1234").body();
	}
}
