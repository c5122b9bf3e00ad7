/*
 * Handles the bare /admin/ path by redirecting to the member page. It returns null so that no view
 * is forwarded after the redirect.
 */
package jp.ralnovio.sinaburocast.action.admin;

import java.io.IOException;

import jp.ralnovio.sinaburocast.action.AbstractAction;

import org.seasar.struts.annotation.Execute;

/**
 * adminのAction
 */
public class IndexAction extends AbstractAction {

	@Override
	@Execute(validator = false)
	public String index() throws IOException {
		//Webから/admin/でアクセスしてきた場合は会員管理ページへリダイレクトする。
		this.redirect("/admin/member/");
		return null;
	}
}
