/*
 * Holds the enquete screen's state as a Seasar2 session-scoped component, so the enquete,
 * template, question list, organization data and member set here stay in place between requests of
 * one session. Because values carry over, initReset clears the type, kind and chkeid before a
 * display, and valueReset blanks the answer values in questionList.
 */
package jp.ralnovio.sinaburocast.form.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Organization;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.entity.Template;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * アンケート画面FORM
 */
@Component(instance = InstanceType.SESSION)
public class EnqueteForm {
	/** アンケートID */
	public String eid;
	/** 質問ID */
	public String qid;
	/** アンケートPG種類 */
	public String kind;
	/** 突発アンケートID */
	public String chkeid = "";
	/** アンケート */
	public Enquete enquete;
	/** アンケート表示数 */
	public String initCount;
	/** テンプレート */
	public Template template;
	/** リストリセットFlg */
	public String resetFlg;
	/** 質問URL */
	public String qUrlId;
	/** 質問一覧 */
	public ArrayList<Question> questionList;
	/** 1%調査対象会社リスト */
	public List<Organization> organizationListFor1Percent;
	/** 所属マップ */
	public HashMap<String, String> organizationMap;
	/** タイムID */
	public String timeid;

	/** アンケートタイプ（年間・突発・１％）*/
	public String type;

	/** メンバー */
	public Member member;

	/**
	 * 値のリセット（タイプ・種類・突発アンケートID）
	 */
	public void initReset() {
		// アンケートを表示するたびに初期化
		this.type = null;
		this.kind = null;
		// Set back to "" rather than null, the same value the field starts with.
		this.chkeid = "";
	}

	/**
	 * 値のリセット（回答値）
	 */
	public void valueReset() {

		// With no question list loaded there are no answers to clear, so the method simply
		// returns.
		if (questionList == null) {
			return;
		}

		for (Question question : questionList) {
			for (Answer answer : question.answerList) {
				// The check uses the question's controlId, so either every answer of a question is
				// cleared or none is; e.g. a question with controlId 1 and three answers gets all
				// three answerIdValue set to "", while one with controlId 3 keeps its values.
				if (question.controlId == 1 || question.controlId == 0 || question.controlId == 2) {
					answer.answerIdValue = "";
				}
			}
		}
	}

	@Override
	public String toString() {
		// Reflection reads every field; SIMPLE_STYLE prints only the values, comma-separated.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
