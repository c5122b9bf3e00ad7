package jp.ralnovio.sinaburocast.csv;

import org.seasar.s2csv.csv.annotation.column.CSVColumn;
import org.seasar.s2csv.csv.annotation.column.CSVMask;
import org.seasar.s2csv.csv.annotation.column.CSVRequired;
import org.seasar.s2csv.csv.annotation.entity.CSVEntity;

/**
 * 郵便番号CSV
 */
@CSVEntity(header = false, demiliter = ',', headerCheck = false, columnCountCheck = false)
public class PostalInfoCsv extends AbstractCsv {

    /** 全国地方公共団体コード **/
    @CSVRequired
    @CSVMask(mask = "^[0-9]{5}$")
    @CSVColumn(columnIndex = 0, columnName = "全国地方公共団体コード")
    public String organizationCode;

    /** 旧郵便番号 **/
    @CSVRequired
    @CSVColumn(columnIndex = 1, columnName = "旧郵便番号")
    public String oldPostalCode;

    /** 郵便番号 **/
    @CSVRequired
    @CSVMask(mask = "^[0-9]{7}$")
    @CSVColumn(columnIndex = 2, columnName = "郵便番号")
    public String postalcode;

    /** 都道府県カナ名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 3, columnName = "都道府県カナ名")
    public String prefectureKanaName;

    /** 市区町村カナ名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 4, columnName = "市区町村カナ名")
    public String cityKanaName;

    /** 町域カナ名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 5, columnName = "町域カナ名")
    public String areaKanaName;

    /** 都道府県名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 6, columnName = "都道府県名")
    public String prefecture;

    /** 市区町村名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 7, columnName = "市区町村名")
    public String city;

    /** 町域名 **/
    @CSVRequired
    @CSVColumn(columnIndex = 8, columnName = "町域名")
    public String area;

    /** その他1 **/
    @CSVColumn(columnIndex = 9, columnName = "その他1")
    public String other1;

    /** その他2 **/
    @CSVColumn(columnIndex = 10, columnName = "その他2")
    public String other2;

    /** その他3 **/
    @CSVColumn(columnIndex = 11, columnName = "その他3")
    public String other3;

    /** その他4 **/
    @CSVColumn(columnIndex = 12, columnName = "その他4")
    public String other4;

    /** その他5 **/
    @CSVColumn(columnIndex = 13, columnName = "その他5")
    public String other5;

    /** その他6 **/
    @CSVColumn(columnIndex = 14, columnName = "その他6")
    public String other6;

    /** 結果NG区分 */
    @CSVColumn(columnIndex = 15, columnName = "結果")
    public String okNg = "OK";

    /** 理由 */
    @CSVColumn(columnIndex = 16, columnName = "理由")
    public String reason = "reason";

}
