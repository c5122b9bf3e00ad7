/*
 * Edits member details through the user edit form. One member logs in with the onetime ticket and
 * uses the address search popup for a postal code inserted for this test. That member fails on a
 * password mismatch, confirms and saves, then saves again with an empty birthday. The second
 * member, using the phone user agent, uses the in-form address search, which refills the
 * prefecture and city from the code.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * 基本情報の変更と住所検索(ポップアップと携帯のフォーム)
 */
public class UserEditTest extends MemberWebTestCase {

	public void testEditWithAddressSearch() throws Exception {
		// The code is derived from the clock so that repeated runs rarely reuse an existing postal
		// code.
		String zip = String.valueOf(9000000 + System.nanoTime() % 1000000);
		update("insert into m_postalcode (postalcode_id, postalcode, prefecture, city, area, insert_id, insert_date, update_id, update_date)"
				+ " values (nextval('postalcode_id_seq'), ?, '千葉県', '市川市', '八幡', 'test', now(), 'test', now())", zip);
		String firstMail = "u7a" + unique + "@example.com";
		String[] first = regist(firstMail);
		String[] second = regist("u7b" + unique + "@example.com");

		get("/user/login/?onetimeTicket=" + first[2]);
		HttpResponse<String> res = get("/user/userEdit/addrSearch?zipCode=" + zip);
		// The popup exposes prefecture 12 for the inserted row, which the form below posts as
		// prefectureId.
		assertTrue(res.body().contains("data-zip=\"" + zip + "\" data-pref=\"12\""));
		String[] form = {"loginId", first[0], "password", first[1], "password2", first[1], "firstName", "山田", "lastName", "花子",
				"firstNameKana", "ヤマダ", "lastNameKana", "ハナコ", "pcEmail", firstMail, "mbEmail", "", "zipCode", zip,
				"prefectureId", "12", "cityName", "市川市", "areaName", "八幡", "buildingName", "", "telNo", "0471234567",
				"genderCd", "1", "birthdayY", "1985", "birthdayM", "4", "birthdayD", "5", "confirm", "x"};
		// form holds name/value pairs, so index 5 is the password2 value.
		form[5] = "wrong";
		assertTrue(post("/user/userEdit/", form).body().contains("パスワードと確認用パスワードが一致しません。"));
		form[5] = first[1];
		res = post("/user/userEdit/", form);
		assertTrue(res.body().contains("登録情報の確認") && res.body().contains("千葉県 市川市 八幡"));
		// genderCd 1 is shown as 女性 (female).
		assertTrue(res.body().contains("<td>女性</td>"));
		res = post("/user/userEdit/", TOKEN, token(res.body()), "editRegist", "x");
		assertTrue(res.body().contains("登録情報を変更しました。"));
		assertEquals("山田 12 0 19850405", value("select first_name || ' ' || prefecture_id || ' ' || local_city_flg || ' ' || birthday"
				+ " from m_member where login_id = ? and del_flg = 0", first[0]));
		// 生年月日を空にして保存しても、次に変更画面が開きます
		form[form.length - 7] = form[form.length - 5] = form[form.length - 3] = "";
		// Confirm and save in one line: the inner post returns the confirm page, and the outer
		// post sends its token.
		res = post("/user/userEdit/", TOKEN, token(post("/user/userEdit/", form).body()), "editRegist", "x");
		assertEquals("", value("select birthday from m_member where login_id = ? and del_flg = 0", first[0]));
		assertTrue(get("/user/userEdit/").body().contains("value=\"1\" checked>女性"));

		get("/user/login/logout");
		userAgent = PHONE;
		login(second[0], second[1]);
		assertTrue(get("/user/userEdit/").body().contains("name=\"addrSearchUseMb\""));
		// Only a few fields are sent; with addrSearchUseMb the response is the form refilled from
		// the postal code.
		res = post("/user/userEdit/", "loginId", second[0], "password", second[1], "password2", second[1], "zipCode", zip,
				"pcEmail", "", "mbEmail", "", "buildingName", "ビル", "addrSearchUseMb", "x");
		assertTrue(res.body().contains("<option value=\"12\" selected>") && res.body().contains("value=\"市川市\""));
		// The building name that was sent is not carried into the refilled form.
		assertFalse(res.body().contains("ビル"));
		update("delete from m_postalcode where postalcode = ?", zip);
	}
}
