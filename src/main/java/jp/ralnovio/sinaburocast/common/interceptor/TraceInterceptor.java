/*
 * Logs a BEGIN line before and an END line after each intercepted method, at info level when the
 * method has LogLevelInfo and at debug level otherwise. Any one of these makes it simply proceed:
 * SkipTrace, debug disabled without LogLevelInfo, or a class simple name listed in
 * NO_DEBUG_CLASS_LIST. SimpleTrace leaves the arguments and return value out of both lines.
 * Exceptions are logged and then rethrown unchanged.
 */
package jp.ralnovio.sinaburocast.common.interceptor;

import java.lang.annotation.Annotation;
import java.util.List;

import jp.ralnovio.sinaburocast.common.annotation.LogLevelInfo;
import jp.ralnovio.sinaburocast.common.annotation.SkipTrace;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.aopalliance.intercept.MethodInvocation;
import org.seasar.framework.aop.annotation.SimpleTrace;
import org.seasar.framework.log.Logger;

/**
 * 引数とメソッドに対するログを出力するインターセプタです。
 */
public class TraceInterceptor extends org.seasar.framework.aop.interceptors.TraceInterceptor {
	private static final long serialVersionUID = -9197894563727449743L;

	private static final Logger logger = Logger.getLogger(TraceInterceptor.class);

	// ログ出力対象外のクラス名一覧
	private static List<String> noDebugList = PropertyUtil.getList("NO_DEBUG_CLASS_LIST");

	public Object invoke(MethodInvocation invocation) throws Throwable {
		// SkipTraceがメソッドについているか
		Annotation skipTrace = invocation.getMethod().getAnnotation(SkipTrace.class);
		if (skipTrace != null) { // アノテーションがついていれば何もせず終了
			return invocation.proceed();
		}

		// simpleTraceがメソッドについているかチェック
		boolean simple = invocation.getMethod().getAnnotation(SimpleTrace.class) != null;
		// LogLevelInfo が付いているか
		boolean info   = invocation.getMethod().getAnnotation(LogLevelInfo.class) != null;

		// DebugログもLogLevelInfoもなければ何もしない
		if (!logger.isDebugEnabled() && !info) {
			return invocation.proceed();
		}

		if (noDebugList.contains(getTargetClass(invocation).getSimpleName())) {
			return invocation.proceed();
		}

		StringBuffer buf = new StringBuffer(100);
		buf.append(getTargetClass(invocation).getSimpleName());
		buf.append("#").append(invocation.getMethod().getName());
		buf.append("(");
		if (!simple) {
			// 引数のログ
			Object[] args = invocation.getArguments();
			if (args != null && args.length > 0) {
				for (int i = 0; i < args.length; ++i)
					appendObject(buf, args[i]).append(", ");
				// Trims the ", " left after the last argument, so two arguments give "Foo#bar(x,
				// y)".
				buf.setLength(buf.length() - 2);
			}
		}
		buf.append(")");

		Object ret = null;
		Throwable cause = null;

		// logger.info logger.debugの切り替え
		if (info) {
			logger.info("BEGIN " + buf);
		} else {
			logger.debug("BEGIN " + buf);
		}

		try {
			ret = invocation.proceed();
			// On success the buffer is rebuilt as "Class#method:" followed by the return value; on
			// failure it keeps the BEGIN text with " Throwable:" and the exception appended.
			buf.delete(0, buf.length());
			buf.append(getTargetClass(invocation).getSimpleName());
			buf.append("#").append(invocation.getMethod().getName()).append(":");
			if (!simple) appendObject(buf, ret);
		} catch (Throwable t) {
			buf.append(" Throwable:").append(t);
			cause = t;
		}

		if (info) {
			logger.info("END " + buf);
		} else {
			logger.debug("END " + buf);
		}

		// Throwing only after the END line is logged lets the caller receive the original
		// exception, including checked ones.
		if (cause == null) {
			return ret;
		} else {
			throw cause;
		}
	}
}
