/*
 * Holds one member group's display data as strings, including its member count, memo, last-update
 * day and author, with a reflection-based toString.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**メンバグループDTO
 *
 */
public class GroupDetailDto implements Serializable {
	
	
	private static final long serialVersionUID = -1297211422346388157L;

	/**メンバグループID */
	public String groupId;
	
	/**メンバグループ名 */
	public String listName;
	
	/**メンバ数  */
	public String count;
	
	/**メモ */
	public String memo;
	
	/**最終更新日 */
	public String updateDay;
	
	/**作成者 */
	public String writer;
	
	@Override
	public String toString() {
		// SIMPLE_STYLE output is bare comma-separated values with no class or field names.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
	
}
