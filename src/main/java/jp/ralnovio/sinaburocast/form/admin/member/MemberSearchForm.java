/*
 * Session-scoped member search state. It holds a wide set of criteria, ranged pairs for zip code
 * and birthday (the "1" fields), and a group name and memo used to save the results as a group.
 * The zip masks fire only on "memberSearchResult", and the group limits only on
 * "memberGroupRegist" or "memberGroupConfirm". clearAll wipes everything, while clearPage keeps
 * the criteria.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;

@Component(instance = InstanceType.SESSION)
public class MemberSearchForm extends PagingForm {

	public String memberId;
	public String loginId;
	public String firstName;
	public String lastName;
	public String firstNameKana;
	public String lastNameKana;
	public String pcEmail;
	public String mbEmail;
	/**
	 * Each end of the zip range must be exactly seven digits when "memberSearchResult" runs; other
	 * actions skip this check.
	 */
	@Mask(target="memberSearchResult",mask = "^[0-9]{7}$",msg=@Msg(key="errors.zipcode"),arg0=@Arg(key="labels.zipCode.from"))
	public String zipCode;
	@Mask(target="memberSearchResult",mask = "^[0-9]{7}$",msg=@Msg(key="errors.zipcode"),arg0=@Arg(key="labels.zipCode.to"))
	public String zipCode1;
	
	public Integer pageNo=1;
	public String prefectureId;
	public String prefectureName;
	public String cityName;
	public String areaName;
	public String buildingName;
	public String telNo;
	public String genderCd;
	
	public String birthdayY;
	public String birthdayM;
	public String birthdayD;
	
	public String birthdayY1;
	public String birthdayM1;
	public String birthdayD1;
	
	public String age;
	public String age1;
	public String memo;
	public String point;
	public String withDrawFlg;
	
	public String fromDay;
	public String toDay;
	
	/**
	 * The comma-separated target applies the 30-character limit to both listed actions.
	 */
	@Maxlength(target = "memberGroupRegist,memberGroupConfirm",maxlength=30, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.groupName"))
	public String groupName;
	@Maxlength(target = "memberGroupRegist,memberGroupConfirm",maxlength=256, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.memo"))
	public String groupMemo;
	
	/**
	 * Calls pagingMapAdd between the criteria and the group fields; all of them are reset either
	 * way, so the order of these assignments has no effect on the result.
	 */
	public void clearAll(){
		memberId = null;
		loginId = null;
		firstName = null;
		lastName = null;
		firstNameKana = null;
		lastNameKana = null;
		pcEmail = null;
		mbEmail = null;
		zipCode = null;
		zipCode1 = null;
		pageNo = 1;
		prefectureId = null;
		prefectureName = null;
		cityName = null;
		areaName = null;
		buildingName = null;
		telNo = null;
		genderCd = null;
		birthdayY = null;
		birthdayM = null;
		birthdayD = null;
		birthdayY1 = null;
		birthdayM1 = null;
		birthdayD1 = null;
		age = null;
		age1 = null;
		memo = null;
		point = null;
		withDrawFlg = null;
		pagingMapAdd("paging");
		
		groupName = null;
		groupMemo = null;
		fromDay = null;
		toDay = null;
	}

	/**
	 * Besides restarting at page 1, this drops any group name and memo, so a later group
	 * registration starts empty while the search criteria remain.
	 */
	public void clearPage() {
		pagingMapAdd("paging");
		pageNo = 1;
		groupName = null;
		groupMemo = null;
	}

	/**
	 * Reflection includes every field, so the output grows with the criteria list.
	 */
	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
