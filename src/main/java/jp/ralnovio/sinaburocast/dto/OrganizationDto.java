/*
 * Holds one organization's aggregation row: ID, number, name and the summed added points, with no
 * toString override.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;

/**団体集計DTO
 *
 */
public class OrganizationDto  implements Serializable{

	private static final long serialVersionUID = 1L;

	/**団体ID **/
	public Integer organizationId;

	/**No. **/
	public Integer organizationNo;

	/**団体名 **/
	public String organizationName;

	/**加算ポイントの合計 **/
	public Integer pointSum;
}
