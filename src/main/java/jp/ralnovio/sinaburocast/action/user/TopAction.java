/*
 * Maps each public top-level page to its view path, with no service calls and no login check. The
 * only branch is in ruleHtml, which picks a numbered rules page from qPage.
 */
package jp.ralnovio.sinaburocast.action.user;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.form.user.TopForm;
import jp.ralnovio.sinaburocast.service.TestService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * トップページアクション
 */
@NoLogin
public class TopAction extends AbstractAction {

	/** ロガー */
	private final Logger logger =  Logger.getLogger(this.getClass());

	/** 自動DI:テストサービス */
	public TestService testService;

	/** 自動DI:トップフォーム */
	@ActionForm
	public TopForm topForm;

	/**
	 * このキャンペーンに関してへ遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String aboutHtml() {
		return "/user/top/about.html";
	}

	/**
	 * 応募方法＆センドメールへ遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String howtoHtml() {
		return "/user/top/howto.html";
	}

	/**
	 * 応募・登録規約へ遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String ruleHtml() {
		// With no qPage, the default rules page is shown.
		if(topForm.qPage == null){
			return "/user/top/rule.html";
		}else{
			String page = String.valueOf(topForm.qPage);
			// Any slash or backslash falls back to the default page, which keeps the result a
			// single file name under /user/top/; otherwise qPage 2, for example, gives
			// /user/top/rule2.html.
			if(page.indexOf('/') >= 0 || page.indexOf('\\') >= 0){
				return "/user/top/rule.html";
			}
			return "/user/top/rule" + page + ".html";
		}
		

	}

	/**
	 * スマートフォン画面対応 規約
	 * @return String
	 */
	@Execute(validator = false)
	public String ruleHtmlSp(){
		return "/user/regist/registRule.html";
	}
	
	/**
	 * 個人情報保護方針へ遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String privacyHtml() {
		return "/user/top/privacy.html";
	}

	/**
	 * ポイント交換について　⇒　ポイント交換画面へのリンク
	 * @return String
	 */
	@Execute(validator = false)
	public String pointm() {
		return "/user/top/pointm.html";
	}

	/**
	 * よくある質問に遷移
	 * @return String
	 */
	@Execute(validator = false)
	public String faqHtml() {
		return "/user/top/faq.html";
	}
	
	/**
	 * ユーザーログインへ遷移
	 * @return String 
	 */
	@Execute(validator = false)
	public String login(){
		// Unlike most paths here, this one has no leading slash, so it is resolved relative to
		// this action's view location, as are the next two below.
		return "login.html";
	}
	
	/**
	 * 問い合わせ画面へ遷移
	 * @return String 
	 */
	@Execute(validator = false)
	public String askHtml(){
		return "/user/top/ask.html";
	}
	
	/**
	 * パスワード再送画面へ遷移
	 * @return String 
	 */
	@Execute(validator = false)
	public String passwordMailSendEnd(){
		return "myPage/passwordMailSendEnd.html";
	}
	
	/**
	 * 会員登録画面へ遷移
	 * @return String 
	 */
	@Execute(validator = false)
	public String userRegist2(){
		return "userRegist.html";
	}
}
