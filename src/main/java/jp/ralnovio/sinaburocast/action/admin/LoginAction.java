/*
 * Handles administrator login and logout. index shows the login view. auth runs after form
 * validation: it renews the session, looks up the admin by login ID, compares the stored password
 * with the form value, and on a match stores the admin token before choosing the next page by
 * sslMode. logout marks the session listener's cause as logout, sends the redirect to the login
 * page, then invalidates the session.
 */
package jp.ralnovio.sinaburocast.action.admin;

import java.io.IOException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.SessionBindingListener;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.exception.InvalidUrlException;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.form.admin.AdminLoginForm;
import jp.ralnovio.sinaburocast.service.AdminUserService;

import org.apache.log4j.Logger;
import org.h2.util.StringUtils;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 認証関連Action
 *
 */
public class LoginAction extends AbstractAction {

	/** ロガー */
	private final Logger logger = Logger.getLogger(getClass());

	/** ログインフォーム */
	@ActionForm
	public AdminLoginForm adminLoginForm;

	/** ログインサービス */
	public AdminUserService adminUserService;
	
	/** sslModeがONかOFFか用 */
	public static final int sslMode = PropertyUtil.getInt("sslMode");

	/**
	 * ログインページ表示
	 */
	@Override
	@Execute(validator = false)
	public String index() {

		return "/admin/login/login.html";
	}

	/**
	 * 認証処理
	 *
	 * @return redirect先のURL
	 * @throws SystemException
	 * @throws ExpectedException
	 */
	@Execute(validator = true, input = "/admin/login/login.html")
	@OperationHistoryAno(operationTypeId = 5, target = "管理者ログイン", detail = "ログイン", screenId="SAU0001")
	public String auth() throws IOException, SystemException, ExpectedException {

		// セッション更新
		renewSession();
		//入力値で絞り込み

		AdminUser adminUserInfo = adminUserService.findByLoginId(adminLoginForm.loginId);
		
		// ログインIDとパスワードが一致するadminuserがいない場合
		if(adminUserInfo == null || !StringUtils.equals(adminUserInfo.password, adminLoginForm.password)){
			// An unknown login ID and a wrong password both lead here with the same error, so the
			// response does not tell them apart.
			addError(SinaburoViewUtil.getMessage("errors.E002"));
			return "/admin/login/";
		}
		// 成功
		setAuthenticatedToken(adminUserInfo, 2);
		// With sslMode 1 the result is an absolute http URL made from the server name, context
		// path and the member page with redirect=true. Otherwise a view path relative to the
		// application is returned.
		if(sslMode == 1){
			// ログイン時1回のみのアクセスなのでsslModeの判定に使用
			return new StringBuilder("http://").append(request.getServerName()).append(request.getContextPath()).append("/admin/member/?redirect=true").toString();
		} else{
			return "/admin/member/index.html";
		}
	}

	/**
	 * ログアウト処理
	 * @return redirect先
	 * @throws IOException
	 * @throws InvalidUrlException
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 6, target = "管理者ログアウト", detail = "ログアウト", screenId="SAU0001")
	public String logout() throws IOException, InvalidUrlException {

		// セッション無効化
		SessionBindingListener listener = (SessionBindingListener) session
				.getAttribute("bindings.listener");
		// The listener exists only when setAuthenticatedToken ran in this session. It is set again
		// after setCauseAsLogout so the session holds the updated object.
		if (listener != null) {
			listener.setCauseAsLogout();
			session.setAttribute("bindings.listener", listener);
		}
		// redirect only writes the redirect response, so invalidating afterwards still works. null
		// means no view is forwarded.
		redirect("/admin/login/");
		session.invalidate();

		return null;
	}

}
