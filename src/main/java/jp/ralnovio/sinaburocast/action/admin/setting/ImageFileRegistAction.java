/*
 * Manages uploaded files for the admin screens: a paged list, an upload form, the upload itself
 * and deletion. An upload passes size-limit, token, empty-file, name and duplicate checks. It is
 * then written to a temporary directory, copied into the IMG_UPLOAD_FILE_PATH directory and
 * recorded through FileManageService. Deletion removes both the disk file and its record. Each
 * failed check adds a message under the file property to the request's Globals.ERROR_KEY messages
 * and returns to the upload form. The token saved by imageFileRegist is reset only after a
 * successful upload.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.FileManage;
import jp.ralnovio.sinaburocast.form.admin.setting.ImageFileRegistForm;
import jp.ralnovio.sinaburocast.service.FileManageService;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.upload.S2MultipartRequestHandler;

/**
 * 画像ファイル登録コントローラクラス
 */
public class ImageFileRegistAction extends AbstractAction {

	/** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

	/** アクションフォーム */
	@ActionForm
	@Resource
	public ImageFileRegistForm imageFileRegistForm;

	/** サービスクラス */
	public FileManageService fileManageService;

	/**
	 * 初期表示
	 *
	 * @return 遷移先
	 */
	@Override
	@Execute(validator = false)
	public String index() {
		// The multipart handler leaves a SizeLimitExceededException under this key for a too-large
		// upload. When it is present, index shows the upload form with errors.E048 instead of the
		// list.
		FileUploadBase.SizeLimitExceededException ex = (FileUploadBase.SizeLimitExceededException) request
				.getAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);

		if(ex != null){
			// Existing messages are reused so errors already on the request are kept alongside the
			// new one.
			ActionMessages messages = (ActionMessages) request
					.getAttribute(Globals.ERROR_KEY);
			if( messages == null ){
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E048")));
			request.setAttribute(Globals.ERROR_KEY, messages);
			return "/admin/setting/imageFileRegist.html";
		}

		imageFileSearch();
		return "/admin/setting/imageFileSearch.html";
	}

	/**
     * 検索実行
     * @return 遷移先
     */
    @Execute(validator = false, urlPattern = "fileSearch/{pageNo}")
    public String fileSearch() {
        imageFileSearch();
        return "/admin/setting/imageFileSearch.html";
    }

    /**
     * ファイル削除
     * @return 遷移先
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 2, target = "ファイル管理", detail = "削除", screenId = "COS0002")
    public String fileDelete() throws Exception{

        // fileManageId is a string on the form, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        FileManage fileManage = fileManageService.findById(Integer.parseInt(imageFileRegistForm.fileManageId));

        // 対象データがなかった場合は履歴を登録しない
        if (fileManage == null) {
            request.setAttribute("notRegistOperationHistoryKey", "notRegistOperationHistoryKey");
            ActionMessages messages = (ActionMessages) request
                    .getAttribute(Globals.ERROR_KEY);
            if ( messages == null ){
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E007")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/imageFileSearch.html";
        }
        // ファイルの削除
        String filePath = PropertyUtil.getProperty("IMG_UPLOAD_FILE_PATH")
                + fileManage.fileName;
        // The disk file is removed first, located by the stored fileName under the image upload
        // directory, and the record is removed after it.
        FileUtil.delete(filePath);

        fileManageService.fileDelete(imageFileRegistForm.fileManageId , getAdmin());

        // Returns this action's root path, so the list is rebuilt by index rather than rendered
        // from the current form.
        return "/admin/setting/imageFileRegist/";
    }

    /**
     * 画像ファイル一覧画面
     * 
     */
    private void imageFileSearch() {
        // The whole form goes to the service with its paging fields. fileSearch receives pageNo
        // from the fileSearch/{pageNo} URL.
        imageFileRegistForm.searchResultList = fileManageService
                .findAllByPaging(imageFileRegistForm);
    }

    /**
     * 画像ファイル登録画面
     *
     * @return 遷移先
     */
    @Execute(validator = false)
    public String imageFileRegist() {
        // Issues the token that imageFileUpload checks, so an upload that did not start from this
        // screen goes to the double-submit error page.
        TokenProcessor.getInstance().saveToken(request);
        return "/admin/setting/imageFileRegist.html";
    }

    /**
     * 画像ファイルアップロード
     * @return 遷移先
     * @throws Exception 例外
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 1, target = "ファイル管理", detail = "登録", screenId = "COS0003")
    public String imageFileUpload() throws Exception {
        // Same size-limit check as in index, but here the user stays on the upload form.
        FileUploadBase.SizeLimitExceededException ex = (FileUploadBase.SizeLimitExceededException) request
                .getAttribute(S2MultipartRequestHandler.SIZE_EXCEPTION_KEY);

        if(ex != null){
            ActionMessages messages = (ActionMessages) request
            .getAttribute(Globals.ERROR_KEY);
            if( messages == null ){
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E048")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/imageFileRegist.html";
        }

        // Passing false leaves the token in place, so an upload rejected by a later check can be
        // posted again with the same token.
        if (!TokenProcessor.getInstance().isTokenValid(request, false)) {
             return "/error/doubleAction.html";
        }
        String path = PropertyUtil.getProperty("UPLOAD_TMP_FILE_PATH");

        // A zero-length file or a blank file name is rejected with errors.E027 before anything is
        // written.
        if(imageFileRegistForm.file.getFileSize() == 0
                || StringUtil.isBlank(imageFileRegistForm.file.getFileName())){
            ActionMessages messages = (ActionMessages) request
            .getAttribute(Globals.ERROR_KEY);
            if( messages == null ){
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E027")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/imageFileRegist.html";
        }


        // 一時ファイルの書き出し
        String fileTmpPath = path + imageFileRegistForm.file.getFileName();
        // The data goes first to UPLOAD_TMP_FILE_PATH under the client's file name, and the name
        // and duplicate checks follow.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(
                fileTmpPath));
        out.write(imageFileRegistForm.file.getFileData(), 0,
                imageFileRegistForm.file.getFileSize());
        out.close();

        // ファイル名の判定
        if (!fileNameCheck(imageFileRegistForm.file.getFileName())) {
            ActionMessages messages = (ActionMessages) request
                    .getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil
                    .getMessage("errors.E043")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/imageFileRegist.html";
        }

        // ファイル名重複判定
        String filePath = PropertyUtil.getProperty("IMG_UPLOAD_FILE_PATH")
                + imageFileRegistForm.file.getFileName();

        // A file with the same name already in the image directory is rejected with errors.E028
        // rather than overwritten.
        if (FileUtil.checkFileExists(filePath)) {
            ActionMessages messages = (ActionMessages) request
                    .getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }
            messages.add("file", new ActionMessage(SinaburoViewUtil
                    .getMessage("errors.E028")));
            request.setAttribute(Globals.ERROR_KEY, messages);
            return "/admin/setting/imageFileRegist.html";
        }
        // The accepted file is moved into place by copying the temporary file and then deleting
        // it.
        FileUtil.copy(fileTmpPath, filePath);
        FileUtil.delete(fileTmpPath);

        // Databaseに登録

        FileManage fileManage = new FileManage();
        fileManage.fileName = imageFileRegistForm.file.getFileName();
        fileManage.memo = imageFileRegistForm.memo;
        // The content type sent with the upload decides fileType: 1 for the listed image types and
        // 2 for anything else.
        fileManage.fileType = fileTypeCheck(imageFileRegistForm.file
                .getContentType());
        fileManage.uploadDate = SinaburoUtil.getTimestamp();

        fileManageService.inserFileManage(fileManage, getAdmin());

        // Resetting only here means just a successful upload consumes the token, and posting the
        // same page again then fails the token check.
        TokenProcessor.getInstance().resetToken(request);

        imageFileSearch();
        return "/admin/setting/imageFileSearch.html";
    }

    /**
     * ファイル種類チェック
     *
     * @param realFileType
     * @return 1:画像  2:その他
     */
    private short fileTypeCheck(String realFileType){
        // Only exact, case-sensitive matches count. A null content type yields 2, because equals
        // on a literal returns false for null.
        if( "image/gif".equals(realFileType) ||
                "image/jpeg".equals(realFileType) ||
                "image/bmp".equals(realFileType) ||
                "image/png".equals(realFileType) ||
                "image/x-png".equals(realFileType) ||
                "image/pjpeg".equals(realFileType) ){
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * ファイル名チェックのチェック
     *
     * @param fileName ファイル名
     * @return true チェック成功　false チェック失敗
     */
    private boolean fileNameCheck(String fileName) { // 不正文字列チェック
        // The name is split on dots, and every piece except the last is joined without the dots,
        // so the last part is treated as the extension.
        String[] filename_ar = fileName.split("\\.");
        String name = "";
        // For example, my-photo_1.jpg gives my-photo_1 and a.b.png gives ab. A name with no dot
        // skips the loop and leaves an empty name, which the + in the pattern rejects.
        for (int i = 0; i < filename_ar.length - 1; i++) { // 拡張子の前までを取り出す
            name += filename_ar[i];
        }

        // Hyphens and underscores are removed before matching, so they may appear anywhere. A name
        // made only of them leaves an empty string and fails.
        return name.replace("-", "").replace("_", "").matches(
                "[0-9a-zA-Z]+"); // 半角英数と-_以外が入っていたらfalse
    }
}
