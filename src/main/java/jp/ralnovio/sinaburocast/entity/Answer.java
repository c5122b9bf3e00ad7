package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**回答選択肢マスタモデル
 *
 */
@Table(name="m_answer")
@Entity
public class Answer extends AbstractEntity {

	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;

	/**回答選択肢ID (主キー) */
	@Id
	@Column(name="answer_id")
	public Integer answerId;

	/** アンケートID (nullable: true)*/
	@Column(name="enquete_id")
	public Integer enqueteId;

	/** 問題ID (nullable: true)*/
	@Column(name="question_id")
	public Integer questionId;

	/** 回答No. (nullable: true) */
	@Column(name="answer_no")
	public Integer answerNo;

	/** 回答選択肢 (nullable: true) */
	public String answer;

	/**自由記述フラグ (nullable: true) */
	@Column(name="free_text_flg")
	public Integer freeTextFlg;

	/**自由記述枠文字幅 (nullable: true) */
	@Column(name="free_text_col_width")
	public Short freeTextColWidth;

	/**自由記述枠行数 (nullable: true) */
	@Column(name="free_text_row_num")
	public Short freeTextRowNum;

	/**自由記述枠制限文字数 (nullable: true) */
	@Column(name="free_text_limit")
	public Integer freeTextLimit;

	/**削除フラグ (nullable: true) */
	@Column(name="del_flg")
	public Short delFlg;

	/**
	 * Primitive int, so a row with null in default_flg cannot be loaded into it, and new objects
	 * start at 0.
	 */
	@Column(name="default_flg")
	public int defaultFlg;

	/**アンケート情報マスタに対する「多 対 1」の定義 */
	@ManyToOne
	@JoinColumn(name ="enquete_id", referencedColumnName="enquete_id")
	public Enquete enquete;

	/**アンケート問題マスタに対する「多 対 1」の定義 */
	@ManyToOne
	@JoinColumn(name ="question_id", referencedColumnName="question_id")
	public Question question;

	/**回答状況情報に対する「1 対 多」の定義 */
	@OneToMany(mappedBy="answerReply")
	public List<Reply> replyList;

	/**
	 * Reflection walks enquete, question and replyList too, so printing loads those relations and
	 * can recurse through entities that refer back.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.DEFAULT_STYLE).toString();
	}

	///***********************************************
	// 画面用リスト
	//***********************************************/
	/**回答選択肢IDリスト(画面用) */
	@Transient
	public String answerIdValue = "";

	/**回答選択肢リスト(画面用) */
	@Transient
	public String answerValue = "";
}
