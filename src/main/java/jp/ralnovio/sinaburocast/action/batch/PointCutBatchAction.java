/*
 * Expires points by age: reads the point validity period record, steps the current date back by
 * that many years, and hands the resulting year-month to PointGetService.cutExpiredPointBySql.
 */
package jp.ralnovio.sinaburocast.action.batch;

import java.util.Calendar;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.entity.PointPeriod;
import jp.ralnovio.sinaburocast.service.PointGetService;
import jp.ralnovio.sinaburocast.service.PointPeriodService;

import org.apache.log4j.Logger;
import org.apache.velocity.tools.generic.DateTool;
import org.seasar.struts.annotation.Execute;

/**
 * ポイント消化のバッチ実行
 * 　テーブルを元にして、年単位の消化を行う。
 */
public class PointCutBatchAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** ポイント有効期間サービス */
    public PointPeriodService pointPeriodService;

    /** ポイント消化 */
    public PointGetService pointGetService;

    @Override
    @Execute(validator = false)
    public String index() {
        //ポイントの有効期間の取得
        PointPeriod pointPeriod = pointPeriodService.findByOnRecode();
        // With a period value of 2, a run in any month of year N passes year N-2 with the same
        // month.
        Calendar now = Calendar.getInstance();
        //有効期間の単位は年
        now.add(Calendar.YEAR, -pointPeriod.pointPeriod.intValue());
        // Only year and month are formatted, so the day of the run never changes the cutoff sent
        // to the SQL.
        pointGetService.cutExpiredPointBySql(new DateTool().format("yyyyMM", now));
        return null;
    }

}
