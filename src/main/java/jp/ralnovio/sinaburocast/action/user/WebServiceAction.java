/*
 * Answers a zip-code lookup with JSON for requests marked @NoLogin. addrSearch asks
 * PostalcodeService for the address, encodes the entity with JSONIC and writes the text straight
 * to the HTTP response.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.NoLogin;
import jp.ralnovio.sinaburocast.entity.Postalcode;
import jp.ralnovio.sinaburocast.form.user.WebServiceForm;
import jp.ralnovio.sinaburocast.service.PostalcodeService;

import net.arnx.jsonic.JSON;

import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.ResponseUtil;

/**
 * Web Serviceクラス
 */
@NoLogin
public class WebServiceAction extends AbstractAction {
    /** Web Serviceフォーム */
    @ActionForm
    public WebServiceForm webServiceForm;
    /** POSTALCODEサービス */
    public PostalcodeService postalcodeService;

    /**
     * 住所検索
     * @return null
     * @throws IOException
     */
    @Execute(validator = false)
    public String addrSearch() throws IOException {
        // 郵便番号から住所を取得する。
        Postalcode postalcode = postalcodeService.findAddressByZipCode(webServiceForm.zipCode);

        // JSONに変換する
        String text = JSON.encode(postalcode);

        // 返す
        HttpServletResponse httpServletResponse = ResponseUtil.getResponse();
        // The declared charset matches the UTF-8 writer below.
        httpServletResponse.setContentType("application/json; charset=UTF-8");
        // The writer is opened with autoflush, then flushed and closed after the single line of
        // JSON.
        PrintWriter sendAddress = new PrintWriter(
                new OutputStreamWriter(httpServletResponse.getOutputStream(), "UTF8"), true);
        sendAddress.println(text);
        sendAddress.flush();
        sendAddress.close();

        // Returning null means no page is forwarded to, because the response body has already been
        // written.
        return null;
    }
}
