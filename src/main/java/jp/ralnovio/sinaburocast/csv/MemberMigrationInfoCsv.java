/*
 * Binds each tab-separated member-migration row, after a header line that is not checked, to
 * public fields by column index; many columns land in placeholder fields that nothing here reads.
 * The validator methods named in the annotations both accept or reject a value and fill derived
 * fields such as prefectureId, genderCd, localCityFlg and birthday. validateMemberId stores the
 * row's member ID in checkMemberId. The login-name and email checks compare MemberService lookups
 * against that ID, so they depend on it being set for the current row. A record-level check then
 * requires at least one email address. The result columns 50 to 52 start as "OK", "reason" and
 * "OK".
 */
package jp.ralnovio.sinaburocast.csv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PrefectureService;

import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.annotation.CSVValidator;
import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVMask;
import org.seasar.s2csv.csv.annotation.column.CSVMaxLength;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;
import org.seasar.s2csv.csv.annotation.entity.CSVRecordValidator;
import org.seasar.s2csv.csv.exception.runtime.CSVValidationException;
import org.seasar.struts.util.RequestUtil;

/**
 * 会員移行情報CSV
 */

@CSVRecordValidator(msgKey = "errors.mailCheck", method = "validateRecord", after = true)
@CSVEntity(header = true, demiliter = '\t', headerCheck = false, columnCountCheck = false)
public class MemberMigrationInfoCsv extends AbstractCsv {

    /**
     * Used only by validatePrefectureName, and only when the request has no cached prefecture map
     * yet.
     */
    public PrefectureService prefectureService;

    /**
     * Looked up by the login-name and both email validators to find an existing member that
     * already holds the value.
     */
    public MemberService memberService;

    // 確認用の会員IDを保持する
    private int checkMemberId;


    /** 会員ID **/
    @CSVValidator(msgKey = "errors.memberId2", method = "validateMemberId")
    @CSVColumn(columnIndex = 0, columnName = "会員ID")
    public String memberId;

    /** 管理コード **/
    @CSVColumn(columnIndex = 1, columnName = "管理コード")
    public String dummy1;

    /** ログイン名 **/
    @CSVRequired
    @CSVValidator(msgKey = "errors.loginId", method = "validateLoginId")
    @CSVColumn(columnIndex = 2, columnName = "ログイン名")
    public String loginId;

    /** パスワード **/
    @CSVRequired
    @CSVColumn(columnIndex = 3, columnName = "パスワード")
    public String password;

    /** 氏 **/
    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[^0-9]+$")
    @CSVColumn(columnIndex = 4, columnName = "氏")
    public String firstName;

    /** 名 **/
    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[^0-9]+$")
    @CSVColumn(columnIndex = 5, columnName = "名")
    public String lastName;

    /** 氏(カナ) **/
    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[ァ-ヶー]+$")
    @CSVColumn(columnIndex = 6, columnName = "氏(カナ)")
    public String firstNameKana;

    /** 名(カナ) **/
    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[ァ-ヶー]+$")
    @CSVColumn(columnIndex = 7, columnName = "名(カナ)")
    public String lastNameKana;

    /** メールアドレス **/
    @CSVColumn(columnIndex = 8, columnName = "メールアドレス")
    public String dummy8;

    /** メールアドレス(PC) **/
    @CSVMaxLength(maxlength = 64)
    @CSVValidator(msgKey = "errors.pcEmail", method = "validatepcEmail")
    @CSVMask(mask = "^[!-~]+@[!-~]+$")
    @CSVColumn(columnIndex = 9, columnName = "メールアドレス(PC)")
    public String pcEmail;

    /** メールアドレス(携帯) **/
    @CSVMaxLength(maxlength = 64)
    @CSVValidator(msgKey = "errors.mbEmail", method = "validatembEmail")
    @CSVMask(mask = "^[!-~]+@[!-~]+$")
    @CSVColumn(columnIndex = 10, columnName = "メールアドレス(携帯)")
    public String mbEmail;


    /** メインアドレス **/
    @CSVColumn(columnIndex = 11, columnName = "メインアドレス")
    public String dummy11;

    /** モニター属性 **/
    @CSVColumn(columnIndex = 12, columnName = "モニター属性")
    public String dummy12;

    /** 配信希望フラグ **/
    @CSVColumn(columnIndex = 13, columnName = "配信希望フラグ")
    public String dummy13;

    /** 登録日 **/
    @CSVColumn(columnIndex = 14, columnName = "登録日")
    public String dummy14;

    /** 最終更新日 **/
    @CSVColumn(columnIndex = 15, columnName = "最終更新日")
    public String dummy15;

    /** 法人名 **/
    @CSVColumn(columnIndex = 16, columnName = "法人名")
    public String dummy16;

    /** 部署名 **/
    @CSVColumn(columnIndex = 17, columnName = "部署名")
    public String dummy17;

    /** 役職名 **/
    @CSVColumn(columnIndex = 18, columnName = "役職名")
    public String dummy18;

    /** 性別 */
    @CSVValidator(msgKey = "errors.prefecture", method = "validateGenderCd")
    @CSVColumn(columnIndex = 19, columnName = "性別")
    public String genderName;

    /** 性別 */
    public Integer genderCd;

    /** 生年月日 */
    @CSVValidator(msgKey = "errors.birthday", method = "validatebirthday")
    @CSVColumn(columnIndex = 20, columnName = "生年月日")
    public String birthdayInput;
    /**
     * Holds the birth date in yyyyMMdd form, for example "19800229" for input "1980/02/29";
     * validatebirthday assigns it only when the input parses, so a blank input leaves it
     * unchanged.
     */
    public String birthday;

    /** 年齢 **/
    @CSVColumn(columnIndex = 21, columnName = "年齢")
    public String dummy21;

    /** 年代 **/
    @CSVColumn(columnIndex = 22, columnName = "年代")
    public String dummy22;

    /** 郵便番号 */
    @CSVValidator(msgKey = "errors.prefecture", method = "validatezipCode")
    @CSVColumn(columnIndex = 23, columnName = "郵便番号")
    public String zipCode;

    /** 都道府県 */
    @CSVMaxLength(maxlength = 256)
    @CSVValidator(msgKey = "errors.prefecture", method = "validatePrefectureName")
    @CSVColumn(columnIndex = 24, columnName = "都道府県")
    public String prefectureName;

    /** 都道府県ID */
    public Integer prefectureId;

    /** 市区町村 */
    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 25, columnName = "市区町村")
    public String cityName;

    /** 番地 */
    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 26, columnName = "番地")
    public String areaName;

    /** 建物名 */
    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 27, columnName = "建物名")
    public String buildingName;

    /** 電話 */
    @CSVColumn(columnIndex = 28, columnName = "電話")
    public String telNo;

    /** FAX **/
    @CSVColumn(columnIndex = 29, columnName = "FAX")
    public String dummy29;

    /** メモ */
    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 30, columnName = "メモ")
    public String memo;

    /** 職業 **/
    @CSVColumn(columnIndex = 31, columnName = "職業")
    public String dummy31;

    /** eモニ通信希望フラグ **/
    @CSVColumn(columnIndex = 32, columnName = "eモニ通信希望フラグ")
    public String dummy32;

    /** eモニ情報分野 **/
    @CSVColumn(columnIndex = 33, columnName = "eモニ情報分野")
    public String dummy33;

    /** （emp）モニターID（メール配信用） **/
    @CSVColumn(columnIndex = 34, columnName = "（emp）モニターID（メール配信用）")
    public String dummy34;

    /** プレゼント当選日 **/
    @CSVColumn(columnIndex = 35, columnName = "プレゼント当選日")
    public String dummy35;

    /** 我が家のニックネーム（えこモニ） **/
    @CSVColumn(columnIndex = 36, columnName = "我が家のニックネーム（えこモニ）")
    public String dummy36;

    /** えこ帳ファミリーc **/
    @CSVColumn(columnIndex = 37, columnName = "えこ帳ファミリーc")
    public String dummy37;

    /** プレゼント当選日② **/
    @CSVColumn(columnIndex = 38, columnName = "プレゼント当選日②")
    public String dummy38;

    /** 家族の同居人数 **/
    @CSVColumn(columnIndex = 39, columnName = "家族の同居人数")
    public String dummy39;

    /** 同居子供の学齢 **/
    @CSVColumn(columnIndex = 40, columnName = "同居子供の学齢")
    public String dummy40;

    /** お住まいの地区はどちらですか **/
    @CSVColumn(columnIndex = 41, columnName = "お住まいの地区はどちらですか")
    public String dummy41;

    /** 環境大臣任命証No **/
    @CSVColumn(columnIndex = 42, columnName = "環境大臣任命証No")
    public String dummy42;

    /** 同居の高齢者の有無 **/
    @CSVColumn(columnIndex = 43, columnName = "同居の高齢者の有無")
    public String dummy43;

    /** 市川市に居住してどのくらいですか **/
    @CSVColumn(columnIndex = 44, columnName = "市川市に居住してどのくらいですか")
    public String dummy44;

    /** 市川市ｅ－モニター制度はなんで知りましたか **/
    @CSVColumn(columnIndex = 45, columnName = "市川市ｅ－モニター制度はなんで知りましたか")
    public String dummy45;

    /** 家族構成 **/
    @CSVColumn(columnIndex = 46, columnName = "家族構成")
    public String dummy46;

    /** 住居形態 **/
    @CSVColumn(columnIndex = 47, columnName = "住居形態")
    public String dummy47;

    /** 環境家計簿モニター（ｅえこモニ）登録 **/
    @CSVColumn(columnIndex = 48, columnName = "環境家計簿モニター（ｅえこモニ）登録")
    public String dummy48;

    /** 現有ポイント数 */
    @CSVMask(mask = "^[0-9]+$")
    @CSVColumn(columnIndex = 49, columnName = "有効ポイント数")
    public String pointNum;

    /** 削除フラグ */
    public String delFlg = "0";

    /** 有効フラグ */
    public Integer validFlg = 1;

    /** 認証失敗回数 */
    public Integer authFailNum = 0;

    /** 市川市民フラグ */
    public Integer localCityFlg;

    /**
     * 以下どれかの組み合わせでどちらかは必須
     * 1.PC
     * のみ
     * 2.携帯のみ
     * 3.PCと携帯どちらも
     */
    public boolean validateRecord(String[] record) {
        // Positions 9 and 10 are the columnIndex of pcEmail and mbEmail; the check runs after the
        // column validators (after = true).
        String pcMail = record[9];
        String mbMail = record[10];

        // Fails the row under errors.mailCheck only when both addresses are blank; a row with only
        // a PC or only a mobile address passes.
        if (StringUtil.isBlank(pcMail) && StringUtil.isBlank(mbMail))
            return false;
        else
            return true;
    }

    /**
     * 都道府県名のvalidation
     */
    public boolean validatePrefectureName(String value) {

        // Blank input is accepted and leaves prefectureId unset by this call.
        if (StringUtil.isBlank(value)) {
            return true;
        }

        // The name-to-ID map is cached as the request attribute "postal", so the prefecture table
        // is read at most once per request however many rows are validated.
        HttpServletRequest request = RequestUtil.getRequest();
        @SuppressWarnings("unchecked")
        HashMap<String, Integer> postalMap = (HashMap)request.getAttribute("postal");

        if (postalMap == null) {

            List<Prefecture> prefectureInfo = prefectureService.findAllOrderById();

            postalMap = new HashMap<String, Integer>();

            for (Prefecture data : prefectureInfo) {
                // Keys are prefecture names; if two rows share a name, the later one in ID order
                // wins.
                postalMap.put(data.prefecture, data.prefectureId);
            }

            request.setAttribute("postal", postalMap);
        }

        // A name not in the table fails the column with errors.prefecture.
        if (!postalMap.containsKey(value)) {
            return false;
        }

        // Side effect that carries the resolved ID into the entity, for example a matching name
        // yields that prefecture's prefectureId.
        prefectureId = postalMap.get(value);
        return true;
    }

    /**
     * 性別のvalidation
     */
    public boolean validateGenderCd(String value) {

        // This validator never rejects; blank or unrecognized text clears genderCd to null rather
        // than failing the row.
        if (StringUtil.isBlank(value)) {
            genderCd = null;
            return true;
        }

        // Only the exact strings "男性" (maps to 0) and "女性" (maps to 1) produce a code.
        if (value.equals("男性")) {
            genderCd = 0;
        } else if (value.equals("女性")) {
            genderCd = 1;
        } else {
            genderCd = null;
        }
        return true;
    }

    /**
     * 郵便番号のvalidation
     */
    public boolean validatezipCode(String value) {

        // Never rejects; it only derives localCityFlg, which is 0 for a blank value.
        if (StringUtil.isBlank(value)) {
            localCityFlg = 0;
            return true;
        }

        // Prefix test on the raw text, so "2720021" gives 1 and "1000001" gives 0; a hyphenated
        // "272-0021" also gives 1.
        if (value.startsWith("272")) {
            localCityFlg = 1;
        } else {
            localCityFlg = 0;
        }

        return true;
    }

    /**
     * Instance state shared across calls to validatebirthday rather than locals.
     */
    private Date date = null;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * 生年月日のvalidation
     */
    public boolean validatebirthday(String value) {

        if (StringUtil.isBlank(value)) {
            return true;
        }

        // Strict parsing makes impossible dates such as "2001/02/30" throw ParseException, so they
        // fail the column instead of rolling over into March.
        format.setLenient(false);

        try {
            date = format.parse(value);
        } catch (ParseException pe) {
            return false;
        }

        // The stored formatter is replaced with the compact pattern used to write birthday.
        format = new SimpleDateFormat("yyyyMMdd");

        birthday = format.format(date);
        return true;
    }

    /**
     * pcメールのVaildation
     */
    public boolean validatepcEmail(String value) {

        boolean result = false;
        Member memberInfo = null;

        // Blank addresses pass here; the requirement that at least one address exists is enforced
        // by validateRecord.
        if (StringUtil.isBlank(value)) {
            return true;
        }

        // The lookup finds whoever already owns this PC address.
        memberInfo = memberService.findByPcEmail(value);

        if (memberInfo != null) {

            if (StringUtil.isBlank(value)) {
                result = false;
                throw new CSVValidationException("errors.pcEmail", new Object[] {"costom validation error"});
            }

            // An address is accepted when nobody owns it or when its owner is the member named in
            // this row's ID column. For example, an address held by member 5 passes for a row with
            // ID 5 and fails for a row with ID 6.
            if (memberInfo.memberId.equals(checkMemberId)) {
                result = true;
            } else {
                result = false;
                // A conflict is reported by throwing CSVValidationException under errors.pcEmail
                // instead of returning false.
                throw new CSVValidationException("errors.pcEmail", new Object[] {"costom validation error"});
            }

        } else {
            result = true;
        }

        return result;
    }

    /**
     * 携帯メールのVaildation
     */
    public boolean validatembEmail(String value) {

        boolean result = false;
        Member memberInfo = null;

        if (StringUtil.isBlank(value)) {
            return true;
        }

        // Same ownership rule as the PC address, but against the mobile address column, with
        // conflicts thrown under errors.mbEmail.
        memberInfo = memberService.findByMoEmail(value);

        if (memberInfo != null) {

            if (StringUtil.isBlank(value)) {
                result = false;
                throw new CSVValidationException("errors.mbEmail", new Object[] {"costom validation error"});
            }

            if (memberInfo.memberId.equals(checkMemberId)) {
                result = true;
            } else {
                result = false;
                throw new CSVValidationException("errors.mbEmail", new Object[] {"costom validation error"});
            }

        } else {
            result = true;
        }

        return result;
    }

    /**
     * 会員IDのVaildation
     */
    public boolean validateMemberId(String value) {

        // An empty cell leaves checkMemberId as it was; any other text is parsed as an int, and
        // text that is not a number makes Integer.parseInt throw NumberFormatException. The method
        // itself always returns true, since it only records the ID.
        if (!StringUtil.equals(value, "")) {
            checkMemberId = Integer.parseInt(value);
        }

        return true;
    }

    /**
     * ログイン名のVaildation
     */
    public boolean validateLoginId(String value) {

        Member memberInfo = null;

        if (StringUtil.isBlank(value)) {
            return true;
        }

        // Unlike the email checks, a conflict here returns false, so the column fails under
        // errors.loginId instead of throwing.
        memberInfo = memberService.findByUserId(value);

        if (memberInfo != null) {
            if (StringUtil.isBlank(value))
                return false;

            // A login name already in use passes only when its owner's ID equals the ID given in
            // this row.
            if (memberInfo.memberId.equals(checkMemberId))
                return true;
            else
                return false;

        } else {
            return true;
        }
    }

    /** 結果NG区分 */
    @CSVColumn(columnIndex = 50, columnName = "結果")
    public String okNg = "OK";

    /** 理由 */
    @CSVColumn(columnIndex = 51, columnName = "理由")
    public String reason = "reason";

    /** 登録結果 */
    @CSVColumn(columnIndex = 52, columnName = "登録結果")
    public String insertResult = "OK";

}
