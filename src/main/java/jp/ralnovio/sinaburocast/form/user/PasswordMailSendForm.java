/*
 * Receives the address for the password-search mail; email is required and must be printable
 * non-space ASCII, an @, then more, e.g. a@b passes but "a b@c" fails, with its labels given as
 * literal text through resource=false.
 */
package jp.ralnovio.sinaburocast.form.user;

import jp.ralnovio.sinaburocast.entity.Member;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * パスワード検索メール送信画面FORM
 */
public class PasswordMailSendForm {

	/** メールアドレス */
	@Required(arg0 = @Arg(key = "メールアドレス", resource = false))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"), arg0 = @Arg(key = "このメールアドレス", resource = false))
	public String email;
	/** メンバー */
	public Member member;
	/** QRURLID */
	public String qUrlId1;

	@Override
	public String toString() {
		// Includes member and qUrlId1 as well, since reflection reads every field.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
