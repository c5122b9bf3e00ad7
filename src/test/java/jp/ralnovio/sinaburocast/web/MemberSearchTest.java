/*
 * Tests member search on the admin screen. search posts the full form, and the session keeps the
 * last result, which the paging, the TSV download and the group creation all read. The paging
 * check uses 21 members over pages of 20.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 会員検索と一覧のページング、会員ダウンロード、検索結果からの配信グループ作成
 */
public class MemberSearchTest extends MemberWebTestCase {

	/** 検索画面の全項目(空)に name, value ... を加えて検索します。 */
	private HttpResponse<String> search(String... params) throws Exception {
		// withDrawFlg defaults to 1; every other field starts empty.
		String[] all = { "memberId", "", "loginId", "", "firstName", "", "lastName", "", "firstNameKana", "",
				"lastNameKana", "", "pcEmail", "", "mbEmail", "", "zipCode", "", "zipCode1", "", "prefectureId", "",
				"cityName", "", "areaName", "", "buildingName", "", "telNo", "", "genderCd", "", "birthdayY", "",
				"birthdayM", "", "birthdayD", "", "birthdayY1", "", "birthdayM1", "", "birthdayD1", "", "age", "",
				"age1", "", "memo", "", "point", "", "withDrawFlg", "1", "fromDay", "", "toDay", "" };
		for (int i = 0; i < params.length; i += 2) {
			for (int j = 0; j < all.length; j += 2) {
				// Only names already in the form are overridden; any other name in params is
				// dropped.
				if (all[j].equals(params[i])) {
					all[j + 1] = params[i + 1];
				}
			}
		}
		// The search page is loaded before each post.
		assertEquals(200, get("/admin/member/memberSearch/").statusCode());
		return post("/admin/member/memberSearch/memberSearchResult", all);
	}

	public void testSearchWithPaging() throws Exception {
		String p = "s" + unique;
		int first = member(p + "00");
		for (int i = 1; i <= 20; i++) {
			member(p + (i < 10 ? "0" : "") + i);
		}
		adminLogin();

		// A two-digit zip is refused because the start zip needs 7 digits.
		String body = search("loginId", p, "zipCode", "12").body();
		assertTrue(body.contains("郵便番号（開始）は7桁の半角数字で入力してください。"));

		body = search("loginId", p).body();
		// Of the 21 members, page 1 shows 1 to 20: it includes p20 but not p00.
		assertTrue(body.contains("21 件中 1 - 20 件"));
		assertTrue(body.contains(p + "20"));
		assertFalse(body.contains("<td>" + p + "00</td>"));

		// Page 2 holds only the 21st row, which is the first member made.
		body = get("/admin/member/memberSearch/memberSearchResult/2").body();
		assertTrue(body.contains("21 件中 21 - 21 件"));
		assertTrue(body.contains("memberEdit/?memberId=" + first + "\""));
	}

	public void testDownload() throws Exception {
		String p = "d" + unique;
		member(p + "a");
		member(p + "b");
		adminLogin();
		search("loginId", p);

		// The download takes the last search, so it holds only the two members found by p.
		String tsv = download("/admin/member/memberSearch/memberDownload");
		assertTrue(tsv.startsWith("\"会員ID\"\t\"ログインID\""));
		assertTrue(tsv.contains("\t\"" + p + "a\"\t\"pass1\"\t\"山田\""));
		assertTrue(tsv.contains("\t\"" + p + "b\"\t"));
	}

	public void testGroupFromSearch() throws Exception {
		String p = "g" + unique;
		int a = member(p + "a");
		int b = member(p + "b");
		adminLogin();
		search("loginId", p);

		// A name of one space is treated as empty.
		String body = post("/admin/member/memberSearch/memberGroupConfirm", "groupName", " ", "groupMemo", "").body();
		assertTrue(body.contains("配信グループ名を入力してください。"));

		body = post("/admin/member/memberSearch/memberGroupConfirm", "groupName", "grp" + p, "groupMemo", "memo").body();
		assertTrue(body.contains("配信グループ名: grp" + p));
		body = post("/admin/member/memberSearch/memberGroupRegist", TOKEN, token(body))
				.body();
		assertTrue(body.contains("配信グループを登録しました。"));
		// The new group holds both members, listed by member id.
		assertEquals(a + "," + b, value("select string_agg(member_id::text, ',' order by member_id) from"
				+ " r_delivery_group_member join m_delivery_group using (delivery_group_id) where delivery_group_name = ?",
				"grp" + p));
	}
}
