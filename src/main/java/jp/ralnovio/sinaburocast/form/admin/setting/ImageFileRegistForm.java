/*
 * Session-scoped form for an image file screen that keeps search conditions and results across
 * requests, takes an uploaded file with its error holder, and inherits paging state from
 * PagingForm.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.entity.FileManage;
import jp.ralnovio.sinaburocast.entity.UploadError;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SESSION)
public class ImageFileRegistForm extends PagingForm{

	public String fileManageId;
	public String fileType;
	public String memo;
	public ArrayList<FileManage> searchResultList;

	// 以下アップロード用メンバ変数

	public FormFile file;
	public UploadError uploadError;


	// セッション再利用系のメソッド
	public void resetIndex() {
		// Only the result list is cleared; the conditions and the paging map keep their values.
		searchResultList = null;
	}
	@Override
	public String toString() {
		// SIMPLE_STYLE prints field values only, without class or field names.
		return ToStringBuilder.reflectionToString(this,
				StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
