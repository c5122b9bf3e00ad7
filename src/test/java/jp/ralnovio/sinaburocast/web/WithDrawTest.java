package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 退会と退会メール
 */
public class WithDrawTest extends MemberWebTestCase {

	public void testWithDraw() throws Exception {
		String firstMail = "u8a" + unique + "@example.com";
		String secondMail = "u8b" + unique + "@example.com";
		String[] first = regist(firstMail);
		String[] second = regist(secondMail);
		givePoints(first[0], 50, "20250101");

		login(first[0], first[1]);
		assertTrue(get("/user/withDraw/").body().contains("メールが多い"));
		HttpResponse<String> res = post("/user/withDraw/withDrawConfirm", "withDrowReasonBoxes", "0", "withDrowReasonBoxes", "2",
				"reasonMsg", "<b>忙しい</b>");
		assertTrue(res.body().contains("ポイントが貯まらない") && res.body().contains("&lt;b&gt;忙しい"));
		res = post("/user/withDraw/", TOKEN, token(res.body()), "withDrawRegist", "x");
		assertTrue(res.body().contains("退会手続きが完了しました。"));
		assertEquals("退会手続き完了のお知らせ", mails(firstMail).get(0)[0]);
		assertEquals("0 1 0", value("select valid_flg || ' ' || del_flg || ' ' || point_num from m_member where pc_email = ?", firstMail));
		assertEquals("5 <b>忙しい</b>", value("select reason_type || ' ' || reason_comment from t_member_withdraw w"
				+ " join m_member m on m.member_id = w.member_id where m.pc_email = ?", firstMail));
		assertTrue(login(first[0], first[1]).body().contains("ログインIDまたはパスワードが正しくありません。"));

		userAgent = PHONE;
		login(second[0], second[1]);
		res = post("/user/withDraw/withDrawConfirm", "withDrowReasonBoxes", "1", "reasonMsg", "");
		assertTrue(post("/user/withDraw/", TOKEN, "x" + token(res.body()), "withDrawRegist", "x")
				.body().contains("二重送信"));
		res = post("/user/withDraw/withDrawConfirm", "withDrowReasonBoxes", "1", "reasonMsg", "");
		assertTrue(post("/user/withDraw/", "back", "x").body().contains("value=\"1\" checked"));
		res = post("/user/withDraw/", TOKEN, token(res.body()), "withDrawRegist", "x");
		assertTrue(res.body().contains("退会手続きが完了しました。") && res.body().contains("width=device-width"));
		assertTrue(mails(secondMail).get(0)[1].contains("退会手続きが完了しました。"));
	}
}
