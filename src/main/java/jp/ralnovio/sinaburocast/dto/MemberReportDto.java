/*
 * Holds one month's member report row as strings: overall, PC and mobile figures, each with the
 * month's value, a running total and a change from the previous month.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**パネラー報告DTO
 *
 */
public class MemberReportDto implements Serializable {
	
	
	private static final long serialVersionUID = -1297211422346388157L;

	/**月 */
	public String date;
	
	/**合計 */
	public String total;
	
	/**合計（累計） */
	public String totalT;
	
	/** 合計（前月比）*/
	public String totalUp;
	
	/**PC合計 */
	public String pcTotal;
	
	/**PC合計（累計） */
	public String pcTotalt;

	/** PC合計（前月比）*/
	public String pcTotalUp;
	
	/**モバイル合計 */
	public String mbTotal;
	
	/**モバイル合計（累計） */
	public String mbTotalt;

	/**モバイル合計（前月比）*/
	public String mbTotalUp;
	
	@Override
	public String toString() {
		// Values print without names, so the ten figures can be told apart only by position.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
	
}
