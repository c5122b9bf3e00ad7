/*
 * Manages the notify-mail rows tied to an enquete: a sequence-keyed insert, lookups by id or by
 * enquete, and a delete. The delete first has NotifyMailSendResultService remove each row's send
 * results, then removes the rows themselves in one batch.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SINGLETON)
public class MemberNotifyMailService extends AbstractService<MemberNotifyMail>{
	
	public static final String ID_SEQ_NAME = "member_notify_mail_id_seq";
	
	//依存Service
	public NotifyMailSendResultService	notifyMailSendResultService;
	
	
	/**
	 * insert
	 * @param memberNotifyMail
	 */
	public int insertMemberNotifyMail(MemberNotifyMail memberNotifyMail,String insId){		
		//シーケンス値を自動採番
		memberNotifyMail.memberNotifyMailId = getSeqNextVal(Integer.class,ID_SEQ_NAME );
		// The sequence value overwrites any memberNotifyMailId the caller set.
		return super.insert(memberNotifyMail,insId);
	}
	
	/**
	 * select by key
	 * @param memberNotifyMailId
	 */
	public MemberNotifyMail findById(Integer memberNotifyMailId){	
		// Because of the inner join, a row whose enquete is missing is not found.
		return 
		select().id(memberNotifyMailId).innerJoin("enquete").getSingleResult();
				
	}
	
	/**
	 * select by enqueteId
	 * @param enqueteId
	 */
	public MemberNotifyMail findByEnqueteId(Integer enqueteId){	
		// getSingleResult expects at most one row for the enquete; findAllByEnqueteId is the form
		// to use when there can be several.
		return 
		select().where(new SimpleWhere().eq("enqueteId", enqueteId)).getSingleResult();				
	}
	
	
	/**
	 * select all order by memberNotifyMailId
	 * @return
	 */
	public List<MemberNotifyMail> findAllOrderById(){
			return select().orderBy("memberNotifyMailId asc").getResultList();
	}
	
	
	/**
	 * select by enquete_id
	 * @return
	 */
	public List<MemberNotifyMail> findAllByEnqueteId(String eid){
		// enqueteId is matched against an id passed as a String.
		return select().where(new SimpleWhere().eq("enqueteId", eid))
							.getResultList();
	}
	
	/**
	 * delete by enqueteId
	 * 
	 * @return
	 */
	public int deleteByEnqueteId(String eid){
		List<MemberNotifyMail>	list  = findAllByEnqueteId(eid); 
		
		if(!list.isEmpty()){
			
			for(MemberNotifyMail	item : list){
			
				// 送信結果を先に削除
				notifyMailSendResultService.deleteByMemberNotifyMailId(item.memberNotifyMailId);
			}
			
			// The batch delete runs only after every row's send results have been handled, and the
			// method returns 0 in both branches.
			jdbcManager.deleteBatch(list).execute();
			return 0;
		}

		return 0;
	}


}
