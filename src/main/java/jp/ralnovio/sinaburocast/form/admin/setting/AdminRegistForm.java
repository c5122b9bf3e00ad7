/*
 * Carries the inputs for registering or updating an administrator; the SAStruts annotations reject
 * a blank or malformed login ID, password, name or e-mail address before the action runs, while
 * the trailing fields are left unchecked.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class AdminRegistForm {
	public String adminUserId;

	/**
	 * Only ASCII letters and digits, 6 to 20 of them, pass; the literal args (resource = false)
	 * fill positions 1 and 2 of errors.rangeStr, so "abc12" fails with 6 and 20 in the message.
	 */
	@Required(msg = @Msg(key = "errors.required"), arg0 =@Arg(key = "labels.loginId"))
	@Mask(mask = "^[0-9a-zA-Z]{6,20}$",
		 msg = @Msg(key = "errors.rangeStr"),
		 arg0 =@Arg(key = "labels.loginId"),
		 args = {
				@Arg(key = "6", resource = false,position = 1),
				@Arg(key = "20", resource = false,position = 2)})
	public String loginId;

	/**
	 * Same rule as the login ID, but 4 to 20 characters.
	 */
	@Required(msg = @Msg(key = "errors.required"), arg0 =@Arg(key = "labels.password"))
	@Mask(mask = "^[0-9a-zA-Z]{4,20}$",
		 msg = @Msg(key = "errors.rangeStr"),
		 arg0 =@Arg(key = "labels.password"),
		 args = {
				@Arg(key = "4", resource = false,position = 1),
				@Arg(key = "20", resource = false,position = 2)})
	public String password;

	@Required(msg = @Msg(key = "errors.required"), arg0 =@Arg(key = "labels.adminUserName"))
	@Maxlength(maxlength = 30, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.adminUserName"))
	public String adminUserName;

	/**
	 * Needs at least one printable ASCII character other than a space on each side of an @, so
	 * "a@b" passes and "a b@c" fails; the mask and length messages use labels.pcMail.
	 */
	@Required(msg = @Msg(key = "errors.required"), arg0 =@Arg(key = "labels.email"))
	@Mask(mask = "^[!-~]+@[!-~]+$",
		 msg = @Msg(key = "errors.email"),
		 arg0 =@Arg(key = "labels.pcMail"))
	@Maxlength(maxlength = 64, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.pcMail"))
	public String email;

	public String delFlg;
	public String updateFlag;
	public String pageNo;
	public String clickedLoginId;
}
