/*
 * Inserts one point exchange application for a new member on a date near 1990, then opens the
 * admin exchange screens. It checks that an end date before the start date is refused. It searches
 * that single day and then checks the row in both the result page and the TSV report download. The
 * report follows the last search made in the session.
 */
package jp.ralnovio.sinaburocast.web;

import java.time.LocalDate;

/**
 * ポイント交換申請の検索・レポートとポイント交換結果出力
 */
public class GiftExchangeSearchTest extends EnqueteTestCase {

	public void testSearchAndReport() throws Exception {
		// The application date comes from System.nanoTime, so each run looks at its own day, far
		// from any recent data.
		LocalDate applied = LocalDate.of(1990, 1, 1).plusDays(System.nanoTime() % 3000);
		String date = applied.toString().replace("-", "/");
		String email = "g" + unique + "@example.com";
		int member = insertMember("g" + unique, email, 0);
		// The application is for 3 items at 10:00, which falls inside a search from date to date.
		update("insert into t_gift_exchange (gift_exchange_id, member_id, cnt, apply_date, insert_id, insert_date, "
				+ "update_id, update_date) values (nextval('gift_exchange_id_seq'), ?, 3, ?, 'test', now(), 'test', "
				+ "now())", member, java.sql.Timestamp.valueOf(applied.atTime(10, 0)));

		adminLogin();
		assertTrue(get("/admin/enquete/pointExchangeSearch").body().contains("giftExchangeSearch/"));
		assertTrue(get("/admin/enquete/pointExchangeResultOutput/").body().contains("ポイント交換結果出力"));
		assertEquals(200, get("/admin/enquete/giftExchangeSearch/").statusCode());
		// toDay is one day before fromDay, which must give the date-order error.
		String body = post("/admin/enquete/giftExchangeSearch/giftExchangeSearch/1", "fromDay", date, "toDay",
				applied.minusDays(1).toString().replace("-", "/")).body();
		assertTrue(body.contains("終了日は開始日以降の日付を指定してください。"));

		body = post("/admin/enquete/giftExchangeSearch/giftExchangeSearch/1", "fromDay", date, "toDay", date).body();
		assertTrue(body.contains("<td>" + member + "</td>") && body.contains(email));
		String tsv = download("/admin/enquete/giftExchangeSearch/reportDownload");
		assertTrue(tsv.startsWith("\"申請日\"\t\"会員ID\""));
		// In the TSV, the member's name is last name, a space, then first name, followed by the
		// email and the count 3.
		assertTrue(tsv.contains("\"" + date + "\"\t\"" + member + "\"\t\"山田 花子\"\t\"" + email + "\"\t\"3\""));
	}
}
