/*
 * Batch entry point that runs the error-mail address check in ErrorMailCheckBatchLogic, passing it
 * the BATCH_UPDATE property value, and renders no page.
 */
package jp.ralnovio.sinaburocast.action.batch;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.logic.ErrorMailCheckBatchLogic;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * エラーメールチェックバッチ Action。
 */
public class ErrorMailCheckBatchAction extends AbstractAction {
    private final Logger logger = Logger.getLogger(this.getClass());

    /* 依存                                 */
    public ErrorMailCheckBatchLogic errorMailCheckBatchLogic;

    /* index処理                            */
    /**
     * エラーメールアドレスチェックを行う。
     *
     * @return 画面遷移文字列
     */
    @Override
    @Execute(validator = false)
    public String index() throws Exception{
        /**
         * バッチエラーメールチェック実行。
         */
        errorMailCheckBatchLogic.errMailCheck(PropertyUtil.getString("BATCH_UPDATE"));

        // Null return means the batch produces no view.
        return null;
    }
}
