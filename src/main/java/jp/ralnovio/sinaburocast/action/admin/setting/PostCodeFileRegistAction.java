/*
 * Replaces the postal code master from an uploaded CSV file and records whether the upload
 * succeeded. PostalcodeUpload checks that a file was sent and saves it to a temp path. It then
 * checks the .CSV extension and rejects files with a zero byte. Next it begins a UserTransaction
 * itself and calls csvUpload, which deletes every postal code, inserts each valid row, and writes
 * every row marked OK or NG to a result file. The transaction commits only if all rows succeed;
 * otherwise it rolls back, deletion included. The OK/NG status and result file path are stored as
 * an upload-error record keyed by type, which index displays and resultFileDownLoad serves.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.transaction.UserTransaction;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.csv.PostalInfoCsv;
import jp.ralnovio.sinaburocast.entity.Postalcode;
import jp.ralnovio.sinaburocast.entity.UploadError;
import jp.ralnovio.sinaburocast.form.admin.setting.PostCodeFileRegistForm;
import jp.ralnovio.sinaburocast.service.PostalcodeService;
import jp.ralnovio.sinaburocast.service.UploadErrorService;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.seasar.framework.beans.BeanDesc;
import org.seasar.framework.beans.impl.BeanDescImpl;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.util.FieldUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.S2CSVParseCtrl;
import org.seasar.s2csv.csv.S2CSVWriteCtrl;
import org.seasar.s2csv.csv.exception.CSVFormatException;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationResultRuntimeException;
import org.seasar.s2csv.csv.factory.S2CSVCtrlFactory;
import org.seasar.s2csv.csv.message.CSVMsg;
import org.seasar.s2csv.csv.validator.CSVValidateResult;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

public class PostCodeFileRegistAction extends AbstractAction {
    // ログオブジェクト
    private final Logger logger = Logger.getLogger(this.getClass());

    @ActionForm
    @Resource
    public PostCodeFileRegistForm postCodeFileRegistForm;

    public PostalcodeService postalcodeService;

    public UploadErrorService uploadErrorService;

    public S2CSVCtrlFactory csvCtrlFactory;

    public UserTransaction userTransaction;

    /**
     * Appended to UPLOAD_ERROR_FILE_PATH both where the result is written and where its path is
     * recorded, so the two stay equal.
     */
    private final String uploadErrFileName = "postcode_upload_error.tsv";
    
    /**
     * Key of the upload-error record shared by index, PostalcodeUpload and resultFileDownLoad.
     */
    private final String type="4";

    @Override
    @Execute(validator = false)
    public String index() {
        // Loads the last recorded result so its status and file can be shown.
        postCodeFileRegistForm.uploadError = uploadErrorService.findByType(type);
        return "/admin/setting/postCodeFileRegist.html";
    }

    /**
     * Runs with no container transaction (NEVER) because the method begins, commits and rolls back
     * userTransaction itself.
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 1, target = "郵便番号マスタ", detail = "登録", screenId = "COS0001")
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String PostalcodeUpload() throws Exception {

        // ファイル未アップロードの場合
        if (postCodeFileRegistForm.file.getFileSize() == 0 || StringUtil.isBlank(postCodeFileRegistForm.file.getFileName())) {
            // Missing or empty files return the action path instead of the html page, with E027
            // under Struts' error key.
            ActionMessages messages = (ActionMessages)request.getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E027")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/postCodeFileRegist/";
        }

        // 一時ファイル保存
        String fileTmpPath = this.saveTmpFile();

        // ファイルがCSVでない場合
        if (!postCodeFileRegistForm.file.getFileName().toUpperCase().endsWith(".CSV")) {
            // The extension is compared in upper case, so "data.csv" and "DATA.CSV" both pass; the
            // temp file is already written at this point.
            addError("errors.E046");
            return "/admin/setting/postCodeFileRegist/";
        }
        

        // ファイルバイナリチェック
        InputStream in = null;
        try {
            in = postCodeFileRegistForm.file.getInputStream();
            // Reads one byte at a time; any 0x00 byte anywhere rejects the file as binary with
            // E042. Read exceptions are only printed, and the upload then continues.
            byte[] b = new byte[1];
            while (in.read(b, 0, 1) > 0) {
                if (b[0] == 0) {
                    addError("errors.E042");
                    return "/admin/setting/postCodeFileRegist/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }

        // トランザクション開始
        userTransaction.begin();
        // Every exception path below rolls back before any upload-error record is written, so the
        // previous record stays.
        boolean ret = false;
        try {
            // CSVアップロード
            ret = this.csvUpload(fileTmpPath);
        } catch (CSVFormatException e) {
            // Rolling back also undoes the delete-all done inside csvUpload, so the old master
            // survives a failed parse.
            addError("errors.E039");
            userTransaction.rollback();
            return "/admin/setting/postCodeFileRegist.html";
        } catch (NumberFormatException e) {
            addError("errors.E039");
            userTransaction.rollback();
            return "/admin/setting/postCodeFileRegist.html";
        } catch (Exception e) {
            addError("errors.E039");
            userTransaction.rollback();
            return "/admin/setting/postCodeFileRegist.html";
        }

        String retUrl = null;

        // ret is true only when every row parsed and inserted, so a single bad row discards the
        // whole upload.
        if (ret) {
            userTransaction.commit();
            retUrl = "/admin/setting/postCodeFileRegistEnd.html";
        } else {
            userTransaction.rollback();
            retUrl = "/admin/setting/postCodeFileRegist.html";
        }

        // アップロードエラー情報更新
        UploadError uploadError = new UploadError();
        // The recorded path uses the same prefix and name csvUpload wrote to, for later download.
        uploadError.filePath = PropertyUtil.getProperty("UPLOAD_ERROR_FILE_PATH");
        uploadError.filePath += uploadErrFileName;
        uploadError.type=type;
        uploadError.status = ret ? "OK" : "NG";
        uploadErrorService.deleteInsertByType(uploadError, getAdmin());
        
        // Reloads the record just written so the page shows the new status.
        postCodeFileRegistForm.uploadError = uploadErrorService.findByType(type);

        return retUrl;
    }

    /**
     * Writes the uploaded bytes to UPLOAD_TMP_FILE_PATH plus the base file name; a later upload
     * with the same name overwrites it.
     */
    private String saveTmpFile() throws Exception {
        String path = PropertyUtil.getProperty("UPLOAD_TMP_FILE_PATH");
        // ディレクトリ部分を除いたファイル名のみを使用する
        String fileTmpPath = path + new File(postCodeFileRegistForm.file.getFileName()).getName();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(fileTmpPath));
        out.write(postCodeFileRegistForm.file.getFileData(), 0, postCodeFileRegistForm.file.getFileSize());
        out.close();
        return fileTmpPath;
    }

    /**
     * Reads the temp file as SJIS and deletes all postal codes before reading, inside the caller's
     * transaction. It writes each row to the result file in Windows-31J and keeps reading after
     * bad rows, so every row is reported. Returns false if any row fails validation or another
     * exception occurs.
     */
    private boolean csvUpload(String fileTmpPath) throws Exception {
        boolean ret = true;
        FileInputStream is = new FileInputStream(fileTmpPath);
        Reader reader = new InputStreamReader(is, "SJIS");

        S2CSVParseCtrl<PostalInfoCsv> csv_parser = csvCtrlFactory.getParseController(PostalInfoCsv.class, reader);

        // 郵便番号マスター削除
        postalcodeService.postalInfoDelAll();

        S2CSVWriteCtrl<PostalInfoCsv> csv_writer = null;
        try {
            String uploadErrorFilePath = PropertyUtil.getProperty("UPLOAD_ERROR_FILE_PATH");
            uploadErrorFilePath += uploadErrFileName;

            // Opened without append, so each upload replaces the previous result file.
            Writer writer = new OutputStreamWriter(new FileOutputStream(uploadErrorFilePath), "Windows-31J");

            csv_writer = csvCtrlFactory.getWriteController(PostalInfoCsv.class, writer);
            while (csv_parser.readNext()) {
                try {
                    PostalInfoCsv postalInfoCsv = csv_parser.parse();
                    postalInfoCsv.okNg = "OK";

                    // 郵便番号マスター登録
                    Postalcode postalcode = Beans.createAndCopy(Postalcode.class, postalInfoCsv).execute();
                    postalcodeService.insertPostalcode(postalcode, getAdmin().loginId);

                    csv_writer.write(postalInfoCsv);
                } catch (CSVValidationResultRuntimeException e) {
                    // Rebuilds the rejected row from its raw column strings by field index, so
                    // column i fills the i-th declared field and Integer fields are parsed.
                    CSVValidateResult validateResult = e.getValidateResult();
                    PostalInfoCsv postalInfoCsv = new PostalInfoCsv();
                    String[] data = validateResult.getData();
                    BeanDesc beanDesc = new BeanDescImpl(PostalInfoCsv.class);
                    int fieldSize = beanDesc.getFieldSize();
                    for (int i = 0; i < fieldSize; i++) {
                        Field field = beanDesc.getField(i);
                        if (field.getGenericType() == Integer.class) {
                            FieldUtil.set(field, postalInfoCsv, Integer.parseInt(data[i]));
                        } else {
                            FieldUtil.set(field, postalInfoCsv, data[i]);
                        }
                    }
                    // All validation messages are joined into reason with no separator.
                    for (CSVMsg msg : validateResult.getMsgs()) {
                        if (postalInfoCsv.reason == null) {
                            postalInfoCsv.reason = msg.toString();
                        } else {
                            postalInfoCsv.reason += msg.toString();
                        }
                    }
                    postalInfoCsv.okNg = "NG";
                    // Marking failure here makes the caller roll back, while the loop still writes
                    // the remaining rows.
                    ret = false;
                    csv_writer.write(postalInfoCsv);
                }
            }

        } catch (Exception e) {
            // Any other exception, such as failing to open the result file or insert a row, ends
            // reading and reports failure.
            ret = false;
            csv_writer.close();
            is.close();
        } finally {
            csv_writer.close();
            is.close();
        }
        return ret;
    }

    /**
     * Streams the result file recorded for this type, with its name URL-encoded as UTF-8. It
     * returns null because the response has already been written.
     */
    @Execute(validator = false)
    public String resultFileDownLoad() throws Exception {
        UploadError uploadError = uploadErrorService.findByType(type);        
        File file = new File(uploadError.filePath);
        ResponseUtil.download(URLEncoder.encode(file.getName(), "UTF-8"), new BufferedInputStream(new FileInputStream(file)), (int)file.length());
        return null;
    }

}
