/*
 * Backs the admin screen that edits the notification mails sent when an enquete is answered: one
 * mail for the member and one for administrators. index loads the enquete name and any saved
 * member and admin mail into the shared form. confirm validates the input and saves a transaction
 * token, and regist checks that token before passing the whole form to the admin mail service. The
 * expected order is therefore index, then confirm, then regist.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteMailSettingForm;
import jp.ralnovio.sinaburocast.service.AdminNotifyMailService;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.MemberNotifyMailService;
import jp.ralnovio.sinaburocast.service.QuestionService;

import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class EnqueteMailSettingAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());
	@ActionForm
	public EnqueteMailSettingForm enqueteMailSettingForm;
	public EnqueteService enqueteService;
	public QuestionService questionService;
	public MemberNotifyMailService memberNotifyMailService;
	public AdminNotifyMailService adminNotifyMailService;

	@Override
	@Execute(validator = false)
	public String index() {
		// eid arrives as text and is parsed again for each lookup; a non-numeric eid makes
		// Integer.parseInt throw.
		Enquete enquete = enqueteService.findById(Integer.parseInt(enqueteMailSettingForm.eid));
		enqueteMailSettingForm.enqueteName = enquete.enqueteName;
		MemberNotifyMail memberNotifyMail = memberNotifyMailService.findByEnqueteId(Integer.parseInt(enqueteMailSettingForm.eid));
		// When no member mail is stored, the member fields keep whatever the form already holds,
		// so the screen opens blank for a new setting.
		if(memberNotifyMail != null){
			enqueteMailSettingForm.memberSubject = memberNotifyMail.subject;
			enqueteMailSettingForm.memberMailBody = memberNotifyMail.mailBody;
			enqueteMailSettingForm.memberNotifyMailSendBcc = memberNotifyMail.notifyMailSendBcc;
			// The send flag is stored on the form as a string, so its stored value must be
			// non-null here.
			enqueteMailSettingForm.memberNotifyMailSendFlg = memberNotifyMail.notifyMailSendFlg.toString();
		}
		AdminNotifyMail adminNotifyMail = adminNotifyMailService.findByEnqueteId(Integer.parseInt(enqueteMailSettingForm.eid));
		if(adminNotifyMail != null){
			enqueteMailSettingForm.adminMailBody = adminNotifyMail.mailBody;
			enqueteMailSettingForm.adminNotifyMailSendCc = adminNotifyMail.notifyMailSendCc;
			enqueteMailSettingForm.adminNotifyMailSendFlg = adminNotifyMail.notifyMailSendFlg.toString();
			enqueteMailSettingForm.adminNotifyMailSendTo = adminNotifyMail.notifyMailSendTo;
			enqueteMailSettingForm.adminSubject = adminNotifyMail.subject;
		}
		return "/admin/enquete/enqueteMailSetting.html";
	}

	@Execute(validate = "validate", input = "/admin/enquete/enqueteMailSetting.html")
	public String regist() {
		// Passing true removes the saved token, so a repeated or replayed submit fails this check
		// and lands on the double-action page.
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
			addError(SinaburoViewUtil.getMessage("errors.S999"));
			return "/error/doubleAction.html";
		}
		// A single call receives both the member and admin settings inside the form, plus the
		// logged-in admin.
		adminNotifyMailService.registOrUpdate(enqueteMailSettingForm,getAdmin());
		return "/admin/enquete/enqueteMailSettingEnd.html";
	}

	@Execute(validate = "validate", input = "/admin/enquete/enqueteMailSetting.html")
	public String confirm() {
		// Stores the token that regist later checks; without this step every regist would be
		// rejected.
		TokenProcessor.getInstance().saveToken(request);
		return "/admin/enquete/enqueteMailSettingConfirm.html";
	}

}
