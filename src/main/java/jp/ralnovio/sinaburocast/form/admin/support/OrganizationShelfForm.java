/*
 * Carries the file for registering an academic organization shelf, with a tab name and an upload
 * error holder; @Required rejects a request with no file before the action runs.
 */
package jp.ralnovio.sinaburocast.form.admin.support;

import jp.ralnovio.sinaburocast.entity.UploadError;

import org.apache.struts.upload.FormFile;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * ＜学術機関書棚登録へのフォーム＞
 */
public class OrganizationShelfForm {

	public String tabName;

	// 以下CSVアップロード用メンバ変数
	/**
	 * アップロードファイル
	 */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.uploadFile"))
	public FormFile file;

	/**
	 * アップロードファイルエラー
	 */
	public UploadError uploadError;
}
