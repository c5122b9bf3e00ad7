/*
 * Backs the admin support-point search screen, where listing, paging, TSV export and URL copy all
 * work from the same bound action form. Both index and search load one page of results from
 * OrganizationService into the form and redisplay the same template. The export builds text from
 * the form's criteria and streams it as a download instead of showing a page. index has the
 * framework run the form's resetIndex before loading, while search keeps whatever criteria the
 * form already holds.
 */
package jp.ralnovio.sinaburocast.action.admin.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.action.admin.member.MemberSearchAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.velocity.VelocityTool;
import jp.ralnovio.sinaburocast.form.admin.support.OrganizationSearchForm;
import jp.ralnovio.sinaburocast.service.OrganizationService;

import org.apache.log4j.Logger;
import org.apache.velocity.tools.generic.DateTool;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * <p>支援ポイント検索アクション</p>
 */
public class OrganizationSearchAction extends AbstractAction {

    private final Logger logger = Logger.getLogger(this.getClass());

    /* フォーム                             */
    @ActionForm
    public OrganizationSearchForm organizationSearchForm;

    /* 依存                                 */
    public OrganizationService organizationService;

    /* DI                                  */
    public MemberSearchAction memberSearchAction;

    /* index処理                            */
    /**
     * <p>初期表示。</p>
     * @return {@link String} 遷移先
     */
    @Override
    @Execute(validator = false, reset = "resetIndex")
    public String index() {
        // findAllByPaging searches and pages using the criteria held in the form, and the template
        // renders the list stored back on it.
        organizationSearchForm.searchResultList = organizationService.findAllByPaging(organizationSearchForm);
        return "/admin/support/organizationSearch.html";
    }

    /* 検索処理(ページネーション用)                                                   */
    /**
     * ページング処理。
     * @return {@link String} 遷移先
     */
    @Execute(validator = false, urlPattern = "search/{pageNo}")
    public String search() {
        // Same call as index; the {pageNo} URL segment is bound into the form by the framework, so
        // only the requested page differs.
        organizationSearchForm.searchResultList = organizationService.findAllByPaging(organizationSearchForm);
        return "/admin/support/organizationSearch.html";
    }

    /* 検索結果CSV出力                                                   */
    /**
     * 検索結果ファイル出力処理。
     * @return {@link String} 遷移先
     * @throws UnsupportedEncodingException 例外
     * @throws Exception 例外
     */
    @Execute(validator = false)
    public String csvOutput() throws UnsupportedEncodingException, Exception {
        String result = organizationService.getOrganizationForCsv(organizationSearchForm, memberSearchAction);
        result = SinaburoUtil.addDoubleStr(result);

        DateTool date = new DateTool();
        // Timestamp in yyyyMMdd_HHmmss form, to the second, goes into the downloaded file name.
        String dateStr = date.format("yyyyMMdd_HHmmss", DateTool.getSystemDate());

        result = SinaburoUtil.toSJIS(result);

        // The file name is URL-encoded as UTF-8 so its Japanese characters survive in the header,
        // while the body bytes are Windows-31J. Returning null tells the framework the response is
        // already written and no page follows.
        ResponseUtil.download(URLEncoder.encode("支援ポイント集計結果_" + dateStr + ".tsv", "UTF-8"), result.getBytes("Windows-31J"));
        return null;
    }

    /**
     * ＵＲＬコピー
     * @return {@link String} 遷移先
     */
    @Execute(validator = false)
    public String setClipboard() {
        // Hands the form's clipboard text to VelocityTool, then redisplays the search page without
        // calling the service again.
        VelocityTool.setClipboardString(organizationSearchForm.clipboard);
        return "/admin/support/organizationSearch.html";
    }
}
