/*
 * Runs the admin mail-composing flow: index or copyMail fills the input form, saveMail stores a
 * draft, confirm validates it and parks the form in the session, and regist reads the form back to
 * store or dispatch the mail. confirm saves a Struts transaction token that regist consumes, so
 * regist must follow confirm, and a repeated submit goes to the double-action page. sendType "1"
 * ties a mail to a survey id and a recipient file, and any other value ties it to a delivery
 * group. deliveryTargetMethod "0" marks a scheduled mail that is only stored; other values hand
 * the recipient list to the service.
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
import jp.ralnovio.sinaburocast.common.util.velocity.VelocityTool;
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
 * メール配信登録
 */
public class MailRegistAction  extends AbstractAction {

	/**
	 * Logger keyed on the runtime class; it is only used to record failed test sends.
	 */
	private final Logger logger = Logger.getLogger(this .getClass());

	/**
	 * メール入力フォーム
	 */
	@ActionForm
	public MailRegistForm mailRegistForm;

	/**
	 * The service fields are public and are never assigned in this class, so they rely on the
	 * container to inject them.
	 */
	public DeliveryGroupService deliveryGroupService;

	public DeliveryGroupMemberService deliveryGroupMemberService;

	public EnqueteMailService enqueteMailService;

	public EnqueteService enqueteService;

	/**
	 * Holds the per-mail addresses read from an uploaded file; regist uses it only for scheduled
	 * survey mails.
	 */
	public EnqueteMailAddressTmpService enqueteMailAddressTmpService;

	/**
	 * リクエストスコープ
	 */
	@SuppressWarnings("rawtypes")
	@Resource
	protected Map requestScope;

	/**
	 * 初期処理
	 * @return
	 */
	@Override
	@Execute(validator=false)
	public String index() {

		// メール作成画面のプルダウン生成
		List<DeliveryGroup> deliveryGroupList=deliveryGroupService.findAllOrderById();
		// The group list is kept in the session rather than the request, so the pull-down stays
		// filled when validation returns the user to the input page.
		session.setAttribute("deliveryGroupList", deliveryGroupList);

		// Pre-fills the sender from the property email.sender.address; copyMail and
		// mailConfirmPopup do the same.
		mailRegistForm.sender=PropertyUtil.getProperty("email.sender.address");

		return "/admin/mail/mailInput.html";
	}

	/**
	 * クリップボードセット処理
	 * @return
	 */
	@Execute(validator=false)
	public String setClipboard(){

		//クリップボードにセット
		VelocityTool.setClipboardString(new StringBuilder().append("%").append(mailRegistForm.clipboard).append("%").toString());

		// Before the popup is shown, the clipboard text is wrapped in percent signs, so a value
		// name is stored as %name%.
		return "/admin/mail/popup.html";
	}

	/**
	 * テストアドレスへメールを送信
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	@Execute(validator=true,input="/admin/mail/mailInput.html")
	public String testMailSend() throws UnsupportedEncodingException, MessagingException {

		// This runs only after framework validation against the input page. A MessagingException
		// is caught, so the admin sees E055 on the testMail field instead of an error page. An
		// UnsupportedEncodingException is not caught and propagates.
		try{
			//テストアドレスへメール送信
			MailUtil.send(mailRegistForm.testMail,mailRegistForm.subject,mailRegistForm.mailBody);
		} catch (MessagingException e) {
			logger.warn("Mail send failed." + e.toString());
			addErrorMessage("testMail", SinaburoViewUtil.getMessage("errors.E055"));
			return "/admin/mail/mailInput.html";

		}

		// Success and failure both return to the input page with the form unchanged.
		return "/admin/mail/mailInput.html";
	}


	/**
	 *  一時保存
	 * @return mailInput
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	@Execute(validator=false)
	@OperationHistoryAno(operationTypeId=0,target="メール一時保存",detail="一時保存",  screenId="CMS0002")
	public String saveMail() throws UnsupportedEncodingException, MessagingException{

		//アンケート選択の場合
		if(mailRegistForm.sendType.equals("1")){

			//対象アンケートが設定されていない場合
			if(mailRegistForm.enqueteId.equals("")){

				// Each check reuses any ActionMessages already stored in the request under
				// Globals.ERROR_KEY and creates one only when none is there, so messages from
				// earlier steps are kept.
				ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (errors == null) {
					errors = new ActionMessages();
				}
				errors.add("enqueteId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E064")));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/mail/mailInput.html";

			// 整数チェック
			}else if(!GenericValidator.isInt(mailRegistForm.enqueteId)){

				// A non-empty but non-numeric id such as 12a is rejected here, before
				// Integer.parseInt is reached.
				ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (errors == null) {
					errors = new ActionMessages();
				}
				errors.add("enqueteId", new ActionMessage(SinaburoViewUtil.getMessage("errors.integer",
						SinaburoViewUtil.getMessage("labels.enqueteId"))));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/mail/mailInput.html";

			// アンケートID存在チェック
			}else{
				// This point is only reached with a valid integer id; a survey that does not exist
				// is reported as E063, and nothing is saved.
				Enquete enquete=enqueteService.findById(Integer.parseInt(mailRegistForm.enqueteId));

				if(enquete==null){

					ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (errors == null) {
						errors = new ActionMessages();
					}
					errors.add("enqueteId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E063")));
					request.setAttribute(Globals.ERROR_KEY, errors);
					return "/admin/mail/mailInput.html";

				}
			}

		}else{

			//配信先グループが設定されていない場合
			if(mailRegistForm.deliveryGroupId.equals("")){

				// For group sends only emptiness is checked here; the id is parsed later, when the
				// entity is built.
				ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (errors == null) {
					errors = new ActionMessages();
				}
				errors.add("deliveryGroupId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E032")));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/mail/mailInput.html";
			}
		}

		// From here the entity is built straight from the form, because this action turns off the
		// framework validator and only the checks above have run.
		AdminUser adminUser=getAdmin();

		//インスタンス生成
		EnqueteMail enqueteMail=new EnqueteMail();

		//ステータス
		enqueteMail.status=Integer.parseInt(mailRegistForm.status);

		//件名
		enqueteMail.subject=mailRegistForm.subject;

		//アンケートIDか配信先グループID
		if(!mailRegistForm.sendType.equals("1")){
			// Only one of deliveryGroupId and enqueteId is set, chosen by sendType; the other
			// stays unset on the new entity.
			enqueteMail.deliveryGroupId=Integer.parseInt(mailRegistForm.deliveryGroupId);
		}else{
			enqueteMail.enqueteId=Integer.parseInt(mailRegistForm.enqueteId);
		}

		//メール本文
		enqueteMail.mailBody=mailRegistForm.mailBody;

		//配信調整のタイプ
		enqueteMail.deliveryTargetType=mailRegistForm.deliveryTargetType;

		//配信タイプ
		enqueteMail.deliveryTargetMethod=mailRegistForm.deliveryTargetMethod;

		//配信日時
		enqueteMail.deliveryDate=SinaburoUtil.convertStringToTimestamp(mailRegistForm.deliveryDate +" "+ mailRegistForm.deliveryHour
				+ ":" +mailRegistForm.deliveryMin +":00","yyyy/MM/dd HH:mm:ss");
		// With no id in the form, the draft is inserted and the new id is written back to the
		// form, so the next save from the same screen updates it instead of inserting again.
		Integer enqueteMailId=null;
		//IDが空欄の場合insert
		if(StringUtil.isBlank(mailRegistForm.enqueteMailId)){
			enqueteMailId=enqueteMailService.insertEnqueteMail(enqueteMail,adminUser.loginId);
			mailRegistForm.enqueteMailId=String.valueOf(enqueteMailId);
		//IDが指定されている場合update
		}else{
			// An update copies version, insert date and inserting user from the stored row, so the
			// creation fields are kept when the rest of the row is rewritten.
			EnqueteMail info=enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));

			enqueteMail.enqueteMailId=Integer.parseInt(mailRegistForm.enqueteMailId);
			enqueteMail.version=info.version;
			//登録日時と登録ユーザ
			enqueteMail.insertDate=info.insertDate;
			enqueteMail.insId=info.insId;

			enqueteMailService.update(enqueteMail,adminUser.loginId);
			// Writes back the stored row's id, which was looked up with the id parsed from the
			// form.
			mailRegistForm.enqueteMailId=String.valueOf(info.enqueteMailId);

		}

		return "/admin/mail/mailInput.html";
	}

	/**
	 * 確認画面へ遷移
	 * @return mailConfirm
	 */
	@Execute(validator=true,input="/admin/mail/mailInput.html",validate="validate")
	public String confirm(){

		// regist checks and clears the token saved here; it is saved before the checks below, so
		// even a rejected confirm replaces any earlier token.
		TokenProcessor.getInstance().saveToken(request);

		//配信予定日時に日付が入っていたら書式チェックをする。入っていなければしない。
		if(StringUtil.isNotBlank(mailRegistForm.deliveryDate)
				&&!SinaburoUtil.checkDate(mailRegistForm.deliveryDate)) {
			// 日付の書式チェック
			ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
			if (errors == null) {
				errors = new ActionMessages();
			}
			// A malformed delivery date adds three messages, E033 and two continuation keys, each
			// under its own property name.
			errors.add("deliveryDate", new ActionMessage(SinaburoViewUtil.getMessage("errors.E033")));
			errors.add("deliveryDate_1", new ActionMessage(SinaburoViewUtil.getMessage("errors.E033_1")));
			errors.add("deliveryDate_2", new ActionMessage(SinaburoViewUtil.getMessage("errors.E033_2")));

			request.setAttribute(Globals.ERROR_KEY, errors);
			return "/admin/mail/mailInput.html";
		}

		//配信設定が"0"の場合現在日時と比較
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			// Joins the date as typed, the hour passed through LeftPadZero with width 2, and the
			// minute as typed, giving a string in the yyyy/MM/ddHHmm pattern; any compare result
			// other than 1 is rejected with E030.
			String strTime=mailRegistForm.deliveryDate+SinaburoUtil.LeftPadZero(mailRegistForm.deliveryHour, 2)+mailRegistForm.deliveryMin;
			if(SinaburoUtil.strDateCompare(strTime, "yyyy/MM/ddHHmm")!=1){
				ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (errors == null) {
					errors = new ActionMessages();
				}
				errors.add("deliveryDate", new ActionMessage(SinaburoViewUtil.getMessage("errors.E030")));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/mail/mailInput.html";
			}
		}

		// アンケートIDチェック。アンケートが見つからなければ、メールは作成できない。
		if(mailRegistForm.sendType.equals("1")){
			// In the survey branch, a survey that does not exist is reported as E063 before the
			// confirm page is reached.
			Enquete enquete=enqueteService.findById(Integer.parseInt(mailRegistForm.enqueteId));

			if(enquete==null){

				ActionMessages errors = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (errors == null) {
					errors = new ActionMessages();
				}
				errors.add("enqueteId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E063")));
				request.setAttribute(Globals.ERROR_KEY, errors);
				return "/admin/mail/mailInput.html";

			}
			mailRegistForm.enqueteName=enquete.enqueteName;
			// For survey mails the group label shown on the confirm page is the fixed text ファイル,
			// since recipients come from a file.
			mailRegistForm.groupName="ファイル";
		}else{
			// For group mails the confirm page shows the group name looked up by id.
			DeliveryGroup deliveryGroup=deliveryGroupService.findById(Integer.parseInt(mailRegistForm.deliveryGroupId));
			mailRegistForm.groupName=deliveryGroup.deliveryGroupName;
		}

		// regist and back read the form from this session attribute, so the confirmed values
		// survive the round trip through the confirm page.
		session.setAttribute("mailRegistForm",mailRegistForm);
		return "/admin/mail/mailConfirm.html";
	}

	/**
	 * 登録処理
	 * @return mailRegist
	 * @throws Exception
	 */
	@Execute(validator=false)
	@OperationHistoryAno(operationTypeId=0,target="メール登録",detail="登録",  screenId="CMS0004")
	public String regist() throws Exception{

		// Replaces the request-bound form with the one stored by confirm, so every value used
		// below is the one shown on the confirm page, not whatever this request posted.
		mailRegistForm=(MailRegistForm)session.getAttribute("mailRegistForm");

		// 二重送信の場合
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
			// isTokenValid with reset true clears the session token, so a second post of the same
			// confirm page fails here.
			return "/error/admin/doubleAction.html";
		}

		AdminUser adminUser=getAdmin();

		//インスタンス生成
		EnqueteMail enqueteMail=new EnqueteMail();

		//配信タイプが"0"の場合ステータス0、その他は1
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			// Unlike saveMail, status is derived from the delivery method instead of read from the
			// form: method "0" gives 0 and any other value gives 1.
			enqueteMail.status=0;
		}else{
			enqueteMail.status=1;
		}

		//件名
		enqueteMail.subject=mailRegistForm.subject;

		//アンケートIDか配信先グループID
		if(mailRegistForm.sendType.equals("1")){
			enqueteMail.enqueteId=Integer.parseInt(mailRegistForm.enqueteId);
		}else{
			enqueteMail.deliveryGroupId=Integer.parseInt(mailRegistForm.deliveryGroupId);
		}

		//メール本文
		enqueteMail.mailBody=mailRegistForm.mailBody;

		//配信調整のタイプ
		enqueteMail.deliveryTargetType=mailRegistForm.deliveryTargetType;

		//配信タイプ
		enqueteMail.deliveryTargetMethod=mailRegistForm.deliveryTargetMethod;

		//配信日時
		enqueteMail.deliveryDate=SinaburoUtil.convertStringToTimestamp(mailRegistForm.deliveryDate +" "+ mailRegistForm.deliveryHour
				+ ":" +mailRegistForm.deliveryMin +":00","yyyy/MM/dd HH:mm:ss");

		// 回答urlの取得
		String serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");

		//配信設定が"0"の場合
		if(mailRegistForm.deliveryTargetMethod.equals("0")){
			// On the scheduled path the mail is inserted or updated as in saveMail, and the send
			// logic is not called.
			Integer enqueteMailId=null;
			//メールIDが空欄の場合は、insert.それ以外の場合は、update

			if(StringUtil.isBlank(mailRegistForm.enqueteMailId)){
				enqueteMailId=enqueteMailService.insertEnqueteMail(enqueteMail,adminUser.loginId);
			}else{
				// As in saveMail, the update keeps version, insert date and inserting user from
				// the stored row; enqueteMailId also keys the address replacement below.
				EnqueteMail info=enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));
				enqueteMailId=Integer.parseInt(mailRegistForm.enqueteMailId);
				enqueteMail.enqueteMailId=Integer.parseInt(mailRegistForm.enqueteMailId);
				enqueteMail.version=info.version;
				//登録日時と登録ユーザ
				enqueteMail.insertDate=info.insertDate;
				enqueteMail.insId=info.insId;

				enqueteMailService.update(enqueteMail,adminUser.loginId);
			}

			//ファイルの場合メールアドレスを保存
			if(mailRegistForm.sendType.equals("1")){
				// ファイル読み込み
				List<DeliveryGroupMember> list = enqueteMailService.fileRead(mailRegistForm.file);
				// For file sends, deleteInsert replaces the stored addresses for this mail id with
				// the recipient list parsed from the uploaded file.
				enqueteMailAddressTmpService.deleteInsert(enqueteMailId,list,adminUser.loginId);
			}

		//"0"以外
		}else{

			// On the immediate path an existing id is carried onto the entity; version and
			// creation fields are not copied here.
			if(!StringUtil.isBlank(mailRegistForm.enqueteMailId)){
				enqueteMail.enqueteMailId=Integer.parseInt(mailRegistForm.enqueteMailId);
			}

			// Recipients come from the uploaded file for survey mails, and otherwise from the
			// group's members queried with a null second argument. The list, login id and
			// ENQUETE_SERVER_URL value then go to the service together.
			List<DeliveryGroupMember> list = null;

			//送信先がファイルの場合。
			if(mailRegistForm.sendType.equals("1")){
				// ファイル読み込み
				list = enqueteMailService.fileRead(mailRegistForm.file);
			} else {
				// 配信先グループのメンバーを取得する。
				list = deliveryGroupMemberService.findAllOrderByIdAllList(enqueteMail.deliveryGroupId,null);
			}

			//ロジックへ
			enqueteMailService.insertRegistMailSendLogic(enqueteMail,adminUser.loginId,serverUrl,list);
		}


		return "/admin/mail/mailRegist.html";
	}

	/**
	 * 入力画面へ戻る
	 * @return mailInput
	 */
	@Execute(validator=false)
	public String back() {

		// Restores the form saved by confirm, so the input page shows the values the user had
		// entered.
		mailRegistForm=(MailRegistForm)session.getAttribute("mailRegistForm");

		return "/admin/mail/mailInput.html";
	}


	/**
	 * メール入力画面。
	 * 選択されたメールのコピーを作成
	 * @return
	 */
	@Execute(validator=false)
	public String copyMail() {

		// Prepares the input page as index does, then loads the chosen mail by the id posted in
		// the form.
		List<DeliveryGroup> deliveryGroupList=deliveryGroupService.findAllOrderById();
		session.setAttribute("deliveryGroupList", deliveryGroupList);

		mailRegistForm.sender=PropertyUtil.getProperty("email.sender.address");

		EnqueteMail info=enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));

		// The id is cleared so that a later saveMail inserts a new mail instead of updating the
		// source; it is cleared again before returning.
		mailRegistForm.enqueteMailId=null;
		mailRegistForm.status  = info.status.toString();
		mailRegistForm.subject= info.subject;

		//選ばれたほうを選択
		if(info.enqueteId!=null){
			mailRegistForm.enqueteId=info.enqueteId.toString();
			// sendType is inferred from which id the stored mail carries: a survey id gives "1",
			// and otherwise the group id is used with "0".
			mailRegistForm.sendType="1";
		}else{
			mailRegistForm.deliveryGroupId=info.deliveryGroupId.toString();
			mailRegistForm.sendType="0";
		}

		mailRegistForm.mailBody=info.mailBody;

		//配信タイプ
		mailRegistForm.deliveryTargetType=info.deliveryTargetType;
		mailRegistForm.deliveryTargetMethod=info.deliveryTargetMethod;


		//配信予定日時
		if(!StringUtil.isBlank(info.deliveryTargetMethod)){
			if(info.deliveryTargetMethod.equals("0")){
				// Only scheduled mails get their date fields restored. Timestamp.toString yields
				// yyyy-mm-dd hh:mm:ss.fffffffff, so characters 0 to 9 give the date with dashes
				// turned into slashes, 11 to 12 give the hour and 14 to 15 the minute.
				String strdate=info.deliveryDate.toString();

				mailRegistForm.deliveryDate=strdate.substring(0, 10).replace("-", "/");
				mailRegistForm.deliveryHour=strdate.substring(11, 13);
				mailRegistForm.deliveryMin=strdate.substring(14,16);

			}
		}

		mailRegistForm.enqueteMailId=null;

		return "/admin/mail/mailInput.html";
	}

	/**
	 * メール確認ポップアップ
	 * @return
	 */
	@Execute(validator=false)
	public String mailConfirmPopup(){

		// Builds a read-only preview of a stored mail; the group is looked up with findByIdName,
		// and a group that is not found leaves groupName null.
		DeliveryGroup deliveryGroup=new DeliveryGroup();
		mailRegistForm.sender=PropertyUtil.getProperty("email.sender.address");

		EnqueteMail info=enqueteMailService.findById(Integer.parseInt(mailRegistForm.enqueteMailId));

		mailRegistForm.enqueteMailId=null;
		mailRegistForm.status  = info.status.toString();
		mailRegistForm.subject= info.subject;

		//選ばれたほうを選択
		if(info.enqueteId!=null){
			mailRegistForm.enqueteId=info.enqueteId.toString();
			// Survey mails show the fixed label ファイル as the group name, together with the survey's
			// name.
			Enquete enquete=enqueteService.findById(Integer.parseInt(mailRegistForm.enqueteId));
			mailRegistForm.sendType="1";
			mailRegistForm.groupName="ファイル";
			mailRegistForm.enqueteName=enquete.enqueteName;
		}else{
			mailRegistForm.deliveryGroupId=info.deliveryGroupId.toString();
			deliveryGroup=deliveryGroupService.findByIdName(Integer.parseInt(mailRegistForm.deliveryGroupId));
			mailRegistForm.sendType="0";

			if(deliveryGroup==null){
				mailRegistForm.groupName=null;
			}else{
				mailRegistForm.groupName=deliveryGroup.deliveryGroupName;
			}
		}

		mailRegistForm.mailBody=info.mailBody;

		//配信タイプ
		mailRegistForm.deliveryTargetType=info.deliveryTargetType;
		mailRegistForm.deliveryTargetMethod=info.deliveryTargetMethod;


		//配信予定日時
		if(!StringUtil.isBlank(info.deliveryTargetMethod)){
			if(info.deliveryTargetMethod.equals("0")){
				String strdate=info.deliveryDate.toString();

				mailRegistForm.deliveryDate=strdate.substring(0, 10).replace("-", "/");
				mailRegistForm.deliveryHour=strdate.substring(11, 13);
				mailRegistForm.deliveryMin=strdate.substring(14,16);

			}
		}

		mailRegistForm.enqueteMailId=null;

		return "/admin/mail/mailConfirmPopup.html";
	}
}
