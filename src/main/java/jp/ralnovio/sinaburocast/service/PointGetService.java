/*
 * Manages a member's point-grant rows (t_point_get). Each row holds a granted count, a used count,
 * a grant date as yyyymmdd text and a valid flag. The spending methods read a member's valid rows
 * with the oldest grant date first. They move the needed amount into pointUseNum row by row, clear
 * validFlg once a row is used up, and write each touched row back. cutDownPointLogic then records
 * a gift exchange through giftExchangeService and stores the remaining total on the member through
 * memberService. Native SQL methods sum the remaining points of valid rows, re-date or expire rows
 * by grant date, and list members whose stored total disagrees with those sums.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;
import java.util.Map;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.dto.PointRecoveryDto;
import jp.ralnovio.sinaburocast.entity.Gift;
import jp.ralnovio.sinaburocast.entity.GiftExchange;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointGet;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * ポイント情報を取り込むテーブルです。ログインボーナスと商品交換時にポイント有効期限利用順を管理しています。
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class PointGetService extends AbstractService<PointGet> {


	/**
	 * Database sequence that insertPointGet draws the next pointGetId from.
	 */
	private static final String ID_SEQ_NAME = "point_get_id_seq";

	/**
     * メンバー情報を取り込むテーブルです。
     */
	public MemberService memberService;
	
	/**
     * 商品交換を取り込むテーブルです。
     */
	public GiftExchangeService giftExchangeService;
	
    /**
     * ポイント有効期間情報を取り込むテーブルです。
     */
	public PointPeriodService pointPeriodService;
	
	/**
	 * 型指定して新規登録。
	 * 
	 * @param pointGet
	 * @param insId
	 * @return
	 */
	public int insertPointGet(PointGet pointGet, String insId) {
		// The key is drawn from the sequence and written onto the passed entity before the insert,
		// so the caller's object carries its new id afterwards.
		pointGet.pointGetId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(pointGet, insId);
	}
	
	/**
	 * 主キー検索を行います。
	 * 
	 * @param pointGetId ポイント獲得番号
	 * @return 主キーが一致する一件。存在しない場合null
	 */
	public PointGet findById(Integer pointGetId) {
		return select().id(pointGetId).getSingleResult();
	}
	
	/**
	 * メンバー番号で検索を行います。
	 * 
	 * @param memberId メンバー番号
	 * @return メンバー番号が一致する一件。存在しない場合null
	 */
	public PointGet findBymemberId(Integer memberId) {
		// getSingleResult expects at most one matching row; members with several grant rows are
		// read through findBymemberIdList instead.
		return select().where(new SimpleWhere().eq("memberId", memberId)).getSingleResult();
	}
	
	/**
	 * メンバー番号で検索を行い、リストで返却します。
	 * 
	 * @param memberId メンバー番号
	 * @return メンバー番号が一致するリスト
	 */
	public List<PointGet> findBymemberIdList(Integer memberId) {
		return select().where(new SimpleWhere().eq("memberId", memberId)).getResultList();
	}
	
	/**
	 * すべてのデータを取得します。
	 * 
	 * @return ポイント獲得番号順.全件取得
	 */
	public List<PointGet> findAllOrderById() {
		// Ascending pointGetId follows the order in which ids were drawn from the sequence in
		// insertPointGet.
		return select().orderBy("pointGetId asc").getResultList();
	}
	
	/**
     * 商品交換時に、必要ポイント分をポイントテーブルから差し引きます。
     * 
     * 取得日の古いポイントから順に利用され、
     * 必要ポイントに達するまで各レコードのPOINT_USE_NUMを更新する
     * その後のレコードは更新せず残りポイントとして合計する
     * 
     * POINT_GET_NUM と POINT_USE_NUM が等しくなった場合は、
     * VALID_FLGを0に更新する
     *
	 * 【例】
	 *  POINT_GET_DATE　POINT_GET_NUM POINT_USE_NUM	
	 *	2022/1/3		50			0		利用可
	 *	2022/1/15		300			0		利用可
	 *	2022/2/1		50			50		利用済み
	 *	2022/2/13		300			0		利用可
	 *
	 * 必要ポイント100ポイントの商品を交換する場合、
	 * POINT_USE_NUMの1行目は50(全部使い切る)、2行目は50(ほしい利用ポイントに必要なだけを使う)
	 *
	 * @param gift   交換したい商品
	 * @param member ログインユーザー
	 * 
	 */
	public void cutDownPointLogic(Gift gift, Member member) {

		// 有効なデータを日付昇順で取得
		List<PointGet> pointGetList = select()
				.where(new SimpleWhere().eq("memberId", member.memberId).eq("validFlg", 1))
				.orderBy("pointGetDate").getResultList();

		// 利用可能ポイント数
		int validPoint = 0;
		
		// 利用したいポイント
		int requiredPoint = gift.requiredPoint;
		
		// ポイント利用分
		int usePoint = 0 ;
		
		// 残りポイント初期化
		int restPoint = 0;
		
		// 取得済みポイントをループして利用分と残りを出す
		for (int i = 0; i < pointGetList.size(); i++) {
			// Worked through the javadoc example for a 100-point gift, with rows given as
			// granted/used, oldest first: 50/0, 300/0, 300/0 (the fully used row is excluded by
			// validFlg = 1). Row one gives 50 and is closed. Row two gives 50, leaving 250 and
			// bringing requiredPoint to 0. Row three then only adds its 300, so restPoint ends at
			// 550.
			PointGet pointGet = pointGetList.get(i);
			
			//必要ポイントが0の場合は引分処理をしない
			if(requiredPoint == 0) {
				//すでにポイント引分が終わっている
				
				//このポイントはもらったポイントと使ったポイントの差分が残っているので、
				//会員情報に設定する残りポイントにも加算
				restPoint = restPoint + pointGet.pointGetNum - pointGet.pointUseNum;
			} else {
				//引分済みでない場合実際のポイント引分を行う。
				validPoint = pointGet.pointGetNum - pointGet.pointUseNum;
	
				//今回実際にどのくらいポイント引分を使うか。
				usePoint = Math.min(validPoint, requiredPoint);
	
				//引分をすることで残りのポイントがかける分を差し引く
				requiredPoint = requiredPoint - usePoint;
				// The change is made on the fetched entity, so the update below saves the new used
				// count and any validFlg change in one write; rows reached after requiredPoint
				// hits 0 are not written.
				pointGet.pointUseNum = pointGet.pointUseNum + usePoint;
	
				// 使用数チェック　差分が0＝使い切ったので有効フラグを落とす
				if (pointGet.pointGetNum - pointGet.pointUseNum == 0) {
					// A row whose granted count equals its used count has nothing left, and
					// clearing validFlg drops it from every query here that filters on validFlg =
					// 1, including the sums below.
					pointGet.validFlg = 0;
				} else {
					//差分のポイントが残る
					restPoint = pointGet.pointGetNum - pointGet.pointUseNum;
				}
				
				//ポイントの残り使用数を更新する ここでpointGetは有効フラグも含めて更新
				update(pointGet, member.loginId);
			}
		}
		
		//ポイントの引分が完了したら商品交換情報を登録
		GiftExchange giftExchange = new GiftExchange();
		giftExchange.memberId = member.memberId;
		giftExchange.giftId = gift.giftId;
		// The exchange is recorded only after all rows are updated; cnt is requiredPoint divided
		// by 100 with integer division, so 250 gives 2 and 99 gives 0.
		giftExchange.cnt = gift.requiredPoint/100;
		giftExchange.applyDate = SinaburoUtil.getTimestamp();

		//商品交換情報を登録する
		giftExchangeService.insertGiftExchange(giftExchange, member.loginId);

		//会員情報のポイント数を残りポイントで更新する
		member.pointNum = restPoint;
		// member.pointNum is replaced by restPoint as built from the rows above, not decremented
		// from its old value, and the member is saved with its own loginId as updater.
		memberService.update(member, member.loginId);
	}
	
	/**
	 * マイページ用。メンバーIDをキーに保有ポイント取得。
	 * point1はstartDayの月まで、point2はendDayの月の有効ポイント合計
	 * @param memberId
	 * @param startDay
	 * @param endDay
	 * @return
	 */
	public Map<String, Integer> findPointByMemberId(Integer memberId, String startDay, String endDay) {
		
		// Both sums compare the first six characters of point_get_date (yyyymm) with the
		// arguments, so startDay and endDay are expected in yyyymm form. point1 covers valid rows
		// granted up to and including the startDay month. point2 covers only rows granted in the
		// endDay month, because between uses endDay for both bounds.
		String sql = "select "
				+ " sum( case WHEN substr(point_get_date, 1, 6) <= ? then point_get_num - point_use_num else 0 end ) as point1,"
				+ "sum( case WHEN substr(point_get_date, 1, 6) between ? and ? then point_get_num - point_use_num else 0 end ) as point2"
				+ " from t_point_get where member_id = ? and valid_flg = 1 ";
		
		// Parameters bind in placeholder order: startDay, endDay twice, then memberId. With no
		// valid rows both sums come back null rather than 0.
		Map<String,Integer> cnt = (Map<String,Integer>)jdbcManager.selectBySql(Map.class, sql,startDay,endDay,endDay,memberId).getSingleResult();
				
		return cnt;
	}
	
	/**
	 * メンバーIDをキーに保有ポイント取得。
	 * 管理者画面用で、期間指定無し
	 * @param memberId
	 * @return
	 */
	public String findPointByMemberIdAdmin(Integer memberId) {
		
		String sql = "select sum(point_get_num - point_use_num) as point from t_point_get where member_id = ? and valid_flg = 1 ";
		
		Map<String,Long> cnt = (Map<String, Long>) jdbcManager.selectBySql(Map.class, sql,memberId).getSingleResult();
		
		// SUM over no matching rows yields null, which is reported as "0"; otherwise only toString
		// is used on the value, so its exact numeric type does not matter here.
		if(cnt.get("point")==null) {
			return "0";
		} else {
			return cnt.get("point").toString();
		}
		
	}

	/**
	 * ポイント獲得テーブルに登録されているメンバーの有効な保有ポイントを取得します。
	 * @param memberId
	 * @return
	 */
	public Integer findPointSumByMemberId(Integer memberId) {
		
		String sql = "select sum(point_get_num - point_use_num) as point from t_point_get where member_id = ? and valid_flg = 1 ";
		
		Integer pointSum = jdbcManager.selectBySql(Integer.class, sql,memberId).getSingleResult();
		
		// Same sum as findPointByMemberIdAdmin, returned as a number, with 0 for a member without
		// valid rows.
		if(pointSum==null) {
			return 0;
		} else {
			return pointSum;
		}
		
	}

	/**
     *ポイントの増減処理を行います。
     *
     * 取得日の古いポイントから順に、指定ポイント分を使用済みにします。
     * 
     * @param point	ポイント数
     * @param memberId	メンバーID
     * @param adminId 更新者となる管理者のID
     * 
     */
   public void upDownPointLogic(Integer point, Integer memberId, String adminId) {

	   // 有効なデータを日付昇順で取得
	   List<PointGet> pointGetList = select().
			   where(new SimpleWhere().eq("memberId",memberId).eq("validFlg",1)).
			   orderBy("pointGetDate").getResultList();

       // 利用可能ポイント数
       int validPoint = 0;

       // 利用したいポイント
       int requiredPoint = point;

       // ポイント利用分
       int usePoint = 0 ;

      	// 取得済みポイントをループして利用分と残りを出す
    	  for (int i=0; i < pointGetList.size(); i++) {
		   // Unlike cutDownPointLogic, every valid row is written back even after requiredPoint
		   // reaches 0 (usePoint is then 0), and no member total or exchange is touched. A
		   // negative point restores points: with -10, usePoint is min(valid, -10) = -10,
		   // requiredPoint becomes 0, and the oldest valid row's pointUseNum drops by 10.
		   PointGet pointGet = pointGetList.get(i);


		   //引分済みでない場合実際のポイント引分を行う。
		   validPoint = pointGet.pointGetNum - pointGet.pointUseNum;

		   //今回実際にどのくらいポイント引分を使うか。
		   usePoint = Math.min(validPoint, requiredPoint);

		   //引分をすることで残りのポイントがかける分を差し引く
		   requiredPoint = requiredPoint - usePoint;

		   //使用数を加算する
		   pointGet.pointUseNum = pointGet.pointUseNum + usePoint;

                       
		   // 使用数チェック　差分が0＝使い切ったので有効フラグを落とす
		   if((pointGet.pointGetNum - pointGet.pointUseNum) == 0 ){
			   // The flag is only cleared here, never set back, so a row must already have
			   // validFlg 1 to be chosen by the query above.
			   pointGet.validFlg =0;
		   }
			//ポイントの残り使用数を更新する ここでpointGetは有効フラグも含めて更新
		   update(pointGet, adminId);
		   }
	   }

	/**
	 * 取得日から有効期間を過ぎた有効なポイントについて、
	 * ポイント取得日を当日に変更します
	 * 
	 * @param pointPeriod ポイント有効期間(年)
	 * @param loginId 更新者ID
	 * @return 更新件数
	 */
	public int updatePointGetDateByPointPeriod(String pointPeriod, String loginId) {

		StringBuilder sb = new StringBuilder();
		
		// The inner select picks valid rows whose grant date plus the period, minus one day, falls
		// before the start of today. Those rows get today's date, which restarts their period
		// rather than invalidating them.
		sb.append("update t_point_get set")
		.append(" point_get_date = to_char(current_timestamp,'yyyymmdd')")
		.append(", update_date = now()")
		.append(", update_id = ? ")
		.append("where point_get_id in ( ")
		.append("select point_get_id ")
		.append("from ")
		.append("t_point_get ")
		.append("where")
	// to_timestamp ポイント取得日をタイムスタンプに変換し '-1 days' + 有効期間(年)
	// で 有効期限の日付を求める
		.append(" to_timestamp(point_get_date,'yyyymmdd') + '-1 days' + cast(? as interval)")
	// < date_trunc('day', current_timestamp))でポイントの有効期限にかかるか判断
		.append(" < date_trunc('day', current_timestamp)")
		.append(" and valid_flg = 1 ")
		.append(") ");

		// The period is bound as text, "3" becoming " 3 years", and cast to interval in SQL;
		// loginId binds to update_id. The return value is the number of rows updated.
		int ret = jdbcManager.updateBySql(sb.toString(), String.class, String.class)
				.params(String.valueOf(loginId), " " + pointPeriod + " years").execute();

		return ret;
	}

	/**
	 * 指定年月の1日より前に取得したポイントを無効にする
	 * 
	 * @param strYearsAgoOneMonthAfter 基準年月(yyyymm)
	*/
	public void cutExpiredPointBySql(String strYearsAgoOneMonthAfter){
		
		String sql = "UPDATE t_point_get SET valid_flg = '0' where point_get_date < ?";

		// Appending "01" turns the yyyymm argument into the first day of that month. Because
		// point_get_date is fixed-width yyyymmdd text, the string comparison keeps calendar order.
		// The update covers all members at once.
		String dateStr = strYearsAgoOneMonthAfter + "01";

		jdbcManager.updateBySql(sql,String.class).params(dateStr).execute();

		// Runs after the flag update, so the statements in this SQL file see rows already marked
		// invalid.
		jdbcManager.updateBySqlFile("jp/ralnovio/sinaburocast/service/cm/cutExpiredPointBySql.sql", 0).execute();
	}

	/**
	 * 移行用のポイント引分処理。
	 * 指定ポイント分を取得日の古いポイントから順に使用済みにし、残りポイントを返します。
	 *
	 * @param userPoint 引分するポイント
	 * @param memberId メンバーID
	 * @param loginId 更新者ID
	 * @return 残りポイント
	 */
	public int cutDownPointLogicForMaigration(int userPoint, Integer memberId, String loginId){

		   // 有効なデータを日付昇順で取得
		   List<PointGet> pointGetList = select().
				   where(new SimpleWhere().eq("memberId",memberId).eq("validFlg",1)).
				   orderBy("pointGetDate, pointGetid").getResultList();

		   	// 利用可能ポイント数
	       int validPoint = 0;

	       // 利用したいポイント
	       int requiredPoint = userPoint;

	       // ポイント利用分
	       int usePoint = 0 ;

	       // 残りポイント初期化
	       int restPoint = 0;

	      	// 取得済みポイントをループして利用分と残りを出す
	    	for (int i=0; i < pointGetList.size(); i++) {
			   // Same deduction as cutDownPointLogic, except that rows with the same grant date
			   // are taken in id order. The caller receives restPoint instead of it being written
			   // to a member, and no exchange is recorded.
			   PointGet pointGet = pointGetList.get(i);

				//必要ポイントが0の場合は引分処理をしない
				if(requiredPoint == 0) {
					//すでにポイント引分が終わっている
					
					//このポイントはもらったポイントと使ったポイントの差分が残っているので、
					//残りポイントにも加算
					restPoint = restPoint + pointGet.pointGetNum - pointGet.pointUseNum;
				} else {
				   //引分済みでない場合実際のポイント引分を行う。
				   validPoint = pointGet.pointGetNum - pointGet.pointUseNum;

				   //今回実際にどのくらいポイント引分を使うか。
				   usePoint = Math.min(validPoint, requiredPoint);

				   //引分をすることで残りのポイントがかける分を差し引く
				   requiredPoint = requiredPoint - usePoint;

				   //使用数を加算する
				   pointGet.pointUseNum = pointGet.pointUseNum + usePoint;

	                       
				   // 使用数チェック　差分が0＝使い切ったので有効フラグを落とす
				   if((pointGet.pointGetNum - pointGet.pointUseNum) == 0 ){
					   pointGet.validFlg =0;
				   } else {
						//差分のポイントが残る
					   restPoint = pointGet.pointGetNum - pointGet.pointUseNum;
					}
					
				   //ポイントの残り使用数を更新する ここでpointGetは有効フラグも含めて更新
				   update(pointGet, loginId);
				}
		   }
	    // Returns 0 when the member has no valid rows.
	    return restPoint;
	}

	/**
	 * メンバーのポイント使用数を0に戻し、有効フラグを1にします。
	 *
	 * @param memberId メンバーID
	 */
	   public void clearPointUseNumByMemberId(Integer memberId) {
		  // Every row of the member is reset, including rows made invalid by cutExpiredPointBySql,
		  // so a following deduction such as cutDownPointLogicForMaigration starts from the full
		  // granted amounts.
		  String sql = "UPDATE t_point_get SET point_use_num = 0, valid_flg = '1' where member_Id = ?";
	
			jdbcManager.updateBySql(sql,Integer.class).params(memberId).execute();
	   }

	/**
	 * 会員情報のポイント数と有効ポイント合計が一致しない場合の差分情報を取得します。
	 *
	 * @param memberId メンバーID
	 * @return 差分情報。一致する場合null
	 */
	   public BeanMap getDefaultPoint(Integer memberId) {
       	StringBuilder sql = new StringBuilder();
       	// R pairs the member's stored POINT_NUM with ZAN, the sum of remaining valid points, and
       	// MP says which side is larger ('M' member, 'P' point table). herasuPoint is ppoint -
       	// POINT_NUM only for 'P': POINT_NUM 300 and ZAN 450 give 150.
       	sql.append("select *,(CASE WHEN MP ='P' THEN ppoint-POINT_NUM ELSE 0 END) herasuPoint from ( ");
		sql.append("\tselect m.MEMBER_ID ,M.POINT_NUM ,P.zan ppoint, (CASE WHEN M.POINT_NUM > P.ZAN THEN 'M' WHEN M.POINT_NUM < P.ZAN THEN 'P' END) MP from m_member M  ");
		sql.append("\tINNER JOIN  ");
		sql.append("\t(select member_id,sum(point_get_num-point_use_num) ZAN from T_POINT_GET where VALID_FLG=1  and member_id =? group by member_id) P  ");
		sql.append("\tON\tM.MEMBER_ID = P.MEMBER_ID  ");
		sql.append("\tAND\tM.POINT_NUM != P.ZAN  ");
		sql.append("\twhere m.member_Id = ?) R");
		// memberId is bound twice, for the subquery and the outer filter. The join keeps a row
		// only when the two totals differ, so equal totals or a member without valid rows return
		// null.
		return jdbcManager.selectBySql(BeanMap.class, sql.toString(),memberId,memberId).getSingleResult();

	   }
	   
	/**
	 * 会員情報のポイント数がバッチ登録分の有効ポイント合計より大きい会員を取得します。
	 *
	 * @return 該当会員のリスト
	 */
	   public List<BeanMap> memberPointLarge(){
       	StringBuilder sql = new StringBuilder();
		// Only rows inserted with INSERT_ID 'BATCH' count toward ZAN. MP is text such as "200/350"
		// (ZAN/POINT_NUM), and the unnamed column puts a single quote before POINT_NUM.
		sql.append("select m.MEMBER_ID ,P.zan ppoint ,M.POINT_NUM,''''||M.POINT_NUM,P.ZAN ||'/'||M.POINT_NUM MP from m_member M   ");
		sql.append("\tINNER JOIN   ");
		sql.append("\t(select member_id,sum(point_get_num-point_use_num) ZAN from T_POINT_GET where VALID_FLG=1  and INSERT_ID='BATCH' group by member_id) P   ");
		sql.append("\tON\tM.MEMBER_ID = P.MEMBER_ID   ");
		sql.append("\tAND\tM.POINT_NUM > P.ZAN   ");
		sql.append("\t  ");
		sql.append("\torder by m.member_id,mp ");
	
		return jdbcManager.selectBySql(BeanMap.class, sql.toString()).getResultList();

	   }
	   
	/**
	 * 使用済みポイントがあり、取得ポイント合計と使用ポイント合計が異なるメンバーを取得します。
	 *
	 * @return メンバーごとの取得・使用ポイント合計
	 */
	   public List<PointRecoveryDto> findPointRecoveryDto(){
		StringBuilder sql = new StringBuilder();
		// The sums cover every row of a member, valid or not. The HAVING clause drops members with
		// no use at all and members whose whole grant is used.
		sql.append("select member_id, sum(point_get_num) as amount_point_get_num, sum(point_use_num) as amount_point_use_num ");
		sql.append("from t_point_get ");
		sql.append("group by member_id ");
		sql.append("having sum(point_get_num) <> sum(point_use_num) ");
		sql.append("and sum(point_use_num) > 0 ");

		return jdbcManager.selectBySql(PointRecoveryDto.class, sql.toString()).getResultList();
	   }

}
