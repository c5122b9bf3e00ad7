/*
 * Collects the withdrawal input: the checked reason boxes as a string list and a free-text
 * message.
 */
package jp.ralnovio.sinaburocast.form.user;

import java.util.List;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 退会画面FORM
 */
public class WithDrawForm {

	/** 退会理由チェックボックス */
	public List<String> withDrowReasonBoxes;

	/** 退会理由メッセージ */
	public String reasonMsg;

	@Override
	public String toString() {
		// Prints the list and message values, comma-separated.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
