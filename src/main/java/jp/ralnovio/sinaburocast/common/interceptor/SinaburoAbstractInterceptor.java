/*
 * Base class for interceptors that reach servlet objects through the Seasar2 container.
 * setContainer keeps the root container, and the request, response, session and session-scope
 * accessors all read from it, so it must be set before any of them is called. Session reads and
 * writes go through the HttpSession taken from the container's external context.
 */
package jp.ralnovio.sinaburocast.common.interceptor;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seasar.framework.aop.interceptors.AbstractInterceptor;
import org.seasar.framework.container.S2Container;

/**
 * sinaburocastで便利に使えるユーティリティを提供する抽象インターセプタクラスです。<br>
 * <p>
 * このフレームワークはSeasar2のS2Containerを使用しており、<br>
 * S2Containerを通して依存性のあるオブジェクトのDI<br>
 * セッションへのデータ格納<Br>
 * などの機能を背後で実現してくれています<Br>
 */
public abstract class SinaburoAbstractInterceptor extends AbstractInterceptor {
	/** serialVersionUID */
	private static final long serialVersionUID = -5850087766732170980L;
	/** ロガー */
	private Log logger = LogFactory.getLog(getClass());
	/** S2Container */
	protected S2Container container;

	/**
	 * S2Containerを返します。
	 *
	 * @return S2Container
	 */
	public S2Container getContainer() {
		return container;
	}

	/**
	 * コンテナを設定します。
	 *
	 * @param container
	 */
	public void setContainer(S2Container container) {
		// Storing the root means the external context and the sessionScope component come from the
		// top-level container, whichever child container is passed in.
		this.container = container.getRoot();
	}

	/**
	 * HttpServletResponseを返します。
	 *
	 * @return response
	 */
	protected HttpServletResponse getResponse() {
		// The casts assume a servlet environment; any other external context type causes a
		// ClassCastException.
		return (HttpServletResponse) container.getExternalContext()
				.getResponse();
	}

	/**
	 * HttpServletRequestを返します。
	 *
	 * @return request
	 */
	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) container.getExternalContext()
				.getRequest();
	}

	/**
	 * HttpSessionを返します。
	 *
	 * @return session
	 */
	protected HttpSession getSession() {
		return (HttpSession) container.getExternalContext().getSession();
	}

	/**
	 * sessionScopeを取得します。
	 *
	 * @return Map
	 */
	protected Map<String, Object> getSessionScope() {
		// The unchecked cast assumes that the component registered as sessionScope is a
		// String-keyed map.
		return (Map<String, Object>) container.getComponent("sessionScope");
	}

	/**
	 * sessionのAttributeを返します。
	 *
	 * @param key
	 * @return Object
	 */
	protected Object getSessionAttribute(String key) {
		HttpSession session = getSession();
		return session.getAttribute(key);
	}

	/**
	 * session に保持する場合使用します。<br>
	 * 既に保持しているデータは上書きされます。
	 *
	 * @param key
	 * @param value
	 */
	protected void setSessionAttribute(String key, Serializable value) {
		HttpSession session = getSession();
		// The parameter type limits stored values to Serializable objects.
		session.setAttribute(key, value);
	}

	/**
	 * クラス名(simple)を返します。
	 *
	 * @param invocation
	 * @return String
	 */
	protected String getClassName(MethodInvocation invocation) {
		// The simple name drops the package, so jp.ralnovio.sinaburocast.action.admin.LoginAction
		// gives LoginAction.
		return getTargetClass(invocation).getSimpleName();
	}
}
