/*
 * Helper object exposed to Velocity views and bound to one request through init, which stores the
 * request, response, session and servlet context that the request-dependent methods read. It
 * builds links by prefixing the context path, and also an https scheme and the server name when
 * the sslMode property is above zero. It renders Struts error messages with header, footer, prefix
 * and suffix markup taken from message resources. It returns the member or admin user from the
 * session's authentication token and offers formatting helpers for numbers, dates, times, line
 * breaks and truncation. Static helpers read and write the system clipboard of the JVM's host and
 * split file names from paths.
 */
package jp.ralnovio.sinaburocast.common.util.velocity;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.dto.TestDto;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.TokenProcessor;
import org.apache.velocity.tools.generic.ListTool;
import org.apache.velocity.tools.struts.StrutsUtils;
import org.apache.velocity.tools.view.context.ViewContext;
import org.seasar.framework.util.StringUtil;

/**
 * 内容 : sinaburocast Velocity Tool<br>
 */
public class VelocityTool {

	private static Logger LOGGER = Logger.getLogger(VelocityTool.class);

	protected ServletContext application;
	protected HttpServletRequest request;
	protected HttpSession session;
	protected HttpServletResponse response;
	/**
	 * Read once when the class loads and shared by all instances. Any value above zero switches
	 * the generated links and getProtocol to https.
	 */
	public static final int sslMode = PropertyUtil.getInt("sslMode");

	public void init(Object obj) {
		if (!(obj instanceof ViewContext)) {
			throw new IllegalArgumentException(
					"Tool can only be initialized with a ViewContext");
		}
		ViewContext context = (ViewContext) obj;
		this.request = context.getRequest();
		this.response = context.getResponse();
		// getSession() creates a session if the request has none, so init leaves one in place for
		// the token lookups.
		this.session = request.getSession();
		this.application = context.getServletContext();
	}

	/**
	 * コンテキストパス
	 * 
	 * <pre>
	 * $viewTool.contextPath =&gt; ${viewTool.contextPath}
	 * </pre>
	 * 
	 * @return コンテキストパス
	 */
	@Deprecated
	public String getContextPath() {
		String tmp = request.getContextPath();
		// A root deployment reports an empty context path. A lone "/" is also mapped to empty, so
		// callers can append paths that begin with "/".
		return ((tmp.equals("/")) ? "" : tmp);
	}

	/**
	 * コンテキストパス取得
	 * 
	 * <pre>
	 * http://host.example/sample/user/ =&gt; sample
	 * http://host.example/sinaburoteam/ =&gt; sinaburoteam
	 * http://host.example/ =&gt; 空
	 * http://host.example =&gt; 空
	 * </pre>
	 * 
	 * @return 先頭の"/"を除いたコンテキストパス
	 */
	public String getContext() {
		String contextPath = request.getContextPath();
		// Example: context path /sample returns sample, and an empty path returns the empty string
		// without calling substring.
		return contextPath.length() == 0 || contextPath.equals("/") ? ""
				: contextPath.substring(1);
	}

	/**
	 * リクエストURL取得
	 * 
	 * <pre>
	 * エラーページやフォワード先の場合は、元のリクエストURIからURLを組み立てる。
	 * </pre>
	 * 
	 * @return リクエストURL
	 */
	public String getRequestUrl() {
		String base = SinaburoUtil.extractRegexString(request.getRequestURL()
				.toString(), "(https?://.+?)/", 1);
		String error_uri = (String) request
				.getAttribute("javax.servlet.error.request_uri");
		// On an error page, the container's error attribute holds the URI that failed, and it
		// takes precedence over the forward attribute. Without either attribute, the current URL
		// is returned as is.
		if (StringUtils.isNotEmpty(error_uri)) {
			return base + error_uri;
		}
		String orig_uri = (String) request
				.getAttribute("javax.servlet.forward.request_uri");
		if (StringUtils.isNotEmpty(orig_uri)) {
			return base + orig_uri;
		}
		return request.getRequestURL().toString();
	}

	/**
	 * エンコードURL取得
	 * 
	 * <pre>
	 * SSL対応版
	 * </pre>
	 * 
	 * @return エンコードURL
	 */
	public String getEncodeUrl(String path) {
		String urlpath = getUrl(path);
		urlpath = this.response.encodeURL(urlpath);
		return sslMode > 0 ? "https://" + request.getServerName() + urlpath
				: urlpath;
	}

	/**
	 * セキュアURL取得
	 * 
	 * <pre>
	 * SSL対応版
	 * </pre>
	 * 
	 * @return セキュアURL
	 */
	public String getSecureUrl(String path) {
		String urlpath = getUrl(path);
		// Same construction as getEncodeUrl, but without passing the path through
		// response.encodeURL.
		return sslMode > 0 ? "https://" + request.getServerName() + urlpath
				: urlpath;
	}

	/**
	 * TOPページのURL返す
	 * 
	 * <pre>
	 * 現在のContextPathを返す
	 * </pre>
	 * 
	 * @return TOPページのURL
	 */
	public String getTopUrl() {
		return request.getContextPath();
	}

	/**
	 * 管理者ユーザ用TOPページURL取得
	 * 
	 * @return 管理者ユーザ用TOPページURL
	 */
	public String getTopUrlAdmin() {
		String urlPath = null;

		// 現在のContextPathを設定。
		urlPath = request.getContextPath();

		// アドミン用のサブディレクトリ / トップページ名を設定。
		urlPath += "/admin/member/";

		return urlPath;
	}

	/**
	 * マイページURL取得
	 * 
	 * @return マイページURL
	 */
	public String getMyPageUrl() {

		// 現在のContextPathを設定。
		String urlPath = null;
		urlPath = request.getContextPath();
		// それにユーザ用のサブディレクトリ / マイページ名を設定。
		urlPath += "/user/myPage/";

		return urlPath;
	}

	/**
	 * コンテキストパス付きのURL取得
	 * 
	 * @param path
	 * @return コンテキストパス付きのURL
	 */
	public String getUrl(Object path) {
		// The path is appended directly, so it should start with "/" for the result to be a path
		// under the context.
		return request.getContextPath() + SinaburoUtil.nvl(path, "");
	}

	/**
	 * ゼロ埋めしたIDを取得する。 例:0001
	 * 
	 * @param contractId
	 *            契約UserID
	 * @return ゼロ埋めしたIDを取得する
	 */
	public String getPadId(Object contractId) {
		if (contractId == null)
			return null;
		// The value is parsed as a long from its text, so non-numeric input throws
		// NumberFormatException.
		return SinaburoUtil.leftPad(Long.parseLong(contractId.toString()), 4,
				"0");
	}

	/**
	 * CIDを取得する。
	 * 
	 * @param contractId
	 *            契約UserID
	 * @return CIDを取得する
	 */
	public String getCid(Object contractId) {
		if (contractId == null)
			return null;
		// Prefixes C to the padded form, so null still yields null and non-numeric text still
		// fails inside getPadId.
		return "C" + getPadId(contractId.toString());
	}
	
	public String getProtocol(){
		return sslMode > 0 ? "https" : "http";
	}
	
	public boolean isWindows(){
		String userAgent = request.getHeader("user-agent");
		if (StringUtils.isEmpty(userAgent)) {
			LOGGER.warn("user-agent is not found.");
			return false;
		}
		// Lower-cases the header with a fixed English locale and checks for the substring win, so
		// any agent containing it counts as Windows. A missing header counts as not Windows, which
		// gives mac.css in getOsDependCSS.
		return userAgent.toLowerCase(Locale.ENGLISH).contains("win");
	}
	
	/**
	 * OS毎に適用するCSSを取得する
	 * @return CSSファイル名
	 */
	public String getOsDependCSS(){
		return (isWindows()) ? "win.css" : "mac.css";
	}
	
	/**
	 * 文字列の省略版を設定
	 */
	public String getBrief(String str, int maxlength) {
		return SinaburoUtil.getBrief(str, maxlength);
	}
	
	public static String getBrief2(String str, String var, int maxlength) {
		return SinaburoUtil.getBrief2(str, var, maxlength);
	}
	
	
	/**
	 * エラーメッセージ表示
	 * @param property
	 * @return
	 */
	public String getMsg(String property){
		// getSession(false) does not create a session here, unlike the call in init.
		return errorMarkup(property, null, request, request.getSession(false), application);
	}
	
	/**
	 * 全てのエラーメッセージ表示
	 * @return
	 */
	public String getMsgs(){
		return errorMarkup(null, null, request, request.getSession(false), application);
	}
	
	
    /**
     * <p>
     * Render the error messages (if any) of the given property, or all of
     * them when the property is null, decorated with the markup from the
     * message resources keys <strong>errors.header</strong>,
     * <strong>errors.footer</strong>, <strong>errors.prefix</strong> and
     * <strong>errors.suffix</strong>.
     * </p>
     *
     * @param property ActionMessages property to be retrieved, or null for all
     * @param bundle MessageResources bundle to use, or null for the
     * default bundle.
     * @return The markup rendering the error messages.
     */
    private static String errorMarkup(String property, String bundle,
                                       HttpServletRequest request,
                                       HttpSession session,
                                       ServletContext application)
    {
        // Look up the requested message resources bundle
        ActionMessages errors = StrutsUtils.getErrors(request);
        // No messages, or none for the requested property, produce an empty string, so templates
        // need no check of their own.
        if (errors == null)
        {
            return "";
        }

        // Prepare an iterator over the appropriate messages
        Iterator reports = null;
        if (property == null)
        {
            reports = errors.get();
        }
        else
        {
            reports = errors.get(property);
        }
        if (!reports.hasNext())
        {
            return "";
        }

        // Build the results to be rendered
        StringBuffer results = new StringBuffer();
        String header = null;
        String footer = null;
        String prefix = null;
        String suffix = null;

		Locale locale = SinaburoViewUtil.getLocale();

        MessageResources resources = StrutsUtils.getMessageResources(request, application, bundle);
        if (resources != null)
        {
            header = resources.getMessage(locale, "errors.header");
            footer = resources.getMessage(locale, "errors.footer");
            prefix = resources.getMessage(locale, "errors.prefix");
            suffix = resources.getMessage(locale, "errors.suffix");
        }

        // Missing header or footer resources fall back to the literal key names, while a missing
        // prefix or suffix becomes empty.
        if (header == null)
        {
            header = "errors.header";
        }
        if (footer == null)
        {
            footer = "errors.footer";
        }
        if (prefix == null)
        {
            prefix = "";
        }
        if (suffix == null)
        {
            suffix = "";
        }
        results.append(header);
        results.append("\r\n");

        SinaburoEscapeTool escapeTool = new SinaburoEscapeTool();
        ActionMessage report;
        // Example: two errors render as header, prefix+first+suffix, prefix+second+suffix and
        // footer, each followed by CRLF.
        while (reports.hasNext())
        {
            String message = null;
            report = (ActionMessage)reports.next();
            // Only resource messages are looked up, with the locale from SinaburoViewUtil.
            // Otherwise, or when the lookup yields null, the raw key is HTML-escaped and shown
            // instead.
            if (resources != null && report.isResource())
            {
                message = resources.getMessage(locale,
                        report.getKey(), report.getValues());
            }
            results.append(prefix);
            if (message != null)
            {
                results.append(message);
            }
            else
            {
                results.append(escapeTool.html(report.getKey()));
            }
            results.append(suffix);
            results.append("\r\n");
        }
        results.append(footer);
        results.append("\r\n");

        return results.toString();
    }
	
	/**
	 * プロパティの値を取得
	 * @param key
	 * @return
	 */
	public String getProperty(String key){
		return PropertyUtil.getProperty(key);
	}
	
	/**
	 * 認証されたユーザの情報を取得する。
	 * 
	 * @return ユーザ(会員)情報
	 */
	public Member getUserInfo() {
		AuthenticatedTokenVO token = (AuthenticatedTokenVO) session
				.getAttribute("AUTHENTICATED_TOKEN");
		// With no token in the session, an empty Member is returned instead of null, so templates
		// can read its properties without a null check.
		if (token == null) {
			return new Member();
		}
		return token.member;
	}
	
	/**
	 * 認証されたユーザの情報を取得する。
	 * 
	 * @return ユーザ(管理者)情報
	 */
	public AdminUser getAdminUserInfo() {
		AuthenticatedTokenVO token = (AuthenticatedTokenVO) session
				.getAttribute("AUTHENTICATED_TOKEN");
		// Same rule as getUserInfo: no token yields an empty AdminUser.
		if (token == null) {
			return new AdminUser();
		}
		return token.adminUser;
	}
	
	public static String getNumberFormatStr(Object value) {
		// Concatenating with "" turns null into the text null, which fails the number check and
		// yields "0". Example: 1234567 formats as 1,234,567, and the width 3 pads 5 to two spaces
		// followed by 5.
		if (!StringUtil.isNumber(value + ""))
			return "0";
		return String.format("%1$,3d", Long.parseLong(value.toString()));
	}
	
	/**
	 * メッセージを取得
	 * @param key
	 * @return
	 */
	public String getMessage(String key){
		return SinaburoViewUtil.getMessage(key);
	}
	
	/**
	 * トークンを保存
	 */
    public void saveToken() {
    	// Struts stores a new transaction token in the session for the next form submission to
    	// check.
    	TokenProcessor.getInstance().saveToken(request);
    }
    
    public TestDto sessionkey(){
    	request.getAttribute("testDto");
    	return (TestDto) session.getAttribute("testDto");
    }
    
    /**
     * 改行文字を変換。
     */
    public String newLineToBr(String arg){
    	// Input that StringUtil.isBlank accepts is returned unchanged; otherwise each
    	// SinaburoConstant.newLine.SYSTEM sequence becomes </BR>.
    	if(StringUtil.isBlank(arg)) return arg;
    	
    	return arg.replace(SinaburoConstant.newLine.SYSTEM, "</BR>");
    }
    
    /**
     * スラッシュ区切りの日付形式に変換。
     */
    public String addSlashDate(String arg){
    	if(arg == null) return arg;
    	
    	String val = arg;
    	// Only 8- and 6-character inputs are converted, each by a different SinaburoUtil routine.
    	// Text of any other length is returned unchanged.
    	if(arg.length() == 8)
    		val = SinaburoUtil.convertStringDateToFormat(arg, "/");
    		
    	if(arg.length() == 6)
        	val = SinaburoUtil.convertStringDateToFormat2(arg, "/");
    	return val;
    }
    
    /**
     * 時刻形式に変換
     */
    public String addSlashTime(String arg){
    	if(arg == null) return arg;
    	
    	return SinaburoUtil.convertStringTimeToFormat(arg, "/");
    }
    
    /**
     * 今日の取得
     */
    public String getToDay() {
    	// Today's string from SinaburoUtil goes through addSlashDate, so it gains slashes only if
    	// it has 8 or 6 characters.
    	return addSlashDate(SinaburoUtil.getToDayString());
    }
    
    /**
     * クリップボード取得
     * 
     * @return
     */
    public static String getClipboardString() {
        // デフォルトのToolkitを取得.
        Toolkit kit = Toolkit.getDefaultToolkit();
        // Clipboardを取得.
        Clipboard clip = kit.getSystemClipboard();
        // Reads the clipboard of the machine running the JVM, not the browser's. Non-text content
        // or an I/O failure yields null.
        try {
            // クリップボードからデータを取得.
            return (String) clip.getData(DataFlavor.stringFlavor);
        } catch(UnsupportedFlavorException u)
        {
        } catch(IOException io) {
        }
        
        return null;
    }
    
    /**
     * クリップボードにString形式で設定
     * 
     * @param str
     */
    public static void setClipboardString(String str) {
        // デフォルトのToolkitを取得.
        Toolkit kit = Toolkit.getDefaultToolkit();
        // Clipboardを取得.
        Clipboard clip = kit.getSystemClipboard();
        // 指定された文字を設定。
        StringSelection ss = new StringSelection(str);
        // The selection is passed as its own clipboard owner.
        clip.setContents(ss,ss);
    }
    
    /**
     * 文字列からファイル名を取得
     * 
     * @param fullPath
     * @return
     */
    public static String getFileName(String fullPath){
    	String split = "/";
    	
    	// Example: a/b/c.txt gives c.txt. A path with no slash is returned whole, and backslashes
    	// are not treated as separators.
    	if(fullPath.lastIndexOf(split) == -1) return fullPath;
    	
    	return fullPath.substring(fullPath.lastIndexOf(split) + 1);
    }
    
    /**
     * リストが空でないかどうか
     * @param list
     * @return
     */
    public Boolean isNotEmpty(Object list){
    	Boolean isEmpty = new ListTool().isEmpty(list);
    	
    	// A null result from ListTool is treated as empty, so the method returns false instead of
    	// null.
    	if(isEmpty == null)return false;
    	
    	return !isEmpty;
    }
    
    /**
     * isEmpty
     * @param arg
     * @return
     */
    public Boolean isEmpty(String arg){
    	return StringUtil.isBlank(arg);
    }
    
    //追加サポート
    public String addNewLine(String arg){
    	// Wraps at 30 characters per line.
    	return addNewLine(arg,30);
    }
    
    public String addNewLine(String arg, Integer count){
    	StringBuffer result = new StringBuffer();
    	
    	// Existing CRLF breaks are kept. Each piece between them is wrapped separately, and the
    	// pieces are rejoined with CRLF.
    	String[] lines = arg.split("\r\n");
    	for (int i = 0; i < lines.length; i++) {
			StringBuffer sb = new StringBuffer(lines[i]);
			// The step is count+2 because each inserted CRLF shifts the rest of the line by two.
			// Example: count 3 on abcdefg gives abc, def and g joined by CRLF. A line exactly
			// count characters long gets no trailing break.
			for(int j = count; j < sb.length() ; j+=count + 2) {
				sb.insert(j, "\r\n");
			}
			result.append(sb);
			if (i < lines.length - 1) result.append("\r\n");
    	}
    	return result.toString();
    }
    
    //追加サポート
    public String getSubStringByte(String arg){
    	// Default budget of 12 width units.
    	return getSubStringByte(arg, 12);
    }
    
    //追加サポート
    public String getSubStringByte(String src, int len){
    	  int dstlen=0;
    	  for(int i=0;i<src.length();i++){
    	    // Characters up to 0xFF count as width 1 and all others as 2. The text is cut before
    	    // the character that first pushes the total past len, and .. is appended. Example: len
    	    // 12 with seven width-2 characters keeps six of them plus ..
    	    dstlen+=(src.charAt(i)<=0xFF)?1:2;
    	    if(dstlen>len) 
    	      return src.substring(0,i) + "..";
    	  }
    	  return src;
    }
    
    
    public String toShiftKARA() throws UnsupportedEncodingException{
    	// Encodes the character as Windows-31J bytes and decodes those bytes as Shift_JIS,
    	// returning whatever character that mapping yields.
    	String temp = new String("\uff5e".getBytes("Windows-31J"),"Shift_JIS");
    	return temp;
    }
}
