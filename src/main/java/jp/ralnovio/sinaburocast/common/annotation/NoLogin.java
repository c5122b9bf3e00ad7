package jp.ralnovio.sinaburocast.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ★Summary☆<BR>
 * This annotation needs to be made to execute a action method without login state.<BR>
 * <BR>
 * ===Example===<BR>
 * <Pre>
 * public class SystemAdminGetAddverseLogic extends LogicBase {
 *     @NoLogin<BR>
 *     public SystemAdminGetAddverseDto getAddverseInfo() {
 *        :
 *     }
 * } 
 *</Pre>
 * ===実例(Class)===　<BR>
 * <Pre>
 * ＠NoLogin<BR>
 * public class Hoge ...<BR>
 * </Pre>
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.TYPE })
@Documented
public @interface NoLogin {

}
