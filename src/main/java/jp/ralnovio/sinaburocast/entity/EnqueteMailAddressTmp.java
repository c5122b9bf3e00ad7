package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * アンケートメール一時アドレスマスタモデル
 *
 */
@Table(name="t_enquete_mail_address_tmp")
@Entity
public class EnqueteMailAddressTmp extends AbstractEntity{
	
	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** アンケートメール一時アドレスID (nullable: false) */
	@Id
	@Column(name="enquete_mail_address_tmp_id")
	public Long enqueteMailAddressTmpId;

	/** アンケートメールID (nullable: true) */
	@Column(name="enquete_mail_id")
	public Integer enqueteMailId;

	/** Eメールアドレス (nullable: true) */
	public String email;
	
	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/** アンケートメール情報マスタとの1対Nの関連 */
	@ManyToOne
	@JoinColumn(name="enquete_mail_id", referencedColumnName="enquete_mail_id")
	public EnqueteMail enqueteMail;

}
