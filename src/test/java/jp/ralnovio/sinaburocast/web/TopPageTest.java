/*
 * Loads the top page with the default user agent and then with PHONE, expecting the same news text
 * in both and the smartphone marker only in the second.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * トップページと端末別のview
 */
public class TopPageTest extends WebTestCase {

	public void testTopPageShowsNews() throws Exception {
		HttpResponse<String> res = get("/");
		assertEquals(200, res.statusCode());
		assertTrue(res.body().contains("サイトを公開しました。"));
		assertFalse(res.body().contains("(スマートフォン)"));

		userAgent = PHONE;
		res = get("/");
		assertTrue(res.body().contains("(スマートフォン)"));
		assertTrue(res.body().contains("サイトを公開しました。"));
	}
}
