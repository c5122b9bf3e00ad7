/*
 * Holds the input of a mail registration screen and checks it in two layers. The annotations
 * validate the subject, body and delivery method only for the "confirm" action, and the test
 * address only for "testMailSend". validate() adds checks across fields: with sendType "1" it
 * needs a questionnaire id and an uploaded file ending in .TSV, otherwise a delivery group and
 * target type. Independently, delivery method "0" needs a date, hour and minute. Every failure is
 * collected into one ActionMessages, keyed by the property it belongs to.
 */
package jp.ralnovio.sinaburocast.form.admin.mail;

import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.IntegerType;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class MailRegistForm {

	@Required(target="confirm", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.mailSubject")) 
	@Maxlength(maxlength = 256, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.mailSubject"))
	public String subject;
	@Required(target="confirm", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.mailBody"))
	public String mailBody;
	public String status;
	public String deliveryTargetType;
	@Required(target="confirm", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.deliveryTargetMethod"))
	public String deliveryTargetMethod;
	public String deliveryDate;
	public String deliveryHour;
	public String deliveryMin;
	/**
	 * The mask accepts one or more printable, non-space ASCII characters on each side of an @, so
	 * "a@b" passes and "a b@c" fails; because [!-~] also covers @, "a@b@c" passes too.
	 */
	@Required(target="testMailSend", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.mailAddress"))
	@Mask(target = "testMailSend",mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"),arg0 = @Arg(key="labels.testSend"))
	public String testMail;
	public String sender;
	public String groupName;
	
	/**
	 * Defaults to "0", so validate() takes the delivery-group branch unless the request sets "1".
	 */
	public String sendType = "0";
	
	@IntegerType(msg = @Msg(key = "errors.integer"),arg0 = @Arg(key="labels.enqueteId"))
	public String enqueteId;
	public String enqueteMailId;
	
	public FormFile file;
	
	public String enqueteName;
	
	public String deliveryGroupId;
	
	public String clipboard;
	
	/**
	 * Returns an empty ActionMessages when every check passes; each failing check adds one
	 * message, and several messages may share a key.
	 */
	public ActionMessages validate() {
		ActionMessages errors = new ActionMessages();
		
		if(sendType.equals("1")) {
			if(enqueteId.equals("")) {
	    		// The false flag makes Struts use the resolved text as literal message text
	    		// instead of looking it up again as a resource key.
	    		errors.add("enqueteId",new ActionMessage(SinaburoViewUtil.getMessage("errors.E064"),false)); 
			}
			
			// An empty file name adds both E065 here and E040 below, because "" does not end with
			// ".TSV".
			if(file.getFileName().equals("")) {
	    		// File errors are filed under "deliveryGroupId", not "file", so they appear
	    		// wherever the page shows group messages.
	    		errors.add("deliveryGroupId",new ActionMessage(SinaburoViewUtil.getMessage("errors.E065"),false));
			}
			
			// Upper-casing first makes the extension test case-insensitive: "list.tsv" becomes
			// "LIST.TSV" and passes, while "list.csv" fails.
			if(!file.getFileName().toUpperCase().endsWith(".TSV")){
	    		errors.add("deliveryGroupId",new ActionMessage(SinaburoViewUtil.getMessage("errors.E040"),false)); 
			}
		}
		else {
			if(deliveryGroupId.equals("")) {
	    		errors.add("deliveryGroupId",new ActionMessage(SinaburoViewUtil.getMessage("errors.E032"),false)); 
			}
			
			if(deliveryTargetType.equals("")) {
	    		errors.add("deliveryTargetType",new ActionMessage(SinaburoViewUtil.getMessage("errors.E066"),false));
			}
		}
		
		// Only the value "0" triggers the date and time checks; StringUtil.isBlank counts null, ""
		// and whitespace-only as missing.
		if(deliveryTargetMethod.equals("0")) {
			if (StringUtil.isBlank(deliveryDate)) {
				errors.add("deliveryDate",new ActionMessage("時間指定の日付を選択してください。",false));
			}
			if (StringUtil.isBlank(deliveryHour)) {
				errors.add("deliveryHour",new ActionMessage("時間指定の時を選択してください。",false));
			}
			if (StringUtil.isBlank(deliveryMin)) {
				errors.add("deliveryMin",new ActionMessage("時間指定の分を選択してください。",false));
			}
		}
		return errors;
	}
}
