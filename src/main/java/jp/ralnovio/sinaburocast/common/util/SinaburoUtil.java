package jp.ralnovio.sinaburocast.common.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ralnovio.sinaburocast.common.SinaburoConstant.Formats;
import jp.ralnovio.sinaburocast.common.SinaburoConstant.Regex;
import jp.ralnovio.sinaburocast.common.io.FileUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 汎用ユーティリティクラス<br>
 * 日付・文字列・パス・リフレクションなどの小さな処理を集めています。
 *
 */
public class SinaburoUtil {

	/** 1日のミリ秒 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Mail domains of the Japanese mobile carriers; an address on one of these domains or on a
	 * subdomain of one (for example d.vodafone.ne.jp) counts as a mobile address.
	 */
	private static final String[] MOBILE_DOMAINS = {
		"docomo.ne.jp", "ezweb.ne.jp", "softbank.ne.jp", "vodafone.ne.jp",
		"disney.ne.jp", "pdx.ne.jp", "willcom.com", "emnet.ne.jp" };

	/** メールアドレスの形式 */
	private static final Pattern EMAIL = Pattern.compile(
			"[a-zA-Z0-9!#$%&'*+/=?^_`{|}~.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");

	/** 電話番号の形式（ハイフン区切りは任意） */
	private static final Pattern PHONE_NO = Pattern.compile("0[0-9]{1,4}-?[0-9]{1,4}-?[0-9]{3,4}");

	/** IPv4アドレスの形式 */
	private static final Pattern IP4 = Pattern.compile(
			"((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])");

	/**
	 * Unicode characters that Windows-31J cannot encode, mapped to the MS932 characters that
	 * look the same (JIS mapping on the left, Microsoft mapping on the right).
	 */
	private static final char[][] SJIS_MAP = {
		{ '\u301C', '\uFF5E' }, // WAVE DASH -> FULLWIDTH TILDE
		{ '\u2016', '\u2225' }, // DOUBLE VERTICAL LINE -> PARALLEL TO
		{ '\u2212', '\uFF0D' }, // MINUS SIGN -> FULLWIDTH HYPHEN-MINUS
		{ '\u2014', '\u2015' }, // EM DASH -> HORIZONTAL BAR
		{ '\u00A2', '\uFFE0' }, // CENT SIGN
		{ '\u00A3', '\uFFE1' }, // POUND SIGN
		{ '\u00AC', '\uFFE2' }, // NOT SIGN
		{ '\u00A6', '\uFFE4' }, // BROKEN BAR
	};

	// ------------------------------------------------------------------ 日付

	/**
	 * 現在日時を取得する
	 * @return 現在日時
	 */
	public static Timestamp getTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 本日の日付を"yyyyMMdd"形式で取得する
	 * @return 本日の日付
	 */
	public static String getToDayString() {
		return getTimeStringAs(Formats.DATATYPE_DATE_FORMAT_NON_SLASH);
	}

	/**
	 * 現在日時を指定した書式で取得する
	 * @param pattern SimpleDateFormatの書式
	 * @return 書式化した現在日時
	 */
	public static String getTimeStringAs(String pattern) {
		// A new SimpleDateFormat is made for each call because SimpleDateFormat is not
		// thread-safe. It uses the default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 現在日時に月数を加算する
	 * @param month 加算する月数（負数で減算）
	 * @return 加算後の日時
	 */
	public static Timestamp addMonth(int month) {
		return add(Calendar.MONTH, month);
	}

	/**
	 * 現在日時に分数を加算する
	 * @param min 加算する分数（負数で減算）
	 * @return 加算後の日時
	 */
	public static Timestamp addMin(int min) {
		return add(Calendar.MINUTE, min);
	}

	private static Timestamp add(int field, int amount) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add clamps the day when the month is shorter: one month after Jan 31 gives Feb
		// 28, or Feb 29 in a leap year.
		cal.add(field, amount);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * 文字列を日時に変換する<br>
	 * 時・分などは1桁でもよく、日付の区切りは"/"と"-"のどちらでも受け付ける。
	 * @param value 日時文字列
	 * @param pattern 書式（例 "yyyy-MM-dd HH:mm:ss"）
	 * @return 日時、valueが空または日時として解釈できない場合はnull
	 *         (「すぐに配信」のメール登録は空の配信日時" ::00"を渡す)
	 */
	public static Timestamp convertStringToTimestamp(String value, String pattern) {
		// A value such as " ::00" is not blank. It reaches parse, which returns null because no
		// pattern reads it.
		if (StringUtils.isBlank(value)) {
			return null;
		}
		Date date = parse(value, pattern);
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * 日時を指定した書式の文字列に変換する
	 * @param timestamp 日時
	 * @param pattern 書式
	 * @return 書式化した文字列、nullの場合は空文字
	 */
	public static String convertTimestampToString(Timestamp timestamp, String pattern) {
		return format(timestamp, pattern);
	}

	/**
	 * 日時を"yyyy/MM/dd HH:mm:ss"形式の文字列に変換する
	 * @param date 日時
	 * @return 書式化した文字列、nullの場合は空文字
	 */
	public static String dateToString(Date date) {
		return format(date, "yyyy/MM/dd HH:mm:ss");
	}

	/**
	 * 日時を"yyyy/MM/dd"形式の文字列に変換する
	 * @param timestamp 日時
	 * @return 書式化した文字列、nullの場合は空文字
	 */
	public static String dateToString2(Timestamp timestamp) {
		return format(timestamp, Formats.DATATYPE_DATE_FORMAT);
	}

	/**
	 * 画面表示用に日時を"yyyy/MM/dd"形式の文字列に変換する
	 * @param timestamp 日時
	 * @return 書式化した文字列、nullの場合はnull
	 */
	public static String dateDispFormat(Timestamp timestamp) {
		// Unlike convertTimestampToString, null gives null here instead of "".
		if (timestamp == null) {
			return null;
		}
		return format(timestamp, Formats.DATATYPE_DATE_FORMAT);
	}

	private static String format(Date date, String pattern) {
		if (date == null) {
			// Null dates become "" so callers can concatenate without checks.
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "yyyyMMdd"形式の日付を区切り文字付きに変換する（例 20200131 → 2020/01/31）
	 * @param value "yyyyMMdd"形式の日付
	 * @param separator 区切り文字
	 * @return 変換後の文字列、8桁でない場合はそのまま
	 */
	public static String convertStringDateToFormat(String value, String separator) {
		// Only the length is checked, so any 8 characters are split 4/2/2.
		if (value == null || value.length() != 8) {
			return value;
		}
		return value.substring(0, 4) + separator + value.substring(4, 6) + separator + value.substring(6, 8);
	}

	/**
	 * "yyyyMM"形式の年月を区切り文字付きに変換する（例 202001 → 2020/01）
	 * @param value "yyyyMM"形式の年月
	 * @param separator 区切り文字
	 * @return 変換後の文字列、6桁でない場合はそのまま
	 */
	public static String convertStringDateToFormat2(String value, String separator) {
		if (value == null || value.length() != 6) {
			return value;
		}
		return value.substring(0, 4) + separator + value.substring(4, 6);
	}

	/**
	 * 数字だけの日時・時刻を表示形式に変換する<br>
	 * "yyyyMMddHHmmss"(14桁)、"yyyyMMddHHmm"(12桁)は日付を区切り文字、時刻を":"で区切り、
	 * "HHmmss"(6桁)、"HHmm"(4桁)は":"で区切る。
	 * @param value 数字だけの日時・時刻
	 * @param separator 日付の区切り文字
	 * @return 変換後の文字列、上記以外の桁数の場合はそのまま
	 */
	public static String convertStringTimeToFormat(String value, String separator) {
		if (value == null) {
			return null;
		}
		switch (value.length()) {
		case 14:
		case 12:
			// The date part is formatted first, then the remaining 6 or 4 digits go through the
			// time cases. For example, "20200131123456" with "/" gives "2020/01/31 12:34:56".
			return convertStringDateToFormat(value.substring(0, 8), separator) + " "
					+ convertStringTimeToFormat(value.substring(8), separator);
		case 6:
			return value.substring(0, 2) + ":" + value.substring(2, 4) + ":" + value.substring(4, 6);
		case 4:
			return value.substring(0, 2) + ":" + value.substring(2, 4);
		default:
			return value;
		}
	}

	/**
	 * "yyyy/MM/dd"形式の日付を"yyyyMMdd"形式に変換する
	 * @param value "yyyy/MM/dd"形式の日付
	 * @return "yyyyMMdd"形式の日付
	 * @throws ParseException 日付として解釈できない場合
	 */
	public static String dateStrToYYMMDD(String value) throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat(Formats.DATATYPE_DATE_FORMAT);
		// Strict parsing rejects impossible dates such as "2020/02/30" instead of rolling them
		// into March.
		in.setLenient(false);
		Date date = in.parse(value);
		return new SimpleDateFormat(Formats.DATATYPE_DATE_FORMAT_NON_SLASH).format(date);
	}

	/**
	 * 翌日の日付を取得する<br>
	 * 戻り値は引数と同じ区切り（"/"、"-"、区切りなし）の形式。
	 * @param value 日付（"yyyy/MM/dd"、"yyyy-MM-dd"、"yyyyMMdd"）
	 * @return 翌日の日付
	 * @throws IllegalArgumentException 日付として解釈できない場合
	 */
	public static String getNextDay(String value) {
		Date date;
		try {
			date = parseDate(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unparseable date: \"" + value + "\"", e);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);
		// The output keeps the input's separator: "2020-02-28" gives "2020-02-29", and "20201231"
		// gives "20210101".
		String pattern = value.indexOf('/') >= 0 ? Formats.DATATYPE_DATE_FORMAT
				: value.indexOf('-') >= 0 ? "yyyy-MM-dd" : Formats.DATATYPE_DATE_FORMAT_NON_SLASH;
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}

	/**
	 * "yyyy/MM/dd"形式の実在する日付かチェックする
	 * @param value 日付
	 * @return 正しい日付ならtrue
	 */
	public static boolean checkDate(String value) {
		// The regex fixes the shape, and the strict parse then rejects dates that fit the shape
		// but do not exist, such as "2021/02/29".
		if (value == null || !value.matches(Regex.SLASH_DATE)) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat(Formats.DATATYPE_DATE_FORMAT);
		df.setLenient(false);
		try {
			df.parse(value);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 日付が開始日～終了日（両端を含む）の範囲内かチェックする<br>
	 * 開始日・終了日が空の場合、その側はチェックしない。
	 * @param from 開始日
	 * @param to 終了日
	 * @param value チェックする日付
	 * @return 範囲内ならtrue、日付として解釈できない値がある場合はfalse
	 */
	public static boolean dateFromToCheck(String from, String to, String value) {
		try {
			Date target = parseDate(value);
			// Both ends are inclusive because before and after are false for equal dates.
			if (StringUtils.isNotBlank(from) && target.before(parseDate(from))) {
				return false;
			}
			if (StringUtils.isNotBlank(to) && target.after(parseDate(to))) {
				return false;
			}
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 2つの日付の差（日数）を取得する
	 * @param to 終了日
	 * @param from 開始日
	 * @return 終了日 - 開始日 の日数（終了日が前なら負数）
	 * @throws ParseException 日付として解釈できない場合
	 */
	public static long differenceDays(String to, String from) throws ParseException {
		long diff = parseDate(to).getTime() - parseDate(from).getTime();
		// Rounding absorbs days that are not exactly 24 hours long in the default time zone. For
		// example, "20200310" minus "20200301" gives 9.
		return Math.round((double) diff / DAY_MILLIS);
	}

	/**
	 * 文字列の日時と現在日時を比較する
	 * @param value 日時文字列
	 * @param pattern 書式
	 * @return 現在より後なら1、同じなら0、前または解釈できない場合は-1
	 */
	public static int strDateCompare(String value, String pattern) {
		if (StringUtils.isBlank(value)) {
			return -1;
		}
		Date date = parse(value, pattern);
		if (date == null) {
			return -1;
		}
		int result = date.compareTo(new Date());
		// compareTo may return any sign-bearing int, so it is narrowed to -1, 0 or 1.
		return result > 0 ? 1 : result < 0 ? -1 : 0;
	}

	/**
	 * 生年月日から年齢を取得する
	 * @param birthday 生年月日（"yyyyMMdd"）
	 * @return 年齢
	 * @throws ParseException 生年月日として解釈できない場合
	 */
	public static int getAge(String birthday) throws ParseException {
		return BirthdayUtil.getOld(birthday);
	}

	/**
	 * 日付を取得する
	 * @param year 年
	 * @param month 月（1～12）
	 * @param day 日
	 * @return 指定日の0時0分0秒
	 */
	public static Timestamp getDate(int year, int month, int day) {
		return getDate(year, month, day, 0, 0, 0);
	}

	/**
	 * 日時を取得する
	 * @param year 年
	 * @param month 月（1～12）
	 * @param day 日
	 * @param hour 時
	 * @param minute 分
	 * @param second 秒
	 * @return 指定日時
	 */
	public static Timestamp getDate(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// clear resets milliseconds and every other field, so the result does not carry parts of
		// the current time.
		cal.clear();
		// Calendar months are zero-based. The lenient default Calendar rolls out-of-range values
		// over, so month 13 becomes January of the next year.
		cal.set(year, month - 1, day, hour, minute, second);
		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Parses a date given as "yyyy/MM/dd", "yyyy-MM-dd" or "yyyyMMdd", rejecting dates that do
	 * not exist.
	 */
	private static Date parseDate(String value) throws ParseException {
		if (value == null) {
			throw new ParseException("date is null", 0);
		}
		String v = value.trim();
		// Exactly 8 digits selects yyyyMMdd. Anything else is read as yyyy/MM/dd after "-" becomes
		// "/", so "2020-01-31" also parses.
		String pattern = v.matches("[0-9]{8}") ? Formats.DATATYPE_DATE_FORMAT_NON_SLASH : Formats.DATATYPE_DATE_FORMAT;
		Date date = parseStrict(v.replace('-', '/'), pattern);
		if (date == null) {
			throw new ParseException("Unparseable date: \"" + value + "\"", 0);
		}
		return date;
	}

	/**
	 * Parses the whole value with the pattern; when that fails, retries with the date
	 * separators "-" and "/" of the pattern swapped. Returns null when nothing fits.
	 */
	private static Date parse(String value, String pattern) {
		String v = value.trim();
		Date date = parseStrict(v, pattern);
		// With "yyyy-MM-dd HH:mm:ss", "2020/01/31 12:00:00" is accepted by this fallback. The
		// reverse swap below does the same for "/" patterns.
		if (date == null && pattern.indexOf('-') >= 0) {
			date = parseStrict(v, pattern.replace('-', '/'));
		}
		if (date == null && pattern.indexOf('/') >= 0) {
			date = parseStrict(v, pattern.replace('/', '-'));
		}
		return date;
	}

	private static Date parseStrict(String value, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = df.parse(value, pos);
		// Requiring the parse position to reach the end rejects trailing text such as
		// "2020/01/31x". Numeric fields still accept fewer digits, so "9:05" reads with HH:mm.
		if (date == null || pos.getIndex() != value.length()) {
			return null;
		}
		return date;
	}

	// ------------------------------------------------------------------ 文字列

	/**
	 * nullを空文字に変換する
	 * @param obj 対象
	 * @return 文字列、nullの場合は空文字
	 */
	public static String nvl(Object obj) {
		return nvl(obj, "");
	}

	/**
	 * nullを既定値に変換する
	 * @param obj 対象
	 * @param defaultValue nullの場合の値
	 * @return 文字列、nullの場合は既定値
	 */
	public static String nvl(Object obj, String defaultValue) {
		return obj == null ? defaultValue : obj.toString();
	}

	/**
	 * 0を既定値に変換する
	 * @param value 値
	 * @param defaultValue 0の場合の値
	 * @return 値、0の場合は既定値
	 */
	public static long zvl(long value, long defaultValue) {
		return value == 0 ? defaultValue : value;
	}

	/**
	 * 空文字をnullに変換する
	 * @param value 文字列
	 * @return 空文字の場合はnull、それ以外はそのまま
	 */
	public static String toNull(String value) {
		// Only the empty string becomes null; whitespace-only strings such as " " are returned as
		// they are.
		return StringUtils.isEmpty(value) ? null : value;
	}

	/**
	 * null、空文字、空白（全角スペースを含む）だけの文字列かチェックする
	 * @param value 文字列
	 * @return 空ならtrue
	 */
	public static boolean isBlankOrSpace(String value) {
		// Character.isWhitespace, used by isBlank, also covers the full-width space U+3000.
		return StringUtils.isBlank(value);
	}

	/**
	 * isBlankOrSpaceの否定
	 * @param value 文字列
	 * @return 空でなければtrue
	 */
	public static boolean isNotBlankOrSpace(String value) {
		return !isBlankOrSpace(value);
	}

	/**
	 * 配列が空でないかチェックする
	 * @param array 配列
	 * @return 要素が1つ以上あればtrue
	 */
	public static boolean isNotEmpty(Object[] array) {
		return array != null && array.length > 0;
	}

	/**
	 * Integerをintに変換する
	 * @param value 値
	 * @return 値、nullの場合は0
	 */
	public static int parseInt(Integer value) {
		return value == null ? 0 : value.intValue();
	}

	/**
	 * 文字列をshortに変換する
	 * @param value 文字列
	 * @return 値、nullや範囲外など変換できない場合は0
	 */
	public static short toShort(String value) {
		if (value == null) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed. Out-of-range input such as "40000" throws
			// NumberFormatException and gives 0.
			return Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 値が候補のいずれかと等しいかチェックする
	 * @param value 値
	 * @param candidates 候補
	 * @return いずれかと等しければtrue、値がnullの場合はfalse
	 */
	public static boolean contain(Integer value, int... candidates) {
		if (value == null || candidates == null) {
			return false;
		}
		for (int candidate : candidates) {
			if (value.intValue() == candidate) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 文字列が候補のいずれかと等しいかチェックする
	 * @param value 文字列
	 * @param candidates 候補
	 * @return いずれかと等しければtrue
	 */
	public static boolean equalsAny(String value, String[] candidates) {
		if (candidates == null) {
			return false;
		}
		for (String candidate : candidates) {
			if (StringUtils.equals(value, candidate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 値にビットがすべて立っているかチェックする
	 * @param value 値
	 * @param bit ビット
	 * @return すべて立っていればtrue
	 */
	public static boolean include(long value, long bit) {
		// Every bit of the mask must be set: include(5, 4) is true, include(5, 6) is false. A mask
		// of 0 is always true.
		return (value & bit) == bit;
	}

	/**
	 * 値のビットを立てる、または落とす
	 * @param value 値
	 * @param bit ビット
	 * @param on trueで立てる、falseで落とす
	 * @return 変更後の値
	 */
	public static long mergeBitValue(long value, long bit, boolean on) {
		return on ? value | bit : value & ~bit;
	}

	/**
	 * 最初の空でない文字列を取得する
	 * @param values 文字列の配列
	 * @return 最初の空でない文字列、無い場合は空文字
	 */
	public static String getFirstNoBlank(String[] values) {
		if (values != null) {
			for (String value : values) {
				if (StringUtils.isNotBlank(value)) {
					return value;
				}
			}
		}
		return "";
	}

	/**
	 * 空でない文字列の数を取得する
	 * @param values 文字列の配列
	 * @return 空でない文字列の数
	 */
	public static long getNoBlankCount(String[] values) {
		long count = 0;
		if (values != null) {
			for (String value : values) {
				if (StringUtils.isNotBlank(value)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 空でない要素だけを区切り文字で連結する
	 * @param separator 区切り文字（nullは空文字）
	 * @param values 要素
	 * @return 連結した文字列
	 */
	public static String joinAllNoBlank(String separator, Object[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				// Null and blank elements are skipped before the separator is added, so ["a", "",
				// "b"] with "," gives "a,b" without a doubled separator.
				if (value == null || StringUtils.isBlank(value.toString())) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(nvl(separator));
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * 空でない文字列の前に文字列を付ける
	 * @param value 文字列
	 * @param prefix 前に付ける文字列
	 * @return prefix + value、valueが空の場合は空文字
	 */
	public static String prepend(String value, String prefix) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		return nvl(prefix) + value;
	}

	/**
	 * 0埋めする（例 "9", 2 → "09"）
	 * @param value 文字列
	 * @param length 桁数
	 * @return 0埋めした文字列、valueが空の場合は空文字
	 */
	public static String LeftPadZero(String value, int length) {
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		// leftPad never truncates: "123" with length 2 stays "123".
		return StringUtils.leftPad(value, length, '0');
	}

	/**
	 * 数値を指定文字で左埋めする（例 12, 4, "0" → "0012"）
	 * @param value 数値
	 * @param length 桁数
	 * @param pad 埋める文字
	 * @return 左埋めした文字列
	 */
	public static String leftPad(long value, int length, String pad) {
		// The sign is padded like a digit: -5, 4, "0" gives "00-5".
		return StringUtils.leftPad(String.valueOf(value), length, pad);
	}

	/**
	 * 文字列を省略する<br>
	 * 最大長を超える場合は末尾を"..."にして最大長に収める。
	 * @param value 文字列
	 * @param maxLength 最大長（3以上）
	 * @return 省略した文字列、nullの場合は空文字
	 * @throws IllegalArgumentException 最大長が3未満の場合
	 */
	public static String getBrief(String value, int maxLength) {
		if (maxLength < 3) {
			throw new IllegalArgumentException("maxLength must be 3 or more: " + maxLength);
		}
		String str = nvl(value);
		if (str.length() <= maxLength) {
			return str;
		}
		// The result is exactly maxLength long: "abcdefgh" with 6 gives "abc...".
		return str.substring(0, maxLength - 3) + "...";
	}

	/**
	 * 2つの文字列を連結して最大長に収める<br>
	 * 前半が最大長の半分に収まれば後半を、後半が残りに収まれば前半を省略し、
	 * どちらも収まらなければ半分ずつに分けてそれぞれ省略する（省略は getBrief と同じ）。
	 * @param former 前半の文字列
	 * @param latter 後半の文字列
	 * @param maxLength 最大長（6以上）
	 * @return 連結・省略した文字列
	 * @throws IllegalArgumentException 最大長が6未満の場合
	 */
	public static String getBrief2(String former, String latter, int maxLength) {
		if (maxLength < 6) {
			throw new IllegalArgumentException("maxLength must be 6 or more: " + maxLength);
		}
		String f = nvl(former);
		String l = nvl(latter);
		if (f.length() + l.length() <= maxLength) {
			return f + l;
		}
		// With maxLength 10, half is 5. A latter part longer than 5 gets 10 minus the former's
		// length, and when both are long each gets 5. The minimum of 6 keeps both halves at 3 or
		// more, as getBrief requires. For an odd maxLength the latter part gets the extra
		// character.
		int half = maxLength / 2;
		if (f.length() <= half) {
			return f + getBrief(l, maxLength - f.length());
		}
		if (l.length() <= maxLength - half) {
			return getBrief(f, maxLength - l.length()) + l;
		}
		return getBrief(f, half) + getBrief(l, maxLength - half);
	}

	/**
	 * 単語の区切り（空白）で改行を入れる<br>
	 * 1行は空白を除いて最大幅まで、区切りの空白は行末に残す。最大幅より長い単語はそのまま1行にする。
	 * @param value 文字列
	 * @param width 1行の最大幅（0以下なら改行しない）
	 * @param lineSeparator 改行文字
	 * @return 改行を入れた文字列、nullの場合は空文字
	 */
	public static String wrapLine(String value, int width, String lineSeparator) {
		if (value == null) {
			return "";
		}
		if (width <= 0 || StringUtils.isEmpty(lineSeparator)) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		int lineLength = 0;
		// Each token is one word with the whitespace around it.
		Matcher m = Pattern.compile("\\s*\\S+\\s*").matcher(value);
		while (m.find()) {
			String token = m.group();
			// Trailing whitespace is left out of the width check, so a word that ends exactly at
			// the width stays on the line.
			int wordEnd = StringUtils.stripEnd(token, null).length();
			// The check is skipped on an empty line, so a word longer than the width is placed
			// alone instead of producing an empty line.
			if (lineLength > 0 && lineLength + wordEnd > width) {
				sb.append(lineSeparator);
				lineLength = 0;
			}
			sb.append(token);
			int lastBreak = Math.max(token.lastIndexOf('\n'), token.lastIndexOf('\r'));
			// a line break already in the text starts a new line
			lineLength = lastBreak >= 0 ? token.length() - lastBreak - 1 : lineLength + token.length();
		}
		// Input with no non-space characters yields no tokens and is returned unchanged.
		if (sb.length() == 0) {
			return value;
		}
		return sb.toString();
	}

	/**
	 * 単語を考慮せず一定の文字数ごとに改行を入れる<br>
	 * 先頭行だけは幅+1文字になる（インデックスが幅の倍数の文字の後で改行する）。
	 * @param value 文字列
	 * @param width 幅（0以下なら改行しない）
	 * @param lineSeparator 改行文字
	 * @return 改行を入れた文字列、nullの場合は空文字
	 */
	public static String wrapLineNoWord(String value, int width, String lineSeparator) {
		if (value == null) {
			return "";
		}
		if (width <= 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			sb.append(value.charAt(i));
			// Width 3 turns "abcdefgh" into "abcd", "efg", "h". No separator is added after the
			// last character.
			if (i > 0 && i % width == 0 && i < value.length() - 1) {
				sb.append(nvl(lineSeparator));
			}
		}
		return sb.toString();
	}

	/**
	 * 全角（2バイト）文字を含むかチェックする<br>
	 * ASCIIと半角カナ以外を全角とみなす。
	 * @param value 文字列
	 * @return 全角文字を含めばtrue
	 */
	public static boolean hasDoubleByte(String value) {
		if (value == null) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// U+FF61 to U+FF9F is the half-width katakana block. Any other character above ASCII
			// counts, including Latin-1 letters such as "é".
			if (c > '\u007F' && (c < '\uFF61' || c > '\uFF9F')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SQLのLIKE検索用のパターンを作成する<br>
	 * "\"、"%"、"_"を"\"でエスケープし、前後を"%"で囲む。
	 * @param value 検索文字列
	 * @return パターン、null・空文字の場合はそのまま
	 */
	public static String makeLikePattern(String value) {
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		// The backslash is escaped first, so the backslashes added before "%" and "_" are not
		// doubled. For example, "50%_a" gives "%50\%\_a%".
		String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return "%" + escaped + "%";
	}

	/**
	 * 正規表現に最初に一致した部分のグループを取得する
	 * @param value 文字列
	 * @param regex 正規表現
	 * @param group グループ番号
	 * @return 一致したグループ、一致しない場合はnull
	 */
	public static String extractRegexString(String value, String regex, int group) {
		if (value == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(value);
		// m.group returns null when the group exists but took no part in the first match.
		return m.find() ? m.group(group) : null;
	}

	/**
	 * 正規表現に一致したすべての部分から、指定したグループを取得する
	 * @param value 文字列
	 * @param regex 正規表現
	 * @param groups グループ番号
	 * @return 一致ごとのグループのリスト
	 */
	public static List<List<String>> extractRegexString(String value, String regex, int[] groups) {
		List<List<String>> result = new ArrayList<List<String>>();
		if (value == null) {
			return result;
		}
		Matcher m = Pattern.compile(regex).matcher(value);
		while (m.find()) {
			List<String> matched = new ArrayList<String>();
			for (int group : groups) {
				matched.add(m.group(group));
			}
			result.add(matched);
		}
		return result;
	}

	/**
	 * Windows-31Jで出力できない文字を、同じ見た目のMS932の文字に置き換える（～、∥、－など）
	 * @param value 文字列
	 * @return 置き換えた文字列
	 */
	public static String toSJIS(String value) {
		if (value == null) {
			return null;
		}
		String result = value;
		for (char[] pair : SJIS_MAP) {
			// No replacement character appears on the left side of a later pair, so the order of
			// the pairs does not change the result.
			result = result.replace(pair[0], pair[1]);
		}
		return result;
	}

	/**
	 * タブ区切りの各項目をダブルクォートで囲む（例 a\tb\r\n → "a"\t"b"\r\n）<br>
	 * 改行（\r\n、\n、\r）は保持し、空行は囲まない。
	 * @param value タブ区切りの文字列
	 * @return 囲んだ文字列
	 */
	public static String addDoubleStr(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// "\r\n" is tried before "\n" and "\r", so a CRLF counts as one line end. "\z" lets a last
		// line without a terminator match.
		Matcher m = Pattern.compile("([^\\r\\n]*)(\\r\\n|\\n|\\r|\\z)").matcher(value);
		while (m.find()) {
			String line = m.group(1);
			if (line.length() > 0) {
				sb.append('"').append(line.replace("\t", "\"\t\"")).append('"');
			}
			sb.append(m.group(2));
			// Once a match reaches the end, "\z" would match empty again, so the loop stops. An
			// empty input gives "".
			if (m.end() == value.length()) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * 文字列のMD5ハッシュを取得する
	 * @param value 文字列
	 * @return 32桁の16進数（大文字、EncryptUtil.crypt）、nullの場合はnull
	 */
	public static String toMd5Hash(String value) {
		return value == null ? null : EncryptUtil.crypt(value);
	}

	/**
	 * バイト数を単位付きで表示する（1024単位、例 1224 → "1.2 KB"）
	 * @param size バイト数
	 * @return 単位付きの文字列
	 */
	public static String formatByte(long size) {
		return formatUnit(size, 1024, new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" });
	}

	/**
	 * ディスク容量を単位付きで表示する（1000単位、例 1000000 → "1 MB"）
	 * @param volume バイト数
	 * @return 単位付きの文字列、nullの場合は空文字
	 */
	public static String calculateDiskVolume(Long volume) {
		if (volume == null) {
			return "";
		}
		return formatUnit(volume.longValue(), 1000, new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" });
	}

	private static String formatUnit(long size, int base, String[] units) {
		double value = size;
		int unit = 0;
		// Units stop at EB, which covers Long.MAX_VALUE (about 8 EB). Math.abs lets negative sizes
		// scale too.
		while (Math.abs(value) >= base && unit < units.length - 1) {
			value /= base;
			unit++;
		}
		// One decimal with grouping: 1224 gives "1.2 KB", and 1023 with base 1024 gives "1,023 B".
		return new DecimalFormat("#,##0.#").format(value) + " " + units[unit];
	}

	// ------------------------------------------------------------------ チェック

	/**
	 * メールアドレスの形式かチェックする
	 * @param value メールアドレス
	 * @return 正しい形式ならtrue
	 */
	public static boolean emailCheck(String value) {
		// matches requires the whole string to fit, and the domain needs at least one dot.
		return value != null && EMAIL.matcher(value).matches();
	}

	/**
	 * 携帯キャリアのメールアドレスかチェックする
	 * @param value メールアドレス
	 * @return 携帯キャリアのドメインならtrue
	 */
	public static boolean mobileAddressCheck(String value) {
		if (value == null) {
			return false;
		}
		int at = value.lastIndexOf('@');
		// Rejects a missing "@" and an empty local part.
		if (at <= 0) {
			return false;
		}
		// Lowercasing uses Locale.ENGLISH so case rules of the default locale cannot change
		// letters such as "i".
		String domain = value.substring(at + 1).trim().toLowerCase(Locale.ENGLISH);
		for (String mobile : MOBILE_DOMAINS) {
			// The "." prefix stops "xdocomo.ne.jp" from matching "docomo.ne.jp".
			if (domain.equals(mobile) || domain.endsWith("." + mobile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 接続元IPアドレスが許可されているかチェックする<br>
	 * 許可リストの要素は完全なアドレス、または先頭の3群（例 "192.168.1"）で、3群の場合は同じネットワークを許可する。
	 * @param ip 接続元IPアドレス
	 * @param allowedList 許可リスト
	 * @return 許可されていればtrue
	 */
	public static boolean isAllowedSrc(String ip, List<String> allowedList) {
		if (StringUtils.isBlank(ip) || allowedList == null) {
			return false;
		}
		String target = ip.trim();
		for (String allowed : allowedList) {
			if (StringUtils.isBlank(allowed)) {
				continue;
			}
			// A trailing dot is dropped, so "192.168.1." behaves like "192.168.1".
			String src = StringUtils.removeEnd(allowed.trim(), ".");
			if (target.equals(src)) {
				return true;
			}
			if (StringUtils.countMatches(src, ".") == 2 && target.startsWith(src + ".")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * IPv4アドレスの形式かチェックする
	 * @param value 文字列
	 * @return 正しい形式ならtrue
	 */
	public static boolean isIp4Address(String value) {
		return value != null && IP4.matcher(value).matches();
	}

	/**
	 * 16進数の文字列かチェックする
	 * @param value 文字列
	 * @return 16進数ならtrue
	 */
	public static boolean isHex(String value) {
		return matches(value, "[0-9a-fA-F]+");
	}

	/**
	 * 半角数字だけかチェックする
	 * @param value 文字列
	 * @return 半角数字だけならtrue
	 */
	public static boolean isHanaku09(String value) {
		return matches(value, Regex.HANKAKU_09);
	}

	/**
	 * 半角英数字だけかチェックする
	 * @param value 文字列
	 * @return 半角英数字だけならtrue
	 */
	public static boolean isHanakuE09(String value) {
		return matches(value, Regex.HANKAKU_E09);
	}

	/**
	 * 全角カタカナだけかチェックする
	 * @param value 文字列
	 * @return 全角カタカナだけならtrue
	 */
	public static boolean isZenkakuKana(String value) {
		return matches(value, Regex.ZENKAKU_KANA);
	}

	/**
	 * 全角文字だけかチェックする
	 * @param value 文字列
	 * @return 全角文字だけならtrue
	 */
	public static boolean isZenkaku(String value) {
		return matches(value, Regex.ZENKAKU);
	}

	/**
	 * 郵便番号（ハイフン無し7桁）かチェックする
	 * @param value 文字列
	 * @return 郵便番号ならtrue
	 */
	public static boolean isPostNo(String value) {
		return matches(value, Regex.POSTNO);
	}

	/**
	 * 電話番号（0始まり10～11桁、ハイフン区切りは任意）かチェックする
	 * @param value 文字列
	 * @return 電話番号ならtrue
	 */
	public static boolean isPhoneNo(String value) {
		if (value == null || !PHONE_NO.matcher(value).matches()) {
			return false;
		}
		// The regex alone accepts 6 to 13 digits, so the count narrows it. For example,
		// "03-1234-5678" has 10 digits.
		int digits = value.replace("-", "").length();
		return digits == 10 || digits == 11;
	}

	private static boolean matches(String value, String regex) {
		// String.matches needs the whole value to match, not a part of it.
		return value != null && value.matches(regex);
	}

	// ------------------------------------------------------------------ パス・ファイル

	/**
	 * パスからファイル名を取得する（区切りは"/"と"\"）
	 * @param path パス
	 * @return ファイル名、nullの場合はnull
	 */
	public static String getFileName(String path) {
		return FilenameUtils.getName(path);
	}

	/**
	 * パスから拡張子を除いたファイル名を取得する
	 * @param path パス
	 * @return 拡張子を除いたファイル名、nullの場合はnull
	 */
	public static String getFilenameWithoutExt(String path) {
		return FilenameUtils.getBaseName(path);
	}

	/**
	 * パスから親ディレクトリのパスを取得する
	 * @param path パス
	 * @return 親ディレクトリのパス（末尾の区切り無し）、無い場合は空文字
	 */
	public static String getParentPath(String path) {
		// A null path gives null, which nvl turns into "".
		return nvl(FilenameUtils.getFullPathNoEndSeparator(path));
	}

	/**
	 * ファイル名から拡張子を取得する（例 "hoge.txt" → "txt"）
	 * @param fileName ファイル名
	 * @return 拡張子(2文字以上)、無い場合は空文字
	 */
	public static String getExtension(String fileName) {
		String ext = nvl(FilenameUtils.getExtension(fileName));
		// Single-character extensions are dropped: "a.c" gives "".
		return ext.length() > 1 ? ext : "";
	}

	/**
	 * スラッシュを含むかチェックする
	 * @param value 文字列
	 * @return "/"を含めばtrue
	 */
	public static boolean hasSlash(String value) {
		return value != null && value.indexOf('/') >= 0;
	}

	/**
	 * カレントディレクトリのパスを取得する
	 * @return カレントディレクトリのパス
	 */
	public static String getCurrentDirectory() {
		return FileUtil.getCurrentPath();
	}

	/**
	 * ファイルに上書きで書き込む
	 * @param path パス
	 * @param content 内容
	 * @param charset 文字コード（空はUTF-8）
	 * @throws IOException
	 */
	public static void writeFile(String path, String content, String charset) throws IOException {
		FileUtil.writeFile(path, content, charset, false);
	}

	/**
	 * Cygwinのパスを Windowsのパスに変換する（区切りは"/"）
	 * @param path パス（"/cygdrive/c/..."）
	 * @param withDrive trueならドライブ名（"c:"）を付け、falseなら付けない
	 * @return 変換したパス
	 */
	public static String cygwinToWin(String path, boolean withDrive) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		// "/cygdrive/D/work" gives "d:/work", or "/work" without the drive. "/cygdrive/c" alone
		// gives "c:/" or "/".
		Matcher m = Pattern.compile("^/cygdrive/([a-zA-Z])(/.*)?$").matcher(p);
		if (!m.matches()) {
			return p;
		}
		String rest = StringUtils.defaultIfEmpty(m.group(2), "/");
		return withDrive ? m.group(1).toLowerCase(Locale.ENGLISH) + ":" + rest : rest;
	}

	/**
	 * WindowsのパスをCygwinのパスに変換する<br>
	 * ドライブ名の無い絶対パスはCドライブとみなす。
	 * @param path パス（"c:/..."、"c:\..."）
	 * @return 変換したパス（"/cygdrive/c/..."）
	 */
	public static String winToCygwin(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		// A path already in Cygwin form is returned with only its separators changed.
		if (p.startsWith("/cygdrive/")) {
			return p;
		}
		Matcher m = Pattern.compile("^([a-zA-Z]):(.*)$").matcher(p);
		if (m.matches()) {
			// A drive-relative path such as "c:foo" gets a leading "/", giving "/cygdrive/c/foo".
			String rest = m.group(2).startsWith("/") ? m.group(2) : "/" + m.group(2);
			return "/cygdrive/" + m.group(1).toLowerCase(Locale.ENGLISH) + rest;
		}
		if (p.startsWith("/")) {
			return "/cygdrive/c" + p;
		}
		return p;
	}

	/**
	 * パスをLinux形式（区切り"/"、ドライブ名無し）に変換する
	 * @param path パス
	 * @return 変換したパス
	 */
	public static String toLinuxPath(String path) {
		if (path == null) {
			return null;
		}
		// Only a leading drive letter is removed: "C:\a\b" gives "/a/b".
		return path.replace('\\', '/').replaceFirst("^[a-zA-Z]:", "");
	}

	/**
	 * パスの区切りを"\"に変換する
	 * @param path パス
	 * @return 変換したパス
	 */
	public static String toWinPath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('/', '\\');
	}

	// ------------------------------------------------------------------ リフレクション

	/**
	 * 呼び出し元の呼び出し元のクラス名を取得する
	 * @return クラス名
	 */
	public static String getCaller() {
		// [0] this method, [1] its caller, [2] the caller's caller
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 2 ? stack[2].getClassName() : null;
	}

	/**
	 * 呼び出し履歴のクラス名を取得する
	 * @param depth 0でこのクラス、1で呼び出し元、2でその呼び出し元
	 * @return クラス名、履歴より深い場合はnull
	 */
	public static String getCaller(int depth) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// A negative depth, or one deeper than the stack, returns null instead of throwing.
		return depth >= 0 && depth < stack.length ? stack[depth].getClassName() : null;
	}

	/**
	 * フィールドを取得する（private、スーパークラスのフィールドも対象）
	 * @param obj オブジェクト
	 * @param name フィールド名
	 * @return フィールド、無い場合はnull
	 */
	public static Field getField(Object obj, String name) {
		if (obj == null || name == null) {
			return null;
		}
		// The search starts at the runtime class and goes up, so a subclass field hides a
		// superclass field of the same name.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// Made accessible so private fields can be read and written through the returned
				// Field.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// スーパークラスを探す
			}
		}
		return null;
	}

	/**
	 * フィールドの値を取得する
	 * @param obj オブジェクト
	 * @param name フィールド名
	 * @return 値
	 * @throws IllegalArgumentException フィールドが無い場合
	 */
	public static Object getFieldValue(Object obj, String name) {
		return getFieldValue(obj, requireField(obj, name));
	}

	/**
	 * フィールドの値を取得する
	 * @param obj オブジェクト
	 * @param field フィールド
	 * @return 値
	 * @throws IllegalArgumentException フィールドがnullの場合
	 */
	public static Object getFieldValue(Object obj, Field field) {
		if (field == null) {
			throw new IllegalArgumentException("field is null");
		}
		try {
			field.setAccessible(true);
			// For a static field, Field.get ignores obj, so obj may then be null.
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * フィールドに値を設定する（private、finalのフィールドも対象）
	 * @param obj オブジェクト
	 * @param name フィールド名
	 * @param value 値
	 * @throws IllegalArgumentException フィールドが無い場合
	 */
	public static void setField(Object obj, String name, Object value) {
		Field field = requireField(obj, name);
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field requireField(Object obj, String name) {
		Field field = getField(obj, name);
		if (field == null) {
			throw new IllegalArgumentException("No such field: " + name);
		}
		return field;
	}
}
