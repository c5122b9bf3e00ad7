/*
 * Lets an administrator edit or delete one member over a series of requests. index loads the
 * member into the form, puts the prefecture list and the current year in the session, and saves a
 * Struts token. confirm validates the submitted form and stores it in the session as
 * "memberEditInfo"; back restores that copy for re-editing. editRegist reads the same copy,
 * consumes the token and writes the values onto the member. The *Before fields keep the values as
 * loaded, so confirm can tell changed values from unchanged ones and notice a withdrawn member
 * being reinstated.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.form.admin.member.MemberEditForm;
import jp.ralnovio.sinaburocast.service.MemberService;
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

public class MemberEditAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Bound to the request parameters of every execute method; back and editRegist replace it with
	 * the copy confirm left in the session.
	 */
	@ActionForm
	public MemberEditForm memberEditForm;

	/**
	 * Not assigned anywhere here, so it must be set on the action before any execute method runs.
	 */
	public MemberService memberService;

	public PrefectureService prefectureService;

	@Override
	@Execute(validator = false)
	public String index() {
		// memberId must arrive as a numeric request parameter, or parseInt throws. The member
		// returned is read without a null check.
		Member memberInfo = this.memberService.findByIdAdmin(
				Integer.parseInt(this.memberEditForm.memberId));

		this.memberEditForm.loginId = memberInfo.loginId;
		// The *Before copies capture the stored values; confirm compares the trimmed new value
		// against them and skips the duplicate lookup when nothing changed.
		this.memberEditForm.loginIdBefore = memberInfo.loginId;
		this.memberEditForm.firstName = memberInfo.firstName;
		this.memberEditForm.lastName = memberInfo.lastName;
		this.memberEditForm.firstNameKana = memberInfo.firstNameKana;
		this.memberEditForm.lastNameKana = memberInfo.lastNameKana;
		this.memberEditForm.pcEmail = memberInfo.pcEmail;
		this.memberEditForm.pcEmailBefore = memberInfo.pcEmail;
		this.memberEditForm.mbEmail = memberInfo.mbEmail;
		this.memberEditForm.mbEmailBefore = memberInfo.mbEmail;
		// Filling both password fields with the stored value means the confirmation check in
		// confirm passes unless the administrator edits one of them.
		this.memberEditForm.password = memberInfo.password;
		this.memberEditForm.password2 = memberInfo.password;
		this.memberEditForm.zipCode = memberInfo.zipCode;
		this.memberEditForm.prefectureId = String.valueOf(memberInfo.prefectureId);
		this.memberEditForm.cityName = memberInfo.cityName;
		this.memberEditForm.areaName = memberInfo.areaName;
		this.memberEditForm.buildingName = memberInfo.buildingName;
		// The code is concatenated into text and kept only if that text is numeric; otherwise the
		// form field is left null.
		this.memberEditForm.genderCd = StringUtil.isNumber(memberInfo.genderCd + "") ? memberInfo.genderCd + "" :null;
		this.memberEditForm.telNo = memberInfo.telno;
		this.memberEditForm.point = String.valueOf(memberInfo.pointNum);
		this.memberEditForm.memo = memberInfo.memo;
		// delFlg seeds both the withdrawal checkbox value and withDrawFlgBefore, so confirm can
		// detect a change from 1 to 0.
		this.memberEditForm.withDrawFlg = String.valueOf(memberInfo.delFlg);
		this.memberEditForm.withDrawFlgBefore = String.valueOf(memberInfo.delFlg);

		// The birthday is held as yyyyMMdd; month and day go through parseInt to drop leading
		// zeros, so "19850307" becomes "1985", "3", "7". A non-blank value shorter than 8
		// characters makes substring throw.
		if (!StringUtil.isBlank(memberInfo.birthday)) {
			this.memberEditForm.birthdayY = memberInfo.birthday.substring(0, 4);
			this.memberEditForm.birthdayM = Integer.parseInt(memberInfo.birthday.substring(4, 6)) + "";
			this.memberEditForm.birthdayD = Integer.parseInt(memberInfo.birthday.substring(6, 8)) + "";
		}

		List<Prefecture> prefectureList = new ArrayList<Prefecture>();

		// 都道府県一覧を取り出す
		prefectureList = this.prefectureService.findAllOrderById();

		//都道府府県名をセッションに保持
		session.setAttribute("prefectureList", prefectureList);

		//現時点での年を再取得
		String yy = SinaburoUtil.getTimeStringAs("yyyy");
		// Stored as an Integer, not a String, under "birthYYYY" for the edit page.
		session.setAttribute("birthYYYY", Integer.parseInt(yy));

		// tokenをつける
		TokenProcessor.getInstance().saveToken(request);

		// deleteMember validates and resets the token saved just above, so only one delete
		// submitted from this page is accepted.
		return "/admin/member/memberEdit.html";
	}

	@Execute(validator = false)
	public String back() {

		// セッションに保持した情報をFormに再表示する
		this.memberEditForm = (MemberEditForm) session.getAttribute("memberEditInfo");

		// Works only after confirm has put "memberEditInfo" in the session; the form shown is
		// exactly what was last confirmed.
		return "/admin/member/memberEdit.html";
	}

	/**
	 * Annotation validation runs before this body; any failure returns to the edit page without
	 * entering it.
	 */
	@Execute(validator = true, input = "/admin/member/memberEdit.html")
	public String confirm() {
		Member memberInfo = null;

		// An unticked checkbox sends no value, so null means not withdrawing; the value is
		// normalised to "1" or "0", the strings later checks compare against.
		if (this.memberEditForm.withDrawFlg != null) {
			this.memberEditForm.withDrawFlg = "1";
		} else {
			this.memberEditForm.withDrawFlg = "0";
		}

		// At least one address is required: when both are blank, E010 is reported under "Email".
		if (StringUtil.isBlank(this.memberEditForm.pcEmail)) {
			if (StringUtil.isBlank(this.memberEditForm.mbEmail)) {

				// エラーメッセージ定義取得
				ActionMessages messages = (ActionMessages) request
						.getAttribute(Globals.ERROR_KEY);
				// Every check here follows one pattern. It reuses any ActionMessages already in
				// the request under Globals.ERROR_KEY, adds its message, stores the list back and
				// returns the edit page.
				if (messages == null) {
					messages = new ActionMessages();
				}
				messages.add("Email", new ActionMessage(SinaburoViewUtil.getMessage("errors.E010")));
				request.setAttribute(Globals.ERROR_KEY, messages);

				return "/admin/member/memberEdit.html";
			}
		}

		// モバイルメールの形式チェック
		if (!StringUtil.isBlank(this.memberEditForm.mbEmail)) {
			// A mobile address that fails mobileAddressCheck is rejected with the generic email
			// error labelled for mobile mail.
			if (!SinaburoUtil.mobileAddressCheck(this.memberEditForm.mbEmail)) {
				// エラーメッセージ定義取得
				ActionMessages messages = (ActionMessages) request
						.getAttribute(Globals.ERROR_KEY);
				if (messages == null) {
					messages = new ActionMessages();
				}
				messages.add("mbEmail",
						new ActionMessage(
								SinaburoViewUtil.getMessage("errors.email",
										SinaburoViewUtil.getMessage("labels.mbMail"))));
				request.setAttribute(Globals.ERROR_KEY, messages);

				return "/admin/member/memberEdit.html";
			}
		}

		// PCメールの入力チェック
		if (!this.memberEditForm.pcEmail.trim().equals(this.memberEditForm.pcEmailBefore)) {
			if (!StringUtil.isBlank(this.memberEditForm.pcEmail)) {
				// The reverse of the mobile check: an address that passes mobileAddressCheck is
				// refused as a PC address.
				if (SinaburoUtil.mobileAddressCheck(this.memberEditForm.pcEmail) == true) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("pcEmail",
							new ActionMessage(
									SinaburoViewUtil.getMessage("errors.email",
											SinaburoViewUtil.getMessage("labels.pcMail"))));
					request.setAttribute(Globals.ERROR_KEY, messages);

					return "/admin/member/memberEdit.html";
				}

				memberInfo = this.memberService.findByPcEmail(this.memberEditForm.pcEmail);

				// Any member found with the new address is a conflict (E014).
				if (memberInfo != null) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("pcEmail", new ActionMessage(
							SinaburoViewUtil.getMessage("errors.E014")));
					request.setAttribute(Globals.ERROR_KEY, messages);

					return "/admin/member/memberEdit.html";
				}
			}
		}

		// 退会者のPCメールのみチェック
		if (this.memberEditForm.withDrawFlgBefore.equals("1") && this.memberEditForm.withDrawFlg.equals("0")) {
			if (!StringUtil.isBlank(this.memberEditForm.pcEmail)) {

				memberInfo = this.memberService.findByPcEmail(this.memberEditForm.pcEmail);

				// 退会者のPCメールがすでに存在する場合のチェック
				if (memberInfo != null) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("pcEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E014")
							+ SinaburoViewUtil.getMessage("errors.E049")));
					request.setAttribute(Globals.ERROR_KEY, messages);

					return "/admin/member/memberEdit.html";
				}
			}
		}

		// MobileEmailの入力チェック
		if (!this.memberEditForm.mbEmail.trim().equals(this.memberEditForm.mbEmailBefore)) {
			if (!StringUtil.isBlank(this.memberEditForm.mbEmail)) {

				memberInfo = this.memberService.findByMoEmail(this.memberEditForm.mbEmail);

				if (memberInfo != null) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("mbEmail", new ActionMessage(
							SinaburoViewUtil.getMessage("errors.E015")));
					request.setAttribute(Globals.ERROR_KEY, messages);

					return "/admin/member/memberEdit.html";
				}
			}
		}

		// 退会者のMobileEmailのみチェック
		if (this.memberEditForm.withDrawFlgBefore.equals("1") && this.memberEditForm.withDrawFlg.equals("0")) {
			if (!StringUtil.isBlank(this.memberEditForm.mbEmail)) {

				memberInfo = this.memberService.findByMoEmail(this.memberEditForm.mbEmail.trim());

				// 退会者のMobileEmailがすでに存在する場合のチェック
				if (memberInfo != null) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("mbEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E015")
							+ SinaburoViewUtil.getMessage("errors.E049")));
					request.setAttribute(Globals.ERROR_KEY, messages);

					return "/admin/member/memberEdit.html";
				}
			}
		}

		// ユーザーIDの存在チェック
		if (!this.memberEditForm.loginId.trim().equals(this.memberEditForm.loginIdBefore)) {

			memberInfo = this.memberService.findByUserId(this.memberEditForm.loginId);

			// ユーザーIDがすでに存在する場合のチェック
			if (memberInfo != null) {
				// エラーメッセージ定義取得
				ActionMessages messages = (ActionMessages) request
						.getAttribute(Globals.ERROR_KEY);
				if (messages == null) {
					messages = new ActionMessages();
				}
				messages.add("loginId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E016")));
				request.setAttribute(Globals.ERROR_KEY, messages);

				return "/admin/member/memberEdit.html";
			}
		}

		// 退会者のユーザーIDのみをチェック
		if (this.memberEditForm.withDrawFlgBefore.equals("1") && this.memberEditForm.withDrawFlg.equals("0")) {
			if (!StringUtil.isBlank(this.memberEditForm.loginId)) {

				// The err flag collects conflicts instead of returning at the first one, so all of
				// them are shown in one round trip.
				boolean err = false;

				memberInfo = this.memberService.findByUserId(this.memberEditForm.loginId);

				// 退会者のユーザーIDがすでに存在する場合のチェック
				if (memberInfo != null) {
					// エラーメッセージ定義取得
					ActionMessages messages = (ActionMessages) request
							.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("loginId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E016")
							+ SinaburoViewUtil.getMessage("errors.E049")));
					request.setAttribute(Globals.ERROR_KEY, messages);

					err = true;
				}

				// 他会員のPCメールとの被りもチェックする
				if (!StringUtil.isBlank(this.memberEditForm.pcEmail)) {
					memberInfo = this.memberService.findByPcEmail(this.memberEditForm.pcEmail);

					if (memberInfo != null) {
						// エラーメッセージ定義取得
						ActionMessages messages = (ActionMessages) request
								.getAttribute(Globals.ERROR_KEY);
						if (messages == null) {
							messages = new ActionMessages();
						}
						messages.add("pcEmail", new ActionMessage(SinaburoViewUtil.
								getMessage("errors.E014") + SinaburoViewUtil.getMessage("errors.E049")));
						request.setAttribute(Globals.ERROR_KEY, messages);

						err = true;
					}
				}

				// 他会員のMobileMailとの被りもチェックする
				if (!StringUtil.isBlank(this.memberEditForm.mbEmail)) {
					memberInfo = this.memberService.findByMoEmail(this.memberEditForm.mbEmail);

					if (memberInfo != null) {
						// エラーメッセージ定義取得
						ActionMessages messages = (ActionMessages) request
								.getAttribute(Globals.ERROR_KEY);
						if (messages == null) {
							messages = new ActionMessages();
						}
						messages.add("mbEmail", new ActionMessage(SinaburoViewUtil.
								getMessage("errors.E015") + SinaburoViewUtil.getMessage("errors.E049")));
						request.setAttribute(Globals.ERROR_KEY, messages);

						err = true;
					}
				}

				//エラーがあった場合フォームに戻る
				if (err) {
					return "/admin/member/memberEdit.html";
				}
			}
		}

		// パスワードの確認チェック
		if (!this.memberEditForm.password.trim().equals(this.memberEditForm.password2.trim())) {
			// エラーメッセージ定義取得
			ActionMessages messages = (ActionMessages) request
					.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("password", new ActionMessage(
					SinaburoViewUtil.getMessage("errors.E011")));
			request.setAttribute(Globals.ERROR_KEY, messages);

			return "/admin/member/memberEdit.html";
		}

		// 都道府府県名を取り出す
		if (!"".equals(this.memberEditForm.prefectureId)) {
			Prefecture prefectureInfo = this.prefectureService.findById(
					Integer.parseInt(this.memberEditForm.prefectureId));

			if (prefectureInfo != null) {
				// 都道府府県名をFormに保持
				this.memberEditForm.prefectureName = prefectureInfo.prefecture;
			}
		}

		// 生年月日を作成
		String birthday = this.memberEditForm.birthdayY
				+ this.memberEditForm.birthdayM
				+ this.memberEditForm.birthdayD;
		// Only a concatenation of 1 to 10 characters is validated. For example "1985"+"3"+"7"
		// gives "198537"; padding makes "19850307", which is then parsed.
		if (birthday.length() > 0 && birthday.length() < 11) {
			birthday = this.memberEditForm.birthdayY
					+ SinaburoUtil.LeftPadZero(this.memberEditForm.birthdayM, 2)
					+ SinaburoUtil.LeftPadZero(this.memberEditForm.birthdayD, 2);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Strict parsing makes an impossible date such as 19850230 throw ParseException
			// instead of rolling over to 19850302.
			format.setLenient(false);
			try {
				format.parse(birthday);
			} catch (ParseException e) {
				// エラーメッセージ定義取得
				ActionMessages messages = (ActionMessages) request
						.getAttribute(Globals.ERROR_KEY);
				if (messages == null) {
					messages = new ActionMessages();
				}
				messages.add("birthdayY",
						new ActionMessage(
								SinaburoViewUtil.getMessage(
										"errors.invalid",
										SinaburoViewUtil.getMessage("labels.birthDay"))));
				request.setAttribute(Globals.ERROR_KEY, messages);

				return "/admin/member/memberEdit.html";
			}
		}

		// token をつける
		TokenProcessor.getInstance().saveToken(request);

		//入力値をセッションに保持
		session.setAttribute("memberEditInfo", this.memberEditForm);

		return "/admin/member/memberConfirm.html";
	}

	/**
	 * 個人情報編集
	 * @return
	 * @throws SystemException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 2,
			target = "\u4f1a\u54e1\u7de8\u96c6",
			detail = "\u66f4\u65b0",
			screenId = "CMM0011")
	public String editRegist() throws SystemException, UnsupportedEncodingException, MessagingException {

		// formの復元
		this.memberEditForm = (MemberEditForm) session.getAttribute("memberEditInfo");

		// 2重処理対策
		if (!TokenProcessor.getInstance().isTokenValid(RequestUtil.getRequest(), true)) {
			// isTokenValid with reset true clears the token on the first valid submission, so a
			// repeated post of the confirm page ends up here.
			return "/error/doubleAction.html";
		}

		AdminUser adminUser = getAdmin();

		// The member is re-read from storage and overwritten field by field from the session copy,
		// so only the confirmed values are written.
		Member member = this.memberService.findByIdAdmin(Integer.parseInt(this.memberEditForm.memberId));

		member.loginId = this.memberEditForm.loginId;
		member.firstName = this.memberEditForm.firstName;
		member.lastName = this.memberEditForm.lastName;
		member.firstNameKana = this.memberEditForm.firstNameKana;
		member.lastNameKana = this.memberEditForm.lastNameKana;
		member.pcEmail = this.memberEditForm.pcEmail;
		member.mbEmail = this.memberEditForm.mbEmail;
		member.password = this.memberEditForm.password;
		// The second assignment wins, so the stored password is password2 untrimmed; confirm only
		// ensured the two match after trimming.
		member.password = this.memberEditForm.password2;
		member.zipCode = this.memberEditForm.zipCode;
		// Prefecture and gender are overwritten only when supplied; a blank value keeps what is
		// stored.
		if (!"".equals(this.memberEditForm.prefectureId)) {
			member.prefectureId = Integer.parseInt(this.memberEditForm.prefectureId);
		}
		member.cityName = this.memberEditForm.cityName;
		member.areaName = this.memberEditForm.areaName;
		member.buildingName = this.memberEditForm.buildingName;
		if (!StringUtil.isBlank(this.memberEditForm.genderCd)) {
			member.genderCd = Integer.parseInt(this.memberEditForm.genderCd);
		}
		member.telno = this.memberEditForm.telNo;
		// Rebuilt with zero padding, e.g. "1985", "3", "7" gives "19850307". This runs without a
		// blank check, unlike in confirm.
		member.birthday =  this.memberEditForm.birthdayY
				+ SinaburoUtil.LeftPadZero(this.memberEditForm.birthdayM, 2)
				+ SinaburoUtil.LeftPadZero(this.memberEditForm.birthdayD, 2);
		member.memo = this.memberEditForm.memo;
		// point must be numeric here, or parseInt throws.
		member.pointNum = Integer.parseInt(this.memberEditForm.point);

		// The local flag is set from the first three digits of the postal code. A blank code
		// leaves the stored flag as it was, and a non-blank code shorter than 3 characters makes
		// substring throw.
		if (!StringUtil.isBlank(this.memberEditForm.zipCode)) {
			// 郵便番号の上3桁で市内判定
			if (this.memberEditForm.zipCode.substring(0, 3).equals(
					"272")) {
				member.localCityFlg = 1;
			} else {
				member.localCityFlg = 0;
			}
		}

		// validFlg and delFlg are always set as opposites: withdrawn gives 0/1, active gives 1/0.
		if (this.memberEditForm.withDrawFlg.equals("1")) {
			member.validFlg = 0;
			member.delFlg = 1;
		} else {
			member.validFlg = 1;
			member.delFlg = 0;
		}

		// The logged-in administrator's login ID is passed along with the member as the updater.
		this.memberService.updateMember(member, adminUser.loginId);

		return "/admin/member/memberRegist.html";
	}

	/**
	 * 会員削除
	 *
	 * @return
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 2,
			target = "\u4f1a\u54e1\u524a\u9664",
			detail = "\u524a\u9664",
			screenId = "CMM0009")
	public String deleteMember() {
		// 2重処理対策
		if (!TokenProcessor.getInstance().isTokenValid(RequestUtil.getRequest(), true)) {
			return "/error/doubleAction.html";
		}

		AdminUser adminUser = getAdmin();

		// Uses the memberId sent with this request as a String, not the session copy of the form.
		this.memberService.deleteMember(this.memberEditForm.memberId, adminUser.loginId);

		return "/admin/member/memberDelete.html";
	}
}
