package jp.ralnovio.sinaburocast.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ★Summary☆<BR>
 * トレースを行わないメソッドに付加する。<BR>
 * <BR>
 * ===Example===<BR>
 * <Pre>
 *     	@SkipTrace<BR>
 *		  public SystemAdminUserMasterDto delete(Integer loginUserId){<BR>
 *	}
 *</Pre>
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface SkipTrace {

}
