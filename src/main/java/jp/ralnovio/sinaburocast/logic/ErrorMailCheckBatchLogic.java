/*
 * Reads bounce mails from a POP3 inbox and writes an error type and status onto the enquete and
 * notify mail send results they refer to. errMailCheck opens the inbox read-write, hands each
 * message to check, and flags it deleted whether or not check succeeded, so closing the folder
 * removes every mail it read. check gathers candidate Message-IDs from In-Reply-To, References,
 * attached original messages and Message-ID lines in text parts. collect joins the text and
 * delivery-status parts into one string used for classification. A 2.x.x status means a success
 * notice and is skipped; otherwise every send result found for each ID is updated.
 */
package jp.ralnovio.sinaburocast.logic;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.EnqueteMailSendResult;
import jp.ralnovio.sinaburocast.entity.NotifyMailSendResult;
import jp.ralnovio.sinaburocast.enumration.ErrorMailStatus.SmtpErrorType;
import jp.ralnovio.sinaburocast.enumration.ErrorMailStatus.SmtpStatusType;
import jp.ralnovio.sinaburocast.service.EnqueteMailSendResultService;
import jp.ralnovio.sinaburocast.service.NotifyMailSendResultService;

import org.apache.log4j.Logger;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * エラーメールチェックバッチ。
 * 戻ってきたエラーメール(バウンス)をPOP3で読み、元の送信をMessage-IDで探して送信結果にエラー内容を記録する。
 */
@Component(instance = InstanceType.SINGLETON)
public class ErrorMailCheckBatchLogic {

	private final Logger logger = Logger.getLogger(getClass());

	/** Message-ID(山括弧込み、MailUtil.sendが返して保存している形) */
	private static final Pattern MESSAGE_ID = Pattern.compile("<[^<>\\s]+>");
	/** 本文中の Message-ID: 行(返送された元メールのヘッダ) */
	private static final Pattern MESSAGE_ID_LINE = Pattern.compile("(?i)Message-ID:\\s*(<[^<>\\s]+>)");
	/** DSN (message/delivery-status) の Status: 行 */
	private static final String DSN_STATUS = "(?im)^\\s*Status:\\s*([245]\\.\\d{1,3}\\.\\d{1,3})";
	/** 本文中の拡張ステータスコード (例: "550 5.1.1 ...") */
	private static final String STATUS_CODE = "(?<![\\d.])([45]\\.\\d{1,3}\\.\\d{1,3})(?![\\d.])";

	/**
	 * Both services are looked up in check for each Message-ID, so a bounce can update rows in
	 * both tables.
	 */
	public EnqueteMailSendResultService enqueteMailSendResultService;
	public NotifyMailSendResultService notifyMailSendResultService;

	/**
	 * バッチ処理のメインメソッド
	 * @param insId 更新者ID
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void errMailCheck(String insId) throws Exception {

		// POP3の接続設定
		String pop3host = PropertyUtil.getProperty("SMTP_HOST");
		// The POP3 server is reached at the SMTP_HOST host, logging in with the bounce mailbox's
		// own user and password.
		String pop3userid = PropertyUtil.getProperty("BOUNCE_MAIL_USER");
		String pop3pass = PropertyUtil.getProperty("BOUNCE_MAIL_PASS");

		Properties props = System.getProperties();
		// getDefaultInstance returns one JVM-wide session, created from the properties given on
		// the first call, so later changes to the system properties may not take effect.
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(PropertyUtil.getBoolean("JAVA_MAIL_DEBUG"));
		Store store = session.getStore("pop3");
		// Connecting before the try means a failed connect leaves no store to close.
		store.connect(pop3host, pop3userid, pop3pass);
		try {
			Folder folder = store.getFolder("INBOX");
			// READ_WRITE is needed for the DELETED flags set below to be kept.
			folder.open(Folder.READ_WRITE);
			try {
				for (Message message : folder.getMessages()) {
					try {
						// A failure on one message is logged and the loop goes on to the next.
						check(message, insId);
					} catch (Exception e) {
						logger.fatal("Error mail check failed ", e);
					}
					// 処理したメールは(照合できなくても)削除する
					message.setFlag(Flags.Flag.DELETED, true);
				}
			} finally {
				// close(true) expunges the flagged messages; with POP3 the deletes reach the
				// server only at this point.
				folder.close(true);
			}
		} finally {
			store.close();
		}
	}

	/**
	 * 1通のエラーメールを分類し、元の送信結果に記録する。
	 */
	private void check(Message message, String insId) throws MessagingException, IOException {
		StringBuilder content = new StringBuilder();
		// LinkedHashSet keeps first-seen order and drops duplicates, so an ID found in both
		// References and the attached original is looked up once.
		Set<String> messageIds = new LinkedHashSet<String>();
		addIds(message.getHeader("In-Reply-To"), messageIds);
		addIds(message.getHeader("References"), messageIds);
		collect(message, content, messageIds);

		String text = content.toString();
		// A DSN Status: line is preferred; otherwise the first 4.x.x or 5.x.x code in the text is
		// used, for example 5.1.1 from "550 5.1.1 User unknown".
		String code = SinaburoUtil.extractRegexString(text, DSN_STATUS, 1);
		if (code == null) {
			code = SinaburoUtil.extractRegexString(text, STATUS_CODE, 1);
		}
		// Only the DSN pattern accepts 2.x.x, so a success notice is recognised only through a
		// Status: line.
		if (code != null && code.startsWith("2.")) {
			// 配信成功通知はエラーではない
			logger.info("Delivery success notification. Ignored. " + messageIds);
			return;
		}
		SmtpErrorType errorType = SmtpErrorType.toEnum(text);
		// code is still null when neither pattern matched, and it is passed to toEnum as it is.
		SmtpStatusType statusType = SmtpStatusType.toEnum(code);

		int count = 0;
		for (String messageId : messageIds) {
			List<EnqueteMailSendResult> enqList = enqueteMailSendResultService.findMailByMessageId(messageId);
			for (EnqueteMailSendResult e : enqList) {
				e.sendResultCd = errorType.getCode();
				e.sendResult = errorType.getMessage();
				e.statusCd = statusType.getCode();
				e.status = statusType.getMessage();
				enqueteMailSendResultService.update(e, insId);
				count++;
			}
			List<NotifyMailSendResult> notifyList = notifyMailSendResultService.findByMessageId(messageId);
			for (NotifyMailSendResult e : notifyList) {
				e.sendResultCd = errorType.getCode();
				e.sendResult = errorType.getMessage();
				e.statusCd = statusType.getCode();
				e.status = statusType.getMessage();
				notifyMailSendResultService.update(e, insId);
				count++;
			}
		}
		// count stays 0 when no stored result has any of the IDs; errMailCheck still deletes the
		// mail.
		if (count == 0) {
			logger.warn("No send result for error mail. Ignored. " + messageIds);
		} else {
			logger.info("Error mail recorded: " + errorType + " " + statusType + " " + messageIds);
		}
	}

	/**
	 * 本文(テキスト部分とDSN部分)を集め、返送された元メールのMessage-IDを拾う。
	 * 返送された元メール(message/rfc822)の本文は分類に使わない。
	 */
	private void collect(Part part, StringBuilder content, Set<String> messageIds)
			throws MessagingException, IOException {
		// Multiparts are walked depth first, so nested report structures reach the branches below.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				collect(multipart.getBodyPart(i), content, messageIds);
			}
		} else if (part.isMimeType("message/rfc822")) {
			Object original = part.getContent();
			if (original instanceof Part) {
				addIds(((Part) original).getHeader("Message-ID"), messageIds);
			}
		} else if (part.isMimeType("text/*") || part.isMimeType("message/*")) {
			Object body = part.getContent();
			String text;
			// Parts whose content is not a String, such as message/delivery-status, are read raw
			// from the stream and decoded as UTF-8.
			if (body instanceof String) {
				text = (String) body;
			} else {
				// message/delivery-status など、文字列にならない部分
				InputStream in = part.getInputStream();
				try {
					text = new String(in.readAllBytes(), "UTF-8");
				} finally {
					in.close();
				}
			}
			// The newline keeps parts apart, so the multiline ^ in DSN_STATUS still matches at the
			// start of each part's lines.
			content.append(text).append("\n");
			// Picks up IDs from originals returned only as header text inside a text part.
			Matcher m = MESSAGE_ID_LINE.matcher(text);
			while (m.find()) {
				messageIds.add(m.group(1));
			}
		}
	}

	/**
	 * headers is null when the header is absent; one header such as References can carry several
	 * bracketed IDs, and every one is added with its brackets.
	 */
	private static void addIds(String[] headers, Set<String> messageIds) {
		if (headers == null) {
			return;
		}
		for (String header : headers) {
			Matcher m = MESSAGE_ID.matcher(header);
			while (m.find()) {
				messageIds.add(m.group());
			}
		}
	}
}
