/*
 * Reads news rows, either one by primary key or all of them in key order.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.News;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * お知らせテーブルを管理するServiceクラス
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class NewsService extends AbstractService<News> {

	/**
	 * お知らせIDからお知らせを取得します
	 * 
	 * @param newsId
	 *            お知らせid
	 * @return お知らせ
	 */
	public News findById(Integer newsId) {
		// Looks up by primary key and returns the single matching row.
		return select().id(newsId).getSingleResult();
	}

	/**
	 * 登録されているお知らせの一覧を返します
	 * 
	 * @return お知らせリスト
	 */
	public List<News> findAllOrderById() {
		// Returns every row, sorted ascending by newsId.
		return select().orderBy("newsId asc").getResultList();
	}

}
