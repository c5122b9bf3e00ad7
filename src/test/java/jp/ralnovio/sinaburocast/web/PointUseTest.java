/*
 * Tests gift exchange with a 500-point gift. The first member holds 400 points and is refused on
 * the confirm page. The second member, using the phone user agent, holds two 300-point grants and
 * completes confirm and regist. The test then checks the remaining total, how the 500 points were
 * drawn from the grants, the exchange row, and the notice mail to both of the second member's
 * addresses.
 */
package jp.ralnovio.sinaburocast.web;

import java.net.http.HttpResponse;

/**
 * ポイント交換とそのメール
 */
public class PointUseTest extends MemberWebTestCase {

	public void testPointUse() throws Exception {
		// Picks the lowest gift ID among gifts costing exactly 500 points.
		String gift = value("select min(gift_id) from m_gift where required_point = 500");
		String firstMail = "u10a" + unique + "@example.com";
		String secondPc = "u10b" + unique + "@example.com";
		String secondMb = "u10b" + unique + "@docomo.ne.jp";
		String[] first = regist(firstMail);
		String[] second = regist(secondPc);
		String profile = "update m_member set first_name = '山田', last_name = '一郎', first_name_kana = 'ヤマダ', last_name_kana = 'イチロウ',"
				+ " zip_code = '1000001', prefecture_id = 13, city_name = '千代田区', area_name = '千代田', telno = '0312345678',"
				+ " mb_email = ? where login_id = ? and del_flg = 0";
		// The first member has no mobile address; the second has a separate mobile one, and the
		// notice is expected at both of that member's addresses.
		update(profile, null, first[0]);
		update(profile, secondMb, second[0]);
		givePoints(first[0], 400, "20250101");
		givePoints(second[0], 300, "20250101");
		givePoints(second[0], 300, "20250201");

		login(first[0], first[1]);
		assertTrue(get("/user/pointUse/").body().contains("/em/user/pointUse/pointUse\""));
		assertTrue(get("/user/pointUse/pointUse").body().contains("図書カード500円分"));
		HttpResponse<String> res = post("/user/pointUse/confirm", "giftId", gift);
		assertTrue(res.body().contains("ポイントが不足しています。") && res.body().contains("図書カード500円分"));

		userAgent = PHONE;
		login(second[0], second[1]);
		get("/user/pointUse/");
		res = post("/user/pointUse/confirm", "giftId", gift);
		// regist needs the token from the confirm page just returned.
		res = post("/user/pointUse/regist", "giftId", gift, TOKEN, token(res.body()));
		assertTrue(res.body().contains("お持ちのポイント：100 ポイント") && res.body().contains("width=device-width"));
		assertEquals("100", value("select point_num from m_member where login_id = ? and del_flg = 0", second[0]));
		// Grants are used oldest first. Of 300 + 300 = 600, the 500 consumes all of the January
		// grant, which becomes invalid (0), and 200 of the February grant, which stays valid (1).
		assertEquals("300 300 0,300 200 1", value("select string_agg(point_get_num || ' ' || point_use_num || ' ' || p.valid_flg, ','"
				+ " order by point_get_date) from t_point_get p join m_member m on m.member_id = p.member_id where m.login_id = ? and m.del_flg = 0", second[0]));
		assertEquals("5", value("select cnt from t_gift_exchange e join m_member m on m.member_id = e.member_id"
				+ " where m.login_id = ? and m.del_flg = 0 and e.gift_id = ?", second[0], Integer.valueOf(gift)));
		assertEquals("ポイント交換受付のお知らせ", mails(secondPc).get(0)[0]);
		assertEquals("ポイント交換受付のお知らせ", mails(secondMb).get(0)[0]);
		// The refused exchange sends no mail to the first member.
		assertTrue(mails(firstMail).isEmpty());
	}
}
