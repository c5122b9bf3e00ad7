/*
 * Picks a random past day on which no member registered, adds two members on it and withdraws one
 * of them on the same day. It checks the daily report row for that day, the TSV download of that
 * search, and the monthly report row for the same month. It also checks that a daily range over 90
 * days is refused.
 */
package jp.ralnovio.sinaburocast.web;

/**
 * 会員レポート: 全体(月別)と日別の集計、ダウンロード
 */
public class MemberReportTest extends MemberWebTestCase {

	public void testReport() throws Exception {
		// 登録のない過去の一日に、2人登録・1人退会
		String day;
		// Dates range over 1950-1989, with days 1 to 28 so every month is valid. The loop repeats
		// until the day has no registrations, so the expected counts are exact.
		do {
			day = String.format("19%02d-%02d-%02d", 50 + (int) (Math.random() * 40), 1 + (int) (Math.random() * 12),
					1 + (int) (Math.random() * 28));
		} while (!"0".equals(value("select count(*) from m_member where cast(insert_date as date) = cast(? as date)",
				day)));
		String p = "t" + unique;
		member(p + "a", day + " 10:00:00");
		int b = member(p + "b", day + " 11:00:00");
		value("insert into t_member_withdraw (member_withdraw_id, member_id, insert_id, insert_date, update_id,"
				+ " update_date) values (nextval('member_withdraw_id_seq'), ?, 'test', cast(? as timestamp), 'test',"
				+ " now()) returning member_withdraw_id", b, day + " 12:00:00");
		String ymd = day.replace("-", "");
		String slash = day.replace("-", "/");
		adminLogin();
		assertEquals(200, get("/admin/member/memberReport/").statusCode());

		// kubun 1 is the daily report; a range from 1949 is far beyond 90 days.
		String body = post("/admin/member/memberReport/memberReportSearch", "kubun", "1", "fromDay", "1949/01/01",
				"toDay", slash).body();
		assertTrue(body.contains("期間は90日以内で指定してください。"));

		body = post("/admin/member/memberReport/memberReportSearch", "kubun", "1", "fromDay", slash, "toDay", slash)
				.body();
		// The expected daily row for that day is the date followed by 2, 1, 1, 2, 1 and 1.
		assertTrue(body.contains("<tr><td>" + ymd + "</td><td>2</td><td>1</td><td>1</td><td>2</td><td>1</td><td>1</td>"));
		String tsv = download("/admin/member/memberReport/reportDownload");
		assertTrue(tsv.contains("\"日付\"\t\"登録者\""));
		assertTrue(tsv.contains("\"" + ymd + "\"\t\"2\"\t\"1\"\t\"1\""));

		// kubun 0 with an empty range gives the monthly report, whose rows are keyed yyyyMM.
		body = post("/admin/member/memberReport/memberReportSearch", "kubun", "0", "fromDay", "", "toDay", "").body();
		assertTrue(body.contains("<tr><td>" + ymd.substring(0, 6) + "</td>"));
	}
}
