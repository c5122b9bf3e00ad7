/*
 * Lets admins search point-exchange requests by a date range and download the matching rows as a
 * TSV file. giftExchangeSearch checks the dates and returns early on the first error. It then
 * calls search, which checks the same rules again through formCheck before querying with paging.
 * reportDownload builds its file from whatever conditions the form currently holds.
 */
package jp.ralnovio.sinaburocast.action.admin.enquete;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.form.admin.enquete.GiftExchangeSearchForm;
import jp.ralnovio.sinaburocast.service.GiftExchangeService;

import org.apache.log4j.Logger;
import org.apache.velocity.tools.generic.DateTool;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

public class GiftExchangeSearchAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	@ActionForm
	public GiftExchangeSearchForm giftExchangeSearchForm;
	public GiftExchangeService giftExchangeService;

	@Override
	@Execute(validator = false, reset = "resetIndex")
	public String index() {
		// Shows only the empty search page; no query runs until giftExchangeSearch is called.
		return "/admin/enquete/giftExchangeSearch.html";
	}

	/**
	 * ポイント交換申請検索を行います。
	 */
	@Execute(validator = false, urlPattern = "giftExchangeSearch/{pageNo}")
	public String giftExchangeSearch() {
		// 日付妥当性チェック
		if (StringUtil.isNotBlank(giftExchangeSearchForm.fromDay) && !SinaburoUtil.checkDate(giftExchangeSearchForm.fromDay)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			return "/admin/enquete/giftExchangeSearch.html";
		} else if (StringUtil.isNotBlank(giftExchangeSearchForm.toDay) && !SinaburoUtil.checkDate(giftExchangeSearchForm.toDay)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			return "/admin/enquete/giftExchangeSearch.html";
			// 大小比較妥当性チェック
		} else if (StringUtil.isNotBlank(giftExchangeSearchForm.fromDay) && StringUtil.isNotBlank(giftExchangeSearchForm.toDay) && (giftExchangeSearchForm.toDay.compareTo(giftExchangeSearchForm.fromDay) < 0)) {
			addErrorMessage("dateError", "errors.E020");
			return "/admin/enquete/giftExchangeSearch.html";
		}
		search();
		return "/admin/enquete/giftExchangeSearch.html";
	}

	/**
	 * ポイント交換申請画面用妥当性チェック
	 */
	private void formCheck() {
		// 日付妥当性チェック
		if (StringUtil.isNotBlank(giftExchangeSearchForm.fromDay) && !SinaburoUtil.checkDate(giftExchangeSearchForm.fromDay)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
		} else if (StringUtil.isNotBlank(giftExchangeSearchForm.toDay) && !SinaburoUtil.checkDate(giftExchangeSearchForm.toDay)) {
			addErrorMessage("dateError", "errors.E033");
			addErrorMessage("dateError_1", "errors.E033_1");
			addErrorMessage("dateError_2", "errors.E033_2");
			// 大小比較妥当性チェック
		} else if (StringUtil.isNotBlank(giftExchangeSearchForm.fromDay) && StringUtil.isNotBlank(giftExchangeSearchForm.toDay) && (giftExchangeSearchForm.toDay.compareTo(giftExchangeSearchForm.fromDay) < 0)) {
			addErrorMessage("dateError", "errors.E020");
		}
	}

	/**
	 * ポイント交換申請画面用検索を行います。
	 */
	private void search() {
		// 妥当性チェック
		formCheck();
		if (hasErrors()) {
			return;
		}
		// Paging comes from the form's pageNo, which is bound from the giftExchangeSearch/{pageNo}
		// URL.
		giftExchangeSearchForm.searchResultList = giftExchangeService.findAllByPaging(giftExchangeSearchForm);
	}

	/**
	 * ポイント交換申請画面のレポートダウンロードを行います。
	 */
	@Execute(validator = false)
	public String reportDownload() throws UnsupportedEncodingException,Exception {
		// The service output is converted with toSJIS and then encoded as Windows-31J bytes. No
		// date checks run before this export.
		String result = SinaburoUtil.toSJIS(giftExchangeService.getGiftExchangeForCsv(giftExchangeSearchForm));
		DateTool dateTool = new DateTool();
		// The timestamp follows the pattern yyyyMMdd_HHmmss, which gives each download a distinct
		// file name.
		String dateStr = dateTool.format("yyyyMMdd_HHmmss", DateTool.getSystemDate());
		// The file name is URL-encoded as UTF-8 so its Japanese text survives in the download
		// header; the caller returns null because the response is already written.
		ResponseUtil.download(URLEncoder.encode("ポイント交換申請結果_" + dateStr + ".tsv","UTF-8"),result.getBytes("Windows-31J"));
		return null;
	}
}
