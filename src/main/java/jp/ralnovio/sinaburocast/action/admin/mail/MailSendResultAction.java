/*
 * Admin screens for mail delivery results: a paged list of sent mails, a paged per-recipient
 * detail view and a downloadable error report. The list and detail handlers put query results into
 * the HTTP session under "mailResult" and "mailResultMember" for the templates to read. Fresh
 * searches clear both keys first, while the paging handlers only overwrite their own key.
 * mailResultForm carries pageNo, enqueteMailId (a numeric string) and type, and type decides which
 * service resolves the mail. errorReport writes a TSV straight to the response and returns null,
 * so no view is rendered.
 */
package jp.ralnovio.sinaburocast.action.admin.mail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.dto.MailSendResultDto;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.entity.EnqueteMailSendResult;
import jp.ralnovio.sinaburocast.form.admin.mail.MailResultForm;
import jp.ralnovio.sinaburocast.service.EnqueteMailSendResultService;
import jp.ralnovio.sinaburocast.service.EnqueteMailService;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.MemberNotifyMailService;
import jp.ralnovio.sinaburocast.service.NotifyMailSendResultService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * MailSendResultAction
 *
 *
 */
public class MailSendResultAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	/** mailResultForm */
	@ActionForm
	public MailResultForm mailResultForm;

	/** enqueteService */
	public EnqueteService enqueteService;
	
	/** enqueteMailService */
	public EnqueteMailService enqueteMailService;

	/** enqueteMailSendResultService */
	public EnqueteMailSendResultService enqueteMailSendResultService;
	
	/** notifyMailSendResultService */
	public NotifyMailSendResultService notifyMailSendResultService;
	
	/** memberNotifyMailService */
	public MemberNotifyMailService memberNotifyMailService;

	/**
	 * 配信メール結果画面表示
	 */
	@Override
	@Execute(validator = false, reset = "clearAll")
	public String index() {

		// Both keys are dropped so that a detail list left over from an earlier mail does not stay
		// in the session beside a new result list.
		session.removeAttribute("mailResult");
		session.removeAttribute("mailResultMember");
		
		// Besides the page number, the whole form is passed to the service, so any criteria it
		// holds reach the query as well.
		List<MailSendResultDto> mailResult = enqueteMailService.findAllOrderByIdResult(null, mailResultForm.pageNo, mailResultForm);
		session.setAttribute("mailResult", mailResult);

		return "/admin/mail/mailSendResult.html";
	}

	/**
	 * メール結果画面検索
	 */
	@Execute(validator = false, reset = "clearAll")
	public String searchMailSendResult() {

		session.removeAttribute("mailResult");
		session.removeAttribute("mailResultMember");
		
		List<MailSendResultDto> mailResult = enqueteMailService.findAllOrderByIdResult(null, mailResultForm.pageNo, mailResultForm);
		session.setAttribute("mailResult", mailResult);

		return "/admin/mail/mailSendResult.html";
	}

	/**
	 * ページング処理(メール結果)
	 */
	@Execute(validator = false, urlPattern = "searchResult/{pageNo}", reset = "clearPage")
	public String mailSearchResultPage() {

		// The urlPattern binds pageNo from the path and reset="clearPage" is used instead of
		// "clearAll", so the other form values remain. The session is not cleared here, only this
		// list is replaced.
		List<MailSendResultDto> mailResult = enqueteMailService.findAllOrderByIdResult(null, mailResultForm.pageNo, mailResultForm);
		session.setAttribute("mailResult", mailResult);

		return "/admin/mail/mailSendResult.html";
	}

	/**
	 * メール詳細画面遷移
	 */
	@Execute(validator = false, reset = "clearAll")
	public String mailSendDetail(){
		
		// enqueteMailId is parsed with Integer.parseInt here and below, so a non-numeric id throws
		// NumberFormatException.
		List<EnqueteMailSendResult> enqueteMailSendResult = enqueteMailSendResultService.findAllOrderByIdResult(null,mailResultForm.pageNo, mailResultForm);

		// For type 2 the title comes from the member-notify mail's enquete; for type 1 it comes
		// from the EnqueteMail's enqueteId, which needs a second lookup. Any other type leaves
		// "enqueteName" as it already is in the session.
		if (mailResultForm.type == 2) {
			String enqueteName = memberNotifyMailService.findById(Integer.parseInt(mailResultForm.enqueteMailId)).enquete.enqueteName;
			session.setAttribute("enqueteName", enqueteName);
		} else if (mailResultForm.type == 1) {
			EnqueteMail mail = enqueteMailService.findById(Integer.parseInt(mailResultForm.enqueteMailId));
			String enqueteName = enqueteService.findById(mail.enqueteId).enqueteName;
			session.setAttribute("enqueteName", enqueteName);
		}
		
		session.setAttribute("mailResultMember" , enqueteMailSendResult);
		
		return "/admin/mail/mailSendResultDetail.html";
	}
	
	/**
	 * ページング処理(メール詳細)
	 */
	@Execute(validator = false, urlPattern = "mailSendDetail/{pageNo}", reset = "clearPage")
	public String mailSendDetailPage(){
		
		List<EnqueteMailSendResult> enqueteMailSendResult = enqueteMailSendResultService.findAllOrderByIdResult(null, mailResultForm.pageNo, mailResultForm);
		session.setAttribute("mailResultMember" , enqueteMailSendResult);
		
		return "/admin/mail/mailSendResultDetail.html";
	}

	/**
	 * エラーリスト
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 4 , target = "メール送信エラーリスト" , detail = "ダウンロード" , screenId = "CMS0007")
	public String errorReport() throws UnsupportedEncodingException {
		// Gives the mail whose subject, delivery date and counts form the report header; type 2
		// resolves it through the notify-mail result service.
		EnqueteMail enqueteMail;
		
		if (mailResultForm.type == 2) {
			enqueteMail = notifyMailSendResultService.findByMemberNotifyMailIdExchangeEnqueteMail(Integer.parseInt(mailResultForm.enqueteMailId));
		
		} else {
			enqueteMail = enqueteMailService.findById(Integer.parseInt(mailResultForm.enqueteMailId));
		}
		
		List<EnqueteMailSendResult> enqueteMailSendResult = enqueteMailSendResultService.findAllOrderByIdReport(Integer.parseInt(mailResultForm.enqueteMailId), mailResultForm.type);

		StringBuffer output = new StringBuffer();

		output.append("\"メール件名：" + enqueteMail.subject + "\"");
		output.append("\r\n");
		output.append("\"配信日時：" + SinaburoUtil.convertTimestampToString(enqueteMail.deliveryDate, "yyyy/MM/dd HH:mm:ss") + "\"");
		output.append("\r\n");
		output.append("\"送信件数：" + enqueteMail.deliveryTotalNum + "\"");
		output.append("\r\n");
		output.append("\"正常件数：" + enqueteMail.deliverySuccessNum + "\"");
		output.append("\r\n");
		output.append("\"エラー件数：" + enqueteMail.deliveryFailNum + "\"");
		output.append("\r\n");

		// Member ID and name header columns appear only for type 0, whereas each row below writes
		// member columns whenever report.member is non-null.
		if (mailResultForm.type == 0) {
			output.append("\"会員ID\"" + "\t");
			output.append("\"氏名\"" + "\t");
		}
		
		output.append("\"メールアドレス\"" + "\t");
		output.append("\"送信結果\"" + "\t");
		output.append("\"エラー内容\"" + "\r\n");

		for (EnqueteMailSendResult report : enqueteMailSendResult) {
			if (report.member != null) {
				output.append("\"" + report.memberId + "\"" + "\t");
				output.append("\"" + report.member.firstName + " " + report.member.lastName + "\"" + "\t");
			}
		
			// The trailing quote opens the result cell; every branch below closes it before adding
			// the tab and the error cell.
			output.append("\"" + report.email + "\"" + "\t" + "\"");
			
			// Code 0 prints 正常 (normal), and any other code prints 異常 (abnormal).
			if(report.sendResultCd == 0) {
				output.append("正常");
			} else {
				output.append("異常");
			}
			
			// Only code 999 with a non-null statusCd other than "9.9.9" puts status in the error
			// cell. For example, code 999 with statusCd "5.1.1" shows status, while code 999 with
			// "9.9.9" or with null shows sendResult.
			if (report.sendResultCd == 999) {
				if (report.statusCd != null) {
					if (report.statusCd.equals("9.9.9")) {
						output.append("\"" + "\t" + "\"" + report.sendResult + "\"");
					} else {
						output.append("\"" + "\t" + "\"" + report.status + "\"");
					}
				} else {
					output.append("\"" + "\t" + "\"" + report.sendResult + "\"");
				}
			} else {
				output.append("\"" + "\t" + "\"" + report.sendResult + "\"");
			}
			
			output.append("\r\n");
		}

		// Null fields concatenate as the text "null"; this replace blanks them, and it removes
		// that substring anywhere in the output.
		String contents = output.toString().replace("null", "");
		contents = SinaburoUtil.toSJIS(contents);

		// The text is encoded as Windows-31J bytes and sent under a URL-encoded file name.
		ResponseUtil.download(URLEncoder.encode("member_list.tsv", "UTF-8"), contents.getBytes("Windows-31J"));

		return null;
	}

}
