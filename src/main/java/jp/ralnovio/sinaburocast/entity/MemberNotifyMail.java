/*
 * Maps t_member_notify_mail, the notification mail settings of one enquete: a send flag, To and
 * Bcc targets held as single strings, a subject and a body. enquete_id is mapped both as an
 * integer and as a ManyToOne to Enquete. NotifyMailSendResult rows point back through their
 * memberNotifyMail field, so one settings row can own many send results.
 */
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
 * メンバー通知メール設定テーブル
 */
@Entity
@Table(name="t_member_notify_mail")
public class MemberNotifyMail extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name="member_notify_mail_id")
	public Integer memberNotifyMailId;

	@Column(name="enquete_id")
	public Integer enqueteId;

	@Column(name="notify_mail_send_flg")
	public Integer notifyMailSendFlg;

	@Column(name="notify_mail_send_to")
	public String notifyMailSendTo;

	@Column(name="notify_mail_send_bcc")
	public String notifyMailSendBcc;

	public String subject;

	@Column(name="mail_body")
	public String mailBody;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "enquete_id", referencedColumnName = "enquete_id")
	public Enquete enquete;

	// One To Many
	@OneToMany(mappedBy = "memberNotifyMail")
	public List<NotifyMailSendResult> notifyMailSendResult;
}
