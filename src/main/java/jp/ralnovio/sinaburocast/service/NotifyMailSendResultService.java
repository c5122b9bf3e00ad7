/*
 * Manages per-recipient send results that belong to one member notify mail. It inserts results
 * with Long sequence keys, and lists a mail's results in full, only the failed ones, or one page
 * at a time. It also counts and batch-deletes a mail's results.
 * findByMemberNotifyMailIdExchangeEnqueteMail sums a mail's results into one EnqueteMail row with
 * handwritten SQL.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.entity.NotifyMailSendResult;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * メール通知管理テーブルを管理するServiceクラス
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class NotifyMailSendResultService extends AbstractService<NotifyMailSendResult> {

	/**
	 * 登録テーブルのIDを求める為のSEQUENCE_ID
	 */
	private static final String ID_SEQ_NAME = "notify_mail_send_result_id_seq";

	/**
	 * メール通知idに紐づく送信結果を一括削除します
	 * 
	 * @param memberNotifyMailId
	 *            メール通知id
	 */
	public void deleteByMemberNotifyMailId(Integer memberNotifyMailId) {
		// Deletion first loads the rows to remove and then deletes them as a batch.
		List<NotifyMailSendResult> deleteList = findByMemberNotifyMailId(memberNotifyMailId);
		// The batch runs only when at least one row was found, so an unknown id does nothing.
		if (deleteList != null && deleteList.size() > 0) {
			jdbcManager.deleteBatch(deleteList).execute();
		}
	}

	/**
	 * idを基にメール通知管理を返します
	 * 
	 * @param id
	 *            メール通知管理_id
	 * @return メール通知管理情報
	 */
	public NotifyMailSendResult findById(Long id) {
		// The two inner joins mean a result is returned only when its notify mail and that mail's
		// enquete both exist.
		return select().id(id).innerJoin("memberNotifyMail").innerJoin("memberNotifyMail.enquete").getSingleResult();
	}

	/**
	 * メール通知管理テーブルへの登録を行います
	 * 
	 * @param notifyMailSendResult
	 *            メール通知
	 * @param insId
	 *            登録者
	 * @return 登録ID
	 */
	public int insertNotifyMailSendResult(NotifyMailSendResult notifyMailSendResult, String insId) {
		// The key is a Long from the sequence, while the method returns the insert result as an
		// int.
		notifyMailSendResult.notifyMailSendResultId = getSeqNextVal(Long.class, ID_SEQ_NAME);
		return insert(notifyMailSendResult, insId);
	}

	/**
	 * メール送信管理IDをもとに件数を取得します
	 * 
	 * @param memberNotifyMailId
	 *            メール送信管理ID
	 * @return 件数
	 */
	public Long getFindByMemberNotifyMailIdConut(Integer memberNotifyMailId) {
		// Counts rows without loading them.
		return select().where(new SimpleWhere().eq("memberNotifyMailId", memberNotifyMailId)).getCount();
	}

	/**
	 * idを基に送信エラーとなったメール通知管理を返します
	 * 
	 * @param memberNotifyMailId
	 *            メール通知管理_id
	 * @return メール通知管理情報list
	 */
	public List<NotifyMailSendResult> findErrorByMemberNotifyMailId(Integer memberNotifyMailId) {
		// Any sendResultCd other than 0 counts as an error. A row whose code is null fails the ne
		// test and is left out, which matches the SQL below that treats null as success.
		return select()
				.where(new SimpleWhere().eq("memberNotifyMailId", memberNotifyMailId).ne("sendResultCd", 0))
				.orderBy("answerTimes desc").getResultList();
	}

	/**
	 * idを基にメール通知管理を返します
	 * 
	 * @param memberNotifyMailId
	 *            メール通知管理_id
	 * @return メール通知管理情報list
	 */
	public List<NotifyMailSendResult> findByMemberNotifyMailId(Integer memberNotifyMailId) {
		// Newest answerTimes come first.
		return select().where(new SimpleWhere().eq("memberNotifyMailId", memberNotifyMailId))
				.orderBy("answerTimes desc").getResultList();
	}

	/**
	 * メール通知管理Idに紐づく結果リストを取得します
	 * 
	 * @param memberNotifyMailId
	 *            メール通知管理ID
	 * @param offset
	 *            表示開始インデックス(0開始)
	 * @param limit
	 *            最大表示レコード数
	 * @return 送信結果リスト情報
	 */
	public List<NotifyMailSendResult> findByMemberNotifyMailId(Integer memberNotifyMailId, int offset, int limit) {
		// This paged overload sorts by updateDate rather than answerTimes. With offset 20 and
		// limit 10 it returns the 21st to the 30th rows.
		return select().where(new SimpleWhere().eq("memberNotifyMailId", memberNotifyMailId))
				.orderBy("updateDate desc").offset(offset).limit(limit).getResultList();
	}

	/**
	 * messageIdから通知リストを取得します
	 * 
	 * @param messageId
	 * @return 通知リスト
	 */
	public List<NotifyMailSendResult> findByMessageId(String messageId) {
		// Here messageId is matched as a String.
		return select().where(new SimpleWhere().eq("messageId", messageId)).getResultList();
	}

	/**
	 * 通知メールidからアンケートメールの情報を取得します
	 * 
	 * @param memberNotifyMailId
	 *            通知メールid
	 * @return アンケートメールの情報
	 */
	public EnqueteMail findByMemberNotifyMailIdExchangeEnqueteMail(Integer memberNotifyMailId) {
		// The query builds one summary row per notify mail: total results, successes (code null or
		// 0), failures (any other code), latest insert date as the delivery date, and latest
		// update date. For example, codes 0, null and 3 give a total of 3, with 2 successes and 1
		// failure. A mail with no results has no joined rows, so no row comes back.
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT ");
		sb.append("     mail.member_notify_mail_id AS member_notify_mail_id ");
		sb.append("     ,mail.subject AS subject ");
		sb.append("     ,MAX (result.insert_date) AS delivery_date ");
		sb.append("     ,COUNT(*) AS delivery_total_num ");
		sb.append("     ,SUM (CASE WHEN COALESCE (send_result_cd ,0) = 0 THEN 1 ELSE 0 END) AS delivery_success_num ");
		sb.append("     ,SUM (CASE WHEN COALESCE (send_result_cd ,0) != 0 THEN 1 ELSE 0 END) AS delivery_fail_num ");
		sb.append("     ,MAX (result.update_date) AS update_date ");
		sb.append(" FROM ");
		sb.append("     t_notify_mail_send_result result ");
		sb.append("     INNER JOIN t_member_notify_mail mail ");
		sb.append("     ON  mail.member_notify_mail_id = result.member_notify_mail_id ");
		sb.append(" WHERE ");
		sb.append("     mail.member_notify_mail_id = ? ");
		sb.append(" GROUP BY ");
		sb.append("     mail.member_notify_mail_id ");
		// The single parameter binds to the one placeholder in the WHERE clause.
		return jdbcManager.selectBySql(EnqueteMail.class, sb.toString(), memberNotifyMailId).getSingleResult();
	}

}
