/*
 * Runs a member's points-for-gift exchange for a logged-in member. index reloads the member and
 * checks that the stored profile is complete, then loads the exchange settings and a message for
 * the first screen; otherwise it sends the member to profile editing with an error. pointUse lists
 * gifts only while today falls inside the exchange period. confirm checks the session member's
 * balance and saves a Struts token, and validate checks and clears that token before regist runs.
 * regist reloads the member, checks the balance again, deducts the points and mails the exchange
 * mail body to each address on file.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.Gift;
import jp.ralnovio.sinaburocast.entity.GiftExchangeInfo;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.form.user.PointUseForm;
import jp.ralnovio.sinaburocast.service.GiftExchangeInfoService;
import jp.ralnovio.sinaburocast.service.GiftService;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.MessageService;
import jp.ralnovio.sinaburocast.service.PointGetService;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * ポイント交換画面アクションクラス
 */
public class PointUseAction extends AbstractAction {

	/** ロガー */
	private final Logger logger =  Logger.getLogger(this.getClass());

	/** 自動DI:ポイント交換フォーム */
	@ActionForm
	public PointUseForm pointUseForm;

	/** 自動DI:ポイント交換サービス */
	public PointGetService pointGetService;

	/** 自動DI:会員情報サービス */
	public MemberService memberService;

	/** 自動DI:商品サービス */
	public GiftService giftService;

	/** 自動DI:メッセージマスタサービス */
	public MessageService messageService;

	/** 自動DI:景品交換情報サービス */
	public GiftExchangeInfoService giftExchangeInfoService;

	/**
	 * ポイント交換画面
	 * @return String
	 */
	@Override
	@Execute(validator = false)
	public String index() {
		//ログインチェック
		Member member = getMember();
		// No member in the session means no login, so every numbered step that needs one starts
		// here.
		if(member == null) {
			return "/user/login/";
		}

		//遷移時の入力項目チェックと呼び出しサービスメソッド
		member = memberService.findById(member.memberId);
		// This runs with the freshly loaded member before the completeness check, so it runs on
		// both branches.
		super.setAuthenticatedToken(member, 1);
		// String fields must be non-blank and prefectureId and genderCd non-null; any single
		// missing field sends the member to the edit screen.
		if(!StringUtil.isBlank(member.zipCode) &&
				member.prefectureId != null &&
					(!StringUtil.isBlank(member.cityName)) &&
						(!StringUtil.isBlank(member.areaName)) &&
							(!StringUtil.isBlank(member.telno)) &&
								(!StringUtil.isBlank(member.firstName)) &&
									(!StringUtil.isBlank(member.lastName)) &&
								(!StringUtil.isBlank(member.firstNameKana)) &&
							(!StringUtil.isBlank(member.lastNameKana)) &&
						member.genderCd != null &&
					(!StringUtil.isBlank(member.birthday))) {

			//会員が必要事項を入力済みの場合は景品交換処理サービスを呼び出す
			pointUseForm.giftExchangeInfo = giftExchangeInfoService.findGiftExchangeInfo();
			pointUseForm.message = messageService.findById(6);

		}else{
			//会員が必要事項を入力していない場合はエラーメッセージを出力する
			ActionMessages msgs = (ActionMessages)request.getAttribute("org.apache.struts.action.ERROR");
			// Error messages already stored under Struts' error key are reused, so the new message
			// is appended instead of replacing them.
			if(msgs == null) {
				msgs = new ActionMessages();
			}

			msgs.add("pointUse", new ActionMessage(SinaburoViewUtil.getMessage("errors.E050")));

			request.setAttribute("org.apache.struts.action.ERROR", msgs);
			session.setAttribute("pointCheckFlg", true);
			return "/user/userEdit/";
		}

		return "/user/pointUse/pointUseIndex.html";
	}

	/**
	 * ポイント交換セレクト画面遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String pointUse() {

		//ポイント交換期間外チェック
		GiftExchangeInfo gift = giftExchangeInfoService.findGiftExchangeInfo();
		// The dates are compared as integers, so startDate, endDate and today's string must be
		// numeric and in the same layout; a non-numeric value throws NumberFormatException. Both
		// bounds are inclusive: with start 100 and end 200, a day value of 200 passes and 201 is
		// rejected.
		if(!(Integer.parseInt(gift.startDate) <= Integer.parseInt(SinaburoUtil.getToDayString()) && 
			Integer.parseInt(SinaburoUtil.getToDayString()) <= Integer.parseInt(gift.endDate))) {
			// Outside the period, the expiry text held in the exchange settings is shown on the
			// generic error page.
			request.setAttribute("errMsg", gift.expiredMessage);
			return "/error/errorMsg.html";
		}
		pointUseForm.giftList = giftService.findAllOrderById();
		return "/user/pointUse/pointUse.html";
	}

	/**
	 * ポイント交換確認画面遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String confirm() {
		//ログインチェック
		Member member = getMember();
		if(member == null) {
			return "/user/login/";
		}

		// A non-numeric giftId in the form throws NumberFormatException here.
		Gift gift = giftService.findById(Integer.parseInt(pointUseForm.giftId));

		// This uses the session copy's pointNum, not a fresh read; regist checks again against the
		// stored record.
		if(member.pointNum < gift.requiredPoint.intValue()) {
			addError(SinaburoViewUtil.getMessage("errors.E013"));
			return "/user/pointUse/pointUse";
		}
		// validate checks this token before regist may run, so a regist request that doesn't come
		// through confirm goes to the doubleAction input page.
		TokenProcessor.getInstance().saveToken(request);

		return "/user/pointUse/pointUseConfirm.html";
	}

	/**
	 * ポイント交換実行
	 * @return String
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	@Execute(validator = false, validate = "validate", input = "/error/doubleAction.html")
	public String regist() throws UnsupportedEncodingException, MessagingException {

		//ログインチェック
		Member member = getMember();
		if(member == null) {
			return "/user/login/";
		}
		// The member is reloaded so that the check and the deduction below use the stored balance,
		// not the session copy.
		member = memberService.findById(member.memberId);

		Gift gift = giftService.findById(Integer.parseInt(pointUseForm.giftId));
		//選択した商品のポイント-フォームで遷移している商品のポイント＜0の場合は商品選択画面に戻る
		if(member.pointNum < gift.requiredPoint.intValue()) {
			// The session copy is brought in line with the stored balance before the member goes
			// back to gift selection.
			getMember().pointNum = member.pointNum;
			addError(SinaburoViewUtil.getMessage("errors.E013"));
			return "/user/pointUse/pointUse";
		}

		// After this call, the reloaded member's pointNum is copied to the session member, so
		// later screens show whatever balance the service left on it.
		pointGetService.cutDownPointLogic(gift, member);
		getMember().pointNum = member.pointNum;

		try{
			//景品交換情報を取得
			GiftExchangeInfo info = giftExchangeInfoService.findGiftExchangeInfo();
			// Each non-blank address gets the mail, so a member with both a PC and a mobile
			// address receives it twice, with the same title and body.
			if(!StringUtil.isBlank(member.pcEmail)) {
			//ポイント交換メール送信(PC)
				MailUtil.send(member.pcEmail, PropertyUtil.getProperty("POINT_USE_MAIL_TITLE"), info.mailBody);
			}
			if(!StringUtil.isBlank(member.mbEmail)) {
			//ポイント交換メール送信(mobile)
				MailUtil.send(member.mbEmail, PropertyUtil.getProperty("POINT_USE_MAIL_TITLE"), info.mailBody);
			}
			return "/user/pointUse/pointUseEnd.html";

		}catch( MessagingException e ) {
			// A mail failure comes after the deduction; it is logged and shown as an error, but
			// the flow still ends on the completion page.
			logger.warn(new StringBuilder("Mail send failed.").append(e.toString()).toString());
			this.addError(SinaburoViewUtil.getMessage("errors.E055"));
			return "/user/pointUse/pointUseEnd.html";
		}

	}

	/**
	 * トークンのチェック
	 *
	 * @return ActionMessages
	 */
	public ActionMessages validate(){

		// The @Execute attribute on regist names this method; any message returned here sends the
		// request to the doubleAction page.
		ActionMessages errors = new ActionMessages();

		// トークンのチェック
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
			// isTokenValid with reset true clears the token, so a second submit of the same
			// confirm form fails this check.
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errors.invalid", "Token"));
		}

		return errors;
	}

}
