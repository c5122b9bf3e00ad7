/*
 * Web tests for enquete administration, built on the EnqueteTestCase helpers registEnquete,
 * addQuestion, day, find and token. They cover registration with a date-order error, updating the
 * point number and copying, adding one question for each control id 0 to 6 and then editing,
 * reordering and deleting them, searching and deleting enquetes and coming back from the result
 * screen, and the admin and member notify mail settings. Each step posts a screen and checks
 * either a message in the returned HTML or the stored row.
 */
package jp.ralnovio.sinaburocast.web;

import java.util.ArrayList;
import java.util.List;

/**
 * アンケートの登録・更新・コピー、設問、検索・削除、メール設定
 */
public class EnqueteAdminTest extends EnqueteTestCase {

	public void testRegistUpdateCopy() throws Exception {
		adminLogin();
		String name = "enq" + unique;
		// Start day(5) and end day(1) put the end before the start, which triggers the date-order
		// error.
		String body = post("/admin/enquete/enqueteRegist/enqueteConfirm", "eid", "0", "enquete.enqueteName", name,
				"enquete.enqueteType", "0", "enquete.pointNum", "10", "enquete.startDate", day(5),
				"enquete.endDate", day(1), "enquete.dispFlg", "1").body();
		assertTrue(body.contains("終了日は開始日以降の日付を指定してください。"));

		String eid = registEnquete(name, 0, day(-1), day(30));
		// The registered enquete is stored with status 1, while the copy made below gets 0.
		assertEquals(1, queryOne("select status from m_enquete where enquete_id = ?", Integer.parseInt(eid)));

		assertTrue(get("/admin/enquete/enqueteRegist/?eid=" + eid).body().contains("value=\"" + name + "\""));
		String[] fields = {"eid", eid, "enquete.enqueteName", name, "enquete.enqueteType", "0", "enquete.pointNum",
				"20", "enquete.startDate", day(-1), "enquete.endDate", day(30), "enquete.dispFlg", "1"};
		body = post("/admin/enquete/enqueteRegist/enqueteConfirm", fields).body();
		// copyOf adds four empty slots, filled with the token and the enqueteUpdate button so that
		// posting to the registration root updates the enquete.
		String[] update = java.util.Arrays.copyOf(fields, fields.length + 4);
		update[fields.length] = TOKEN;
		update[fields.length + 1] = token(body);
		update[fields.length + 2] = "enqueteUpdate";
		update[fields.length + 3] = "更新";
		assertTrue(post("/admin/enquete/enqueteRegist/", update).body().contains("アンケート登録完了"));
		// point_num now holds the 20 sent in the second post.
		assertEquals(20, queryOne("select point_num from m_enquete where enquete_id = ?", Integer.parseInt(eid)));

		assertTrue(get("/admin/enquete/enqueteRegist/enqueteCopy?eid=" + eid).body().contains("コピー" + name));
		assertEquals(0, queryOne("select status from m_enquete where enquete_name = ?", "コピー" + name));
	}

	public void testQuestionsOfEachControl() throws Exception {
		adminLogin();
		String eid = registEnquete("q" + unique, 0, day(-1), day(30));
		// An empty question name is rejected before anything is stored.
		assertTrue(addQuestion(eid, "inputQuestion.questionName", "", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "3").contains("設問名を入力してください。"));
		addQuestion(eid, "inputQuestion.questionName", "色", "inputQuestion.requiredFlg", "1",
				"inputQuestion.controlId", "0", "radioAdminText", "赤", "radioAdminText", "青",
				"radioColumnCount", "3");
		addQuestion(eid, "inputQuestion.questionName", "趣味", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "1", "checkAdminText", "読書", "checkAdminText", "旅行",
				"checkDefault", "0", "checkDefault", "1", "checkMinSelectNum", "0", "checkMaxSelectNum", "2");
		addQuestion(eid, "inputQuestion.questionName", "果物", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "2", "selectCand", "りんご\r\nみかん");
		addQuestion(eid, "inputQuestion.questionName", "感想", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "3", "areaCols", "40", "areaRows", "5", "areaMaxCount", "500");
		addQuestion(eid, "inputQuestion.questionName", "郵便番号", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "4", "textSize", "10", "textMinLength", "0", "textMaxLength", "7",
				"textSeigen", "5");
		addQuestion(eid, "inputQuestion.questionName", "誕生日", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "5", "dateFrom", "1900/01/01", "dateTo", day(0));
		addQuestion(eid, "inputQuestion.questionName", "所属", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "6");
		int e = Integer.parseInt(eid);
		// Control ids joined in question order give "0123456", one question for each control, in
		// the order they were added.
		assertEquals("0123456", queryOne("select string_agg(control_id::text, '' order by question_no) "
				+ "from m_question where enquete_id = ?", e));
		// 2 radio, 2 checkbox and 2 select lines give 6 answers; 10 means one answer row for each
		// of the other four questions.
		assertEquals(10L, queryOne("select count(*) from m_answer where enquete_id = ?", e));

		int q1 = (Integer) queryOne("select question_id from m_question where enquete_id = ? and question_no = 1", e);
		int q2 = (Integer) queryOne("select question_id from m_question where enquete_id = ? and question_no = 2", e);
		// the radio question's stored column count shows on its edit screen, also in a new session
		newSession();
		adminLogin();
		assertTrue(get("/admin/enquete/enqueteRegist/questionEditFromQuestionList?qid=" + q1).body()
				.contains("name=\"radioColumnCount\" value=\"3\""));
		String body = get("/admin/enquete/enqueteRegist/questionEditFromQuestionList?qid=" + q2).body();
		assertTrue(body.contains("value=\"趣味\""));
		// The edit post sends back the hidden insId and insertDate and the two existing answer
		// ids, each found by the label text just before it on the edit page.
		body = post("/admin/enquete/enqueteRegist/questionEditConfirm", "eid", eid, "qid", String.valueOf(q2),
				"inputQuestion.insId", find("name=\"inputQuestion.insId\" value=\"([^\"]*)\"", body),
				"inputQuestion.insertDate", find("name=\"inputQuestion.insertDate\" value=\"([^\"]*)\"", body),
				"inputQuestion.condRequiredQuestionNo", "0", "inputQuestion.questionName", "趣味(複数可)",
				"inputQuestion.requiredFlg", "0", "inputQuestion.controlId", "1", "checkAdminText", "読書",
				"checkAdminText", "旅行", "checkAsnwerIdList", find("読書\"><[^>]*value=\"(\\d+)\"", body),
				"checkAsnwerIdList", find("旅行\"><[^>]*value=\"(\\d+)\"", body),
				"checkDefault", "0", "checkDefault", "0", "checkMinSelectNum", "0",
				"checkMaxSelectNum", "2", "selectCand", "").body();
		// The change is saved only by this second post, which carries the confirm page's token.
		post("/admin/enquete/enqueteRegist/questionEditRegist", TOKEN, token(body));
		assertEquals("趣味(複数可)", queryOne("select question_name from m_question where question_id = ?", q2));

		// ids lists questions 3 to 7 in order, so the full new order is q2, q1, then the rest.
		String ids = (String) queryOne("select string_agg(question_id::text, ',' order by question_no) "
				+ "from m_question where enquete_id = ? and question_no > 2", e);
		List<String> sort = new ArrayList<String>(List.of("eid", eid));
		for (String id : (q2 + "," + q1 + "," + ids).split(",")) {
			sort.addAll(List.of("questionNoSortOld", id, "questionNoSort", id));
		}
		// Sending one question while seven exist triggers the count-mismatch error and leaves q2
		// at number 2.
		body = post("/admin/enquete/enqueteRegist/questionUpdate", "eid", eid, "questionNoSortOld", "" + q2,
				"questionNoSort", "" + q2).body();
		assertTrue(body.contains("設問の数が画面を開いた際と相違があります。"));
		assertEquals(2, queryOne("select question_no from m_question where question_id = ?", q2));
		post("/admin/enquete/enqueteRegist/questionUpdate", sort.toArray(new String[0]));
		// After the full reorder q2 becomes question 1.
		assertEquals(1, queryOne("select question_no from m_question where question_id = ?", q2));
		// q1 is only flagged deleted, and the returned list no longer shows its name.
		body = post("/admin/enquete/enqueteRegist/questionUpdate", "eid", eid, "delQuestionIdList", "" + q1).body();
		assertEquals(1, queryOne("select del_flg from m_question where question_id = ?", q1));
		assertFalse(body.contains(">色<"));
	}

	public void testSearchAndDelete() throws Exception {
		adminLogin();
		String eid = registEnquete("s" + unique + "a", 0, day(-1), day(30));
		String other = registEnquete("s" + unique + "b", 1, day(-1), day(30));
		// From day(30) to day(-1) is reversed, so the search is refused with the date-order
		// message.
		String body = post("/admin/enquete/enqueteSearch/search/1", "enqueteName", "s" + unique,
				"operationTermFrom", day(30), "operationTermTo", day(-1)).body();
		assertTrue(body.contains("終了日は開始日以降の日付を指定してください。"));
		body = post("/admin/enquete/enqueteSearch/search/1", "enqueteName", "s" + unique, "operationTermFrom", "",
				"operationTermTo", "").body();
		assertTrue(body.contains("s" + unique + "a") && body.contains("s" + unique + "b"));

		// The delete request returns the refreshed list, which still shows the other enquete.
		body = get("/admin/enquete/enqueteSearch/enqueteDelete?eid=" + eid).body();
		assertFalse(body.contains("s" + unique + "a"));
		assertTrue(body.contains("s" + unique + "b"));
		assertEquals(1, queryOne("select del_flg from m_enquete where enquete_id = ?", Integer.parseInt(eid)));
		// 結果画面から戻ると直前の検索が出ます
		get("/admin/enquete/enqueteResult/?eid=" + other);
		body = get("/admin/enquete/enqueteResult/backToEnqueteSearch").body();
		assertTrue(body.contains("value=\"s" + unique + "\"") && body.contains("s" + unique + "b"));
	}

	public void testMailSetting() throws Exception {
		adminLogin();
		String eid = registEnquete("m" + unique, 0, day(-1), day(30));
		// Admin notification is turned on without adminNotifyMailSendTo, which triggers the
		// missing address error.
		String body = post("/admin/enquete/enqueteMailSetting/confirm", "eid", eid, "adminNotifyMailSendFlg", "1",
				"adminSubject", "回答通知", "adminMailBody", "回答がありました", "memberNotifyMailSendFlg", "0").body();
		assertTrue(body.contains("送信先メールアドレスを入力してください。"));

		String[] fields = {"eid", eid, "adminNotifyMailSendFlg", "1", "adminNotifyMailSendTo", "a" + unique
				+ "@example.com", "adminSubject", "回答通知", "adminMailBody", "回答がありました", "memberNotifyMailSendFlg",
				"1", "memberSubject", "回答のお礼", "memberMailBody", "ありがとうございました"};
		body = post("/admin/enquete/enqueteMailSetting/confirm", fields).body();
		assertTrue(body.contains("アンケートメール設定確認"));
		// Two slots are added for the token taken from the confirm page.
		String[] regist = java.util.Arrays.copyOf(fields, fields.length + 2);
		regist[fields.length] = TOKEN;
		regist[fields.length + 1] = token(body);
		assertTrue(post("/admin/enquete/enqueteMailSetting/regist", regist).body().contains("メール設定を保存しました"));
		int e = Integer.parseInt(eid);
		// The admin and member settings are stored in separate tables, both keyed by enquete_id.
		assertEquals("a" + unique + "@example.com",
				queryOne("select notify_mail_send_to from t_admin_notify_mail where enquete_id = ?", e));
		assertEquals("回答のお礼", queryOne("select subject from t_member_notify_mail where enquete_id = ?", e));
		assertTrue(get("/admin/enquete/enqueteMailSetting/?eid=" + eid).body().contains("ありがとうございました"));
	}
}
