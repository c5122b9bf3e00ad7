/*
 * Maps m_postalcode, a lookup from a postal code string to prefecture, city and area names. The
 * prefecture column holds the prefecture name, not an id. It is joined to Prefecture.prefecture
 * and exposed as prefecture1, next to the string field named prefecture.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 郵便番号マスタ
 */
@Entity
@Table(name= "m_postalcode")
public class Postalcode extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name= "postalcode_id")
	public Integer postalcodeId;

	public String postalcode;

	public String prefecture;

	public String city;

	public String area;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "prefecture", referencedColumnName = "prefecture")
	public Prefecture prefecture1;
}
