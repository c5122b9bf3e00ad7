package jp.ralnovio.sinaburocast.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ログをInfoレベルで出力する場合アノテーションを行う。<BR>
 * トレースデバッグの際に利用できる。<BR>
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface LogLevelInfo {
}
