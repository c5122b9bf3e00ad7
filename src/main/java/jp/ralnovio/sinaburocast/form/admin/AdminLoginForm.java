/*
 * Admin login form that binds a login ID and a password. Both fields are required, and both use
 * the same errors.required.login message, so a blank field in either gives the same login error
 * text.
 */
package jp.ralnovio.sinaburocast.form.admin;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class AdminLoginForm {
    /** ログインID */
    @Required(arg0= @Arg(key="labels.loginId"), msg= @Msg(key="errors.required.login"))
    public String loginId;
    /** パスワード */
    @Required(arg0 = @Arg(key="labels.password"), msg = @Msg(key="errors.required.login"))
    public String password;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Output lists each field's value without names, in the simple style.
        return ToStringBuilder.reflectionToString(
                this, StandardToStringStyle.SIMPLE_STYLE).toString();
    }
}
