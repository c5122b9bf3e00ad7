/*
 * Holds the point calculation period to register; only pointPeriod is required.
 */
package jp.ralnovio.sinaburocast.form.admin.setting;

import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * ポイント算出対象期間登録フォーム
 *
 */
public class PointPeriodRegistForm {
	public String pointPeriodPre;
	
	@Required(msg = @Msg(key = "errors.required"), arg0 =@Arg(key = "labels.pointPeriod"))
	public String pointPeriod;
}
