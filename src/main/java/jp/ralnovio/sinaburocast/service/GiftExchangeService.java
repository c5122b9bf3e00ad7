/*
 * Reads and writes gift exchange rows through the generic select() and insert() of
 * AbstractService, with new keys drawn from a database sequence. Member lookups join the gift so
 * getSumRequiredPointByMemberId can total its required points. The admin search, paging and CSV
 * export share one filter: applyDate within the form's optional from and to days, limited to
 * members whose validFlg is "1" and delFlg "0", with member and prefecture joined in.
 * findAllByPaging builds that filter twice, once to count rows for the form's paging state and
 * once to fetch the page.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.GiftExchange;
import jp.ralnovio.sinaburocast.form.admin.enquete.GiftExchangeSearchForm;

import org.apache.log4j.Logger;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

@Component(instance=InstanceType.SINGLETON)
public class GiftExchangeService extends AbstractService<GiftExchange>{
	/**
	 * Only the CSV search path logs, recording the raw date strings it receives.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	private static final String ID_SEQ_NAME = "gift_exchange_id_seq";
	
	/**
	 * insert
	 * @param giftExchange
	 */
	public int insertGiftExchange(GiftExchange giftExchange,String insId){	
		
		//シーケンス値を自動採番
		giftExchange.giftExchangeId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		
		// The id is taken from the sequence just before the insert, so any giftExchangeId the
		// caller set is overwritten.
		return super.insert(giftExchange, insId);
	}
	
	/**
	 * select by key
	 * @param giftExchangeId
	 */
	public GiftExchange findById(Integer giftExchangeId){	
		// No joins are requested here, so the returned row carries no gift or member loaded with
		// it.
		return 
		select().id(giftExchangeId).getSingleResult();
	}

	/**
	 * select all order by giftExchangeId
	 * @return
	 */
	public List<GiftExchange> findAllOrderById(){
			return select().orderBy("giftExchangeId asc").getResultList();
	}

	
	/**
	 * 	select member_id
	 * @param memberId
	 */
	public List<GiftExchange> findBymemberIdList(Integer memberId){	
		// Unlike findBymemberId, there is no gift join and no ordering, so rows come back in
		// whatever order the database gives.
		return select().where(new SimpleWhere().eq("memberId", memberId)).getResultList();
	}
	
	/**
	 * select by member_id
	 * join gift
	 * order by applyDate
	 * @param memberId
	 */
	public List<GiftExchange> findBymemberId(Integer memberId){	
		// The inner join drops exchanges whose gift row is missing, and ordering by applyDate
		// gives the chronological sequence that pointRecovery replays.
		return select().where(new SimpleWhere().eq("memberId", memberId)).innerJoin("gift")
				.orderBy("applyDate").getResultList();
	}
	
	/**
	 * 会員の交換履歴の必要ポイント合計
	 * @param memberId
	 */
	public Integer getSumRequiredPointByMemberId(Integer memberId){	
		// Each exchange row adds its gift's requiredPoint once, and cnt is not multiplied in.
		// Example: two rows with gifts needing 500 and 300 points total 800, and a member with no
		// rows gives 0.
		List<GiftExchange> giftExchangeList = findBymemberId(memberId);
		
		int sumRequiredPoint = 0;
		for(GiftExchange giftExchange : giftExchangeList){
			sumRequiredPoint += giftExchange.gift.requiredPoint;
		}
		
		return sumRequiredPoint;
	}
	
	
	/**
	 * select by paging
	 * @param giftExchangeSearchForm
	 */
	public ArrayList<GiftExchange> findAllByPaging(GiftExchangeSearchForm giftExchangeSearchForm){
		
		// This first builder is used only for the row count; setPaging receives that count and the
		// requested pageNo before getOffSet and getLimit are read for the fetch below.
		AutoSelect<GiftExchange> counter = getAutoSelectForFindAllByPaging(giftExchangeSearchForm);
		giftExchangeSearchForm.setPaging(null, giftExchangeSearchForm.pageNo, counter.getCount());
		
		// 検索
		return 
		(ArrayList<GiftExchange>)getAutoSelectForFindAllByPaging(giftExchangeSearchForm)
			.orderBy("applyDate,memberId")
			.offset(giftExchangeSearchForm.getOffSet(""))
			.limit(giftExchangeSearchForm.getLimit(""))
			.getResultList();
		
		
	}
	
	/**
	 * 個別処理
	 * @param giftExchangeSearchForm
	 * @return
	 */
	private  AutoSelect<GiftExchange>	getAutoSelectForFindAllByPaging(GiftExchangeSearchForm giftExchangeSearchForm){
		
		Date fromDay = null;
		Date toDay = null;
		
		// A blank fromDay leaves fromDay null, and SimpleWhere skips a condition whose value is
		// null, so that side of the date range stays open.
		if(!StringUtil.isBlank(giftExchangeSearchForm.fromDay)){
			fromDay = SinaburoUtil.convertStringToTimestamp(giftExchangeSearchForm.fromDay, "yyyy-MM-dd");
	    }
		
		if(!StringUtil.isBlank(giftExchangeSearchForm.toDay)){
			// toDay is moved to the following day and compared with lt, so every applyDate on the
			// chosen end day itself, up to its last instant, is included.
			toDay = SinaburoUtil.convertStringToTimestamp(SinaburoUtil.getNextDay(giftExchangeSearchForm.toDay), "yyyy-MM-dd");
		}
		
		// The prefecture join makes member.prefecture available on each returned row alongside the
		// member flag filter.
		return 
		select().innerJoin("member").innerJoin("member.prefecture")
			.where(new SimpleWhere().ge("applyDate", fromDay)
					.lt("applyDate", toDay)
					.eq("member.validFlg", "1")
					.eq("member.delFlg", "0"));
		
	}
	
	/**
	 * CSV作成
	 */
	public String getGiftExchangeForCsv(GiftExchangeSearchForm giftExchangeSearchForm) throws UnsupportedEncodingException, Exception {

		// インスタンス作成
		StringBuffer csv = new StringBuffer();

		// ヘッダー設定
		csv.append("\"申請日\"").append("\t");
		csv.append("\"会員ID\"").append("\t");
		csv.append("\"氏名\"").append("\t");
		csv.append("\"メールアドレス\"").append("\t");
		csv.append("\"申請枚数\"").append("\t");

		csv.append("\"郵便番号\"").append("\t");
		csv.append("\"都道府県\"").append("\t");
		csv.append("\"市区町村\"").append("\t");						
		csv.append("\"町名・番地\"").append("\t");
		csv.append("\"建物名\"");
		// CRLF ends the header, and each data row below ends the same way.
		csv.append("\r\n");
		
		// CSVデータを追加
		List<GiftExchange> giftExchangeList = getGiftExchangeByFromDayAndToDay(giftExchangeSearchForm);
		// Each row fills the same ten columns as the header, in the same order, each value wrapped
		// in double quotes with a tab between fields.
		for (GiftExchange giftExchange : giftExchangeList){
			csv.append("\"").append(SinaburoUtil.dateToString2(giftExchange.applyDate)).append("\"\t");
			csv.append("\"").append(giftExchange.memberId).append("\"\t");
			// The name column joins firstName and lastName with one space inside a single quoted
			// field.
			csv.append("\"").append(giftExchange.member.firstName).append(" ").append(giftExchange.member.lastName).append("\"\t");
			csv.append("\"").append(giftExchange.member.pcEmail).append("\"\t");
		    csv.append("\"").append(giftExchange.cnt).append("\"\t");
		    
		    csv.append("\"").append(giftExchange.member.zipCode).append("\"\t");
		    // member.prefecture is present because the query joins member.prefecture, and it
		    // supplies the prefecture name column.
		    csv.append("\"").append(giftExchange.member.prefecture.prefecture).append("\"\t");
		    csv.append("\"").append(giftExchange.member.cityName).append("\"\t");
		    csv.append("\"").append(giftExchange.member.areaName).append("\"\t");
		    csv.append("\"").append(giftExchange.member.buildingName).append("\"");
 
		    csv.append("\r\n");
		}
		return csv.toString();
	}
	
	/**
	 * 条件検索
	 * @param giftExchangeSearchForm
	 * @return
	 */
	private List<GiftExchange> getGiftExchangeByFromDayAndToDay(GiftExchangeSearchForm giftExchangeSearchForm){
		Date fromDay = null;
		Date toDay = null;
		
		if(!StringUtil.isBlank(giftExchangeSearchForm.fromDay)){
			// The raw form strings are logged before conversion.
			logger.info("giftExchangeSearchForm.fromDay:"+giftExchangeSearchForm.fromDay);

			fromDay = SinaburoUtil.convertStringToTimestamp(giftExchangeSearchForm.fromDay, "yyyy-MM-dd");
	    }
		
		if(!StringUtil.isBlank(giftExchangeSearchForm.toDay)){
			logger.info("giftExchangeSearchForm.toDay:"+giftExchangeSearchForm.toDay);
			
			toDay = SinaburoUtil.convertStringToTimestamp(SinaburoUtil.getNextDay(giftExchangeSearchForm.toDay), "yyyy-MM-dd");
		}
		
		// Same filter as getAutoSelectForFindAllByPaging, but without paging: every matching row
		// is fetched, ordered by applyDate and then memberId.
		return 
		select().innerJoin("member").innerJoin("member.prefecture")
		.where(new SimpleWhere().ge("applyDate", fromDay)
				.lt("applyDate", toDay)
				.eq("member.validFlg", "1")
				.eq("member.delFlg", "0"))
		.orderBy("applyDate,memberId").getResultList();
		
	}

}
