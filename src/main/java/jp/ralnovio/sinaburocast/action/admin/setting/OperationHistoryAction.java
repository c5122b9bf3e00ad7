/*
 * Searches the operation history. index loads only the list of non-deleted admin users for the
 * search form. search validates the date bounds, then loads both that list and the matching
 * history entries. A date error returns to the same view without running the query.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.form.admin.setting.OperationHistoryForm;
import jp.ralnovio.sinaburocast.service.AdminUserService;
import jp.ralnovio.sinaburocast.service.OperationHistoryService;

import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 操作履歴コントローラクラス
 */
public class OperationHistoryAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** アクションフォーム */
    @ActionForm
    public OperationHistoryForm operationHistoryForm;

    /** サービスクラス */
    public AdminUserService adminUserService;

    /** サービスクラス */
    public OperationHistoryService operationHistoryService;

    /**
     * 初期表示
     *
     * @return 遷移先
     */
    @Override
    @Execute(validator = false, reset = "resetIndex")
    public String index() {
        // The reset attribute makes the framework call the form's resetIndex before index runs.
        operationHistoryForm.adminUserList = (ArrayList) adminUserService
                .findAllOrderByIdNotDel();
        return "/admin/setting/operationHistory.html";
    }

    /**
     * 検索実行
     *
     * @return 遷移先
     */
    @Execute(validator = false, urlPattern = "search/{pageNo}")
    public String search() {
        // Each bound is optional. A non-blank value that checkDate rejects adds three messages to
        // the date area and stops the search.
        if (StringUtil.isNotBlank(operationHistoryForm.searchFrom)){
            if (!SinaburoUtil.checkDate(operationHistoryForm.searchFrom)) {
                addErrorMessage("dateError", "errors.E033");
                addErrorMessage("dateError_1", "errors.E033_1");
                addErrorMessage("dateError_2", "errors.E033_2");
                return "/admin/setting/operationHistory.html";
            }
        }

        if (StringUtil.isNotBlank(operationHistoryForm.searchTo)){
            if (!SinaburoUtil.checkDate(operationHistoryForm.searchTo)) {
                addErrorMessage("dateError", "errors.E033");
                addErrorMessage("dateError_1", "errors.E033_1");
                addErrorMessage("dateError_2", "errors.E033_2");
                return "/admin/setting/operationHistory.html";
            }
        }

        // With both bounds present they are compared as plain strings, character by character.
        // This matches date order only when both share the same layout, and a To that sorts before
        // From gives errors.E020.
        if((StringUtil.isNotBlank(operationHistoryForm.searchFrom)) &&
                (StringUtil.isNotBlank(operationHistoryForm.searchTo))){
            if(operationHistoryForm.searchTo.compareTo(operationHistoryForm.searchFrom) < 0){
                addErrorMessage("dateError", "errors.E020");
                return "/admin/setting/operationHistory.html";
            }
        }

        // The user list is reloaded because the view's form needs it. The whole form, including
        // pageNo from search/{pageNo}, goes to the history search.
        operationHistoryForm.adminUserList = (ArrayList) adminUserService
                .findAllOrderByIdNotDel();
        operationHistoryForm.operationHistory = (ArrayList) operationHistoryService
                .searchOperationHistory(operationHistoryForm);
        return "/admin/setting/operationHistory.html";
    }
}
