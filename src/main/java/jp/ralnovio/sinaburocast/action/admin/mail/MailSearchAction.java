/*
 * Backs the admin mail list screen: each handler that shows results calls findAllOrderById with
 * the form's page number and criteria, then stores the list in the session under mailList. index
 * first clears the old list and the subject criterion, and searchMail checks the date range before
 * searching. The page handler takes the page number from the URL. deleteMail removes one mail
 * named by a request parameter and then reloads the list.
 */
package jp.ralnovio.sinaburocast.action.admin.mail;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.form.admin.mail.MailSearchForm;
import jp.ralnovio.sinaburocast.service.EnqueteMailService;

import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * メール検索のアクション
 */
public class MailSearchAction extends AbstractAction {

	/**
	 * Logger for this class; no method here writes to it.
	 */
	private final Logger logger = Logger .getLogger(this .getClass());

	/**
	 * メール検索フォーム
	 */
	@ActionForm
	public MailSearchForm mailSearchForm;

	//メールサービス
	public EnqueteMailService enqueteMailService;

	/**
     * メール検索画面を表示する。
     * @return mailSearch
     */
	@Override
	@Execute(validator = false, reset = "clearAll")
	public String index() {
		//検索結果セッションの削除
		session.removeAttribute("mailList");

		//検索フォームの初期化
		mailSearchForm.mailSubject = "";

		//戻りフラグを設定
		mailSearchForm.backFlg = true;

		//メール検索結果リストのインスタンス生成
		List<EnqueteMail> mailList = new ArrayList<EnqueteMail>();

		// メールの一覧情報を取得し、
		// セッションに設定する。
		mailList = enqueteMailService.findAllOrderById(null, mailSearchForm.pageNo, mailSearchForm);
		// Every call in this action passes null as the first argument; the page number and
		// criteria come from the search form.
		session.setAttribute("mailList", mailList);

        return "/admin/mail/mailSearch.html";
	}

	/**
	 * メール検索画面で検索結果表示ボタンを押下した時の処理。
	 * @return mailSearch
	 */
	@Execute(validator = false, reset = "clearSearch")
	public String searchMail() {

		// リロード処理（二重ポスト）対策
		// セッショントークンのセット
		TokenProcessor.getInstance().saveToken(request);

		// 日付の書式チェック
		// 起算日のチェック
		if (StringUtil.isNotBlank(mailSearchForm.fromDay) && !SinaburoUtil.checkDate(mailSearchForm.fromDay)) {
			// Each invalid date adds three messages, E033 and its two continuation keys, under the
			// dateError properties, and stops before any search.
			this.addErrorMessage("dateError", "errors.E033");
			this.addErrorMessage("dateError_1", "errors.E033_1");
			this.addErrorMessage("dateError_2", "errors.E033_2");
			return "/admin/mail/mailSearch.html";
		}
		// 終了日のチェック
		if (StringUtil.isNotBlank(mailSearchForm.toDay) && !SinaburoUtil.checkDate(mailSearchForm.toDay)) {
			this.addErrorMessage("dateError", "errors.E033");
			this.addErrorMessage("dateError_1", "errors.E033_1");
			this.addErrorMessage("dateError_2", "errors.E033_2");
			return "/admin/mail/mailSearch.html";
		}

		// 期間のチェック
		if (StringUtil.isNotBlank(mailSearchForm.fromDay) && StringUtil.isNotBlank(mailSearchForm.toDay)) {
			// compareTo orders the raw strings character by character; an end date that sorts
			// before the start date gives E020, and the check is skipped when either date is
			// blank.
			if (mailSearchForm.toDay.compareTo(mailSearchForm.fromDay) < 0) {
				this.addErrorMessage("dateError", "errors.E020");
				return "/admin/mail/mailSearch.html";
			}
		}

		// メール一覧を取得する。
		//メールのリストインスタンス
		List<EnqueteMail> mailList = new ArrayList<EnqueteMail>();

		//リスト取得
		mailList=enqueteMailService.findAllOrderById(null, mailSearchForm.pageNo, mailSearchForm);

		// 次画面へデータを渡す。
		session.setAttribute("mailList", mailList);

		return "/admin/mail/mailSearch.html";
	}

	/**
	 * 検索結果からページ遷移された場合の処理。
	 * @return
	 */
	@Execute(validator = false, urlPattern = "searchMail/{pageNo}", reset = "clearPage")
	public String memberSearchResultPage() {

		// リロード処理（二重ポスト）対策
		// セッショントークンのセット
		TokenProcessor.getInstance().saveToken(request);

		// メール一覧を取得する。
		//メールのリストインスタンス
		List<EnqueteMail> mailList = new ArrayList<EnqueteMail>();

		//リスト取得
		mailList=enqueteMailService.findAllOrderById(null, mailSearchForm.pageNo, mailSearchForm);

		// 次画面へデータを渡す。
		session.setAttribute("mailList", mailList);

		// The page number is bound from the URL pattern searchMail/{pageNo}, and the list is
		// reloaded with the criteria held in the form.
		return "/admin/mail/mailSearch.html";
	}


	/**
	 * メール情報の削除を行う。
	 * @return mailSearch
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId=2,target="メール削除",detail="削除",  screenId="CMS0001")
	public String deleteMail() {

		// 削除するメールIDを取得。
		String enqueteMailId=request.getParameter("enqueteMailId");

		//メールインスタンス
		EnqueteMail enqueteMail=new EnqueteMail();

		// result stays 0 when no mail has the given id, so a missing mail takes the same path as a
		// failed delete.
		int result=0;

		// The id comes directly from the enqueteMailId request parameter and is parsed with
		// Integer.parseInt.
		enqueteMail=enqueteMailService.findById(Integer.parseInt(enqueteMailId));

		if(enqueteMail==null){
			result = 0;
		}else{
			// メール情報の削除
			result = enqueteMailService.deleteMail(enqueteMail);
		}



		// 削除できなかった場合
		if (result < 1) {
			// On failure the request is marked with the notRegistOperationHistoryKey attribute and
			// info.I001 is shown, while the session list is left as it was.
			request.setAttribute("notRegistOperationHistoryKey", "notRegistOperationHistoryKey");
			addError(SinaburoViewUtil.getMessage("info.I001"));
			return "/admin/mail/mailSearch.html";
		}

		// メール一覧を取得し、
		// セッションに設定する。
		List<EnqueteMail> mailList = new ArrayList<EnqueteMail>();

		//リスト取得
		mailList=enqueteMailService.findAllOrderById(null, mailSearchForm.pageNo, mailSearchForm);

		// 次画面へデータを渡す。
		session.setAttribute("mailList", mailList);

		// 成功メッセージの表示
		addError(SinaburoViewUtil.getMessage("info.I002"));

	    // On success the list is reloaded for the current page, and the success message info.I002
	    // is added through addError.
	    return "/admin/mail/mailSearch.html";
	}

	/**
	 * 編集押下時の処理。
	 * @return mailEdit
	 */
	@Execute(validator = false)
	public String mailEdit(){

		// Only forwards to the edit page; no data is loaded here.
		return "/admin/mail/mailEdit.html";
	}

	/**
	 * ポップアップ表示
	 * @return
	 */
	@Execute(validator = false)
	public String mailResevedPopup(){

		return "/admin/mail/popup.html";
	}

	/**
	 * メール一覧情報を表示する。
	 * @return mailSearch
	 */
	@Execute(validator = false)
	public String searchMailRegist() {

		// リロード処理（二重ポスト）対策
		// セッショントークンのセット
		TokenProcessor.getInstance().saveToken(request);

		// メール一覧を取得する。
		//メールのリストインスタンス
		List<EnqueteMail> mailList = new ArrayList<EnqueteMail>();

		//リスト取得
		mailList=enqueteMailService.findAllOrderById(null, mailSearchForm.pageNo, mailSearchForm);

		// 次画面へデータを渡す。
		session.setAttribute("mailList", mailList);

		// Redisplays the list in the same way as the page handler, but without URL binding or a
		// reset method.
		return "/admin/mail/mailSearch.html";
	}
}
