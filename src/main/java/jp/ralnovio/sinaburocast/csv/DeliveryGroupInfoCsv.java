/*
 * Describes a tab-separated file with a header row: a member ID column that must resolve through
 * memberService.findByDeleteId, followed by result and reason columns.
 */
package jp.ralnovio.sinaburocast.csv;

import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.service.MemberService;

import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.annotation.CSVValidator;
import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

@CSVEntity(
        header = true,
        demiliter = '\t',
        headerCheck = false, columnCountCheck = false)
public class DeliveryGroupInfoCsv extends AbstractCsv {

    /**
     * This must be set before validateMemberId runs, because that method calls it without a null
     * check.
     */
    public MemberService memberService;

    @CSVValidator(msgKey = "errors.memberId", method = "validateMemberId")
    @CSVColumn(columnIndex = 0, columnName = "会員ID")
    public String memberId;

    /**
     * okNg and reason start as "OK" and "reason" and keep those values until something assigns
     * them.
     */
    @CSVColumn(columnIndex = 1, columnName = "結果")
    public String okNg = "OK";

    @CSVColumn(columnIndex = 2, columnName = "理由")
    public String reason = "reason";

    /**
     * A blank ID fails straight away. Otherwise the text goes through Integer.parseInt, so a value
     * like "12a" throws NumberFormatException instead of returning false. The ID passes only when
     * findByDeleteId returns a member.
     */
    public boolean validateMemberId(String args) {
        Member memberInfo = null;
        if(StringUtil.isBlank(args)){
        	return false;
        }

        memberInfo = memberService.findByDeleteId(Integer.parseInt(args));
        if (memberInfo != null) {
            return true;
        }
        return false;
    }
}
