/*
 * Upload form for registering members in bulk from a file. Only the file is required. uploadError
 * and tabName carry no validation.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import jp.ralnovio.sinaburocast.entity.UploadError;

import org.apache.struts.upload.FormFile;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class MemberRegistAllForm {

	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.uploadFile"))
	public FormFile file;
	public UploadError uploadError;
	
	public String tabName;

}
