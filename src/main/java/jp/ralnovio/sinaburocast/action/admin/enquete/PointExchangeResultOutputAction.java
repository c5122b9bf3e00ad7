/*
 * Serves a fixed page for the point-exchange result output screen, with no form, service or data
 * loading behind it.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import jp.ralnovio.sinaburocast.action.AbstractAction;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

public class PointExchangeResultOutputAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	@Override
	@Execute(validator = false)
	public String index() {
		return "/admin/enquete/pointExchangeResultOutput.html";
	}

}
