/*
 * Web tests for delivery groups built from member IDs. testUpload checks that a TSV of valid IDs
 * creates a group with exactly those members, while one unknown ID rejects the whole file and the
 * result download marks each row OK or NG. testSearchEditRemakeDelete builds two groups and then
 * drives the search screen with a bad date and with member counts, the member TSV download,
 * renaming, remaking a group from another and deletion. Group names carry the per-run unique
 * suffix so runs do not collide.
 */
package jp.ralnovio.sinaburocast.web;

import java.nio.charset.StandardCharsets;

/**
 * 配信グループの検索・編集・再抽出・削除・ダウンロード、一括登録
 */
public class DeliveryGroupTest extends MemberWebTestCase {

	/** 会員IDのTSVから配信グループを作ります。 */
	private String upload(String name, String tsv) throws Exception {
		// The registration page is loaded first because the upload needs the token it holds.
		String page = get("/admin/member/deliveryGroupRegistAll/").body();
		return upload("/admin/member/deliveryGroupRegistAll/groupMemberUpload", "file", "group.tsv",
				tsv.getBytes(StandardCharsets.US_ASCII), TOKEN, token(page), "groupName", name, "groupMemo", "").body();
	}

	/**
	 * Returns the group's member IDs joined by commas in ascending order; the query yields null
	 * when no such group has members.
	 */
	private static String members(String name) throws Exception {
		return value("select string_agg(member_id::text, ',' order by member_id) from r_delivery_group_member"
				+ " join m_delivery_group using (delivery_group_id) where delivery_group_name = ?", name);
	}

	private static String groupId(String name) throws Exception {
		return value("select delivery_group_id from m_delivery_group where delivery_group_name = ?", name);
	}

	public void testUpload() throws Exception {
		String p = "l" + unique;
		int a = member(p + "a");
		int b = member(p + "b");
		adminLogin();

		// The first TSV line is a header row; only the lines after it are member IDs, each ending
		// in CRLF.
		String body = upload(p + "all", "会員ID\r\n" + a + "\r\n" + b + "\r\n");
		assertTrue(body.contains("配信グループ「" + p + "all」を登録しました。"));
		assertEquals(a + "," + b, members(p + "all"));

		// 99999999 is not a member, so the whole file is rejected and no group is created.
		body = upload(p + "bad", "会員ID\r\n" + a + "\r\n99999999\r\n");
		assertTrue(body.contains("エラーのある行があるため登録しませんでした。"));
		assertNull(groupId(p + "bad"));
		String result = download("/admin/member/deliveryGroupRegistAll/resultFileDownLoad");
		assertTrue(result.contains(a + "\tOK\treason\r\n99999999\tNG\t会員IDが未入力か、存在しない会員です。"));
	}

	public void testSearchEditRemakeDelete() throws Exception {
		String p = "q" + unique;
		int a = member(p + "a");
		int b = member(p + "b");
		adminLogin();
		upload(p + "ab", "id\r\n" + a + "\r\n" + b + "\r\n");
		upload(p + "a", "id\r\n" + a + "\r\n");
		String ab = groupId(p + "ab");
		String g = groupId(p + "a");
		String search = "/admin/member/deliveryGroupSearch/groupSearchResult";

		assertEquals(200, get("/admin/member/deliveryGroupSearch/").statusCode());
		String body = post(search, "listWriter", "", "listName", p, "fromDay", "2020/13/45", "toDay", "").body();
		assertTrue(body.contains("日付の形式が正しくありません。"));
		body = post(search, "listWriter", "", "listName", p, "fromDay", "", "toDay", "").body();
		// Counts are 2 for the two-member group and 1 for the other.
		assertTrue(body.contains("<td>" + ab + "</td><td>" + p + "ab</td><td>2</td>"));
		assertTrue(body.contains("<td>" + g + "</td><td>" + p + "a</td><td>1</td>"));
		// Members flagged deleted are not counted, so the count drops to 0; restoring them
		// afterwards lets the remake step find member a in g again.
		update("update r_delivery_group_member set del_flg = 1 where delivery_group_id = ?", Integer.parseInt(g));
		body = post(search, "listWriter", "", "listName", p, "fromDay", "", "toDay", "").body();
		assertTrue(body.contains("<td>" + g + "</td><td>" + p + "a</td><td>0</td>"));
		update("update r_delivery_group_member set del_flg = 0 where delivery_group_id = ?", Integer.parseInt(g));

		String tsv = download("/admin/member/deliveryGroupSearch/memberGroupDownload?groupId=" + ab);
		assertTrue(tsv.contains("\"" + a + "\"\t\"" + p + "a\"") && tsv.contains("\"" + b + "\"\t\"" + p + "b\""));

		String edit = "/admin/member/deliveryGroupSearch/";
		body = get(edit + "deliveryGroupEdit?groupId=" + ab).body();
		// An empty name fails validation, and the token from the returned error page is used for
		// the next post.
		body = post(edit + "deliveryGroupMemberEdit", TOKEN, token(body), "groupId", ab, "editGroupName", "",
				"editMemo", "").body();
		assertTrue(body.contains("配信グループ名を入力してください。"));
		body = post(edit + "deliveryGroupMemberEdit", TOKEN, token(body), "groupId", ab, "editGroupName", p + "ab2",
				"editMemo", "新メモ").body();
		assertTrue(body.contains("配信グループを更新しました。"));
		// Renaming keeps the same group id.
		assertEquals(ab, groupId(p + "ab2"));

		body = get(edit + "deliveryGroupEdit?groupId=" + ab).body();
		body = post(edit + "deliveryGroupRemake", TOKEN, token(body), "groupId", ab, "targetList", g,
				"targetNewName", p + "b").body();
		assertTrue(body.contains("配信グループ「" + p + "b」を作成しました。"));
		assertEquals("" + b, members(p + "b"));

		body = get(edit + "deliverygroupDelete?groupId=" + g).body();
		assertTrue(body.contains("削除しました。"));
		assertFalse(body.contains("<td>" + g + "</td>"));
		// The deleted group stays in the table with del_flg 1.
		assertEquals("1", value("select del_flg from m_delivery_group where delivery_group_id = ?", Integer.parseInt(g)));
	}
}
