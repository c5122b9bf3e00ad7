/*
 * Lists admin users page by page and logically deletes one by setting its delFlg to 1, then
 * redisplays the list. index and search run the same paged lookup, and search takes pageNo from
 * the URL path. delete carries an operation-history annotation and marks the request when no
 * history should be recorded.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminSearchForm;
import jp.ralnovio.sinaburocast.service.AdminUserService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 管理者検索ロジッククラス
 */
public class AdminSearchAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** アクションフォーム */
    @ActionForm
    public AdminSearchForm adminSearchForm;

    /** サービスクラス */
    public AdminUserService adminUserService;

    /**
     * 初期表示
     * 
     * @return 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() {
        adminSearchForm.adminUserList = adminUserService.findAllOrderByIdNotDel();
        // The paged lookup receives the whole form, so pageNo and any other paging fields it holds
        // reach the service.
        adminSearchForm.adminUserList = adminUserService.findAllOrderByIdPaging(null, adminSearchForm.pageNo, adminSearchForm);
        return "/admin/setting/adminSearch.html";
    }

    /**
     * 検索実行
     * 
     * @return 遷移先
     */
    @Execute(validator = false, urlPattern = "search/{pageNo}")
    public String search() {
        // The search/{pageNo} pattern fills pageNo from the path, so search/3 sets pageNo to 3.
        adminSearchForm.adminUserList = adminUserService.findAllOrderByIdNotDel();
        adminSearchForm.adminUserList = adminUserService.findAllOrderByIdPaging(null, adminSearchForm.pageNo, adminSearchForm);
        return "/admin/setting/adminSearch.html";
    }

    /**
     * 削除機能
     * 
     * @return 遷移先
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 2, target = "管理者削除", detail = "削除", screenId = "CAD0001")
    public String delete() {
        AdminUser admin = adminUserService.findById(adminSearchForm.adminUserId);
        // An admin already flagged 1, or with no flag at all, gets the
        // notRegistOperationHistoryKey attribute so the history is not recorded. The row is still
        // updated.
        if (admin.delFlg == null || admin.delFlg.equals(1)) {
            request.setAttribute("notRegistOperationHistoryKey",
                    "notRegistOperationHistoryKey");
        }
        admin.delFlg = Integer.parseInt("1");
        adminUserService.update(admin);

        // Reuses search so the list shown after a deletion is the page the form points at.
        return search();
    }
}
