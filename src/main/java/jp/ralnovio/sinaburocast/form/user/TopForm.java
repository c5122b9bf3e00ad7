/*
 * Carries only qPage, the page-selection parameter of the top screen.
 */
package jp.ralnovio.sinaburocast.form.user;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * TOP画面FORM
 */
public class TopForm {

	/** ページ指定パラメータ */
	public String qPage;

	@Override
	public String toString() {
		// Prints qPage's value alone.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
