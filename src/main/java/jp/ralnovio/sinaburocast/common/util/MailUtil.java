/*
 * Builds and sends plain-text UTF-8 mail through JavaMail. The shorter send overloads fill in the
 * SMTP host, sender, subject and SMTP credentials from PropertyUtil, then hand off to the
 * eight-argument send. The ten-argument send takes address arrays plus a CC string and follows the
 * same steps. Both full versions write host, port and auth settings into the JVM system properties
 * and build a MimeMessage on the default Session. They send through either the static
 * Transport.send or an explicitly connected transport when an auth id is present, and return the
 * message ID; main drives the same path from the command line.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.seasar.framework.util.StringUtil;

/**
 * メールユーティリティクラス
 * 
 *
 */
public class MailUtil
{
	private static final Logger LOGGER = Logger.getLogger(MailUtil.class);
	
	/**
	 * メールを送信する
	 * from関連と件名はプロパティから取得した値を使用
	 * @param to
	 * @param body
	 * @return 送信されたメールのメッセージID
	 * @throws AddressException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public static String send(String to, String body) throws MessagingException, UnsupportedEncodingException{
		
		// All four values come through PropertyUtil.getProperty, so for each key a value in
		// sinaburocast_df wins over one in sinaburocast.
		String smtphost = PropertyUtil.getProperty("SMTP_HOST");
		String from = PropertyUtil.getProperty("DEFAULT_MAIL_FROM_ADDRESS");
		String fromName = PropertyUtil.getProperty("DEFAULT_MAIL_FROM_NAME");
		String subject = PropertyUtil.getProperty("DEFAULT_MAIL_SUBJECT");
		return send(smtphost, from, fromName, to, subject, body);
	}
	
	/**
	 * メールを送信する
	 * from関連はプロパティから取得した値を使用
	 * @param to
	 * @param subject
	 * @param body
	 * @return 送信されたメールのメッセージID
	 * @throws AddressException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public static String send(String to, String subject, String body) throws MessagingException, UnsupportedEncodingException{
		String smtphost = PropertyUtil.getProperty("SMTP_HOST");
		String from = PropertyUtil.getProperty("DEFAULT_MAIL_FROM_ADDRESS");
		String fromName = PropertyUtil.getProperty("DEFAULT_MAIL_FROM_NAME");
		return send(smtphost, from, fromName, to, subject, body);
	}


	/**
	 * Credentials come from DEFAULT_SMTP_AUTH_ID and DEFAULT_SMTP_AUTH_PASS; when the id is null
	 * or empty, nulls are passed so the callee takes its unauthenticated branch.
	 */
	public static String send(String smtphost, String from, String fromName, String to, String subject, String body) throws MessagingException, UnsupportedEncodingException{
		String smtpAuthId = PropertyUtil.getProperty("DEFAULT_SMTP_AUTH_ID");
		String smtpAuthPass = PropertyUtil.getProperty("DEFAULT_SMTP_AUTH_PASS");
		if(StringUtils.isNotEmpty(smtpAuthId)){
			return send(smtphost, from, fromName, to, subject, body, smtpAuthId, smtpAuthPass);
		}
		return send(smtphost, from, fromName, to, subject, body, null,null);
	}
	

	/**
	 * メールを送信する
	 * @param smtphost
	 * @param to
	 * @param from
	 * @param fromName
	 * @param subject
	 * @param body
	 * @return 送信されたメールのメッセージID
	 * @throws AddressException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public static String send(String smtphost, String from, String fromName, String to, String subject, String body, String smtpAuthId, String smtpAuthPass) throws MessagingException, UnsupportedEncodingException {
		String messageId = null;
		// SMTPサーバーを指定 
		Properties props = System.getProperties(); 
		// props is the JVM-wide System properties object itself, so the host, port and auth
		// entries set here remain visible to every later caller in the process.
		props.put("mail.smtp.host", smtphost); 
		// The port is set only when SMTP_PORT is configured; otherwise JavaMail uses its default
		// port.
		if(!StringUtil.isEmpty(PropertyUtil.getProperty("SMTP_PORT"))){
			props.put("mail.smtp.port", PropertyUtil.getProperty("SMTP_PORT"));
		}
		// mail.smtp.auth is only ever switched on here, never back to false, so once set it stays
		// on in the system properties.
		if(smtpAuthId != null && SinaburoUtil.isNotBlankOrSpace(smtpAuthId)){
			props.put("mail.smtp.auth", "true");
		}
		
		//セッション作成 
		Session session = Session.getDefaultInstance(props,null); 
		// Session.getDefaultInstance returns one session shared by the whole JVM, created on the
		// first call, and the message is bound to that shared session.
		MimeMessage mimeMessage = new MimeMessage(session);
		// The sender display name is encoded as UTF-8 so that non-ASCII names survive in the From
		// header.
		mimeMessage.setFrom(new InternetAddress(from, fromName, "UTF-8"));
		// The to string is parsed as an address list, so a comma-separated value yields several
		// recipients, and a malformed value throws AddressException, a MessagingException.
		mimeMessage.setRecipients(Message.RecipientType.TO, to);
		mimeMessage.setSubject(subject, "UTF-8");
		mimeMessage.setText(body, "UTF-8");
		// Forces base64 transfer encoding for the UTF-8 text body.
		mimeMessage.setHeader("Content-Transfer-Encoding", "base64");
		mimeMessage.setSentDate(new Date());
		mimeMessage.getMessageID();
		
		// The guard skips building the log strings when debug is off; when it is on, the full body
		// is logged.
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("from: " + from);
			LOGGER.debug("fromName: " + fromName);
			LOGGER.debug("to: " + to);
			LOGGER.debug("subject: " + subject);
			LOGGER.debug("body:\n" + body);
		}

		// A null or blank id uses the static Transport.send, which opens and closes its own
		// connection; otherwise a transport is connected explicitly with the credentials.
		if((smtpAuthId == null) || (SinaburoUtil.isBlankOrSpace(smtpAuthId))){
			Transport.send(mimeMessage);
			// Transport.send saves the message changes before sending, which fills in the
			// Message-ID header read here.
			messageId = mimeMessage.getMessageID();
		}else{
			Transport transport = session.getTransport("smtp");
			// A null host makes connect use mail.smtp.host from the session properties.
			transport.connect(null, smtpAuthId, smtpAuthPass);
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			messageId = mimeMessage.getMessageID();
			transport.close();
		}
		
		return messageId;
	}
	

	/**
	 * メールを送信する
	 * @param smtphost
	 * @param to
	 * @param from
	 * @param fromName
	 * @param subject
	 * @param body
	 * @return 送信されたメールのメッセージID
	 * @throws AddressException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public static String send(String smtphost, 
								 String from, String fromName, 
								 Address []to, Address[] bcc, String cc,   
								 String subject, String body,
								 String smtpAuthId, String smtpAuthPass) throws MessagingException, UnsupportedEncodingException {
		
		String messageId = null;
		// SMTPサーバーを指定 
		Properties props = System.getProperties(); 
		props.put("mail.smtp.host", smtphost); 
		if(!StringUtil.isEmpty(PropertyUtil.getProperty("SMTP_PORT"))){
			props.put("mail.smtp.port", PropertyUtil.getProperty("SMTP_PORT"));
		}
		
		if(smtpAuthId != null && SinaburoUtil.isNotBlankOrSpace(smtpAuthId)){
			props.put("mail.smtp.auth", "true");
		}
		
		//セッション作成 
		Session session = Session.getDefaultInstance(props,null); 
		MimeMessage mimeMessage = new MimeMessage(session);
		mimeMessage.setFrom(new InternetAddress(from, fromName, "UTF-8"));
		// An empty or null to array is only logged, and sending still proceeds with whatever CC
		// and BCC recipients are set.
		if(to != null && to.length > 0){
			mimeMessage.setRecipients(Message.RecipientType.TO, to);
		}else{
			LOGGER.error("alertMail [to] is null or size 0 .......................................!!");
		}
		
		// CC is taken as a single address string, unlike TO and BCC, which come as arrays.
		if(!SinaburoUtil.isBlankOrSpace(cc)){
			mimeMessage.setRecipients(Message.RecipientType.CC, cc);
		}

		if(bcc != null && bcc.length > 0){
			mimeMessage.setRecipients(Message.RecipientType.BCC, bcc);
		}
		
		mimeMessage.setSubject(subject, "UTF-8");
		mimeMessage.setText(body, "UTF-8");
		mimeMessage.setHeader("Content-Transfer-Encoding", "base64");
		mimeMessage.setSentDate(new Date());
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("from: " + from);
			LOGGER.debug("fromName: " + fromName);
			// Addresses are joined with ';' only for the log, while bcc is logged through the
			// array's own toString rather than its addresses.
			if(to != null){
				String addresslist = "";
				for(Address address : to){
					addresslist += address.toString() + ";";
				}
				LOGGER.debug("to: " + addresslist);
			}
			LOGGER.debug("cc: " + cc);
			LOGGER.debug("bcc: " + bcc);
			LOGGER.debug("subject: " + subject);
			LOGGER.debug("body:\n" + body);
		}

		// Same send branch as the eight-argument overload: static send without credentials,
		// explicit connect with them.
		if((smtpAuthId == null) || (SinaburoUtil.isBlankOrSpace(smtpAuthId))){
			Transport.send(mimeMessage);
			messageId = mimeMessage.getMessageID();
		}else{
			Transport transport = session.getTransport("smtp");
			transport.connect(null, smtpAuthId, smtpAuthPass);
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			messageId = mimeMessage.getMessageID();
			transport.close();
		}
		return messageId;
		
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// Exactly 6 or 8 arguments are accepted, and the usage text lists to before from,
			// matching the order read below.
			if (args.length != 6 && args.length != 8) {
				System.out.println("usage: java -cp .;mail.jar MailUtil <smtphost> <to> <from> <fromName> <subject> <body>");
				System.out.println("usage: java -cp .;mail.jar MailUtil <smtphost> <to> <from> <fromName> <subject> <body> <smtpAuthId> <smtpAuthPass>");
				return;
			}
			String smtphost = args[0];
			String to = args[1];
			String from = args[2];
			String fromName = args[3];
			String subject = args[4];
			String body = args[5];
			String smtpAuthId = args.length == 8 ? args[6] : "";
			String smtpAuthPass = args.length == 8 ? args[7] : "";
			
			// Six arguments go through the overload that reads SMTP credentials from properties;
			// eight arguments use the credentials given on the command line.
			if (args.length == 6) {
				MailUtil.send(smtphost, from, fromName, to, subject, body);
			} else {
				MailUtil.send(smtphost, from, fromName, to, subject, body, smtpAuthId, smtpAuthPass);
			}

		}catch (Exception e){
			// Any failure is only printed, so main never ends with an error status.
			e.printStackTrace();
		}
	}
	
}
