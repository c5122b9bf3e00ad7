/*
 * Runs the password reminder flow. passwordRemain finds members by the submitted email and has the
 * service record a reminder mail for the first match. confirm later takes the ticket from the mail
 * link, loads that member into the form and deletes the ticket, so a second visit with the same
 * link finds nothing.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PasswordMailSend;
import jp.ralnovio.sinaburocast.form.user.PasswordMailSendForm;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PasswordMailSendService;

import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * パスワードメール送信アクション
 */
@NoLogin
public class PasswordMailSendAction extends AbstractAction {

	/** ロガー */
	private final Logger logger = Logger.getLogger(getClass());

	@ActionForm
	public PasswordMailSendForm passwordMailSendForm;

	/** ユーザー情報サービス */
	public MemberService memberService;

	/** パスワードメール送信情報サービス */
	public PasswordMailSendService passwordMailSendService;

	/**
	 * 初期表示
	 */
	@Override
	@Execute(validator = false)
	public String index() {

		return "/user/passwordMailSend/passwordMailSend.html";
	}

	/**
	 * パスワードリマインダ
	 */
	@Execute(validator = true, input = "/user/passwordMailSend/passwordMailSend.html")
	public String passwordRemain() throws IOException, SystemException,
	ExpectedException, MessagingException,
	UnsupportedEncodingException {
		// ユーザ情報取得
		List<Member> memberList = memberService.findByEmail(passwordMailSendForm.email);

		// 対象データ無し
		if (memberList.isEmpty()) {
			// An unknown email adds error E007 and returns to the form path.
			addError(SinaburoViewUtil.getMessage("errors.E007"));
			// パスワードメール送信画面へ
			return "/user/passwordMailSend/";
		}

		try {
			//パスワードメール送信情報登録
			int retValue = passwordMailSendService.insertPasswordMailSendLogic(memberList.get(0),passwordMailSendForm.email);
			if(retValue >= 1){
				return "/user/passwordMailSend/passwordMailSendEnd.html";
			}else{

				addError(SinaburoViewUtil.getMessage("errors.S000"));
				// パスワードメール送信画面へ
				return "/user/passwordMailSend/";
			}
		} catch(MessagingException e){
			// Mail failures are logged at warn level and shown as error E055 instead of
			// propagating.
			logger.warn("Mail send failed." + e.toString());
			addError(SinaburoViewUtil.getMessage("errors.E055"));
			return "/user/passwordMailSend/";
		}
	}

	/**
	 * URLクエリチェック
	 */
	@Execute(validator = false)
	public String confirm() throws IOException, SystemException, ExpectedException {

		if (StringUtil.isBlank(passwordMailSendForm.qUrlId1)) {
			// A blank ticket becomes an empty string, so the lookup always receives a non-null
			// value.
			passwordMailSendForm.qUrlId1 = "";
		}

		//URLクエリチェック処理
		PasswordMailSend passwordMailSend = passwordMailSendService.findByOneTypeTicket(passwordMailSendForm.qUrlId1, SinaburoConstant.MailType.PASSWORD);
		// 対象データ無し
		if (passwordMailSend == null) {

			// エラー情報の設定
			request.setAttribute("errMsg",SinaburoViewUtil.getMessage("password.error"));
			// An unknown or already used ticket shows the shared error page with the
			// password.error message.
			return "/error/errorMsg.html";
		}

		passwordMailSendForm.member = memberService.findById(passwordMailSend.memberId);
		// The member is loaded before the ticket is deleted, so the confirm page still has the
		// member while the link stops working.
		passwordMailSendService.delete(passwordMailSend);

		return "/user/passwordMailSend/passwordMailSendConfirm.html";
	}
}
