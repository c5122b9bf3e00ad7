/*
 * Holds one survey-aggregation row as public string fields, from the spreadsheet path and the
 * survey period to the title and ID, with a reflection-based toString.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**アンケート集計用DTO
 *
 */
public class EnqResultDto implements Serializable {
	
	
	private static final long serialVersionUID = -4580767495396425961L;

	/**エクセルファイルパス  */
	public String url;
	
	/**アンケート実施期間（開始日）*/
	public String startDay;
	
	/**アンケート実施期間（終了日）*/
	public String endDay;
	
	/**アンケートタイトル */
	public String enqTitle;
	
	/**アンケートID */
	public String enqId;
	
	/**集計期間 */
	public String enqYear;
	
	@Override
	public String toString() {
		// Prints field values only, comma-separated and without names; the static serialVersionUID
		// is skipped and null fields print as <null>.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
	
}
