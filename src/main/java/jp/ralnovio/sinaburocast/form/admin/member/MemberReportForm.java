/*
 * Plain holder of a report category and a date range. toString dumps these fields by reflection.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

public class MemberReportForm {

	public String kubun;
	public String fromDay;
	public String toDay;

	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
