/*
 * Maps m_question, one question of an enquete: its text, explanation and help, requirement and
 * condition fields, control id, and input limits such as select counts and text lengths. It links
 * to Enquete by enquete_id, and Answer and Reply rows point back through their question field.
 * answerCount is filled outside the mapping. getYearRange turns the stored startymd and endymd
 * strings into a year range.
 */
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

import org.apache.commons.lang.StringUtils;

/**
 * 質問テーブル
 */
@Entity
@Table(name = "m_question")
public class Question extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "question_id")
	public Integer questionId;

	@Column(name = "enquete_id")
	public Integer enqueteId;

	@Column(name = "question_no")
	public Integer questionNo;

	@Column(name = "question_name")
	public String questionName;

	@Column(name = "question")
	public String question;

	public String explanation;

	public String help;

	@Column(name = "required_flg")
	public Integer requiredFlg;

	@Column(name = "cond_required_question_no")
	public Integer condRequiredQuestionNo;

	@Column(name = "cond_required_answer")
	public String condRequiredAnswer;

	@Column(name = "control_id")
	public Integer controlId;

	@Column(name = "max_select_num")
	public Integer maxSelectNum;

	@Column(name = "min_select_num")
	public Integer minSelectNum;

	@Column(name = "col_num")
	public Integer colNum;

	@Column(name = "del_flg")
	public Integer delFlg;

	@Column(name = "disp_witdth")
	public Integer dispWitdth;

	@Column(name = "rowCount")
	public Integer rowCount;

	@Column(name = "min_input_text")
	public Integer minInputText;

	@Column(name = "max_input_text")
	public Integer maxInputText;

	@Column(name = "input_text_limit")
	public Integer inputTextLimit;

	@Column(name = "blank_add")
	public Integer blankAdd;

	@Column(name = "startymd")
	public String startymd;

	@Column(name = "endymd")
	public String endymd;

	/**
	 * Defaults to 0, so a Question built in code carries 0 here, not null, until it is set.
	 */
	@Column(name = "mail_type")
	public Integer mailType = 0;

	// One To Many
	@OneToMany(mappedBy = "question")
	public List<Answer> answerList;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "enquete_id", referencedColumnName = "enquete_id")
	public Enquete enquete;

	@OneToMany(mappedBy = "question")
	public List<Reply> replyList;

	@Transient
	public Integer answerCount;

	/**
	 * Builds "start:end" from the first four characters of startymd and endymd, or from the
	 * relative tokens c-10 and c+10 when a side is empty. For example, startymd "19800401" with a
	 * null endymd gives "1980:c+10".
	 */
	public String getYearRange() {
		StringBuffer sb = new StringBuffer();
		// StringUtils.isEmpty treats both null and "" as empty. A string of spaces is not empty
		// and goes to substring.
		if (StringUtils.isEmpty(this.startymd)) {
			sb.append("c-10");
		} else {
			// substring(0, 4) throws StringIndexOutOfBoundsException if startymd is non-empty but
			// shorter than four characters; the same holds for endymd below.
			sb.append(this.startymd.substring(0, 4));
		}
		sb.append(":");
		if (StringUtils.isEmpty(this.endymd)) { 
			sb.append("c+10");
		} else { 
			sb.append(this.endymd.substring(0, 4));
		}
		return sb.toString();
	}
}
