/*
 * Handles member login and logout. index either logs a member in directly from a one-time
 * registration ticket or shows the login form. auth checks the form with loginValidate, renews the
 * session and stores the member as the authenticated user. logout flags the session's binding
 * listener as a logout before invalidating the session. The redirect after login depends on the
 * sslMode property, which is read once when the class loads.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.IOException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.SessionBindingListener;
import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.exception.InvalidUrlException;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.AgtVelocityViewServlet;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PasswordMailSend;
import jp.ralnovio.sinaburocast.form.user.LoginForm;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PasswordMailSendService;

import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.h2.util.StringUtils;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * Login ログインアクション
 */
@NoLogin
public class LoginAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Receives loginId and password from the request; index may also fill them from a ticket's
     * member.
     */
    @ActionForm
    public LoginForm loginForm;

    /** ユーザ情報サービス */
    public MemberService memberService;

    /** SSLモード値 */
    public final static int sslMode = PropertyUtil.getInt("sslMode");

    /**
     * Looks up the one-time registration tickets that index accepts.
     */
    public PasswordMailSendService passwordMailSendService;

    /**
     * ログイン画面表示
     */
    @Override
    @Execute(validator = false)
    public String index() throws IOException, SystemException, ExpectedException {

        // A nonblank onetimeTicket matching a MEMBER_REGIST mail record logs that member in
        // without the form. The stored loginId and password are copied into the form so auth's
        // normal password comparison matches, and the user then goes to the profile edit page. An
        // unknown ticket falls through to the normal login page.
        if (StringUtil.isNotBlank(loginForm.onetimeTicket)) {
            PasswordMailSend passwordMailSend = passwordMailSendService.findByTicketAndMailType(loginForm.onetimeTicket, SinaburoConstant.MailType.MEMBER_REGIST);
            if (passwordMailSend != null) {
                Member member = memberService.findById(passwordMailSend.memberId);

                loginForm.loginId = member.loginId;
                loginForm.password = member.password;

                // Calling auth directly applies the same validation, session renewal and token
                // setup as a submitted login.
                auth();

                return "/user/userEdit/";
            }
        }

        AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();

        // When the device code is 1, the user is redirected to the site root instead of seeing the
        // login page. redirect already writes the response, so null is returned.
        if (avvs.getDevice().equals(1)) {

            redirect("/");
            return null;
        }

        return "/user/login/login.html";
    }

    /**
     * ログイン認証
     */
    @Execute(validator = false)
    public String auth() throws IOException, SystemException, ExpectedException {
        // 入力チェック
        ActionMessages errors = loginValidate();
        // エラーがある場合
        if (!errors.isEmpty()) {
            // Errors are stored under Struts' Globals.ERROR_KEY so the view can show them.
            request.setAttribute(Globals.ERROR_KEY, errors);

            AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();

            // The device rule matches index: device 1 gets "/" as its path instead of the login
            // page.
            if (avvs.getDevice().equals(1)) {

                return "/";
            }

            return "/user/login/login.html";
        }

        // セッションクリア
        renewSession();

        // ユーザ情報
        Member memberInfo = memberService.findByUserId(loginForm.loginId);

        // 認証情報をセット
        setAuthenticatedToken(memberInfo, 1);

        // 認証成功時リダイレクトURL
        return (sslMode == 1) ? "http://" + request.getServerName() + request.getContextPath() + "/user/myPage/?redirect=true" : "/user/myPage/";
    }

    /**
     * ログアウト(ユーザ専用)
     */
    @Execute(validator = false)
    public String logout() throws IOException, InvalidUrlException {

        // ログアウト時イベント発火
        SessionBindingListener listener = (SessionBindingListener) session.getAttribute("bindings.listener");
        // The cause is recorded on the listener and the attribute is set again before the session
        // is invalidated below. This way the logout flag is already in place when invalidation
        // removes the listener.
        if (listener != null) {
            listener.setCauseAsLogout();
            session.setAttribute("bindings.listener", listener);
        }

        // ログイン画面にリダイレクト
        redirect("/user/login/");

        // セッションを破棄
        session.invalidate();

        // The redirect was issued before invalidation, so there is nothing to forward.
        return null;
    }

    /**
     * ログイン入力チェック
     */
    public ActionMessages loginValidate() {

        // The blank checks return early, so the database lookup runs only when both loginId and
        // password are nonblank.
        ActionMessages errors = new ActionMessages();

        // ユーザーID
        if (StringUtil.isBlank(loginForm.loginId)) {
            errors.add("loginId", new ActionMessage(SinaburoViewUtil.getMessage("errors.required.login",
                    SinaburoViewUtil.getMessage("labels.loginId"))));
        }
        // パスワード
        if (StringUtil.isBlank(loginForm.password)) {
            errors.add("password", new ActionMessage(SinaburoViewUtil.getMessage("errors.required.login",
                    SinaburoViewUtil.getMessage("labels.password"))));
        }
        // 入力に問題ないかチェック
        if (!errors.isEmpty()) {
            return errors;
        }

        // ユーザ情報
        Member memberInfo = memberService.findByUserId(loginForm.loginId);
        // ユーザ情報未取得 または パスワード不一致の場合
        if (memberInfo == null || !StringUtils.equals(memberInfo.password, loginForm.password)) {
            // An unknown loginId and a wrong password produce the same single error under
            // "password".
            errors.add("password", new ActionMessage(SinaburoViewUtil.getMessage("errors.E002")));
        }

        // Empty errors means the loginId and password matched a stored member.
        return errors;
    }
}
