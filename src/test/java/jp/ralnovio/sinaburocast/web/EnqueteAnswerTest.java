/*
 * Tests answering an enquete on the member site and through a mail key, and what follows from the
 * answers: points, notification mails, the member result pages, the admin result page and CSV, and
 * the summary batch. Most tests start with answeredEnquete, which builds one answered enquete and
 * keeps its id, name and the two login ids in static fields, so later tests reuse it. Only the
 * first caller pays for the setup. testDonation and the empty-enquete parts of the admin and batch
 * tests register enquetes of their own.
 */
package jp.ralnovio.sinaburocast.web;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;

import jp.ralnovio.sinaburocast.helper.KeyHelper;

/**
 * アンケートへの回答と寄付、会員向けの結果、管理者の結果・CSV、集計バッチ
 */
public class EnqueteAnswerTest extends EnqueteTestCase {

	/** 2人の会員が回答したアンケート(最初に使うテストが作ります) */
	private static String eid;

	/**
	 * Name of the shared enquete; it is also the local part of the address that receives the admin
	 * notification mail.
	 */
	private static String name;

	/**
	 * Login id of member A, who answers through the site.
	 */
	private static String loginA;

	/**
	 * Login id of member B, who answers through the mail key without logging in.
	 */
	private static String loginB;

	/**
	 * ラジオ(必須)・チェックボックス・テキストの設問と通知メールを持つアンケートを登録し、
	 * 会員Aがサイトから(必須の設問を一度空けて)、会員Bがメールのキーから回答します。
	 */
	private void answeredEnquete() throws Exception {
		// eid is set only on the last line, so if an assertion fails partway, eid stays null and
		// the next caller runs the whole setup again.
		if (eid != null) {
			return;
		}
		// The session saved here is the one adminLogin logs into; it is put back at the end, after
		// the member sessions below, so callers get the admin session back.
		HttpClient own = client;
		adminLogin();
		name = "ans" + unique;
		// Enquete type 0, open from yesterday to 30 days ahead, worth 10 points per answer (the
		// value registEnquete sets).
		String id = registEnquete(name, 0, day(-1), day(30));
		// Q1 is a required radio question (controlId 0) with two options, 赤 and 青.
		addQuestion(id, "inputQuestion.questionName", "色", "inputQuestion.requiredFlg", "1",
				"inputQuestion.controlId", "0", "radioAdminText", "赤", "radioAdminText", "青");
		// Q2 is an optional checkbox question (controlId 1) allowing up to two of its two options.
		addQuestion(id, "inputQuestion.questionName", "趣味", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "1", "checkAdminText", "読書", "checkAdminText", "旅行",
				"checkDefault", "0", "checkDefault", "0", "checkMinSelectNum", "0", "checkMaxSelectNum", "2");
		// Q3 is an optional text question (controlId 4), at most 20 characters.
		addQuestion(id, "inputQuestion.questionName", "一言", "inputQuestion.requiredFlg", "0",
				"inputQuestion.controlId", "4", "textSize", "20", "textMinLength", "0", "textMaxLength", "20",
				"textSeigen", "0");
		// Turns on both the admin notification and the member thank-you mail; the last two slots
		// stay empty until the token name and value are known.
		String[] mail = {"eid", id, "adminNotifyMailSendFlg", "1", "adminNotifyMailSendTo", name + "@example.com",
				"adminSubject", "回答通知", "adminMailBody", "回答がありました", "memberNotifyMailSendFlg", "1",
				"memberSubject", "回答のお礼", "memberMailBody", "ご回答ありがとうございました", "", ""};
		mail[mail.length - 2] = TOKEN;
		// The regist step needs the token issued by the confirm page, so the confirm response is
		// parsed first and the same array is posted again.
		mail[mail.length - 1] = token(post("/admin/enquete/enqueteMailSetting/confirm", mail).body());
		assertTrue(post("/admin/enquete/enqueteMailSetting/regist", mail).body().contains("メール設定を保存しました"));

		loginA = "a" + unique;
		loginB = "b" + unique;
		// A starts at 100 points and B at 50; with 10 points per answer they should end at 110 and
		// 60.
		insertMember(loginA, loginA + "@example.com", 100);
		int memberB = insertMember(loginB, loginB + "@example.com", 50);

		newSession();
		memberLogin(loginA);
		// Option ids are generated, so the value for 青 and the field name of the 読書 checkbox are
		// read from the form HTML.
		String body = get("/user/enquete/?eid=" + id).body();
		String blue = find("value=\"(\\d+)\">青<", body);
		String reading = find("name=\"(questionList\\[1\\]\\.answerList\\[\\d+\\]\\.answerIdValue)\" value=\"\\d+\">読書",
				body);
		// The first confirm leaves the required Q1 empty and must come back with its error
		// message.
		body = post("/user/enquete/confirm", "questionList[2].answerList[0].answerIdValue", "こんにちは").body();
		assertTrue(body.contains("Q1を入力してください。"));
		body = post("/user/enquete/confirm", "questionList[0].answerList[0].answerIdValue", blue, reading, "1",
				"questionList[2].answerList[0].answerIdValue", "こんにちは").body();
		assertTrue(body.contains("<dd>青</dd>"));
		assertTrue(post("/user/enquete/regist", TOKEN, token(body)).body()
				.contains("ご回答ありがとうございました"));

		newSession();
		// The key built from B's member id and the enquete id opens the form with no login; it is
		// URL-encoded because the encrypted text can contain characters that are not safe in a
		// query string.
		String key = new KeyHelper().encrypt(memberB, Integer.parseInt(id), 1, 0, 0);
		body = get("/user/enquete/?qUrlId=" + URLEncoder.encode(key, StandardCharsets.UTF_8)).body();
		String red = find("value=\"(\\d+)\">赤<", body);
		// B picks 赤, skips the optional checkbox and answers the text question.
		body = post("/user/enquete/confirm", "questionList[0].answerList[0].answerIdValue", red,
				"questionList[2].answerList[0].answerIdValue", "さようなら").body();
		assertTrue(post("/user/enquete/regist", TOKEN, token(body)).body()
				.contains("ご回答ありがとうございました"));
		client = own;
		eid = id;
	}

	public void testAnswerFromSiteAndMail() throws Exception {
		answeredEnquete();
		// 100 + 10 = 110 for A and 50 + 10 = 60 for B.
		assertTrue(memberLogin(loginA).contains("お持ちのポイント: 110 ポイント"));
		newSession();
		assertTrue(memberLogin(loginB).contains("お持ちのポイント: 60 ポイント"));
		// Two distinct members, even though each answer can span several reply rows.
		assertEquals(2L, queryOne("select count(distinct member_id) from t_reply where enquete_id = ?",
				Integer.parseInt(eid)));
		// Each mail is a list of lines; the first two lines of A's mail are the subject and body
		// set in the mail settings.
		assertTrue(String.join("\n", mails(loginA + "@example.com").get(0)).startsWith("回答のお礼\nご回答ありがとうございました"));
		assertTrue(String.join("\n", mails(loginB + "@example.com").get(0)).contains("/em/user/enqResultList/enqLink?enqId="));
		// The admin mail for B's answer is expected to hold A's 青 as well as B's さようなら.
		String admin = pop(name + "@example.com");
		assertTrue(admin.contains("色: 青") && admin.contains("一言: さようなら"));
	}

	/**
	 * Type 2 is registered with an organization so that members can donate points. A donation of
	 * 15 is refused because it is not a multiple of 10. A donation of 30 is accepted and is
	 * recorded against that organization, so the member's 100 points drop to 70.
	 */
	public void testDonation() throws Exception {
		adminLogin();
		String id = registEnquete("don" + unique, 2, day(-1), day(30));
		// The organization is inserted by SQL, and its generated id is read back through
		// returning.
		int org = ((Number) queryOne("insert into m_organization (organization_id, organization_no, "
				+ "organization_name, insert_id, insert_date, update_id, update_date, version) values "
				+ "(nextval('organization_id_seq'), 900, ?, 'test', now(), 'test', now(), 0) returning organization_id",
				"org" + unique)).intValue();
		int member = insertMember("d" + unique, "d" + unique + "@example.com", 100);
		newSession();
		// After login, the member's page lists the new enquete as a link carrying its eid.
		assertTrue(memberLogin("d" + unique).contains("?eid=" + id + "\">don" + unique));
		assertTrue(get("/user/enquete/?eid=" + id).body().contains("org" + unique));
		String body = post("/user/enquete/confirm", "questionList[0].answerList[0].answerIdValue", "15",
				"questionList[1].answerList[0].answerIdValue", "" + org).body();
		assertTrue(body.contains("10ポイント単位で入力してください。"));
		body = post("/user/enquete/confirm", "questionList[0].answerList[0].answerIdValue", "30",
				"questionList[1].answerList[0].answerIdValue", "" + org).body();
		assertTrue(body.contains("org" + unique));
		post("/user/enquete/registOrganization", TOKEN, token(body));
		assertEquals(30, queryOne("select point_num from t_point_donation where member_id = ? and organization_id = ?",
				member, org));
		assertTrue(get("/user/myPage/").body().contains("お持ちのポイント: 70 ポイント"));
		// an id no enquete has, such as that of an old link, shows the error page
		assertTrue(get("/user/enquete/?eid=99999999").body().contains("parameter error. eid"));
	}

	public void testMemberResultPages() throws Exception {
		answeredEnquete();
		// The summary batch must run first, or the member result list has nothing to link to.
		assertEquals(200, get("/batch/enqueteSumBatch/?eid=" + eid).statusCode());
		String body = get("/user/enqResultList/").body();
		// The link is captured without the /em prefix and without its type parameter, so the same
		// link can be reused for the PC, SP and FP variants.
		String link = find("href=\"/em(/user/enqResultList/enqLink\\?enqId=[^&]*)&amp;type=PC\">" + name, body);
		String page = download(link + "&type=PC");
		assertTrue(page.contains(name + " 集計結果") && page.contains("<td>青</td><td>1</td>"));
		// With a phone user agent, the result page switches to the SP format and the list links to
		// type=SP.
		userAgent = PHONE;
		assertTrue(download(link + "&type=SP").contains("青: 1件"));
		body = get("/user/enqResultList/").body();
		assertTrue(body.contains("アンケート結果(スマートフォン)") && body.contains("/em" + link + "&amp;type=SP\">"));
		// A feature-phone user agent makes the list link to type=FP.
		userAgent = "DoCoMo/2.0 N2001(c10)";
		assertTrue(get("/user/enqResultList/").body().contains("/em" + link + "&amp;type=FP\">"));
		assertEquals(500, get("/user/enqResultList/enqLink?enqId=broken&type=PC").statusCode());
	}

	/**
	 * Checks that an enquete with no answers cannot be summarized, that the admin result page
	 * shows 2 answers, and that the admin batch lists a CSV holding both answers and both login
	 * ids. It then checks that deleting the summary removes both its listing and its file on disk.
	 */
	public void testAdminResultAndCsv() throws Exception {
		answeredEnquete();
		adminLogin();
		String empty = registEnquete("none" + unique, 0, day(-1), day(30));
		get("/admin/enquete/enqueteResult/?eid=" + empty);
		// With answerCount 0, the admin batch refuses and writes nothing.
		assertTrue(post("/batch/enqueteSumBatch/", "eid", empty, "exeKbun", "admin", "answerCount", "0").body()
				.contains("回答がないため集計できません。"));

		assertTrue(get("/admin/enquete/enqueteResult/?eid=" + eid).body().contains("<th>回答数</th><td>2</td>"));
		String body = post("/batch/enqueteSumBatch/", "eid", eid, "exeKbun", "admin", "answerCount", "2").body();
		assertTrue(body.contains("集計結果ファイル一覧") && body.contains("resultFileCsvDownLoad?csvEid=" + eid));
		String csv = download("/admin/enquete/enqueteResult/resultFileCsvDownLoad?csvEid=" + eid);
		assertTrue(csv.contains("回答者人数:2"));
		assertTrue(csv.contains("\"青\"") && csv.contains("\"赤\"") && csv.contains("\"" + loginA + "\"")
				&& csv.contains("\"" + loginB + "\""));

		// The summary id is taken from its delete link in the file list.
		String summary = find("delete\\?enqueteSummaryId=(\\d+)", body);
		// The CSV path is read before the delete, so the file's removal can be checked afterwards.
		String file = (String) queryOne("select output_csv_filename from t_enquete_summary where enquete_summary_id = ?",
				Integer.parseInt(summary));
		body = get("/admin/enquete/enqueteResult/delete?enqueteSummaryId=" + summary).body();
		assertFalse(body.contains("enqueteSummaryId=" + summary));
		assertFalse(new File(file).exists());
	}

	public void testSumBatch() throws Exception {
		answeredEnquete();
		adminLogin();
		String empty = registEnquete("nob" + unique, 0, day(-1), day(30));
		// The batch is called from a fresh session with no admin login.
		newSession();
		// The enquete with no answers still returns 200 but gets no t_enquete_summary row.
		assertEquals(200, get("/batch/enqueteSumBatch/?eid=" + empty).statusCode());
		assertNull(queryOne("select enquete_summary_id from t_enquete_summary where enquete_id = ?",
				Integer.parseInt(empty)));

		assertEquals(200, get("/batch/enqueteSumBatch/?eid=" + eid).statusCode());
		// Rows written by the GET batch carry BATCH as insert_id, and the HTML file they name must
		// exist on disk.
		assertEquals("BATCH", queryOne("select insert_id from t_enquete_summary where enquete_id = ?",
				Integer.parseInt(eid)));
		String html = (String) queryOne("select output_html_filename from t_enquete_summary where enquete_id = ?",
				Integer.parseInt(eid));
		assertTrue(new File(html).exists());
	}
}
