/*
 * Tests bulk member registration. The header TSV is downloaded and rows are appended and uploaded
 * with a token from the registration page. A file with no bad rows registers its members and skips
 * a delete of an unknown id. A file with any bad row registers none, not even its valid rows, and
 * the result file download lists each row with OK or NG and a reason.
 */
package jp.ralnovio.sinaburocast.web;

/**
 * 会員一括登録: 登録用ファイル、TSVのアップロード、エラー行のある結果ファイル
 */
public class MemberRegistAllTest extends MemberWebTestCase {

	/** 会員を新規登録する行(会員ID空、削除フラグ0、退会0) */
	private static String row(String loginId, String pcEmail) {
		// The leading tab leaves the member id empty, so the row registers a new member. The last
		// two cells, delete flag and withdrawal, are 0.
		return "\t" + loginId + "\tpass1\t佐藤\t一郎\tサトウ\tイチロウ\t" + pcEmail
				+ "\t\t0471111111\t女\t19700101\t\t2720002\t千葉県\t市川市\t2-2\t\t5\tメモ\t0\t0\r\n";
	}

	private String upload(String tsv) throws Exception {
		String page = get("/admin/member/memberRegistAll/").body();
		return upload("/admin/member/memberRegistAll/memberUpload", "file", "members.tsv",
				tsv.getBytes(SJIS), TOKEN, token(page)).body();
	}

	public void testUpload() throws Exception {
		String p = "u" + unique;
		adminLogin();
		// The downloaded header is used as the first line of each upload.
		String header = download("/admin/member/memberRegistAll/download");
		assertTrue(header.startsWith("\"会員ID\"\t\"ログインID\"\t\"パスワード\""));

		// the last row deletes a member id that no member has: it is passed over
		String body = upload(header + row(p + "a", p + "a@example.com") + row(p + "b", p + "b@example.com")
				+ "99999999" + row(p + "g", p + "g@example.com").replaceFirst("\t0\t0\r\n$", "\t1\t0\r\n"));
		assertTrue(body.contains("会員を一括登録しました。"));
		// 女 is stored as gender 1 and 千葉県 as prefecture 12, with local_city_flg 1 and 5 points.
		assertEquals("0471111111,1,12,1,5", value("select telno || ',' || gender_cd || ',' || prefecture_id || ','"
				+ " || local_city_flg || ',' || point_num from m_member where login_id = ?", p + "b"));
		assertEquals("1", value("select count(*) from m_member where login_id = ?", p + "a"));

		body = upload(header + row(p + "c", p + "c@example.com") + row(p + "d", "bad-address")
				+ row("bad id!", p + "e@example.com") + row("", p + "f@example.com"));
		assertTrue(body.contains("エラーのある行があるため登録しませんでした。"));
		assertTrue(body.contains("前回の結果: NG"));
		// c is valid, but the other rows in the same file have errors, so c is not registered.
		assertEquals("0", value("select count(*) from m_member where login_id = ?", p + "c"));
		String result = download("/admin/member/memberRegistAll/resultFileDownLoad");
		assertTrue(result.contains("\"" + p + "c\"\t\"pass1\""));
		assertTrue(result.contains("\"bad-address\"\t\"\"\t\"0471111111\""));
		assertTrue(result.contains("\"NG\"\t\"PCﾒｰﾙｱﾄﾞﾚｽが正しくありません。\""));
		// ログインIDの形式違いと空の行もエラー行として返ります
		assertTrue(result.contains("\"NG\"\t\"ログインIDが正しくありません。\""));
		assertTrue(result.contains("\"NG\"\t\"ログインIDを入力してください。\""));
	}
}
