/*
 * Drives the member and point migration batches through files. batch writes a Shift_JIS TSV into a
 * fresh temporary directory and calls the batch with its path. It then reads the single result
 * file the batch writes beside it. Each result line repeats the input cells followed by quoted
 * status columns such as OK or NG with a reason.
 */
package jp.ralnovio.sinaburocast.web;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 会員移行バッチとポイント移行バッチ: サーバ上のTSVを読んで登録し、結果ファイルを書きます。
 */
public class MemberMigrationTest extends MemberWebTestCase {

	/** 50列の行(列番号, 値, ...) */
	private static String row(Object... cells) {
		// Columns not named in cells stay empty. For example, row(0, "x", 2, "y") gives x, an
		// empty cell, y and 47 more empty cells, joined by tabs and ended with CRLF.
		String[] row = new String[50];
		Arrays.fill(row, "");
		for (int i = 0; i < cells.length; i += 2) {
			// cells must alternate an Integer column below 50 and a String value; anything else
			// throws.
			row[(Integer) cells[i]] = (String) cells[i + 1];
		}
		return String.join("\t", row) + "\r\n";
	}

	/** ファイルを置いてバッチを呼び、結果ファイルの内容を返します。 */
	private String batch(String method, String tsv) throws Exception {
		File dir = Files.createTempDirectory("migration").toFile();
		File file = new File(dir, "in.tsv");
		Files.write(file.toPath(), tsv.getBytes(SJIS));
		assertEquals(200, get("/batch/memberMigrationInfoRegist/" + method + "?fileFullPath=" + file).statusCode());
		// The batch names its result file by adding a suffix after in.tsv_ in the same directory,
		// and exactly one result file is expected.
		File[] results = dir.listFiles((d, name) -> name.startsWith("in.tsv_"));
		assertEquals(1, results.length);
		return new String(Files.readAllBytes(results[0].toPath()), SJIS);
	}

	public void testMemberUpload() throws Exception {
		String p = "m" + unique;
		// Adding 5000000 to the next sequence value gives member ids far above existing ones, so
		// the rows create new members with their given ids.
		int id = Integer.parseInt(value("select nextval('member_id_seq')")) + 5000000;
		// The first row is a header. Row a has every checked field, row b has only a mobile
		// address, and row c has a malformed PC address.
		String result = batch("memberUpload", row(0, "header") + row(0, "" + id, 2, p + "a", 3, "pw1", 4, "田中",
				9, p + "a@example.com", 19, "男性", 20, "1975/03/04", 24, "千葉県", 28, "0470000000", 49, "100")
				+ row(0, "" + (id + 1), 2, p + "b", 3, "pw2", 10, p + "b@docomo.ne.jp", 19, "女性")
				+ row(0, "" + (id + 2), 2, p + "c", 3, "pw3", 9, "bad-address"));
		// 男性 is stored as gender 0, 1975/03/04 as 19750304 and 千葉県 as prefecture 12, with 100
		// points.
		assertEquals("0,19750304,12,100,0470000000", value("select gender_cd || ',' || birthday || ',' || prefecture_id"
				+ " || ',' || point_num || ',' || telno from m_member where member_id = ? and login_id = ?", id, p + "a"));
		assertEquals(p + "b@docomo.ne.jp", value("select mb_email from m_member where member_id = ?", id + 1));
		// The result line repeats the member id, an empty column and then the login id.
		assertTrue(result.contains("\"" + id + "\"\t\"\"\t\"" + p + "a\""));
		// 携帯アドレスだけの行も通ります(PCか携帯のどちらかが要る)
		assertTrue(result.matches("(?s).*\"" + p + "b@docomo.ne.jp\"[^\r]*\t\"OK\"\t\"reason\"\t\"OK\"\r\n.*"));
		assertTrue(result.contains("\"bad-address\"\t"));
		assertTrue(result.contains("\"NG\"\t\"メールアドレス(PC)が正しくありません。\""));
	}

	public void testPointUpload() throws Exception {
		String p = "n" + unique;
		int a = member(p + "a");
		int b = member(p + "b");
		// b is given 500 points, more than the 40 migrated below, which the result file reports as
		// 40/500.
		update("update m_member set point_num = 500 where member_id = ?", b);
		String result = batch("pointUpload", "日時\t区分\t付加\t会員ID\tメール\tポイント\r\n"
				+ "2026/01/10\t\t\t" + a + "\t\t60\r\n2026/02/10\t\t\t" + b + "\t\t40\r\n2026/02/11\t\t\t99999999\t\t5\r\n");
		// Dates are stored as yyyyMMdd, and rows written by the batch carry insert_id BATCH.
		assertEquals("20260110:60", value("select string_agg(point_get_date || ':' || point_get_num, ',') from t_point_get"
				+ " where member_id = ? and insert_id = 'BATCH'", a));
		assertEquals("20260210:40", value("select string_agg(point_get_date || ':' || point_get_num, ',') from t_point_get"
				+ " where member_id = ? and insert_id = 'BATCH'", b));
		assertTrue(result.contains("\"2026/01/10\"\t\"\"\t\"\"\t\"" + a + "\"\t\"\"\t\"60\"\t\"OK\"\t\"reason\"\t\"OK\""));
		assertTrue(result.contains("\"99999999\"\t\"\"\t\"5\"\t\"NG\"\t\"会員IDが存在しないか、正しくありません。\"\t\"NG\""));
		// 会員テーブルのポイントが移行したポイントより大きい会員
		assertTrue(result.contains("\"" + b + "\"\t\"40\"\t\"500\"\t\"40/500\""));
	}
}
