/*
 * Reads an inbox over POP3 and answers each sender's mail. A sender who is already a member gets
 * the member registration handling again. Anyone else is mailed a confirmation text holding an
 * encrypted registration key. registByKey later decrypts that key, checks its expiry and address,
 * and passes the address to regist. regist either creates a member with a fresh login ID and
 * password, or reuses the member found for that address. Every processed message is flagged
 * deleted, whatever the outcome, and the flags are applied when the folder closes.
 */
package jp.ralnovio.sinaburocast.logic;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.helper.KeyHelper;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.MessageService;
import jp.ralnovio.sinaburocast.vo.EmailKey;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * A single shared instance serves every call, so the fields below hold one value for all callers.
 */
@Component(instance = InstanceType.SINGLETON)
public class MemberRegisterBatchLogic {

	private final Logger logger = Logger.getLogger(getClass());

	/** パスワード生成用の乱数 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	/**
	 * These public fields are filled by the Seasar container, which matches each field name to a
	 * component.
	 */
	public MemberService memberService;
	public MessageService messageService;
	public KeyHelper keyHelper;

	protected Map requestScope;

	/**
	 * バッチ処理のメインメソッド
	 * @param insId
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void emptyMail(String insId, Map requestScope) {

		// Catches every failure, including connection and login failures, and only logs it, so the
		// method never throws to its caller.
		try {
			this.requestScope = requestScope;

			// POP3の接続設定
			String pop3host = PropertyUtil.getProperty("SMTP_HOST");
			// The POP3 host comes from the SMTP_HOST property, so one host serves both sending and
			// receiving.
			String pop3userid = PropertyUtil
					.getProperty("REGISTER_MAIL_USER");
			String pop3pass = PropertyUtil.getProperty("REGISTER_MAIL_PASS");

			// getDefaultInstance shares one session across the JVM, so the properties only take
			// effect on the first call that creates it.
			Properties props = System.getProperties();
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(PropertyUtil.getBoolean("JAVA_MAIL_DEBUG"));
			Store store = session.getStore("pop3");
			store.connect(pop3host, pop3userid, pop3pass);
			Folder folder = null;

			folder = store.getFolder("INBOX");
			Message[] messages = null;

			// The inner try makes sure the folder and the store are closed in the finally block,
			// even if opening or reading fails.
			try {
				// The folder is opened read-write so the DELETED flags set below can be saved when
				// it closes.
				folder.open(Folder.READ_WRITE);
				messages = folder.getMessages();

				for (int index = 0; index < messages.length; index++) {

					Message message = messages[index];
					// Each message has its own try, so one failing message does not stop the loop.
					// The failed message is still flagged deleted and will not be seen again.
					try {
						// 送信元が存在しない
						if (message.getFrom() == null
								|| message.getFrom().length == 0) {
							logger.warn("No From header. Ignored.");
							message.setFlag(Flags.Flag.DELETED, true);
							continue;
						}

						// MAILER-DAEMONからの送信エラーはスキップ
						InternetAddress addrFrom = (InternetAddress) message
								.getFrom()[0];
						// This is a case-sensitive substring test. "MAILER-DAEMON@host" is skipped
						// here, but "mailer-daemon@host" goes on to registration.
						if (addrFrom.getAddress().indexOf("MAILER-DAEMON") >= 0) {
							logger.warn("Has MAILER-DAEMON. Ignored.");
							message.setFlag(Flags.Flag.DELETED, true);
							continue;
						}

						//登録処理を行う
						sendRegisterMail(addrFrom.getAddress());

						// Reached only after sendRegisterMail returns normally. On an exception,
						// the catch below flags the message instead.
						message.setFlag(Flags.Flag.DELETED, true);

					} catch (Exception e) {
						logger.fatal("Mail check failed ", e);

						message.setFlag(Flags.Flag.DELETED, true);
					}
				}

			} catch (Exception e) {
				// A failure to open the folder or list its messages lands here, so no message in
				// this run is handled.
				logger.fatal("Mail check failed ", e);

			} finally {
				try {
					// close(true) expunges the flagged messages. The nested finally still closes
					// the store if closing the folder throws.
					folder.close(true);
				} finally {
					store.close();
				}
			}

		} catch (Exception e) {
			logger.error("Mail check failed ", e);
		}
	}

	/**
	 * 会員登録処理
	 * @param email
	 * @throws Exception
	 */
	private void sendRegisterMail(String email) throws Exception {

		// The address form decides which column is searched: the mobile email column or the PC
		// email column.
		Member member;
		// キャリアの判定処理をする
		if (SinaburoUtil.mobileAddressCheck(email)) {
			// 携帯の場合
			member = this.memberService.findByMoEmail(email);
		} else {
			// PCの場合
			member = this.memberService.findByPcEmail(email);
		}

		// 会員情報がDBに存在している場合
		if (member != null) {
			// For a known member, the existing registration mail handling is repeated, using the
			// configured enquete server URL.
			this.memberService.memberRegisterd(member, email, PropertyUtil
					.getString("ENQUETE_SERVER_URL"));
		} else {
			// 登録キーの作成
			String registerKey = this.keyHelper.encryptEmail(email, 3, 0, 0);
			jp.ralnovio.sinaburocast.entity.Message message;
			// The confirmation template is the stored message with ID 8.
			message = this.messageService.findById(8);
			// The stored text holds literal backslash-r-backslash-n sequences, which are turned
			// into real CRLF breaks. MessageFormat then fills in {0}, and it treats single quotes
			// in the template as quoting.
			String body = MessageFormat
					.format(message.message.replace("\\r\\n", "\r\n"),
							registerKey);
			// 送信
			MailUtil.send(email, PropertyUtil
					.getProperty("REGISTER_CONFIRM_MAIL_TITLE"), body);
		}
	}

	/**
	 * Returns a member flagged isNew. It is a new object with generated credentials when the
	 * address is unknown, or the stored member when it is known. Only the email field that matches
	 * the address form is set on the new object.
	 */
	public Member regist(String email) throws Exception {

		Member ret = new Member();

		// Email登録
		Member member = null;
		// This initial list is only a placeholder. The loop below replaces it on its first pass.
		List<Member> memberList = new ArrayList();

		if (SinaburoUtil.mobileAddressCheck(email)) {
			// 携帯の場合
			ret.mbEmail = email;
			member = this.memberService.findByMoEmail(email);
		} else {
			// PCの場合
			ret.pcEmail = email;
			member = this.memberService.findByPcEmail(email);
		}

		// DBに存在していない場合新規登録、存在している場合変更登録
		if (member == null) {

			// ログインIDの生成
			// 生成したログインIDが既に存在しないか調べる。
			// ループで処理
			String id = RandomStringUtils.randomAlphanumeric(6);
			// Draws 6-character alphanumeric IDs until findByLoginId returns an empty list. For
			// example, if "a1B2c3" is taken, another ID is drawn. The loop has no retry limit.
			while (true) {
				memberList = this.memberService.findByLoginId(id);
				// 同じログインIDの存在数が0であればOK
				if (memberList.size() == 0) {
					break;
				} else {
					id = RandomStringUtils.randomAlphanumeric(6);
				}
			}
			// 登録
			ret.loginId = id;

			// パスワードの生成
			String pass = RandomStringUtils.random(4, 0, 0, true, true, null, SECURE_RANDOM);
			// The password is 4 letters or digits drawn with SecureRandom. Passing start and end
			// as 0 lets random use its full character range, which is then filtered to letters and
			// digits.
			ret.password = pass;

			// デフォルト項目設定
			ret.validFlg = 1;
			// A new member starts valid, with zero points, zero authentication failures and not
			// deleted.
			ret.pointNum = 0;
			ret.authFailNum = 0;
			ret.delFlg = 0;

			String url =  PropertyUtil.getString("ENQUETE_SERVER_URL");
			try {
				// Insertion and mail sending happen inside the service. A MessagingException is
				// only logged, so the member is still returned as new. Any other exception
				// propagates.
				this.memberService.insertRegistMailSendLogic(ret, email, url);
			} catch (MessagingException e) {
				this.logger.error("Mail send failed."
						+ e.toString());
			}

			ret.isNew = true;
			return ret;
		} else {

			// 既にDBに存在している場合、既存エンドユーザの登録メールに更新処理を行う
			String url =  PropertyUtil.getString("ENQUETE_SERVER_URL");
			try {
				// As with insertion, a mail failure here is logged and the existing member is
				// still returned.
				this.memberService.memberRegisterd(member, email, url);
			} catch (MessagingException e) {
				this.logger.error("Mail send failed."
						+ e.toString());
			}

			member.isNew = false;
			return member;
		}

	}

	/**
	 * Errors map as follows: a key that will not decrypt gives E061, an expired key gives E062,
	 * and an invalid address gives E061. Only a key that passes all three checks reaches regist.
	 */
	public Member registByKey(String registerKey) throws Exception {

		EmailKey emailKey = null;

		// 登録キーの検索
		try {
			emailKey = this.keyHelper.decryptEmail(registerKey);
		} catch (Exception e) {

			this.logger.error("registByKey error. " + e.toString());
			// The decrypt exception is logged as text only and is not attached to the
			// ExpectedException.
			throw new ExpectedException("", "errors.E061");
		}

		// 期限切れの場合
		if (emailKey.expired.before(new Date())) {
			// A key counts as expired only if its time is strictly before now.
			throw new ExpectedException("", "errors.E062");
		}

		if (!SinaburoUtil.emailCheck(emailKey.email)) {
			throw new ExpectedException("", "errors.E061");
		}

		return this.regist(emailKey.email);
	}

}
