/*
 * Holds the administrator list for a search screen, plus paging state from PagingForm.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;

/**
 * 管理者画面
 */
public class AdminSearchForm extends PagingForm {

	public List<AdminUser> adminUserList;
	/**
	 * Hides the inherited pageNo; code holding a PagingForm reference reads the parent's field
	 * instead.
	 */
	public Integer pageNo = 1;
	public Integer adminUserId;
}
