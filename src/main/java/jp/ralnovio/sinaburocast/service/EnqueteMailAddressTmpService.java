/*
 * Keeps a temporary list of e-mail addresses per enquete mail id. deleteInsert replaces the rows
 * for an id as a set, and they are read back either as entities or as DeliveryGroupMember objects
 * that carry only an address. The overridden insert gives each row a new id from
 * enquete_mail_address_tmp_id_seq, and deleteInsert writes through it, so every row it adds gets
 * such an id.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.EnqueteMailAddressTmp;
import jp.ralnovio.sinaburocast.entity.Member;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
/**
 * EnqueteMailAddressTmpサービスクラス
 */
public class EnqueteMailAddressTmpService extends AbstractService<EnqueteMailAddressTmp> {
	
	/** シーケンス名 */
	private static final String ID_SEQ_NAME = "enquete_mail_address_tmp_id_seq";
	
	/**
	 * 挿入処理(オーバーライド)
	 * @param entity
	 * @param insIdStr
	 * @return
	 */
	public int insert(EnqueteMailAddressTmp entity, String insIdStr){
		// EnqueteMailAddressTmp IDの取得
		entity.enqueteMailAddressTmpId = getSeqNextVal(Long.class, ID_SEQ_NAME);
		// EnqueteMailAddressTmpの登録
		return super.insert(entity, insIdStr);
	}
	
	/**
	 * アンケートメール送信IDに紐づくEnqueteMailAddressTmpを取得
	 * @param enqueteMailId　アンケートメール送信ID
	 * @return
	 */
	public List<EnqueteMailAddressTmp> findByEnqueteMailId(Integer enqueteMailId){
		// Returns every row for the id, with no ordering requested.
		return select().where(new SimpleWhere().eq("enqueteMailId", enqueteMailId)).getResultList();
	}
	
	/**
	 * アンケートメール送信IDに紐づくEnqueteMailAddressTmpを取得。<br/>
	 * EnqueteMailAddressTmpListを構成しているmailAddressから作成したdeliveryGroupMemberを返す。<br/>
	 * deliveryGroupMember.memberのメールアドレス以外の項目はnullか空文字、0のいずれかとする。
	 * @param enqueteMailId　アンケートメール送信ID
	 * @return
	 */
	public List<DeliveryGroupMember> findByEnqueteMailIdExchangeDeliveryGroupMember(Integer enqueteMailId){
		// このメソッドの戻り値
		List<DeliveryGroupMember> deliveryGroupMemberList = new ArrayList<DeliveryGroupMember>();
		// Same query as findByEnqueteMailId.
		List<EnqueteMailAddressTmp> enqueteMailAddressList = select().where(new SimpleWhere().eq("enqueteMailId", enqueteMailId)).getResultList();
		// EnqueteMailAddressTmpList1件につきdeliveryGroupMemberを1件作る。
		for(EnqueteMailAddressTmp mailAddress: enqueteMailAddressList){
			DeliveryGroupMember deliveryGroupMember = new DeliveryGroupMember();
			Member member = new Member();
			// メールアドレス。idに紐付くため唯一、利用する項目。
			member.pcEmail = mailAddress.email;
			// The one stored address is copied into both the PC and mobile fields, so code reading
			// either field finds it.
			member.mbEmail = mailAddress.email;
			// 使わない項目はnullか空文字、0のいずれかとする。
			member.firstName = "";
			member.lastName = "";
			member.loginId = "";
			member.password = "";
			member.memberId = null;
			member.pointNum = 0;
			
			deliveryGroupMember.member = member;
			
			// 1件に対し作成したdeliveryGroupMemberをリストに追加
			deliveryGroupMemberList.add(deliveryGroupMember);
		}
		
		return deliveryGroupMemberList;
	}
	
	/**
	 * アンケートメール送信IDに紐づくEnqueteMailAddressTmpを削除
	 * @param enqueteMailId　アンケートメール送信ID
	 */
	public void deleteByEnqueteMailId(Integer enqueteMailId){
		List<EnqueteMailAddressTmp> deleteList = findByEnqueteMailId(enqueteMailId);
		// The batch delete runs only when rows were found, so an id with no rows leaves the table
		// untouched.
		if(deleteList != null && deleteList.size() > 0){
			jdbcManager.deleteBatch(deleteList).execute();
		}
	}
	
	/**
	 * アンケートメール送信IDに紐づくEnqueteMailAddressTmpを削除後、addressListに含まれるアドレス全件を登録する。
	 * @param enqueteMailId　アンケートメール送信ID
	 * @param addressList	登録するアドレス群が含まれたリスト
	 * @param insId insert, updateに利用する
	 */
	public void deleteInsert(Integer enqueteMailId, List<DeliveryGroupMember> addressList, String insId){
		// のせられてきたenqueteMailIdに紐づくものを全て削除する
		deleteByEnqueteMailId(enqueteMailId);
		// addressListに含まれるアドレス全件を登録する
		for(DeliveryGroupMember address: addressList){
			// Only member.pcEmail is stored, so reading back through
			// findByEnqueteMailIdExchangeDeliveryGroupMember puts it in both the PC and mobile
			// fields. An entry whose member is null throws NullPointerException.
			EnqueteMailAddressTmp entity = new EnqueteMailAddressTmp();
			entity.enqueteMailId = enqueteMailId;
			// メール送信アドレス
			entity.email = address.member.pcEmail;
			
			// The overridden insert is used, so each row takes the next sequence id.
			insert(entity, insId);
		}
	}
	
}
