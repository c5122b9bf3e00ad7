/*
 * Handles a member's withdrawal in three steps. withDrawConfirm saves a token and stores the form
 * in the session as "withDrawFormInfo". withDrawRegist reads the form back, checks the token, and
 * only then passes the session member and the form to MemberWithdrawService and invalidates the
 * session. back restores the stored form for re-editing.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.form.user.WithDrawForm;
import jp.ralnovio.sinaburocast.service.MemberWithdrawService;

import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 退会アクションクラス
 */
public class WithDrawAction extends AbstractAction {
    private final Logger logger = Logger.getLogger(getClass());//ログ
    /**
     * 退会フォーム
     */
    @ActionForm
    public WithDrawForm withDrawForm;
    public MemberWithdrawService memberWithdrawService;

    /**
     * 初期表示画面の場合
     * @return　退会画面
     */
    @Override
    @Execute(validator = false)
    public String index() {
        return "/user/withDraw/withDraw.html";
    }

    /**
     * 退会確認ボタンがクリックされた時
     * @return　退会確認画面
     */
    @Execute(validator = false)
    public String withDrawConfirm() {
        //トークン生成
        TokenProcessor.getInstance().saveToken(request);
        // withDrawRegist and back both use this session copy rather than their own request form.
        session.setAttribute("withDrawFormInfo", withDrawForm);

        return "/user/withDraw/withDrawConfirm.html";
    }

    /**
     * 退会登録ボタン(退会ボタン)がクリックされた時
     * @return 退会完了画面
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    @Execute(validator = false)
    public String withDrawRegist() throws UnsupportedEncodingException, MessagingException {
        // The form saved at confirm is used, not anything sent with this request.
        withDrawForm = (WithDrawForm) session.getAttribute("withDrawFormInfo");
        //トークン処理
        if (TokenProcessor.getInstance().isTokenValid(request, true)) {
            memberWithdrawService.insertMemberWithdrawLogic(getMember(), withDrawForm);

            // セッションを破棄する
            session.invalidate();
            return "/user/withDraw/withDrawEnd.html";
        } else {
            addError(SinaburoViewUtil.getMessage("errors.S999"));
            return "/error/doubleAction.html";
        }
    }

    /**
     * 修正ボタンがクリックされた時
     * @return　退会画面
     */
    @Execute(validator = false)
    public String back() {
        // Replaces the request form with the saved one, so the withdrawal page shows the earlier
        // input.
        withDrawForm = (WithDrawForm) session.getAttribute("withDrawFormInfo");
        return "/user/withDraw/withDraw.html";
    }
}
