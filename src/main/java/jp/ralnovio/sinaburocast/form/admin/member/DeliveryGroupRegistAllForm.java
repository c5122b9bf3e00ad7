/*
 * Input for registering a delivery group from an uploaded file. The annotations require a group
 * name of at most 30 characters and a file, and cap the memo at 256 characters. toString dumps
 * every field by reflection.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import jp.ralnovio.sinaburocast.entity.UploadError;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.struts.upload.FormFile;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class DeliveryGroupRegistAllForm {

	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.groupName"))
	@Maxlength(maxlength = 30,msg = @Msg(key = "errors.maxlength"),arg0=@Arg(key="labels.groupName"))
	public String groupName;
	
	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.uploadFile"))
	public FormFile file;
	/**
	 * Carries no validation annotation, so it is never checked on submit and can hold a value set
	 * by other code.
	 */
	public UploadError uploadError;
	
	@Maxlength(maxlength = 256,msg = @Msg(key = "errors.maxlength"),arg0=@Arg(key="labels.memo"))
	public String groupMemo;
	
	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
