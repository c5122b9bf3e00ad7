/*
 * Uploads Shift_JIS postal code CSV rows built by row, then checks the result file and the user
 * address search. A clean upload of two codes makes both searchable. A second upload with one
 * malformed code is rejected as a whole, so its valid code stays unsearchable while the earlier
 * codes remain.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 郵便番号CSVのアップロードと結果ファイル、住所検索
 */
public class PostalCodeUploadTest extends WebTestCase {

	public void testUploadThenAddressSearch() throws Exception {
		adminLogin();
		// Each code is "9", then the last five characters of unique, then "1"; code2 keeps the
		// first six characters and ends in "2".
		String code1 = "9" + unique.substring(unique.length() - 5) + "1", code2 = code1.substring(0, 6) + "2";
		HttpResponse<String> res = upload("/admin/setting/postCodeFileRegist/PostalcodeUpload", "file", "ken_all.csv",
				csv(row(code1, "千代田区", "丸の内"), row(code2, "港区", "芝公園")));
		assertTrue(res.body().contains("郵便番号登録完了"));
		assertTrue(get("/admin/setting/postCodeFileRegist/resultFileDownLoad").body().contains("," + code2 + ","));
		assertTrue(get("/user/webService/addrSearch?zipCode=" + code1).body().contains("丸の内"));
		assertTrue(get("/user/webService/addrSearch?zipCode=" + code2).body().contains("芝公園"));

		// 郵便番号の列が不正な行があると全体を取り消し、結果ファイルにNGとして出す
		String code3 = code1.substring(0, 6) + "3";
		res = upload("/admin/setting/postCodeFileRegist/PostalcodeUpload", "file", "ken_all.csv",
				csv(row(code3, "中央区", "銀座"), row("12345AB", "新宿区", "西新宿")));
		assertTrue(res.body().contains("前回のアップロード結果: NG"));
		String result = get("/admin/setting/postCodeFileRegist/resultFileDownLoad").body();
		// Each result line repeats the input columns and adds OK or NG after the six 0 columns.
		assertTrue(result, result.contains("," + code3 + ",") && result.contains(",0,0,0,0,0,0,OK,"));
		assertTrue(result, result.contains(",12345AB,") && result.contains(",0,0,0,0,0,0,NG,"));
		assertTrue(get("/user/webService/addrSearch?zipCode=" + code1).body().contains("丸の内"));
		assertFalse(get("/user/webService/addrSearch?zipCode=" + code3).body().contains("銀座"));
	}

	/**
	 * Builds one CSV line with the code in the third column, then the city and area names, six 0
	 * columns and CRLF.
	 */
	private static String row(String code, String city, String area) {
		return "13101,\"100  \",\"" + code + "\",\"ﾄｳｷｮｳﾄ\",\"ｸ\",\"ﾁｮｳ\",\"東京都\",\"" + city + "\",\"" + area
				+ "\",0,0,0,0,0,0\r\n";
	}

	private static byte[] csv(String... rows) throws Exception {
		return String.join("", rows).getBytes(SJIS);
	}
}
