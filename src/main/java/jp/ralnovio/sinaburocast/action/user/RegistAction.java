/*
 * Handles provisional member sign-up, plus sign-up by key. regist runs registValidate; on errors
 * it returns to the form, choosing the path by device value. On success it builds a new Member:
 * the email goes into the mobile or PC field, the login ID is unique and random, the password is
 * random, and the counters are zeroed. Gender and birthday are set only for device value 1.
 * insertRegistMailSendLogic then receives the member, the address and the survey server URL, and
 * the user is redirected to registEnd. oneClick registers through memberRegisterBatchLogic using
 * the qUrlId1 parameter and maps any exception to an error message.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.exception.InvalidUrlException;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.AgtVelocityViewServlet;
import jp.ralnovio.sinaburocast.common.util.BirthdayUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.form.user.RegistForm;
import jp.ralnovio.sinaburocast.logic.MemberRegisterBatchLogic;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.MessageService;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.h2.util.StringUtils;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * 会員仮登録アクションクラス
 */
@NoLogin
public class RegistAction extends AbstractAction {

	/** ロガー */
	private final Logger logger =  Logger.getLogger(this.getClass());

	/** 自動DI:メンバーサービス */
	public MemberService memberService;

	/** 自動DI:メッセージマスタサービス */
	public MessageService messageService;

	/** 自動DI:一括会員登録ロジック */
	public MemberRegisterBatchLogic memberRegisterBatchLogic;

	/** 自動DI:スコープ */
	@Resource
	protected Map requestScope;

	/** 自動DI:リクエストフォーム */
	@ActionForm
	public RegistForm registForm;

	/**
	 * 会員仮登録画面イニシャル
	 * @return String 遷移先
	 */
	@Override
	@Execute(validator = false)
    public String index() throws IOException{ 
		//デバイス情報取得
		AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();
		// For device value 1 the form is not shown: the user is redirected to the root, and null
		// is returned so no forward follows.
		if(avvs.getDevice().equals(1)){
			redirect("/");
			return null;
		}else{
			return "/user/regist/regist.html";
		}
    }

	/**
	 * 仮登録ページメール送信実行
	 * @return String 遷移先
	 * @throws MessagingException
	 * @throws InvalidUrlException
	 */
	@Execute(validator = false)
	public String regist() throws SystemException, InvalidUrlException, MessagingException, IOException{
		
		//仮登録ページ用バリデーション
		ActionMessages errors = registValidate();
		//デバイス情報取得
		AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();
		// Validation errors go under Struts' error key for the forwarded page; device value 1
		// returns to the root and every other device returns to the registration form.
		if(!errors.isEmpty()){
			request.setAttribute("org.apache.struts.action.ERROR", errors);
			if(avvs.getDevice().equals(1)){
				return "/";
			}else{
				return "/user/regist/";
			}
		}
		Member member = new Member();

		//会員情報存在チェック
		List<Member> memberList = new ArrayList<Member>();
		// mobileAddressCheck picks which single email field receives the address, and the other
		// field stays null.
		if(SinaburoUtil.mobileAddressCheck(registForm.email)) {
			member.mbEmail = registForm.email;
		}else {
			member.pcEmail = registForm.email;
		}

		/*** ログインID・パスワード自動作成 ***/
		//ログインID作成（例：AB5679）
		String id = RandomStringUtils.randomAlphanumeric(6);
		// New 6-character alphanumeric IDs are drawn until findByLoginId returns an empty list;
		// there is no retry limit, so the loop ends only when a free ID comes up.
		while (true)
		{
			//ランダムに6桁の英数字の組み合わせでログインID作成
			//既にそのログインIDが存在しないか先にチェック
			memberList = memberService.findByLoginId(id);
			if(memberList.size() == 0) {	
				break;
			}else {
				//既に存在する場合はログインIDを再作成する
				id = RandomStringUtils.randomAlphanumeric(6);
			}
		}
		member.loginId = id;
			logger.debug(id);

		//パスワード作成（例：AB56）
		//ランダムに4桁の英数字の組み合わせでパスワード作成
		String pass = RandomStringUtils.random(4, 0, 0, true, true, null, new SecureRandom());
		// Four characters drawn with SecureRandom; with start and end 0 and both flags true, the
		// characters are ASCII letters and digits only.
		member.password = pass;

		// New members start with validFlg 1 and with pointNum, authFailNum and delFlg all 0.
		member.validFlg = 1;
		member.pointNum = 0;
		member.authFailNum = 0;
		member.delFlg = 0;
		//仮会員登録Form
		if(avvs.getDevice().equals(1)){
			member.genderCd = registForm.genderCd;
			// Month and day are left-padded to two digits, so month 3 and day 7 become 03 and 07
			// after the four-digit year.
			member.birthday = registForm.birthdayY+SinaburoUtil.LeftPadZero(registForm.birthdayM, 2) + SinaburoUtil.LeftPadZero(registForm.birthdayD, 2);
		}
		//アンケートサーバURL
		final String serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");

		try {
			//仮メール送信
			int retValue = memberService.insertRegistMailSendLogic(member,registForm.email,serverUrl);
			// A return value below 1 counts as a failed insert and goes to the 500 page.
			if (retValue < 1){
				return "/error/500.html";
			}
		}catch( MessagingException e ) {
			// A mail failure is logged, an error is attached to the email field, and the user goes
			// back to the form for their device.
			logger.warn(new StringBuilder("Mail send failed.").append(e.toString()).toString());
			this.addErrorMessage("email",SinaburoViewUtil.getMessage("errors.E055"));
			if(avvs.getDevice().equals(1)){
				return "/";
			}else{
				return "/user/regist/";
			}
		}

		// A redirect instead of a forward means that refreshing the completion page requests
		// registEnd again, not regist.
		redirect("/user/regist/registEnd");
		return null;
	}

	/**
	 * 会員登録完了画面遷移
	 * @return String 遷移先
	 * @throws IOException 
	 */
	@Execute(validator = false)
    public String registEnd() throws IOException{
        return "registEnd.html";
    }

	/**
	 * 会員仮登録画面バリデーションチェック
	 * @return ActionMessages 処理結果情報の取得
	 */
	public ActionMessages registValidate(){
		// The checks run in stages: required, character set, length, match, existing member, then
		// birthday. Each stage returns as soon as it has errors, so later stages can assume the
		// earlier ones passed.
		ActionMessages errors = new ActionMessages();

		// 入力チェック
		if(StringUtil.isBlank(registForm.email)){
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",
					SinaburoViewUtil.getMessage("labels.contractEmail"))));
		}
		if(StringUtil.isBlank(registForm.email1)){
			errors.add("email1", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",
					SinaburoViewUtil.getMessage("labels.contractEmail1"))));
		}
		// 入力項目無い時は後のチェックは行わない
		if (!errors.isEmpty()) {
			return errors;
		}
		
		// 文字種チェック 半角英数字記号
		if(!registForm.email.matches("^[!-~]+@[!-~]+$")){
			// The pattern allows printable ASCII without spaces on each side of an @; because @ is
			// itself in that range, a value such as a@b@c also matches.
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",
					SinaburoViewUtil.getMessage("labels.contractEmail"))));
		}
		// 文字種チェック 半角英数字記号
		if(!registForm.email1.matches("^[!-~]+@[!-~]+$")){
			// The error for email1 is stored under the "email" key, like the length error below.
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",
					SinaburoViewUtil.getMessage("labels.contractEmail1"))));
		}
		// 文字種に問題ある時は後のチェックは行わない
		if (!errors.isEmpty()) {
			return errors;
		}
		
		// 文字数チェック
		if(!GenericValidator.maxLength(registForm.email, 64)){
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.maxlength",
					SinaburoViewUtil.getMessage("labels.contractEmail"),"64")));
		}
		// 文字数チェック
		if(!GenericValidator.maxLength(registForm.email1, 64)){
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.maxlength",
					SinaburoViewUtil.getMessage("labels.contractEmail1"),"64")));
		}
		// 文字数に問題ある時は後のチェックは行わない
		if (!errors.isEmpty()) {
			return errors;
		}
		
		// 相関チェック
		if(!StringUtils.equals(registForm.email, registForm.email1)){
			// The two addresses are compared only after both have passed the format and length
			// checks.
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.E008")));
			return errors;
		}

		// 存在チェック
		Member memberInfo = null;
		// This uses the same mobile/PC split as regist, so the duplicate search looks in the field
		// where the address would be saved.
		if(SinaburoUtil.mobileAddressCheck(registForm.email)) {
			memberInfo =memberService.findByMoEmail(registForm.email);
		}
		else{
			memberInfo = memberService.findByPcEmail(registForm.email);
		}

		if (memberInfo != null){
			errors.add("email", new ActionMessage(SinaburoViewUtil.getMessage("errors.E009")));
			return errors;
		}
		//バリデーションチェック(誕生日)
		AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();
		// Birthday is checked only for device value 1, which is also the only case where regist
		// stores it.
		if(!avvs.getDevice().equals(1)){
			return errors;
		}
		String data = registForm.birthdayY + registForm.birthdayM +registForm.birthdayD;
		// The raw parts joined have to be 1 to 10 characters long; for example, a 4-digit year
		// with month 3 and day 7 gives 6 characters and is padded to 8 for parsing. An empty join
		// gives a required error, and anything longer than 10 ends with no birthday error.
		if (data.length() > 0 && data.length() < 11) {
			data = registForm.birthdayY + SinaburoUtil.LeftPadZero(registForm.birthdayM, 2) + SinaburoUtil.LeftPadZero(registForm.birthdayD, 2);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Strict parsing makes impossible values such as month 13 or day 32 throw
			// ParseException instead of rolling over into the next month.
			sdf.setLenient(false); // 厳密な日付チェック
			try {
				sdf.parse(data);
				// Failing the age check is turned into an ExpectedException, which the second
				// catch reports as a birthday error.
				if(BirthdayUtil.isLessAgeRestriction(data)){
					throw new ExpectedException("Less than 16 years old");
				}
			} catch (ParseException e) {
				errors.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.invalid",SinaburoViewUtil.getMessage("labels.birthDay"))));
				return errors;
			} catch (ExpectedException e) {
				errors.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.E054")));
				return errors;
			}
		}else if(data.length()==0){
			errors.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.birthDay"))));
			return errors;
		}
		return errors;
	}

	/**
	 * ワンクリック登録実行
	 * @return String 遷移先
	 */
	@Execute(validator = false)
    public String oneClick(){

    	try {
			String registerKey = request.getParameter("qUrlId1");

			Member member = memberRegisterBatchLogic.registByKey(registerKey);

			// The registered member is passed to the completion view as the request attribute
			// "member".
			request.setAttribute("member", member);
		} catch (Exception e) {
			// メッセージとエラー画面に遷移
			if (e instanceof ExpectedException) {
				// An ExpectedException carries its own message key for the user; any other
				// exception is logged with its stack trace and mapped to the generic E000 message.
				request.setAttribute("errMsg", SinaburoViewUtil.getMessage(((ExpectedException) e).getCode()));
			} else {
				logger.error("oneClick register error. ", e);
				request.setAttribute("errMsg", SinaburoViewUtil.getMessage("errors.E000"));
			}
			return "/error/errorMsg.html";
		}

        return "/user/regist/oneClickRegistEnd.html";
    }

}
