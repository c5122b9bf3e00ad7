/*
 * Batch entry point that moves surveys through their statuses in two ordered passes: first to the
 * in-progress status, then to the completed status. Both EnqueteService calls receive the
 * BATCH_UPDATE property value, and the action returns null, so no page is rendered.
 */
package jp.ralnovio.sinaburocast.action.batch;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * <p>アンケートステータス変更バッチアクション</p>
 */
public class EnqueteStatusChangeBatchAction extends AbstractAction {

    private final Logger logger = Logger.getLogger(this.getClass());

    /* 依存                                 */
    public EnqueteService enqueteService;

    /* index処理                            */
    /**
     * <p>アンケートのステータスを変更する</p>
     *
     * @return {@link String} 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() throws Exception {
        /**
         * ステータスを実施中に更新
         */
        enqueteService.updateStatusToEnforcement(PropertyUtil.getString("BATCH_UPDATE"));

        /**
         * ステータスを完了済に更新
         */
        enqueteService.updateStatusToComplete(PropertyUtil.getString("BATCH_UPDATE"));

        return null;
    }
}
