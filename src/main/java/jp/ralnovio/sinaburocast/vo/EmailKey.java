/*
 * Pairs an email address with an expiry time, set either directly or parsed from "email,yyyy-MM-dd
 * HH:mm:ss" text. toString prints both fields in short-prefix style.
 */
package jp.ralnovio.sinaburocast.vo;

import java.util.Date;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * メールアドレスと有効期限を保持するKeyVO
 */
public class EmailKey {
	public String email;
	public Date expired;

	/**
	 * @param email メールアドレス
	 * @param expired 有効期限
	 */
	public EmailKey(String email, Date expired) {
		this.email = email;
		this.expired = expired;
	}

	/**
	 * カンマ区切りの文字列（メールアドレス,有効期限）をもとに作成
	 * @param commaSeperated カンマ区切りの文字列
	 */
	public EmailKey(String commaSeperated) {
		// Only the first two comma-separated parts are read; fewer than two parts throws
		// ArrayIndexOutOfBoundsException.
		String[] val = commaSeperated.split(",");
		this.email = val[0];
		this.expired = SinaburoUtil.convertStringToTimestamp(val[1], "yyyy-MM-dd HH:mm:ss");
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
