/*
 * Reads notice rows by message category code and inserts new notices. Each insert gets a
 * sequence-generated key and records the admin's login id as the inserter.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Message;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * お知らせテーブルを管理するServiceクラス
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class MessageService extends AbstractService<Message> {

	/**
	 * 登録テーブルのIDを求める為のSEQUENCE_ID
	 */
	private static final String ID_SEQ_NAME = "message_id_seq";

	/**
	 * メッセージ区分idからお知らせを取得します
	 * 
	 * @param messageCd
	 *            メッセージ区分id
	 * @return お知らせ
	 */
	public Message findById(Integer messageCd) {
		// This filters on messageCd, not on the key, and reads a single result, so the code should
		// match at most one row; findByNews returns every row for a code in messageId order.
		return select().where(new SimpleWhere().eq("messageCd", messageCd)).orderBy("messageId asc").getSingleResult();
	}

	/**
	 * メッセージ区分idからお知らせリストを取得します
	 * 
	 * @param messageCd
	 *            メッセージ区分id
	 * @return お知らせリスト
	 */
	public List<Message> findByNews(Integer messageCd) {
		return select().where(new SimpleWhere().eq("messageCd", messageCd)).orderBy("messageId asc").getResultList();
	}

	/**
	 * お知らせテーブルへの登録を行います
	 * 
	 * @param message
	 *            お知らせ
	 * @param adminUserInfo
	 *            登録者
	 * @return 登録ID
	 */
	public int insertMessage(Message message, AdminUser adminUserInfo) {
		// Any messageId already on the object is replaced by the next sequence value.
		// adminUserInfo must be non-null because its loginId is read.
		message.messageId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(message, adminUserInfo.loginId);
	}
}
