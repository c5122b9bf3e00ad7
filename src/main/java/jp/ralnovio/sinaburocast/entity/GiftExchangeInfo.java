/*
 * Maps a row of m_gift_exchange_info holding the text shown around gift exchange: a start and end
 * date stored as strings, link text, a normal and an expired message, and a mail body. It maps no
 * relations, so a row is read on its own.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ギフト交換案内情報テーブル
 *
 */
@Entity
@Table(name = "m_gift_exchange_info")
public class GiftExchangeInfo extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "gift_exchange_info_id")
	public Integer giftExchangeInfoId;

	@Column(name = "start_date")
	public String startDate;

	@Column(name = "end_date")
	public String endDate;

	@Column(name = "link_text")
	public String linkText;

	public String message;

	@Column(name = "expired_message")
	public String expiredMessage;

	@Column(name = "mail_body")
	public String mailBody;

}
