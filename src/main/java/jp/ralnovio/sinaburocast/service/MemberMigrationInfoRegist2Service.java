/*
 * Rebuilds each member's point use history for an operation migration. pointRecovery takes
 * recovery rows from PointGet2Service, zeroes the member's use count, and writes cut-down entries.
 * Members in the given list have their total split into an earlier lump plus one entry per gift
 * exchange, replayed in applyDate order with expiry applied before each. Every member then has
 * points expired as of now, and member.pointNum is reset to the summed point total when the two
 * differ.
 */
package jp.ralnovio.sinaburocast.service;

import java.sql.Timestamp;
import java.util.List;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.dto.PointRecoveryDto;
import jp.ralnovio.sinaburocast.entity.GiftExchange;
import jp.ralnovio.sinaburocast.entity.Member;

import org.apache.log4j.Logger;

/**
 * 会員データ登録Service
 *
 */
public class MemberMigrationInfoRegist2Service {
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * These three services are public fields used below without null checks, so all must be set
	 * before pointRecovery is called.
	 */
	public PointGet2Service pointGet2Service;
	public GiftExchangeService giftExchangeService;
	public MemberService memberService;

	
	
	/**
	 * 運用移行用ポイント復旧処理
	 * ・ポイント使用履歴からポイント数を取得し、ポイント履歴に追加
	 * ・指定された会員は、申請履歴から復旧ポイント数を算出
	 */
	public void pointRecovery(List<Integer> checkApplyDateMemberList){
		// One update id from the BATCH_UPDATE property is stamped on every write in the run.
		final String updateId = PropertyUtil.getString("BATCH_UPDATE");
		
		//ポイント使用履歴から復旧データを取得
		List<PointRecoveryDto> findPointRecoveryDtoList =  pointGet2Service.findPointRecoveryDto();
		logger.info("更新対象件数：" + findPointRecoveryDtoList.size());
		
		for(int i = 0; i < findPointRecoveryDtoList.size(); i++){
			// The zero-based index is logged, so the 100th record prints 99.
			if((i + 1) % 100 == 0){
				logger.info("現在処理件数：" + i);
			}
			PointRecoveryDto dto = findPointRecoveryDtoList.get(i);
			// 会員のポイント使用数を0クリアする
			pointGet2Service.clearPointUseNumByMemberId(dto.memberId);
			
			//ターゲット会員IDに含む会員は、利用履歴追加×1＋申請履歴追加一件当たり
			if(checkApplyDateMemberList.contains(dto.memberId)){
				// 申請履歴で使用したポイント数の合計
				int thisYearPointUseNum = giftExchangeService.getSumRequiredPointByMemberId(dto.memberId);
				
				//ポイント利用履歴追加
				int lastYearPointUseNum = dto.amountPointUseNum - thisYearPointUseNum;
				// Example: amountPointUseNum 1200 with exchanges needing 800 records a 400-point
				// entry first, then each exchange's own amount in the loop below.
				pointGet2Service.cutDownPointLogicForMaigration(lastYearPointUseNum, dto.memberId, updateId);
				
				List<GiftExchange> giftExchangeList = giftExchangeService.findBymemberId(dto.memberId);
				for(GiftExchange gift : giftExchangeList){
					
					//失効期限切れのポイントを失効
					pointGet2Service.cutExpiredPointBySqlForRecover(gift.applyDate,dto.memberId);
					
					//ポイント利用履歴追加
					pointGet2Service.cutDownPointLogicForMaigration(gift.gift.requiredPoint, dto.memberId, updateId);
				}
			}else{
				//ポイント利用履歴追加
				pointGet2Service.cutDownPointLogicForMaigration(dto.amountPointUseNum,dto.memberId,updateId);
			}
			
			//失効期限切れのポイントを失効
			Timestamp timestampNow = new Timestamp(System.currentTimeMillis());
			// This final expiry pass at the current time runs for every member, whether listed or
			// not.
			pointGet2Service.cutExpiredPointBySqlForRecover(timestampNow, dto.memberId);
			
			// メンバーテーブル point_num　と　point_use_num 合計が合わなければ合計で point_num を更新する
			Member member = memberService.findById(dto.memberId);
			Integer sumPointUseNum = pointGet2Service.findPointSumByMemberId(dto.memberId);
			// A missing member is only logged; a mismatch is corrected only when delFlg is 0, so
			// deleted members keep their stored pointNum.
			if(member == null){
				logger.warn("メンバーテーブル 存在なし MemberId：" + dto.memberId + "、sum point_use_num：" + sumPointUseNum );
			}else if(!member.pointNum.equals(sumPointUseNum) && member.delFlg == 0){
				logger.warn("ポイント不一致 MemberId：" + dto.memberId + "、member point： " + member.pointNum + "、sum point_use_num：" + sumPointUseNum );
				// memberのポイント数をpoint_useからの合計に合わせる
				member.pointNum = sumPointUseNum;
				memberService.update(member, updateId);
			}
		 }
	
	}
	
}
