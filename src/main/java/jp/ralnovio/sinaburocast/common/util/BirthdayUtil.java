/*
 * Works out a whole-year age from a yyyyMMdd string and tests it against the "age.restriction"
 * property.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.seasar.framework.util.StringUtil;

/**
 * BirthdayUtil.java<br>
 * 生年月日を処理するクラス。
 * 
 */
public class BirthdayUtil {

	/**
	 * 年齢を算出する
	 * 
	 * @param birth_day 生年月日
	 * @return int 年齢
	 * @throws ParseException
	 */
	public static int getOld(String birth_day) throws ParseException {
		// Blank input and future dates both yield 0, so they count as under the restriction.
		if (StringUtil.isBlank(birth_day)) return 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(df.parse(birth_day));
		Date now = new Date();
		if (cal.getTime().after(now)) return 0;
		
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		
		String nowYmd = df.format(now);
		
		// Subtracting the yyyyMMdd integers and dividing by 10000 drops the month-day part, so a
		// year counts only once the birthday is reached. A difference of 179999 gives 17, and
		// 180000 gives 18.
		int old = (Integer.parseInt(nowYmd) - Integer.parseInt(birth_day))/10000;
		return old;
	}
	
	/**
	 * 指定した生年月日の年齢が年齢制限未満かチェックする<br>
	 * 年齢制限未満ならtrue, 年齢制限以上ならfalse
	 * 
	 * @param birth_day 生年月日
	 * @return 年齢が制限未満ならtrue（18歳未満など）、制限以上ならfalse（18歳以上など）
	 * @throws ParseException
	 */
	public static boolean isLessAgeRestriction(String birth_day) throws ParseException {
		// The test is strictly less-than, so an age equal to the restriction returns false.
		if (getOld(birth_day) < PropertyUtil.getShort("age.restriction")) {
			return true;
		}
		return false;
	}
}
