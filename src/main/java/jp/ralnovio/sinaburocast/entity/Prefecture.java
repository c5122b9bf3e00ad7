/*
 * Maps m_prefecture, a master of prefecture names whose key is generated by the persistence
 * provider through @GeneratedValue. Member rows refer to it by prefecture_id, listed here as
 * memberList, while Postalcode joins on the name column instead.
 */
package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 都道府県マスタ
 */
@Entity
@Table(name = "m_prefecture")
public class Prefecture extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	@Column(name = "prefecture_id")
	public Integer prefectureId;

	public String prefecture;

	// One To Many
	@OneToMany(mappedBy = "prefecture")
	public List<Member> memberList;
}
