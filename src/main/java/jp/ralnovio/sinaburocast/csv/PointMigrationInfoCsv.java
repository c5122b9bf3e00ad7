/*
 * Binds tab-separated point-migration rows to fields by column index. It checks the grant date
 * strictly and stores it as yyyyMMdd. It also checks that the row's member ID exists in
 * MemberService. Usage points start at 0 and the valid flag at 1, and the three result columns
 * start as "OK", "reason" and "OK".
 */
package jp.ralnovio.sinaburocast.csv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.service.MemberService;

import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.annotation.CSVValidator;
import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

@CSVEntity(header = true, demiliter = '\t', headerCheck = false, columnCountCheck = false)
public class PointMigrationInfoCsv extends AbstractCsv {

    /**
     * Required by validateLoginId, which calls findById for every non-blank member ID.
     */
    public MemberService memberService;

    // 確認用の会員IDを保持する
    private int checkMemberId;

    /** ポイント付与日時 **/
    @CSVValidator(msgKey = "errors.pointDay", method = "validatePointGetDate")
    @CSVColumn(columnIndex = 0, columnName = "ポイント付与日時")
    public String pointGetDateInput;

    /**
     * Filled only by validatePointGetDate, for example "20150401" from "2015/04/01".
     */
    public String pointGetDate;

    /** 区分 **/
    @CSVColumn(columnIndex = 1, columnName = "区分")
    public String dummy1;

    /** 付加情報 **/
    @CSVColumn(columnIndex = 2, columnName = "付加情報")
    public String dummy2;

    /** 会員ID **/
    @CSVValidator(msgKey = "errors.memberId2", method = "validateMemberId")
    @CSVColumn(columnIndex = 3, columnName = "会員ID")
    public String memberId;

    /** メールアドレス **/
    @CSVColumn(columnIndex = 4, columnName = "メールアドレス")
    public String dummy3;

    /** 付与ポイント **/
    @CSVRequired
    @CSVColumn(columnIndex = 5, columnName = "付与ポイント")
    public String pointGetNum;

    /** 結果NG区分 */
    @CSVColumn(columnIndex = 6, columnName = "結果")
    public String okNg = "OK";

    /** 理由 */
    @CSVColumn(columnIndex = 7, columnName = "理由")
    public String reason = "reason";

    /** 登録結果 */
    @CSVColumn(columnIndex = 8, columnName = "登録結果")
    public String insertResult = "OK";

    /** 使用ポイント */
    public Integer pointUseNum = 0;

    /** 有効フラグ */
    public Integer validFlg = 1;

    /**
     * A new formatter is built on each call, so no format state carries over between rows. Strict
     * parsing rejects dates like "2015/02/30", and blank input passes without setting
     * pointGetDate.
     */
    public boolean validatePointGetDate(String value) {

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        if (StringUtil.isBlank(value)) {
            return true;
        }

        format.setLenient(false);

        try {
            date = format.parse(value);
        } catch (ParseException pe) {
            return false;
        }

        format = new SimpleDateFormat("yyyyMMdd");

        pointGetDate = format.format(date);
        return true;
    }

    /**
     * 会員IDのVaildation
     */
    public boolean isValidMemberId = false;

    /**
     * Stores the parsed ID and then checks that the member exists, keeping the outcome in
     * isValidMemberId. A non-numeric value makes parseInt throw before any lookup.
     */
    public boolean validateMemberId(String value) {

        if (!StringUtil.equals(value, "")) {
            checkMemberId = Integer.parseInt(value);
        }

        isValidMemberId = validateLoginId(value);

        return isValidMemberId;
    }

    /**
     * 会員IDの存在チェック
     */
    public boolean validateLoginId(String value) {

        Member memberInfo = null;

        if (StringUtil.isBlank(value)) {
            return true;
        }

        // The row's ID is parsed again and looked up directly; a blank value has already passed
        // above.
        memberInfo = memberService.findById(Integer.parseInt(value));

        // An ID with no matching member fails the column under errors.memberId2.
        if (memberInfo == null) {
            return false;
        }

        if (memberInfo != null) {
            if (StringUtil.isBlank(value))
                return false;

            // Compares the found member's ID against the checkMemberId that validateMemberId set
            // just before this call.
            if (memberInfo.memberId.equals(checkMemberId))
                return true;
            else
                return false;

        } else {
            return true;
        }
    }
}
