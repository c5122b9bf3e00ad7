/*
 * Base class for the action classes here. It holds the servlet objects (application, container,
 * session, request, response) in public fields set from outside the class, and gives subclasses
 * helpers that work through them. Message and error helpers pass to ServletUtil with either the
 * request or the session. Login state lives in the session under AUTHENTICATED_TOKEN:
 * setAuthenticatedToken writes it, and getMemberInfo, getMember, getAdmin and adminLoginCheck read
 * it. renewSession replaces the session field, so setAuthenticatedToken and setCookiePath act on
 * the new session only when called after it.
 */
package jp.ralnovio.sinaburocast.action;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.ralnovio.sinaburocast.common.SessionBindingListener;
import jp.ralnovio.sinaburocast.common.util.ServletUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.seasar.framework.container.S2Container;
import org.seasar.struts.annotation.Execute;

public abstract class AbstractAction {

	/** ロガー */
	private final Logger logger = Logger.getLogger(getClass());

	/** servletContext */
	public ServletContext application;
	
	/** s2container */
	public S2Container container;

	/** 殆どのactionクラスにて使用するsession情報 */
	public HttpSession session;

	/** 殆どのactionクラスにて使用するrequest情報 */
	public HttpServletRequest request;
	
	/** response */
	public HttpServletResponse response;

	/** struts taglibにてsession領域にアクセスする為に必要 */
	@Resource
	protected Map<String, Object> sessionScope;
	
	/**
	 * 空actionアクセス時は404Errorを返す
	 *
	 * @throws Exception
	 */
	@Execute(validator = false)
	public String index() throws Exception {
		// sendError commits the response, so null is returned instead of a view path. Subclasses
		// override index to show a real page.
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		
		return null;
	}

	/**
	 * エラーが存在するかどうかを判定する
	 * @return hasErrors
	 */
	protected boolean hasErrors() {

		return ServletUtil.hasErrors(request);
	}
	
	/**
	 * メッセージを追加する
	 * @param messageOrProperty メッセージプロパティ又はメッセージ
	 */
	protected void addMessage(final String messageOrProperty) {

		ServletUtil.addMessage(request, messageOrProperty);
	}

	/**
	 * エラーを追加する
	 * @param messageOrProperty メッセージプロパティ又はメッセージ
	 */
	protected void addError(final String messageOrProperty) {

		ServletUtil.addError(request, messageOrProperty);
	}
	
	/**
	 * メッセージを追加する
	 * @param property 情報を表示したいプロパティ
	 * @param messageKey メッセージKey
	 */
	protected void addMessage(final String property, final String... messageKey) {

		ServletUtil.addMessage(request, property, messageKey);
	}

	/**
	 * エラーを追加する
	 * @param property 情報を表示したいプロパティ
	 * @param messageKey メッセージKey
	 */
	protected void addError(final String property, final String... messageKey) {

		ServletUtil.addError(request, property, messageKey);
	}

	/**
	 * メッセージを追加する
	 * @param property 情報を表示したいプロパティ
	 * @param messageKey メッセージKey
	 */
	protected void addMessage2session(final String property, final String... messageKey) {

		// Writes to the session instead of the request, so the message is not tied to the current
		// request.
		ServletUtil.addMessage(session, property, messageKey);
	}

	/**
	 * エラーを追加する
	 * @param property 情報を表示したいプロパティ
	 * @param messageKey メッセージKey
	 */
	protected void addError2session(final String property, final String... messageKey) {

		ServletUtil.addError(session, property, messageKey);
	}
	/**
	 * エラーのメッセージを追加する
	 * @param property 情報を表示したいプロパティ
	 * @param key メッセージ
	 */
	public void addErrorMessage(String property, String key, String... values) {
		// Uses the same request attribute key as the Struts error collection. It creates an
		// ActionMessages on first use and stores it back, so repeated calls add to one collection.
		// The values fill the placeholders of the message key.
		ActionMessages errors = (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
		if (errors == null) {
			errors = new ActionMessages();
		}
		errors.add(property, new ActionMessage(key, values));
		request.setAttribute("org.apache.struts.action.ERROR", errors);
	}	

	/**
	 * リダイレクト先情報から、リダイレクト用のパラメータを追加する(ポストバックタイプによるリダイレクトの場合利用する)
	 * @param path リダイレクト先
	 * @return path 変換後のリダイレクト先
	 */
	@Deprecated
	public String getRedirectUrl(final String path) {

		// An existing query string is extended, not started again: "/a?x=1" becomes
		// "/a?x=1&redirect=true", and "/a" becomes "/a?redirect=true".
		if (path.contains("?")) {
			return path + "&redirect=true";
		} else {
			return path + "?redirect=true";
		}
	}

	/**
	 * リダイレクトする
	 * @param path リダイレクト先
	 * @throws IOException
	 */
	public void redirect(String path) throws IOException {
		String url = "";		

		// The path is taken as relative to the web application and needs a leading slash. For
		// example, context "/app" and path "/admin/login/" give "/app/admin/login/".
		url = request.getContextPath() + path;
		if (logger.isDebugEnabled()) {
			logger.debug("Redirect to: " + url);
		}

		response.sendRedirect(url);
	}
	

	/**
	 *セッション更新
	 *
	 * @param atrNames 引き継ぐセッション属性名
	 */
	protected void renewSession(final String... atrNames) {
        // ServletUtil returns the replacement session, and it is stored in the field so later
        // helpers use it instead of the old one. atrNames lists the attributes to carry over.
        session = ServletUtil.renewSession(request, atrNames);
	}
	
	/**
	 * 新しく作ったセッションのcookieパスを設定する。
	 * セッションを変えないと、tomcatはcookieのパスを勝手に変えない。
	 * @param cookiePath
	 *
	 */
	protected void setCookiePath(final String cookiePath) {
		//JSESSIONIDはコンテナが利用する名前
		Cookie cookie = new Cookie("JSESSIONID", session.getId());
		//セッション更新時のcookieパス設定。
		cookie.setPath(cookiePath);
		//リクエストでセッションの有効期限を設定するとそれが優先される。なので-1。
		cookie.setMaxAge(-1);
		// The cookie carries the id of the current session field, so call this after renewSession
		// to point the browser at the new session.
		response.addCookie(cookie);
	}

	/**
	 * sessionからログインユーザー情報を取得する
	 * @return loginToken(ログインユーザー情報)
	 */
	protected AuthenticatedTokenVO getMemberInfo() {

		// Returns null when no token is stored. getUserId and getLoginId dereference this result
		// without a check, so they throw NullPointerException when nobody is logged in.
		return (AuthenticatedTokenVO)session.getAttribute("AUTHENTICATED_TOKEN");
	}

	/**
	 * sessionからユーザーIDを取得する
	 * @return userId 会員ID
	 */
	protected Integer getUserId() {

		return getMemberInfo().userId;
	}

	/**
	 * sessionからログインIDを取得する
	 * @return loginId ログインID
	 */
	protected String getLoginId() {

		return getMemberInfo().loginId;
	}

	/**
	 * キャッシュを無効にする
	 */
	protected void setNoCache() {
		response.addHeader("Expires", "-1");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Pragma", "no-cache");
	}
	
	
	/**
	 * Builds the token from a member: userName comes from lastName and userId from memberId. It
	 * also binds a SessionBindingListener holding the token and the ServletContext under
	 * "bindings.listener", which LoginAction.logout reads back. memberInfo must not be null.
	 */
	protected void setAuthenticatedToken(Member memberInfo, int userType){
		// 認証トークン生成
		AuthenticatedTokenVO token = new AuthenticatedTokenVO();

		token.member = memberInfo;
		token.userType = userType;
		token.userName = memberInfo.lastName;
		token.userId = memberInfo.memberId;
		token.loginId = memberInfo.loginId;
		// セッションに保存
		session.setAttribute("AUTHENTICATED_TOKEN", token);
		// ログイン可否検証用のBindingクラス設定
		SessionBindingListener listener = new SessionBindingListener(token, application);
		session.setAttribute("bindings.listener", listener);
	}
	/**
	 * Returns null when no token is stored. The admin overload of setAuthenticatedToken does not
	 * assign member.
	 */
	protected Member getMember(){
		Object obj = session.getAttribute("AUTHENTICATED_TOKEN");
		if(obj == null) return null;
			else return ((AuthenticatedTokenVO)obj).member;
	}
	
	
	/**
	 * Writes to the same AUTHENTICATED_TOKEN key as the member overload, so a later call replaces
	 * any earlier token. userName comes from adminUserName.
	 */
	protected void setAuthenticatedToken(AdminUser adminUserInfo, int userType){
		// 認証トークン生成
		AuthenticatedTokenVO token = new AuthenticatedTokenVO();

		token.adminUser = adminUserInfo;
		token.userType = userType;
		token.userName = adminUserInfo.adminUserName;
		token.userId = adminUserInfo.adminUserId;
		token.loginId = adminUserInfo.loginId;
		// セッションに保存
		session.setAttribute("AUTHENTICATED_TOKEN", token);
		// ログイン可否検証用のBindingクラス設定
		SessionBindingListener listener = new SessionBindingListener(token, application);
		session.setAttribute("bindings.listener", listener);
	}
	/**
	 * Returns null when no token is stored. The member overload of setAuthenticatedToken does not
	 * assign adminUser.
	 */
	protected AdminUser getAdmin(){
		Object obj = session.getAttribute("AUTHENTICATED_TOKEN");
		if(obj == null) return null;
			else return ((AuthenticatedTokenVO)obj).adminUser;
	}

	//adminページ用
	protected String adminLoginCheckPath = "/admin/";
	/**
	 * Gives an empty string only when a token exists and holds an admin user; in every other case
	 * it gives returnPath unchanged.
	 */
	protected String adminLoginCheck(String returnPath) {
		Object obj = session.getAttribute("AUTHENTICATED_TOKEN");
		//objに値がないか、adminUserがnullの場合はreturnPathを返す。
		if(obj == null) return returnPath;
		else {
			if(((AuthenticatedTokenVO)obj).adminUser == null) return returnPath;
		    else return "";

		}
		
				
	}
	
	
}
