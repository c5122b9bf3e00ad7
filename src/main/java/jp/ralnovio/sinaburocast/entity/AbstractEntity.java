/*
 * Supplies audit columns and an optimistic-lock version to each JPA entity that extends it. As a
 * mapped superclass it has no table of its own, so these fields map into each subclass's table.
 * Both user IDs hold up to 16 characters, and all four audit fields are non-null columns that must
 * be set before a row is written. The version starts at 0 and is checked and incremented by the
 * persistence provider on each update.
 */
package jp.ralnovio.sinaburocast.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import jp.ralnovio.sinaburocast.common.ToStringBuilderEx;

/**抽象エンティティ
 *
 */
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {

	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;

	/**insId 登録ユーザーID(ログインユーザーID)	(nullable: false) */
	@Column(name="INSERT_ID",nullable=false, unique=false, length=16)
	public String insId;

	/**insertDate 登録日時 (nullable: false) */
	@Column(nullable=false, unique=false)
	public Timestamp insertDate;

	/**upId 更新ユーザーID(ログインユーザーID)	(nullable: false) */
	@Column(name="UPDATE_ID", nullable=false, unique=false, length=16)
	public String upId;

	/**updateDate 更新日時 (nullable: false) */
	@Column(nullable=false, unique=false)
	public Timestamp updateDate;

	/**version バージョンNo.	(nullable: true) */
	@Version
	@Column(precision=5, nullable=true, unique=false)
	public Integer version = 0;

	/**
	 * Shows only the audit fields and the version; subclass fields appear only where a subclass
	 * overrides this, as Answer does.
	 */
	public String toString() {
		return new ToStringBuilderEx(this)
				.append("insId", this.insId)
				.append("insertDate", this.insertDate)
				.append("upId", this.upId)
				.append("updateDate", this.updateDate)
				.append("version", this.version)
				.toString();
	}
}
