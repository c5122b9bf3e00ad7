/*
 * Carries the login screen input: loginId and password are both required and share the
 * errors.required.login message, differing only in the label argument, while onetimeTicket has no
 * check.
 */
package jp.ralnovio.sinaburocast.form.user;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 *　ログイン画面FORM
 */
public class LoginForm {
	/** ログインID */
	@Required(msg = @Msg(key = "errors.required.login"), arg0 = @Arg(key = "labels.loginId"))
	public String loginId;

	/** パスワード */
	@Required(msg = @Msg(key = "errors.required.login"), arg0 = @Arg(key = "labels.password"))
	public String password;

	/** ワンタイムチケット */
	public String onetimeTicket;

	@Override
	public String toString() {
		// SIMPLE_STYLE lists the field values alone, without class or field names.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
