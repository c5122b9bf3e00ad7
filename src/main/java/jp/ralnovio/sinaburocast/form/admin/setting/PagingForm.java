/*
 * Keeps paging figures per list in a map of named maps, so that one form can page several lists.
 * The constructor registers the default PAGING entry. Callers pass the current page and the
 * counted rows to setPaging, which stores the offset, total pages and shown index range, and then
 * read getOffSet and getLimit. getOffSet needs setPaging to have run for that key, because only
 * setPaging stores the offset.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import java.util.HashMap;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.seasar.framework.util.StringUtil;

public class PagingForm {

	/**
	 * Keys of each inner map; PAGING is instead the outer key used when no key is given.
	 */
	public static final String PAGE_PER_CNT = "pagePerCnt";
	public static final String TOTAL_CNT = "totalCnt";
	public static final String CUR_PAGE = "curPage";
	public static final String TOTAL_PAGE = "totalPage";
	public static final String OFF_SET = "offSet";
	public static final String FIRST_INDEX = "firstIndex";
	public static final String LAST_INDEX = "lastIndex";
	public static final String PAGING = "paging";

	public HashMap<String, HashMap<String, Integer>>  pagingMap = null;

	/**
	 * コンストラクタ
	 */
	public PagingForm() {
		// Field initializers run before this body, so pagePerCnt is already set when the default
		// entry copies it.
		pagingMap = pagingMapAdd(PAGING);
	}

	/** 表示ページ */
	public Integer pageNo = 1;
	/** 1ページ当たりの表示件数 */
	public Integer pagePerCnt = PropertyUtil.getInt("PAGE_PER_CNT") == 0 ? 20 : PropertyUtil.getInt("PAGE_PER_CNT");

	/**
	 * 【ページ遷移用】MAPのキーを指定
	 * 同じキーを指定した場合は上書きされる
	 * @param key 対応するMapのキー
	 * @param integerArgs 指定順：ページ内件数 全件数 現在のページ 全ページ数
	 */
	public HashMap<String, HashMap<String, Integer>> pagingMapAdd(String key, Integer... integerArgs) {
		if (pagingMap == null) {
			pagingMap = new HashMap<String, HashMap<String, Integer>>();
		}

		HashMap<String, Integer> map = new HashMap<String, Integer>();

		// Values fill keys by position: pagingMapAdd("x", 10, 55) stores page size 10 and total
		// 55, and arguments past the fourth are ignored.
		for (int i = 0; i < integerArgs.length; i++) {
			switch (i) {
			case 0: map.put(PAGE_PER_CNT, integerArgs[i]); break;
			case 1: map.put(TOTAL_CNT, integerArgs[i]); break;
			case 2: map.put(CUR_PAGE, integerArgs[i]); break;
			case 3: map.put(TOTAL_PAGE, integerArgs[i]); break;
			}
		}

		// Missing page size comes from the form's pagePerCnt, and the other counts default to 0.
		if (!map.containsKey(PAGE_PER_CNT)) {
			map.put(PAGE_PER_CNT, pagePerCnt);
		}

		if (!map.containsKey(TOTAL_CNT)) {
			map.put(TOTAL_CNT,  new Integer(0));
		}

		if (!map.containsKey(CUR_PAGE)) {
			map.put(CUR_PAGE,  new Integer(0));
		}

		if (!map.containsKey(TOTAL_PAGE)) {
			map.put(TOTAL_PAGE,  new Integer(0));
		}

		if (!map.containsKey(TOTAL_PAGE)) {
			map.put(TOTAL_PAGE,  new Integer(0));
		}

		// Replaces any earlier entry for the key, dropping its stored offset and indexes.
		pagingMap.put(key, map);

		return pagingMap;
	}

	/**
	 * 【ページ遷移用】引数によって変更されるプロパティを更新する
	 * @param key 対応するMapのキー
	 * @param argCurPage 現ページ
	 * @param argTotalCountLong 取得したカウント件数
	 */
	public void setPaging(String key, Integer argCurPage, Long argTotalCountLong) {
		HashMap<String, Integer> map = null;

		// An unknown key falls back to the PAGING entry, and the results are written there.
		if (pagingMap.containsKey(key)) {
			map = pagingMap.get(key);
		} else {
			map = pagingMap.get(PAGING);
		}

		// parseInt throws for counts beyond the int range.
		Integer argTotalCount = Integer.parseInt( argTotalCountLong.toString());
		// 件数が0の場合は保持している全件数を使う
		if (argTotalCount == null || argTotalCount == 0) {
			argTotalCount = map.get(TOTAL_CNT);
		}

		// Pages are 1-based: null, zero or negative become 1. The page is not clamped to
		// totalPage.
		if (argCurPage == null || argCurPage < 1) { argCurPage = 1; }

		Integer pagePerCnt = map.get(PAGE_PER_CNT);

		Integer totalCnt = argTotalCount;
		Integer curPage = argCurPage;
		Integer totalPage = map.get(TOTAL_PAGE);

		Integer offSet     = 0;
		totalCnt   = argTotalCount;
		// With page size 20, page 3 and 45 rows: offSet 40, totalPage ceil(45/20) = 3, firstIndex
		// 41, lastIndex 45.
		offSet     = (curPage * pagePerCnt  - pagePerCnt);
		totalPage = (int) Math.ceil(totalCnt / (double)pagePerCnt);

		map.put(OFF_SET, offSet);
		map.put(TOTAL_PAGE,  totalPage);
		map.put(TOTAL_CNT,  totalCnt);
		map.put(CUR_PAGE, argCurPage);

		// Capping at totalCnt keeps the indexes within the rows; with 0 rows both are 0.
		map.put(FIRST_INDEX, Math.min(offSet + 1, totalCnt));
		map.put(LAST_INDEX,  Math.min(offSet + pagePerCnt, totalCnt));
	}

	/**
	 * offSet取得
	 * @param pageKey 対応するMapのキー
	 */
	public int getOffSet(String pageKey) {
		// A blank key means the default PAGING entry.
		if (StringUtil.isBlank(pageKey)) { pageKey = PAGING; }
		return pagingMap.get(pageKey).get(OFF_SET).intValue();
	}

	/**
	 * limit取得
	 * @param pageKey 対応するMapのキー
	 */
	public int getLimit(String pageKey) {
		// Returns the entry's page size, with the same blank-key fallback.
		if (StringUtil.isBlank(pageKey)) { pageKey = PAGING; }
		return pagingMap.get(pageKey).get(PAGE_PER_CNT).intValue();
	}

	/**
	 * 1ページあたりの表示件数設定
	 * @param pageKey 対応するMapのキー
	 */
	public void setPagePerCnt(String pageKey, Integer pagePerCnt) {
		if (StringUtil.isBlank(pageKey)) { pageKey = PAGING; }
		// Only the stored size changes; the offset and indexes stay until setPaging runs again.
		pagingMap.get(pageKey).put(PAGE_PER_CNT, pagePerCnt);
	}
}
