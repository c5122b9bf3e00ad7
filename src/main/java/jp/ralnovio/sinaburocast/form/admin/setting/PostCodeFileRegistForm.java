/*
 * Carries an uploaded postal-code file, a tab name and an upload error holder, with no validation.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import jp.ralnovio.sinaburocast.entity.UploadError;

import org.apache.struts.upload.FormFile;

public class PostCodeFileRegistForm {

	public String tabName;

	// 以下CSVアップロード用メンバ変数
	public FormFile file;
	public UploadError uploadError;
}
