/*
 * Builds a member registration report for the admin screen and lets it be downloaded as a
 * tab-separated file. index sets the search type to "0" and drops any earlier result.
 * memberReportSearch validates the dates, then queries either all rows (kubun "0") or a day range,
 * and stores the list under the session key "reportList". reportDownload reads that same session
 * list, so the file always reflects the last search that passed validation in this session.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.dto.MemberReportDto;
import jp.ralnovio.sinaburocast.form.admin.member.MemberReportForm;
import jp.ralnovio.sinaburocast.service.MemberService;

import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * 会員レポートアクション
 *
 */
public class MemberReportAction extends AbstractAction {

    /** ログ */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** フォーム */

    @ActionForm
    public MemberReportForm memberReportForm;

    /** サービス */

    public MemberService memberService;

    /**
     * 初期表示。
     */
    @Execute(validator = false)
    @Override
    public String index() {
        // 検索初期条件
        memberReportForm.kubun = "0";
        // With the list removed, a download before any search produces only the two header rows.
        session.removeAttribute("reportList");
        return "/admin/member/memberReport.html";
    }

    /**
     * 検索結果
     */
    @Execute(validator = false)
    public String memberReportSearch() throws ParseException {

        List<MemberReportDto> list = null;

        // 日付に対するエラーメッセージ
        if (StringUtil.isNotBlank(memberReportForm.fromDay) && !SinaburoUtil.checkDate(memberReportForm.fromDay)) {
            this.addErrorMessage("dateError", "errors.E033");
            this.addErrorMessage("dateError_1", "errors.E033_1");
            this.addErrorMessage("dateError_2", "errors.E033_2");
            return "/admin/member/memberReport.html";
        }
        if (StringUtil.isNotBlank(memberReportForm.toDay) && !SinaburoUtil.checkDate(memberReportForm.toDay)) {
        	this.addErrorMessage("dateError", "errors.E033");
            this.addErrorMessage("dateError_1", "errors.E033_1");
            this.addErrorMessage("dateError_2", "errors.E033_2");
            return "/admin/member/memberReport.html";
        }

        // 開始＞終了の場合に対するエラーメッセージ
        if (StringUtil.isNotBlank(memberReportForm.fromDay) && StringUtil.isNotBlank(memberReportForm.toDay)
                && memberReportForm.toDay.compareTo(memberReportForm.fromDay) < 0) {
            // This plain string comparison rejects an inverted range for every kubun, before any
            // kubun-specific check runs.
            addErrorMessage("dateError", "errors.E020");
            return "/admin/member/memberReport.html";
        }

        // 全体検索
        if (memberReportForm.kubun.equals("0")) {
            // kubun must be non-null here, and index sets it to "0"; with "0" both dates are
            // ignored and the full report is returned.
            list = memberService.findByMemberReportList();
        } else {
            // 開始日のチェック
            if (StringUtil.isBlank(memberReportForm.fromDay)) {
            	// 開始日が選択されていない
            	addError(SinaburoViewUtil.getMessage("errors.E017"));
                return "/admin/member/memberReport.html";
            }
            // 終了日のチェック
            if (StringUtil.isBlank(memberReportForm.toDay)) {
            	// 終了日が選択されていない
            	addError(SinaburoViewUtil.getMessage("errors.E018"));
                return "/admin/member/memberReport.html";
            }
            // Only a difference above 90 is rejected, so a range whose differenceDays result is
            // exactly 90 is still searched.
            if (SinaburoUtil.differenceDays(memberReportForm.toDay, memberReportForm.fromDay) > 90) {
            	// 検索対象期間が９０日を超えている
            	addError(SinaburoViewUtil.getMessage("errors.E019"));
                return "/admin/member/memberReport.html";
            }
            // This second inversion check uses the computed day difference rather than the string
            // order used above.
            if (SinaburoUtil.differenceDays(memberReportForm.toDay, memberReportForm.fromDay) < 0) {
            	// 開始＞終了の場合に対するエラーメッセージ
            	addError(SinaburoViewUtil.getMessage("errors.E020"));
                return "/admin/member/memberReport.html";
            }
            list = memberService.findByMemberReportListDay(memberReportForm);
        }
        // This is reached only after every check passes; each early return leaves the previous
        // "reportList" in place, so a later download still gives the older result.
        session.setAttribute("reportList", list);

        return "/admin/member/memberReport.html";

    }

    /**
     * 分析レポート出力
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 4, target = "分析レポート出力", detail = "ダウンロード", screenId = "CMM0008")
    public String reportDownload() throws UnsupportedEncodingException, Exception {

        StringBuffer sb = new StringBuffer();

        // The first header row groups the columns into overall, PC and mobile blocks of three, and
        // the second row names each column; every field is double-quoted, tab-separated and ends
        // rows with CRLF.
        sb.append("\"\"\t\"全体\"\t\"\"\t\"\"\t\"PC\"\t\"\"\t\"\"\t\"携帯\"\t\"\"\t\"\"\r\n");
        sb.append("\"日付\"\t\"登録者\"\t\"退会者\"\t\"純増者\"\t\"登録者\"\t\"退会者\"\t\"純増者\"\t\"登録者\"\t\"退会者\"\t\"純増者\"\r\n");

        @SuppressWarnings("unchecked")
		List<MemberReportDto> list = (List<MemberReportDto>) session.getAttribute("reportList");
        // The session value is null if no search has succeeded since index, and an empty list then
        // yields a file with headers only.
        if (list == null) {
            list = Collections.emptyList();
        }

        for (MemberReportDto report : list) {
            // 日付
            sb.append("\"" + report.date + "\"" + "\t" + "\"");
            // 全体
            sb.append(report.total + "\"" + "\t" + "\"" + report.totalT + "\"" + "\t" + "\"" + report.totalUp + "\"" + "\t" + "\"");
            // ＰＣ
            sb.append(report.pcTotal + "\"" + "\t" + "\"" + report.pcTotalt + "\"" + "\t" + "\"" + report.pcTotalUp + "\"" + "\t" + "\"");
            // 携帯
            sb.append(report.mbTotal + "\"" + "\t" + "\"" + report.mbTotalt + "\"" + "\t" + "\"" + report.mbTotalUp + "\"" + "\r\n");
        }
        // Shift_jisに変換
        String outStr = sb.toString();
        // The text goes through toSJIS before it is encoded as Windows-31J bytes, the Shift_JIS
        // variant used on Windows.
        outStr = SinaburoUtil.toSJIS(outStr);

        ResponseUtil.download(URLEncoder.encode("member_report.tsv", "UTF-8"), outStr.getBytes("Windows-31J"));

        // Returning null tells SAStruts not to forward, because download has already written the
        // response.
        return null;
    }
}
