package jp.ralnovio.sinaburocast.entity;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**アンケートメール情報マスタモデル
 *
 */
@Table(name="t_enquete_mail")
@Entity
public class EnqueteMail extends AbstractEntity{
	
	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** アンケートメール情報ID (nullable: false) */
	@Id
	@Column(name="enquete_mail_id")
	public Integer enqueteMailId;

	/** 件名 (nullable: true) */
	public String subject;

	/** メール送信グループID (nullable: true) */
	@Column(name="delivery_group_id")
	public Integer deliveryGroupId;

	/** 本文 (nullable: true) */
	@Column(name="mail_body")
	public String mailBody;

	/** ステータス (nullable: true)*/
	public Integer status;

	/** 配信対象のタイプ (nullable: true)*/
	@Column(name="delivery_target_type")
	public String deliveryTargetType;

	/** アンケートの場合は [リアルタイム or バッチ] 会員登録通知の場合は　[ログイン後 or すぐ] */
	@Column(name="delivery_target_method")
	public String deliveryTargetMethod;

	/** 配信日時 (nullable: true) */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="delivery_date")
	public Timestamp deliveryDate;

	/** 配信数 (nullable: true) */
	@Column(name="delivery_total_num")
	public Integer deliveryTotalNum;

	/** 配信成功数 (nullable: true)*/
	@Column(name="delivery_success_num")
	public Integer deliverySuccessNum;

	/** 配信失敗数 (nullable: true) */
	@Column(name="delivery_fail_num")
	public Integer deliveryFailNum;

	/** アンケートID (nullable: true) */
	@Column(name="enquete_id")
	public Integer enqueteId;

	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/** メール送信グループマスタに対して「多 対 1」リレーション定義 */
	@ManyToOne
	@JoinColumn(name="delivery_group_id", referencedColumnName="delivery_group_id")
	public DeliveryGroup deliveryGroup;

	/** アンケートメール送信結果に対して「1 対 多」のリレーション定義 */
	@OneToMany(mappedBy="enqueteMail")
	public  List<EnqueteMailSendResult> enqueteMailSendResultList;
	
	/** アンケートメール一時アドレスマスタに対して「1 対 多」のリレーション定義 */
	@OneToMany(mappedBy="enqueteMail")
	public  List<EnqueteMailAddressTmp> enqueteMailAddressTmpList;

}
