/*
 * Maps m_organization, a master of supported organizations with a number and a name. PointDonation
 * rows refer to it by organization_id, and this side lists them as pointDonationList through
 * PointDonation.organization.
 */
package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 支援団体テーブル
 */
@Entity
@Table(name= "m_organization")
public class Organization extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name= "organization_id")
	public Integer organizationId;

	@Column(name= "organization_no")
	public Integer organizationNo;

	@Column(name= "organization_name")
	public String organizationName;

	// One To Many
	@OneToMany(mappedBy = "organization")
	public List<PointDonation> pointDonationList;
}
