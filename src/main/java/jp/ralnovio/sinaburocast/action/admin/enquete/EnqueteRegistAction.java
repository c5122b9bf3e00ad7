/*
 * Lets an administrator create, copy and update enquetes and build their questions, keeping all
 * screen state in one shared form object that every execute method reads and writes. The enquete
 * flow runs from index, which loads or clears the form, to enqueteConfirm, which validates and
 * saves a token, to enqueteRegist or enqueteUpdate, which consume the token and pass the form to
 * the service. The question flow starts in questionEditFromQuestionList, which unpacks a stored
 * question into per-control form fields. questionEditConfirm then validates and stores a snapshot
 * in the session under "formBAK", and questionEditRegist restores that snapshot and rebuilds the
 * question through setQuestionEditRegistData. Each commit consumes the token saved by the
 * preceding confirm step, so a repeated submit of the same page is sent to the double-action error
 * page.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteRegistForm;
import jp.ralnovio.sinaburocast.service.AnswerService;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.OrganizationService;
import jp.ralnovio.sinaburocast.service.QuestionService;
import jp.ralnovio.sinaburocast.service.ReplyService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 *
 * アンケート登録アクションクラス
 *
 */
public class EnqueteRegistAction extends AbstractAction{

	/** log4j */
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Shared state for every execute method below; for question edits, a snapshot of it is also
	 * kept in the session under "formBAK" between confirm and register.
	 */
	@ActionForm
	public EnqueteRegistForm enqueteRegistForm;

	public EnqueteService enqueteService;

	public QuestionService questionService;

	public AnswerService answerService;

	public OrganizationService organizationService;

	public ReplyService replyService;

	/**
	 * Answer text of the blank first entry of a select list, used both when a question is loaded
	 * for editing and when it is saved.
	 */
	public static String selectKuhaku = "  ";

	/**
	 *
	 * アンケート登録初期表示
	 *
	 */
	@Override
	@Execute(validator = false, reset="resetIndex")
	public String index(){
		// アンケートを取得する
		if(!StringUtil.equals(enqueteRegistForm.eid, "0")){
			// Any eid other than "0" means an existing enquete is being edited or copied; a
			// non-numeric eid makes parseInt throw NumberFormatException.
			enqueteRegistForm.enquete = enqueteService.findById(Integer.parseInt(enqueteRegistForm.eid));
			// アンケートをコピーする場合
			if(StringUtil.equals(enqueteRegistForm.cmd, "copy")){
				// For a copy, the name and id are cleared, so the form no longer refers to the
				// source enquete and starts with an empty name.
				enqueteRegistForm.enquete.enqueteName = "";
				enqueteRegistForm.enquete.enqueteId = 0;
			}
			// 日付フォーマット変換
			if(StringUtil.isNotEmpty(enqueteRegistForm.enquete.startDate)){
				// Stored dates are reformatted with "/" separators for display; empty values are
				// left untouched.
				enqueteRegistForm.enquete.startDate = SinaburoUtil.convertStringDateToFormat(enqueteRegistForm.enquete.startDate, "/");
			}
			if(StringUtil.isNotEmpty(enqueteRegistForm.enquete.endDate)){
				enqueteRegistForm.enquete.endDate = SinaburoUtil.convertStringDateToFormat(enqueteRegistForm.enquete.endDate, "/");
			}
		}
		else{
			// eid "0" starts a new enquete; removing the session-held form keeps values from an
			// earlier edit from carrying over into the new one.
			enqueteRegistForm.enquete = new Enquete();
			// アンケート登録の場合、アンケートフォームをセッションから削除
			session.removeAttribute("admin_enquete_enqueteRegistForm");
		}

		// 回答数を取得する
		enqueteRegistForm.replyCount = replyService.getCountByEnqueteId(Integer.parseInt(enqueteRegistForm.eid));

		return "/admin/enquete/enqueteRegist.html";
	}

	/**
	 *
	 * アンケート登録確認画面から戻る
	 *
	 * @return アンケート登録初期表示
	 */
	@Execute(validator = false)
	public String confirmBack(){

		// Returns to the input page without reloading anything, so the form still shows the values
		// posted back from the confirm page.
		return "/admin/enquete/enqueteRegist.html";
	}

	/**
	 *
	 * アンケート登録確認
	 *
	 * @return アンケート登録確認画面表示
	 */
	@Execute(validator = true, validate ="enqueteRegistConfirmValidate", input = "/admin/enquete/enqueteRegist.html")
	public String enqueteConfirm(){
		//二重登録ボタン対策
		TokenProcessor.getInstance().saveToken(this.request);

		// フォーマットチェック
		this.formCheck();

		// エラーあり
		if(this.hasErrors()){
			// Reached only after enqueteRegistConfirmValidate has passed, because validator is
			// true; formCheck adds the date errors that the validator does not cover.
			return "/admin/enquete/enqueteRegist.html";
		}

		return "/admin/enquete/enqueteRegistConfirm.html";
	}

	/**
	 *
	 * フォーマットチェック
	 */
	private void formCheck(){
		// Only the first failing branch adds messages: the start format is checked first, then the
		// end format, and the order of the dates only when both formats are valid.
		if(StringUtil.isNotBlank(enqueteRegistForm.enquete.startDate) && !SinaburoUtil.checkDate(enqueteRegistForm.enquete.startDate)){
			this.addErrorMessage("dateError", "errors.E033");
			this.addErrorMessage("dateError_1", "errors.E033_1");
			this.addErrorMessage("dateError_2", "errors.E033_2");
		}
		else if(StringUtil.isNotBlank(enqueteRegistForm.enquete.endDate) && !SinaburoUtil.checkDate(enqueteRegistForm.enquete.endDate)){
			this.addErrorMessage("dateError", "errors.E033");
			this.addErrorMessage("dateError_1", "errors.E033_1");
			this.addErrorMessage("dateError_2", "errors.E033_2");
		}
		else if(StringUtil.isNotBlank(enqueteRegistForm.enquete.startDate) && StringUtil.isNotBlank(enqueteRegistForm.enquete.endDate)){
			// Dates are compared as strings, which matches chronological order only when both use
			// the same fixed-width year/month/day text; E020 is raised when the end is earlier
			// than the start.
			if(enqueteRegistForm.enquete.endDate.compareTo(enqueteRegistForm.enquete.startDate) < 0){
				this.addErrorMessage("dateError", "errors.E020");
			}
		}
	}

	/**
	 *
	 * アンケート登録
	 *
	 * @return アンケート登録終了表示
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 0 ,target = "アンケート登録", detail = "登録", screenId = "CEN0003")
	public String enqueteRegist(){
		//二重登録ボタン対策
		if(!TokenProcessor.getInstance().isTokenValid(this.request, true)){
			// isTokenValid with reset true also clears the session token, so a second submit of
			// the same confirm page fails here instead of registering again.
			this.addError(SinaburoViewUtil.getMessage("errors.S999"));

			return "/error/admin/doubleAction.html";
		}

		// アンケートを登録する
		enqueteService.registEnquete(enqueteRegistForm, this.getAdmin());

		return "/admin/enquete/enqueteRegistEnd.html";
	}

	/**
	 *
	 * アンケートコピー
	 *
	 * @return アンケート検索表示
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 0 ,target = "アンケート登録", detail = "コピー", screenId = "CEN0001")
	public String enqueteCopy(){
		// アンケートをコピーする
		enqueteService.enqueteCopy(Integer.parseInt(enqueteRegistForm.eid), this.getAdmin().loginId);

		// The copy is made directly from the posted eid with the login id; no token is checked,
		// and the result is a search page path rather than a view.
		return "/admin/enquete/enqueteSearch/search/1";
	}

	/**
	 *
	 * アンケート更新
	 *
	 * @return アンケート登録終了表示
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 1 ,target = "アンケート更新", detail = "更新", screenId = "CEN0003")
	public String enqueteUpdate(){
		//二重登録ボタン対策
		if(!TokenProcessor.getInstance().isTokenValid(this.request, true)){
			// The same one-time token rule as in enqueteRegist: only the first update submitted
			// after a confirm is accepted.
			this.addError(SinaburoViewUtil.getMessage("errors.S999"));

			return "/error/admin/doubleAction.html";
		}

		// アンケートを更新する
		enqueteService.updateEnquete(enqueteRegistForm, this.getAdmin());

		return "/admin/enquete/enqueteRegistEnd.html";
	}

	/**
	 *
	 * 設問登録
	 *
	 * @return 設問登録
	 */
	@Execute(validator = false)
	public String questionRegistIndex(){
		// アンケートを取得する
		enqueteRegistForm.enquete = enqueteService.findById(Integer.parseInt(enqueteRegistForm.eid));
		// 設問を取得する
		enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);
		// 組織を取得する(１％集計)
		enqueteRegistForm.organizationListFor1Percent = organizationService.findAllOrderByNo();
		// 回答数を取得する
		enqueteRegistForm.replyCount = replyService.getCountByEnqueteId(Integer.parseInt(enqueteRegistForm.eid));

		return "/admin/enquete/questionRegist.html";
	}

	/**
	 *
	 * 設問アップデート
	 *
	 * @return 設問アップデート
	 */
	@Execute(validator = false)
	public String questionUpdate(){
		// 設問削除
		this.delQuestion(true);

		// 設問を取得する
		enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);

		// questionNoSort holds question ids in the order the page shows them; when it is null,
		// only the deletion and the reload above happen.
		if(enqueteRegistForm.questionNoSort != null){
			ArrayList<String> questionNoSort = enqueteRegistForm.questionNoSort;
			ArrayList<String> questionNoSortOld = enqueteRegistForm.questionNoSortOld;
			// A count that differs from the reloaded list means questions were added or removed
			// since the page was opened; passing false makes Struts show the text literally rather
			// than treat it as a resource key.
			if(questionNoSort.size() != enqueteRegistForm.questionList.size()){
				ActionMessages errors = new ActionMessages();
				errors.add("questionNoSortError", new ActionMessage("設問の数が画面を開いた際と相違があります。", false));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/enquete/questionRegist.html";
			}

			// Questions are keyed by questionId. The map is filled only when the old order held
			// more than one entry, so with zero or one question every lookup below returns null
			// and nothing is renumbered.
			HashMap<Integer, Question> sortMap = new HashMap<Integer, Question>();
			if(questionNoSortOld.size() > 1) {
				for(Question question : enqueteRegistForm.questionList){
					sortMap.put(question.questionId, question);
				}
			}

			boolean isReload = false;
			// Position i becomes questionNo i+1; for example, posted ids [12, 7, 9] give question
			// 12 number 1, question 7 number 2 and question 9 number 3, and only the questions
			// whose number changes are written.
			for(int i=0; i<questionNoSort.size(); i++){
				// Ids not present in the map yield null and are skipped; a non-numeric id makes
				// parseInt throw.
				Question que = sortMap.get(Integer.parseInt(questionNoSort.get(i)));
				if(que != null){
					if(que.questionNo != i+1){
						que.questionNo = i+1;
						questionService.update(que);
						isReload = true;
					}
				}
			}
			// The list is reloaded only when something was written, so the page shows the new
			// numbering.
			if(isReload) {
				// 設問を取得する
				enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);
			}
		}
		// 組織を取得する(１％集計)
		enqueteRegistForm.organizationListFor1Percent = organizationService.findAllOrderByNo();

		return "/admin/enquete/questionRegist.html";
	}

	/**
	 * 設問削除
	 */
	private void delQuestion(boolean isClear){
		// The posted id string is passed to the service unchanged, along with isClear; a blank
		// value means there is nothing to delete.
		String delQuestionId = enqueteRegistForm.delQuestionIdList;

		//設問ID削除
		if(StringUtil.isNotBlank(delQuestionId)){
			questionService.deleteByQuestionInfo(delQuestionId, this.getAdmin().loginId, isClear);
		}

	}

	/**
	 *
	 * 設問編集
	 *
	 * @return 設問編集
	 */
	@Execute(validator = false)
	public String questionEdit(){

		// アンケートを取得する
		enqueteRegistForm.enquete = enqueteService.findById(Integer.parseInt(enqueteRegistForm.eid));
		// 設問を取得する
		enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);
		// 組織を取得する(１％集計)
		enqueteRegistForm.organizationListFor1Percent = organizationService.findAllOrderByNo();
		// 選択肢テンプレート用リスト設定
		if(enqueteRegistForm.inputQuestion.condRequiredQuestionNo != null){
			// A condition question number of 0 means no condition is selected, so the previously
			// loaded template answers are dropped; any other number reloads the answers of that
			// question.
			if(enqueteRegistForm.inputQuestion.condRequiredQuestionNo == 0 && !CollectionUtils.isEmpty(enqueteRegistForm.condRequiredQuestionAnswerList)){
				// Removing a list from itself empties it while keeping the same list object in the
				// form.
				enqueteRegistForm.condRequiredQuestionAnswerList.removeAll(enqueteRegistForm.condRequiredQuestionAnswerList);
			}
			else{
				// The cast requires the service to return an ArrayList; any other List type throws
				// ClassCastException.
				enqueteRegistForm.condRequiredQuestionAnswerList = (ArrayList<Answer>) answerService.findAllByEnqueteIdAndQuestionId(enqueteRegistForm.eid, enqueteRegistForm.inputQuestion.condRequiredQuestionNo);
			}
		}

		return "/admin/enquete/questionEdit.html";
	}

	/**
	 *
	 * 設問一覧から設問編集
	 *
	 * @return 設問編集
	 */
	@Execute(validator = false)
	public String questionEditFromQuestionList(){

		// Every per-control list is replaced with a fresh one first, so values left from a
		// previously edited question cannot leak into this one.
		EnqueteRegistForm frm = enqueteRegistForm;

		frm.condRequiredQuestionAnswerList = new ArrayList<Answer>();

		frm.condRequiredAnswerIdList = new ArrayList<String>();
		frm.radioAdminText = new ArrayList<String>();
		frm.checkDefault = new ArrayList<String>();
		frm.checkAdminText = new ArrayList<String>();
		frm.radioAsnwerIdList = new ArrayList<String>();
		frm.checkAsnwerIdList = new ArrayList<String>();
		frm.selectAsnwerIdList = new ArrayList<String>();

		// 設問を取得
		Question question = questionService.findByQuestionIdOrderByEnqueteId(Integer.parseInt(frm.qid));
		// eid, the question list and the enquete are all taken from the loaded question's own
		// enqueteId rather than from the posted eid.
		frm.questionList = questionService.findAllOrderByEnqueteId(question.enqueteId.toString());
		frm.eid = question.enqueteId+"";

		// アンケートを取得する
		frm.enquete = enqueteService.findById(Integer.parseInt(question.enqueteId.toString()));
		// 組織を取得する(１％集計)
		frm.organizationListFor1Percent = organizationService.findAllOrderByNo();

		// 表示条件を設定
		if(StringUtil.isNotBlank(question.condRequiredAnswer)){
			frm.condRequiredAnswerIdList = new ArrayList<String>();
			// condRequiredAnswer is stored as comma-separated answer ids, for example "3,8"
			// becomes ["3", "8"].
			for(String answerId : question.condRequiredAnswer.split(",")){
				frm.condRequiredAnswerIdList.add(answerId);
			}
		}

		frm.inputQuestion = question;

		//選択肢テンプレート取得
		if(StringUtil.isNotBlank(question.condRequiredAnswer)){
			// Template answers for the condition question are loaded only when the question
			// actually has a display condition.
			frm.condRequiredQuestionAnswerList = (ArrayList<Answer>) answerService.findAllByEnqueteIdAndQuestionId(frm.eid, frm.inputQuestion.condRequiredQuestionNo);
		}

		// controlId selects how the stored answers are unpacked: 0 radio, 1 checkbox, 2 select
		// list, 3 text area, 4 text, 5 date, 6 organization.
		switch(frm.inputQuestion.controlId){
			// ラジオボタン
			case 0:
				frm.radioColumnCount = frm.inputQuestion.colNum;
				// freeIndex counts the free-text answers taken so far; since only the first one is
				// taken, it never exceeds 1.
				int freeIndex = 0;
				for(int i=0; i<frm.inputQuestion.answerList.size(); i++){
					Answer answer = frm.inputQuestion.answerList.get(i);
					// 自由記述解答あり
					if(answer.freeTextFlg != null && answer.freeTextFlg > 0){
						// Only the first free-text answer is recorded, because radioFreeAnserUse
						// is set to "1" right here. freeTextFlg 1 means optional free text, and 2
						// or more means required.
						if(StringUtil.isBlank(frm.radioFreeAnserUse)){
							frm.radioFreeAnserUse = "1";
							frm.radioFreeTextColWidth = answer.freeTextColWidth+"";
							frm.radioFreeTextLimit = answer.freeTextLimit+"";
							// radioFreeNo is the 1-based position of the free-text answer.
							frm.radioFreeNo = (i+1)+"";
							if(answer.freeTextFlg >= 2){
								frm.radioFreeAnserRequired = "1";
							}
							freeIndex ++;
						}
					}
					frm.radioAdminText.add(answer.answer);

					frm.radioAsnwerIdList.add(answer.answerId.toString());

					if(answer.defaultFlg == 1){
						// The default position is shifted down by the free-text answers seen so
						// far; for example, with answers [A, B(free), C(default)], i is 2 and
						// freeIndex is 1, so radioDefault becomes "2".
						frm.radioDefault = (i+1-freeIndex)+"";
					}
				}

				// 未使用項目設定
				frm.inputQuestion.maxSelectNum = 1;
				break;

			// チェックボックス
			case 1:
				frm.checkColumnCount = frm.inputQuestion.colNum;

				frm.checkMinSelectNum = frm.inputQuestion.minSelectNum+"";
				frm.checkMaxSelectNum = frm.inputQuestion.maxSelectNum+"";

				for(int i=0; i<frm.inputQuestion.answerList.size(); i++){
					Answer checkAnswer = frm.inputQuestion.answerList.get(i);
					// 自由記述解答あり
					if(checkAnswer.freeTextFlg != null && checkAnswer.freeTextFlg > 0){
						// Unlike the radio case, every free-text answer overwrites these fields,
						// so the last one in the list wins.
						frm.checkFreeAnserUse = "1";
						frm.checkFreeTextColWidth = checkAnswer.freeTextColWidth+"";
						frm.checkFreeTextLimit = checkAnswer.freeTextLimit+"";
						frm.checkFreeNo = (i+1)+"";
						if(checkAnswer.freeTextFlg >= 2){
							frm.checkFreeAnserRequired = "1";
						}
					}
					frm.checkAdminText.add(checkAnswer.answer);

					frm.checkAsnwerIdList.add(checkAnswer.answerId.toString());

					// checkDefault keeps one "0"/"1" flag per answer, parallel by index to
					// checkAdminText and checkAsnwerIdList.
					frm.checkDefault.add(checkAnswer.defaultFlg+"");

				}
				break;

			// 選択リスト
			case 2:
				// selectCand is rebuilt as one CRLF-joined text with one line per answer, which is
				// the form the edit page uses.
				frm.selectCand = "";
				// 空白を選択肢の初めに入れる
				if(StringUtil.equals(frm.selectKuhakuUse, "1")){
					// When the form already has selectKuhakuUse "1", a blank answer with no id is
					// appended to the end of the loaded list before the loop runs.
					Answer answer = new Answer();
					answer.answer = selectKuhaku;
					frm.inputQuestion.answerList.add(answer);
				}

				// The flag is then reset from the stored blankAdd; null becomes "0".
				frm.selectKuhakuUse = frm.inputQuestion.blankAdd != null && !StringUtil.isBlank(frm.inputQuestion.blankAdd+"") ? frm.inputQuestion.blankAdd+"" : "0";

				for(int i=0; i<frm.inputQuestion.answerList.size(); i++){
					Answer selectAnswer = frm.inputQuestion.answerList.get(i);
					// When blankAdd is 1, blank answers, including the whitespace-only blank
					// entry, are left out of both selectCand and the id list.
					if(frm.inputQuestion.blankAdd != null && frm.inputQuestion.blankAdd.equals(1) && StringUtil.isBlank(selectAnswer.answer)){
						continue;
					}
					frm.selectCand += selectAnswer.answer + "\r\n";

					frm.selectAsnwerIdList.add(selectAnswer.answerId.toString());

					// Only the first answer flagged as default is used, and only while
					// selectDefault is still blank.
					if(selectAnswer.defaultFlg == 1 && StringUtil.isBlank(frm.selectDefault)){
						frm.selectDefault = selectAnswer.answer;
					}
				}
				break;

			// テキストエリア
			case 3:
				// Text area settings are copied into string form fields; no answers are unpacked
				// for this control.
				frm.areaCols = frm.inputQuestion.dispWitdth+"";
				frm.areaRows = frm.inputQuestion.rowCount+"";
				frm.areaMaxCount = frm.inputQuestion.maxInputText+"";
				break;

			// テキスト
			case 4:
				// Text settings, including the input restriction and the mail-send flag, are
				// turned into strings for the edit page.
				frm.textSize = frm.inputQuestion.dispWitdth+"";
				frm.textMinLength = frm.inputQuestion.minInputText+"";
				frm.textMaxLength = frm.inputQuestion.maxInputText+"";
				frm.textSeigen = frm.inputQuestion.inputTextLimit+"";
				frm.isSendMailAddress = frm.inputQuestion.mailType+"";
				break;

			// 日付
			case 5:
				// The date range is copied as stored, with no reformatting.
				frm.dateFrom = frm.inputQuestion.startymd;
				frm.dateTo = frm.inputQuestion.endymd;
				break;

			// 所属
			case 6:
				break;

		}

		return "/admin/enquete/questionEdit.html";
	}

	/**
	 *
	 * 設問編集
	 *
	 * @return 設問確認
	 */
	// 設問登録入力チェック
	@Execute(validator = true, validate ="questionEditValidate", input = "/admin/enquete/questionEdit.html")
	public String questionEditConfirm(){
		//二重登録ボタン対策
		TokenProcessor.getInstance().saveToken(this.request);

		// 設問一覧取得
		enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);

		// 新規登録時の設問数上限チェック
		if(enqueteRegistForm.questionList.size() >= 30 && (StringUtil.isBlank(enqueteRegistForm.qid) || StringUtil.equals("0", enqueteRegistForm.qid))){
				// The limit of 30 questions applies only to new questions (qid blank or "0"), so
				// an existing question can still be edited when 30 already exist.
				addErrorMessage("QuestionCountError", "question.maxCoutError");
				return "/admin/enquete/questionEdit.html";
		}

		//アンケートが「メール送信アンケート」の場合、かつ、「メール送信入力欄」が既に設定されてる場合、エラーにします。
		if(isAlreadyExistMailQuestion()){
			// The confirm page is refused when a different question of this enquete is already the
			// mail-send field.
			addErrorMessage("isSendMailAddress", "question.alreadyExistMailQuestion");
			return "/admin/enquete/questionEdit.html";
		}

		// アンケートを取得する
		enqueteRegistForm.enquete = enqueteService.findById(Integer.parseInt(enqueteRegistForm.eid));

		// インプットクエスチョン設定
		String condAnswerStr = "";
		// No checked condition answers arrives as null and is treated as an empty list.
		if(enqueteRegistForm.condRequiredAnswerIdList == null) enqueteRegistForm.condRequiredAnswerIdList = new ArrayList<String>();
		for(int i=0; i<enqueteRegistForm.condRequiredAnswerIdList.size(); i++){
			// The ids are joined with a trailing comma and then cut at the last comma, for example
			// ["3", "8"] gives "3,8," and then "3,8"; with no ids, the posted condRequiredAnswer
			// is left as it is.
			condAnswerStr += enqueteRegistForm.condRequiredAnswerIdList.get(i) + ",";
		}
		if(StringUtil.isNotBlank(condAnswerStr)){
			enqueteRegistForm.inputQuestion.condRequiredAnswer = condAnswerStr.substring(0, condAnswerStr.lastIndexOf(","));
		}

		enqueteRegistForm.condRequiredQuestionAnswerList = (ArrayList<Answer>) answerService.findAllByEnqueteIdAndQuestionId(enqueteRegistForm.eid, enqueteRegistForm.inputQuestion.condRequiredQuestionNo);

		// 組織を取得する(１％集計)
		enqueteRegistForm.organizationListFor1Percent = organizationService.findAllOrderByNo();

		// The snapshot is what questionEditRegist and backFromQuestionEditConfirm read back. The
		// default adjustment below is made on the snapshot, not on enqueteRegistForm.
		EnqueteRegistForm formBAK = Beans.createAndCopy(EnqueteRegistForm.class, enqueteRegistForm).execute();
		session.setAttribute("formBAK", formBAK);

		//デフォルトの設定がない場合、デフォルトの回答を一番目の選択肢に設定する
		if(StringUtil.isBlank(formBAK.selectDefault)) {
			// Without a blank option, the first non-blank line becomes the default, for example
			// "\r\nRed\r\nBlue" gives "Red".
			String[] conds = formBAK.selectCand.split("\r\n");
			if(!StringUtil.equals(formBAK.selectKuhakuUse, "1")) {
				for(int i=0; i<conds.length; i++){
					if(!StringUtil.isBlank(conds[i])){
						formBAK.selectDefault = conds[i];
						break;
					}
				}
			} else {
				// With a blank option, the default is a whitespace-only value that matches no
				// non-blank line, so at register time no line is flagged and the first answer, the
				// blank entry, becomes the default.
				formBAK.selectDefault = "    ";
			}
		}

		return "/admin/enquete/questionEditConfirm.html";
	}

	/**
	 * True only when the question is a text control (4) marked for mail sending and the enquete
	 * already has a mail-type question whose id differs from qid; editing that same question
	 * passes.
	 */
	private boolean isAlreadyExistMailQuestion(){
		boolean result = false;
		//アンケートが「メール送信アンケート」の場合、かつ、「メール送信入力欄」が既に設定されてる場合、忠告文を表示します。
		if(enqueteRegistForm.inputQuestion.controlId.intValue() == 4
				&& enqueteRegistForm.isSendMailAddress != null
				&& enqueteRegistForm.isSendMailAddress.equals("1")){

			Question mailQuestion = questionService.getMailTypeQuestion(Integer.parseInt(enqueteRegistForm.eid));
			if(mailQuestion != null && !enqueteRegistForm.qid.equals(mailQuestion.questionId + "")){
				result = true;
			}
		}
		return result;
	}


	/**
	 *
	 * 設問編集データ設定
	 *
	 */
	private void setQuestionEditRegistData(){
		// Rebuilds inputQuestion from the per-control form fields, then either updates the
		// existing question, replaces it, or registers a new one.
		EnqueteRegistForm frm = enqueteRegistForm;

		frm.inputQuestion.enqueteId = Integer.parseInt(frm.eid);
		frm.inputQuestion.delFlg = 0;
		// The answer list is rebuilt from scratch, and mailType is reset so that only the text
		// branch can set it again.
		frm.inputQuestion.answerList = new ArrayList<Answer>();
		frm.inputQuestion.mailType = 0;

		switch(frm.inputQuestion.controlId){
			case 0: // ラジオボタン
				frm.inputQuestion.colNum = frm.radioColumnCount;
				// A radio question always allows exactly one selection.
				frm.inputQuestion.minSelectNum = 1;
				frm.inputQuestion.maxSelectNum = 1;
				for(int i=0; i<frm.radioAdminText.size(); i++){
					Answer answerRadio = new Answer();
					answerRadio.answer = frm.radioAdminText.get(i);
					// radioDefault is a 1-based position compared against i+1, so at most one
					// answer is flagged.
					answerRadio.defaultFlg = StringUtil.equals(frm.radioDefault, (i+1)+"") ? 1 : 0;
					frm.inputQuestion.answerList.add(answerRadio);
				}

				// 自由記述あり
				if(StringUtil.equals(frm.radioFreeAnserUse, "1")){
					// The free-text position is clamped to the answer count and then made 0-based;
					// for example, radioFreeNo "5" with 3 answers gives min(3, 5) = 3, so index 2,
					// the last answer, is used.
					Integer insertIndex = Integer.parseInt(frm.radioFreeNo);
					insertIndex = Math.min(frm.inputQuestion.answerList.size(), insertIndex);
					insertIndex --;
					Answer freeAnswerRadio = frm.inputQuestion.answerList.get(insertIndex);
					freeAnswerRadio.freeTextFlg = StringUtil.equals(frm.radioFreeAnserRequired, "1") ? 2 : 1;
					// The column width must fit in a short; larger or non-numeric text makes
					// parseShort throw NumberFormatException.
					freeAnswerRadio.freeTextColWidth = Short.parseShort(frm.radioFreeTextColWidth);
					freeAnswerRadio.freeTextRowNum = 1;
					freeAnswerRadio.freeTextLimit = Integer.parseInt(frm.radioFreeTextLimit);
				}
				break;

			case 1: // チェックボックス
				frm.inputQuestion.colNum = frm.checkColumnCount;
				frm.inputQuestion.minSelectNum = Integer.parseInt(frm.checkMinSelectNum);
				frm.inputQuestion.maxSelectNum = Integer.parseInt(frm.checkMaxSelectNum);
				for(int i=0; i<frm.checkAdminText.size(); i++){
					Answer answerCheck = new Answer();
					answerCheck.answer = frm.checkAdminText.get(i);
					// checkDefault is read by the same index, so it needs at least as many entries
					// as checkAdminText.
					answerCheck.defaultFlg = StringUtil.equals(frm.checkDefault.get(i), "1") ? 1 : 0;
					frm.inputQuestion.answerList.add(answerCheck);
				}

				// 自由記述あり
				if(StringUtil.equals(frm.checkFreeAnserUse, "1")){
					Integer insertIndex = Integer.parseInt(frm.checkFreeNo);
					insertIndex = Math.min(frm.inputQuestion.answerList.size(), insertIndex);
					insertIndex --;
					Answer freeAnswerCheck = frm.inputQuestion.answerList.get(insertIndex);
					freeAnswerCheck.freeTextFlg = StringUtil.equals(frm.checkFreeAnserRequired, "1") ? 2 : 1;
					freeAnswerCheck.freeTextColWidth = Short.parseShort(frm.checkFreeTextColWidth);
					freeAnswerCheck.freeTextRowNum = 1;
					freeAnswerCheck.freeTextLimit = Integer.parseInt(frm.checkFreeTextLimit);
				}
				break;

			case 2: // 選択リスト
				// 選択肢の最初に空白を設定
				if(StringUtil.equals(frm.selectKuhakuUse, "1")){
					Answer answer = new Answer();
					answer.answer = selectKuhaku;
					frm.inputQuestion.blankAdd = 1;
					frm.inputQuestion.answerList.add(answer);
				}

				boolean isDefault  = false;
				// Each non-blank line becomes one answer, and every line equal to selectDefault is
				// flagged, so duplicate lines are all flagged.
				String[] conds = frm.selectCand.split("\r\n");
				for(int i=0; i<conds.length; i++){
					Answer answer = new Answer();
					if(!StringUtil.isBlank(conds[i])){
						answer.answer = conds[i];
						answer.defaultFlg = StringUtil.equals(answer.answer, frm.selectDefault) ? 1 : 0;
						if(answer.defaultFlg == 1){
							isDefault = true;
						}
						frm.inputQuestion.answerList.add(answer);
					}
				}
				if(!isDefault){
					// When no line matched, the first answer becomes the default; with a blank
					// option, that is the blank entry.
					frm.inputQuestion.answerList.get(0).defaultFlg = 1;
				}
				break;

			case 3: // テキストエリア
				// Text area, text, date and organization questions each store a single placeholder
				// answer, so the question always has exactly one answer row.
				frm.inputQuestion.dispWitdth = Integer.parseInt(frm.areaCols);
				frm.inputQuestion.rowCount = Integer.parseInt(frm.areaRows);
				frm.inputQuestion.maxInputText = Integer.parseInt(frm.areaMaxCount);
				Answer answerTextArea = new Answer();
				answerTextArea.answer = "textArea";
				answerTextArea.defaultFlg = 0;
				frm.inputQuestion.answerList.add(answerTextArea);
				break;

			case 4: // テキスト
				frm.inputQuestion.dispWitdth = Integer.parseInt(frm.textSize);
				frm.inputQuestion.minInputText = Integer.parseInt(frm.textMinLength);
				frm.inputQuestion.maxInputText = Integer.parseInt(frm.textMaxLength);
				frm.inputQuestion.inputTextLimit = Integer.parseInt(frm.textSeigen);
				if(frm.enquete.enqueteType == 4 && frm.textSeigen.equals("7")){
					//テキストタイプ制限で「メール(フォーマットチェック)」の場合、 かつ、アンケートが「メール送信アンケート」の場合のみ、「メール送信入力欄」が指定されます。
					frm.inputQuestion.mailType = StringUtil.equals(frm.isSendMailAddress, "1") ? 1 : 0;
				}
				// Placeholder answer for the text control; whether mailType stays 0 was settled
				// just above.
				Answer answerText = new Answer();
				answerText.answer = "text";
				answerText.defaultFlg = 0;
				frm.inputQuestion.answerList.add(answerText);
				break;

			case 5: // 日付
				frm.inputQuestion.startymd = frm.dateFrom;
				frm.inputQuestion.endymd = frm.dateTo;
				Answer answerDate = new Answer();
				answerDate.answer = "date";
				answerDate.defaultFlg = 0;
				frm.inputQuestion.answerList.add(answerDate);
				break;
			case 6: // 所属
				// ダミー回答設定
				Answer answerOrganization = new Answer();
				answerOrganization.answer = "org";
				answerOrganization.defaultFlg = 0;
				frm.inputQuestion.answerList.add(answerOrganization);
				break;
		}

		// ログイン管理者
		AdminUser adminUser = this.getAdmin();

		// A non-blank qid other than "0" means an existing question; its stored version is carried
		// over to the rebuilt question.
		if(StringUtil.isNotBlank(frm.qid) && !StringUtil.equals("0", frm.qid)){
			Question oldQuestion = questionService.findByQuestionIdOrderByEnqueteId(Integer.parseInt(frm.qid));
			frm.inputQuestion.version = oldQuestion.version;
			// With the same control type, the question keeps its id and number and the posted
			// answer ids are mapped back onto the new answers; with a different type, it is
			// deleted and registered again.
			if(oldQuestion.controlId.equals(frm.inputQuestion.controlId)){
				frm.inputQuestion.questionId = oldQuestion.questionId;
				frm.inputQuestion.questionNo = oldQuestion.questionNo;

				ArrayList<String> oldAnswerIdList = new ArrayList<String>();
				for(Answer oldAnswer : oldQuestion.answerList){
					oldAnswerIdList.add(oldAnswer.answerId.toString());
				}

				ArrayList<String> keepIdList = new ArrayList<String>();
				switch(frm.inputQuestion.controlId){
					case 0: // ラジオボタン
						// Blank ids belong to newly added answers. The remaining ids are collected
						// in keepIdList and also applied to the answers in order.
						removeAll(frm.radioAsnwerIdList, "", keepIdList);
						frm.radioAsnwerIdList.remove("");
						// Ids are assigned by position, so the non-blank ids must be in the same
						// order as the rebuilt answers.
						recoveryAnswerId(frm, frm.radioAsnwerIdList);
						break;

					case 1: // チェックボックス
						oldAnswerIdList.removeAll(frm.checkAsnwerIdList);
						removeAll(frm.checkAsnwerIdList, "", keepIdList);
						recoveryAnswerId(frm, frm.checkAsnwerIdList);
						break;

					case 2: // 選択リスト
						oldAnswerIdList.removeAll(frm.selectAsnwerIdList);
						removeAll(frm.selectAsnwerIdList, "", keepIdList);
						recoveryAnswerId(frm, frm.selectAsnwerIdList);
						break;
				}

				// The service receives the stored question, the ids of the answers being kept, and
				// the whole form.
				questionService.questionUpdate(oldQuestion, keepIdList, frm, adminUser);
			}
			else{
				// Setting delQuestionIdList to qid makes delQuestion delete this question; its
				// questionNo is read first so the new question takes the same position.
				enqueteRegistForm.delQuestionIdList = frm.qid;
				Question question = questionService.findById(Integer.parseInt(frm.qid));
				frm.inputQuestion.questionNo = question.questionNo;
				this.delQuestion(true);
				questionService.questionRegist(frm, adminUser.loginId, false);
			}
		}
		else{
			// New question: registered from the form with no existing id.
			questionService.questionRegist(frm, adminUser.loginId, false);
		}
	}

	/**
	 * arr is changed in place, so the caller's id list loses its blank entries too.
	 */
	private void removeAll(ArrayList<String> arr, String del, ArrayList<String> keepIdList){
		// This loop removes every copy of del, not just the first. The ids that are left are then
		// copied to keepIdList.
		while(arr.remove(del)){
			//do Remove
		}
		for(String string : arr){
			keepIdList.add(string);
		}
	}

	/**
	 * Pairs answer i with id i and stops when the ids run out; for example, 4 answers and ids
	 * ["10", "11"] give the first two answers ids 10 and 11, and the other two keep no id.
	 */
	private void recoveryAnswerId(EnqueteRegistForm frm, ArrayList<String> answerIdList){
		for(int i=0; i<frm.inputQuestion.answerList.size(); i++){
			Answer answer = frm.inputQuestion.answerList.get(i);
			if(answerIdList.size()-1 < i){
				break;
			}
			answer.answerId = Integer.parseInt(answerIdList.get(i));
		}
	}

	/**
	 *
	 * 設問編集データ登録
	 *
	 * @return 設問登録終了
	 */
	@Execute(validator = false)
	public String questionEditRegist(){
		//二重登録ボタン対策
		if(!TokenProcessor.getInstance().isTokenValid(this.request, true)){
			this.addError(SinaburoViewUtil.getMessage("errors.S999"));

			return "/error/admin/doubleAction.html";
		}

		// The form is replaced with the confirm-time snapshot, so the default adjustment made in
		// questionEditConfirm is included and fields posted with this request are not used.
		this.enqueteRegistForm = (EnqueteRegistForm) session.getAttribute("formBAK");

		//アンケートが「メール送信アンケート」の場合、かつ、「メール送信入力欄」が既に設定されてる場合、エラーにします。
		if(isAlreadyExistMailQuestion()){
			addErrorMessage("isSendMailAddress", "question.alreadyExistMailQuestion");
			return "/admin/enquete/questionEditConfirm.html";
		}

		// The save happens only after the token and mail checks have passed.
		this.setQuestionEditRegistData();

		return "/admin/enquete/questionEditEnd.html";
	}

	/**
	 *
	 * アンケートメール設定
	 *
	 * @return アンケートメール設定
	 */
	@Execute(validator = false)
	public String enqueteMailSetting(){

		return "/admin/enquete/enqueteMailSetting.html";
	}

	/**
	 *
	 * アンケート登録確認画面の入力チェック
	 *
	 * @return ActionMessages
	 */
	public ActionMessages enqueteRegistConfirmValidate(){
		// Called by the framework before enqueteConfirm; it adds messages and returns whatever is
		// stored under Globals.ERROR_KEY.
		if(StringUtil.isBlank(enqueteRegistForm.enquete.enqueteName)){
			addErrorMessage("enqueteRegistForm.enquete.enqueteName", "errors.required", "アンケート名");
		}
		if(!StringUtil.isNumber(enqueteRegistForm.enquete.pointNum + "")){
			addErrorMessage("enqueteRegistForm.enquete.pointNum", "errors.required", "ポイント");
		}
		// A display flag of 1 requires both the start and the end date.
		if(enqueteRegistForm.enquete.dispFlg == 1 && (StringUtil.isBlank(enqueteRegistForm.enquete.startDate) || StringUtil.isBlank(enqueteRegistForm.enquete.endDate))){
			addErrorMessage("enqueteRegistForm.enquete.dispFlg", "labels.dispFlg");
		}

		// As a side effect of validation, privateFlg is forced to false for every enqueteType
		// other than 4.
		if(enqueteRegistForm.enquete.enqueteType != 4)
		{
			enqueteRegistForm.enquete.privateFlg = false;
		}

		return (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
	}

	/**
	 * 設問編集を戻る
	 * @return 設問編集
	 */
	@Execute(validator=false)
	public String backFromQuestionEditConfirm(){

		// The confirm-time snapshot is copied back into the current form when it exists, and the
		// question list is reloaded in either case.
		if(session.getAttribute("formBAK") != null){
			Beans.copy((EnqueteRegistForm) session.getAttribute("formBAK"), enqueteRegistForm).execute();
		}

		enqueteRegistForm.questionList = questionService.findAllOrderByEnqueteId(enqueteRegistForm.eid);

		return "/admin/enquete/questionEdit.html";
	}
}
