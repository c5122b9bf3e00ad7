/*
 * Runs the member basic-info edit flow. index loads the logged-in member from the database into
 * the form and puts the prefecture list and the current year in the session. confirm validates the
 * edited form, stopping at the first error, then saves a token and stores the form in the session
 * as "userEditFormInfo". back and editRegist both read the form back from there; editRegist checks
 * the token, copies the form onto the session member and updates it. addrSearch and
 * addrSearchUseMb look up addresses by zip code: the first lists candidates for a search page, and
 * the second fills in the form's address fields directly.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Postalcode;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.form.user.UserEditForm;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PostalcodeService;
import jp.ralnovio.sinaburocast.service.PrefectureService;

import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.RequestUtil;

/**
 * 基本情報修正画面のアクションクラス
 */
public class UserEditAction extends AbstractAction {
	private final Logger logger = Logger.getLogger(getClass());//ログ
	/**
	 * Member lookups by id, PC address, mobile address and login id for the uniqueness checks,
	 * plus the final update.
	 */
	public MemberService memberService;//メンバーサービス
	public PrefectureService prefectureService;//都道府県
	public PostalcodeService postalcodeService;//住所検索
	/**
	 * ユーザー情報フォーム
	 */
	@ActionForm
	public UserEditForm userEditForm;

	/**
	 * 初期表示画面の場合
	 * @return　基本情報修正画面
	 * @throws ParseException
	 */
	@Override
	@Execute(validator = false)
	public String index() throws ParseException {
		// Only memberId is taken from the session member; every other value is reloaded from the
		// database, so the form shows what is currently stored.
		Member memberInfoSession = getMember();
		Integer memberId = memberInfoSession.memberId;
		Member memberInfo = memberService.findById(memberId);
		userEditForm.loginId = memberInfo.loginId;
		userEditForm.firstName = memberInfo.firstName;
		userEditForm.lastName = memberInfo.lastName;
		userEditForm.firstNameKana = memberInfo.firstNameKana;//カナ
		userEditForm.lastNameKana = memberInfo.lastNameKana;//カナ
		userEditForm.pcEmail = memberInfo.pcEmail;
		userEditForm.mbEmail = memberInfo.mbEmail;
		// The stored password goes into both fields so the match check in confirm passes unless
		// the user edits one of them.
		userEditForm.password = memberInfo.password;
		userEditForm.password2 = memberInfo.password;
		userEditForm.zipCode = memberInfo.zipCode;
		userEditForm.prefectureId = String.valueOf(memberInfo.prefectureId);
		userEditForm.cityName = memberInfo.cityName;
		userEditForm.areaName = memberInfo.areaName;
		userEditForm.buildingName = memberInfo.buildingName;
		userEditForm.genderCd = String.valueOf(memberInfo.genderCd);//性別
		userEditForm.telNo = memberInfo.telno;//電話番号
		// birthday is read as yyyyMMdd, and parseInt drops the leading zero of month and day:
		// "19850307" gives "1985", "3" and "7".
		if(StringUtil.isBlank(memberInfo.birthday) == false){
			userEditForm.birthdayY = memberInfo.birthday.substring(0,4);
			userEditForm.birthdayM = String.valueOf(Integer.parseInt(memberInfo.birthday.substring(4,6)));
			userEditForm.birthdayD = String.valueOf(Integer.parseInt(memberInfo.birthday.substring(6,8)));
		}else{
			// Empty strings here make the concatenated birthday in confirm zero-length, so its
			// date check is skipped.
			userEditForm.birthdayY = "";
			userEditForm.birthdayM = "";
			userEditForm.birthdayD = "";
		}
		//都道府県
		List<Prefecture> prefectureList = new ArrayList<Prefecture>();
		prefectureList = prefectureService.findAllOrderById();
		// The list is kept in the session rather than the request, so later requests on this page,
		// such as addrSearchUseMb, can render the prefecture select from it.
		session.setAttribute("prefectureList", prefectureList);
		//生年月日
		String yy = SinaburoUtil.getTimeStringAs("yyyy");//起動時の年
		// The current year is stored as an Integer, not as the formatted string.
		session.setAttribute("birthYYYY", Integer.parseInt(yy));
		return "/user/userEdit/uEdit.html";
	}

	/**
	 * 住所検索ボタンがクリックされた時
	 * @return　住所検索画面
	 */
	@Execute(validator = false)
	public String addrSearch(){
		//郵便番号判定
		String zipCode = userEditForm.zipCode;
		List<Postalcode> postalcodeList = new ArrayList<Postalcode>();
		// Zip codes shorter than three characters store null instead of querying: "27" gives null,
		// while "272" is passed to the service.
		if(zipCode.length() < 3){
			postalcodeList = null;
		}else{
			postalcodeList = postalcodeService.findTestListByName(zipCode);
		}
		// The result goes through the session to the address search page.
		session.setAttribute("postalcodeList", postalcodeList);
		return "/user/userEdit/addrSrch.html";
	}

	/**
	 * 携帯フロント向け住所検索
	 * @return 基本情報修正画面
	 */
	@Execute(validator = true, input ="/user/userEdit/uEdit.html")
	public String addrSearchUseMb() {
		List<Prefecture> prefectureList = new ArrayList<Prefecture>();
		//都道府県ループの値を渡す処理画面からselect.option用にきている
		prefectureList = prefectureService.findAllOrderById();
		session.setAttribute("prefectureList", prefectureList);

		// validator is true, so this runs only after form validation passes; otherwise the edit
		// page is shown with the errors.
		Postalcode postalcode = postalcodeService.findAddressByZipCode(userEditForm.zipCode);
		// With no match, prefecture, city and area are cleared so an earlier address is not left
		// beside the new zip code.
		if (postalcode == null) {
			userEditForm.prefectureId = null;
			userEditForm.cityName = null;
			userEditForm.areaName = null;
		} else {
			// The prefecture id comes from the related prefecture1 entity and is turned into a
			// String for the form.
			userEditForm.prefectureId = String.valueOf(postalcode.prefecture1.prefectureId);
			userEditForm.cityName = postalcode.city;
			userEditForm.areaName = postalcode.area;
		}
		//入力位置が違う建物名は忘れずに消す
		userEditForm.buildingName = null;
		return "/user/userEdit/uEdit.html";
	}

	/**
	 * 変更内容確認ボタンがクリックされた時
	 * @return　基本情報修正確認画面
	 */
	@Execute(validator = true, input = "/user/userEdit/uEdit.html")
	public String confirm(){
		// The session member holds the values of the last login or update; each uniqueness check
		// below runs only when the form value differs from it, so a member keeping their own
		// address or id is not matched against their own row.
		Member memberInfoSession = getMember();
		Member memberInfo = null;
		//メールアドレス 必須入力判定
		if(StringUtil.isBlank(userEditForm.pcEmail) && StringUtil.isBlank(userEditForm.mbEmail)){
				// Errors are appended to any ActionMessages already in the request under
				// Globals.ERROR_KEY, so earlier messages are kept; this pattern repeats for every
				// check below, and each returns to the edit page at the first failure.
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			    }
				aml.add("Email", new ActionMessage(SinaburoViewUtil.getMessage("errors.E010")));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
		}
		//携帯メールアドレスのチェック
		if(! StringUtil.isBlank(userEditForm.mbEmail) && SinaburoUtil.mobileAddressCheck(userEditForm.mbEmail) == false) {
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			    }
				aml.add("mbEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",SinaburoViewUtil.getMessage("labels.mbMail"))));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
		}
		//PCメールアドレスのチェックと存在チェック
		if(!(userEditForm.pcEmail.trim().equals(memberInfoSession.pcEmail)) && !StringUtil.isBlank(userEditForm.pcEmail)) {
			// The PC field rejects any address that passes the mobile check.
			if(SinaburoUtil.mobileAddressCheck(userEditForm.pcEmail)){
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			     }
				aml.add("pcEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",SinaburoViewUtil.getMessage("labels.pcMail"))));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
			}
			// Another member already holding this PC address gives E014.
			memberInfo = memberService.findByPcEmail(userEditForm.pcEmail);
			if(memberInfo != null){
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			    }
				aml.add("pcEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E014")));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
			}
		}
		//MBメールアドレスの存在チェック
		if (!(userEditForm.mbEmail.trim().equals(memberInfoSession.mbEmail)) && !StringUtil.isBlank(userEditForm.mbEmail)) {
			// Another member already holding this mobile address gives E015.
			memberInfo = memberService.findByMoEmail(userEditForm.mbEmail);
			if(memberInfo != null){
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			    }
				aml.add("mbEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E015")));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
			}
		}
		//ユーザーID のダブりチェック
		if(! (userEditForm.loginId.trim().equals(memberInfoSession.loginId))){
			// Another member already holding this login id gives E016.
			memberInfo = memberService.findByUserId(userEditForm.loginId);
			if(memberInfo != null){
				ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
				if (aml == null) {
					aml = new ActionMessages();
			    }
				aml.add("loginId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E016")));
				request.setAttribute(Globals.ERROR_KEY,aml);
				return "/user/userEdit/uEdit.html";
			}
		}
		//パスワードの一致処理
		if (!(userEditForm.password.trim().equals(userEditForm.password2.trim()))) {
			ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
			if (aml == null) {
				aml = new ActionMessages();
		    }
			aml.add("password", new ActionMessage(SinaburoViewUtil.getMessage("errors.E011")));
			request.setAttribute(Globals.ERROR_KEY,aml);
			return "/user/userEdit/uEdit.html";
		}
		//都道府県名の設定 プリフェクチャーＩＤで
		if(!StringUtil.isBlank(userEditForm.prefectureId)) {
			Prefecture prefectureInfo = prefectureService.findById(Integer.parseInt(userEditForm.prefectureId));
			if(prefectureInfo != null){
				userEditForm.prefectureName = prefectureInfo.prefecture;
			}
		}
		//生年月日チェック
		String birthday = userEditForm.birthdayY+userEditForm.birthdayM+userEditForm.birthdayD;
		if(birthday.length()>0 && birthday.length()<11) {
				//一つでも入力されていた場合
				//ゼロ埋め
				birthday = userEditForm.birthdayY+SinaburoUtil.LeftPadZero(userEditForm.birthdayM,2)
						+SinaburoUtil.LeftPadZero(userEditForm.birthdayD,2);
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                //日付/時刻解析を厳密に行うかどうかを設定します
                //これがfalseだと日付/時刻の解析を厳密に行います
				format.setLenient(false);
				try {
				    format.parse(birthday);
				} catch (ParseException e) {
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.invalid",SinaburoViewUtil.getMessage("labels.birthDay"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
				}
		}
		//ポイントチェックの判定(セッションから取得)
		Boolean flg = (Boolean) session.getAttribute("pointCheckFlg");
		flg = flg == null ? false : flg;
		//ポイント(PC)登録がはいっている時は必須項目で
		if(flg){
			//郵便番号 必須入力判定
			if(StringUtil.isBlank(userEditForm.zipCode)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("zipCode", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.zipCode"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//都道府県番号
			if(StringUtil.isBlank(userEditForm.prefectureId)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("prefectureId", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.prefectureId"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}

			//市区町村名
			if(StringUtil.isBlank(userEditForm.cityName)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("cityName", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.cityName"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//地区名
			if(StringUtil.isBlank(userEditForm.areaName)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("areaName", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.areaName"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//電話
			if(StringUtil.isBlank(userEditForm.telNo)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("telNo", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.telNo"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//名前
			if(StringUtil.isBlank(userEditForm.firstName)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("firstName", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.firstName"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//名字
			if(StringUtil.isBlank(userEditForm.lastName)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("firstName", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.lastName"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//名前カナ
			if(StringUtil.isBlank(userEditForm.firstNameKana)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("firstNameKana", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.firstKana"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//名字カナ
			if(StringUtil.isBlank(userEditForm.lastNameKana)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("firstNameKana", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.lastKana"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//性別
			if(StringUtil.isBlank(userEditForm.genderCd)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("genderCd", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.genderCd"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
			//誕生日
			if(StringUtil.isBlank(userEditForm.birthdayY) || StringUtil.isBlank(userEditForm.birthdayM) || StringUtil.isBlank(userEditForm.birthdayD)){
					ActionMessages aml = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
					if (aml == null) {
						aml = new ActionMessages();
				    }
					aml.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.required",SinaburoViewUtil.getMessage("labels.birthDay"))));
					request.setAttribute(Globals.ERROR_KEY,aml);
					return "/user/userEdit/uEdit.html";
			}
		}
		//トークン生成
		TokenProcessor.getInstance().saveToken(request);
		// back and editRegist rebuild the form from this session copy, not from their own request.
		session.setAttribute("userEditFormInfo", userEditForm);
		// The flag is cleared once confirm succeeds, so it applies to a single pass through the
		// flow.
		session.setAttribute("pointCheckFlg", false);
		return "/user/userEdit/uEditConfirm.html";
	}

	/**
	 * 修正ボタンがクリックされた時
	 * @return　基本情報修正画面
	 */
	@Execute(validator = false)
	public String back(){
		// Replaces the request form with the confirmed one, so the edit page shows the confirmed
		// values.
		userEditForm = (UserEditForm) session.getAttribute("userEditFormInfo");
		return "/user/userEdit/uEdit.html";
	}

	/**
	 * 登録ボタンがクリックされた時
	 * @return　登録完了画面
	 * @throws SystemException
	 */
	@Execute(validator = false)
	public String editRegist() throws SystemException {
		userEditForm = (UserEditForm) session.getAttribute("userEditFormInfo");
		//トークン処理
		if(!TokenProcessor.getInstance().isTokenValid(RequestUtil.getRequest(), true)) {
		    return "/error/doubleAction.html";
		}
		//ログイン中のユーザ情報を取得
		Member member = getMember();
		Member memberInfo = memberService.findById(member.memberId);

		member.loginId = userEditForm.loginId;
		member.firstName = userEditForm.firstName;
		member.lastName = userEditForm.lastName;
		member.firstNameKana = userEditForm.firstNameKana;//カナ
		member.lastNameKana = userEditForm.lastNameKana;//カナ
		member.pcEmail = userEditForm.pcEmail;
		member.mbEmail = userEditForm.mbEmail;
		member.password = userEditForm.password;
		member.password = userEditForm.password2;
		member.zipCode = userEditForm.zipCode;
		if(!StringUtil.isBlank(userEditForm.prefectureId)) {
			member.prefectureId = Integer.parseInt(userEditForm.prefectureId);
		}else{
			member.prefectureId = null;
		}
		member.cityName = userEditForm.cityName;
		member.areaName = userEditForm.areaName;
		member.buildingName = userEditForm.buildingName;
		if(StringUtil.isNotBlank(userEditForm.genderCd)) {
			member.genderCd = Integer.parseInt(userEditForm.genderCd);//性別
		}else{
			member.genderCd = null;
		}
		member.telno = userEditForm.telNo;//電話番号
		// version is taken from the current database row, not from the session copy.
		member.version = memberInfo.version;
		// birthday is always rebuilt from the three parts, with month and day padded to two
		// digits: "1985", "3", "7" gives "19850307".
		member.birthday = userEditForm.birthdayY+SinaburoUtil.LeftPadZero(userEditForm.birthdayM,2)+SinaburoUtil.LeftPadZero(userEditForm.birthdayD,2);
		// localCityFlg is set only when a zip code is present: 1 when its first three characters
		// are "272", otherwise 0. A blank zip code leaves the session member's value as it was.
		if(StringUtil.isBlank(userEditForm.zipCode) == false){
			if(userEditForm.zipCode.substring(0, 3).equals("272")){
				member.localCityFlg = 1;
			}else{
				member.localCityFlg = 0;
			}
		}
		//変更処理
		memberService.update(member,userEditForm.loginId);
		//ログインユーザ情報更新
		setAuthenticatedToken(memberService.findById(member.memberId),1);
		return "/user/userEdit/uEditEnd.html";
	}
}
