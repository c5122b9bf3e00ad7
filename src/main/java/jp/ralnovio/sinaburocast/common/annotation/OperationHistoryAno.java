package jp.ralnovio.sinaburocast.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.seasar.framework.aop.annotation.Interceptor;

/**
 * 操作履歴を残す対象のメソッドに付加するアノテーション
 */

@Interceptor
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperationHistoryAno {

	/** 操作種別ID **/
	int operationTypeId();

	/** 操作対象 **/
	String target();

	/** 明細情報 **/
	String detail();

	/** 画面コード **/
	String screenId();
}
