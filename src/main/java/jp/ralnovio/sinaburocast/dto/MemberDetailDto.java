/*
 * Holds one panel member's profile for display, all as strings: the IDs, family and given name,
 * e-mail, birthday and two address lines.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**パネラー詳細情報DTO
 *
 */
public class MemberDetailDto implements Serializable {
	
	
	private static final long serialVersionUID = -1297211422346388157L;

	/**パネラーID */
	public String memberId;
	
	/**パネラー名（ログインID）*/
	public String loginId;
	
	/** パネラー姓*/
	public String name1;
	
	/** パネラー名*/
	public String name2;
	
	/**Eメールアドレス*/
	public String mail;
	
	/**パネラ生年月日 */
	public String birthDay;
	
	/**住所1 */
	public String address1;
	
	/**住所2 */
	public String address2;
	
	@Override
	public String toString() {
		// Prints every instance field value, including the mail address and both address lines,
		// comma-separated without field names.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
	
}
