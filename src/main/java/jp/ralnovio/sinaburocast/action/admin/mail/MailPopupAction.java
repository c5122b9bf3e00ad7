/*
 * Backs the popup used to pick an enquete for a mail. index clears a result form from session and
 * shows the popup. search validates the optional operation date range and, only when no error was
 * recorded, fills the form with matching enquetes and the enquete server URL. Every validation
 * error, including a reversed range, stops the query.
 */
package jp.ralnovio.sinaburocast.action.admin.mail;

import java.util.Map;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteSearchForm;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * アンケート選択ポップアップアクション
 */
public class MailPopupAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 *	リクエストスコープ.
	 * DI
	 */
	@Resource
	protected Map requestScope;
	@ActionForm
	public EnqueteSearchForm enqueteSearchForm;
	public EnqueteService enqueteService;

	
	/**
	 * インデックス.
	 * 
	 * @return
	 */
	@Override
	@Execute(validator = false, reset = "resetIndex")
	public String index() {

		// Removes any earlier result form from session, so the popup opens without it.
		session.removeAttribute("admin_enquete_enqueteResultForm");
		return "/admin/mail/popup.html";
	}

	/**
	 * 検索処理.<br>
	 *
	 * @return
	 */
	@Execute(validator = false, urlPattern = "search/{pageNo}")
	public String search() {
		enqueteSearch();
		return "/admin/mail/popup.html";
	}
	
	/**
	 * アンケート検索処理実行.
	 */
	private void enqueteSearch() {
		formCheck();
		// Errors recorded by formCheck leave searchResultList untouched and the popup renders with
		// the messages.
		if (this.hasErrors()) {
			return;
		}
		enqueteSearchForm.serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");
		enqueteSearchForm.searchResultList = enqueteService.getEnqueteByNameStartEnd(enqueteSearchForm);
	}

	/**
	 * 入力チェック.
	 */
	private void formCheck() {

		// Each bound is optional and is format-checked only when non-blank. The first bad bound
		// records three messages and returns, so the range check below is skipped.
		if (StringUtil.isNotBlank(enqueteSearchForm.operationTermFrom)&&!SinaburoUtil.checkDate(enqueteSearchForm.operationTermFrom)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			return;
		}
		
		if (StringUtil.isNotBlank(enqueteSearchForm.operationTermTo)&&!SinaburoUtil.checkDate(enqueteSearchForm.operationTermTo)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			return;
		}
		
		if (StringUtil.isNotBlank(enqueteSearchForm.operationTermFrom) && StringUtil.isNotBlank(enqueteSearchForm.operationTermTo)) {
			
			// This is a plain string comparison, which orders dates correctly only when both use
			// the same zero-padded format such as "yyyy/MM/dd". For example, "…/05/01" against
			// "…/04/30" gives a result above zero, which is accepted.
			if(enqueteSearchForm.operationTermTo.compareTo(enqueteSearchForm.operationTermFrom) < 0){
				addErrorMessage("dateError", "errors.E020");
			}
		}

	}
}
