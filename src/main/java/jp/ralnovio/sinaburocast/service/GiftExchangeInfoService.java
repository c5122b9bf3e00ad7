/*
 * Inserts gift exchange info rows with a sequence-issued ID and the admin's login ID, and reads
 * the table back with an unconditioned select.
 */
package jp.ralnovio.sinaburocast.service;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.GiftExchangeInfo;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * ギフト交換情報 Daoクラス
 *
 */
@Component(instance = InstanceType.SINGLETON)
public class GiftExchangeInfoService extends AbstractService<GiftExchangeInfo> {

	/** ID 採番用 シーケンス */
	private static final String ID_SEQ_NAME = "gift_exchange_info_id_seq";

	/**
	 * ギフト交換情報登録
	 *
	 * @param giftExchangeInfo
	 *            ギフト交換情報
	 */
	public int insertGiftExchangeInfo(GiftExchangeInfo giftExchangeInfo, AdminUser adminUserInfo) {
		giftExchangeInfo.giftExchangeInfoId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(giftExchangeInfo, adminUserInfo.loginId);
	}

	/**
	 * ギフト交換情報取得
	 *
	 * @return ギフト交換情報
	 */
	public GiftExchangeInfo findGiftExchangeInfo() {
		// No where clause is applied, so this relies on the table holding at most one row for
		// getSingleResult to return.
		return select().getSingleResult();
	}

}
