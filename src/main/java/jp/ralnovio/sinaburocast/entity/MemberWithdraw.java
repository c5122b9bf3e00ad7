/*
 * Maps t_member_withdraw, which stores a withdrawal reason type and a free comment for a member.
 * member_id is both a raw integer and a ManyToOne link to Member. Member maps this table both as a
 * list and as a one-to-one field.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 退会メンバー理由テーブル
 */
@Entity
@Table(name = "t_member_withdraw")
public class MemberWithdraw extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "member_withdraw_id")
	public Integer memberWithdrawId;

	@Column(name="member_id")
	public Integer memberId;

	@Column(name="reason_type")
	public Short reasonType;

	@Column(name="reason_comment")
	public String reasonComment;

	@ManyToOne
	@JoinColumn(name = "member_id", referencedColumnName = "member_id")
	public Member member;
}
