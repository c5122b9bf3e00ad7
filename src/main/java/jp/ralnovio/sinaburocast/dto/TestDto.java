/*
 * Dummy DTO with an ID, a name and a type name, printed through reflection as comma-separated
 * values.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**確認用ダミーDTO
 *
 */
public class TestDto implements Serializable {
	
	
	private static final long serialVersionUID = -4580767495396425961L;


	/*テクニカルの確認で使うダミー項目です。削除してください。*/
	public Integer testId;
	
	public String testName;
	
	public String testTypeName;
	
	@Override
	public String toString() {
		// Null fields show as <null>, and field names are left out.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
	
}
