package jp.ralnovio.sinaburocast.common.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.seasar.framework.exception.IORuntimeException;
import org.seasar.struts.util.ActionMessagesUtil;

/**
 * サーブレット関連ユーティリティクラス.
 */
public class ServletUtil {

	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(ServletUtil.class);

	/**
	 * セッションタイムアウトしているかを判定する.
	 * 
	 * @param request HTTPリクエスト
	 * @return セッションタイムアウトしたと判断された場合true
	 */
	public static boolean isSessionTimeout(HttpServletRequest request) {
		// A null request counts as not timed out rather than throwing.
		if (request == null) {
			return false;
		}

		// getSession(false) never creates a session, so this check cannot hide an expired one by
		// starting a new session.
		HttpSession session = request.getSession(false);

		if (session != null) {
			// 既にセッションが存在するならタイムアウトしていない
			return false;
		}

		// The client sent a session id but the container has no session for it, which is treated
		// as expired; a first visit with no id returns false.
		if (request.getRequestedSessionId() != null) {
			// セッションIDが存在したけれど、今は無い->タイムアウトしたものと判断
			return true;
		}

		return false;

	}

	/**
	 * ログインしているかどうかを取得する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @return ログインしているかどうか
	 */

	public static boolean isLogined(HttpServletRequest request) {

		// Without an existing session the user cannot be logged in, and passing false avoids
		// creating one just to check.
		HttpSession session = request.getSession(false);

		if (session == null) {
			return false;
		}

		// Any non-null value under this key counts as logged in; its type and content are not
		// checked.
		if (session.getAttribute("AUTHENTICATED_TOKEN") != null) {
			return true;
		}

		return false;
	}

	/**
	 * 指定された属性のみ引き継いで、セッションを再生成する。セッション固定化からアプリケーションを守るため。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @param atrNames セッションスコープ属性の名称
	 * @return セッション
	 */
	public static HttpSession renewSession(HttpServletRequest request, String... atrNames) {
		HttpSession session = request.getSession(false);
		Map<String, Object> sessionBak = new HashMap<String, Object>();
		if (session != null) {
			// Attributes are copied out before invalidate, because afterwards the old session can
			// no longer be read.
			ServletUtil.backupAttribute(session, sessionBak, atrNames);

			// エラーメッセージの引き継ぎ
			backupAttribute(session, sessionBak, Globals.ERROR_KEY, Globals.MESSAGE_KEY);

			try {
				// Invalidating the old session discards its id, so an id fixed before login does
				// not carry over to the new session.
				session.invalidate();
			} catch (IllegalStateException e1) {
				LOGGER.info("session isn't null, but is already invalidated!");
			}
		}

		// セッション再生成
		session = request.getSession(true);

		// Only non-null attributes were backed up, so a name absent from the old session stays
		// absent here. Error and message queues are restored alongside the named attributes.
		for (Entry<String, Object> anEntry : sessionBak.entrySet()) {
			session.setAttribute(anEntry.getKey(), anEntry.getValue());
		}

		return session;
	}

	/**
	 * 指定された属性名の属性があれば、Mapにバックアップする。
	 * 
	 * @param session セッション
	 * @param sessionBak バックアップ先のMap
	 * @param atrNames セッションスコープ属性の名称
	 */
	private static void backupAttribute(HttpSession session, Map<String, Object> sessionBak, String... atrNames) {
		// Names with no value are skipped, and a name listed twice just overwrites the same entry.
		for (String anAtrName : atrNames) {
			Object anAtr = session.getAttribute(anAtrName);
			if (anAtr != null) {
				sessionBak.put(anAtrName, anAtr);
			}
		}
	}

	/**
	 * エラーがあるかどうか。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @return エラーがあればtrue
	 */
	public static boolean hasErrors(HttpServletRequest request) {
		if (ActionMessagesUtil.hasErrors(request)) {
			return true;
		}
		
		// Request-scope errors are checked first; session-scope errors only count if a session
		// already exists, and none is created here.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return false;
		}
		
		ActionMessages errors = (ActionMessages) session
				.getAttribute(Globals.ERROR_KEY);
		
		// An empty ActionMessages left in the session counts as no errors.
		return errors != null && (!errors.isEmpty());
	}

	/**
	 * ActionMessage を追加する。<br>
	 * 
	 * @param request request HTTPリクエスト
	 * @param key メッセージを格納するキー
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	private static void addActionMessage(HttpServletRequest request,
			String key, String property, String... args) {
		// Messages are appended to any existing collection under the key, so repeated calls
		// accumulate rather than replace.
		ActionMessages messages = (ActionMessages) request.getAttribute(key);
		if (messages == null) {
			messages = new ActionMessages();
		}

		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(property, args));
		request.setAttribute(key, messages);
	}

	/**
	 * ActionMessage をセッションスコープに追加する。<br>
	 * 
	 * @param session HTTPセッション
	 * @param key メッセージを格納するキー
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	private static void addActionMessage(HttpSession session,
			String key, String property, String... args) {
		// Session-scoped messages persist across requests until something removes the key.
		ActionMessages messages = (ActionMessages) session.getAttribute(key);
		if (messages == null) {
			messages = new ActionMessages();
		}

		messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(property, args));
		session.setAttribute(key, messages);
	}

	/**
	 * ActionMessage を追加する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @param message エラーメッセージ
	 */
	protected static void addMessage(HttpServletRequest request, String message) {
		addMessage(request, "errors.E000", message);
	}

	/**
	 * ActionErrors を追加する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @param message エラーメッセージ
	 */
	protected static void addError(HttpServletRequest request, String message) {
		addError(request, "errors.E000", message);
	}

	/**
	 * ActionErrors を追加する。<br>
	 * 
	 * @param request request HTTPリクエスト
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	public static void addError(HttpServletRequest request, String property,
			String... args) {
		addActionMessage(request, "org.apache.struts.action.ERROR",
				property, args);
	}

	/**
	 * ActionErrors をセッションスコープに追加する。<br>
	 * 
	 * @param session session HTTPセッション
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	public static void addError(HttpSession session, String property,
			String... args) {
		addActionMessage(session, "org.apache.struts.action.ERROR", property, args);
	}

	/**
	 * ActionMessage を追加する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	public static void addMessage(HttpServletRequest request, String property,
			String... args) {
		addActionMessage(request, "org.apache.struts.action.ACTION_MESSAGE",
				property, args);
	}

	/**
	 * ActionMessage をセッションスコープに追加する。<br>
	 * 
	 * @param session HTTPセッション.
	 * @param property プロパティ名
	 * @param args 置き換え文字
	 */
	public static void addMessage(HttpSession session, String property,
			String... args) {
		addActionMessage(session, "org.apache.struts.action.ACTION_MESSAGE",
				property, args);
	}
	
	/**
	 * Contextを文字列に変換する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @return Context
	 */
	public static String getContext(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		// Both an empty root context and "/" map to "". For example, "/app" becomes "app".
		if (contextPath.length() == 0 || contextPath.equals("/")) {
			return "";
		}
		
		// 先頭の"/"を削除する。
		contextPath = contextPath.substring(1);

		return contextPath;
	}

	/**
	 * クッキーを設定する。<br>
	 * 
	 * @param key キー
	 * @param value 値
	 * @param path パス
	 * @param age エイジ
	 * @return クッキー
	 */
	public static Cookie setCookie(String key, String value, String path, int age) {
		Cookie cookie = new Cookie(key, value);
		cookie.setPath(path);
		cookie.setMaxAge(age);

		return cookie;
	}

	/**
	 * キーからクッキーを取得する。<br>
	 * 
	 * @param request HTTPリクエスト
	 * @param key キー
	 * @return クッキー
	 */
	public static Cookie getCookie(HttpServletRequest request, String key) {
		// getCookies returns null when the request carries no cookies, so this check avoids a
		// NullPointerException in the loop.
		if (request.getCookies() == null) {
			return null;
		}
		for (Cookie cookie : request.getCookies()) {
			// The first cookie with a matching name wins; later duplicates are ignored.
			if (cookie.getName().equals(key)) {
				return cookie;
			}
		}

		return null;
	}

	/**
	 * HTTPレスポンス出力 BOM付き UTF-8出力.<br>
	 * 
	 * @param response HTTPレスポンス
	 * @param text 出力文字列
	 * @param contentType 文字コードを含むコンテントタイプ(HTML以外の場合)
	 * @param encoding 文字エンコード("UTF-8"など)
	 * 
	 */
	public static void responseWrite(HttpServletResponse response,
			String text, String contentType, String encoding) {
		if (contentType == null) {
			contentType = "text/plain";
		}

		if (encoding == null) {
			encoding = "UTF-8";
		}

		// レスポンスの出力設定
		response.setContentType(contentType);
		response.setCharacterEncoding(encoding);
		try {
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new OutputStreamWriter(
						response.getOutputStream(), encoding));

				// The BOM is written first and encoded in the chosen encoding, e.g. EF BB BF for
				// UTF-8. contentType and encoding are set on the response before writing.
				out.write('\uFEFF');
				out.write(text);
			} finally {
				if (out != null) {
					// Closing the writer also closes the response output stream, so nothing more
					// can be written to this response afterwards.
					out.close();
				}
			}
		} catch (IOException e) {
			// IOException is rethrown unchecked so callers need no throws clause.
			throw new IORuntimeException(e);
		}
	}

	/**
	 * リモートアドレスの取得。プロクシ経由の場合、X-Forwarded-Forを対象追加とする
	 * 
	 * @param request
	 * @return
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		// When enabled, the header value is returned as sent, which may hold a comma-separated
		// chain of addresses.
		if (PropertyUtil.getBoolean("USE_X_FORWARDED_FOR")) {
			String addr = request.getHeader("X-Forwarded-For");
			if (StringUtils.isNotEmpty(addr)) {
				return addr;
			}
		}

		return request.getRemoteAddr();
	}

	/**
	 * Safariを判定する。
	 * 
	 * @param request
	 * @return Safariの場合、true
	 */
	public static boolean isSafari(HttpServletRequest request) {
		String userAgent = request.getHeader("user-agent");
		// A null user-agent header yields false rather than throwing.
		return StringUtils.contains(userAgent, "Safari");
	}
}
