/*
 * Turns pending survey mails into mail-send request records. The batch targets are loaded once,
 * then each mail gets a recipient list chosen by whether it has a survey ID. Mails without one go
 * to the members of their delivery group, and mails with one go to addresses staged in a temporary
 * table under the mail's ID. Request rows are inserted with the server URL and the BATCH_UPDATE
 * value, and only after that are the staged addresses for that mail deleted.
 */
package jp.ralnovio.sinaburocast.action.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.service.DeliveryGroupMemberService;
import jp.ralnovio.sinaburocast.service.EnqueteMailAddressTmpService;
import jp.ralnovio.sinaburocast.service.EnqueteMailService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.Execute;

/**
 * <p>メール配信リクエストの処理</p>
 */
public class MailSendBatchAction extends AbstractAction {

    private final Logger logger = Logger.getLogger(this.getClass());

    /* 依存                                 */
    public EnqueteMailService enqueteMailService;

    public DeliveryGroupMemberService deliveryGroupMemberService;

    public EnqueteMailAddressTmpService enqueteMailAddressTmpService;

    /* DI                                  */
    @Resource
    protected Map requestScope;

    /* index処理                            */
    /**
     * <p>未送信のメール配信を、配信リクエストに追加する。</p>
     *
     * @return {@link String} 遷移先
     */
    @Override
    @Execute(validator = false)
    public String index() throws Exception {
        /**
         * メール送信要求テーブルメール送信。
         *
         * ①アンケートメールテーブルから送信対象のレコードを取得。
         * ②取得したメールを一件ずつ処理。
         * 　「アンケートID」が未登録の場合、配信グループ会員テーブルから宛先を取得。
         * 　「アンケートID」が登録済みの場合、メールアドレステーブルから「アンケートメールID」を
         * 　キーに宛先を取得。
         * ③取得した宛先でメール送信要求のレコードを追加。
         * ④「アンケートID」が登録済みの場合、メールアドレステーブルから「アンケートメールID」をキーに削除。
         */

        // アンケートメール情報取得
        List<EnqueteMail> mailResult = new ArrayList<EnqueteMail>();

        // 宛先情報
        List<DeliveryGroupMember> list = null;
        // The empty list created above is discarded; findAllBatch alone decides which mails are
        // processed.
        mailResult = enqueteMailService.findAllBatch();

        // Read once before the loop and shared by every mail.
        String serverUrl = PropertyUtil.getString("ENQUETE_SERVER_URL");

        // No per-mail error handling: an exception for one mail stops the loop, and the remaining
        // mails are not processed in this run.
        for (EnqueteMail mail : mailResult) {
            // アンケートIDが未登録の場合は配信グループ会員を宛先とする
            if (mail.enqueteId == null) {
                // list is reassigned on every pass, so recipients never carry over from the
                // previous mail.
                list = deliveryGroupMemberService.findAllOrderByIdAllList(mail.deliveryGroupId, null);
            }
            // アンケートIDが登録済みの場合はテンポラリテーブルの宛先を使う
            else {
                // Staged addresses come back as DeliveryGroupMember so both branches feed the same
                // insert, and they are deleted only after that insert, so a failed insert leaves
                // them in place.
                list = enqueteMailAddressTmpService.findByEnqueteMailIdExchangeDeliveryGroupMember(mail.enqueteMailId);
            }

            // メール配信リクエストデータの登録。
            enqueteMailService.insertRegistMailSendLogic(mail, PropertyUtil.getString("BATCH_UPDATE"), serverUrl, list);

            // アンケートIDが登録済みの場合のみ実行。
            if(mail.enqueteId != null) {
                // メール送信ログに登録したら、テンポラリテーブルデータを削除する。
                enqueteMailAddressTmpService.deleteByEnqueteMailId(mail.enqueteMailId);
            }
        }
        // Null return means the batch renders no view.
        return null;
    }
}
