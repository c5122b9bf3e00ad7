/*
 * Declares conversions between the Organization entity and OrganizationDto, one object in either
 * direction, or an entity list to a DTO list.
 */
package jp.ralnovio.sinaburocast.dxo;

import java.util.List;

import jp.ralnovio.sinaburocast.dto.OrganizationDto;
import jp.ralnovio.sinaburocast.entity.Organization;

/**団体集計用データ変換インターフェース
 *
 */
public interface OrganizationDxo {

	public OrganizationDto convert(Organization org);

	public Organization convert(OrganizationDto orgDto);

	public List<OrganizationDto> convert(List<Organization> list);

}
