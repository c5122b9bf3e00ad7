/*
 * Batch entry point that delegates all work to MemberRegisterBatchLogic.emptyMail, passing the
 * BATCH_UPDATE property value as the updating user along with the request scope map.
 */
package jp.ralnovio.sinaburocast.action.batch;

import java.util.Map;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.logic.MemberRegisterBatchLogic;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

public class MemberRegisterAction extends AbstractAction {

    /**
     * ロガー
     */
    private final Logger logger = Logger.getLogger(this.getClass());

    public MemberRegisterBatchLogic memberRegisterBatchLogic;

    /** requestScope */
    @Resource
    protected Map requestScope;

	/**
	 * MEMBER.MAIL_ADDRESSが空のデータを一括処理するバッチ。
	 * @return
	 * @throws Exception
	 */
    @Execute(validator = false)
    public String emptyMail() throws Exception {
    	// The request scope map goes to the logic unchanged, and the null return means no page is
    	// forwarded after the run.
    	memberRegisterBatchLogic.emptyMail(PropertyUtil.getString("BATCH_UPDATE"), requestScope);
		return null;
	}
}
