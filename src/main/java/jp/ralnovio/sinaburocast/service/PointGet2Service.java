/*
 * Maintains point-grant rows in t_point_get, where each row holds points granted (point_get_num),
 * points used (point_use_num) and a valid flag. A member's balance is granted minus used, summed
 * over valid rows. cutDownPointLogicForMaigration spends points from the oldest rows first, and
 * cutExpiredPointBySqlForRecover invalidates rows older than the configured period.
 * clearPointUseNumByMemberId resets a member's rows, and findPointRecoveryDto lists members whose
 * usage totals need restoring.
 */
package jp.ralnovio.sinaburocast.service;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import jp.ralnovio.sinaburocast.dto.PointRecoveryDto;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.entity.PointPeriod;

import org.apache.velocity.tools.generic.DateTool;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * t_point_get操作
 */
@Component(instance = InstanceType.SINGLETON)
public class PointGet2Service extends AbstractService<PointGet> {


	// 会員サービス
	public MemberService memberService;
	
	// 商品交換サービス
	public GiftExchangeService giftExchangeService;
	
	// ポイント有効期限サービス
	public PointPeriodService pointPeriodService;
	/**
	 * 会員IDによって、値を0に初期化
	 * @param memberId
	 */
	public void clearPointUseNumByMemberId(Integer memberId) {
		// t_point_getのmemberId = ?のrowを全部戻す
		String sql = "UPDATE t_point_get SET point_use_num = 0, valid_flg = '1' where member_Id = ?";
		
		// Resets every row of the member, including ones invalidated for expiry or exhaustion, so
		// the balance becomes the full granted total.
		jdbcManager.updateBySql(sql, Integer.class)
		.params(memberId).execute();
	}

	/**
	 * 会員IDから、有効なポイントの合計値を取得する
	 * @param memberId
	 * @return ポイント合計値(該当なしの場合は0)
	 */
	public Integer findPointSumByMemberId(Integer memberId) {
		String sql = "select sum(point_get_num - point_use_num) as point from t_point_get where member_id = ? and valid_flg = 1 ";
		Integer pointSum = jdbcManager.selectBySql(Integer.class, sql, memberId)
				.getSingleResult();
		// SUM over no valid rows yields SQL NULL, which is mapped here to 0.
		if (pointSum == null) {
			return 0;
		}
		return pointSum;
	}

	//システム移行時用
	/**
	 * t_point_get 汎用減算
	 * <BR>＜処理概要＞ユーザが交換した金額で会員ポイントの減算し、合計ポイントを返します。。
	 * 
	 * @param userPoint 減算するポイント
	 * @param memberId 
	 * @param loginId 更新者
	 * @return ポイント合計値
	 */
	public int cutDownPointLogicForMaigration(int userPoint, Integer memberId, String loginId) {
		// 会員の有効なポイント取得履歴を取得
		List<PointGet> selPoint = select().where(
			new SimpleWhere().eq("memberId", memberId).eq("validFlg", 1)
			).orderBy("pointGetDate, pointGetid").getResultList();

		// 返すポイント
		int restPoint = 0;
		// ユーザが支払うべきポイント
		int requiredPoint = userPoint;
		// 一つのPointGetが持つポイント
		int validPoint = 0;
		//　現在のPointGetに使用するポイント
		int usePoint = 0;

		// Rows are ordered by pointGetDate then pointGetid, so the oldest grants are spent first.
		// Example: rows 50/10 and 100/0 (granted/used) with userPoint 60: the first row gives 40
		// and is marked invalid, and the second gives 20, leaving 80, which is returned. If the
		// valid rows hold less than userPoint, all of them are used up and 0 is returned.
		for(int i = 0; i < selPoint.size(); i++){
			//　PointGet　を取得
			PointGet pGet = selPoint.get(i);
			// Once the amount is paid, later rows are only counted toward the remainder and are
			// not updated.
			if (requiredPoint==0) {
				//　残りポイントを求める　
				restPoint = restPoint + (pGet.pointGetNum - pGet.pointUseNum);
			}else{
				// 一つのPointGetが持つポイントを求める
				validPoint = pGet.pointGetNum - pGet.pointUseNum;
				// 一つのPointGetで支払うポイントを求める
				//　必要とするポイントは　validPointよりも高かったとき、　requiredPointを支払う
				//　validPointはrequiredPointよりも高い、ただしければ  validPointを支払うわなけれてばいけない
				//　次のPointGetに移動する
				usePoint = Math.min(validPoint, requiredPoint);
				//　支払ったポイントをマイナスにする
				requiredPoint = requiredPoint - usePoint;
				
				// 使ったポイントを加算
				pGet.pointUseNum = pGet.pointUseNum + usePoint;

				// 合計ポイントが　0　になったら　validFlagを　0　にする
				if ((pGet.pointGetNum - pGet.pointUseNum) == 0) {
					// A fully used row is flagged 0 so balance queries skip it.
					pGet.validFlg = 0;
				}else{
					//　残りポイントが存在するから　存在するポイントを加算する
					restPoint = (pGet.pointGetNum - pGet.pointUseNum);
				}
				// Only rows that took part in paying are written back, with loginId as the
				// updater.
				update(pGet, loginId);
			}
		}
		return restPoint;
	}
	/**
	 * 有効期限切れポイントの無効化
	 * <BR>＜処理概要＞基準日から有効期限の年数より前に取得したポイントを無効にする
	 * 
	 * @param applyDate 基準日
	 * @param memberId 対象ユーザ
	 */
	public void cutExpiredPointBySqlForRecover(Timestamp applyDate,Integer memberId) {
		// 有効期限
		PointPeriod pointPeriod = pointPeriodService.findByOnRecode();
		
		// 有効期限切れポイントプラスを求める
		Calendar cal = Calendar.getInstance();
		cal.setTime(applyDate);
		 // The cutoff is applyDate moved back pointPeriod years and reduced to year and month.
		 // Appending 01 below makes it the first day of that month.
		 cal.add(Calendar.YEAR, -pointPeriod.pointPeriod);
		String strYearsAgoOneMonthAfter  = new DateTool().format("yyyyMM", cal); 
		
		// Only valid_flg changes, and point_use_num is left as it is.
		String	sql = "UPDATE t_point_get SET valid_flg = '0' where point_get_date < ? and member_Id = ?";
			jdbcManager.updateBySql(sql, String.class, Integer.class)
						.params(strYearsAgoOneMonthAfter + "01", memberId).execute();
	}

	/**
	 * システムが切り替わった時、既存会員のポイント回復時利用するメソッド。<br>
	 * 取得された状態に保存されている会員ID、取得されたポイント合計、利用されたポイント合計をList形式で返す、<br>
	 * 保存された以前の使用ポイントを回復するために使用する。
	 *
	 * @return 会員ごとのポイント合計リスト
	 */
	public List<PointRecoveryDto> findPointRecoveryDto() {

		StringBuilder sql = new StringBuilder();
		sql.append("select member_id, sum(point_get_num) as amount_point_get_num, sum(point_use_num) as amount_point_use_num ");
		sql.append("from t_point_get ");
		sql.append("group by member_id ");
		// Keeps members with something left unused and something used. Grants of 150 with use of
		// 30 are listed, while use equal to grants, or use of 0, is dropped.
		sql.append("having sum(point_get_num) <> sum(point_use_num) ");
		sql.append("and sum(point_use_num) > 0 ");
		return jdbcManager.selectBySql(PointRecoveryDto.class, sql.toString())
		.getResultList();
	}
}
