package jp.ralnovio.sinaburocast.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 入力値に対して必須チェックOKアノテーション
 * <BR>
 * 本annotationが付加されたメソッドでは入力値のnullを許容する。
 * <BR>
 * ★☆Point☆★<BR>
 * <Pre>
 * =Usage=　
 * ＠NullOk　のように登録を行うか、<BR>
 * ＠NullOk(targetNo = {1,2,3})  の場合は　1,2,3番目のパラメータに対して<BR>
 * </Pre>
 */

@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface NullOk {
	//nullチェック除外する入力値の位置を指定する。指定しない（or -1の場合）は除外しない。
	int[] targetNo() default { -1 };
	//nullチェック対象の入力値の位置を指定する。指定しない（or -1の場合）は全て対象
	int[] excludeNo() default { -1 };
}
