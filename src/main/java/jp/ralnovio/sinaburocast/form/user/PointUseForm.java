/*
 * Holds the point-use screen data: the gift list to show, a message, the exchange information and
 * the chosen giftId, kept as a string.
 */
package jp.ralnovio.sinaburocast.form.user;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Gift;
import jp.ralnovio.sinaburocast.entity.GiftExchangeInfo;
import jp.ralnovio.sinaburocast.entity.Message;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * ポイント利用画面FORM
 */
public class PointUseForm {

	/** ギフト **/
	public List<Gift> giftList;

	/** メッセージ **/
	public Message message;

	/** 交換情報 **/
	public GiftExchangeInfo giftExchangeInfo;

	/** ギフトID */
	public String giftId;

	@Override
	public String toString() {
		// Reflection prints each field's value in simple comma-separated style.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
