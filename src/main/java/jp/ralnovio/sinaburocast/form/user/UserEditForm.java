/*
 * Holds the user-edit input, with SAStruts annotations setting each field's checks. loginId must
 * be 6 to 20 characters from letters, digits, '-', '_' and '.'; password and password2 must be 4
 * to 20 letters or digits, with the limits passed as literal message arguments through
 * resource=false. Name fields allow at most 30 characters with no ASCII digit, kana fields at most
 * 30 katakana or 'ー', mail fields at most 64, address lines at most 256. zipCode must be exactly 7
 * digits, e.g. 1000001 passes but 100-0001 fails, and is required only for the addrSearchUseMb
 * target; telNo must be 8 to 20 digits.
 */
package jp.ralnovio.sinaburocast.form.user;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Mask;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

/**
 * ユーザー情報変更画面FORM
 */
public class UserEditForm{
	/** ログインID */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.loginId"))
	@Mask(mask = "^[-_\\.0-9a-zA-Z]{6,20}$", msg = @Msg(key = "errors.rangeStr"), arg0 = @Arg(key = "labels.loginId"), args = {
			@Arg(key = "6", resource = false, position = 1),
			@Arg(key = "20", resource = false, position = 2) })
	public String loginId;

	/** パスワード */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.password"))
	@Mask(mask = "^[0-9a-zA-Z]{4,20}$", msg = @Msg(key = "errors.rangeStr"), arg0 = @Arg(key = "labels.password"), args = {
			@Arg(key = "4", resource = false, position = 1),
			@Arg(key = "20", resource = false, position = 2) })
	public String password;

	/** パスワード(確認用) */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.password1"))
	@Mask(mask = "^[0-9a-zA-Z]{4,20}$", msg = @Msg(key = "errors.rangeStr"), arg0 = @Arg(key = "labels.password1"), args = {
			@Arg(key = "4", resource = false, position = 1),
			@Arg(key = "20", resource = false, position = 2) })
	public String password2;

	/** 姓 */
	@Maxlength(maxlength = 30, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.firstName"))
	@Mask(mask = "^[^0-9]+$", msg = @Msg(key = "errors.hurigana"), arg0 = @Arg(key = "labels.firstName"))
	public String firstName;

	/** 名 */
	@Maxlength(maxlength = 30, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.lastName"))
	@Mask(mask = "^[^0-9]+$", msg = @Msg(key = "errors.hurigana"), arg0 = @Arg(key = "labels.lastName"))
	public String lastName;

	/** セイ */
	@Maxlength(maxlength = 30, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.firstKana"))
	@Mask(mask = "^[ァ-ヶー]+$", msg = @Msg(key = "errors.hurigana"), arg0 = @Arg(key = "labels.firstKana"))
	public String firstNameKana;

	/** メイ */
	@Maxlength(maxlength = 30, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.lastKana"))
	@Mask(mask = "^[ァ-ヶー]+$", msg = @Msg(key = "errors.hurigana"), arg0 = @Arg(key = "labels.lastKana"))
	public String lastNameKana;

	/** PCメールアドレス */
	@Maxlength(maxlength = 64, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.pcMail"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"), arg0 = @Arg(key = "labels.pcMail"))
	public String pcEmail;

	/** 携帯メールアドレス */
	@Maxlength(maxlength = 64, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.mbMail"))
	@Mask(mask = "^[!-~]+@[!-~]+$", msg = @Msg(key = "errors.email"), arg0 = @Arg(key = "labels.mbMail"))
	public String mbEmail;

	/** 郵便番号 */
	@Required(msg = @Msg(key = "errors.required"), arg0 = @Arg(key = "labels.zipCode"),target="addrSearchUseMb")
	@Mask(mask = "^[0-9]{7}$", msg = @Msg(key = "errors.invalid"), arg0 = @Arg(key="labels.zipCode"))
	public String zipCode;

	/** 都道府県 */
	public String prefectureId;
	/**
	 * Kept beside prefectureId; neither has an annotation, so, like genderCd and the birthday
	 * parts, the framework applies no check to them.
	 */
	public String prefectureName;

	/** 市区町村 */
	@Maxlength(maxlength = 256, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.cityName"))
	public String cityName;

	/** 地域 */
	@Maxlength(maxlength = 256, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.areaName"))
	public String areaName;

	/** ビル名 */
	@Maxlength(maxlength = 256, msg = @Msg(key = "errors.maxlength"), arg0 = @Arg(key = "labels.buildingName"))
	public String buildingName;

	/** 電話番号 */
	@Mask(mask = "^[0-9]{8,20}$", msg = @Msg(key = "errors.invalid"), arg0 = @Arg(key = "labels.telNo"))
	public String telNo;

	/** 性別 */
	public String genderCd;

	/** 生年月日年 */
	public String birthdayY;

	/** 生年月日月 */
	public String birthdayM;

	/** 生年月日日 */
	public String birthdayD;

	@Override
	public String toString() {
		// Unlike the other forms, DEFAULT_STYLE is used, so the output starts with the class name
		// and identity hash and shows each value as field=value inside brackets.
		return ToStringBuilder.reflectionToString(this, StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
