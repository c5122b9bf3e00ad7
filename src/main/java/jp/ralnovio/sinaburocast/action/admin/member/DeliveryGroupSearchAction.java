/*
 * Handles the admin screens for delivery groups: searching and paging the group list, editing a
 * group's name and memo, building a new group from the members of one group who are absent from
 * another, deleting a group, and downloading a group's members as a tab-separated file. Search
 * results go into the session attribute groupList, and the edit screen's group list goes into
 * deliveryGroupList; the returned pages read both. The search, page-switch, edit and edit-error
 * handlers save a one-time token. The edit and remake submits check and consume that token, so the
 * edit page must be rendered before either submit succeeds.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.dto.GroupDetailDto;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.form.admin.member.DeliveryGroupSearchForm;
import jp.ralnovio.sinaburocast.service.DeliveryGroupMemberService;
import jp.ralnovio.sinaburocast.service.DeliveryGroupService;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PrefectureService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * Every handler reads its input from deliveryGroupSearchForm and returns the path of the page to
 * render, except the download, which returns null after writing the response itself.
 */
public class DeliveryGroupSearchAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(getClass());
  	
    /** form */
    @ActionForm
    public DeliveryGroupSearchForm deliveryGroupSearchForm;

    /** service */
    public DeliveryGroupService deliveryGroupService;
    
    /**
     * Reads group members for the remake comparison and for the paged member export.
     */
    public DeliveryGroupMemberService deliveryGroupMemberService;


    public MemberService memberService;


    /**
     * Supplies the prefecture list, which the export turns into an id-to-name map.
     */
    public PrefectureService prefectureService;


    /**
	 * 配信グループ検索画面
	 * 
	 * @return 配信グループ検索画面
	 */
	@Override
	@Execute(validator = false, reset = "clearAll")
	public String index() {
		// Dropping the stored list keeps results from an earlier search off the newly opened
		// screen.
		session.removeAttribute("groupList");
		return "/admin/member/deliveryGroupSearch.html";
	}

    /**
     * 配信グループ検索結果
     * 
     * @return 配信グループ検索画面
     */
    @Execute(validator = false , reset="clearSearch")
    public String groupSearchResult() throws ParseException {
        // ワンタイムセット
		TokenProcessor.getInstance().saveToken(request);
        
        // 年月日チェック
        if (StringUtil.isNotBlank(deliveryGroupSearchForm.fromDay)
                && (SinaburoUtil.checkDate(deliveryGroupSearchForm.fromDay) == false)) {
            // 年月日チェックエラー
            addErrorMessage("dateError", "errors.E033");
            addErrorMessage("dateError_1", "errors.E033_1");
            addErrorMessage("dateError_2", "errors.E033_2");

            return "/admin/member/deliveryGroupSearch.html";
        }

        // 年月日チェック
        if (StringUtil.isNotBlank(deliveryGroupSearchForm.toDay)
                && (SinaburoUtil.checkDate(deliveryGroupSearchForm.toDay) == false)) {
            // 年月日チェックエラー
            addErrorMessage("dateError", "errors.E033");
            addErrorMessage("dateError_1", "errors.E033_1");
            addErrorMessage("dateError_2", "errors.E033_2");

            return "/admin/member/deliveryGroupSearch.html";
        }

        
        // Dates must be given as a pair: a start date alone gives E018, an end date alone gives
        // E017 below, and with both blank the search runs without a period.
        if (!StringUtil.isBlank(deliveryGroupSearchForm.fromDay) && StringUtil.isBlank(deliveryGroupSearchForm.toDay)) {
            addError(SinaburoViewUtil.getMessage("errors.E018"));
            return "/admin/member/deliveryGroupSearch.html";
        }

        if (!StringUtil.isBlank(deliveryGroupSearchForm.toDay) && StringUtil.isBlank(deliveryGroupSearchForm.fromDay)) {
            addError(SinaburoViewUtil.getMessage("errors.E017"));
            return "/admin/member/deliveryGroupSearch.html";
        }

        // differenceDays is called with the end date first, so a negative value means the end
        // comes before the start, reported as E020.
        if (!StringUtil.isBlank(deliveryGroupSearchForm.fromDay) && !StringUtil.isBlank(deliveryGroupSearchForm.toDay) &&
                SinaburoUtil.differenceDays(deliveryGroupSearchForm.toDay, deliveryGroupSearchForm.fromDay) < 0) {
            addError(SinaburoViewUtil.getMessage("errors.E020"));
            return "/admin/member/deliveryGroupSearch.html";
        }
        
        List<GroupDetailDto> groupList = new ArrayList<GroupDetailDto>();
        // The newly allocated list is replaced by the service result; the whole form is passed as
        // the filter along with its page number.
        groupList = deliveryGroupService.findByMemberGroupList(null , deliveryGroupSearchForm.pageNo, this.deliveryGroupSearchForm, false);
        // The result page reads the list from the session, which is also where the page-switch and
        // delete handlers put their refreshed lists.
        session.setAttribute("groupList", groupList);

        return "/admin/member/deliveryGroupSearch.html";
    }

    /**
     * 配信グループ検索結果のページ切替
     * 
     * @return 配信グループ検索画面
     */
    @Execute(validator = false , reset="clearPage" , urlPattern="groupSearchResult/{pageNo}")
    public String memberSearchResultPage() throws ParseException {
        // ワンタイムセット
		TokenProcessor.getInstance().saveToken(request);
        
		// 期間指定時のエラー判定
		if(!StringUtil.isBlank(deliveryGroupSearchForm.fromDay) && StringUtil.isBlank(deliveryGroupSearchForm.toDay)){
			// Page switches repeat the pairing and order rules of the first search and also reject
			// a span above 90 days with E019; a difference of exactly 90 passes.
			addError(SinaburoViewUtil.getMessage("errors.E018"));
			return "/admin/member/deliveryGroupSearch.html";
		}else if(!StringUtil.isBlank(deliveryGroupSearchForm.toDay) && StringUtil.isBlank(deliveryGroupSearchForm.fromDay)){
			addError(SinaburoViewUtil.getMessage("errors.E017"));
			return "/admin/member/deliveryGroupSearch.html";
		}
		else if(!StringUtil.isBlank(deliveryGroupSearchForm.fromDay) && !StringUtil.isBlank(deliveryGroupSearchForm.toDay)){
			// 期間が選択された場合
			if(SinaburoUtil.differenceDays(deliveryGroupSearchForm.toDay, deliveryGroupSearchForm.fromDay) > 90){
				// 選択期間エラー
				addError(SinaburoViewUtil.getMessage("errors.E019"));
				return "/admin/member/deliveryGroupSearch.html";
			}
			else if(SinaburoUtil.differenceDays(deliveryGroupSearchForm.toDay, deliveryGroupSearchForm.fromDay) < 0){
				addError(SinaburoViewUtil.getMessage("errors.E020"));
				return "/admin/member/deliveryGroupSearch.html";
			}
			
		}
        
        List<GroupDetailDto> groupList = new ArrayList<GroupDetailDto>();
        // pageNo is bound from the groupSearchResult/{pageNo} URL pattern declared on this
        // handler.
        groupList = deliveryGroupService.findByMemberGroupList(null , deliveryGroupSearchForm.pageNo, this.deliveryGroupSearchForm, false);
        session.setAttribute("groupList", groupList);

        return "/admin/member/deliveryGroupSearch.html";
    }

    /**
     * 配信グループ 編集入力画面
     * 
     * @return 配信グループ編集画面
     */
    @Execute(validator = false)
    public String deliveryGroupEdit() {
        // ワンタイムセット
		TokenProcessor.getInstance().saveToken(request);
        // Integer.parseInt throws NumberFormatException when groupId is blank or non-numeric, so
        // this handler expects a numeric id from the list screen.
        DeliveryGroup deliveryGroup = deliveryGroupService.findById(Integer.parseInt(deliveryGroupSearchForm.groupId));

        // Copying the stored name and memo into the edit fields pre-fills the edit page.
        deliveryGroupSearchForm.editGroupName = deliveryGroup.deliveryGroupName;
        deliveryGroupSearchForm.editMemo = deliveryGroup.memo;
        
        // The list kept in the session stays available to the edit page on its later error
        // re-renders, because deliveryGroupEditError does not rebuild it.
        List<DeliveryGroup> deliveryGroupList = deliveryGroupService.findAllOrderById(Integer.parseInt(deliveryGroupSearchForm.groupId));
        
        session.setAttribute("deliveryGroupList", deliveryGroupList);
        return "/admin/member/deliveryGroupEdit.html";
    }

    /**
     * 
     * エラーの入力画面へ遷移 
     * 
     * @return 配信グループ編集画面
     */
    @Execute(validator = false)
    public String deliveryGroupEditError() {
        // ワンタイムセット
        TokenProcessor.getInstance().saveToken(request);
        // Serves as the validation input target of both submits: it issues a fresh token so the
        // corrected form can be submitted again, and it relies on the form and session state left
        // by deliveryGroupEdit.
        return "/admin/member/deliveryGroupEdit.html";
    }

    /**
     * 
     * 配信グループの編集 
     * 
     * @return 配信グループ編集完了画面
     */
    @Execute(validator = true, input="/admin/member/deliveryGroupSearch/deliveryGroupEditError")
    @OperationHistoryAno(operationTypeId = 2, target = "配信グループ編集", detail = "更新", screenId = "CDG0002")
    public String deliveryGroupMemberEdit() {
        
    	 	// ワンタイムチェック
            if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
                // isTokenValid with reset true consumes the token, so a repeated or stale submit
                // lands on the double-action page instead of updating twice.
                return "/error/doubleAction.html";
            }
    	    AdminUser adminUser = getAdmin();
    	    
    	    // The group is reloaded, and only its name, memo and update time are overwritten;
    	    // other columns keep their stored values.
    	    DeliveryGroup info = deliveryGroupService.findById(Integer.parseInt(deliveryGroupSearchForm.groupId));
    	    
    	    info.deliveryGroupName = deliveryGroupSearchForm.editGroupName;
    	    info.memo = deliveryGroupSearchForm.editMemo;
    	    info.updateDate = SinaburoUtil.getTimestamp();
    	    
    	    // The admin's login id is passed with the entity for the update.
    	    deliveryGroupService.update(info , adminUser.loginId);
    	    
    	    return "/admin/member/deliveryGroupEditEnd.html";
        
    }


    /**
     * 
     * 配信グループの再抽出 
     * 
     * @return 配信グループ再作成完了画面 / 配信グループ編集画面
     */
    @Execute(validator = true, input="/admin/member/deliveryGroupSearch/deliveryGroupEditError")
    @OperationHistoryAno(operationTypeId = 2, target = "配信グループ再抽出", detail = "新規", screenId = "CDG0002")
    public String deliveryGroupRemake() {
        
    	 	// ワンタイムチェック
            if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
                return "/error/doubleAction.html";
            }
            
    	    AdminUser adminUser = getAdmin();
    	    
    	    List<DeliveryGroupMember> addList = new ArrayList<DeliveryGroupMember>();
    	    // list1 holds the members of the group being edited, and list2 holds those of the
    	    // group chosen in targetList.
    	    List<DeliveryGroupMember> list1 = deliveryGroupMemberService.findAllOrderByIdAll(Integer.parseInt(deliveryGroupSearchForm.groupId));
    	    List<DeliveryGroupMember> list2 = deliveryGroupMemberService.findAllOrderByIdAll(Integer.parseInt(deliveryGroupSearchForm.targetList));
    	    
    	    // 対象グループに含まれない会員のみ抽出
    	    for(DeliveryGroupMember dgm1 : list1){
    	    		// contains scans list2 linearly, so this set difference costs the product of
    	    		// the two sizes; for example, members 1, 2 and 3 checked against a group
    	    		// holding 2 leaves 1 and 3.
    	    		if (!contains(list2, dgm1)){
    	    			addList.add(dgm1);
    	    		}
    	    }
    	    
    	    if (addList.size() == 0) {
			// Errors are merged into any ActionMessages already stored under the Struts error key
			// instead of replacing them.
			ActionMessages errors = (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
			if (errors == null) {
				errors = new ActionMessages();
			}
			errors.add("Nomember", new ActionMessage(SinaburoViewUtil.getMessage("errors.E022")));
			request.setAttribute("org.apache.struts.action.ERROR", errors);
			// The check above consumed the token, so a new one is saved to let the edit page
			// submit again.
			TokenProcessor.getInstance().saveToken(request);
			
			return "/admin/member/deliveryGroupEdit.html";
		}
    	    
    	    // The new group takes its name from targetNewName and is inserted as not deleted,
    	    // together with the computed members.
    	    DeliveryGroup deliveryGroup = new DeliveryGroup();
    	    deliveryGroup.deliveryGroupName = deliveryGroupSearchForm.targetNewName;
    	    deliveryGroup.delFlg  = 0 ;
    	    
            int result = deliveryGroupService.insertDeliveryGroupRe(deliveryGroup , addList , adminUser.loginId);
            
            // A result below 1 from the insert counts as failure and is reported with S000 on the
            // edit page.
            if (result < 1) {
            	addError(SinaburoViewUtil.getMessage("errors.S000"));
                return "/admin/member/deliveryGroupEdit.html";
            }
    	    return "/admin/member/deliveryGroupRenewalEnd.html";
        
    }


    
    /**
     * 配信グループの削除
     * @return　配信グループ検索画面
     */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 2, target = "配信グループ削除", detail = "削除", screenId = "CDG0001")
    public String deliverygroupDelete() {
        
		AdminUser adminUser = getAdmin();
		
		// The id is passed as the raw form string, and a result below 1 counts as nothing deleted.
		int result = deliveryGroupService.deliteDeliveryGroup(deliveryGroupSearchForm.groupId , adminUser.loginId);
		if (result < 1) {
        	// The request flag notRegistOperationHistoryKey is set only on this failure path,
        	// together with the info.I001 message.
        	request.setAttribute("notRegistOperationHistoryKey", "notRegistOperationHistoryKey");
	        addError(SinaburoViewUtil.getMessage("info.I001"));
	        return "/admin/member/deliveryGroupSearch.html";
		}
		
        List<GroupDetailDto> groupList = new ArrayList<GroupDetailDto>();
        // After a delete, the list is rebuilt with the current page number and filters so the
        // screen reflects the removal.
        groupList = deliveryGroupService.findByMemberGroupList(null	, this.deliveryGroupSearchForm.pageNo, this.deliveryGroupSearchForm, false);
        session.setAttribute("groupList", groupList);

        // The success notice info.I002 goes through addError, like the failure notice.
        addError(SinaburoViewUtil.getMessage("info.I002"));
        return "/admin/member/deliveryGroupSearch.html";
	}

	
    /**
     * 配信グループ会員リストのダウンロード
     *
     * @return null
     */
	@Execute(validator = false)
	@OperationHistoryAno(operationTypeId = 4, target = "配信グループ会員リスト", detail = "ダウンロード", screenId = "CDG0002")
    public String memberGroupDownload() throws UnsupportedEncodingException, Exception
    {
        // tsvｸﾞﾙｰﾌﾟﾃﾞｰﾀ生成
    	StringBuffer str = new StringBuffer();
    	// The header row has 25 tab-separated, double-quoted column names, and each data row below
    	// must write its fields in this order.
    	str.append("\"会員ID\"	\"ログインID\"	\"パスワード\"	\"氏\"	\"名\"	\"氏(カナ)\"	\"名(カナ)\"	\"PCﾒｰﾙｱﾄﾞﾚｽ\"	\"携帯ﾒｰﾙｱﾄﾞﾚｽ\"	\"電話\"	\"性別\"	\"生年月日\"	\"年代\"	\"郵便番号\"	\"都道府県\"	\"市区町村\"	\"町名・番地\"	\"建物名\"	\"ポイント\"	\"メモ\"	\"削除フラグ\"	\"退会有無\"	\"退会日時\"	\"退会理由区分\"	\"退会理由コメント\"");
        str.append("\r\n");

        // Rows are fetched in pages by offset; the first page is loaded before the loop, and each
        // pass then fetches the next one.
        int offSet = 0;
        
        List<DeliveryGroupMember> list = deliveryGroupMemberService.findAllOrderByIdAllList(Integer.parseInt(deliveryGroupSearchForm.groupId) , offSet);
        List<Prefecture> prefectureInfo = prefectureService.findAllOrderById();
        // Prefecture ids are mapped to names once so that each row needs only a lookup; an unknown
        // id yields null, which becomes empty later.
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (Prefecture data : prefectureInfo) {
            map.put(data.prefectureId, data.prefecture);
        }

        // The loop ends only when a fetch returns an empty list, and the offset grows by 100 on
        // each pass.
        while(true){
	        for(DeliveryGroupMember report : list){
	        	
	        	// Each append closes the previous field's quote and opens the next, so the
	        	// telephone append below leaves the gender field open for the following branch.
	        	str.append("\""+ report.memberId +"\"	\""+ report.member.loginId+ "\"	\""+ report.member.password +"\"	\""+ report.member.firstName +"\"	\""+ report.member.lastName+"\"	\"" + report.member.firstNameKana +"\"	\""+ report.member.lastNameKana +"\"");
	            str.append("	\"" + report.member.pcEmail + "\"	\"" + report.member.mbEmail + "\"	\"" + report.member.telno + "\"	\"");
	            
	            // Gender code 0 writes 男 and 1 writes 女; null or any other code leaves the field
	            // empty.
	            if (report.member.genderCd != null){
	            	if (report.member.genderCd == 0){
					str.append("男");
	            	}else if(report.member.genderCd == 1){
					str.append("女");
	            	}else{
					str.append("");
	            	}
	            }
				
	            
	            str.append("\"	\"" + report.member.birthday+"\"");
	            
	            // getOld gives the age decade, for example "30", or an empty string for a blank or
	            // future birthday.
	            String age = getOld(report.member.birthday);
	            str.append("	\"" + age+"\"");
	            str.append("	\""+report.member.zipCode+"\"");
	            str.append("	\""+map.get(report.member.prefectureId)+"\"");
	            str.append("	\""+report.member.cityName+"\"	\""+report.member.areaName+ "\"	\""+ report.member.buildingName +"\"");
	            str.append("	\""+ report.member.pointNum + "\"");

	            
	            // Only CRLF pairs are removed, which keeps a memo on its row; a lone CR or LF is
	            // kept.
	            if(!StringUtil.isBlank(report.member.memo)){
	            	str.append("	\""+ report.member.memo.replace("\r\n", "")+"\"");
	            }
	            else{
	            	str.append("	\""+ report.member.memo+"\"");
	            }
	            
	            // The delete-flag column is always 0, and the withdrawal branch below closes its
	            // quote.
	            str.append("	\"0");

                // Without a withdrawal record, the withdrawn flag is 0 and the date, reason type
                // and comment columns are empty.
                if(report.memberWithdraw == null){
                    str.append("\"	\"0");
                    str.append("\"	\"\"");
                    str.append("	\"\"");
                    str.append("	\"\"");
                }else{
                    str.append("\"	\"1");
                    // A withdrawn member gets flag 1 and the record's insert date, formatted by
                    // dateToString, as the withdrawal time.
                    str.append("\"	\"" + SinaburoUtil.dateToString(report.memberWithdraw.insertDate));
			        if(report.memberWithdraw.reasonType != null){
				    // reasonType is unboxed for getReason_type only after the null check, which
				    // avoids a NullPointerException.
				    str.append("\"	\"" + getReason_type(report.memberWithdraw.reasonType));			        	
			        }else{
			        str.append("\"	\"");
			        }

			        if(!StringUtil.isBlank(report.memberWithdraw.reasonComment)){
				    str.append("\"	\"" + report.memberWithdraw.reasonComment.replace("\r\n", "") + "\"");			        	
			        }else{
			    	str.append("\"	\"" + report.memberWithdraw.reasonComment + "\"");
			        }
                }

	            str.append("\r\n");
	        }
	        offSet+=100;            
	        list = deliveryGroupMemberService.findAllOrderByIdAllList(Integer.parseInt(deliveryGroupSearchForm.groupId) , offSet);
	        if(CollectionUtils.isEmpty(list)){
                break;
	        }
        }

    	String contents = str.toString();
        // Every literal null produced by string concatenation, such as a null memo or prefecture
        // name, becomes an empty field here.
        contents = contents.replace("null", "");

    	// The text is converted by toSJIS and then encoded as Windows-31J bytes, while the file
    	// name is URL-encoded as UTF-8 for the download.
    	contents = SinaburoUtil.toSJIS(contents);      
        ResponseUtil.download(URLEncoder.encode("member_list.tsv", "UTF-8"), contents.getBytes("Windows-31J"));
		
        // Returning null forwards to no page, because the download has already written the
        // response.
        return null;
    }
	
	/**
	 * @param src	比較元データ
	 * @param compare	比較対象データ
	 * @return	対象データが含まれているか
	 */
	private boolean contains(List<DeliveryGroupMember> src, DeliveryGroupMember compare) {
		// Members match on memberId using equals, so two entries with the same id count as the
		// same member whatever their other fields hold.
		for (DeliveryGroupMember dgm : src) {
			if (dgm.memberId.equals(compare.memberId)) {
				return true;
			}
		}
		return false;
	}

	
	public String getOld(String birth_day) throws ParseException
	{
		// Blank input returns an empty string before any parsing, and non-blank input must be
		// yyyyMMdd or parse throws ParseException.
		if(StringUtil.isBlank(birth_day))
			return "";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(df.parse(birth_day));
        Date now = new Date();
        // A birthday later than now returns an empty string.
        if(cal.getTime().after(now))
        	return "";
        Calendar nowCal = Calendar.getInstance();
        //現在時分秒をセット
        nowCal.setTime(now);
        String nowYmd = df.format(now);

        // 年齢を10年単位の年代に切り捨て
        String old = (Long.parseLong(nowYmd) - Long.parseLong(birth_day))/100000*10 + "";
        // Subtracting the two yyyyMMdd numbers puts the full years above the last four digits, so
        // dividing by 100000 keeps the tens of years and multiplying by 10 restores the decade;
        // for example, a difference of 345123 gives 3 and then "30".
        return old;
    }
	
    /**
     * 退会理由区分を「:」区切りの項目型に変換し返す
     * 
     * @param type 退会理由区分
     * @return 退会理由区分項目:項目:項目
     */
    public String getReason_type(int type) {
		Properties prop = PropertyUtil.getProperties("application_ja",false);
		String withDrawCheckBoxComment0 = prop.get("withDraw.checkBoxComment0").toString();
		String withDrawCheckBoxComment1 = prop.get("withDraw.checkBoxComment1").toString();
		String withDrawCheckBoxComment2 = prop.get("withDraw.checkBoxComment2").toString();
		String result = "";
		int test = type;
		ArrayList<String> list = new ArrayList<String>();
		// type is treated as bit flags 4, 2 and 1, tested from the highest; for example, 5 adds
		// comment2, skips comment1, then adds comment0, and 0 or a negative value adds nothing.
		if( (test - 4) >= 0){ 
			list.add( withDrawCheckBoxComment2 );
			test -= 4;
		}
		if( (test - 2) >= 0){
			list.add( withDrawCheckBoxComment1 );
			test -= 2;
		}
		
		if( (test - 1) >= 0){ 
			list.add( withDrawCheckBoxComment0 );
			test -= 1;
		}
		

		// 降順のため、末尾から格納
		if(!list.isEmpty()){
			// Joining from the end reverses the list into ascending flag order, so 5 yields
			// comment0:comment2 and an empty list yields an empty string.
			result = list.get(list.size()-1);
		}
		
		for(int i=list.size()-2; i>=0; i--){
			result += ":" + list.get(i);
		}
		
		return result;
    }
}
