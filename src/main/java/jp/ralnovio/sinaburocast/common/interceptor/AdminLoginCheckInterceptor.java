/*
 * Checks each action call against the package of its target class. Admin actions must come from an
 * address in ADMIN_ALLOWED_SRC and, except for LoginAction, need a session token that holds an
 * admin user. User actions need a token that holds a member unless NoLogin is present, and batch
 * actions get only the address check. A rejected call gets a 403 or a redirect, and the action
 * never runs.
 */
package jp.ralnovio.sinaburocast.common.interceptor;

import javax.servlet.http.HttpServletResponse;

import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.ServletUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.aopalliance.intercept.MethodInvocation;
import org.seasar.framework.aop.interceptors.AbstractInterceptor;
import org.seasar.framework.log.Logger;
import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ResponseUtil;

/**
 * 管理画面、ユーザ画面のログイン状態をチェックするインターセプタです。
 * IPアドレスが許可されていない場合はログを出力してerrorを返し、
 * 未ログインの場合はログイン画面へリダイレクトします。
 * 画面によって、IPアドレス制限を行っています。
 */
public class AdminLoginCheckInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = -9197894563727449743L;
	private static final Logger LOGGER = Logger
			.getLogger(AdminLoginCheckInterceptor.class);

	public Object invoke(MethodInvocation invocation) throws Throwable {
		String className = getTargetClass(invocation).getName();
		String ipAddress = ServletUtil.getRemoteAddr(RequestUtil.getRequest());
		// getSession() with no argument creates a session when none exists, so token is null only
		// when the attribute is absent.
		AuthenticatedTokenVO token = (AuthenticatedTokenVO) RequestUtil.getRequest().getSession().getAttribute("AUTHENTICATED_TOKEN");
		// 管理者画面へのアクセスの場合、IPアドレス制限とログイン状態をチェック
		if (className.startsWith("jp.ralnovio.sinaburocast.action.admin.")) {
			if(!SinaburoUtil.isAllowedSrc(ipAddress, PropertyUtil.getList("ADMIN_ALLOWED_SRC"))){
				LOGGER.info("Illegal Access to " + className + " from " + ipAddress);
				// Returning null here skips invocation.proceed(), so the action body never runs
				// and the caller gets null with the response already sent.
				ResponseUtil.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN);
				return null;
			} else if (!className.equals("jp.ralnovio.sinaburocast.action.admin.LoginAction")) {
				if (token==null || token.adminUser == null) {
					ResponseUtil.getResponse().sendRedirect("/em/admin/login/");
					return null;
				}
			}
		} else if (className.startsWith("jp.ralnovio.sinaburocast.action.user.")) {
			// NoLogin on either the method or its class is enough to skip the check.
			boolean isNoLogin =
				invocation.getMethod().getAnnotation(NoLogin.class) !=null
				|| getTargetClass(invocation).getAnnotation(NoLogin.class) != null;
			if (!isNoLogin && (token==null ||token.member == null)) {
				ResponseUtil.getResponse().sendRedirect("/em/user/login/");
				return null;
			}
		} else if (className.startsWith("jp.ralnovio.sinaburocast.action.batch.")) {
			if(!SinaburoUtil.isAllowedSrc(ipAddress, PropertyUtil.getList("BATCH_ALLOWED_SRC"))){
				LOGGER.info("Illegal Access to " + className + " from " + ipAddress);
				ResponseUtil.getResponse().sendError(HttpServletResponse.SC_FORBIDDEN);
				return null;
			}
		}
		return invocation.proceed();
	}

}
