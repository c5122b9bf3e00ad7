/*
 * Backs the admin screen for editing a stored enquete mail. index loads the record into the form
 * and splits its delivery timestamp into date, hour and minute fields. saveMail stores a draft,
 * inserting when no id is present and updating otherwise. confirm validates the delivery time and
 * target, saves a transaction token and puts the form in session under "mailEdittForm". regist and
 * back read that session form, so confirm must run before either; regist consumes the token and
 * then either updates the record for scheduled delivery or passes a recipient list to the send
 * logic.
 */
package jp.ralnovio.sinaburocast.action.admin.mail;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.form.admin.mail.MailRegistForm;
import jp.ralnovio.sinaburocast.service.DeliveryGroupMemberService;
import jp.ralnovio.sinaburocast.service.DeliveryGroupService;
import jp.ralnovio.sinaburocast.service.EnqueteMailAddressTmpService;
import jp.ralnovio.sinaburocast.service.EnqueteMailService;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * メール編集アクション
 */
public class MailEditAction extends AbstractAction {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Bound from the request for most actions; regist and back replace it with the copy that
	 * confirm stored in session.
	 */
	@ActionForm
	public MailRegistForm mailRegistForm;
	public DeliveryGroupService deliveryGroupService;
	public DeliveryGroupMemberService deliveryGroupMemberService;
	public EnqueteMailService enqueteMailService;
	public EnqueteService enqueteService;
	public EnqueteMailAddressTmpService enqueteMailAddressTmpService;
	/**
	 *	リクエストスコープ.
	 * DI
	 */
	@Resource
	protected Map requestScope;
	/**
	 * 編集画面の初期表示.
	 */
	@Override
	@Execute(validator = false)
	public String index() {
		// Kept in session rather than request scope, so the group choices stay available when
		// later actions on this screen return to mailEdit.html.
		List<DeliveryGroup> deliveryGroupList =	deliveryGroupService.findAllOrderById();
		session.setAttribute("deliveryGroupList", deliveryGroupList);
		mailRegistForm.sender = PropertyUtil.getProperty("email.sender.address");
		
		EnqueteMail info = enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));
		mailRegistForm.enqueteMailId = info.enqueteMailId.toString();
		mailRegistForm.status = info.status.toString();
		mailRegistForm.subject = info.subject;
		if(info.enqueteId !=null ){
			mailRegistForm.enqueteId = info.enqueteId.toString();
			mailRegistForm.sendType = "1";
		}else{
			mailRegistForm.deliveryGroupId = info.deliveryGroupId.toString();
			mailRegistForm.sendType = "0";
		}	
		
		mailRegistForm.mailBody =info.mailBody;
		mailRegistForm.deliveryTargetType = info.deliveryTargetType;
		mailRegistForm.deliveryTargetMethod = info.deliveryTargetMethod;
		if(StringUtil.isBlank(info.deliveryTargetMethod)){
			//配信時間を設定しない
		}else{
			// Only method "0" with a stored date is split into fields. Timestamp.toString yields
			// "yyyy-mm-dd hh:mm:ss.f...", so characters 0-9 are the date with dashes turned into
			// slashes, 11-12 the hour and 14-15 the minute. An hour of "09" has '0' at index 11
			// and becomes "9", while "14" stays "14".
			if(info.deliveryTargetMethod.equals("0")&& info.deliveryDate!=null){
				String strdate = info.deliveryDate.toString();
				mailRegistForm.deliveryDate = strdate.substring(0,10).replace("-","/");
				if(strdate.substring(11,12).equals("0"))
					mailRegistForm.deliveryHour = strdate.substring(12,13);
				else
				mailRegistForm.deliveryHour = strdate.substring(11,13);
				mailRegistForm.deliveryMin = strdate.substring(14,16);
			}
		}
		
		return "/admin/mail/mailEdit.html";
	}
	
	/**
	 * テストメール送信.
	 * @throws MessagingException 
	 * @throws UnsupportedEncodingException 
	 */
	@Execute(validator = true, input ="/admin/mail/mailEdit.html")
	public String testMailSend() throws UnsupportedEncodingException, MessagingException {
		// On MessagingException the warning is logged, an error is attached to the testMail field
		// and the edit page is shown again. UnsupportedEncodingException is not caught here and
		// propagates to the caller.
		try {

			MailUtil.send(mailRegistForm.testMail, mailRegistForm.subject,
					mailRegistForm.mailBody);
		} catch (MessagingException e) {
			logger.warn(new StringBuilder("Mail send failed.").append(
					e.toString()).toString());
			//メール送信に失敗しました。
			super.addErrorMessage("testMail", SinaburoViewUtil.getMessage("errors.E055"));
			return "/admin/mail/mailEdit.html";
		}
		return "/admin/mail/mailEdit.html";
	}
	
	/**
	 * メール一時保存.
	 * @throws MessagingException 
	 * @throws UnsupportedEncodingException 
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 0, target = "メール一時保存", detail = "一時保存", screenId = "CMS0009")
	public String saveMail() throws UnsupportedEncodingException, MessagingException {
		
		// Validation is off for this action, so the target is checked by hand. In enquete mode the
		// id must be non-blank, an integer and an existing enquete; in group mode the group id
		// must be non-blank. The first failure returns to the edit page without saving.
		if(mailRegistForm.sendType.equals("1")){
			if(mailRegistForm.enqueteId.equals("")){
				// Any messages already stored under ERROR_KEY are reused, so earlier errors are
				// kept and the new one is appended. A new ActionMessages is created only when none
				// is present.
				ActionMessages messages =
					(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

					if(messages == null) {
						messages = new ActionMessages();
					}
					ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E064"));
					messages.add("enqueteId", am);
					request.setAttribute(Globals.ERROR_KEY, messages);
					
				return "/admin/mail/mailEdit.html";
			}else{
				if(!GenericValidator.isInt(mailRegistForm.enqueteId)){
					ActionMessages messages =
						(ActionMessages)request.getAttribute(Globals.ERROR_KEY);
		
						if(messages == null) {
							messages = new ActionMessages();
						}
						ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.integer", SinaburoViewUtil.getMessage("labels.enqueteId")));
						messages.add("enqueteId", am);
						request.setAttribute(Globals.ERROR_KEY, messages);
						
					return "/admin/mail/mailEdit.html";
				}
				Enquete enquete =  enqueteService.findById(Integer.parseInt(mailRegistForm.enqueteId));
				if(enquete==null){
				ActionMessages messages =
					(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

					if(messages == null) {
						messages = new ActionMessages();
					}
					ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E063"));
					messages.add("enqueteId", am);
					request.setAttribute(Globals.ERROR_KEY, messages);
					
					return "/admin/mail/mailEdit.html";
				}
			}
		}else{
			if(mailRegistForm.deliveryGroupId.equals("")){
				ActionMessages messages =
					(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

					if(messages == null) {
						messages = new ActionMessages();
					}
					ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E032"));
					messages.add("deliveryGroupId", am);
					request.setAttribute(Globals.ERROR_KEY, messages);
					
				return "/admin/mail/mailEdit.html";
			}
		}
		AdminUser adminUser = getAdmin();
		//アンケートメールの作成
		EnqueteMail enqueteMail = new EnqueteMail();
		// The status is taken from the form as-is, unlike regist, which derives it from the
		// delivery method.
		enqueteMail.status = Integer.parseInt(mailRegistForm.status);
		enqueteMail.subject = mailRegistForm.subject;
		if(!mailRegistForm.sendType.equals("1")){
			enqueteMail.deliveryGroupId = Integer.parseInt(mailRegistForm.deliveryGroupId);
		}else{
			enqueteMail.enqueteId = Integer.parseInt(mailRegistForm.enqueteId);
		}
		enqueteMail.mailBody = mailRegistForm.mailBody;
		enqueteMail.deliveryTargetType = mailRegistForm.deliveryTargetType;
		enqueteMail.deliveryTargetMethod = mailRegistForm.deliveryTargetMethod;
		
		// The parts are joined with a space and colons, so a date "YYYY/MM/DD" with hour "9" and
		// minute "05" becomes "YYYY/MM/DD 9:05:00" before parsing.
		enqueteMail.deliveryDate = SinaburoUtil.convertStringToTimestamp(mailRegistForm.deliveryDate+" "+mailRegistForm.deliveryHour+":"+mailRegistForm.deliveryMin+":00","yyyy/MM/dd HH:mm:ss");
		Integer enqueteMailId = null;
		
		// A blank id means this is a new draft. The generated id is written back into the form, so
		// a later save on the same form updates the row instead of inserting a second one.
		if(StringUtil.isBlank(mailRegistForm.enqueteMailId)){
			enqueteMailId = enqueteMailService.insertEnqueteMail(enqueteMail, adminUser.loginId);
			mailRegistForm.enqueteMailId = String.valueOf(enqueteMailId);
		}else{
			// The stored row supplies version, insertDate and insId, which the newly built entity
			// would otherwise lack when it is passed to update.
			EnqueteMail info = enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));
			enqueteMail.enqueteMailId = Integer.parseInt(mailRegistForm.enqueteMailId);
			enqueteMail.version = info.version;
			enqueteMail.insertDate = info.insertDate;
			enqueteMail.insId = info.insId;
			enqueteMailService.update(enqueteMail, adminUser.loginId);
			mailRegistForm.enqueteMailId = String.valueOf(info.enqueteMailId);
		}
		
		return "/admin/mail/mailEdit.html";
	}
	
	/**
	 * 登録確認画面
	 * @return
	 */
	@Execute(validator = true, input ="/admin/mail/mailEdit.html", validate = "validate")
	public String confirm() {
		// The token is saved here so that regist can check it. It is saved before the date checks,
		// so it is also set when this action returns to the edit page.
		TokenProcessor.getInstance().saveToken(request);
		// The date format is checked only when a date was entered.
		if(StringUtil.isNotBlank(mailRegistForm.deliveryDate)&&!SinaburoUtil.checkDate(mailRegistForm.deliveryDate)){
			ActionMessages messages =
				(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

				if(messages == null) {
					messages = new ActionMessages();
				}
				ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E033"));
				messages.add("deliveryDate", am);
				super.addErrorMessage("deliveryDate_1", "errors.E033_1");
				super.addErrorMessage("deliveryDate_2", "errors.E033_2");
				request.setAttribute(Globals.ERROR_KEY, messages);
				
			return "/admin/mail/mailEdit.html";
		}
		// For scheduled delivery the date, hour and minute are joined with no separators to match
		// "yyyy/MM/ddHHmm". The hour is zero-padded so "9" becomes "09", giving "YYYY/MM/DD0930"
		// for minute "30"; the minute is not padded. Only a compare result of exactly 1 passes.
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			String strTime = mailRegistForm.deliveryDate+SinaburoUtil.LeftPadZero(mailRegistForm.deliveryHour,2)+mailRegistForm.deliveryMin;
			if(SinaburoUtil.strDateCompare(strTime,"yyyy/MM/ddHHmm")!=1){
				ActionMessages messages =
					(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

					if(messages == null) {
						messages = new ActionMessages();
					}
					ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E030"));
					messages.add("deliveryDate", am);
					request.setAttribute(Globals.ERROR_KEY, messages);
					
				return "/admin/mail/mailEdit.html";
			}
		}
		// The enquete is looked up again. When found, its name goes on the confirm page and the
		// group name is set to the fixed label "ファイル".
		if(mailRegistForm.sendType.equals("1")){
			Enquete enquete =  enqueteService.findById(Integer.parseInt(mailRegistForm.enqueteId));
			if(enquete==null){
				ActionMessages messages =
					(ActionMessages)request.getAttribute(Globals.ERROR_KEY);

					if(messages == null) {
						messages = new ActionMessages();
					}
					ActionMessage am = new ActionMessage(SinaburoViewUtil.getMessage("errors.E063"));
					messages.add("enqueteId", am);
					request.setAttribute(Globals.ERROR_KEY, messages);
					
				return "/admin/mail/mailEdit.html";
			}
			mailRegistForm.enqueteName = enquete.enqueteName;
			mailRegistForm.groupName = "ファイル";
		}else{
			// A group id that matches no group leaves deliveryGroup null, and the next line then
			// fails.
			DeliveryGroup deliveryGroup =	deliveryGroupService.findById(Integer.parseInt(mailRegistForm.deliveryGroupId));
			mailRegistForm.groupName = deliveryGroup.deliveryGroupName;
		}
		// regist and back read this exact key, so the spelling must match in all three places.
		session.setAttribute("mailEdittForm", mailRegistForm);
		return "/admin/mail/mailEditConfirm.html";
	}	
	
	/**
	 * 登録実行
	 * @return
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 1, target = "メール編集", detail = "更新", screenId = "CMS0011")
	public String regist() throws Exception {
		// The form is swapped for the session copy, so request parameters submitted with regist
		// are ignored.
		mailRegistForm = (MailRegistForm) session.getAttribute("mailEdittForm");
		// Passing true resets the token after checking it, so a second submit of the same confirm
		// page goes to the double-action error page.
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
				//二重処理対策
				return "/error/admin/doubleAction.html";
		}
		AdminUser adminUser = getAdmin();
		//アンケートメールの作成
		EnqueteMail enqueteMail = new EnqueteMail();
		// Scheduled delivery (method "0") gets status 0; any other method gets status 1.
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			enqueteMail.status = 0;
		}else{
			enqueteMail.status = 1;
		}
		enqueteMail.subject = mailRegistForm.subject;
		if(mailRegistForm.sendType.equals("1")){
			enqueteMail.enqueteId = Integer.parseInt(mailRegistForm.enqueteId);
		}else{
			enqueteMail.deliveryGroupId = Integer.parseInt(mailRegistForm.deliveryGroupId);
		}
		enqueteMail.mailBody = mailRegistForm.mailBody;
		enqueteMail.deliveryTargetType = mailRegistForm.deliveryTargetType;
		enqueteMail.deliveryTargetMethod = mailRegistForm.deliveryTargetMethod;
		enqueteMail.deliveryDate = SinaburoUtil.convertStringToTimestamp(mailRegistForm.deliveryDate+" "+mailRegistForm.deliveryHour+":"+mailRegistForm.deliveryMin+":00","yyyy/MM/dd HH:mm:ss");
		// Requires the id that index or saveMail placed in the form; a blank id makes parseInt
		// throw.
		enqueteMail.enqueteMailId = Integer.parseInt(mailRegistForm.enqueteMailId);
		
		String serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");
		// Scheduled delivery only updates the stored row; in enquete mode it also stores the
		// addresses read from the uploaded file for this mail id. Other methods build the
		// recipient list, from the file or from all members of the group, and hand it with the
		// server URL to the send logic. Scheduled group mode stores no recipients here.
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			EnqueteMail info = enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));
			enqueteMail.version = info.version;
			enqueteMail.insertDate = info.insertDate;
			enqueteMail.insId = info.insId;
			enqueteMailService.update(enqueteMail, adminUser.loginId);
			if(mailRegistForm.sendType.equals("1")){
				List<DeliveryGroupMember> list  = enqueteMailService.fileRead(mailRegistForm.file);
				enqueteMailAddressTmpService.deleteInsert(Integer.parseInt(mailRegistForm.enqueteMailId),list,adminUser.loginId);
			}
		}else{
			List<DeliveryGroupMember> list;
			if(mailRegistForm.sendType.equals("1")){
				list  = enqueteMailService.fileRead(mailRegistForm.file);
			}else{
				list	= deliveryGroupMemberService.findAllOrderByIdAllList(enqueteMail.deliveryGroupId, null);
			}
			enqueteMailService.insertRegistMailSendLogic(enqueteMail, adminUser.loginId, serverUrl, list);
			
		}
		return "/admin/mail/mailRegist.html";
	}
	
	/**
	 * 戻る押下時
	 * @return
	 */
	@Execute(validator = false)
	public String back() {
		// Restores the form that confirm stored in session, so the edit page shows the values the
		// user confirmed.
		mailRegistForm = (MailRegistForm) session.getAttribute("mailEdittForm");
		return "/admin/mail/mailEdit.html";
	}
}
