/*
 * Admin settings screen action. Its index forwards to the fixed /admin/setting/index.html view
 * without validation, replacing the base 404.
 */
package jp.ralnovio.sinaburocast.action.admin;

import jp.ralnovio.sinaburocast.action.AbstractAction;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * 設定管理のAction
 */
public class SettingAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(getClass());

	@Override
	@Execute(validator = false)
	public String index() {
		return "/admin/setting/index.html";
	}
}
