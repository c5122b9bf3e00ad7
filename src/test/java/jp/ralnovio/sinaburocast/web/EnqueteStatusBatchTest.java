/*
 * Inserts three enquetes by SQL and runs the status change batch once. It then checks that the
 * open enquete moves from status 0 to 1, the past one from 1 to 2, and the one with del_flg 1
 * stays at 0. The batch marks the rows it updates with BATCH.
 */
package jp.ralnovio.sinaburocast.web;

/**
 * アンケートのステータス変更バッチ
 */
public class EnqueteStatusBatchTest extends EnqueteTestCase {

	public void testOpenAndClose() throws Exception {
		// m_enquete keeps dates as yyyyMMdd, so the slashes from day() are removed before each
		// insert.
		String sql = "insert into m_enquete (enquete_id, enquete_name, start_date, end_date, status, del_flg, "
				+ "disp_flg, enquete_type, insert_id, insert_date, update_id, update_date) values "
				+ "(nextval('enquete_id_seq'), ?, ?, ?, ?, ?, 1, 0, 'test', now(), 'test', now()) returning enquete_id";
		// The period from yesterday to tomorrow covers today, and status 0 should become 1.
		Object open = queryOne(sql, "open" + unique, day(-1).replace("/", ""), day(1).replace("/", ""), 0, 0);
		// The period ended yesterday, and status 1 should become 2.
		Object close = queryOne(sql, "close" + unique, day(-3).replace("/", ""), day(-1).replace("/", ""), 1, 0);
		// The same open period as the first row, but deleted; the batch must leave it alone.
		Object deleted = queryOne(sql, "del" + unique, day(-1).replace("/", ""), day(1).replace("/", ""), 0, 1);

		assertEquals(200, get("/batch/enqueteStatusChangeBatch/").statusCode());
		assertEquals(1, queryOne("select status from m_enquete where enquete_id = ?", open));
		assertEquals(2, queryOne("select status from m_enquete where enquete_id = ?", close));
		assertEquals(0, queryOne("select status from m_enquete where enquete_id = ?", deleted));
		assertEquals("BATCH", queryOne("select update_id from m_enquete where enquete_id = ?", open));
	}
}
