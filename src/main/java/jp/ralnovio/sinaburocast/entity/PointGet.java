/*
 * Maps t_point_get, one row per grant of points to a member: points gained, points used, the grant
 * date as a string, and a validity flag. member_id is mapped as an integer and as a ManyToOne to
 * Member.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 取得ポイントテーブル
 */
@Entity
@Table(name= "t_point_get")
public class PointGet extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name= "point_get_id")
	public Integer pointGetId;

	@Column(name= "member_id")
	public Integer memberId;

	@Column(name= "point_get_num")
	public Integer pointGetNum;

	/**
	 * Usage is stored on the same row as the grant it draws from, not as a separate row.
	 */
	@Column(name= "point_use_num")
	public Integer pointUseNum;

	@Column(name= "point_get_date")
	public String pointGetDate;

	/**
	 * 有効ポイントフラグ
	 */
	@Column(name= "valid_flg")
	public Integer validFlg;


	// Many To One
	@ManyToOne
	@JoinColumn(name = "member_id", referencedColumnName = "member_id")
	public Member member;


}
