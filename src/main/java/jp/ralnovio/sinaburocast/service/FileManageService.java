/*
 * Stores and lists image file management records. Inserts stamp a sequence ID and the admin's
 * login ID, lookups go by key, and findAllByPaging pages through the records newest upload first.
 * The paged listing builds its select twice through one helper: once to count rows for the form's
 * paging, and once to fetch the page.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.FileManage;
import jp.ralnovio.sinaburocast.form.admin.setting.ImageFileRegistForm;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 画像ファイル管理 Daoクラスです。
 */

@Component(instance = InstanceType.SINGLETON)
public class FileManageService extends AbstractService<FileManage> {

	/** ＩＤ シーケンス */
	public static final String ID_SEQ_NAME = "file_manage_id_seq";

	/**
	 * 画像ファイル管理登録機能
	 */
	public int inserFileManage(FileManage fileManage, AdminUser adminUserInfo) {
		fileManage.fileManageId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(fileManage, adminUserInfo.loginId);
	}

	public FileManage findById(Integer fileManageId) {
		return select().id(fileManageId).getSingleResult();
	}

	/**
	 * 内部ＩＤの昇順で画像ファイル管理情報を全て検索する。
	 *
	 * @return 画像ファイル管理情報リスト
	 */
	public List<FileManage> findAllOrderById() {
		return select().orderBy("file_manage_id asc").getResultList();
	}

	/**
	 * 画像ファイル管理情報リスト取得
	 */
	public ArrayList<FileManage> findAllByPaging(ImageFileRegistForm imageFileRegistForm) {
		AutoSelect<FileManage> counter = getAutoSelectForFindAllByPaging(imageFileRegistForm);
		// The helper is called again below because the count and the page fetch are separate
		// selects; counting first lets setPaging receive the total before getOffSet and getLimit
		// are read.
		imageFileRegistForm.setPaging(null, imageFileRegistForm.pageNo, counter.getCount());
		AutoSelect<FileManage> autoSelect = getAutoSelectForFindAllByPaging(imageFileRegistForm);
		return (ArrayList<FileManage>) autoSelect.orderBy("uploadDate desc").offset(imageFileRegistForm.getOffSet(""))
				.limit(imageFileRegistForm.getLimit("")).getResultList();
	}

	private AutoSelect<FileManage> getAutoSelectForFindAllByPaging(ImageFileRegistForm imageFileSearchForm) {

		// No conditions are added, so both the count and the page cover every row of the table.
		AutoSelect<FileManage> autoSelect = select();
		return autoSelect;
	}

	/**
	 * 画像ファイル管理削除機能
	 */
	public int fileDelete(String fileManageId, AdminUser adminUserInfo) {
		// A non-numeric fileManageId makes Integer.parseInt throw NumberFormatException before any
		// lookup happens.
		FileManage fileManage = findById(Integer.parseInt(fileManageId));
		int cnt = delete(fileManage);
		return cnt;
	}
}
