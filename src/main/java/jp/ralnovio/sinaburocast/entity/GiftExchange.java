/*
 * Maps one row of t_gift_exchange, recording that a member applied for a count of one gift on a
 * date. The member_id and gift_id columns are each mapped twice, as a raw integer and as a
 * ManyToOne link to Member or Gift.
 */
package jp.ralnovio.sinaburocast.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * ギフト交換テーブル
 *
 */
@Entity
@Table(name = "t_gift_exchange")
public class GiftExchange extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name= "gift_exchange_id")
	public Integer giftExchangeId;

	@Column(name= "member_id")
	public Integer memberId;

	@Column(name= "gift_id")
	public Integer giftId;

	public Integer cnt;

	/**
	 * With TemporalType.DATE only the date part is mapped, so any time of day set in applyDate is
	 * not kept.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name= "apply_date")
	public Timestamp applyDate;

	@ManyToOne
	@JoinColumn(name = "member_id", referencedColumnName = "member_id")
	public Member member;

	@ManyToOne
	@JoinColumn(name = "gift_id", referencedColumnName = "gift_id")
	public Gift gift;

}
