package jp.ralnovio.sinaburocast.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**アンケート集計情報モデル
 *
 */
@Table(name="t_enquete_summary")
@Entity
public class EnqueteSummary extends AbstractEntity{

	
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	
	// ==================================================
	// 構造体
	// --------------------------------------------------
	/** アンケート集計情報ID (nullable: false) */
	@Id
	@Column(name="enquete_summary_id")
	public Integer enqueteSummaryId;

	/** アンケートID (nullable: true) */
	@Column(name="enquete_id")
	public Integer enqueteId;

	/** CSV生成処理時の回答数 (nullable: true) */
	@Column(name="answer_count")
	public Integer answerCount;

	/** csvファイル出力の場合に入力 (nullable: true) */
	@Column(name="output_csv_filename")
	public String outputCsvFilename;

	/** htmlファイル出力の場合に入力 */
	@Column(name="output_html_filename")
	public String outputHtmlFilename;

	/** モバイル用htmlファイル出力の場合に入力(nullable: true) */
	@Column(name="output_mb_html_filename")
	public String outputMbHtmlFilename;

	/** スマートフォン用htmlファイル出力の場合に入力(nullable: true) */
	@Column(name="output_sp_html_filename")
	public String outputSpHtmlFilename;

	/** ステータス (nullable: true) */
	public Integer status;

	/** 集計日時 (nullable: true) */
	@Temporal(TemporalType.DATE)
	@Column(name="summary_date")
	public Timestamp summaryDate;

	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/**アンケート情報との「多 対 1」の定義*/
	@ManyToOne
	@JoinColumn(name ="enquete_id", referencedColumnName="enquete_id")
	public Enquete enquete;

}
