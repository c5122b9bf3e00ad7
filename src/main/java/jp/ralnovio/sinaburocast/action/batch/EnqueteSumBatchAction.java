/*
 * Runs the survey tally in EnqueteService with the bound form and the current admin, and uses the
 * URL the service returns as the next page.
 */
package jp.ralnovio.sinaburocast.action.batch;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.form.batch.EnqueteSumBatchForm;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * <p>アンケート集計処理のアクション</p>
 */
public class EnqueteSumBatchAction extends AbstractAction {
    private final Logger logger = Logger.getLogger(this.getClass());

    /* フォーム                             */
    @ActionForm
    public EnqueteSumBatchForm enqueteSumBatchForm;

    /* 依存                                 */
    public EnqueteService enqueteService;


    /* index処理                            */
    /**
     * <p>アンケートの集計処理を実行します。</p>
     *
     * @return ページ遷移
     */
    @Override
    @Execute(validator = false)
    public String index() throws Exception {

        // A null result means no forward and no message; any non-null result is followed as the
        // destination.
        String url = enqueteService.enqueteSumBatch(enqueteSumBatchForm, getAdmin());

        if (url != null) {
            // Any URL that lacks resultFileList is treated as a failed tally: E057 is added, but
            // that URL is still returned.
            if (!url.contains("resultFileList")) {
                addError(SinaburoViewUtil.getMessage("errors.E057"));
            }
        }

        return url;

    }
}
