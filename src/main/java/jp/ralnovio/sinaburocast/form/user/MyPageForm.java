/*
 * Holds the My Page display values as strings: the point balance, the points lapsing this month
 * and next month, and two messages for when no enquete exists.
 */
package jp.ralnovio.sinaburocast.form.user;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * マイページ表示用のForm
 *
 */
public class MyPageForm {
	/** ポイント */
	public String point;
	/** 今月消滅ポイント */
	public String lostThisMonPoint;
	/** 来月消滅ポイント */
	public String lostNextMonPoint;
	/** 年間アンケートなし。*/
	public String enqNoMessage;
	/** １％アンケートなし。*/
	public String enq1PerNoMessage;
	
	@Override
	public String toString() {
		// Values only, comma-separated, read by reflection.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
