/*
 * Drives the admin screens for an enquete's results. index fills the form with the enquete, a
 * status label, the template name and a total answer count. resultFileList loads the generated
 * summary files and puts encrypted, URL-encoded enquete ids into the session for the list view.
 * From that list, an admin can download a summary's CSV or delete a summary together with all of
 * its output files. backToEnqueteSearch discards this screen's session form and hands control back
 * to the search action.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.action.admin.member.MemberSearchAction;
import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.EnqueteSummary;
import jp.ralnovio.sinaburocast.entity.Template;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteResultForm;
import jp.ralnovio.sinaburocast.helper.KeyHelper;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.EnqueteSummaryService;
import jp.ralnovio.sinaburocast.service.ReplyService;
import jp.ralnovio.sinaburocast.service.TemplateService;

import org.apache.log4j.Logger;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class EnqueteResultAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());
	@ActionForm
	public EnqueteResultForm enqueteResultForm;
	public EnqueteService enqueteService;
	public TemplateService templateService;
	public EnqueteSummaryService enqueteSummaryService;
	public MemberSearchAction memberSearchAction;
	public EnqueteSearchAction enqueteSearchAction;
	public KeyHelper keyHelper;
	private final static String CSV_MAKE_FILE_PATH = PropertyUtil
			.getProperty("CSV_MAKE_FILE_PATH");
	public ReplyService replyService;

	@Override
	@Execute(validator = false, reset = "resetIndex")
	public String index() throws UnsupportedEncodingException, Exception {
		setEnqueteResult();
		return "/admin/enquete/enqueteResult.html";
	}

	@Execute(validator = false, reset = "pagingReset")
	public String resultFileList() throws IOException {
		// The service reads paging and filter values from the form itself, so the paging entry
		// point shares this method.
		enqueteResultForm.enqueteSummaryList = enqueteSummaryService.getEnqueteSummary(enqueteResultForm);
		String encodeId = null;
		HashMap<Integer, String> enqueteIds = new HashMap<Integer, String>();
		for (EnqueteSummary enqueteSumary : enqueteResultForm.enqueteSummaryList) {
			try {
				// Each id is encrypted and then URL-encoded so it can go into a link. If either
				// step fails, the error is logged and that enquete is simply left out of the map.
				encodeId = URLEncoder.encode(keyHelper.encryptEnqueteId(enqueteSumary.enquete.enqueteId),"utf-8");
				enqueteIds.put(enqueteSumary.enquete.enqueteId, encodeId);
			} catch (Exception e) {
				logger.error("Encrypt failed. enqueteId："+ enqueteSumary.enquete.enqueteId + e.toString());
			}
		}
		// The map is keyed by the plain enquete id and replaces any map from an earlier listing.
		session.setAttribute("enqueteIds", enqueteIds);
		return "/admin/enquete/enqueteResultFileList.html";
	}

	@Execute(validator = false, urlPattern = "resultFileListPaging/{pageNo}")
	public String resultFileListPaging() throws IOException {
		// pageNo is bound from the URL into the form, so the plain list method serves every page.
		return resultFileList();
	}

	/**
	 * 回答結果CSVをダウンロードします。
	 */
	@Execute(validator = false)
	public String resultFileCsvDownLoad() throws Exception {
		Integer eid = null;

		// A form still holding a loaded enquete takes precedence; otherwise the id posted as
		// csvEid is used.
		if(this.enqueteResultForm.enquete != null) {
			eid = this.enqueteResultForm.enquete.enqueteId;
		}else{
			eid = this.enqueteResultForm.csvEid;
		}

		EnqueteSummary enqueteSummary = enqueteSummaryService.findByEnqueteId(eid);
		// The file is streamed as Shift_JIS only when the summary row exists and its CSV is still
		// on disk. Returning null tells the framework the response has already been written.
		if (enqueteSummary != null
				&& FileUtil.exists(enqueteSummary.outputCsvFilename)) {
			FileUtil.fileDownload(enqueteSummary.outputCsvFilename,
					"Shift_JIS");
			return null;
		}
		// A missing summary or file gives an error message and a redisplay of the list instead of
		// a download.
		addErrorMessage("NOTEXISTS", "errors.E034");
		return resultFileListPaging();
	}

	/**
	 * アンケート結果の表側トータルを取得します。
	 */
	private void setEnqueteResult() {
		enqueteResultForm.enquete = enqueteService.findById(Integer
				.parseInt(enqueteResultForm.eid));
		// アンケートステータス
		if (enqueteResultForm.enquete.status == 0) {
			enqueteResultForm.enqueteStatus = "未実施";
		}
		if (enqueteResultForm.enquete.status == 1) {
			enqueteResultForm.enqueteStatus = "実施中";
		}
		if (enqueteResultForm.enquete.status == 2) {
			enqueteResultForm.enqueteStatus = "完了";
		}
		Template template = templateService.findByenqueteType(enqueteResultForm.enquete.enqueteType);
		enqueteResultForm.templateName = template.templateName;
		BigDecimal resultCnt = new BigDecimal(0);
		// Enquete types 1, 5 and 4 take their total from the reply count. Every other type sums
		// the cnt column of the per-age rows; for example, rows with cnt 3 and 5 give an
		// answerCount of "8".
		if (!SinaburoUtil.contain(enqueteResultForm.enquete.enqueteType,
				1, 5, 4)) {
			List<BeanMap> beanList = enqueteService.getEnqueteAnswerAgeBySql(enqueteResultForm.eid);
			for (BeanMap beanMap : beanList) {
				BigDecimal temCnt = new BigDecimal(((Long)beanMap.get("cnt")).longValue());
				resultCnt = resultCnt.add(temCnt);
			}
		} else {
			resultCnt = resultCnt.add(new BigDecimal(replyService.getAnswerCount(enqueteResultForm.enquete.enqueteId).intValue()));
		}

		// 回答数
		enqueteResultForm.answerCount = resultCnt.toString();
	}

	@Execute(validator = false)
	public String delete() throws IOException {
		// A non-numeric summary id throws here, before any file is touched.
		EnqueteSummary enqueteSummary = enqueteSummaryService.findById(Integer.parseInt(this.enqueteResultForm.enqueteSummaryId));
		// CSVファイル削除
		FileUtil.delete(enqueteSummary.outputCsvFilename == null ? "" : enqueteSummary.outputCsvFilename);
		// HTMLファイル削除
		FileUtil.delete(enqueteSummary.outputHtmlFilename == null ? "" : enqueteSummary.outputHtmlFilename);
		// KeiTAIファイル削除
		FileUtil.delete(enqueteSummary.outputMbHtmlFilename == null ? "" : enqueteSummary.outputMbHtmlFilename);
		// SPファイル削除
		FileUtil.delete(enqueteSummary.outputSpHtmlFilename == null ? "" : enqueteSummary.outputSpHtmlFilename);
		// The summary row is removed only after all four of its output files (CSV, HTML, mobile
		// and smartphone HTML) are deleted; a null file name is passed as an empty string.
		enqueteSummaryService.delete(enqueteSummary);
		return resultFileList();
	}

	@Execute(validator = false, removeActionForm = true)
	public String backToEnqueteSearch() {
		// Removes the session-scoped result form so the next visit starts without stale values.
		session.removeAttribute("admin_enquete_enqueteResultForm");
		return enqueteSearchAction.back();
	}

}
