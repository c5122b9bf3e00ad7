package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**アンケートメール送信グループマスタモデル
 *
 */
@Table(name="m_delivery_group")
@Entity
public class DeliveryGroup extends AbstractEntity{
	
	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** メール送信グループID (nullable: false) */
	@Id
	@Column(name="delivery_group_id")
	public Integer deliveryGroupId;

	/** アンケートメール送信グループ名 (nullable: true) */
	@Column(name="delivery_group_name")
	public String deliveryGroupName;

	/** メモ (nullable: true) */
	public String memo;

	/** 削除フラグ (nullable: true)*/
	@Column(name="del_flg")	
	public Integer delFlg;

	
	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/**メール送信グループメンバマスタに対する「1 対 多」のリレーションシップ定義 */
	@OneToMany(mappedBy="deliveryGroup")
	public List<DeliveryGroupMember> deliveryGroupMemberList;

	/**重複抽出：メール送信グループメンバマスタに対する「1 対 多」のリレーションシップ定義 */
	@OneToMany(mappedBy="deliveryGroup")
	public List<DeliveryGroupMember> deliveryGroupMemberList2;

	/** アンケートメール情報マスタに対する「1 対 多」のリレーション定義 */
	@OneToMany(mappedBy="deliveryGroup")
	public List<EnqueteMail> enqueteMailList;

	/** メール送信グループメンバマスタに対する「多 対 1」リレーション定義(モデル間の定義)*/
	@ManyToOne
	@JoinColumn(name="delivery_group_id", referencedColumnName="delivery_group_id")
	public DeliveryGroupMember deliveryGroupMember;

}
