/*
 * Reads UploadError rows by their type column, as one row or as a list, and replaces all rows of
 * one type with a single new row. The replace step deletes with raw SQL on t_uploaderror, then
 * inserts through AbstractService with the admin's loginId as the executing user.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.UploadError;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class UploadErrorService extends AbstractService<UploadError> {

	public UploadError findByType(String type) {
		return select()
				.where(new SimpleWhere().eq("type", type))
				.getSingleResult();
	}
	
	public List<UploadError> findListByType(String type) {
		return select()
				.where(new SimpleWhere().eq("type", type))
				.getResultList();
	}
	
	/**
	 * 削除、登録を一括
	 * @param entity
	 * @param adminUserInfo
	 * @return
	 */
	public int deleteInsertByType(UploadError entity, AdminUser adminUserInfo) {
		// Runs before the insert, so afterwards the new row is the only one with that type,
		// matching findByType's single-result query.
		jdbcManager.updateBySql("DELETE FROM t_uploaderror WHERE type=?", String.class)
			    .params(entity.type)
			    .execute();
		super.insert(entity, adminUserInfo.loginId);

		// Returns 0 whatever the delete and insert affected.
		return 0;
	}

	
}
