/*
 * Uploads a TSV that links organizations to shelves, checks it, records a result file and
 * registers the rows only if every row passed. organizationUpload checks the extension, scans for
 * NUL bytes, decodes the file as Windows-31J and parses it through CsvService, which receives a
 * status buffer. Once parsing yields rows, it rewrites the result file and the upload record of
 * type 3 before deciding whether to register. index and resultFileDownLoad read that same record
 * back to show the last status and serve the file, and formatFileDownLoad sends a header-only
 * template.
 */
package jp.ralnovio.sinaburocast.action.admin.support;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.csv.OrganizationCsv;
import jp.ralnovio.sinaburocast.entity.UploadError;
import jp.ralnovio.sinaburocast.form.admin.support.OrganizationShelfForm;
import jp.ralnovio.sinaburocast.service.OrganizationService;
import jp.ralnovio.sinaburocast.service.UploadErrorService;
import jp.ralnovio.sinaburocast.service.csv.CsvService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.FileUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.exception.CSVFormatException;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * <p>本棚紐づけアップロードアクション</p>
 */
public class OrganizationShelfRegistAction extends AbstractAction {

    private final Logger logger = Logger.getLogger(this.getClass());

    /* フォーム                             */
    @ActionForm
    @Resource
    public OrganizationShelfForm organizationShelfForm;

    /* DI                                  */
    public CsvService<OrganizationCsv> csvService;

    public OrganizationService organizationService;

    public UploadErrorService uploadErrorService;

    /**
     * Upload kind key that ties this screen to its own upload record; index, the upload and the
     * result download must all use the same value.
     */
    private final String type = "3";

    /* index処理                            */
    /**
     * <p>初期表示。</p>
     * @return {@link String} 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() {
        // Loads the last upload's status and file path so the page can show them on first display.
        organizationShelfForm.uploadError = uploadErrorService.findByType(type);
        return "/admin/support/organizationShelfRegist.html";
    }

    /**
     * 本棚紐づけCSVを登録する。
     * @return 遷移先
     * @throws Exception 例外
     */
    @Execute(validator = true, input = "/admin/support/organizationShelfRegist/")
    public String organizationUpload() throws Exception {
        String csvData = null;

        InputStream in = null;
        // 拡張チェック
        if (!organizationShelfForm.file.getFileName().toUpperCase().endsWith(".TSV")) {
            addError("errors.E040");
            return "/admin/support/organizationShelfRegist/";
        }

        // バイナリチェック
        try {
            in = organizationShelfForm.file.getInputStream();
            // Reads one byte at a time and rejects the file with E042 at the first NUL byte,
            // treating it as binary content.
            byte[] b = new byte[1];
            while (in.read(b, 0, 1) > 0) {
                if (b[0] == 0x00) {
                    addError("errors.E042");
                    return "/admin/support/organizationShelfRegist/";
                }
            }
        } catch (Exception e) {
            // A read failure here is only printed and the upload goes on to the next step.
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

        try {
            in = organizationShelfForm.file.getInputStream();
            // Decodes the whole file as Windows-31J; if this throws, csvData stays null and is
            // passed to the parser as is.
            csvData = IOUtils.toString(in, "Windows-31J");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

        // CSVのパース・バリデート処理(行ごとのエラーチェックはここで実行する)
        StringBuffer isOk = new StringBuffer("OK");
        List<OrganizationCsv> organizationCsvList = null;
        try {
            // A CSVFormatException or NumberFormatException from parsing aborts with E039 before
            // any result file or record is written.
            organizationCsvList = csvService.parseAll(csvData, OrganizationCsv.class, isOk);
        } catch (CSVFormatException e) {
            addError("errors.E039");
            return "/admin/support/organizationShelfRegist/";
        } catch (NumberFormatException e) {
            addError("errors.E039");
            return "/admin/support/organizationShelfRegist/";
        }

        // 空のファイルの場合
        if (CollectionUtils.isEmpty(organizationCsvList)) {
            addError("errors.E037");
            return "/admin/support/organizationShelfRegist/";
        }

        // エラーCSVの作成
        UploadError uploadError = new UploadError();
        // The file name is appended directly, so the configured path must end with a separator,
        // and each upload overwrites the previous result.
        uploadError.filePath = PropertyUtil.getProperty("UPLOAD_ERROR_FILE_PATH");
        uploadError.filePath += "organization_upload_error.tsv";
        uploadError.type = type;
        uploadError.status = StringUtil.equals(isOk.toString(), "NG") ? "NG" : "OK";
        // Replaces the stored record for this type with this upload's status under the current
        // admin, then reloads it into the form.
        uploadErrorService.deleteInsertByType(uploadError, getAdmin());
        organizationShelfForm.uploadError = uploadErrorService.findByType(type);
        // Writes every parsed row back out with double quotes stripped, so the result file mirrors
        // the upload as parsed, including any row errors.
        String outStr = SinaburoUtil.addDoubleStr(csvService.getContents(organizationCsvList, OrganizationCsv.class).replace("\"", ""));
        outStr = SinaburoUtil.toSJIS(outStr);
        // Written before the NG check, so a result is available for download whether or not the
        // rows get registered.
        FileUtil.write(uploadError.filePath, outStr.getBytes("Windows-31J"));

        // バリデーションNGの場合は1行でもエラーがあれば登録せずに終了する
        if (StringUtil.equals(isOk.toString(), "NG")) {
            // トークンを保存
            TokenProcessor.getInstance().saveToken(request);
            // A single NG row blocks the whole file: E036 is reported and nothing is registered,
            // so the corrected file must be uploaded again in full.
            addError(SinaburoViewUtil.getMessage("errors.E036"));
            return "/admin/support/organizationShelfRegist/";
        }
        // Reached only when every row passed; registers the full list under the current admin.
        organizationService.organizationShelfRegist(organizationCsvList, getAdmin());

        return "/admin/support/organizationShelfRegistEnd.html";
    }

    /**
     * 結果ファイルのダウンロード
     * @return 遷移先
     * @throws Exception 例外
     */
    @Execute(validator = false)
    public String resultFileDownLoad() throws Exception {
        UploadError uploadError = uploadErrorService.findByType(type);
        // Uses the path recorded by the last upload of this type, so it serves whatever that
        // upload wrote.
        jp.ralnovio.sinaburocast.common.io.FileUtil.fileDownload(uploadError.filePath, "Shift_JIS");

        organizationShelfForm.uploadError = uploadErrorService.findByType(type);
        return null;
    }

    /**
     * サンプル・雛形ファイルのダウンロード
     * @return 遷移先
     * @throws Exception 例外
     */
    @Execute(validator = false)
    public String formatFileDownLoad() throws Exception {
        // Only the two quoted column headers, tab-separated and CRLF-terminated, in the format the
        // upload parser reads.
        String header = "\"団体番号\"\t\"団体名\"\r\n";
        header = SinaburoUtil.toSJIS(header);
        ResponseUtil.download(URLEncoder.encode("organization_upload.tsv", "UTF-8"), header.getBytes("Windows-31J"));
        return null;
    }

}
