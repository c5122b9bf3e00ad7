/*
 * Edits stored message texts chosen by messageCd. Code 6 reads and writes a GiftExchangeInfo
 * record holding dates, link text, expired message and mail body, while any other code maps to a
 * Message row keyed by that code. messageSearch loads the current text into the form.
 * messageRegistConfirm runs messageRegistConfirmValidate and issues a token. messageRegist checks
 * and consumes that token before inserting or updating. The popup and clipboard actions only pass
 * values to the popup view.
 */
package jp.ralnovio.sinaburocast.action.admin.setting;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.common.util.velocity.VelocityTool;
import jp.ralnovio.sinaburocast.entity.GiftExchangeInfo;
import jp.ralnovio.sinaburocast.entity.Message;
import jp.ralnovio.sinaburocast.form.admin.setting.MessageRegistForm;
import jp.ralnovio.sinaburocast.service.GiftExchangeInfoService;
import jp.ralnovio.sinaburocast.service.MessageService;

import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

/**
 * メッセージ登録コントローラクラス
 */
public class MessageRegistAction extends AbstractAction {

    /** ロガー */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** アクションフォーム */
    @ActionForm
    public MessageRegistForm messageRegistForm;

    /** サービスクラス */
    public MessageService messageService;

    /** サービスクラス */
    public GiftExchangeInfoService giftExchangeInfoService;

    /**
     * リクエストスコープ
     */
    @Resource
    protected Map requestScope;

    /**
     * 初期表示
     *
     * @return 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() {
        // The screen opens on message code 1 with its stored text loaded.
        messageRegistForm.messageCd = "1";
        messageSearch();
        return "/admin/setting/messageRegist.html";
    }

    /**
     * メール予約送信案内ポップアップ処理
     *
     * @return 遷移先
     */
    @Execute(validator = false)
    public String mailResevedPopup()
    {
        //HTMLに渡すURLをセット
        messageRegistForm.serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");

        return "/admin/setting/popup.html";
    }

    /**
     * クリップボード処理
     *
     * @return 遷移先
     */
    @Execute(validator = false)
    public String setClipboard()
    {
        // Wraps the value in percent signs, so NAME becomes %NAME%. setClipboardLink passes the
        // value unchanged.
        VelocityTool.setClipboardString("%" + messageRegistForm.clipboard + "%");
        return "/admin/setting/popup.html";
    }

    /**
     * クリップボード処理
     *
     * @return 遷移先
     */
    @Execute(validator = false)
    public String setClipboardLink()
    {
        VelocityTool.setClipboardString(messageRegistForm.clipboard);
        return "/admin/setting/popup.html";
    }

    /**
     * メッセージ検索
     *
     * @return 遷移先
     */
    @Execute(validator = false)
    public String messageSearch() {
        // messageCd is parsed as an int, so a missing or non-numeric code throws
        // NumberFormatException.
        if (6 == Integer
                .parseInt(messageRegistForm.messageCd)) {
            GiftExchangeInfo giftExchangeInfo = giftExchangeInfoService
                    .findGiftExchangeInfo();
            if (giftExchangeInfo != null) {
                // Stored dates carry no slashes. They are formatted back with / as the separator,
                // reversing the replace done in messageRegist.
                messageRegistForm.startDate = SinaburoUtil.convertStringDateToFormat(giftExchangeInfo.startDate, "/");
                messageRegistForm.endDate = SinaburoUtil.convertStringDateToFormat(giftExchangeInfo.endDate, "/");
                messageRegistForm.expiredMessage = giftExchangeInfo.expiredMessage;
                messageRegistForm.linkText = giftExchangeInfo.linkText;
                messageRegistForm.message = giftExchangeInfo.message;
                messageRegistForm.mailBody = giftExchangeInfo.mailBody;
            } else {
                // Blanking these fields keeps text from another code out of the form. startDate
                // and endDate keep whatever value they already had.
                messageRegistForm.expiredMessage = "";
                messageRegistForm.linkText = "";
                messageRegistForm.message = "";
                messageRegistForm.mailBody = "";
            }
        } else {
            Message info = messageService.findById(Integer
                    .parseInt(messageRegistForm.messageCd));
            if (info != null) {
                messageRegistForm.message = info.message;
            } else {
                // A code with no row yet shows an empty text, which messageRegist will later
                // insert.
                messageRegistForm.message = "";
            }
        }
        return "/admin/setting/messageRegist.html";
    }

    /**
     * メッセージ登録確認画面
     *
     * @return 遷移先
     */
    @Execute(validator = true, validate = "messageRegistConfirmValidate", input = "/admin/setting/messageRegist.html")
    public String messageRegistConfirm() {
        // Reached only after validation passes. messageRegist needs this token, so the confirm
        // screen must come before a save.
        TokenProcessor.getInstance().saveToken(request);
        return "/admin/setting/messageRegistConfirm.html";
    }

    /**
     * メッセージ登録
     *
     * @return 遷移先
     */
    @Execute(validator = true, input = "/admin/setting/messageRegistConfirm.html")
    @OperationHistoryAno(operationTypeId = 1, target = "メッセージマスタ", detail = "登録", screenId = "COS0005")
    public String messageRegist() {
        // Passing true resets the token, so posting the confirm form again after a save goes to
        // the double-submit page.
        if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
            return "/error/doubleAction.html";
        }

        if (6 == Integer
                .parseInt(messageRegistForm.messageCd)) {
            GiftExchangeInfo giftExchangeInfo = giftExchangeInfoService
                    .findGiftExchangeInfo();
            if (giftExchangeInfo == null) {
                giftExchangeInfo = new GiftExchangeInfo();

                // Slashes are stripped before storing, and messageSearch puts them back.
                giftExchangeInfo.startDate = messageRegistForm.startDate.replace("/", "");
                giftExchangeInfo.endDate = messageRegistForm.endDate.replace("/", "");
                giftExchangeInfo.linkText = messageRegistForm.linkText;
                giftExchangeInfo.message = messageRegistForm.message;
                giftExchangeInfo.expiredMessage = messageRegistForm.expiredMessage;
                giftExchangeInfo.mailBody = messageRegistForm.mailBody;
                giftExchangeInfoService.insertGiftExchangeInfo(
                        giftExchangeInfo, getAdmin());
            } else {
                giftExchangeInfo.startDate = messageRegistForm.startDate.replace("/", "");
                giftExchangeInfo.endDate = messageRegistForm.endDate.replace("/", "");
                giftExchangeInfo.linkText = messageRegistForm.linkText;
                giftExchangeInfo.message = messageRegistForm.message;
                giftExchangeInfo.expiredMessage = messageRegistForm.expiredMessage;
                // Only the update branch stamps updateDate and upId here. The insert branch passes
                // the admin to the service instead.
                giftExchangeInfo.updateDate = SinaburoUtil.getTimestamp();
                giftExchangeInfo.upId = getAdmin().loginId;
                giftExchangeInfo.mailBody = messageRegistForm.mailBody;
                giftExchangeInfoService.update(giftExchangeInfo);
            }
        } else {
            Message info = messageService.findById(Integer
                    .parseInt(messageRegistForm.messageCd));
            if (info == null) {
                Message message = new Message();
                // A code with no row yet is inserted using that code as its key.
                message.messageCd = Integer.parseInt(messageRegistForm.messageCd);
                message.message = messageRegistForm.message;
                messageService.insertMessage(message, getAdmin());
            } else {
                info.message = messageRegistForm.message;
                info.updateDate = SinaburoUtil.getTimestamp();
                info.upId = getAdmin().loginId;
                messageService.update(info);
            }
        }
        return "/admin/setting/messageRegistEnd.html";
    }

    public ActionMessages messageRegistConfirmValidate() {
        // For code 5 the text may contain only {0} placeholders. In Hi {0}, see {1} the second
        // match yields 1, so one invalid error is added and the loop stops. Spaces inside braces
        // are trimmed, so { 0 } passes.
        if (5 == Integer
                .parseInt(messageRegistForm.messageCd))
        {
            Pattern pattern = Pattern.compile("\\{(.*?)\\}", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(messageRegistForm.message);
            while (matcher.find())
            {
                // {0}以外の置換文字列はエラー
                if (!"0".equals(matcher.group(1).trim()))
                {
                    addErrorMessage("message",
                            "errors.invalid", SinaburoViewUtil.getMessage("labels.message"));
                    break;
                }
            }
        }

        // The blank check applies to every code, not only 5 and 6.
        if (StringUtil.isBlank(messageRegistForm.message)) {
            addErrorMessage("message",
                    "errors.required", SinaburoViewUtil.getMessage("labels.message"));
        }

        //景品交換機能開示の場合
        if (6 == Integer
                .parseInt(messageRegistForm.messageCd)) {

            // Both missing dates report under the single dateError property.
            if(StringUtil.isBlank(messageRegistForm.startDate)){
                addErrorMessage("dateError", "errors.required", SinaburoViewUtil.getMessage("labels.gift.startDate"));
            }
            if(StringUtil.isBlank(messageRegistForm.endDate)){
                addErrorMessage("dateError", "errors.required", SinaburoViewUtil.getMessage("labels.gift.endDate"));
            }

            if (StringUtil.isBlank(messageRegistForm.linkText)) {
                addErrorMessage("linkText",
                        "errors.required", SinaburoViewUtil.getMessage("labels.linkText"));
            }

            if (StringUtil.isBlank(messageRegistForm.expiredMessage)) {
                addErrorMessage("expiredMessage",
                        "errors.required", SinaburoViewUtil.getMessage("labels.expiredMessage"));
            }

            // The mail body is labelled with labels.expiredMailBody even though it is saved as
            // mailBody.
            if (StringUtil.isBlank(messageRegistForm.mailBody)) {
                addErrorMessage("mailBody",
                        "errors.required", SinaburoViewUtil.getMessage("labels.expiredMailBody"));
            }

        }

        // The messages gathered on the request are returned to the framework. It sends the user
        // back to the messageRegist input page when any are present.
        return (ActionMessages) request
                .getAttribute(Globals.ERROR_KEY);
    }
}
