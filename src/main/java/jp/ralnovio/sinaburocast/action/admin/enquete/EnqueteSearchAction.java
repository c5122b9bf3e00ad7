/*
 * Handles the admin enquete list. index shows enquetes from the one-month query, and search
 * filters by name and run period after checking the dates. Both write searchPath into the form so
 * that paging links return to the matching paged entry point. The form holds the conditions
 * between requests, which lets delete and back rerun the last search. Each path sets serverUrl
 * from the ENQUETE_SERVER_URL property before loading results.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import java.util.Map;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteSearchForm;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class EnqueteSearchAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());
	@ActionForm
	public EnqueteSearchForm enqueteSearchForm;
	public EnqueteService enqueteService;
	@Resource
	protected Map requestScope;

	@Override
	@Execute(validator = false, reset = "resetIndex")
	public String index() {
		// Entering the search screen clears the result screen's session form, so a later result
		// view starts fresh.
		session.removeAttribute("admin_enquete_enqueteResultForm");
		enqueteSearchIndex();
		return "/admin/enquete/enqueteSearch.html";
	}

	private void enqueteSearchIndex(){
		enqueteSearchForm.searchPath = "enqueteSearchIndexPaging/";
		enqueteSearchForm.serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");
		enqueteSearchForm.searchResultList = enqueteService.getEnquete1Month(enqueteSearchForm);
	}

	@Execute(validator = false, urlPattern = "enqueteSearchIndexPaging/{pageNo}")
	public String enqueteSearchIndexPaging(){
		enqueteSearchForm.serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");
		enqueteSearchForm.searchResultList = enqueteService.getEnquete1Month(enqueteSearchForm);
		return "/admin/enquete/enqueteSearch.html";
	}

	/**
	 * 検索条件によるアンケート検索を行います。
	 */
	@Execute(validator = false, urlPattern = "search/{pageNo}")
	public String search() {
		enqueteSearchForm.searchPath = "search/";
		enqueteSearch();
		return "/admin/enquete/enqueteSearch.html";
	}

	/**
	 * Only the first failing rule adds messages: an invalid from date, then an invalid to date,
	 * then an order check. The order check compares the strings character by character, so to
	 * earlier than from is caught only when both use the same fixed-width format.
	 */
	private void formCheck() {
		// 日付妥当性チェック
		if (StringUtil.isNotBlank(enqueteSearchForm.operationTermFrom)
				&& !SinaburoUtil
						.checkDate(enqueteSearchForm.operationTermFrom)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
		} else if (StringUtil.isNotBlank(enqueteSearchForm.operationTermTo)
				&& !SinaburoUtil.checkDate(enqueteSearchForm.operationTermTo)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			// 大小比較妥当性チェック
		} else if (StringUtil.isNotBlank(enqueteSearchForm.operationTermFrom)
				&& StringUtil.isNotBlank(enqueteSearchForm.operationTermTo)
				&& (enqueteSearchForm.operationTermTo
						.compareTo(enqueteSearchForm.operationTermFrom) < 0)) {
			addErrorMessage("dateError", "errors.E020");
		}
	}

	/**
	 * アンケート削除 ボタンClick時
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 2, target = "アンケート削除", detail = "アンケート削除", screenId = "CEN0001")
	public String enqueteDelete() {
		int delCount = enqueteService.enqueteDelete(enqueteSearchForm.eid,this.getAdmin());
		// When nothing was deleted, the request is marked with notRegistOperationHistoryKey.
		if(delCount <= 0){
			request.setAttribute("notRegistOperationHistoryKey", "notRegistOperationHistoryKey");
		}
		// The list is rebuilt with the conditions still held in the form, so the deleted enquete
		// drops out of the view the admin was on.
		enqueteSearch();
		return "/admin/enquete/enqueteSearch.html";
	}

	private void enqueteSearch() {
		formCheck();
		// On a date error, the query is skipped and searchResultList keeps its previous contents.
		if (hasErrors()) {
			return;
		}
		enqueteSearchForm.serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");
		enqueteSearchForm.searchResultList = enqueteService.getEnqueteByNameStartEnd(enqueteSearchForm);
	}

	/**
	 * アンケート結果画面からの戻り押下時に利用します。 直前までの検索条件は保持されます。
	 */
	@Execute(validator = false)
	public String back() {
		// No conditions are reset, so the search reruns exactly as the form last held it.
		enqueteSearch();
		return "/admin/enquete/enqueteSearch.html";
	}
}
