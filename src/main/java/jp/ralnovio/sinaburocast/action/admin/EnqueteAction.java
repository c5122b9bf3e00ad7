/*
 * Admin action with two execute methods, each forwarding to a fixed view under /admin/enquete/
 * with validation off. Its index replaces the base 404 response.
 */
package jp.ralnovio.sinaburocast.action.admin;

import jp.ralnovio.sinaburocast.action.AbstractAction;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * アンケート管理のAction
 */
public class EnqueteAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(getClass());

	@Override
	@Execute(validator = false)
	public String index() {
		return "/admin/enquete/index.html";
	}

	@Execute(validator = false)
	public String pointExchangeSearch() {
		return "/admin/enquete/pointExchangeSearch.html";
	}
}
