/*
 * Exposes two plain-text HTTP endpoints over PropertyUtil: reload/{file} reloads a named property
 * file, and show/{file}/{key} prints one value from it. SAStruts binds the path segments into the
 * public fields file and key. Each method writes its own response body and reports any exception
 * as "NG" followed by the exception text.
 */
package jp.ralnovio.sinaburocast.action.common;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

public class PropertyAction {

	private final Logger logger = Logger.getLogger(getClass());

	public String file;
	public String key;

	@Execute(validator = false, urlPattern = "reload/{file}")
	public String reload() {
		try {
			PropertyUtil.reloadProperty(file);
			ResponseUtil.write("OK");
		} catch (Exception e) {
			logger.error("reload property [" + file + "] failed.", e);
			ResponseUtil.write("NG " + e.toString());
		}
		// Returning null tells SAStruts not to forward, because the body was already written.
		return null;
	}

	@Execute(validator = false, urlPattern = "show/{file}/{key}")
	public String show() {
		try {
			ResponseUtil.write(PropertyUtil.getProperty(file, key, false));
		} catch (Exception e) {
			logger.error("show property [" + file + " : " + key + " ] failed.", e);
			ResponseUtil.write("NG " + e.toString());
		}
		return null;
	}
}
