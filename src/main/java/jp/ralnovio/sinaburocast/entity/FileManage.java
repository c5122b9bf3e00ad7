package jp.ralnovio.sinaburocast.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**アップロードファイル管理マスタ
 *
 */
@Table(name="t_file_manage")
@Entity
public class FileManage extends AbstractEntity {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** ファイル管理ID (nullable: false) */
	@Id
	@Column(name="file_manage_id")
	public Integer fileManageId;
	
	/** ファイル種別 1：csv, 2：html (nullable: true)*/
	@Column(name="file_type")
	public Short fileType;
	
	/** ファイル名 (nullable: true) */
	@Column(name="file_name")
	public String fileName;

	/** メモ (nullable: true) */
	public String memo;

	/** アップロード日 (nullable: true)*/
	@Temporal(TemporalType.DATE)
	@Column(name="upload_date")
	public Timestamp uploadDate;
}
