/*
 * Throws IllegalArgumentException before a service method runs if a wrapper-typed argument is
 * null, for classes under service.admin, service.cm or service.job only. The NullOk annotation on
 * the method relaxes the check. targetNo lists the argument indexes that may be null. When
 * excludeNo's first entry is not -1, only the indexes it lists are checked.
 */
package jp.ralnovio.sinaburocast.common.interceptor;

import jp.ralnovio.sinaburocast.common.annotation.NullOk;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.ArrayUtils;
import org.seasar.framework.aop.interceptors.AbstractInterceptor;
import org.seasar.framework.log.Logger;

/**
 * 引数がNullでないかチェックするインターセプタです。
 */
public class ArgumentInterceptor extends AbstractInterceptor {
    private static final long serialVersionUID = -9197894563727449743L;

    private static final Logger logger = Logger.getLogger(TraceInterceptor.class);

    /**
     * ラッパークラスの一覧
     */
    private static final Class[] wrapperClasses =
        { Byte.class, Short.class, Integer.class, Long.class, Character.class,
          Float.class, Double.class, Boolean.class };

    /**
     * このインターセプタのエントリーポイントです。
     *
     * @param invocation メソッド実行情報
     * @return 実行結果
     * @throws Throwable
     */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        NullOk nullOk = invocation.getMethod().getAnnotation(NullOk.class);
        // 全引数のnullが許可されているか、対象パッケージ外のクラスであれば何もしない
        if (nullOk != null && nullOk.targetNo()[0] == -1 && nullOk.excludeNo()[0] == -1
        		|| !isTargetPackage(getTargetClass(invocation).getName())) {
            return invocation.proceed();
        }

        // Only parameters declared as Byte, Short, Integer, Long, Character, Float, Double or
        // Boolean are checked, so a null String or entity argument passes.
        Class[] argsType = invocation.getMethod().getParameterTypes();
        Object[] argsVal = invocation.getArguments();
        if (argsVal != null && argsVal.length > 0) {
            // Take (Integer a, Long b) with targetNo {1} and excludeNo {-1}: a null a throws with
            // argumentNo=0, while a null b passes. With targetNo {-1} and excludeNo {0}, only a is
            // checked.
            for(int i = 0; i < argsVal.length; i++) {
                // nullチェック対象の引数か
                if (isWrapper(argsType[i]) && argsVal[i] == null
                		// nullOK対象でないか
                		&& (nullOk == null || !ArrayUtils.contains(nullOk.targetNo(), i))
                		// excludeNoの指定がないか、指定に含まれるか
                		&& (nullOk == null || nullOk.excludeNo()[0] == -1 || ArrayUtils.contains(nullOk.excludeNo(), i))) {
                    throw new IllegalArgumentException("argument is null. method="
                                    + getTargetClass(invocation).getSimpleName()
                                    + "#" + invocation.getMethod().getName()
                                    + " argumentNo=" + i);
                }
            }
        }

        return invocation.proceed();
    }

    /**
     * メソッドの実装クラスが指定されたパッケージ以下のものかどうか判定します。
     * @param className クラス名
     * @return true：指定されたパッケージ以下のクラス
     */
    private boolean isTargetPackage(String className) {
    	// Each prefix ends in a dot, so only classes in those packages or their subpackages match.
    	if (!className.startsWith("jp.ralnovio.sinaburocast.service.admin.") &&
    			!className.startsWith("jp.ralnovio.sinaburocast.service.cm.") &&
    			!className.startsWith("jp.ralnovio.sinaburocast.service.job.")) {
    		return false;
    	}
        return true;
    }

    /**
     * 引数がラッパークラスかどうか判定します。
     * @param clazz クラス
     * @return true：ラッパークラス
     */
    private static boolean isWrapper(Class clazz){
        return ArrayUtils.contains(wrapperClasses, clazz);
    }
}
