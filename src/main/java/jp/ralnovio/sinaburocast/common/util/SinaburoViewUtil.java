/*
 * Builds the HTML and text that views display: a pager list of page links, a red-wrapped message,
 * a file streamed to an output, and message-resource lookups. makePagingLink reads PAGELINK_LIMIT
 * through PropertyUtil and returns a "<ul class='pageNav01'>" block. The message methods read the
 * "application" bundle. Each lookup uses the Japanese locale from getLocale, except
 * getMessageABVAPI, which takes a language. The devMode property decides whether messages come
 * from a freshly built S2PropertyMessageResources or from MessageResourcesUtil.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Locale;

import jp.ralnovio.sinaburocast.common.exception.SystemException;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.MessageResources;
import org.seasar.framework.util.InputStreamUtil;
import org.seasar.framework.util.OutputStreamUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.util.MessageResourcesUtil;
import org.seasar.struts.util.S2PropertyMessageResources;
import org.seasar.struts.util.S2PropertyMessageResourcesFactory;

/**
 * View用ユーティリティクラス.
 */
public class SinaburoViewUtil {

	/** HTMLタグ */
	private static final String HTML_FORMAT_HREF = "<li><a href='%s'>%s</a></li>";

	/** HTMLタグ */
	private static final String HTML_FORMAT_SPAN = "<span>%s</span>";

	/** HTMLタグ */
	private static final String HTML_CURRENT_PAGE_FORMAT = "<li><span><B><font  color='red'>%d</font></B></span></li>";

	/** 「前」 */
	private static final String BACK = "&laquo; 前";

	/** 「次」 */
	private static final String NEXT = "次 &raquo;";

	/** 「&nbsp;」 */
	private static final String HNKK_BLNK = "&nbsp;";

	/**
	 * ページングリンクを作成する。<br>
	 * 
	 * @param currentPageNo 現在ページNO
	 * @param totalPageCount ページ総数
	 * @param linkUrl URL
	 * @param param パラメータ
	 * @param urlPath リンク先パス
	 * @return 作成されたリンク
	 */
	public static String makePagingLink(int currentPageNo, int totalPageCount,
			String linkUrl, String param, String urlPath) {
		// A blank param becomes "", so later checks only need to test for emptiness.
		if (StringUtil.isBlank(param)) {
			param = "";
		}

		// Clamps the page into the range 1..totalPageCount. For example, 0 becomes 1 and 25 with
		// 20 pages becomes 20.
		if (currentPageNo < 1) {
			currentPageNo = 1;
		} else if (currentPageNo > totalPageCount) {
			currentPageNo = totalPageCount;
		}

		// リンク表示最大数取得
		int pageLinkMax = PropertyUtil.getInt("PAGELINK_LIMIT");

		// 0を指定した場合、ページングリンクを表示させない。
		if (pageLinkMax == 0) {
			// A PAGELINK_LIMIT of 0 switches paging off, even before the previous-page link is
			// built.
			return "";
		}

		// リンクURLにパラメータが含まれている場合、"?"ではなく"&"を設定する
		String paramSeparator = linkUrl.contains("?") ? "&" : "?";
		StringBuilder sb = new StringBuilder();

		// 先頭以外の場合
		if (1 < currentPageNo) {
			// Each link is urlPath, plus the separator and param when param is non-empty, then the
			// page number. For example, urlPath "/list/" and page 3 give "/list/3". The separator
			// depends on linkUrl, not urlPath.
			if (StringUtil.isNotEmpty(param)) {
				sb.append(String.format(HTML_FORMAT_HREF, urlPath + paramSeparator + param +
								(currentPageNo - 1), BACK));
			} else {
				sb.append(String.format(HTML_FORMAT_HREF, urlPath +
						(currentPageNo - 1), BACK));
			}

			sb.append(HNKK_BLNK);
		}

		// ループ用の最小の値と、最大の値を設定する。
		int count = 0;
		// The window size is the smaller of the link limit and the page count.
		if (pageLinkMax > totalPageCount) {
			count = totalPageCount;
		} else {
			count = pageLinkMax;
		}

		// Centres the window on the current page. With count 5 and current 10: center = 3,
		// centerToEnd = 2, end = 12, start = 8, so pages 8..12 are shown. With an even count of 4:
		// center = 3, so the window is 8..11, one page more before the current page than after it.
		int center = count / 2 + 1;
		int centerToEnd = count - center;
		int endPageNo = currentPageNo + centerToEnd;
		if (endPageNo > totalPageCount) {
			endPageNo = totalPageCount;
		}

		int startPageNo = endPageNo - count + 1;
		// Near the first page the window is shifted right rather than shrunk. With count 5 and
		// current 1: end = 3 and start = -1, so end becomes 3 + 1 + 1 = 5 and start becomes 1,
		// giving pages 1..5.
		if (startPageNo < 1) {
			endPageNo = endPageNo + Math.abs(startPageNo) + 1;
			startPageNo = 1;
		}

		// The current page is rendered as red text without a link. Every entry, linked or not, is
		// followed by "&nbsp;".
		for (int i = startPageNo; i <= endPageNo; i++) {
			if (i == currentPageNo) {
				// 現在のページだけ色を変える。
				sb.append(String.format(HTML_CURRENT_PAGE_FORMAT,
						currentPageNo));
			} else if (i <= endPageNo) {
				if (StringUtil.isNotEmpty(param)) {
					sb.append(String.format(HTML_FORMAT_HREF, urlPath + paramSeparator + param + i, i));
				} else {
					sb.append(String.format(HTML_FORMAT_HREF, urlPath + i, i));
				}
			}

			sb.append(HNKK_BLNK);
		}

		// 最後以外の場合
		if (currentPageNo != totalPageCount) {
			// The "next" link is added unless the current page is the last one. It points to
			// currentPageNo + 1.
			if (StringUtil.isNotEmpty(param)) {
				sb.append(String.format(HTML_FORMAT_HREF, urlPath +
						paramSeparator + param + (currentPageNo + 1), NEXT));
			} else {
				sb.append(String.format(HTML_FORMAT_HREF, urlPath +
						(currentPageNo + 1), NEXT));
			}
		}

		return new StringBuilder("<ul class='pageNav01'>")
				.append(sb.toString()).append("</ul>").toString();
	}

	/**
	 * パスからサーバーに保存されています、ファイルを読み込んで、OutputStreamに出力する。<br>
	 * 
	 * @param filePath パス
	 * @param outputStream 出力ストリーム
	 * @throws Exception 例外
	 */
	public static void loadFile(String filePath, OutputStream outputStream)
			throws Exception {
		FileInputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			bufferedInputStream = new BufferedInputStream(inputStream);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			// 出力ストリーム出力
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 only at end of file, so a zero-length read keeps the loop going. The
			// buffer is flushed after each chunk of up to 1024 bytes.
			while ((length = bufferedInputStream.read(buffer)) > -1) {
				bufferedOutputStream.write(buffer, 0, length);
				bufferedOutputStream.flush();
			}
		} catch (FileNotFoundException e) {
			// A missing file surfaces as SystemException with code "E000" rather than as the
			// checked exception.
			throw new SystemException("File not found : " + filePath,
					"E000");
		} finally {
			// Closing the BufferedOutputStream also closes the caller's outputStream, so the
			// stream cannot be written to after this call.
			InputStreamUtil.close(bufferedInputStream);
			OutputStreamUtil.close(bufferedOutputStream);
		}
	}

	/**
	 * メッセージを赤い色に設定する。<br>
	 * 
	 * @param message メッセージ
	 * @return メッセージ
	 */
	public static String addRedColor(String message) {
		// Blank or space-only input returns a single space rather than an empty font tag.
		if (SinaburoUtil.isBlankOrSpace(message)) {
			return " ";
		}

		return "<html><font color=red>" + message +
				"</font></html>";
	}

	/**
	 * エラーコードに対応するエラーメッセージを取得する。見つからない場合はデフォルトキーのメッセージを返す。
	 * @param defaultKey デフォルトのメッセージキー
	 * @param errorCode エラーコード
	 * @return エラーメッセージ
	 */
	public static String getErrorMessage(String defaultKey, String errorCode){
		MessageResources messages = MessageResources.getMessageResources("application");
		// The key is "errors." plus the code. For example, "E001" is looked up as "errors.E001".
		String msg = messages.getMessage(getLocale(), "errors." + errorCode);
		// A null or empty result falls back to the message under defaultKey.
		if (StringUtils.isEmpty(msg)){
			msg = messages.getMessage(getLocale(), defaultKey);
		}
		
		return msg;
	}

	/**
	 * メッセージが空の場合、エラーコードに対応するエラーメッセージを取得する。
	 * @param msg メッセージ
	 * @param errorCode エラーコード
	 * @return エラーメッセージ
	 */
	public static String getErrorMessage2(String msg, String errorCode){
		// A non-empty msg is returned unchanged, and the bundle is read only when msg is empty.
		if (StringUtils.isEmpty(msg)){

			MessageResources messages = MessageResources.getMessageResources("application");
			msg = messages.getMessage(getLocale(), "errors." + errorCode);
		}
		
		return msg;
	}
	
	/**
	 * messageを取得する
	 * @param key
	 * @param args
	 * @return
	 */
	public static String getMessage(String key, Object... args) {
		// With devMode on, a new resources object is built on every call.
		if (PropertyUtil.getBoolean("devMode") == true) {
			S2PropertyMessageResourcesFactory smrf = new S2PropertyMessageResourcesFactory();
			S2PropertyMessageResources spmr = new S2PropertyMessageResources(smrf, "application");
			return spmr.getMessage(getLocale(), key, args);
		} else {
			return MessageResourcesUtil.getMessage(getLocale(), key, args);
		}
	}

	/**
	 * 指定された言語でmessageを取得する
	 * @param lang 言語
	 * @param key
	 * @param args
	 * @return
	 */
	public static String getMessageABVAPI(String lang, String key, Object... args) {
		// The language string becomes a locale with no country, for example "en".
		Locale locale = new Locale(lang);
		if (PropertyUtil.getBoolean("devMode") == true) {
			S2PropertyMessageResourcesFactory smrf = new S2PropertyMessageResourcesFactory();
			S2PropertyMessageResources spmr = new S2PropertyMessageResources(smrf, "application");
			return spmr.getMessage(locale, key, args);
		} else {
			return MessageResourcesUtil.getMessage(locale, key, args);
		}
	}

	/**
	 * messageを取得する
	 * @param key
	 * @return
	 */
	public static String getMessage(String key) {
		if (PropertyUtil.getBoolean("devMode") == true) {
			S2PropertyMessageResourcesFactory smrf = new S2PropertyMessageResourcesFactory();
			S2PropertyMessageResources spmr = new S2PropertyMessageResources(smrf, "application");
			return spmr.getMessage(getLocale(), key);
		} else {
			return MessageResourcesUtil.getMessage(getLocale(), key);
		}
	}

	/**
	 * ロケール(日本語)を取得する
	 * @return
	 */
	public static Locale getLocale() {
		// Every lookup here except getMessageABVAPI uses this fixed Japanese locale.
		return Locale.JAPANESE;
	}
}
