/*
 * Maps t_reply, one stored answer by a member to a question of an enquete. A row holds the answer
 * text and answer id, the question number, answer times, and respondent zip code, gender code and
 * age. member_id, answer_id, question_id and enquete_id are each mapped both as a raw value and as
 * a ManyToOne link. The link to Answer is named answerReply because answer is already the text
 * field.
 */
package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 回答
 */
@Entity
@Table(name = "t_reply")
public class Reply extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "reply_id")
	public Long replyId;

	@Column(name = "member_id")
	public Integer memberId;

	@Column(name = "question_id")
	public Integer questionId;

	@Column(name = "answer_id")
	public Integer answerId;

	public String answer;

	@Column(name = "question_no")
	public Integer questionNo;

	@Column(name = "enquete_id")
	public Integer enqueteId;

	@Column(name = "answer_times")
	public Integer answerTimes;

	/**
	 * Zip code, gender and age are columns of the reply row itself, so they can be read without
	 * joining Member.
	 */
	@Column(name = "zip_code")
	public String zipCode;

	@Column(name = "gender_cd")
	public Integer genderCd;

	@Column(name = "age")
	public Integer age;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "member_id", referencedColumnName = "member_id")
	public Member member;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "answer_id", referencedColumnName = "answer_id")
	public Answer answerReply;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "question_id", referencedColumnName = "question_id")
	public Question question;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "enquete_id", referencedColumnName = "enquete_id")
	public Enquete enquete;

}
