package jp.ralnovio.sinaburocast.action.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.csv.MemberMigrationInfoCsv;
import jp.ralnovio.sinaburocast.csv.PointMigrationInfoCsv;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.form.batch.MemberMigrationInfoRegistForm;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PointGetService;
import jp.ralnovio.sinaburocast.service.csv.CsvService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.tools.generic.DateTool;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.util.FileUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.s2csv.csv.exception.CSVFormatException;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class MemberMigrationInfoRegistAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    @ActionForm
    public MemberMigrationInfoRegistForm memberMigrationInfoRegistForm;

    public CsvService csvService;

    public MemberService memberService;

    public PointGetService pointGetService;

    /**
     * 会員一括登録（MEMBERテーブルのみ）
     *
     * @return
     * @throws Exception
     */
    @Execute(validator = false)
    public String memberUpload() throws Exception {

        //ファイルがアップロードされていない場合
        if (StringUtil.isBlank(memberMigrationInfoRegistForm.fileFullPath)) {
            logger.fatal("ファイルパスを指定してください。");
            return null;
        }
        //ファイルが存在しない場合
        File file = new File(memberMigrationInfoRegistForm.fileFullPath);
        if (!file.exists()) {
            logger.fatal("ファイルパスが不正です。ファイルパス:" + memberMigrationInfoRegistForm.fileFullPath);
            return null;
        }

        //ファイルがバイナリの場合
        int result = 0;
        String csvData = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] b = new byte[1];
            while ((result = in.read(b, 0, 1)) > 0) {
                if (b[0] == (byte) '\u0000') {
                    logger.fatal("バイナリ形式のファイルなので処理を完了します。");
                    return null;
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }

        //fileRead
        try {
            in = new FileInputStream(file);
            csvData = IOUtils.toString(in, "Windows-31J");
        } finally {
            IOUtils.closeQuietly(in);
        }

        //CSVの値をセット
        StringBuffer isOk = new StringBuffer("OK");
        List<MemberMigrationInfoCsv> memberCsvList = null;
        try {
            memberCsvList = csvService.parseAll(csvData, MemberMigrationInfoCsv.class, isOk);
        } catch (CSVFormatException e) {
            logger.fatal("ファイルが不正です。");
            return null;
        } catch (NumberFormatException e) {
            logger.fatal("ファイルが不正です。");
            return null;
        }
        if (CollectionUtils.isEmpty(memberCsvList)) {
            logger.fatal("登録対象のデータが存在しないので登録できません。");
            return null;
        }

        //DB更新
        String insertUser = PropertyUtil.getString("BATCH_UPDATE");
        for (MemberMigrationInfoCsv memberMigrationInfoCsv : memberCsvList) {
            memberMigrationInfoCsv.insertResult = "OK";
            if(StringUtil.isBlank(memberMigrationInfoCsv.pointNum)){
                memberMigrationInfoCsv.pointNum = "0";
            }
            Member member = Beans.createAndCopy(Member.class, memberMigrationInfoCsv).execute();
            try {
                memberService.insert(member, insertUser);
            } catch (Exception e) {
                memberMigrationInfoCsv.insertResult = "NG";
            }
        }

        //csv出力
        DateTool dateTool = new DateTool();
        String dateStr = dateTool.format("yyyyMMdd_HHmmss", DateTool.getSystemDate());
        String outStr = SinaburoUtil.addDoubleStr(csvService.getContents(memberCsvList, MemberMigrationInfoCsv.class).replace("\"", ""));
        outStr = SinaburoUtil.toSJIS(outStr);
        FileUtil.write(memberMigrationInfoRegistForm.fileFullPath + "_" + dateStr, outStr.getBytes("Windows-31J"));

        logger.info("一括更新件数：" + memberCsvList.size());
        return null;
    }

    /**
     * 会員一括登録（POINT_GETテーブルのみ）
     *
     * @return
     * @throws Exception
     */
    @Execute(validator = false)
    public String pointUpload() throws Exception {

        //ファイルがアップロードされていない場合
        if (StringUtil.isBlank(memberMigrationInfoRegistForm.fileFullPath)) {
            logger.fatal("ファイルパスを指定してください。");
            return null;
        }
        //ファイルが存在しない場合
        File file = new File(memberMigrationInfoRegistForm.fileFullPath);
        if (!file.exists()) {
            logger.fatal("ファイルパスが不正です。ファイルパス:" + memberMigrationInfoRegistForm.fileFullPath);
            return null;
        }

        //ファイルがバイナリの場合
        int result = 0;
        String csvData = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] b = new byte[1];
            while ((result = in.read(b, 0, 1)) > 0) {
                if (b[0] == (byte) '\u0000') {
                    logger.fatal("バイナリ形式のファイルなので処理を完了します。");
                    return null;
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }

        //fileRead
        try {
            in = new FileInputStream(file);
            csvData = IOUtils.toString(in, "Windows-31J");
        } finally {
            IOUtils.closeQuietly(in);
        }

        //CSVの値をセット
        StringBuffer isOk = new StringBuffer("OK");
        List<PointMigrationInfoCsv> pointCsvList = null;
        try {
            pointCsvList = csvService.parseAll(csvData, PointMigrationInfoCsv.class, isOk);
        } catch (CSVFormatException e) {
            logger.fatal("ファイルが不正です。");
            return null;
        } catch (NumberFormatException e) {
            logger.fatal("ファイルが不正です。");
            return null;
        }
        if (CollectionUtils.isEmpty(pointCsvList)) {
            logger.fatal("登録対象のデータが存在しないので登録できません。");
            return null;
        }

        //DB更新
        String insertUser = PropertyUtil.getString("BATCH_UPDATE");
        List<Integer> memberIdList = new ArrayList<Integer>();
        for (PointMigrationInfoCsv pointMigrationInfoCsv : pointCsvList) {
        	pointMigrationInfoCsv.pointGetDate = setvalidatePointDate(pointMigrationInfoCsv.pointGetDateInput);
            PointGet pointGet = Beans.createAndCopy(PointGet.class, pointMigrationInfoCsv).execute();
            if(!memberIdList.contains(pointMigrationInfoCsv.memberId)){
                memberIdList.add(pointGet.memberId);
            }

            //エラーが無い、または入力エラーでないものをOKとする。
            if(!StringUtil.equals(pointMigrationInfoCsv.okNg, "OK") && pointMigrationInfoCsv.okNg != null){
                pointMigrationInfoCsv.insertResult = "NG";
            } else {
                pointMigrationInfoCsv.insertResult = "OK";

                //マイナスP
                if(pointGet.pointGetNum.intValue() < 0 ){
                    pointMigrationInfoCsv.insertResult = "NG";
                    continue;
                }

                try {
                    pointGetService.insertPointGet(pointGet, insertUser);
                } catch (Exception e) {
                    pointMigrationInfoCsv.insertResult = "NG";
                }
            }
        }

        //会員単位でポイントを消化
        for (Integer fmemberId : memberIdList) {
            BeanMap defaultPointMap = pointGetService.getDefaultPoint(fmemberId);
            if( defaultPointMap != null && StringUtil.equals("P", defaultPointMap.get("mp").toString())){
                int herasPoint = (int)((Long) defaultPointMap.get("herasupoint")).doubleValue();
                pointGetService.cutDownPointLogicForMaigration(herasPoint, fmemberId, insertUser);
            }
        }

        List<BeanMap> memberLargeList = pointGetService.memberPointLarge();
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("・会員テーブルのポイントが大きいリスト。");
        sb.append("\r\n");
        sb.append("会員ID\tポイントPOINT_GET\tポイントMember\tPOINT_GET/Member");
        sb.append("\r\n");
        if(!CollectionUtils.isEmpty(memberLargeList)){
            for (BeanMap memberLargeMap : memberLargeList) {
                sb.append(memberLargeMap.get("memberId") + "\t" + memberLargeMap.get("ppoint").toString() + "\t" + memberLargeMap.get("pointNum").toString() + "\t" + memberLargeMap.get("mp").toString()) ;
                sb.append("\r\n");
            }
        }

        //ファイル出力
        DateTool dateTool = new DateTool();
        String dateStr = dateTool.format("yyyyMMdd_HHmmss", DateTool.getSystemDate());
        String outStr = SinaburoUtil.addDoubleStr(csvService.getContents(pointCsvList, PointMigrationInfoCsv.class).replace("\"", "") + sb.toString());
        outStr = SinaburoUtil.toSJIS(outStr);
        FileUtil.write(memberMigrationInfoRegistForm.fileFullPath + "_" + dateStr, outStr.getBytes("Windows-31J"));

        logger.info("一括更新件数：" + pointCsvList.size());
        return null;
    }

    public String setvalidatePointDate(String pointDate){
        Date nowDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        if(StringUtil.isBlank(pointDate)){
            return "";
        }
        sdf.setLenient(false);
        try {
            nowDate = sdf.parse(pointDate);
        } catch (ParseException e) {
            return "";
        }
        sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(nowDate);

    }

}
