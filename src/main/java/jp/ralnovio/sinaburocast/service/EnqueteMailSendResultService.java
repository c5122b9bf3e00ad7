/*
 * Reads and writes enquete mail send result rows through the Seasar S2JDBC select()/insert helpers
 * it inherits, with lookups by id, mail id, member id and message id. The paged list and the
 * failure report take one of two paths chosen by a type value. Type 2 fetches notify mail send
 * results from the injected NotifyMailSendResultService and copies each one into an
 * EnqueteMailSendResult. Every other type queries this table joined to member. For paging, the
 * form is given the total row count through setPaging before its offset and limit are read for the
 * page query.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.entity.EnqueteMailSendResult;
import jp.ralnovio.sinaburocast.entity.NotifyMailSendResult;
import jp.ralnovio.sinaburocast.form.admin.mail.MailResultForm;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SINGLETON)
public class EnqueteMailSendResultService extends AbstractService<EnqueteMailSendResult>{
	/**
	 * アンケートメール送信結果テーブルのシーケンス名
	 */
	private static final String ID_SEQ_NAME = "enquete_mail_send_result_id_seq";

	/**
	 * IDで検索したデータを取得します。
	 * @param enqueteMailSendResultId
	 * @return
	 */
	public EnqueteMailSendResult findById(Long enqueteMailSendResultId){
		return select().id(enqueteMailSendResultId).getSingleResult();
	}
	/**
	 * テーブルの全てのデータを取得します。
	 * @return
	 */
	public List<EnqueteMailSendResult> findAllOrderById(){
		return select().orderBy("enqueteMailSendResultId asc").getResultList();
	}

	/**
	 * No orderBy is applied here, so rows come back in whatever order the database returns them.
	 */
	public List<EnqueteMailSendResult> findAllOrderById(Integer enqueteMailId) {
		return select().where(new SimpleWhere().eq("enqueteMailId", enqueteMailId)).getResultList();
	}

	/**
	 * 会員IDで検索したデータを取得します。
	 * @param memberId
	 * @return
	 */
	public List<EnqueteMailSendResult> findAllOrderByIdList(Integer memberId) {
		return select().where(new SimpleWhere().eq("memberId", memberId)).getResultList();
	}


	/**
	 * テーブルにデータを挿入します。
	 * @param enqueteMailSendResult
	 * @param insId
	 */
	public int insertEnqueteMail(EnqueteMailSendResult enqueteMailSendResult , String insId){

		// The id always comes from the sequence, which overwrites any id the caller set, before
		// the inherited insert stamps the row with insId.
		enqueteMailSendResult.enqueteMailSendResultId = getSeqNextVal(Long.class, ID_SEQ_NAME);

		return super.insert(enqueteMailSendResult, insId);

	}


	/**
	 * Read only by the type-2 branches of findAllOrderByIdResult and findAllOrderByIdReport.
	 */
	public NotifyMailSendResultService notifyMailSendResultService;

	public List<EnqueteMailSendResult> findAllOrderByIdResult(String pageKey, Integer curPage, MailResultForm mailResultForm){
		// In the type-2 case, the form's enqueteMailId string holds the notify mail id.
		if (mailResultForm.type==2){
			// 通知メールの送信結果をページングして取得し、アンケートメール送信結果に変換する
			List<NotifyMailSendResult> notifyMailSendResultList;

			// Integer.parseInt throws NumberFormatException if enqueteMailId is null or not
			// numeric, and this happens before any query runs.
			mailResultForm.setPaging(null, curPage,notifyMailSendResultService.getFindByMemberNotifyMailIdConut(Integer.parseInt(mailResultForm.enqueteMailId)));
			notifyMailSendResultList = notifyMailSendResultService.findByMemberNotifyMailId(Integer.parseInt(mailResultForm.enqueteMailId), mailResultForm.getOffSet(pageKey), mailResultForm.getLimit(pageKey));
			List<EnqueteMailSendResult> enqueteMailSendResultList = new ArrayList<EnqueteMailSendResult>();
			for(NotifyMailSendResult nmr : notifyMailSendResultList){
				enqueteMailSendResultList.add(exchangeEnqueteMailSendResult(nmr));
			}
			return enqueteMailSendResultList;
		}else{
			// This query applies the same join and filter as the page query below but has no
			// order, offset or limit, so getCount gives the total number of matching rows for
			// paging.
			AutoSelect<EnqueteMailSendResult> resultCnt =  select().
					leftOuterJoin("member").
					where(new SimpleWhere()
							.eq("enqueteMailId", mailResultForm.enqueteMailId));
			mailResultForm.setPaging(null, curPage,resultCnt.getCount());
			AutoSelect<EnqueteMailSendResult> enquete = select().
					leftOuterJoin("member").
					where(new SimpleWhere()
							.eq("enqueteMailId", mailResultForm.enqueteMailId))
							.orderBy("T1_.update_date desc").offset(mailResultForm.getOffSet(pageKey)).limit(mailResultForm.getLimit(pageKey));

			return enquete.getResultList();
		}
	}


	/**
	 * 帳票出力用データを取得します。(送信失敗のデータのみ取得されます。)
	 * @return
	 */
	public List<EnqueteMailSendResult> findAllOrderByIdReport(Integer enqueteMailId, int type) {
		if (type==2){
			List<NotifyMailSendResult> notifyMailSendResultList = notifyMailSendResultService.findErrorByMemberNotifyMailId(enqueteMailId);
			List<EnqueteMailSendResult> enqueteMailSendResultList = new ArrayList<EnqueteMailSendResult>();
			for(NotifyMailSendResult nmr : notifyMailSendResultList){
				enqueteMailSendResultList.add(exchangeEnqueteMailSendResult(nmr));
			}
			return enqueteMailSendResultList;
		}else{
			// The filter keeps only rows whose sendResultCd is not 0, which are the send failures
			// this report lists, and sorts them by member id descending.
			List<EnqueteMailSendResult> enqueteMailSendResult =  select().
					leftOuterJoin("member").
					where(new SimpleWhere()
						.eq("enqueteMailId", enqueteMailId)
						.ne("sendResultCd", 0))
						.orderBy("T1_.member_id desc").getResultList();
			return enqueteMailSendResult;
		}
	}

	public List<EnqueteMailSendResult> findMailByMessageId(String messageId) {
		return select().where(new SimpleWhere().eq("messageId", messageId)).getResultList();
	}

	/**
	 * The notify mail id goes into enqueteMailId, and memberId is forced to null; the result id,
	 * the member and any fields not listed here stay unset.
	 */
	private EnqueteMailSendResult exchangeEnqueteMailSendResult(NotifyMailSendResult nmr){
		EnqueteMailSendResult e = new EnqueteMailSendResult();
		e.enqueteMailId = nmr.memberNotifyMailId;
		e.memberId = null;
		e.email = nmr.email;
		e.sendResultCd = nmr.sendResultCd;
		e.sendResult = nmr.sendResult;
		e.statusCd = nmr.statusCd;
		e.status = nmr.status;
		e.messageId = nmr.messageId;

		return e;
	}

}
