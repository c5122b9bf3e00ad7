package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * アンケートメール送信結果マスタモデル
 *
 */
@Table(name="t_enquete_mail_send_result")
@Entity
public class EnqueteMailSendResult extends AbstractEntity{

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** アンケートメール送信結果ID (nullable: false) */
	@Id
	@Column(name="enquete_mail_send_result_id")
	public Long enqueteMailSendResultId;

	/** アンケートメールID (nullable: true) */
	@Column(name="enquete_mail_id")
	public Integer enqueteMailId;

	/** メンバID (nullable: true) */
	@Column(name="member_id")
	public Integer memberId;

	/** Eメールアドレス (nullable: true) */
	public String email;

	/** 成功コード (nullable: true) */
	@Column(name="send_result_cd")
	public Integer sendResultCd;

	/** 配信結果 (nullable: true) */
	@Column(name="send_result")
	public String sendResult;

	/** 開封　未開封（閲覧不可ステータス）時はNull（nullable: true) */
	@Column(name="status_cd")
	public String statusCd;

	/** ステータス(nullable: true ) 開封　未開封（閲覧不可ステータス）時はNull */
	@Column(name="status")
	public String status;

	/** メッセージID(nullable: true ) */
	@Column(name="message_id")
	public String messageId;
	
	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/** アンケートメールマスタとの1対Nの関連 */
	@ManyToOne
	@JoinColumn(name="enquete_mail_id", referencedColumnName="enquete_mail_id")
	public EnqueteMail enqueteMail;

	/** メンバマスタとの1対Nの関連 */
	@ManyToOne
	@JoinColumn(name="member_id", referencedColumnName="member_id")
	public Member member;

}
