/*
 * Holds one member's editable profile, with validation declared entirely through annotations and
 * no validate() method. Fields without @Required, such as names and addresses, carry only format
 * and length rules. Each rangeStr message receives its bounds as literal arguments at positions 1
 * and 2, so the text matches the regex limits. The "Before" fields and withDrawFlgBefore have no
 * rules attached. toString dumps all fields by reflection.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

public class MemberEditForm {

	public String memberId;
	
	/**
	 * Allows 6 to 20 characters drawn from hyphen, underscore, dot, digits and ASCII letters;
	 * "abc_12" passes and "abc" fails on length.
	 */
	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.loginId"))
	@Mask(mask = "^[-_\\.0-9a-zA-Z]{6,20}$", msg = @Msg(key = "errors.rangeStr"),arg0 = @Arg(key="labels.loginId"),args={
    		@Arg(key="6",position=1,resource=false),
    		@Arg(key="20",position=2,resource=false)
    	})
	public String loginId;
	
	/**
	 * Only ASCII letters and digits, 4 to 20 of them, so "pass1" passes and "pa!ss" fails.
	 */
	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.password"))
	@Mask(mask = "^[0-9a-zA-Z]{4,20}$", msg = @Msg(key = "errors.rangeStr"),arg0 = @Arg(key="labels.password"),args={
    		@Arg(key="4",position=1,resource=false),
    		@Arg(key="20",position=2,resource=false)
    	})
	public String password;
	
	/**
	 * Carries the same rule as password but reports it under the label key "labels.password1".
	 */
	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.password1"))
	@Mask(mask = "^[0-9a-zA-Z]{4,20}$", msg = @Msg(key = "errors.rangeStr"),arg0 = @Arg(key="labels.password1"),args={
    		@Arg(key="4",position=1,resource=false),
    		@Arg(key="20",position=2,resource=false)
    	})
	public String password2;
	
	@Maxlength(maxlength=30,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.firstName"))
	@Mask(mask = "^[^0-9]+$", msg = @Msg(key = "errors.hurigana"),arg0 = @Arg(key="labels.firstName"))
	public String firstName;
	
	@Maxlength(maxlength=30,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.lastName"))
	@Mask(mask = "^[^0-9]+$", msg = @Msg(key = "errors.hurigana"),arg0 = @Arg(key="labels.lastName"))
	public String lastName;
	
	/**
	 * Accepts only full-width katakana from ァ to ヶ plus the long-vowel mark ー; hiragana or
	 * half-width katakana fail.
	 */
	@Maxlength(maxlength=30,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.firstKana"))
	@Mask(mask = "^[ァ-ヶー]+$", msg = @Msg(key = "errors.hurigana"),arg0 = @Arg(key="labels.firstKana"))
	public String firstNameKana;
	
	@Maxlength(maxlength=30,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.lastKana"))
	@Mask(mask = "^[ァ-ヶー]+$", msg = @Msg(key = "errors.hurigana"),arg0 = @Arg(key="labels.lastKana"))
	public String lastNameKana;
	
	@Maxlength(maxlength=64,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.pcMail"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"),arg0 = @Arg(key="labels.pcMail"))
	public String pcEmail;
	
	@Maxlength(maxlength=64,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.mbMail"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"),arg0 = @Arg(key="labels.mbMail"))
	public String mbEmail;
	
	/**
	 * Exactly seven digits with no hyphen, so "1234567" passes and "123-4567" fails.
	 */
	@Mask(mask = "^[0-9]{7}$", msg = @Msg(key = "errors.invalid"),arg0 = @Arg(key="labels.zipCode"))
	public String zipCode;
	
	public String prefectureId;
	public String prefectureName;
	
	@Maxlength(maxlength=256,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.cityName"))
	public String cityName;
	
	@Maxlength(maxlength=256,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.areaName"))
	public String areaName;
	
	@Maxlength(maxlength=256,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.buildingName"))
	public String buildingName;
	
	/**
	 * Eight to twenty digits only, so a number written with hyphens fails.
	 */
	@Mask(mask = "^[0-9]{8,20}$", msg = @Msg(key = "errors.invalid"),arg0 = @Arg(key="labels.telNo"))
	public String telNo;
	
	public String genderCd;
	
	public String birthdayY;
	public String birthdayM;
	public String birthdayD;
	
	@Maxlength(maxlength=256,msg = @Msg(key = "errors.maxlength"),arg0 = @Arg(key="labels.memo"))
	public String memo;
	
	/**
	 * Required and made of digits only, so "0" passes while "-1" or "1.5" fail.
	 */
	@Required(msg = @Msg(key = "errors.required"),arg0 = @Arg(key="labels.point"))
	@Mask(mask = "^[0-9]+$", msg = @Msg(key = "errors.invalid"),arg0 = @Arg(key="labels.point"))
	public String point;
	
	public String withDrawFlg;
	
	public String loginIdBefore;
	public String pcEmailBefore;
	public String mbEmailBefore;
	
	public String withDrawFlgBefore;
	
	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
	
	
}
