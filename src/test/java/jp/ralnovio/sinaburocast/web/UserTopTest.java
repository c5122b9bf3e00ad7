package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 会員側の静的ページと郵便番号のJSON
 */
public class UserTopTest extends MemberWebTestCase {

	public void testStaticPages() throws Exception {
		// Each pair is a path and its expected h1. The qPage=../index path must still show the
		// rules page.
		String[][] pages = {{"aboutHtml", "シナブロキャストとは"}, {"howtoHtml", "応募方法"}, {"ruleHtml", "応募・登録規約"},
				{"ruleHtml?qPage=../index", "応募・登録規約"}, {"ruleHtmlSp", "応募・登録規約"}, {"privacyHtml", "個人情報保護方針"},
				{"pointm", "ポイント交換について"}, {"faqHtml", "よくある質問"}, {"askHtml", "お問い合わせ"}, {"login", "ログイン"},
				{"userRegist2", "会員登録"}, {"passwordMailSendEnd", "パスワード再送"}};
		assertTrue(get("/").body().contains("/em/user/top/aboutHtml"));
		// Runs with the default agent, then as a phone. userAgent stays PHONE afterwards.
		for (String agent : new String[] {userAgent, PHONE}) {
			userAgent = agent;
			for (String[] page : pages) {
				HttpResponse<String> res = get("/user/top/" + page[0]);
				assertEquals(page[0], 200, res.statusCode());
				assertTrue(page[0], res.body().contains("<h1>" + page[1] + "</h1>"));
				// The reference comparison works because agent is taken from an array holding the
				// PHONE constant itself.
				assertEquals(page[0], agent == PHONE, res.body().contains("width=device-width"));
			}
		}
	}

	public void testAddrSearchJson() throws Exception {
		String zip = String.valueOf(8000000 + System.nanoTime() % 1000000);
		// The next code up. Both are deleted in the finally block.
		String zip2 = String.valueOf(Integer.parseInt(zip) + 1);
		update("insert into m_postalcode (postalcode_id, postalcode, prefecture, city, area, insert_id, insert_date, update_id, update_date)"
				+ " values (nextval('postalcode_id_seq'), ?, '東京都', '千代田区', '丸の内', 'test', now(), 'test', now()),"
				+ " (nextval('postalcode_id_seq'), ?, '北海道', '札幌市中央区', '大通西', 'test', now(), 'test', now())", zip, zip2);
		try {
			HttpResponse<String> res = get("/user/webService/addrSearch?zipCode=" + zip);
			assertTrue(res.headers().firstValue("Content-Type").get().startsWith("application/json"));
			assertTrue(res.body().contains("\"city\":\"千代田区\"") && res.body().contains("\"prefectureId\":13"));
			res = get("/user/webService/addrSearch?zipCode=" + zip2);
			// The comma after 1 keeps ids 10–19 from matching.
			assertTrue(res.body().contains("\"area\":\"大通西\"") && res.body().contains("\"prefectureId\":1,"));
			// An unknown code returns JSON null.
			assertEquals("null", get("/user/webService/addrSearch?zipCode=0000000").body().trim());
		} finally {
			update("delete from m_postalcode where postalcode in (?, ?)", zip, zip2);
		}
	}
}
