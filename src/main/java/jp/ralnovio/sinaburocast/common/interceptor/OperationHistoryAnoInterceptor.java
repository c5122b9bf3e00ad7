/*
 * Records an operation history row after an action method that carries OperationHistoryAno. The
 * row takes the annotation's detail, operation type, target and screen id, plus the admin user
 * from the session token. The admin is read after the method runs, except for LoginAction.logout,
 * where it is read before. No row is written when no admin is found, when the result points to the
 * double-submit page, or when the request carries the suppress marker.
 */
package jp.ralnovio.sinaburocast.common.interceptor;

import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.OperationHistory;
import jp.ralnovio.sinaburocast.service.OperationHistoryService;
import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.aopalliance.intercept.MethodInvocation;
import org.seasar.framework.aop.interceptors.AbstractInterceptor;
import org.seasar.framework.log.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.util.RequestUtil;

/**
 * 操作履歴の自動登録のインターセプタです。
 * アノテーションがついているメソッドを呼び出した際、
 * アノテーションに指定されている情報から操作履歴を作成します。
 */
public class OperationHistoryAnoInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = -510580990235903191L;
	private static final Logger logger = Logger.getLogger(TraceInterceptor.class);
	// 操作履歴サービス
	public OperationHistoryService operationHistoryService;

	public Object invoke(MethodInvocation invocation) throws Throwable {
		// The fully qualified class name plus the method name is compared exactly with the logout
		// action's key.
		String eventKey = getTargetClass(invocation).getName() +
			"." + invocation.getMethod().getName();
		OperationHistoryAno annotation = invocation.getMethod().getAnnotation(OperationHistoryAno.class);
		AdminUser admin = null;
		// ログアウトの場合、ログアウトを実行する前に管理者IDを取得
		if (StringUtil.equals("jp.ralnovio.sinaburocast.action.admin.LoginAction.logout", eventKey)) {
			admin = getAdmin();
		}

		// メソッドを実行
		Object result = invocation.proceed();

		// If proceed throws, the exception propagates and nothing is recorded.
		if (admin == null) {
			// ログアウト以外の場合、メソッドを実行した後に管理者IDを取得
			admin = getAdmin();
			// 管理者IDが見つからない場合、操作履歴の挿入は行えない
			if (admin == null) {
				return result;
			}
		}

		// A request attribute whose value equals its own key suppresses the row; any other value
		// is ignored.
		Object obj = RequestUtil.getRequest().getAttribute("notRegistOperationHistoryKey");
		// アクションが二重投稿の場合、または操作ログの登録禁止の場合、操作履歴に登録しない
		if (result != null && result.toString().endsWith("/doubleAction.html") ||
				obj!= null && StringUtil.equals(obj.toString(), "notRegistOperationHistoryKey")) {
			return result;
		}

		// 操作ログを作成
		OperationHistory operationHistory = new OperationHistory();
		// admin cannot be null here because both lookups above return early when it is missing.
		operationHistory.adminUserId = admin.adminUserId;
		operationHistory.detail = annotation.detail();
		operationHistory.operationTypeId = annotation.operationTypeId();
		operationHistory.target = annotation.target();
		operationHistory.screenId = annotation.screenId();
		// 操作履歴に挿入
		operationHistoryService.insertOperationHistory(operationHistory, admin.loginId);
		return result;
	}

	/**
	 * セッション情報から管理者を取得する。
	 * セッション情報に管理者がなかった場合はnullを返す。
	 *
	 * @return 管理者のエンティティ
	 */
	private AdminUser getAdmin() {
		Object obj = null;

		// 実行時例外が発生する可能性があるため、TryCatchで受けます。
		try {
			// Reading an invalidated session throws IllegalStateException under the servlet API;
			// that case is treated as having no admin.
			obj = RequestUtil.getRequest().getSession().getAttribute("AUTHENTICATED_TOKEN");
		} catch (Exception e) {
			return null;
		}

		if (obj != null) {
			// A token without an admin user, such as one that holds only a member, also yields
			// null.
			return ((AuthenticatedTokenVO) obj).adminUser;
		} else {
			return null;
		}
	}


}
