package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Mapped to t_admin_notify_mail; enquete_id is mapped both as enqueteId and by the enquete join,
 * so both describe the same column.
 */
@Table(name="t_admin_notify_mail")
@Entity
public class AdminNotifyMail  extends AbstractEntity {
	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	// ==================================================
	// 構造体
	// --------------------------------------------------
	
	/** 管理者アンケート通知メールID (nullable: false) */
	@Id
	@Column(name="admin_notify_mail_id")
	public Integer adminNotifyMailId;

	/**アンケートID(nullable: true) */
	@Column(name="enquete_id")
	public Integer enqueteId;

	/**管理者アンケート通知メール送信フラグ 0：未送信、1：送信済 (nullable: true) */
	@Column(name="notify_mail_send_flg")
	public Integer notifyMailSendFlg;

	/**Toメールアドレス (nullable: true) */
	@Column(name="notify_mail_send_to")
	public String notifyMailSendTo;

	/**CCメールアドレス (nullable: true) */
	@Column(name="notify_mail_send_cc")
	public String notifyMailSendCc;

	/**件名 (nullable: true) */
	@Column(name="subject")
	public String subject;

	/**本文 (nullable: true) */
	@Column(name="mail_body")
	public String mailBody;

	/**アンケート情報マスタに対する「多 対 1」の定義 */
	@ManyToOne
	@JoinColumn(name = "enquete_id", referencedColumnName="enquete_id")
	public Enquete enquete;

}
