/*
 * Takes the registration input. email and email1 are each required, at most 64 characters and must
 * match printable non-space ASCII around an @, each reporting with its own label. genderCd is
 * required and, through @IntegerType, must parse as an integer, so text like "a" is rejected. The
 * three birthday parts carry no annotation, so the framework does not check them here.
 */
package jp.ralnovio.sinaburocast.form.user;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.IntegerType;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * 登録画面FORM
 */
public class RegistForm {
	/** メールアドレス */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.contractEmail"))
	@Maxlength(maxlength = 64, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.contractEmail"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"), arg0 = @Arg(key = "labels.contractEmail"))
	public String email;

	/** メールアドレス1 */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.contractEmail1"))
	@Maxlength(maxlength = 64, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.contractEmail1"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"), arg0 = @Arg(key = "labels.contractEmail1"))
	public String email1;

	/**　性別　*/
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.genderCd"))
	@IntegerType
	public Integer genderCd;

	/**　生年月日(年) */
	public String birthdayY;

	/**　生年月日(月) */
	public String birthdayM;

	/**　生年月日(日) */
	public String birthdayD;

	@Override
	public String toString() {
		// SIMPLE_STYLE gives the values alone, comma-separated.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
