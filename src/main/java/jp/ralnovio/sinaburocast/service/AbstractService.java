/*
 * Base class for the entity services. It adds sequence lookups built from the JDBC manager's
 * dialect, and insert and update overloads that stamp audit columns before handing off to
 * S2AbstractService.
 */
package jp.ralnovio.sinaburocast.service;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.AbstractEntity;

import org.apache.commons.lang.IllegalClassException;
import org.seasar.extension.jdbc.DbmsDialect;
import org.seasar.extension.jdbc.manager.JdbcManagerImplementor;
import org.seasar.extension.jdbc.service.S2AbstractService;

public abstract class AbstractService<ENTITY extends AbstractEntity> extends
		S2AbstractService<ENTITY> {
	/**
	 * sequenceのnextValの取得を行います。<br/>
	 */
	public Integer getSeqNextVal(String sequenceName) {
		// The cast is unchecked here, so a manager that is not a JdbcManagerImplementor raises
		// ClassCastException. The generic overload below checks first and throws
		// IllegalClassException instead.
		DbmsDialect dialect = ((JdbcManagerImplementor) jdbcManager)
				.getDialect();
		String nextValSql = dialect.getSequenceNextValString(sequenceName,
				0);
		// The dialect's next-value SQL returns a single value, which getSingleResult reads as the
		// requested type.
		return jdbcManager.selectBySql(Integer.class, nextValSql).getSingleResult();
	}

	public Long getSeqNextLongVal(String sequenceName) {
		DbmsDialect dialect = ((JdbcManagerImplementor) jdbcManager)
				.getDialect();
		String nextValSql = dialect.getSequenceNextValString(sequenceName, 0);
		return (jdbcManager.selectBySql(
				Long.class, nextValSql)
				.getSingleResult());
	}

	public <T> T getSeqNextVal(Class<T> valueClass, String sequenceName) {
		if (!(jdbcManager instanceof JdbcManagerImplementor)) {
			throw new IllegalClassException(JdbcManagerImplementor.class,
					jdbcManager);
		}
		DbmsDialect dialect = ((JdbcManagerImplementor) jdbcManager)
				.getDialect();
		String nextValSql = dialect.getSequenceNextValString(sequenceName, 0);
		return ( jdbcManager.selectBySql(
				valueClass, nextValSql).getSingleResult());
	}

	public int insert(ENTITY entity, String insIdStr) {
		// Stamps the creator, creation time and version 0, then the updater columns, and only then
		// inserts.
		setInsertMetaInfo(entity, insIdStr);
		return super.insert(entity);
	}

	public int update(ENTITY entity, String updIdStr) {
		setUpdateMetaInfo(entity, updIdStr);
		return super.update(entity);
	}

	protected void setInsertMetaInfo(ENTITY entity, String insId) {
		entity.insId = insId;
		entity.insertDate = SinaburoUtil.getTimestamp();
		entity.version = 0;
		// A freshly inserted row therefore has the same user in its insert and update columns,
		// with both times taken from separate getTimestamp calls.
		setUpdateMetaInfo(entity, insId);//デフォルトでUpdateに更新日・更新ユーザを設定
	}

	protected void setUpdateMetaInfo(ENTITY entity, String updateId) {
		entity.upId = updateId;
		entity.updateDate = SinaburoUtil.getTimestamp();
	}
}
