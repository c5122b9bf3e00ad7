/*
 * Reads prefecture records, either one by primary key or all of them in prefectureId order.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Prefecture;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 都道府県を取り込むテーブルです
 * 関連 メンバー
 * 
 *
 */
@Component(instance = InstanceType.SINGLETON)
public class PrefectureService extends AbstractService<Prefecture>  {

	/**
	 * 主キー検索を行います。
	 * 
	 * @param prefectureId 都道府県番号
	 * @return 主キーが一致する一件。存在しない場合null
	 */
	public Prefecture findById(Integer prefectureId) {
		return select().id(prefectureId).getSingleResult();
	}

	/**
	 * すべてのデータを取得します。
	 * 
	 * @return 都道府県番号順
	 */
	public List<Prefecture> findAllOrderById() {
		// Ascending prefectureId gives the same list order on every call.
		return select().orderBy("prefectureId asc").getResultList();
	}
}
