/*
 * Describes one tab-separated member row with a header, mapping columns 0 to 23 onto string fields
 * whose annotations check presence, length and pattern. Column validators also derive
 * prefectureId, genderCd and localCityFlg, and copy the member ID, login ID, both mail addresses
 * and the delete flag into private fields. validateDrawFlg, bound to column 21, reads those fields
 * to check uniqueness through memberService, so it relies on the earlier columns' validators
 * having already run on the same object. validateRecord then runs after the columns and rejects
 * rows with no mail address.
 */
package jp.ralnovio.sinaburocast.csv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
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
 * CSVでエクスポートした会員情報CSVのクラス
 *
 *
 */
@CSVRecordValidator(
        msgKey = "errors.mailCheck",
        method = "validateRecord",
        after = true)
@CSVEntity(
        header = true,
        demiliter = '\t',
        headerCheck = false, columnCountCheck = false)
public class MemberInfoCsv extends AbstractCsv {

    /**
     * Both services must be set before validation, because validatePrefectureName and
     * validateDrawFlg call them without null checks.
     */
    public PrefectureService prefectureService;
    public MemberService     memberService;
    // 会員情報登録時チェック用変数
    public Integer prefectureId;
    public Integer genderCd;
    public Integer localCityFlg;
    /**
     * checkMemberId and checkDelFlg keep their previous value (0 on a new object) when their
     * column is empty. The string check fields always take the column's value, even when it is
     * blank.
     */
    private int    checkMemberId;
    private String checkLoginId;
    private String checkPcEmail;
    private String checkMbEmail;
    private int    checkDelFlg;

    @CSVValidator(msgKey = "errors.memberId2", method = "validateMemberId")
    @CSVColumn(columnIndex = 0, columnName = "会員ID")
    public String memberId;

    /**
     * Six to twenty characters, each a letter, a digit, '-', '_' or '.'.
     */
    @CSVRequired
    @CSVMask(mask = "^[-_\\.0-9a-zA-Z]{6,20}$")
    @CSVValidator(msgKey = "errors.loginId", method = "validateLoginId")
    @CSVColumn(columnIndex = 1, columnName = "ログインID")
    public String loginId;

    @CSVRequired
    @CSVMask(mask = "^[0-9a-zA-Z]{4,20}$")
    @CSVColumn(columnIndex = 2, columnName = "パスワード")
    public String password;

    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[^0-9]+$")
    @CSVColumn(columnIndex = 3, columnName = "氏")
    public String firstName;

    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[^0-9]+$")
    @CSVColumn(columnIndex = 4, columnName = "名")
    public String lastName;

    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[ァ-ヶー]+$")
    @CSVColumn(columnIndex = 5, columnName = "氏(カナ)")
    public String firstNameKana;

    @CSVMaxLength(maxlength = 30)
    @CSVMask(mask = "^[ァ-ヶー]+$")
    @CSVColumn(columnIndex = 6, columnName = "名(カナ)")
    public String lastNameKana;

    /**
     * Printable ASCII on both sides of a single required '@', up to 64 characters. The uniqueness
     * and mobile-domain checks for this address happen later in validateDrawFlg.
     */
    @CSVMaxLength(maxlength = 64)
    @CSVMask(mask = "^[!-~]+@[!-~]+$")
    @CSVValidator(msgKey = "errors.pcEmail", method = "validatepcEmail")
    @CSVColumn(columnIndex = 7, columnName = "PC\uff92\uff70\uff99\uff71\uff84\uff9e\uff9a\uff7d")
    public String pcEmail;

    @CSVMaxLength(maxlength = 64)
    @CSVMask(mask = "^[!-~]+@[!-~]+$")
    @CSVValidator(msgKey = "errors.mbEmail", method = "validatembEmail")
    @CSVColumn(columnIndex = 8, columnName = "携帯\uff92\uff70\uff99\uff71\uff84\uff9e\uff9a\uff7d")
    public String mbEmail;

    @CSVMask(mask = "^[0-9]{8,20}$")
    @CSVColumn(columnIndex = 9, columnName = "電話番号")
    public String telNo;

    @CSVValidator(msgKey = "errors.prefecture", method = "validateGenderCd")
    @CSVColumn(columnIndex = 10, columnName = "性別")
    public String genderName;

    @CSVValidator(msgKey = "errors.birthday", method = "validatebirthday")
    @CSVColumn(columnIndex = 11, columnName = "生年月日")
    public String birthday;

    @CSVColumn(columnIndex = 12, columnName = "年代")
    public String age;

    @CSVValidator(msgKey = "errors.prefecture", method = "validatezipCode")
    @CSVMask(mask = "^[0-9]{7}$")
    @CSVColumn(columnIndex = 13, columnName = "郵便番号")
    public String zipCode;

    @CSVMaxLength(maxlength = 256)
    @CSVValidator(msgKey = "errors.prefecture", method = "validatePrefectureName")
    @CSVColumn(columnIndex = 14, columnName = "都道府県")
    public String prefectureName;

    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 15, columnName = "市区町村")
    public String cityName;

    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 16, columnName = "町名・番地")
    public String areaName;

    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 17, columnName = "建物名")
    public String buildingName;

    /**
     * Digits only, with no sign or decimal point, so a negative point count fails the mask.
     */
    @CSVRequired
    @CSVMask(mask = "^[0-9]+$")
    @CSVColumn(columnIndex = 18, columnName = "有効ポイント数")
    public String pointNum;

    @CSVMaxLength(maxlength = 256)
    @CSVColumn(columnIndex = 19, columnName = "メモ")
    public String memo;

    @CSVRequired
    @CSVColumn(columnIndex = 20, columnName = "削除フラグ")
    @CSVValidator(msgKey = "", method = "validateDeleteFlg")
    public String deleteFlg;

    @CSVRequired
    @CSVColumn(columnIndex = 21, columnName = "退会有無")
    @CSVValidator(msgKey = "errors.prefecture", method = "validateDrawFlg")
    public String drawFlg;

    /**
     * These two output columns start as "OK" and "reason".
     */
    @CSVColumn(columnIndex = 22, columnName = "結果")
    public String okNg = "OK";

    @CSVColumn(columnIndex = 23, columnName = "理由")
    public String reason = "reason";

    /**
     * パラメータ：メールアドレス列1,2にどちらも入力がなければアウト
     *
     * @param args
     * @return
     */
    public boolean validateRecord(String[] args) {

        // Indexes 7 and 8 are the PC and mobile mail columns. A row with "" and "a@b" passes, and
        // a row with both blank fails.
        String pcMail = args[7];
        String mbMail = args[8];

        if (StringUtil.isBlank(pcMail)) {
            if (StringUtil.isBlank(mbMail)) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * 都道府県名から都道府県IDを取得する
     *
     * @param arg
     *            都道府県名
     * @return true 都道府県IDが取得できれば true
     */
    public boolean validatePrefectureName(String arg) {
        // A blank prefecture is accepted and leaves prefectureId unchanged.
        if (StringUtil.isBlank(arg)) {
            return true;
        }

        // 都道府県マスタ取得
        HttpServletRequest request = RequestUtil.getRequest();
        // The name-to-ID map is cached as the request attribute "postal", so the master is read
        // once per request and reused by later rows. This requires a current request from
        // RequestUtil.
        HashMap<String, Integer> postalMap = (HashMap<String, Integer>) request
                .getAttribute("postal");
        List<Prefecture> prefectureInfo = null;

        // マップをコンテキストに格納
        if (postalMap == null) {
            // 取得
            prefectureInfo = prefectureService.findAllOrderById();
            // マップに格納
            postalMap = new HashMap<String, Integer>();
            for (Prefecture data : prefectureInfo) {
                // If two prefectures share a name, the later put wins, so the one listed last by
                // findAllOrderById keeps the name.
                postalMap.put(data.prefecture, data.prefectureId);
            }
            // コンテキストへセット
            request.setAttribute("postal", postalMap);
        }

        // 都道府県名からIN
        if (!postalMap.containsKey(arg)) {
            // The match is exact: the text must equal a stored prefecture name.
            return false;
        }

        // 都道府県ID取得
        prefectureId = postalMap.get(arg);
        return true;
    }

    /**
     * "男" gives 0, "女" gives 1, and any other value, or a blank one, gives null. The method always
     * returns true, so an unknown gender never rejects the row.
     */
    public boolean validateGenderCd(String args) {

        if (StringUtil.isBlank(args)) {
            genderCd = null;
            return true;
        }

        if (args.equals("男")) {
            genderCd = 0;
        } else if (args.equals("女")) {
            genderCd = 1;
        } else {
            genderCd = null;
        }
        return true;
    }

    /**
     * localCityFlg is 1 only for codes starting with "272". For example, "2720001" gives 1 and
     * "1000001" gives 0. Blank input also gives 0, and the method never fails.
     */
    public boolean validatezipCode(String args) {

        if (StringUtil.isBlank(args)) {
            localCityFlg = 0;
            return true;
        }

        if (args.startsWith("272")) {
            localCityFlg = 1;
        } else {
            localCityFlg = 0;
        }
        return true;
    }

    public boolean validatebirthday(String args) {
        if (StringUtil.isBlank(args)) {
            return true;
        }

        // With leniency off, an impossible day such as the 30th of February throws ParseException
        // and fails, instead of rolling into the next month.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        // 存在しない日付を不正とする厳密チェック
        format.setLenient(false);
        try {
            format.parse(args);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * This only records the address for validateDrawFlg and always passes.
     */
    public boolean validatepcEmail(String args) {
        checkPcEmail = args;
        return true;
    }

    public boolean validatembEmail(String args) {
        checkMbEmail = args;
        return true;
    }

    /**
     * Only a non-empty ID is parsed. A non-numeric value throws from parseInt rather than
     * returning false.
     */
    public boolean validateMemberId(String args) {
        if (!StringUtil.equals(args, "")) {
            checkMemberId = Integer.parseInt(args);
        }
        return true;
    }

    /**
     * The login ID is recorded for the duplicate check in validateDrawFlg.
     */
    public boolean validateLoginId(String args) {
        checkLoginId = args;
        return true;
    }

    /**
     * The flag is parsed the same way as the member ID. validateDrawFlg treats 1 as deleted.
     */
    public boolean validateDeleteFlg(String args) {
        if (!StringUtil.equals(args, "")) {
            checkDelFlg = Integer.parseInt(args);
        }
        return true;
    }

    /**
     * This runs on column 21, after columns 0, 1, 7, 8 and 20 have filled the check fields. args
     * must not be null, since equals is called on it.
     */
    public boolean validateDrawFlg(String args) {

        // CSVでの退会済みメンバーのチェックはしない
        if (checkDelFlg == 1 || args.equals("1")) {
            return true;
        }

        // Each failed check appends its message here, so one exception can report every problem in
        // the row together.
        StringBuffer errorMessage = new StringBuffer();
        Member memberInfo = null;
        if (!StringUtil.isBlank(checkLoginId)) {
            memberInfo = memberService.findByUserId(checkLoginId);
        }

        // A login ID owned by a member whose memberId differs from checkMemberId counts as taken,
        // so a row can keep its own login ID.
        if (memberInfo != null && !memberInfo.memberId.equals(checkMemberId)) {
            errorMessage.append(SinaburoViewUtil.getMessage("errors.E016"));
        }

        if (!StringUtil.isBlank(checkPcEmail)) {
            memberInfo = memberService.findByPcEmail(checkPcEmail);

            if (memberInfo != null && !memberInfo.memberId.equals(checkMemberId)) {
                errorMessage.append(SinaburoViewUtil.getMessage("errors.E014"));
            }

            // The PC column is rejected when mobileAddressCheck accepts the address, meaning it
            // looks like a mobile address.
            if (SinaburoUtil.mobileAddressCheck(checkPcEmail)) {
                errorMessage.append(SinaburoViewUtil.getMessage("errors.email",
                        SinaburoViewUtil.getMessage("labels.pcMail")));
            }
        }

        if (!StringUtil.isBlank(checkMbEmail)) {
            memberInfo = memberService.findByMoEmail(checkMbEmail);

            if (memberInfo != null && !memberInfo.memberId.equals(checkMemberId)) {
                errorMessage.append(SinaburoViewUtil.getMessage("errors.E015"));
            }

            // The mobile column has the opposite rule: it is rejected when mobileAddressCheck does
            // not accept the address.
            if (!SinaburoUtil.mobileAddressCheck(checkMbEmail)) {
                errorMessage.append(SinaburoViewUtil.getMessage("errors.email",
                        SinaburoViewUtil.getMessage("labels.mbMail")));
            }
        }

        // Collected errors are thrown as "errors.custom" with the joined text, rather than
        // returned as false, so this column's own msgKey is not what gets shown.
        if (StringUtil.isNotBlank(errorMessage.toString())) {
            throw new CSVValidationException("errors.custom", new Object[] {
                errorMessage
            });
        }

        return true;
    }
}
