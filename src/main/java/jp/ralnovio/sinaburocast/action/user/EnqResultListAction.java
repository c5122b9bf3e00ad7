/*
 * Serves the public survey results pages. index splits the survey summaries into rows for one
 * display year and one link per other year, and stores both lists in the session under the
 * "enqRsult..." keys. enqLastLink rebuilds the rows for a year the user picks, and enqLink streams
 * a stored result HTML file. Survey ids reach the browser only encrypted and URL-encoded, and
 * enqLink decrypts them again before use.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.ServletUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.dto.EnqResultDto;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.form.user.EnqResultListForm;
import jp.ralnovio.sinaburocast.helper.KeyHelper;
import jp.ralnovio.sinaburocast.service.EnqueteService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.seasar.framework.util.InputStreamUtil;
import org.seasar.framework.util.OutputStreamUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.RequestUtil;

/**
 * アンケート実績一覧画面
 */
@NoLogin
public class EnqResultListAction extends AbstractAction{

    /** ロガー */
    private final Logger logger = Logger.getLogger(getClass());

    // フォーム
    @ActionForm
    public EnqResultListForm enqResultListForm;

    /** アンケート情報サービスクラス */
    public EnqueteService enqueteService;

    /** キー暗号化クラス */
    public KeyHelper keyHelper;

    /**
     * 初期画面表示
     */
    @Override
    @Execute(validator=false)
    public String index() throws ParseException, IOException {

        // セッション情報破棄
        session.removeAttribute("enqRsultList");

        // Both lists from an earlier visit are cleared, and every return path below stores fresh
        // ones.
        session.removeAttribute("enqRsultLastList");

        List<EnqResultDto> enqlist     = new ArrayList<EnqResultDto>();
        List<EnqResultDto> enqLastlist = new ArrayList<EnqResultDto>();

        // アンケート情報
        List<Enquete> enqueteInfo = enqueteService.findEnqueteSummaryById();

        // With no summaries, empty lists are still stored so both session attributes exist, and
        // enqYear is left unset.
        if (CollectionUtils.isEmpty(enqueteInfo)) {
            // アンケート一覧
            session.setAttribute("enqRsultList", enqlist);
            // アンケート年一覧
            session.setAttribute("enqRsultLastList", enqLastlist);

            return "/user/enqResultList/enqResultList.html";
        }
        // 表示年
        String thisYyyy = enqueteInfo.get(0).startDate.substring(0, 4);
        // 隠しプロパティにセットする
        enqResultListForm.enqYear = thisYyyy;

        // The display year comes from the first summary, so the order the service returns decides
        // which year is shown. yearList holds the years that already have a link, so each other
        // year appears once in enqLastlist even when it has several surveys. For example, starts
        // in 2015, 2014 and 2014 give one 2015 row and a single 2014 link.
        ArrayList<String> yearList = new ArrayList<String>();
        for (int i = 0; i < enqueteInfo.size(); i++ ) {
            Enquete list = enqueteInfo.get(i);
            // The year is the first four characters of startDate, so every startDate must be at
            // least four characters long.
            if (list.startDate.substring(0, 4).equals(thisYyyy)) {
                // 表示年のデータ
                EnqResultDto dto = new EnqResultDto();
                // アンケートタイトル
                dto.enqTitle = list.enqueteName;
                // If encryption or date formatting throws, the error is logged and only that
                // survey is left out; the page still renders the rest.
                try {
                    // アンケートIDを暗号化
                    dto.enqId = URLEncoder.encode(
                            keyHelper.encryptEnqueteId(list.enqueteId), "utf-8");
                    // 公開開始日
                    dto.startDay = SinaburoUtil.convertStringDateToFormat(list.startDate, "/");
                    // 公開期間終了日
                    dto.endDay = SinaburoUtil.convertStringDateToFormat(list.endDate, "/");

                    enqlist.add(dto);
                } catch (Exception e) {
                    logger.error("Encrypt failed. enqueteId：" + list.enqueteId + e.toString());
                }
            } else {
                // 年リンク用（表示年以外のデータ）
                EnqResultDto dto = new EnqResultDto();
                // 公開開始年
                dto.enqYear = list.startDate.substring(0, 4);
                try {
                    // アンケートIDを暗号化
                    dto.enqId = URLEncoder.encode(keyHelper.encryptEnqueteId(
                            list.enqueteId), "utf-8");

                    // The year is added to yearList only after encryption succeeds. If one survey
                    // of a year fails, a later survey of the same year can still supply that
                    // year's link, using its own encrypted id.
                    if (!yearList.contains(dto.enqYear)) {
                        enqLastlist.add(dto);
                        yearList.add(dto.enqYear);
                    }
                } catch (Exception e) {
                    logger.error("Encrypt failed. enqueteId：" + list.enqueteId + e.toString());
                }
            }

        }
        // アンケート一覧
        session.setAttribute("enqRsultList", enqlist);
        // アンケート年一覧
        session.setAttribute("enqRsultLastList", enqLastlist);

        return "/user/enqResultList/enqResultList.html";
    }

    /**
     * アンケート結果ページ表示
     */
    @Execute(validator=false)
    public String enqLink() throws Exception {

        String enqId = null;
        try {
            // The id comes from the page in encrypted form. If it cannot be decrypted, the request
            // ends with HTTP 500 and no body.
            enqId = keyHelper.decryptEnqueteId(enqResultListForm.enqId);
        } catch (Exception e) {
            logger.warn("Decrypt failed. enqueteId：" + enqResultListForm.enqId + e.toString());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return null;
        }

        // parseInt throws NumberFormatException if the decrypted text is not a plain integer.
        Enquete enquete = enqueteService.findById(Integer.parseInt(enqId));

        // 管理者以外が非公開のタイプ4アンケートを見る場合は接続元を制限
        if (getAdmin() == null && enquete.enqueteType.intValue() == 4 && enquete.privateFlg) {

            // 接続先IP
            String ipAddress = ServletUtil.getRemoteAddr(RequestUtil.getRequest());
            // This check applies only to non-admins viewing a private type-4 survey; admins and
            // all other survey types skip it. The client address must match the IP_ALLOWED_SRC
            // property list.
            if (!SinaburoUtil.isAllowedSrc(ipAddress, PropertyUtil.getList("IP_ALLOWED_SRC"))) {
                // 404エラー
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
        }

        // The path is the ENQUETE_RESULT directory, a device folder and "enquete<id>.html". For
        // example, type "SP" with id 12 gives ENQUETE_RESULT + "/sp/enquete12.html". Any other
        // type, including null, uses the "/user" folder.
        StringBuilder path = new StringBuilder(PropertyUtil.getString("ENQUETE_RESULT"));

        if (StringUtil.equals(enqResultListForm.type, "PC")) {

            path = path.append("/user/enquete" + enqId + ".html");

        } else if (StringUtil.equals(enqResultListForm.type, "FP")) {

            path = path.append("/mb/enquete" + enqId + ".html");

        } else if (StringUtil.equals(enqResultListForm.type, "SP")) {

            path = path.append("/sp/enquete" + enqId + ".html");
        } else {
            path = path.append("/user/enquete" + enqId + ".html");
        }

        // If no file exists for this id and device, FileNotFoundException propagates out of the
        // method.
        InputStream is = new FileInputStream(path.toString());
        OutputStream os = response.getOutputStream();

        // 文字コード設定
        response.setContentType("text/html;charset=Shift_JIS");
        // The content type is set before any bytes are copied. The finally block closes both
        // streams whether or not the copy succeeds.
        try {
            // 書き込み
            InputStreamUtil.copy(is, os);

            OutputStreamUtil.flush(os);

        } finally {

            InputStreamUtil.close(is);
            OutputStreamUtil.close(os);
        }

        // Null means no forward; the file contents are already the response.
        return null;
    }

    /**
     * アンケート年リンク押下
     */
    @Execute(validator=false)
    public String enqLastLink() throws ParseException, IOException {

        // アンケート表示年
        String enqLastYear = enqResultListForm.enqLastYear;
        // The chosen year is copied into enqYear, the same hidden property that index fills with
        // the display year.
        enqResultListForm.disFlg = false;

        // 表示年
        enqResultListForm.enqYear = enqLastYear;

        // アンケート年情報
        List<Enquete> enqueteInfo = enqueteService.findEnqueteSummaryByYmd(enqLastYear);

        // Only enqRsultList is replaced here. The year links still come from the enqRsultLastList
        // that index stored earlier in the session.
        List<EnqResultDto> enqlist = new ArrayList<EnqResultDto>();

        for (int i = 0; i < enqueteInfo.size(); i++ ) {
            Enquete list = enqueteInfo.get(i);
            EnqResultDto dto = new EnqResultDto();
            // アンケートタイトル
            dto.enqTitle = list.enqueteName;
            dto.enqId = String.valueOf(list.enqueteId);

            // A survey whose encryption or date conversion throws is logged and left out of the
            // list.
            try {
                // アンケートIDを暗号化
                dto.enqId = URLEncoder.encode(keyHelper.encryptEnqueteId(list.enqueteId), "utf-8");
                // 公開開始日
                dto.startDay = SinaburoUtil.convertStringDateToFormat(list.startDate, "/");
                // 公開期間終了日
                dto.endDay = SinaburoUtil.convertStringDateToFormat(list.endDate, "/");

                enqlist.add(dto);
            } catch (Exception e) {
                logger.error("Encrypt failed. enqueteId：" + list.enqueteId + e.toString());
            }
        }
        // アンケート一覧
        session.setAttribute("enqRsultList", enqlist);

        return "/user/enqResultList/enqResultList.html";
    }
}
