/*
 * Binds a member ID and an enquete ID to an expiry time, set either directly or parsed from
 * "memberId,enqueteId,yyyy-MM-dd HH:mm:ss" text. toString lists every field in short-prefix style.
 */
package jp.ralnovio.sinaburocast.vo;

import java.util.Date;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * メンバーID、アンケートIDと有効期限を保持するKeyVO
 */
public class EnqueteKey {
	public Integer memberId;
	public Integer enqueteId;
	public Date expired;

	/**
	 * @param memberId メンバーID
	 * @param enqueteId アンケートID
	 * @param expired 有効期限
	 */
	public EnqueteKey(Integer memberId, Integer enqueteId, Date expired) {
		this.memberId = memberId;
		this.enqueteId = enqueteId;
		this.expired = expired;
	}

	/**
	 * カンマ区切りの文字列（メンバーID,アンケートID,有効期限）をもとに作成
	 * @param commaSeperated カンマ区切りの文字列
	 */
	public EnqueteKey(String commaSeperated) {
		// For example, text starting "12,5," gives memberId 12 and enqueteId 5. A non-numeric ID
		// throws NumberFormatException, and fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] val = commaSeperated.split(",");
		this.memberId = Integer.valueOf(val[0]);
		this.enqueteId = Integer.valueOf(val[1]);
		this.expired = SinaburoUtil.convertStringToTimestamp(val[2], "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * フィールドを短い形式で文字列化する
	 * @return String
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SHORT_PREFIX_STYLE).toString();
	}
}
