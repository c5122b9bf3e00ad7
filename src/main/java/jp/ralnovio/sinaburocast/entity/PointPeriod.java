/*
 * Maps m_point_period, a master row that holds a single integer pointPeriod under its key, with no
 * relations.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * ポイント有効期限マスタ
 */
@Entity
@Table(name= "m_point_period")
public class PointPeriod extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name= "point_period_id")
	public Integer pointPeriodId;

	@Column(name= "point_period")
	public Integer pointPeriod;
}
