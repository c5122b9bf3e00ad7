package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Mapped to m_enquete; enquete_id is both the key and the join column of enqueteSummary, and
 * privateFlg is a primitive boolean, so a null private_flg cannot be held as the "allow" state
 * described.
 */
@Table(name="m_enquete")
@Entity
public class Enquete extends AbstractEntity {
	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** アンケートID (nullable: false) */
	@Id
	@Column(name="enquete_id")
	public Integer enqueteId;

	/** アンケート番号 (nullable: true) */
	@Column(name="enquete_no")
	public Integer enqueteNo;

	/** アンケート名 (nullable: true) */
	@Column(name="enquete_name")
	public String enqueteName;

	/** ヘッダ (nullable: true) */
	public String header;

	/** フッタ (nullable: true) */
	public String footer;

	/** 終了メッセージ (nullable: true) */
	@Column(name="end_message")
	public String endMessage;

	/** 期限切れメッセージ (nullable: true) */
	@Column(name="expired_message")
	public String expiredMessage;

	/** 該当者なしメッセージ (nullable: true) */
	@Column(name="exceed_message")
	public String exceedMessage;

	/** ポイント数 (nullable: true) */
	@Column(name="point_num")
	public Integer pointNum;

	/** 開始日 (nullable: true) */
	@Column(name="start_date")
	public String startDate;

	/** 終了日 (nullable: true) */
	@Column(name="end_date")
	public String endDate;

	/** ステータス (nullable: true) */
	public Integer status;

	/** 管理者ID */
	@Column(name="admin_user_id")
	public Integer adminUserId;

	/** 削除フラグ (nullable: true) */
	@Column(name="del_flg")
	public Integer delFlg;
	
	/**表示フラグ  (nullable: true) */
	@Column(name="disp_flg")
	public Integer dispFlg;

	/**アンケートタイプ */
	@Column(name="enquete_type")
	public Integer enqueteType;

	/** 外部閲覧許可	0：許可しない or null：許可する (nullable: true) */
	@Column(name="private_flg")
	public boolean privateFlg;
	
///***********************************************
// モデル間の定義
//***********************************************/
	/**回答選択肢マスタに対する「1 対 多」の定義 */
	@OneToMany(mappedBy="enquete")
	public List<Answer> answerList;

	/**アンケート問題マスタに対する「1 対 多」の定義 */
	@OneToMany(mappedBy="enquete")
	public List<Question> questionList;
	
	/**管理者マスタに対する「多 対 1」の定義 */
	@ManyToOne
	@JoinColumn(name ="admin_user_id", referencedColumnName="admin_user_id")
	public AdminUser adminUser;

	/**管理者アンケート通知メール */
	@OneToMany(mappedBy="enquete")
	public List<AdminNotifyMail> adminNotifyMailList;

	/**アンケート集計情報 */
	@OneToMany(mappedBy="enquete")
	public List<EnqueteSummary> enqueteSummaryList;

	/**パネラーお知らせメール */
	@OneToMany(mappedBy="enquete")
	public List<MemberNotifyMail> memberNotifyMailList;

	/**回答状況情報 */
	@OneToMany(mappedBy="enquete")
	public List<Reply> replyList;

	/**アンケート集計情報マスタ */
	@ManyToOne
	@JoinColumn(name ="enquete_id", referencedColumnName="enquete_id")
	public EnqueteSummary enqueteSummary;

}
