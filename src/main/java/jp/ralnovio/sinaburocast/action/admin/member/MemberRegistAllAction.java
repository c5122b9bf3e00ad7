/*
 * Handles bulk member registration through a tab-separated upload. index and memberRegistAll load
 * the last upload status for type "1", and index also saves the Struts token that memberUpload
 * needs. download sends a header-only TSV template. memberUpload checks the token, the file
 * extension and NUL bytes, then parses the rows. It records an OK or NG status with a result file
 * and registers the members only when every row passed. resultFileDownLoad streams the stored
 * result file.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.csv.MemberInfoCsv;
import jp.ralnovio.sinaburocast.entity.UploadError;
import jp.ralnovio.sinaburocast.form.admin.member.MemberRegistAllForm;
import jp.ralnovio.sinaburocast.service.MemberService;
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

public class MemberRegistAllAction extends AbstractAction {

    /** ログ */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** ヘッダ */
    private final String header = "\"会員ID\"\t" + "\"ログインID\"\t" + "\"パスワード\"\t" + "\"氏\"\t" + "\"名\"\t" + "\"氏(カナ)\"\t" + "\"名(カナ)\"\t"
            + "\"PCﾒｰﾙｱﾄﾞﾚｽ\"\t" + "\"携帯ﾒｰﾙｱﾄﾞﾚｽ\"\t" + "\"電話\"\t" + "\"性別\"\t" + "\"生年月日\"\t" + "\"年代\"\t" + "\"郵便番号\"\t" + "\"都道府県\"\t"
            + "\"市区町村\"\t" + "\"町名・番地\"\t" + "\"建物名\"\t" + "\"ポイント\"\t" + "\"メモ\"\t" + "\"削除フラグ\"\t" + "\"退会有無\"\r\n";

    /** 会員一括登録画面入力フォームBean */
    @ActionForm
    public MemberRegistAllForm memberRegistAllForm;

    /** 一括処理エラーサービス */
    public UploadErrorService uploadErrorService;

    /** 会員サービス */
    public MemberService memberService;

    /** 1:会員 */
    private final String type = "1";

    /** CSVサービス */
    public CsvService<MemberInfoCsv> csvService;

    /**
     * <p>
     * Method : index
     * </p>
     * <p>
     * Description :エラー表示
     * </p>
     *
     */
    @Override
    @Execute(validator = false)
    public String index() {

        // エラー状態を取得
        memberRegistAllForm.uploadError = uploadErrorService.findByType(type);

        // トークンをセットする
        TokenProcessor.getInstance().saveToken(request);

        // 会員一括登録入力画面に遷移
        return "/admin/member/memberInputAll.html";
    }

    /**
     * <p>
     * Method : memberRegistAll
     * </p>
     * <p>
     * Description :会員一括ページを再表示
     * </p>
     *
     */
    @Execute(validator = false)
    public String memberRegistAll() {
        // エラー状態を取得
        memberRegistAllForm.uploadError = uploadErrorService.findByType(type);

        // Reloads the status for display but saves no token, unlike index.
        return "/admin/member/memberRegistAll.html";
    }

    /**
     * <p>
     * Method : download
     * </p>
     * <p>
     * Description :ダウンロード
     * </p>
     *
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 4, target = "会員一括登録用", detail = "ダウンロード", screenId = "CMM0006")
    public String download() throws UnsupportedEncodingException, Exception {

        // The template holds only the column header line, with each name quoted and tab-separated
        // and ending in CRLF.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\"会員ID\"\t" + "\"ログインID\"\t" + "\"パスワード\"\t" + "\"氏\"\t" + "\"名\"\t" + "\"氏(カナ)\"\t" + "\"名(カナ)\"\t" + "\"PCﾒｰﾙｱﾄﾞﾚｽ\"\t"
                + "\"携帯ﾒｰﾙｱﾄﾞﾚｽ\"\t" + "\"電話\"\t" + "\"性別\"\t" + "\"生年月日\"\t" + "\"年代\"\t" + "\"郵便番号\"\t" + "\"都道府県\"\t" + "\"市区町村\"\t"
                + "\"町名・番地\"\t" + "\"建物名\"\t" + "\"ポイント\"\t" + "\"メモ\"\t" + "\"削除フラグ\"\t" + "\"退会有無\"\r\n");

        String outStr = buffer.toString();

        // SJIS形式に変換する
        outStr = SinaburoUtil.toSJIS(outStr);

        // The text goes through toSJIS and is then encoded as Windows-31J. The file name is
        // URL-encoded as UTF-8 for the download header.
        ResponseUtil.download(URLEncoder.encode("member_upload.tsv", "UTF-8"), outStr.getBytes("Windows-31J"));

        // Returning null tells SAStruts that the response has already been written and no screen
        // follows.
        return null;

    }

    /**
     * <p>
     * Method : memberUpload
     * </p>
     * <p>
     * Description :アップロード
     * </p>
     *
     */
    @Execute(validator = true, input = "/admin/member/memberRegistAll/")
    @OperationHistoryAno(operationTypeId = 3, target = "会員一括登録", detail = "アップロード", screenId = "CMM0006")
    public String memberUpload() throws Exception {

        // 二重遷移チェック
        if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
            // The token is reset on this check, so a repeated upload of the same page is refused.
            return "/error/doubleAction.html";
        }

        // 更新件数
        int result = 0;

        // ファイルstring
        String csvData = null;

        InputStream in = null;

        // The extension test ignores case, so "a.tsv" and "A.TSV" both pass.
        if (!memberRegistAllForm.file.getFileName().toUpperCase().endsWith(".TSV")) {

            addError("errors.E040");
            return "/admin/member/memberRegistAll/";
        }
        // NULバイトを含むファイルはエラーとする
        try {
            in = memberRegistAllForm.file.getInputStream();
            // Reads one byte at a time, and any zero byte rejects the whole file. This stream is
            // used up, so the file is opened again below for decoding.
            byte[] b = new byte[1];
            while (in.read(b, 0, 1) > 0) {
                if (b[0] != 0) {
                    continue;
                }

                addError("errors.E042");
                return "/admin/member/memberRegistAll/";
            }
        } finally {
            IOUtils.closeQuietly(in);
        }

        try {
            in = memberRegistAllForm.file.getInputStream();
            // The whole file is decoded as Windows-31J.
            csvData = IOUtils.toString(in, "Windows-31J");
        } finally {
            IOUtils.closeQuietly(in);
        }

        // A mutable flag handed to parseAll, which can change its contents. Only the value "NG" is
        // later treated as failure.
        StringBuffer isOk = new StringBuffer("OK");
        List<MemberInfoCsv> memberCsvList = null;
        try {
            memberCsvList = csvService.parseAll(csvData, MemberInfoCsv.class, isOk);

        } catch (CSVFormatException e) {
            // Both a malformed layout and a non-numeric value in a number column give E039.
            addError("errors.E039");

            return "/admin/member/memberRegistAll/";
        } catch (NumberFormatException e) {
            addError("errors.E039");

            return "/admin/member/memberRegistAll/";
        }
        // A null or empty row list gives E038, and no status or result file is written.
        if (CollectionUtils.isEmpty(memberCsvList)) {
            addError(SinaburoViewUtil.getMessage("errors.E038"));
            return "/admin/member/memberRegistAll/";
        }

        // 一括処理エラー状態を保存
        UploadError uploadError = new UploadError();
        // The result file lives at a fixed name under the configured directory. deleteInsertByType
        // replaces the stored record for type "1".
        uploadError.filePath = PropertyUtil.getProperty("UPLOAD_ERROR_FILE_PATH");
        uploadError.filePath += "member_upload_error.tsv";
        uploadError.type = type;
        uploadError.status = StringUtil.equals(isOk.toString(), "NG") ? "NG" : "OK";

        uploadErrorService.deleteInsertByType(uploadError, getAdmin());
        memberRegistAllForm.uploadError = uploadErrorService.findByType(type);

        // エラーファイルを作成
        String outStr = SinaburoUtil.addDoubleStr(csvService.getContents(memberCsvList, MemberInfoCsv.class).replace("\"", ""));
        // SJIS形式に変換する
        outStr = SinaburoUtil.toSJIS(outStr);
        // The result file is written on every successful parse, with quotes stripped and then
        // re-added by addDoubleStr, whether the status is OK or NG.
        FileUtil.write(uploadError.filePath, outStr.getBytes("Windows-31J"));

        // On NG, no member is registered. A fresh token is saved so the user can upload again from
        // the redisplayed screen.
        if (StringUtil.equals(isOk.toString(), "NG")) {
            TokenProcessor.getInstance().saveToken(request);
            addError(SinaburoViewUtil.getMessage("errors.E036"));
            return "/admin/member/memberInputAll.html";
        }

        // Members are registered only when every row passed; the count is logged.
        result = memberService.memberAllRegist(memberCsvList, getAdmin());
        logger.info("一括更新件数：" + result);

        return "/admin/member/memberRegistAll.html";

    }

    /**
     * <p>
     * Method : resultFileDownLoad
     * </p>
     * <p>
     * Description 一括登録エラーファイルをダウンロード
     * </p>
     *
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 4, target = "会員一括登録エラー", detail = "エラーダウンロード", screenId = "CMM0006")
    public String resultFileDownLoad() throws Exception {

        UploadError uploadError = uploadErrorService.findByType(type);
        // Streams the file path held in the latest stored status record, as Shift_JIS.
        jp.ralnovio.sinaburocast.common.io.FileUtil.fileDownload(uploadError.filePath, "Shift_JIS");

        // エラー状態を取得
        memberRegistAllForm.uploadError = uploadErrorService.findByType(type);

        // Returning null means the download response is final and no screen is forwarded.
        return null;
    }
}
