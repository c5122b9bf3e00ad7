/*
 * Drives admin-user registration and editing in three steps. index shows the input form, confirm
 * checks for a login ID clash and keeps the form in the session, and regist reads that session
 * copy back and saves it. The token saved in confirm is consumed in regist, so a second submit of
 * the same confirm page goes to an error page. back redisplays the input form from the session
 * copy.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.form.admin.setting.AdminRegistForm;
import jp.ralnovio.sinaburocast.service.AdminUserService;

import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 管理者登録画面ロジッククラス
 */
public class AdminRegistAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** アクションフォーム */
    @ActionForm
    public AdminRegistForm adminRegistForm;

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
        // Any non-blank result from adminLoginCheck means the check did not pass, and the user is
        // sent to adminLoginCheckPath instead of the form.
        String returnPath = adminLoginCheck(adminLoginCheckPath);
        if (StringUtil.isNotBlank(returnPath)) {
            return adminLoginCheckPath;
        }
        // A present adminUserId marks an edit of an existing admin, which the view reads from
        // updateFlag.
        if (StringUtil.isNotBlank(adminRegistForm.adminUserId)) {
            adminRegistForm.updateFlag = "update";
        }
        return "/admin/setting/adminRegist.html";
    }

    /**
     * 登録確認
     * 
     * @return 遷移先
     */
    @Execute(validator = true, input = "/admin/setting/adminRegist.html")
    public String confirm() {
        TokenProcessor.getInstance().saveToken(request);

        // A found row is only a clash when its loginId differs from clickedLoginId. Editing an
        // admin whose loginId stays abc finds that same row, and since clickedLoginId is also abc,
        // no error is raised.
        AdminUser adminUserList = adminUserService.findByLoginId(adminRegistForm.loginId);
        if (adminUserList != null && !adminRegistForm.clickedLoginId.equals(adminUserList.loginId)) {
            this.addErrorMessage("repetLoginId", "adminRegist.repetLoginId");
            return "/admin/setting/adminRegist.html";
        }

        // regist and back take the form from this session attribute rather than from the request.
        session.setAttribute("adminRegistForm", adminRegistForm);
        return "/admin/setting/adminRegistConfirm.html";
    }

    /**
     * 登録完了
     * 
     * @return 遷移先
     */
    @Execute(validator = false)
    public String regist() {
        adminRegistForm = (AdminRegistForm) session.getAttribute("adminRegistForm");
        // Passing true resets the token, so only the first regist after a confirm gets through.
        if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
            this.addError(SinaburoViewUtil.getMessage("errors.S999"));
            return "/error/admin/doubleAction.html";
        }
        adminUserService.registOrUpdateAdminUser(adminRegistForm, getAdmin());
        return "/admin/setting/adminRegistEnd.html";
    }

    /**
     * 戻る
     * 
     * @return 遷移先
     */
    @Execute(validator = false)
    public String back() {
        adminRegistForm = (AdminRegistForm) session.getAttribute("adminRegistForm");
        return "/admin/setting/adminRegist.html";
    }
}
