/*
 * Runs the survey screens: index loads a survey and decides whether the caller may see it, confirm
 * validates the posted answers and saves a transaction token, and regist or registOrganization
 * check that token before saving replies or a point donation. State passes between these calls
 * through enqueteForm: index fills eid, template, enquete and questionList, which confirm, regist
 * and enqueteValidate read back later. So confirm must run before either save action, because
 * isTokenValid(request, true) consumes the token and a second submit is sent to the double-action
 * page. getHtmlPath picks each view from the device, the form's kind and the template's survey
 * type.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.action.admin.enquete.EnqueteRegistAction;
import jp.ralnovio.sinaburocast.action.batch.EnqueteSumBatchAction;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.AgtVelocityViewServlet;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.ServletUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.common.util.velocity.VelocityTool;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Organization;
import jp.ralnovio.sinaburocast.entity.PointDonation;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.entity.Template;
import jp.ralnovio.sinaburocast.form.user.EnqueteForm;
import jp.ralnovio.sinaburocast.helper.KeyHelper;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.OrganizationService;
import jp.ralnovio.sinaburocast.service.PointDonationService;
import jp.ralnovio.sinaburocast.service.QuestionService;
import jp.ralnovio.sinaburocast.service.ReplyService;
import jp.ralnovio.sinaburocast.service.TemplateService;
import jp.ralnovio.sinaburocast.vo.EnqueteKey;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.RequestUtil;

/**
 * エンケート画面処理。
 */
@NoLogin
public class EnqueteAction extends AbstractAction {

	/**
	 * ロガー。
	 */
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Form クラス。
	 */
	@ActionForm
	public EnqueteForm enqueteForm;

	/** エンケートサービス。*/
	public EnqueteService enqueteService;

	/** 設問サービス。*/
	public QuestionService questionService;

	/** 解答サービス。*/
	public ReplyService replyService;

	/** エンケートテンプレートサービス。*/
	public TemplateService templateService;

	/** 組織マスタサービス。*/
	public OrganizationService organizationService;

	/** ポイント寄付サービス。 */
	public PointDonationService pointDonationService;

	/** エンケート集計バッチ。*/
	public EnqueteSumBatchAction enqueteSumBatchAction;

	/** 入力画面用HTML接尾語。 */
	private static final String indexPage = "";

	/** 確認画面用HTML接尾語。 */
	private static final String confirmPage = "Confirm";

	/** 完了画面用HTML接尾語。 */
	private static final String endPage = "End";

	/** エラー画面用HTML接尾語。 */
	private static final String errorPage = "Error";

	/** メンバーサービス。*/
	public MemberService memberService;

	/**
	 * メールのURL経由でのアクセス時の初期処理。
	 *
	 * @throws Exception
	 */
	private void initFromMail() throws Exception {
		// Only a mail link carries qUrlId; its decrypted key overrides eid and sets the form
		// member, so index can serve a survey without a login session.
		if (StringUtil.isNotBlank(enqueteForm.qUrlId)) {

			// 末尾に@を付加する
			if (!enqueteForm.qUrlId.endsWith("@")) {
				// The key handed to decrypt always ends with "@", whether or not the link kept it.
				enqueteForm.qUrlId = enqueteForm.qUrlId + "@";
			}

			EnqueteKey vo = new KeyHelper().decrypt(enqueteForm.qUrlId);
			// Stored as a string because index and the later actions parse enqueteForm.eid
			// themselves.
			enqueteForm.eid = "" + vo.enqueteId;
			enqueteForm.member = memberService.findById(vo.memberId);
		}
	}

	/**
	 * エンケート表示。
	 *
	 * @return 表示HTMLパス
	 * @throws Exception
	 */
	@Override
	@Execute(validator = false, reset = "initReset")
	public String index() throws Exception {

		// メールのURL経由でのアクセス時の初期処理
		initFromMail();

		Member member = null;
		AdminUser adminUser = null;

		Integer eid = null;
		try {
			// A null or non-numeric eid throws NumberFormatException. The error page is then
			// chosen from whatever template the form already holds; a null template gives the
			// plain base path.
			eid = Integer.parseInt(enqueteForm.eid);
		} catch (Exception e) {
			logger.error(e, e);
			request.setAttribute("errMsg", "parameter error. eid");
			return getHtmlPath(enqueteForm.template, errorPage);
		}
		Enquete enquete = enqueteService.findById(eid);
		if (enquete == null) {
			request.setAttribute("errMsg", "parameter error. eid");
			return getHtmlPath(enqueteForm.template, errorPage);
		}

		// メール経由の会員がいなければログイン会員を利用
		member = enqueteForm.member != null ? enqueteForm.member : getMember();
		// An admin is looked up only when no member is known, so a visitor who is both member and
		// admin is handled as a member and still gets the date and reply-limit checks.
		if (member == null) {
			adminUser = getAdmin();
		}

		// テンプレート情報を取得
		Template template = templateService.findByenqueteType(enquete.enqueteType);
		// Kept on the form so confirm, regist and every later getHtmlPath call choose pages for
		// this survey type.
		enqueteForm.template = template;

		// アンケートタイプが2の場合且つ会員情報に未入力項目がある場合
		if (enquete.enqueteType.equals(2)
				&& member != null) {
			// For type 2 the member profile must be complete. Via a mail link this ends on the
			// error page with E060. A logged-in member is sent to the profile edit screen with
			// E052 and the pointCheckFlg session flag.
			if (StringUtil.isBlank(member.zipCode)
					|| member.prefectureId == null
					|| StringUtil.isBlank(member.cityName)
					|| StringUtil.isBlank(member.areaName)
					|| StringUtil.isBlank(member.telno)
					|| StringUtil.isBlank(member.firstName)
					|| StringUtil.isBlank(member.lastName)
					|| StringUtil.isBlank(member.firstNameKana)
					|| StringUtil.isBlank(member.lastNameKana)
					|| member.genderCd == null
					|| StringUtil.isBlank(member.birthday)) {

				// Messages already stored on the request are reused, so earlier errors are kept
				// rather than replaced.
				ActionMessages errors = (ActionMessages) request
						.getAttribute("org.apache.struts.action.ERROR");
				if (errors == null) {
					errors = new ActionMessages();
				}
				if (StringUtil.isNotBlank(enqueteForm.qUrlId)) {
					request.setAttribute("errMsg", SinaburoViewUtil.getMessage("errors.E060"));
					enqueteForm.qUrlId = null;
					return getHtmlPath(enqueteForm.template, errorPage);
				} else {
					errors.add("pointUse", new ActionMessage(SinaburoViewUtil.getMessage("errors.E052")));
					request.setAttribute("org.apache.struts.action.ERROR", errors);
					session.setAttribute("pointCheckFlg", true);
					return "/user/userEdit/";
				}
			}
		}

		// The encrypted key is dropped once used, so it is not carried in the form past this
		// point.
		enqueteForm.qUrlId = null;

		// エンケートが非公開の場合、許可されたIPアドレス以外はアクセス不可
		if (enquete.enqueteType.intValue() == 4
				&& enquete.privateFlg == true
				&& getAdmin() == null) {
			// Private type 4 surveys need an admin or a source address on the IP_ALLOWED_SRC list.
			// Any other caller gets a 404, and null is returned because the response has already
			// been sent.
			String ipAddress = ServletUtil.getRemoteAddr(RequestUtil.getRequest());

			if (!SinaburoUtil.isAllowedSrc(ipAddress, PropertyUtil.getList("IP_ALLOWED_SRC"))) {
				// 404エラーを返す
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
		}

		// 削除されていない会員、プレビュー、タイプ1・5・4のいずれでもない場合はエラー
		if ((member == null || "1".equals("" + member.delFlg))
				&& !StringUtil.equals(enqueteForm.type, "pre")
				&& !SinaburoUtil.contain(enquete.enqueteType, 1, 5, 4)) {
			// Reached when there is no member, or the member has delFlg 1, outside preview, for
			// survey types other than 1, 4 and 5. For example, an anonymous visitor opening a type
			// 0 survey gets E058, built with the context path.
			String errMsg = SinaburoViewUtil.getMessage("errors.E058",
					request.getContextPath() + SinaburoUtil.nvl("/", ""));
			request.setAttribute("errMsgE058", errMsg);
			return getHtmlPath(enqueteForm.template, errorPage);
		}

		// 管理者でもプレビューでもない場合、開始日付と終了日付を確認する
		if (adminUser == null && !StringUtil.equals(enqueteForm.type, "pre")) {
			// Start date, today and end date are compared as whole numbers of digits, so they must
			// share one digit layout. A null or non-numeric date throws NumberFormatException and
			// is treated as expired.
			try {
				// 開始制限・終了制限
				if (Integer.valueOf(enquete.startDate)
						> Integer.valueOf(SinaburoUtil.getToDayString())
						|| Integer.valueOf(SinaburoUtil.getToDayString())
						> Integer.valueOf(enquete.endDate)) {
					request.setAttribute("errMsg", enquete.expiredMessage);
					return getHtmlPath(enqueteForm.template, errorPage);
				}
			} catch (NumberFormatException e) {
				request.setAttribute("errMsg", enquete.expiredMessage);
				return getHtmlPath(enqueteForm.template, errorPage);
			}
		}

		// 回答数が上限に達したか否かチェック
		// タイプ4・5・1の場合は回答回数無視
		if (!SinaburoUtil.contain(enquete.enqueteType, 4, 5, 1)
				&& adminUser == null
				&& !StringUtil.equals(enqueteForm.type, "pre")
				&& !enquete.enqueteType.equals(1)
				&& replyService.getAnswerTimes(member.memberId
						, enquete.enqueteId) >= template.replyTimesLimit) {
			// Reached when the member's recorded replies already meet template.replyTimesLimit.
			// With a limit of 1 and one earlier reply, 1 >= 1 blocks the survey. member is
			// non-null here: the earlier guard returned for a missing member except in preview or
			// for types 1, 4 and 5, and this condition excludes those cases.
			request.setAttribute("errMsg", enquete.exceedMessage);
			return getHtmlPath(enqueteForm.template, errorPage);
		}

		// Questions are looked up by the string eid, which initFromMail may have replaced.
		ArrayList<Question> questionList = questionService.findAllOrderByEnqueteId(enqueteForm.eid);

		// ポイント寄付の設問がある場合、寄付する組織の情報を取得
		for (Question q : questionList) {

			// controlId 6 marks a point-donation question. The organization list is loaded for the
			// page whenever at least one such question exists.
			if (StringUtil.equals("6", "" + q.controlId)) {

				enqueteForm.organizationListFor1Percent = organizationService.findAllOrderByNo();
			}
		}

		// 差し込み文字の置き換え
		if (enquete.enqueteType.intValue() == 1
		|| enquete.enqueteType.intValue() == 4
		|| enquete.enqueteType.intValue() == 5) {
			// Placeholders are filled only for types 1, 4 and 5. A blank start or end date becomes
			// an empty string, and a non-blank one is passed through addSlashDate.
			String startDate = "";
			String endDate = "";

			VelocityTool tools = new VelocityTool();

			if (StringUtil.isNotBlank(enquete.startDate)) {
				startDate = tools.addSlashDate(enquete.startDate);
			}

			if (StringUtil.isNotBlank(enquete.endDate)) {
				endDate = tools.addSlashDate(enquete.endDate);
			}

			// The substituted texts are written onto the Enquete object returned by findById,
			// which is then put on the form for the view.
			enquete.header = enquete.header.replace("%anqueteName%", enquete.enqueteName)
					.replace("%startYmd%", startDate)
					.replace("%endYmd%", endDate);

			enquete.footer = enquete.footer.replace("%anqueteName%", enquete.enqueteName)
					.replace("%startYmd%", startDate)
					.replace("%endYmd%", endDate);

			enquete.endMessage = enquete.endMessage.replace("%anqueteName%", enquete.enqueteName)
					.replace("%startYmd%", startDate)
					.replace("%endYmd%", endDate);

			enquete.expiredMessage = enquete.expiredMessage.replace("%anqueteName%", enquete.enqueteName)
					.replace("%startYmd%", startDate)
					.replace("%endYmd%", endDate);

			enquete.exceedMessage = enquete.exceedMessage.replace("%anqueteName%", enquete.enqueteName)
					.replace("%startYmd%", startDate)
					.replace("%endYmd%", endDate);
		}

		// フォームに値をセットする
		enqueteForm.enquete = enquete;
		enqueteForm.questionList = questionList;
		enqueteForm.initCount = "1";

		// A normal display uses the input page for the template's type.
		return getHtmlPath(enqueteForm.template, indexPage);
	}

	/**
	 * 確認画面処理。
	 * @return String
	 */
	@Execute(validator = false, reset = "valueReset")
	public String confirm() {

		// Validation runs on the posted questionList, which still carries the question settings
		// that index placed on the form.
		ActionMessages errors = enqueteValidate();

		if (errors != null
				&& !errors.isEmpty()) {

			addErrorMessage("errorheader", "errors.enqheader");

			// On any error the input page is shown again with a general header message above the
			// per-question messages.
			return getHtmlPath(enqueteForm.template, indexPage);
		}

		// This token is what regist and registOrganization check. Without a confirm step their
		// token check fails.
		TokenProcessor.getInstance().saveToken(request);

		// 未ログインかつプレビューでない場合、ログイン対象ならログイン画面へ
		if (enqueteForm.member == null
				&& !StringUtil.equals(enqueteForm.type, "pre")
				&& getMember() == null
				&& getAdmin() == null) {
			// Only types 0 and 2 need a login. Anonymous visitors to other types go on to the
			// confirm page.
			if (isLoginTarget(enqueteForm.enquete)) {
				return "/user/login/";
			}
		}

	      // Builds a map from organization id string to organization name so the confirm page can
	      // show the chosen donation target by name.
	      List<Organization> organizationList = organizationService.findAllOrderByNo();

	      HashMap<String, String> organizationMap = new HashMap<String, String>();

	      for(Organization organization : organizationList) {
	        organizationMap.put(organization.organizationId.toString(), organization.organizationName);
	      }

	      enqueteForm.organizationMap = organizationMap;

		return getHtmlPath(enqueteForm.template, confirmPage);
	}

	/**
	 * アンケート登録処理。
	 * @return String
	 * @throws Exception
	 */
	@Execute(validator = false)
	public String regist() throws Exception {

		// 2重登録禁止トークンチェック。
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {

			// トランザクショントークンエラー。
			addError(SinaburoViewUtil.getMessage("errors.S999"));
			// isTokenValid was called with reset true, so a valid token is used up and a repeated
			// submit of the same page lands here.
			return "/error/doubleAction.html";
		}

		// プレビューの場合は登録しない
		if (StringUtil.equals(enqueteForm.type, "pre")) {

			// A preview uses up the token and shows the end page without validating or saving
			// anything.
			return getHtmlPath(enqueteForm.template, endPage);
		}

		// Validation is repeated because the posted form may differ from what confirm checked.
		ActionMessages errors = enqueteValidate();

		if (errors != null
				&& !errors.isEmpty()) {

			addErrorMessage("errorheader", "errors.enqheader");

			return getHtmlPath(enqueteForm.template, indexPage);
		}

		// Unlike index, the session member comes first here and the mail-link member is only a
		// fallback.
		Member member = getMember();
		member = member == null ? enqueteForm.member : member;

		Enquete enquete = enqueteService.findById(Integer.parseInt(enqueteForm.eid));

		// テンプレート情報を取得
		Template template = templateService.findByenqueteType(enquete.enqueteType);

		// タイプ4・1・5の場合は回答回数無視
		if (!SinaburoUtil.contain(enquete.enqueteType, 4, 1, 5)) {

			// Unlike index, this reply-limit check has no admin or preview exemption; only types
			// 4, 1 and 5 skip it.
			if (replyService.getAnswerTimes(member.memberId
					, enquete.enqueteId) >= template.replyTimesLimit) {
				request.setAttribute("errMsg", enquete.exceedMessage);
				return getHtmlPath(enqueteForm.template, errorPage);
			}
		}

		boolean isNoCheckEnquete = false;

	    isNoCheckEnquete = SinaburoUtil.contain(enquete.enqueteType, 4, 1, 5);

		// 回答回数チェック対象外、または管理者でない場合
		if (isNoCheckEnquete || getAdmin() == null) {

			// This block runs for exempt types whatever the caller, and for any other type only
			// when no admin is logged in. An admin submitting such a survey skips saving and
			// summing and goes straight to the end page.
			member = member == null ? enqueteForm.member : member;

			// Non-exempt types cannot be saved without a member. Exempt types may be saved with a
			// null member.
			if (!isNoCheckEnquete && member == null) {
				return "/user/login/";
			}

			// 保存処理。
			if (member != null) {
				// The member is reloaded so the reply logic works from the stored record rather
				// than from the session copy.
				member = memberService.findById(member.memberId);
			}

			// Saving the reply and sending mail are left to replyRegistAndMailSendLogic, which is
			// passed the reloaded member and whether this survey type is exempt from reply checks.
			replyService.replyRegistAndMailSendLogic(member, enqueteForm.questionList, enquete, isNoCheckEnquete);

			// 画面に最新のポイントを表示するため、セッションの会員情報のポイントを上書き
			if (getMember() != null) {

				// getMember() is non-null only if member came from it, so member is non-null here.
				// Its pointNum is whatever the reply logic left on the reloaded object.
				getMember().pointNum = member.pointNum;
			}

			// タイプ0・4の場合、アンケートを集計する
			if (enquete.enqueteType.intValue() == 0
					|| enquete.enqueteType.intValue() == 4){

				// エンケート集計バッチForm設定
				enqueteSumBatchAction.enqueteSumBatchForm.eid = enqueteForm.eid;

				// エンケートの集計
				enqueteService.enqueteSumBatch(enqueteSumBatchAction.enqueteSumBatchForm, getAdmin());
			}
		}


		// When the posted chkeid is present and differs from eid, an alert mail is sent with both
		// ids and the login id, or an empty login id if none is known. For example, chkeid "12"
		// with eid "15" sends the mail, and the reply has already been handled above.
		if (!StringUtils.isEmpty(enqueteForm.chkeid)
				&& !StringUtils.isEmpty(enqueteForm.eid)
				&& !enqueteForm.chkeid.equals(enqueteForm.eid)) {

			String loginId = "";
			if (member != null
					&& member.loginId != null) {
				loginId = member.loginId;
			}

			replyService.sendReplyAlertMail(enqueteForm.eid, enqueteForm.chkeid, loginId);

		}
		// The end page is shown both after saving and when an admin's submission skipped saving.
		return getHtmlPath(enqueteForm.template, endPage);

	}

	/**
	 * 組織寄付をおこなう。
	 * @return String
	 * @throws UnsupportedEncodingException
	 * @throws MessagingException
	 */
	@Execute(validator = false)
	public String registOrganization() throws UnsupportedEncodingException, MessagingException {

		// 2重登録禁止トークンチェック。
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {

			// トランザクショントークンエラー。
			addError(SinaburoViewUtil.getMessage("errors.S999"));
			// Same one-time token rule as regist: a reused or missing token ends here.
			return "/error/doubleAction.html";
		}


		// プレビューの場合は登録しない
		if (StringUtil.equals(enqueteForm.type, "pre")) {

			// Preview stops here after using up the token, with no donation recorded.
			return getHtmlPath(enqueteForm.template, endPage);
		}

		Member member = getMember();
		member = member == null ? enqueteForm.member : member;

		Enquete enquete = enqueteService.findById(Integer.parseInt(enqueteForm.eid));

		// テンプレート情報を取得
		Template template = templateService.findByenqueteType(enquete.enqueteType);

		// Admins skip the login, reply-limit and donation steps and go straight to the end page.
		if (getAdmin() == null) {

			if (member == null) {
				// A donation needs a member, from the session first and otherwise from the mail
				// link.
				return "/user/login/";
			}

			// 最新の会員情報を取得する
			member = memberService.findById(member.memberId);

			// エンケートの回答数が規定以上の場合
			if (replyService.getAnswerTimes(member.memberId, enquete.enqueteId) >= template.replyTimesLimit) {

				// The donation counts as a reply to this survey, so it obeys the same
				// replyTimesLimit as regist, with no exemption by type.
				request.setAttribute("errMsg", enquete.exceedMessage);
				return getHtmlPath(enqueteForm.template, errorPage);
			}

			// The donation is read by position: the first answer of question 0 is the point amount
			// and the first answer of question 1 is the organization id. A non-numeric value
			// throws here, before the try, so it is not turned into a form message.
			PointDonation pointDonationForm = new PointDonation();
			pointDonationForm.memberId = member.memberId;
			pointDonationForm.organizationId = Integer.parseInt(enqueteForm.questionList.get(1).answerList.get(0).answerIdValue);
			pointDonationForm.pointNum = Integer.parseInt(enqueteForm.questionList.get(0).answerList.get(0).answerIdValue);

			try {
				// The service gets the raw questionList along with the donation record; the
				// member's points are copied to the session only if the call returns normally.
				pointDonationService.organizationDonation(pointDonationForm, member, enquete, enqueteForm.questionList);

				// 画面に最新のポイントを表示するため、セッションの会員情報のポイントを上書き
				if (getMember() != null) {

					getMember().pointNum = member.pointNum;
				}
			} catch (Exception e) {

				// Any failure maps to a message key: E000 by default, the code carried by a
				// SystemException, or E056 after logging a mail failure. The key is shown as
				// "errors." plus the key, under the property enqueteId,questionId of question 0's
				// first answer.
				String key = "E000";

				// システム例外
				if (e instanceof SystemException) {

					key = ((SystemException) e).getCode();

				// メール送信例外
				} else if (e instanceof MessagingException) {

					logger.warn(new StringBuilder("Mail send failed.").append(e.toString()).toString());

					key = "E056";
				}

				// エラーメッセージ登録
				addErrorMessage(
						enqueteForm.questionList.get(0).answerList.get(0).enqueteId + ","
						+ enqueteForm.questionList.get(0).answerList.get(0).questionId
						, new StringBuilder("errors.").append(key).toString());

		    	// On failure this returns the survey action path rather than a template page.
		    	return "/user/enquete/";
			}
		}

		// 完了ページ表示。
		return getHtmlPath(enqueteForm.template, endPage);
	}

	/**
	 * エンケート 入力チェック。
	 *
	 * @return errors
	 */
	public ActionMessages enqueteValidate() {

		// Without a posted questionList no question can be checked. The message is stored under
		// the property "dummy", and whatever error set the request now holds is returned.
		if (enqueteForm.questionList == null) {

			logger.error("enqueteValidate: enqueteForm.questionList is null.");

			addErrorMessage("dummy", "parameter error. questionList");

			return (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
		}


		Integer orgniz = 2;

		// The survey type decides only the point-amount checks further down.
		Integer enqueteType = findEnqueteType();

		// This must run before valueCount, because it moves radio and select values onto the
		// answer they name.
		valueReplace(enqueteForm);

		// 必須入力のチェック
		for (Question question : enqueteForm.questionList) {
			// answerCount is stored on each question because the conditional-required loop below
			// reads it.
			question.answerCount = valueCount(question); // 各質問で入力されている値の数をカウント
			// 必須入力の設問が未入力の時、メッセージを表示する
			if (question.requiredFlg.intValue() == 1
					&& question.answerCount.equals(0)) {
				// A required question with no answers gets only this message; its select-count
				// check is skipped.
				addErrorMessage(question.enqueteId + "," + question.questionId,
						"errors.required",
						new StringBuilder().append("Q").append(question.questionNo).toString());
				continue;
			}
			// 選択数指定が数値の時
			if (question.answerCount > 0
					&& StringUtil.isNumber("" + question.minSelectNum)
					&& StringUtil.isNumber("" + question.maxSelectNum)) {
				// 入力項目数がmin～maxの間で無い場合
				if (question.minSelectNum > question.answerCount
						|| question.answerCount > question.maxSelectNum) {
					// With 1 of min 2 and max 3 answered, 2 > 1 reports errMinMax. A required
					// question with min equal to max, such as 2 and 2, reports errMinMaxEqualsOne
					// with that count.
					if (question.requiredFlg.equals(1)) {
						if (question.minSelectNum.equals(question.maxSelectNum)) {
							addErrorMessage(question.enqueteId
									+ ","
									+ question.questionId,
									"enquete.errMinMaxEqualsOne",
									new StringBuilder().append("Q")
									.append(question.questionNo)
									.toString() ,
									question.maxSelectNum.toString());
							continue;
						} else if (question.minSelectNum < question.maxSelectNum) {
							addErrorMessage(question.enqueteId
									+ ","
									+ question.questionId,
									"enquete.errMinMax",
									new StringBuilder().append("Q")
									.append(question.questionNo)
									.toString() ,
									question.minSelectNum.toString(),
									question.maxSelectNum.toString());
						}
					} else {
						// Optional questions reach here only when something was answered. min
						// below max reports errMinMax, and any other min/max pair reports
						// errMinMaxEquals with the max.
						if (question.minSelectNum < question.maxSelectNum) {
							addErrorMessage(question.enqueteId
									+ ","
									+ question.questionId,
									"enquete.errMinMax",
									new StringBuilder().append("Q")
									.append(question.questionNo)
									.toString() ,
									question.minSelectNum.toString(),
									question.maxSelectNum.toString());
						} else {
							addErrorMessage(question.enqueteId
									+ ","
									+ question.questionId,
									"enquete.errMinMaxEquals",
									new StringBuilder().append("Q")
									.append(question.questionNo)
									.toString() ,
									question.maxSelectNum.toString());
						}
					}
				}
				continue;
			}
		}

		// 条件必須のチェック
		for (Question question : enqueteForm.questionList) {

			// condRequiredQuestionNo is matched against questionId, not questionNo.
			// condRequiredAnswer is a comma-separated list of answer ids. For example, "3,5" makes
			// this question required once answer 3 or 5 is selected in that question.
			if (StringUtil.isNumber("" + question.condRequiredQuestionNo)
					&& question.condRequiredQuestionNo != 0
					&& StringUtil.isNotBlank(question.condRequiredAnswer)) {
				List<String> condRequiredAnswer = Arrays.asList(question.condRequiredAnswer.split(","));

				// 条件設問を探す
				Question condRequiredQuestion = null;
				List<Question> questionList = enqueteForm.questionList;
				for (Question questionTemp : questionList) {
					if (questionTemp.questionId.equals(question.condRequiredQuestionNo)) {
						condRequiredQuestion = questionTemp;
						break;
					}
				}

				// 条件選択肢が条件設問で選択されたかチェック（最初に選択された条件選択肢のみで判定する）
				for (Answer condRequiredanswer : condRequiredQuestion.answerList) {

					// Only the first selected answer that is on the list decides the case; the
					// loop stops there whether or not a message was added.
					if (StringUtil.isNotBlank(condRequiredanswer.answerIdValue)
							&& condRequiredAnswer.contains("" + condRequiredanswer.answerId)) {
						// 条件選択肢が選択された場合に、入力値をチェック
						if (question.answerCount.equals(0)) {
							addErrorMessage(question.enqueteId
									+ ","
									+ question.questionId,
									"enquete.condRequired",
									new StringBuilder().append("Q")
									.append(condRequiredQuestion.questionNo)
									.toString(),
									condRequiredanswer.answer);
						}
						break;
					}
				}
			}
		}

		// Per-answer checks: text length, free-text rules, character type and date format or
		// range.
		for (Question question : enqueteForm.questionList) {

			for (Answer answer : question.answerList) {

				// 自由入力項目の文字数制限チェック
				if (SinaburoUtil.contain(question.controlId, 3, 4)
						&& StringUtil.isNumber("" + answer.freeTextLimit)
						&& (answer.answerIdValue.length() > question.maxInputText
								|| (question.minInputText != null
										&& answer.answerIdValue.length() < question.minInputText))) {
					// Applies to controls 3 and 4 when freeTextLimit is numeric and the answer's
					// length is outside minInputText..maxInputText. Control 3, and control 4
					// without a positive minimum, report only the maximum; otherwise both bounds
					// are reported.
					if (3 == question.controlId) {
						addErrorMessage(question.enqueteId + "," + question.questionId
								, "enquete.textLimit" , question.maxInputText.toString());
					} else if (question.minInputText == null || question.minInputText == 0) {
						addErrorMessage(question.enqueteId + "," + question.questionId
								, "enquete.textLimit" , question.maxInputText.toString());
					} else {
						addErrorMessage(question.enqueteId + "," + question.questionId
								, "enquete.textLimitFT"
								, question.minInputText.toString()
								, question.maxInputText.toString());
					}
				}

				// 自由入力フラグが数値でなければ以降のチェックをしない
				if (!StringUtil.isNumber("" + answer.freeTextFlg)) {
					// A non-numeric freeTextFlg skips every check below for this answer, including
					// the character-type and date checks.
					continue;
				}

				// 自由入力項目ある時に、必須確認
				if (StringUtil.isNotBlank(answer.answerIdValue)
						&& answer.freeTextFlg == 2
						&& StringUtil.isBlank(answer.answerValue)) {
					// freeTextFlg 2 means a selected option must have its free text filled in.
					addErrorMessage(question.enqueteId + "," + question.questionId
							, "enquete.freeTextRequired" , answer.answerNo.toString());
				}

				// 自由入力項目ある時に、文字数制限を確認
				if (!StringUtil.isBlank(answer.answerValue)
					&& StringUtil.isNumber("" + answer.freeTextLimit)
					&& answer.freeTextLimit > 0
					&& answer.answerValue.length() > answer.freeTextLimit) {
					// With freeTextLimit 20, a 25-character free text is rejected; a limit of 0 or
					// less disables the check.
					addErrorMessage(question.enqueteId + "," + question.questionId
							, "enquete.freeTextLimit" , answer.answerNo.toString()
							, answer.freeTextLimit.toString());
				}

				// 入力文字種の制限チェック
				if (question.controlId.intValue() == 4) {
					String answerValueTemp = orgniz == enqueteType
							? answer.answerIdValue : answer.answerIdValue;

					// inputTextLimit picks the allowed characters: 1 digits, 2 alphanumerics, 3
					// full-width katakana, 4 full-width, 5 postal code, 6 phone number, 7 email
					// address.
					switch (question.inputTextLimit) {
					  case 1:
						if (StringUtil.isNotBlank(answerValueTemp)) {
							if (!SinaburoUtil.isHanaku09(answerValueTemp)) {
								addErrorMessage(question.enqueteId + "," + question.questionId
										, "enquete.textLimitSeigen" , "半角数字のみ");
							} else if (enqueteType != null && enqueteType.intValue() == 2) {
								// ポイント数の桁数・単位・保有ポイントのチェック
								if (answerValueTemp.length() > 10) {
									addErrorMessage(question.enqueteId + "," + question.questionId
											, "labels.textLengthOrver" , "数値");
								} else if (Long.parseLong(answerValueTemp) % 10L != 0L) {
									addErrorMessage(question.enqueteId + "," + question.questionId
											, "enquete.textUnit" , "10ポイント");
								} else if (!StringUtil.equals(enqueteForm.type, "pre")) {
									if (getMember() != null) {
										// The session member's points are used when logged in;
										// otherwise the mail-link member is reloaded to read their
										// current balance.
										if (Long.parseLong(answerValueTemp) > getMember().pointNum.intValue()) {
											addErrorMessage(question.enqueteId + "," + question.questionId
													, "enquete.textOverMaxPoint");
										}
									} else if (Long.parseLong(answerValueTemp)
											> memberService.findById(enqueteForm.member.memberId).pointNum.intValue()) {
										addErrorMessage(question.enqueteId + "," + question.questionId
												, "enquete.textOverMaxPoint");
									}
								}
							}
						}
						break;
					  case 2:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.isHanakuE09(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "半角英数字のみ");
						}
						break;
					  case 3:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.isZenkakuKana(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "全角カナのみ");
						}
						break;
					  case 4:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.isZenkaku(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "全角のみ");
						}
						break;
					  case 5:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.isPostNo(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "郵便番号");
						}
						break;
					  case 6:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.isPhoneNo(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "電話番号");
						}
						break;
					  case 7:
						if (StringUtil.isNotBlank(answerValueTemp) && !SinaburoUtil.emailCheck(answerValueTemp)) {
							addErrorMessage(question.enqueteId + "," + question.questionId
									, "enquete.textLimitSeigen" , "メールアドレス");
						}
						break;
					  default:
						break;
					}
				}

				// 分類が日付の場合
				if (question.controlId == 5
						&& StringUtil.isNotEmpty(answer.answerValue)) {

					// 日付の形式チェック
					if (!SinaburoUtil.checkDate(answer.answerValue)) {

						// A bad date format adds three messages: one for the question and two
						// under properties ending in _1 and _2.
						addErrorMessage(question.enqueteId + "," + question.questionId,
								"errors.E033");
						addErrorMessage(question.enqueteId + "," + question.questionId + "_1",
								"errors.E033_1");
						addErrorMessage(question.enqueteId + "," + question.questionId + "_2",
								"errors.E033_2");
					// 日付の値チェック
					} else if (!SinaburoUtil.checkDate(answer.answerValue)) {

						addErrorMessage(question.enqueteId + "," + question.questionId,
								"errors.D044");
					// 日付の範囲チェック
					} else if (StringUtil.isNotBlank(question.startymd)
							&& StringUtil.isNotBlank(question.endymd)
							&& !SinaburoUtil.dateFromToCheck(question.startymd, question.endymd, answer.answerValue)) {

						// When both bounds are set, an out-of-range date reports both bounds. When
						// only one bound is set, the branches below report that bound with the
						// suffix 以降 or 以前.
						addErrorMessage(question.enqueteId + "," + question.questionId,
								"errors.range", new StringBuilder().append("Q").append(question.questionNo.toString()).toString(),
								question.startymd,
								question.endymd);
					// 開始日付以降チェック
					} else if (StringUtil.isNotBlank(question.startymd)
							&& !SinaburoUtil.dateFromToCheck(question.startymd, question.endymd, answer.answerValue)) {

						addErrorMessage(question.enqueteId + "," + question.questionId,
								"errors.D045", new StringBuilder().append("Q").append(question.questionNo.toString()).toString(),
								new StringBuilder().append(question.startymd).append("以降").toString());
					// 終了日付以前チェック
					} else if (StringUtil.isNotBlank(question.endymd)
							&& !SinaburoUtil.dateFromToCheck(question.startymd, question.endymd, answer.answerValue)) {

						addErrorMessage(question.enqueteId + "," + question.questionId,
								"errors.D045", new StringBuilder().append("Q").append(question.questionNo.toString()).toString(),
								new StringBuilder().append(question.endymd).append("以前").toString());
					}
				}
			}
		}

		// confirm and regist treat a null or empty result as valid input.
		return (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
	}

	/**
	 * エンケートIDに該当するエンケートのタイプを取得する。
	 * @return エンケートタイプ
	 */
	private Integer findEnqueteType() {

		// The stored survey's type is preferred. The type on the form's enquete is used when eid
		// is null, non-numeric or not found.
		try {
			Enquete enquete = enqueteService.findById(Integer.parseInt(enqueteForm.eid));
			if (enquete != null) {
				return enquete.enqueteType;
			}
		} catch (NumberFormatException e) {
			logger.warn("parameter error. eid");
		}
		return enqueteForm.enquete.enqueteType;
	}

	/**
	 * 入力されている回答数を数える。
	 * @param argQuestion 設問
	 * @return requiredCnt 答えの数
	 */
	private int valueCount(Question argQuestion) {

		// Control 2 counts non-blank selections, leaving out the empty choice
		// EnqueteRegistAction.selectKuhaku. Control 5 counts filled answerValue dates. Every other
		// control counts non-blank answerIdValue, so a checkbox with two of three boxes ticked
		// counts 2.
		int requiredCnt = 0;
		for (Answer answer : argQuestion.answerList) {

			if (argQuestion.controlId == 2) {

				requiredCnt += StringUtil.isNotBlank(answer.answerIdValue) && !StringUtil.equals(EnqueteRegistAction.selectKuhaku, answer.answer) ? 1 : 0;
			} else if (argQuestion.controlId == 5) {

				requiredCnt += StringUtil.isBlank(answer.answerValue) ? 0 : 1;
			} else {

				requiredCnt += StringUtil.isBlank(answer.answerIdValue) ? 0 : 1;
			}
		}

		return requiredCnt;
	}

	/**
	 * 選択値を該当する回答に入れ替える。
	 * @param agEnqueteForm form
	 */
	private void valueReplace(EnqueteForm agEnqueteForm) {

		// For a radio (control 0) the posted value is a list position. If answerList[0] holds "2",
		// entry 0 is cleared and answerList[2] gets "2". Only the first non-blank entry is
		// handled, and a value naming its own position ends up set again on that same entry.
		String answerRadioValue = "";
		if (agEnqueteForm.questionList == null) {
			return;
		}
		for (Question question : agEnqueteForm.questionList) {
			if (question.controlId == 0) {
				for (int i = 0; i < question.answerList.size(); i++) {
					Answer answer = question.answerList.get(i);
					if (!StringUtil.isBlank(answer.answerIdValue)) {
						answerRadioValue = answer.answerIdValue;
						answer.answerIdValue = "";
						question.answerList.get(Integer.parseInt(answerRadioValue)).answerIdValue = answerRadioValue;
						break;
					}
				}
			} else if (question.controlId == 2) {

				// For a select (control 2) the last non-blank value seen is carried forward. Each
				// answer keeps it only when its answerId string matches. With ids 10, 11 and 12
				// and "11" posted on entry 0, only entry 1 ends with "11".
				String answerIdValue = "";

				for (int i = 0; i < question.answerList.size(); i++) {
					Answer answer = question.answerList.get(i);
					answerIdValue = StringUtil.isNotBlank(answer.answerIdValue) ? answer.answerIdValue : answerIdValue;
					if (StringUtil.equals(answerIdValue, answer.answerId.toString())) {
						answer.answerIdValue = answerIdValue;
					} else {
						answer.answerIdValue = "";
					}
				}

			}
		}
	}

	/**
	 * HTMLパス設定。
	 * @param template テンプレート。
	 * @param html html（接尾語）。
	 * @return html 表示ファイル
	 */
	private String getHtmlPath(Template template, String html) {

		// The mb and sp prefixes are added only when getDevice() returns 1, using the form's kind
		// "2" or "3". Any other kind keeps the plain prefix.
		String prefix = "/user/enquete/enquete";
		AgtVelocityViewServlet avvs = new AgtVelocityViewServlet();
		if (avvs.getDevice().equals(1)) {
			if (StringUtil.equals("2", enqueteForm.kind)) {
				prefix = "/mb/" + prefix;
			} else if (StringUtil.equals("3", enqueteForm.kind)) {
				prefix = "/sp/" + prefix;
			}
		}

		// A blank suffix is normalised to an empty string so a null argument never ends up in the
		// path.
		html = StringUtil.isBlank(html) ? "" : html;

		// With no template the base page is used; index relies on this for errors raised before
		// the template is loaded.
		if (template == null) {
			return prefix + html + ".html";
		}

		// The survey type picks the file name. Type 1 with "Confirm" gives
		// /user/enquete/enqueteConfirm_pub.html, and type 5 with "End" gives
		// /user/enquete/enqueteEnd_web_rec.html. Unknown types return "/".
		switch(template.enqueteType) {
		  case 0 :
		  case 2 :
		  case 3 :
		    return prefix + html + ".html";
		  case 1 :
			return prefix + html + "_pub" + ".html";
		  case 4 :
		  case 5 :
			return prefix + html + "_web" + "_rec" + ".html";
		  default:
		  	return "/";
		}
	}

	/**
	 * ログインが必要なアンケートか判定する。
	 * @param enquete エンケート
	 * @return ログイン対象の場合true
	 */
	private boolean isLoginTarget(Enquete enquete) {

		// Only types 0 and 2 require a login; every other type returns false.
		if (enquete.enqueteType.intValue() != 0
				&& enquete.enqueteType.intValue() != 2) {

			return false;
		}

		return true;
	}

}
