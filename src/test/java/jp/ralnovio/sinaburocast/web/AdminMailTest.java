/*
 * Drives the admin mail screens and the mail-send and error-mail batches over HTTP, against the
 * database and local mailboxes. setUp logs in as admin and seeds two members and a delivery group
 * holding both, each named with the suffix u. Each test submits the registration form through
 * mailForm, which takes params' defaults and overlays the test's own fields. It then checks pages
 * and table rows, and reads delivered mail through pop. Bounces are tested by mailing a fake
 * bounce that quotes a stored Message-ID, then running the error-mail batch.
 */
package jp.ralnovio.sinaburocast.web;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.ralnovio.sinaburocast.common.util.MailUtil;

/**
 * メール登録・編集・検索・配信結果・ポップアップ、予約配信バッチ、エラーメールチェックバッチ
 */
public class AdminMailTest extends WebTestCase {

	/**
	 * Suffix for every login, address, group, enquete and subject these tests create: "m7"
	 * followed by the inherited unique value.
	 */
	private final String u = "m7" + unique;

	/**
	 * The new group's id as returned by value; params sends it as deliveryGroupId.
	 */
	private String groupId;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		adminLogin();
		// Seeds two active members (del_flg 0, valid_flg 1) with 15 and 25 points. Their names,
		// logins and points are what the default body's placeholders must expand to, e.g. "Taro "
		// + u + "A (" + u + "a, 15 pt)".
		update("insert into m_member(member_id, login_id, password, first_name, last_name, pc_email, point_num, del_flg,"
				+ " valid_flg, insert_id, insert_date, update_id, update_date) values"
				+ " (nextval('member_id_seq'), ?, 'pw', 'Taro', ?, ?, 15, 0, 1, 't', now(), 't', now()),"
				+ " (nextval('member_id_seq'), ?, 'pw', 'Hana', ?, ?, 25, 0, 1, 't', now(), 't', now())",
				u + "a", u + "A", u + "a@localhost", u + "b", u + "B", u + "b@localhost");
		// returning delivery_group_id lets value read the sequence-assigned id from the insert
		// itself.
		groupId = value("insert into m_delivery_group values (nextval('delivery_group_id_seq'), ?, '', 0, 't', now(),"
				+ " 't', now(), 0) returning delivery_group_id", "g" + u);
		// Links both seeded members to the new group by login id, which is why the send result
		// later counts 2.
		update("insert into r_delivery_group_member select ?, member_id, 0, 't', now(), 't', now(), 0 from m_member"
				+ " where login_id in (?, ?)", Integer.valueOf(groupId), u + "a", u + "b");
	}

	public void testSendNowResultsAndBounce() throws Exception {
		HttpResponse<String> res = mailForm("confirm", "subject", "now" + u, "deliveryTargetMethod", "1");
		assertTrue(res.body().contains("g" + u));
		// The confirm page's token is posted back with regist to register the mail; the test then
		// expects both members to have received it.
		res = post("/admin/mail/mailRegist/", "regist", "x", TOKEN, token(res.body()));
		assertTrue(res.body().contains("メールを登録しました。"));
		assertTrue(pop(u + "a@localhost").contains("Taro " + u + "A (" + u + "a, 15 pt)"));
		assertTrue(pop(u + "b@localhost").contains("Hana " + u + "B (" + u + "b, 25 pt)"));

		String id = value("select enquete_mail_id from t_enquete_mail where subject = ?", "now" + u);
		// The result row must show the subject, then a column the regex skips, then 2, 2 and 0;
		// (?s) lets .* cross the page's line breaks.
		assertTrue(get("/admin/mail/mailSendResult/").body().matches("(?s).*now" + u + "</td><td>[^<]+</td><td>2</td><td>2</td><td>0</td>.*"));
		String detail = "/admin/mail/mailSendResult/mailSendDetail?type=0&enqueteMailId=" + id;
		assertEquals(2, count(get(detail).body(), "<td>正常</td>"));

		// 1通目のバウンスがエラーメール用メールボックスに届く
		String messageId = value("select message_id from t_enquete_mail_send_result where email = ?", u + "a@localhost");
		// The fake bounce quotes member a's stored Message-ID. After the batch runs, one normal
		// row must remain, and a's row must show the mapped message with status code 5.1.1.
		MailUtil.send("info@localhost", "Undelivered Mail", "<" + u + "a@localhost>: 550 5.1.1 Unknwon local user\n"
				+ "Message-ID: " + messageId + "\n");
		assertEquals(200, get("/batch/errorMailCheckBatch/").statusCode());
		String body = get(detail).body();
		assertEquals(1, count(body, "<td>正常</td>"));
		assertTrue(body.contains("<td>異常</td><td>xxxxx で指定されたローカルユーザーが存在しません。</td><td>5.1.1 "));

		// 1日の送信数超過の返答は、それを含む短い返答文より先に見分ける
		messageId = value("select message_id from t_enquete_mail_send_result where email = ?", u + "b@localhost");
		MailUtil.send("info@localhost", "Undelivered Mail", "<" + u + "b@localhost>: 452 4.5.3 Too many recipients in today\n"
				+ "Message-ID: " + messageId + "\n");
		get("/batch/errorMailCheckBatch/");
		assertTrue(get(detail).body().contains("<td>異常</td><td>１日に送信できるメール数を超えました</td><td>4.5.3 "));
	}

	public void testScheduledSendByBatch() throws Exception {
		// Tomorrow is 86,400,000 ms (24 h) ahead, so the first batch run must leave status 0 and
		// deliver nothing.
		String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L));
		HttpResponse<String> res = mailForm("confirm", "subject", "sched" + u, "deliveryTargetMethod", "0",
				"deliveryDate", tomorrow, "deliveryHour", "9", "deliveryMin", "30");
		post("/admin/mail/mailRegist/", "regist", "x", TOKEN, token(res.body()));
		String id = value("select enquete_mail_id from t_enquete_mail where subject = ? and status = 0", "sched" + u);

		assertEquals(200, get("/batch/mailSendBatch/").statusCode());
		assertEquals("0", value("select status from t_enquete_mail where enquete_mail_id = ?", Integer.valueOf(id)));
		assertEquals("", pop(u + "a@localhost"));

		// Moving delivery_date a minute into the past makes the mail due, so the next batch run
		// must set status 1 and deliver it.
		update("update t_enquete_mail set delivery_date = now() - interval '1 minute' where enquete_mail_id = ?", Integer.valueOf(id));
		get("/batch/mailSendBatch/");
		assertEquals("1", value("select status from t_enquete_mail where enquete_mail_id = ?", Integer.valueOf(id)));
		assertTrue(pop(u + "b@localhost").contains("sched" + u));
	}

	public void testTestSendAndAddressFile() throws Exception {
		// With testMail blank, test sending must be refused with a validation message; a filled
		// address then receives the subject.
		HttpResponse<String> res = mailForm("testMailSend", "testMail", "");
		assertTrue(res.body().contains("テスト送信先メールアドレスを入力してください。"));
		mailForm("testMailSend", "testMail", u + "t@localhost", "subject", "test" + u);
		assertTrue(pop(u + "t@localhost").contains("test" + u));

		String enqueteId = value("insert into m_enquete(enquete_id, enquete_name, del_flg, insert_id, insert_date,"
				+ " update_id, update_date) values (nextval('enquete_id_seq'), ?, 0, 't', now(), 't', now())"
				+ " returning enquete_id", "e" + u);
		// A one-line address file with sendType 1 and an enquete id is expected to deliver the
		// mail to the file's address.
		byte[] file = (u + "f@localhost\n").getBytes(StandardCharsets.UTF_8);
		res = upload("/admin/mail/mailRegist/", "file", "to.tsv", file, params("confirm", "subject", "file" + u,
				"deliveryTargetMethod", "1", "sendType", "1", "enqueteId", enqueteId));
		post("/admin/mail/mailRegist/", "regist", "x", TOKEN, token(res.body()));
		assertTrue(pop(u + "f@localhost").contains("file" + u));
	}

	public void testDraftEditSearchCopyDelete() throws Exception {
		HttpResponse<String> res = mailForm("saveMail", "subject", "draft" + u);
		String id = value("select enquete_mail_id from t_enquete_mail where subject = ?", "draft" + u);
		assertTrue(res.body().contains("name=\"enqueteMailId\" value=\"" + id + "\""));

		assertTrue(get("/admin/mail/mailEdit/?enqueteMailId=" + id).body().contains("draft" + u));
		// The edit screen is posted as multipart with an empty file part, like mailForm; the saved
		// subject is read straight from the table.
		res = upload("/admin/mail/mailEdit/", "file", "", new byte[0], params("saveMail", "subject", "edit" + u,
				"enqueteMailId", id));
		assertEquals("edit" + u, value("select subject from t_enquete_mail where enquete_mail_id = ?", Integer.valueOf(id)));

		res = post("/admin/mail/mailSearch/", "searchMail", "x", "mailSubject", "edit" + u);
		assertTrue(res.body().contains("<tr><td>" + id + "</td><td>edit" + u + "</td>"));
		res = get("/admin/mail/mailRegist/copyMail?enqueteMailId=" + id);
		// The copy must carry the subject but an empty enqueteMailId.
		assertTrue(res.body().contains("value=\"edit" + u + "\"") && res.body().contains("name=\"enqueteMailId\" value=\"\""));
		assertTrue(get("/admin/mail/mailRegist/mailConfirmPopup?enqueteMailId=" + id).body().contains("g" + u));

		assertTrue(get("/admin/mail/mailSearch/deleteMail?enqueteMailId=" + id).body().contains("削除しました。"));
		// Deletion must remove the row itself; count(*) comes back as the text "0".
		assertEquals("0", value("select count(*) from t_enquete_mail where enquete_mail_id = ?", Integer.valueOf(id)));
	}

	public void testEnquetePopupAndClipboard() throws Exception {
		String enqueteId = value("insert into m_enquete(enquete_id, enquete_name, del_flg, insert_id, insert_date,"
				+ " update_id, update_date) values (nextval('enquete_id_seq'), ?, 0, 't', now(), 't', now())"
				+ " returning enquete_id", "e" + u);
		get("/admin/mail/mailPopup/");
		HttpResponse<String> res = post("/admin/mail/mailPopup/search/1", "enqueteName", "e" + u);
		assertTrue(res.body().contains("<tr><td>" + enqueteId + "</td><td>e" + u + "</td>"));
		// 21件目は2ページ目に出ます
		update("insert into m_enquete(enquete_id, enquete_name, del_flg, insert_id, insert_date, update_id, update_date)"
				+ " select nextval('enquete_id_seq'), ? || n, 0, 't', now(), 't', now() from generate_series(1, 20) n", "e" + u);
		// With the twenty extra names "e" + u + "1" to "e" + u + "20", 21 enquetes match the
		// search, so the page must show the total 21 and a link to page 2.
		res = post("/admin/mail/mailPopup/search/1", "enqueteName", "e" + u);
		assertTrue(res.body().contains("全21件") && res.body().contains("/admin/mail/mailPopup/search/2\">2</a>"));
		// Page 2 must hold exactly one matching cell; split with limit -1 counts occurrences as
		// pieces minus one.
		assertEquals(1, get("/admin/mail/mailPopup/search/2").body().split("<td>e" + u, -1).length - 1);

		// The endpoint wraps the value in %, and the test reads the local system clipboard through
		// AWT and expects that same text.
		res = get("/admin/mail/mailRegist/setClipboard?clipboard=enqUrl" + enqueteId);
		assertTrue(res.body().contains("%enqUrl" + enqueteId + "% をクリップボードにコピーしました。"));
		assertEquals("%enqUrl" + enqueteId + "%",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/** メール登録画面のフォームを、既定値(グループ配信、PC、本文に差し込み)を上書きして送信します。 */
	private HttpResponse<String> mailForm(String button, String... overrides) throws Exception {
		get("/admin/mail/mailRegist/");
		// Opens the registration page first, then posts the form as multipart with an empty part
		// named file.
		return upload("/admin/mail/mailRegist/", "file", "", new byte[0], params(button, overrides));
	}

	/**
	 * Builds a flat name, value, name, value array. It holds blanks for the optional fields, then
	 * the defaults, then the pressed button with value x, then the overrides. LinkedHashMap keeps
	 * insertion order, and a later put replaces a value in place, e.g. "subject", "now" + u
	 * replaces "s" + u.
	 */
	private String[] params(String button, String... overrides) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String name : new String[] {"enqueteMailId", "deliveryTargetMethod", "deliveryDate", "deliveryHour",
				"deliveryMin", "testMail", "enqueteId"}) {
			p.put(name, "");
		}
		p.put("status", "2");
		p.put("subject", "s" + u);
		p.put("mailBody", "%memberName% (%loginId%, %pointNum% pt)");
		p.put("sendType", "0");
		p.put("deliveryGroupId", groupId);
		p.put("deliveryTargetType", "0");
		p.put(button, "x");
		// Overrides are read in pairs; a trailing unpaired item is skipped rather than causing an
		// out-of-range read.
		for (int i = 0; i + 1 < overrides.length; i += 2) {
			p.put(overrides[i], overrides[i + 1]);
		}
		String[] list = new String[p.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : p.entrySet()) {
			list[i++] = e.getKey();
			list[i++] = e.getValue();
		}
		return list;
	}

	private static int count(String text, String part) {
		// Counts occurrences by splitting on the literally quoted part. Limit -1 keeps trailing
		// empty pieces, so "a<td>b<td>" split on "<td>" gives 3 pieces and a count of 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
