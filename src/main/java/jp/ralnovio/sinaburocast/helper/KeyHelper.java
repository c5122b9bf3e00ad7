/*
 * Turns plain text into keys that can sit in a URL, and turns such keys back into text. Each
 * encrypt method builds a comma-separated text with encode, which encrypts it with the configured
 * secret through EncryptUtil, Base64-encodes it in the URL-safe alphabet and appends the
 * terminator. Each decrypt method reverses this with decode and hands the text to EnqueteKey or
 * EmailKey, or parses it as an integer.
 */
package jp.ralnovio.sinaburocast.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.ralnovio.sinaburocast.common.util.EncryptUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.vo.EmailKey;
import jp.ralnovio.sinaburocast.vo.EnqueteKey;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.util.Base64;

/**
 * URLに載せるキーの暗号化・復号化ヘルパー<br>
 * 平文をBlowfishで暗号化し、URLセーフなBASE64に末尾の"@"を付けたものをキーとします。
 */
public class KeyHelper {

	/** 暗号鍵(設定 URL_KEY_SECRET) */
	private static final String SECRET = PropertyUtil.getProperty("URL_KEY_SECRET");

	/** キーの終端 */
	private static final String TERMINATOR = "@";

	/**
	 * アンケートURLのキーを作成します。
	 * 平文は"会員ID,アンケートID,有効期限(yyyy-MM-dd HH:mm:ss)"
	 */
	public String encrypt(Integer memberId, int enqueteId, int month, int day, int hour) throws Exception {
		return encode(memberId + "," + enqueteId + "," + expired(month, day, hour));
	}

	/**
	 * アンケートURLのキーを復号化します。
	 */
	public EnqueteKey decrypt(String key) throws Exception {
		return new EnqueteKey(decode(key));
	}

	/**
	 * アンケートIDを暗号化します。
	 */
	public String encryptEnqueteId(Integer enqueteId) throws Exception {
		return encode(String.valueOf(enqueteId));
	}

	/**
	 * 暗号化されたアンケートIDを復号化します。
	 */
	public String decryptEnqueteId(String key) throws Exception {
		// Parsing and re-formatting normalises the decoded text, so "007" comes back as "7", and
		// text that is not a whole number throws NumberFormatException.
		return String.valueOf(Integer.valueOf(decode(key)));
	}

	/**
	 * 会員登録キーを作成します。
	 * 平文は"メールアドレス,有効期限(yyyy-MM-dd HH:mm:ss)"
	 */
	public String encryptEmail(String email, int month, int day, int hour) throws Exception {
		return encode(email + "," + expired(month, day, hour));
	}

	/**
	 * 会員登録キーを復号化します。
	 */
	public EmailKey decryptEmail(String key) throws Exception {
		return new EmailKey(decode(key));
	}

	/**
	 * Adds months, then days, then hours to the current local time, so month=1, day=0, hour=2 at
	 * 10:00 gives 12:00 on the same day next month, clamped to that month's last day when it is
	 * shorter.
	 */
	private String expired(int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, month);
		cal.add(Calendar.DATE, day);
		cal.add(Calendar.HOUR_OF_DAY, hour);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	private String encode(String text) throws Exception {
		// The URL-safe form uses '-' and '_' instead of '+' and '/', and has no '=' padding.
		return Base64.encodeBase64URLSafeString(EncryptUtil.encrypt(SECRET, text)) + TERMINATOR;
	}

	private String decode(String key) throws Exception {
		// removeEnd strips one trailing terminator if present and leaves a key without one
		// unchanged before decoding.
		return EncryptUtil.decrypt(SECRET, Base64.decodeBase64(StringUtils.removeEnd(key, TERMINATOR)));
	}
}
