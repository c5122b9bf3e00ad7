/*
 * Reads and inserts point validity period settings, keyed by an id drawn from a sequence; the
 * table is read as a single record through findByOnRecode.
 */
package jp.ralnovio.sinaburocast.service;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.PointPeriod;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * ポイント有効期間情報を取り込むテーブルです。
 * 
 *
 */

@Component(instance = InstanceType.SINGLETON)
public class PointPeriodService extends AbstractService<PointPeriod> {

    public static final String ID_SEQ_NAME = "point_period_id_seq";

	/**
	 * 型指定して新規登録。
	 * 
	 * @param pointPeriod
	 * @param adminUserInfo
	 * @return
	 */
	public int insertPointPeriod(PointPeriod pointPeriod, AdminUser adminUserInfo) {
		// The id comes from the sequence before the insert, and the admin's loginId is passed as
		// the inserting user.
		pointPeriod.pointPeriodId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(pointPeriod, adminUserInfo.loginId);
	}
	
	/**
	 * 主キー検索を行います。
	 * 
	 * @param pointPeriodId ポイント有効期間番号
	 * @return 主キーが一致する一件。存在しない場合null
	 */
	public PointPeriod findById(Integer pointPeriodId) {
		return select().id(pointPeriodId).getSingleResult();
	}

	/**
	 * 該当レコードを取得します
	 * @return
	 */
	public PointPeriod findByOnRecode() {
		// No condition is applied, so this relies on the table holding at most one record.
		return select().getSingleResult();
	}
	
}
