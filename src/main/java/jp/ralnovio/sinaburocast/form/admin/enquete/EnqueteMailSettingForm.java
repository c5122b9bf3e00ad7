/*
 * Holds the mail settings for one survey: an admin notification (To, CC, subject, body) and a
 * respondent notification (BCC, subject, body). Each notification is turned on by a flag of "1".
 * validate first requires subject and body, and for the admin also a To address, only when that
 * notification's flag is "1". It then checks the format of every address field that is not blank,
 * whatever the flags say. All problems are gathered into one ActionMessages, and an empty result
 * means the input passed.
 */
package jp.ralnovio.sinaburocast.form.admin.enquete;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * EnqueteMailSettingForm
 */
public class EnqueteMailSettingForm {
    public String eid;
    public String enqueteName;
    public String adminEnqueteId;
    /**
     * Only the admin flag is annotated as required. The member flag may be empty, and then the
     * respondent checks below are skipped.
     */
    @Required(arg0=@Arg(key="labels.mailSend"), msg=@Msg(key="errors.required"))
    public String adminNotifyMailSendFlg;
    public String adminNotifyMailSendTo;
    public String adminNotifyMailSendCc;
    public String adminSubject;
    public String adminMailBody;
    public String memberEnqueteId;
    public String memberNotifyMailSendFlg;
    public String memberNotifyMailSendBcc;
    public String memberSubject;
    public String memberMailBody;
    
    /**
     * Validation
     * 
     * @return ActionMessages ActionMessages
     */
    public ActionMessages validate() {
        // Each message is keyed by the form property name, so the view can show it next to the
        // matching input.
        ActionMessages errors = new ActionMessages();
        // 管理者へのメール設定が「する」にチェックされている場合        
        if(StringUtil.equals(this.adminNotifyMailSendFlg, "1")) {
            // 送信先メールアドレスが未入力の場合
            if(StringUtil.isBlank(this.adminNotifyMailSendTo)) {
                errors.add("adminNotifyMailSendTo", new ActionMessage("errors.required", SinaburoViewUtil.getMessage("labels.mailSendTo")));
            }
            // 件名が未入力の場合
            if(StringUtil.isBlank(this.adminSubject)) {
                errors.add("adminSubject", new ActionMessage("errors.required", SinaburoViewUtil.getMessage("labels.subject")));
            }
            // 本文が未入力の場合
            if(StringUtil.isBlank(this.adminMailBody)) {
                errors.add("adminMailBody", new ActionMessage("errors.required", SinaburoViewUtil.getMessage("labels.mailBody")));
            }
        }
        // 回答者へのメール設定が「する」にチェックされている場合
        if(StringUtil.equals(this.memberNotifyMailSendFlg, "1")) {
            // 件名が未入力の場合
            if(StringUtil.isBlank(this.memberSubject)) {
                errors.add("memberSubject", new ActionMessage("errors.required", SinaburoViewUtil.getMessage("labels.subject")));
            }
            // 本文が未入力の場合
            if(StringUtil.isBlank(this.memberMailBody)) {
                errors.add("memberMailBody", new ActionMessage("errors.required", SinaburoViewUtil.getMessage("labels.mailBody")));
            }
        }
        // The same array is reused for the To list and then the CC list.
        String[] mails = null;
        // 管理者宛メール送信先
        if(StringUtil.isNotBlank(this.adminNotifyMailSendTo)) {
            mails = this.adminNotifyMailSendTo.trim().split(",");
            for(String mail : mails) {
                if(!SinaburoUtil.emailCheck(mail)) {
                    // Reports the whole To string rather than the bad part. The break limits this
                    // field to one format error.
                    errors.add("adminNotifyMailSendTo", new ActionMessage("errors.email", this.adminNotifyMailSendTo));
                    break;
                }
            }
        }
        
        // CC
        if(StringUtil.isNotBlank(this.adminNotifyMailSendCc)) {
            mails = this.adminNotifyMailSendCc.trim().split(",");
            for(String mail : mails) {
                if(!SinaburoUtil.emailCheck(mail)) {
                    // Unlike the To check, this message names the single CC address that failed.
                    errors.add("adminNotifyMailSendCc", new ActionMessage("errors.email", mail));
                    break;
                }
            }
        }
        
        // 回答者宛メール  BCC
        if(StringUtil.isNotBlank(this.memberNotifyMailSendBcc)) {
            // BCC is not split on commas, so the whole value is checked as one address.
            if(!SinaburoUtil.emailCheck(this.memberNotifyMailSendBcc)) {
                errors.add("memberNotifyMailSendBcc", new ActionMessage("errors.email", this.memberNotifyMailSendBcc));
            }
        }
        
        return errors;
    }
}
