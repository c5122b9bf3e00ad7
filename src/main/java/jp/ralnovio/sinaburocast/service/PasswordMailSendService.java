/*
 * Issues password-reset one-time tickets and looks them up again. insertPasswordMailSendLogic
 * reads mail template 5 through messageService and gathers every ticket already stored for the
 * PASSWORD mail type. It then draws a 30-character alphanumeric ticket from a shared SecureRandom
 * until the ticket is not among them, stores the row through insertPasswordMailSend (which takes
 * the key from a sequence), and only then mails the ticket. The two ticket lookups test expiry
 * differently: findByTicketAndMailType needs expiredDate at or after the current timestamp, while
 * findByOneTypeTicket compares against an offset of minus the configured minutes.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Message;
import jp.ralnovio.sinaburocast.entity.PasswordMailSend;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * PasswordMailSendService
 */
@Component(instance = InstanceType.SINGLETON)
public class PasswordMailSendService extends AbstractService<PasswordMailSend> {

	private static final Logger logger = Logger.getLogger(PasswordMailSendService.class);

	/**
	 * Sequence read by insertPasswordMailSend for each new primary key.
	 */
	public static final String ID_SEQ_NAME = "password_mail_send_id_seq";

	/**パスワード再設定時のメール件名*/
	public static final String PASSWORD_MAIL_TITLE = "パスワード確認URLのご送付";

	// ワンタイムチケット生成用の乱数
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	// メッセージサービス
	public MessageService messageService;

	/**
	 * データを登録
	 * @param passwordMailSend 登録対象
	 * @param insId 作成者
	 * @return 登録件数
	 */
	public int insertPasswordMailSend(PasswordMailSend passwordMailSend,
			String insId) {
		// Any id already set on the entity is overwritten with the next sequence value before the
		// insert.
		passwordMailSend.passwordMailSendId = 
							getSeqNextVal(Integer.class, ID_SEQ_NAME);
		// insId is passed to the base insert as the creating user, and the returned value is its
		// row count.
		return super.insert(passwordMailSend, insId);
	}

	//================================================================================
	// View検索系
	//================================================================================

	/**
	 * idで参照
	 * 
	 * @param passwordMailSendId
	 * @return PasswordMailSend パスワード再設定時のメール配信
	 */
	public PasswordMailSend findById(final Integer passwordMailSendId) {
		return select().id(passwordMailSendId).getSingleResult();
	}

	/**
	 * 全件を取得
	 * @return List<PasswordMailSend> パスワード再設定時のメール配信リスト(主キー昇順)
	 */
	public List<PasswordMailSend> findAllOrderById() {
		// Sorted ascending by primary key.
		return select().orderBy("passwordMailSendId asc").getResultList();
	}

	/**
	 * memberIdで参照
	 * 
	 * @param memberId
	 * @return PasswordMailSendList パスワード再設定時のメール配信リスト
	 */
	public List<PasswordMailSend> findBymemberIdList(Integer memberId) {
		return select().where(new SimpleWhere().eq("memberId", memberId)).getResultList();
	}

	/**
	 * パスワード再設定時のメール配信のレコードを作成する。
	 *
	 * @param member 対象会員情報
	 * @return 登録件数
	 */
	public int insertPasswordMailSendLogic(Member member,String email)
		throws MessagingException, UnsupportedEncodingException{
		
		// メール送信パラメータの初期化
		Message message = messageService.findById(5);

		// Expired rows are included too, so a new ticket never repeats any ticket stored for this
		// mail type.
		List<PasswordMailSend> passwordMailSends = findAllByMailType(SinaburoConstant.MailType.PASSWORD);

		// 処理結果
		int retValue = 0;

		// ワンタイムチケットの生成
		PasswordMailSend passwordMailSend = new PasswordMailSend();

		// contains on this list is a linear scan, run once per generated candidate.
		ArrayList<String> onetimeTicketList = new ArrayList<String>();
		for( PasswordMailSend pms : passwordMailSends){
			onetimeTicketList.add(pms.onetimeTicket);
		}

		// 有効期限の取得
		String min = PropertyUtil.getProperty("mail.add_expired_date_min");
		passwordMailSend.memberId = member.memberId;
		// The property holds minutes. A missing or non-numeric value makes Integer.parseInt throw
		// NumberFormatException before anything is written.
		passwordMailSend.expiredDate = SinaburoUtil.addMin(Integer.parseInt(min));

		passwordMailSend.mailType = SinaburoConstant.MailType.PASSWORD;

		// random(30, 0, 0, true, true, null, SECURE_RANDOM) uses start and end of 0 to select the
		// whole character range, filtered to letters and digits, so each pass yields 30
		// alphanumerics. A collision just loops for another draw.
		do {
			// ランダムな英数字文字列を生成
			passwordMailSend.onetimeTicket = RandomStringUtils.random(30, 0, 0, true, true, null, SECURE_RANDOM);
			// 重複が無ければ脱出
		} while ( onetimeTicketList.contains(passwordMailSend.onetimeTicket));

		// データの登録
		retValue = insertPasswordMailSend(passwordMailSend, member.loginId);

		// メールの内容を作成
		String body = MessageFormat.format(message.message.replace("\\r\\n", "\r\n"), passwordMailSend.onetimeTicket);

		// メール送信
		MailUtil.send(email,
					  PASSWORD_MAIL_TITLE,
					  body);

		// The row was inserted before the body was built and sent, so an exception from
		// MessageFormat or MailUtil.send is thrown after the insert. The body turns literal
		// backslash-r-backslash-n pairs in the template into CRLF and fills {0} with the ticket;
		// MessageFormat treats single quotes in the template as quoting.
		return retValue;
	}

	//================================================================================
	// View検索系
	//================================================================================

	/**
	 * メール区分で参照
	 * 
	 * @param mailType
	 * @return List<PasswordMailSend> パスワード再設定時のメール配信リスト
	 */
	public List<PasswordMailSend> findAllByMailType(final Integer mailType) {
		// No order is applied, so callers get rows in database order.
		return select().where(new SimpleWhere().eq("mailType", mailType)
				).getResultList();
	}

	/**
	 * 有効期限内のワンタイムチケットから取得
	 *
	 * @param oneTimeTicket ワンタイムチケット
	 * @param mailType メール種類
	 * @return PasswordMailSend パスワード再設定時のメール配信
	 */
	public PasswordMailSend findByTicketAndMailType(final String oneTimeTicket, final Integer mailType) {

		// The ticket, the expiry and the mailType argument are matched here.
		// More than one matching row makes getSingleResult throw.
		return select().where(
				new SimpleWhere().eq("onetimeTicket", oneTimeTicket)
								 .ge("expiredDate", SinaburoUtil.getTimestamp())
								 .eq("mailType", mailType)
				).getSingleResult();
	}

	/**
	 * 有効期限が切れたワンタイムチケットから取得
	 *
	 * @param oneTypeTicket ワンタイムチケット
	 * @param mailType メール種類
	 * @return PasswordMailSend パスワード再設定時のメール配信
	 */
	public PasswordMailSend findByOneTypeTicket(final String oneTypeTicket, final Integer mailType) {

		String min = PropertyUtil.getProperty("mail.add_expired_date_min");

		// At insert, expiredDate was set to addMin(min). Here the bound is addMin(-min) from the
		// same property, e.g. "30" gives addMin(30) when stored and addMin(-30) in this test, and
		// the row's expiredDate must be strictly later than that bound.
		return select().where(
				new SimpleWhere().eq("onetimeTicket", oneTypeTicket)
								 .gt("expiredDate", SinaburoUtil.addMin(Integer.parseInt(min)*-1))
								 .eq("mailType", mailType)
				).getSingleResult();
	}

}
