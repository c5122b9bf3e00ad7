/*
 * Serves the admin registration screen for support points: its only entry point skips validation
 * and forwards straight to the registration template without loading any data.
 */
package jp.ralnovio.sinaburocast.action.admin.support;

import jp.ralnovio.sinaburocast.action.AbstractAction;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * <p>支援ポイント登録アクション</p>
 */
public class OrganizationRegistAction extends AbstractAction {

    private final Logger logger = Logger.getLogger(this.getClass());

    /* index処理                            */
    /**
     * <p>初期表示。</p>
     * @return {@link String} 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() {
        return "/admin/support/organizationRegist.html";
    }

}
