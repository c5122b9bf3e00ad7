/*
 * Session-scoped form for the operation history screen that keeps date-range and operator
 * conditions, the operator choices and the matching history rows, with paging from PagingForm.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.OperationHistory;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 操作履歴（ヒストリ）画面
 */
@Component(instance = InstanceType.SESSION)
public class OperationHistoryForm extends PagingForm{
	/**
	 * 検索開始日
	 */
	public String searchFrom;
	/**
	 * 検索終了日
	 */
	public String searchTo;
	/**
	 * 操作者
	 */
	public String selectAdmin;
	/**
	 * 操作者リスト
	 */
	public ArrayList<AdminUser> adminUserList;
	/**
	 * 操作履歴
	 */
	public ArrayList<OperationHistory> operationHistory;

	// セッション再利用系のメソッド
	public void resetIndex() {
		// Clears conditions and both lists; the inherited pageNo and pagingMap are kept.
		searchFrom = null;
		searchTo = null;
		selectAdmin = null;
		adminUserList = null;
		operationHistory = null;
	}
}
