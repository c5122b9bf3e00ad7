/*
 * Tests the admin message settings end to end. It edits message code 4 and the gift exchange info
 * (code 6) through the confirm-then-register request pair, and checks that a placeholder other
 * than {0} is rejected for code 5. It also checks that the clipboard endpoints write to the system
 * clipboard. The rows are read before any change and written back in finally, so the database is
 * left as found even when an assertion fails.
 */
package jp.ralnovio.sinaburocast.web;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.http.HttpResponse;

/**
 * メッセージ(お知らせ・メール文・景品交換案内)の登録と差し込み文字のクリップボード
 */
public class MessageRegistTest extends WebTestCase {

	public void testRegistMessagesAndClipboard() throws Exception {
		adminLogin();
		String before = (String) queryOne("select message from m_message where message_cd = 4");
		// The whole gift exchange row is kept as JSON text. A null value is taken to mean that no
		// row existed, and finally uses this to choose between deleting and restoring.
		String giftInfo = (String) queryOne("select row_to_json(g)::text from m_gift_exchange_info g");
		try {
			assertTrue(get("/admin/setting/messageRegist/messageSearch?messageCd=4").body().contains(before));
			regist("messageCd", "4", "message", "一行目" + unique + "\r\n二行目");
			assertEquals("一行目" + unique + "\r\n二行目", queryOne("select message from m_message where message_cd = 4"));

			// Dates go in as yyyy/MM/dd. As the next two asserts show, they are stored as yyyyMMdd
			// and shown again with slashes.
			regist("messageCd", "6", "message", "景品" + unique, "startDate", "2026/01/01", "endDate", "2099/12/31",
					"linkText", "交換する", "expiredMessage", "期間外です", "mailBody", "本文\r\n二行目");
			assertEquals("20991231", queryOne("select end_date from m_gift_exchange_info where message = ?", "景品" + unique));
			assertTrue(get("/admin/setting/messageRegist/messageSearch?messageCd=6").body().contains("2099/12/31"));

			// {0}以外の差し込みはパスワード確認メールでは使えない
			HttpResponse<String> res = post("/admin/setting/messageRegist/messageRegistConfirm", "messageCd", "5",
					"message", "URL {1}");
			assertTrue(res.body().contains("メッセージが正しくありません。"));
		} finally {
			update("update m_message set message = ? where message_cd = 4", before);
			// Without a saved row, the row came from this test, so it is removed by its unique
			// message text.
			if (giftInfo == null) {
				update("delete from m_gift_exchange_info where message = ?", "景品" + unique);
			} else {
				// json_populate_record turns the saved JSON back into a row, so every edited
				// column gets its old value in one update.
				update("update m_gift_exchange_info g set (start_date, end_date, link_text, message, expired_message, mail_body)"
						+ " = (select start_date, end_date, link_text, message, expired_message, mail_body"
						+ " from json_populate_record(null::m_gift_exchange_info, ?::json))", giftInfo);
			}
		}

		assertTrue(get("/admin/setting/messageRegist/mailResevedPopup").body().contains("http://localhost:8080/em/"));
		get("/admin/setting/messageRegist/setClipboard?clipboard=loginId");
		// The test reads the system clipboard of its own JVM, so this check relies on the server
		// sharing the same desktop.
		assertEquals("%loginId%", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		get("/admin/setting/messageRegist/setClipboardLink?clipboard=http%3A%2F%2Flocalhost%3A8080%2Fem%2F");
		assertEquals("http://localhost:8080/em/", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/**
	 * Runs the two-step save. The confirm page supplies a token, and the token is posted as the
	 * first pair, ahead of the same fields, to the register action.
	 */
	private void regist(String... params) throws Exception {
		HttpResponse<String> res = post("/admin/setting/messageRegist/messageRegistConfirm", params);
		// The response body serves as the failure message, so a validation error shows in the
		// report.
		assertTrue(res.body(), res.body().contains("メッセージ登録確認"));
		// Two extra slots hold the token name and value in front of the copied parameters, which
		// keeps the name/value pairs aligned.
		String[] all = new String[params.length + 2];
		all[0] = TOKEN;
		all[1] = token(res.body());
		System.arraycopy(params, 0, all, 2, params.length);
		assertTrue(post("/admin/setting/messageRegist/messageRegist", all).body().contains("メッセージ登録完了"));
	}
}
