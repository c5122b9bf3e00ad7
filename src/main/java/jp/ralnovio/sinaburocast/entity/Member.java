/*
 * Maps a row of m_member: login data, names with kana readings, a PC and a mobile email, address
 * fields, and counters for points and failed authentications. Its member_id is the join target for
 * withdrawals, password mails, point donations, point grants, gift exchanges, replies and delivery
 * group entries. Each of these is mapped as a list owned by the other entity's member field.
 * prefecture_id links to Prefecture, and isNew is never persisted.
 */
package jp.ralnovio.sinaburocast.entity;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * メンバーテーブル
 */
@Entity
@Table(name="m_member")
public class Member extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name="member_id")
	public Integer memberId;

	@Column(name="login_id")
	public String loginId;

	/**
	 * The password is held as a plain String column.
	 */
	@Column(name="password")
	public String password;

	@Column(name="first_name")
	public String firstName;

	@Column(name="last_name")
	public String lastName;

	@Column(name="first_name_kana")
	public String firstNameKana;

	@Column(name="last_name_kana")
	public String lastNameKana;

	@Column(name="pc_email")
	public String pcEmail;

	@Column(name="mb_email")
	public String mbEmail;

	@Column(name="zip_code")
	public String zipCode;

	/**
	 * The prefecture relation joins on this same prefecture_id column, so the integer and the
	 * linked Prefecture refer to the same master row.
	 */
	@Column(name="prefecture_id")
	public Integer prefectureId;

	@Column(name="city_name")
	public String cityName;

	@Column(name="area_name")
	public String areaName;

	@Column(name="building_name")
	public String buildingName;

	@Column(name="telno")
	public String telno;

	@Column(name="gender_cd")
	public Integer genderCd;

	/**
	 * The birthday is a String, not a date type, so any date checks depend on how callers format
	 * it.
	 */
	@Column(name="birthday")
	public String birthday;

	/**
	 * 認証済フラグ
	 */
	@Column(name="valid_flg")
	public Integer validFlg;

	@Column(name="point_num")
	public Integer pointNum;

	@Column(name="auth_fail_num")
	public Integer authFailNum;

	/**
	 * TemporalType.DATE keeps only the day of the last authentication, not the time.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name="last_auth_date")
	public Timestamp lastAuthDate;

	@Column(name="del_flg")
	public Integer delFlg;

	@Column(name="memo")
	public String memo;

	@Column(name="local_city_flg")
	public Integer localCityFlg;

	// One To Many
	@OneToMany(mappedBy = "member")
	public List<MemberWithdraw> memberWithdrawList;

	// One To One
	@OneToOne
	@JoinColumn(name = "member_id", referencedColumnName = "member_id")
	public MemberWithdraw memberWithdraw;

	// One To Many
	@OneToMany(mappedBy = "member")
	public List<PasswordMailSend> passwordMailSendList;

	/**
	 * pointDonationList
	 */
	// One To Many
	@OneToMany(mappedBy = "member")
	public List<PointDonation> pointDonationList;

	/**
	 * pointGetList
	 */
	// One To Many
	@OneToMany(mappedBy = "member")
	public List<PointGet> pointGetList;

	/**
	 * giftExchange
	 */
	// One To Many
	@OneToMany(mappedBy = "member")
	public List<GiftExchange> giftExchangeList;

	// One To Many
	@OneToMany(mappedBy = "member")
	public List<Reply> replyList;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "prefecture_id", referencedColumnName = "prefecture_id")
	public Prefecture prefecture;

	/**
	 * The Java transient modifier keeps isNew out of the persistent mapping and out of
	 * serialization; it starts as false on every new instance.
	 */
	public transient boolean isNew;

	/**
	 * Inverse side of DeliveryGroupMember.member, so changes must be made on that side to reach
	 * the database.
	 */
	@OneToMany(mappedBy="member")
	public List<DeliveryGroupMember> deliveryGroupMemberList;
}
