package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * メール送信グループメンバマスタモデル
 *
 */
@Table(name="r_delivery_group_member")
@Entity
public class DeliveryGroupMember extends AbstractEntity{

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** メール送信グループID (nullable: false) key 1*/
	@Id
	@Column(name="delivery_group_id")
	public Integer deliveryGroupId;

	/** メンバID key 2*/
	@Id
	@Column(name="member_id")
	public Integer memberId;

	/** 削除フラグ (nullable: true)*/
	@Column(name="del_flg")	
	public Integer delFlg;

	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/** メール送信グループマスタに対する「多 対 1」のリレーションシップ定義 */
	@ManyToOne
	@JoinColumn(name ="delivery_group_id", referencedColumnName="delivery_group_id")
	public DeliveryGroup deliveryGroup;

	/** メンバマスタに対する「多 対 1」のリレーションシップ定義 */
	@ManyToOne
	@JoinColumn(name ="member_id", referencedColumnName="member_id")
	public Member member;
	
	/** メンバ退会マスタと一対一のリレーション定義(モデル間の定義) */
	@OneToOne
	@JoinColumn(name="member_id", referencedColumnName="member_id")
	public MemberWithdraw memberWithdraw;

}
