/*
 * Writes a login line to the AUTH log when the listener is bound to a session and a logout line
 * when it is unbound. The logout line names a cause, which stays "session invalidation or timeout"
 * unless setCauseAsLogout runs before unbinding. After logging, unbinding deletes the work
 * directory if its path contains the session id.
 */
package jp.ralnovio.sinaburocast.common;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

/**
 * This handler logs in/out info
 */
public class SessionBindingListener implements HttpSessionBindingListener, Serializable {
	
	private static final long serialVersionUID = 1781233323956479423L;
	
	/** 認証ロガー */
	protected final Log authLogger = LogFactory.getLog("AUTH");
	
	/** ロガー */
	private final static Logger logger = Logger.getLogger(SessionBindingListener.class);
	
	/** 認証トークン */
	private final AuthenticatedTokenVO token;
	
	/** サーブレットコンテキスト */
	private final transient ServletContext context;
	
	/** セッション終了原因 */
	private String cause = "session invalidation or timeout";

	/** ワークパス */
	private String workPath;
	
	private boolean appDl = false;
	
	public SessionBindingListener(AuthenticatedTokenVO aToken, ServletContext aContext) {
		token = aToken;
		context = aContext;
	}
	
	public SessionBindingListener(AuthenticatedTokenVO aToken, ServletContext aContext, boolean appDl) {
		token = aToken;
		context = aContext;
		this.appDl = appDl;
	}
	
	/**
	 * ログアウトによる終了を通知する.
	 */
	public void setCauseAsLogout() {
		cause = "user logout";
	}
	
	/**
	 * ワークパスを設定する.
	 * @param workPath ワークパス.
	 */
	public void setWorkPath(String workPath) {
		// Cleanup only runs when this is set; a null path leaves the disk untouched.
		this.workPath = workPath;
	}
	
	/**
	 * セッションへのバインドイベント
	 * @param event
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		
		// log session-in
		StringBuilder loggerSb = new StringBuilder();
		loggerSb.append("[LOGIN]");
		// Token fields are appended as they are, so a null field prints as the text null.
		loggerSb.append(" loginId:").append(token.loginId);
		loggerSb.append(" userId:").append(token.userId);
		loggerSb.append(" userName:").append(token.userName);
		loggerSb.append(" userType:").append(token.userType);
		loggerSb.append(" sessionid:").append(event.getSession().getId());
		authLogger.info(loggerSb.toString());
		
	}
	
	/**
	 * セッションからのアンバインドイベント
	 * @param event
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		
		// log session-out
		StringBuilder loggerSb = new StringBuilder();
		// The id is read once and is used both for the log line and for choosing the directory to
		// delete.
		String sessionId = event.getSession().getId();
		loggerSb.append("[LOGOUT]");
		loggerSb.append(" loginId:").append(token.loginId);
		loggerSb.append(" userId:").append(token.userId);
		loggerSb.append(" userName:").append(token.userName);
		loggerSb.append(" userType:").append(token.userType);
		loggerSb.append(" sessionid:").append(sessionId);
		loggerSb.append(" caused by ").append(cause);
		authLogger.info(loggerSb.toString());
		
		// Runs after the log line is written, so a failed delete never suppresses the logout
		// record.
		cleanup(sessionId);

	}
	
	/**
	 * セッションIDを含むワークパスのディレクトリを削除する.
	 * @param sessionId 現在のセッションID.
	 */
	private void cleanup(String sessionId) {
		// The session id check limits deletion to this session's path: with id ABC1, "/work/ABC1"
		// is deleted but "/work/other" is kept.
		if(this.workPath != null && this.workPath.contains(sessionId)) {
			try {
				FileUtil.deleteDirectoryGracefully(new File(this.workPath));
			} catch (IOException e) {
				// The IOException is logged as a warning and not rethrown, so unbinding completes.
				logger.warn("delete directory failed: " + workPath, e);
			}
			
		}
	}
}
