/*
 * Registers a delivery group in bulk from an uploaded TSV file of type "2". index loads the last
 * upload-error record for that type and saves a Struts transaction token. groupMemberUpload
 * consumes the token and rejects the file if it lacks a .tsv extension, contains a zero byte,
 * fails to parse or yields no rows. Otherwise it stores a new upload-error record and writes the
 * parsed rows to an error file, and it registers the group and its rows only when the parse status
 * is not "NG". resultFileDownLoad sends that error file back. Each rejection adds a message under
 * "file" to the request's Struts errors and returns to the input action.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.InputStream;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.csv.DeliveryGroupInfoCsv;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.UploadError;
import jp.ralnovio.sinaburocast.form.admin.member.DeliveryGroupRegistAllForm;
import jp.ralnovio.sinaburocast.service.DeliveryGroupService;
import jp.ralnovio.sinaburocast.service.UploadErrorService;
import jp.ralnovio.sinaburocast.service.csv.CsvService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.FileUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.exception.CSVFormatException;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * DeliveryGroupRegistAllAction
 *
 *
 */
public class DeliveryGroupRegistAllAction extends AbstractAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	/** 配信グループ一括登録Form */
	@ActionForm
	public DeliveryGroupRegistAllForm deliveryGroupRegistAllForm;

	/** CSVサービス */
	public CsvService<DeliveryGroupInfoCsv> csvService;

	/** アップロードエラーサービス */
	public UploadErrorService uploadErrorService;

	/** 配信グループサービス */
	public DeliveryGroupService deliveryGroupService;

	/** ファイルタイプ */
	private final String type = "2";

	/**
	 * 配信グループ一括登録画面表示
	 */
	@Override
	@Execute(validator = false)
	public String index() {
		// The stored record lets the screen offer the previous error file.
		deliveryGroupRegistAllForm.uploadError = uploadErrorService.findByType(type);
		// The saved token is checked, and reset, by the next upload submission.
		TokenProcessor.getInstance().saveToken(request);
		return "/admin/member/deliveryGroupInputAll.html";
	}

	/**
	 * 配信グループ一括登録
	 */
	@Execute(validator = true, input = "/admin/member/deliveryGroupRegistAll")
	@OperationHistoryAno(operationTypeId = 3 , target = "配信グループ一括登録" , detail = "アップロード" ,screenId = "CDG0004")
	public String groupMemberUpload() throws Exception {

		/* 二重送信を防ぐ */
		if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
			// isTokenValid with reset true clears the token, so posting the same form a second
			// time ends here.
			return "/error/doubleAction.html";
		}

		int result = 0;
		String csvData = null;
		InputStream in = null;

		AdminUser adminUser = getAdmin();

		// 「.tsv」以外は処理しない
		if (!deliveryGroupRegistAllForm.file.getFileName().toUpperCase().endsWith(".TSV")) {
			// Existing messages are reused so that errors already in the request are kept
			// alongside this one.
			ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E040")));
			request.setAttribute(Globals.ERROR_KEY, messages);
			return "/admin/member/deliveryGroupRegistAll/";
		}

		// NULLバイトを含むファイル(バイナリ)チェック
		try {
			in = deliveryGroupRegistAllForm.file.getInputStream();

			// Reads one byte at a time until read reports end of stream, and rejects the file as
			// binary on the first zero byte. The stream is opened again below because this scan
			// consumes it.
			byte[] b = new byte[1];

			while ((in.read(b, 0, 1)) > 0) {
				if (b[0] == 0) {
					ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
					if (messages == null) {
						messages = new ActionMessages();
					}
					messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E042")));
					request.setAttribute(Globals.ERROR_KEY, messages);
					return "/admin/member/deliveryGroupRegistAll/";
				}
			}
		} finally {
			IOUtils.closeQuietly(in);
		}

		// ファイル読み込み
		try {
			in = deliveryGroupRegistAllForm.file.getInputStream();
			// CSV内容
			csvData = IOUtils.toString(in, "Shift_JIS");
		} finally {
			IOUtils.closeQuietly(in);
		}

		// The buffer is handed to parseAll, and its text is compared with "NG" afterwards to
		// decide both the stored status and whether registration goes ahead.
		StringBuffer isOk = new StringBuffer("OK");
		List<DeliveryGroupInfoCsv> groupCsvList = null;
		try {
			// csvData was decoded as Shift_JIS above.
			groupCsvList = csvService.parseAll(csvData, DeliveryGroupInfoCsv.class, isOk);
		} catch (CSVFormatException e) {
			ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E039")));
			request.setAttribute(Globals.ERROR_KEY, messages);
			return "/admin/member/deliveryGroupRegistAll/";
		} catch (NumberFormatException e) {
			ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E039")));
			request.setAttribute(Globals.ERROR_KEY, messages);
			return "/admin/member/deliveryGroupRegistAll/";
		}

		// A null or empty result, such as a file with no data rows, is rejected with E038.
		if (CollectionUtils.isEmpty(groupCsvList)) {
			ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E038")));
			request.setAttribute(Globals.ERROR_KEY, messages);
			return "/admin/member/deliveryGroupRegistAll/";
		}

		/** エラーエンティティ作成 */
		UploadError uploadError = new UploadError();
		// The fixed file name is appended directly to the configured path, so every upload
		// overwrites the same file.
		uploadError.filePath = PropertyUtil.getProperty("UPLOAD_ERROR_FILE_PATH");
		uploadError.filePath += "group_upload_error.tsv";
		uploadError.type = type;
		// The status is "NG" only when the buffer reads exactly "NG", and "OK" otherwise.
		uploadError.status = StringUtil.equals(isOk.toString(), "NG") ? "NG" : "OK";

		/** エラー情報保存 */
		uploadErrorService.deleteInsertByType(uploadError, getAdmin());

		// Reloaded so the form holds the record that was just saved.
		deliveryGroupRegistAllForm.uploadError = uploadErrorService.findByType(type);

		/** CSV出力 */
		String outStr = csvService.getContents(groupCsvList, DeliveryGroupInfoCsv.class);
		// The file is written whether the parse succeeded or not, converted with toSJIS and stored
		// as Windows-31J bytes.
		outStr = SinaburoUtil.toSJIS(outStr);
		FileUtil.write(uploadError.filePath, outStr.getBytes("Windows-31J"));
		// On NG no group is created. A fresh token is saved because the one checked at the start
		// was reset, so the redisplayed form can be submitted again.
		if (StringUtil.equals(isOk.toString(), "NG")) {
			ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
			if (messages == null) {
				messages = new ActionMessages();
			}
			messages.add("file", new ActionMessage(SinaburoViewUtil.getMessage("errors.E036")));
			request.setAttribute(Globals.ERROR_KEY, messages);

			/* トークン生成 */
			TokenProcessor.getInstance().saveToken(request);

			/* 入力画面へ */
			return "/admin/member/deliveryGroupInputAll.html";
		}

		// 配信グループ作成
		DeliveryGroup deliveryGroup = new DeliveryGroup();
		// Name and memo come from the form, and delFlg 0 is set on the new group.
		deliveryGroup.deliveryGroupName = deliveryGroupRegistAllForm.groupName;
		deliveryGroup.memo = deliveryGroupRegistAllForm.groupMemo;
		deliveryGroup.delFlg = 0;

		// 配信グループ登録実行
		result = deliveryGroupService.insertDeliveryGroupUpload(deliveryGroup, groupCsvList, adminUser.loginId);

		// result is the count that insertDeliveryGroupUpload returns.
		logger.info("一括更新件数：" + result);

		return "/admin/member/deliveryGroupInputAllEnd.html";
	}

	/**
	 * 配信グループ登録エラーファイルダウンロード
	 */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 4 , target = "配信グループ一括登録エラー" , detail = "エラーダウンロード" , screenId = "CDG0004")
	public String resultFileDownLoad() throws Exception {
		UploadError uploadError = uploadErrorService.findByType(type);
		// Uses the project's own io.FileUtil, not the imported Seasar FileUtil, and reads the
		// stored file as Shift_JIS.
		jp.ralnovio.sinaburocast.common.io.FileUtil.fileDownload(uploadError.filePath, "Shift_JIS");
		deliveryGroupRegistAllForm.uploadError = uploadErrorService.findByType(type);
		// Returning null renders no view, because the response already carries the file.
		return null;
	}

}
