/*
 * Tests the point validity period setting and the point cut batch against rows inserted directly
 * with SQL. The member and point helpers take IDs from the sequences first so the tests can look
 * the rows up again. The first test shortens the period to one year and checks that a grant
 * already older than that gets today's date while a recent grant keeps its date. The second runs
 * the batch with the current period and checks which grants are invalidated and whose totals drop.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * ポイント有効期間の設定と期限切れポイントの失効バッチ
 */
public class PointPeriodTest extends WebTestCase {

	/**
	 * Matches the yyyyMMdd text stored in point_get_date.
	 */
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	public void testShorteningRewritesPointDates() throws Exception {
		adminLogin();
		// The current setting is sent as pointPeriodPre and restored in finally.
		int period = (Integer) queryOne("select point_period from m_point_period");
		int member = member(150);
		int old = point(member, LocalDate.now().minusMonths(18), 100);
		int recent = point(member, LocalDate.now().minusMonths(3), 50);
		try {
			// One token serves both posts; the rejected first post does not stop the second from
			// being accepted.
			String token = token(get("/admin/setting/pointPeriodRegist/").body());
			HttpResponse<String> res = post("/admin/setting/pointPeriodRegist/pointPeriodRegist",
					TOKEN, token, "pointPeriodPre", "" + period, "pointPeriod", "11");
			assertTrue(res.body().contains("ポイント有効期間は1～10（年）の数字で入力してください。"));
			res = post("/admin/setting/pointPeriodRegist/pointPeriodRegist", TOKEN,
					token, "pointPeriodPre", "" + period, "pointPeriod", "1");
			assertTrue(res.body().contains("1年に設定しました。"));
			assertEquals(1, queryOne("select point_period from m_point_period"));
			// 短くした期間ですでに期限を過ぎたポイントは今日の取得として扱う
			assertEquals(LocalDate.now().format(YMD), pointDate(old));
			assertEquals(LocalDate.now().minusMonths(3).format(YMD), pointDate(recent));
		} finally {
			update("update m_point_period set point_period = ?", period);
		}
	}

	public void testPointCutBatch() throws Exception {
		int period = (Integer) queryOne("select point_period from m_point_period");
		int member = member(150);
		// Two months past the current period, so this grant has expired. The grant from one month
		// ago is still valid under any allowed period, since the shortest is one year.
		int old = point(member, LocalDate.now().minusYears(period).minusMonths(2), 100);
		int recent = point(member, LocalDate.now().minusMonths(1), 50);
		// 退会した会員と、ポイントの付与行を持たない会員のポイントは変わりません
		int withdrawn = member(120);
		update("update m_member set del_flg = 1 where member_id = ?", withdrawn);
		point(withdrawn, LocalDate.now().minusYears(period).minusMonths(2), 100);
		int noGrant = member(70);
		assertEquals(200, get("/batch/pointCutBatch/").statusCode());
		assertEquals(0, queryOne("select valid_flg from t_point_get where point_get_id = ?", old));
		assertEquals(1, queryOne("select valid_flg from t_point_get where point_get_id = ?", recent));
		// 150 minus the expired 100 leaves 50, so the amount of an expired grant is taken off
		// point_num.
		assertEquals(50, queryOne("select point_num from m_member where member_id = ?", member));
		// The withdrawn member keeps 120 even though its grant is expired.
		assertEquals(120, queryOne("select point_num from m_member where member_id = ?", withdrawn));
		assertEquals(70, queryOne("select point_num from m_member where member_id = ?", noGrant));
	}

	/**
	 * Inserts a valid, undeleted member with the given point_num and no grant rows. Appending the
	 * ID to unique in the login ID keeps several members in one test distinct.
	 */
	private int member(int points) throws Exception {
		int id = ((Long) queryOne("select nextval('member_id_seq')")).intValue();
		update("insert into m_member (member_id, login_id, password, point_num, valid_flg, del_flg, insert_id, insert_date,"
				+ " update_id, update_date) values (?, ?, 'pass9', ?, 1, 0, 'test', now(), 'test', now())", id,
				"pt9" + unique + id, points);
		return id;
	}

	/**
	 * Inserts a valid, unused grant of num points dated date and returns its ID.
	 */
	private int point(int member, LocalDate date, int num) throws Exception {
		int id = ((Long) queryOne("select nextval('point_get_id_seq')")).intValue();
		update("insert into t_point_get (point_get_id, member_id, point_get_num, point_use_num, point_get_date, valid_flg,"
				+ " insert_id, insert_date, update_id, update_date) values (?, ?, ?, 0, ?, 1, 'test', now(), 'test', now())",
				id, member, num, date.format(YMD));
		return id;
	}

	private String pointDate(int id) throws Exception {
		return (String) queryOne("select point_get_date from t_point_get where point_get_id = ?", id);
	}
}
