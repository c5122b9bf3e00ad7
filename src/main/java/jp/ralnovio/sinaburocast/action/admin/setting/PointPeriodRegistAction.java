/*
 * Shows and saves one point validity period setting for administrators. index saves a one-time
 * token and fills the form from the first stored row. pointPeriodRegist runs only after
 * pointPeriodRegistValidate passes and after the token check. It then inserts a row if none
 * exists, or overwrites the first row. When the period becomes shorter, it also has
 * pointGetService adjust the stored point acquisition dates.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.PointPeriod;
import jp.ralnovio.sinaburocast.form.admin.setting.PointPeriodRegistForm;
import jp.ralnovio.sinaburocast.service.PointGetService;
import jp.ralnovio.sinaburocast.service.PointPeriodService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class PointPeriodRegistAction extends AbstractAction {

    // ログオブジェクト
    private final Logger logger = Logger.getLogger(this.getClass());

    @ActionForm
    @Resource
    public PointPeriodRegistForm pointPeriodRegistForm;

    public PointPeriodService pointPeriodService;
    
    public PointGetService pointGetService;

    @Override
    @Execute(validator = false)
    public String index() {
        
        // Stores a token in the session that pointPeriodRegist checks, so a second submission of
        // the same page is detected.
        TokenProcessor.getInstance().saveToken(request);
        List<PointPeriod> pointPeriodList = pointPeriodService.findAll();
        if (!CollectionUtils.isEmpty(pointPeriodList)) {
            // Only the first row from findAll is used, so the table acts as a single-row setting;
            // pointPeriodPre keeps the value as it was when shown.
            pointPeriodRegistForm.pointPeriodPre=String.valueOf(pointPeriodList.get(0).pointPeriod);
            pointPeriodRegistForm.pointPeriod=String.valueOf(pointPeriodList.get(0).pointPeriod);
        }
        return "/admin/setting/pointPeriodRegist.html";
    }

    @Execute(validator = true, validate = "pointPeriodRegistValidate", input = "/admin/setting/pointPeriodRegist.html")
    @OperationHistoryAno(operationTypeId = 1, target = "eモニポイント有効期限", detail = "登録", screenId = "COS0004")
    public String pointPeriodRegist() {
        // Passing true clears the token after the check, so resubmitting the same page lands on
        // the double-action error page.
        if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
            return "/error/doubleAction.html";
        }
        List<PointPeriod> pointPeriodList = pointPeriodService.findAll();

        // With no row stored yet, a new one is inserted and no point dates are adjusted.
        if (CollectionUtils.isEmpty(pointPeriodList)) {
            PointPeriod pointPeriod = new PointPeriod();
            pointPeriod.pointPeriod = Integer.parseInt(pointPeriodRegistForm.pointPeriod);
            pointPeriodService.insertPointPeriod(pointPeriod, getAdmin());
        } else {
            PointPeriod pointPeriod = pointPeriodList.get(0);
            // The old period is kept before it is overwritten, because the comparison below needs
            // it.
            Integer pointPeriodold=pointPeriod.pointPeriod;
            pointPeriod.pointPeriod = Integer.parseInt(pointPeriodRegistForm.pointPeriod);
            pointPeriod.updateDate = SinaburoUtil.getTimestamp();
            pointPeriod.upId = getAdmin().loginId;
            pointPeriodService.update(pointPeriod);
          //有効期限が短くなったら、ポイント獲得情報の日付を修正する。
            if(pointPeriodold > Integer.parseInt(pointPeriodRegistForm.pointPeriod)){
                // Runs only when the period shrinks, for example from 5 to 3; keeping or raising
                // the period leaves point dates as they are.
                pointGetService.updatePointGetDateByPointPeriod(pointPeriodRegistForm.pointPeriod,getAdmin().loginId);
            }
        }
        return "/admin/setting/pointPeriodRegistEnd.html";
    }

    public ActionMessages pointPeriodRegistValidate() {
        // Because of short-circuiting, parseInt is reached only after isNumber accepts the string;
        // "0" or "11" fail the 1 to 10 range.
        if (!StringUtil.isNumber(pointPeriodRegistForm.pointPeriod) || Integer.parseInt(pointPeriodRegistForm.pointPeriod) < 1
                        || Integer.parseInt(pointPeriodRegistForm.pointPeriod) > 10) {
            // Adds to any errors already stored under the Struts error key, so messages from
            // earlier checks are kept.
            ActionMessages messages = (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
            if (messages == null) {
                messages = new ActionMessages();
            }
            messages.add("pointPeriod", new ActionMessage(SinaburoViewUtil.getMessage("errors.E031")));
            request.setAttribute("org.apache.struts.action.ERROR", messages);
        }
        // Returns null when neither this check nor an earlier one stored errors.
        return (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
    }

}
