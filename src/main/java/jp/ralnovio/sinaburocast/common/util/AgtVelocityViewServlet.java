/*
 * Picks Velocity templates by the device type of the request and renders a configured error page
 * when a request fails. init reads the error template name once. Both getTemplate overloads insert
 * a "/mb" or "/sp" directory after the view prefix according to getDevice. The two-argument
 * overload also sends logged-in admin users to "/error/admin/" templates. getDevice asks Mobylet
 * for the carrier type and falls back to user-agent checks if that throws. error renders
 * errorTemplate with an error code and message, unless devMode is on or no template is configured.
 */
package jp.ralnovio.sinaburocast.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.ralnovio.sinaburocast.vo.AuthenticatedTokenVO;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.tools.view.servlet.VelocityViewServlet;
import org.mobylet.core.Mobylet;
import org.mobylet.core.MobyletFactory;
import org.seasar.struts.util.RequestUtil;
import org.seasar.struts.util.ServletContextUtil;

/**
 * AgtVelocityViewServlet.java<br>
 *
 * Velocityの処理にて用いるクラス。
 *
 */
public class AgtVelocityViewServlet extends VelocityViewServlet {
	/*
	 * (非 Javadoc)
	 * @see java.io.Serializable#serialVersionUID
	 */
	private static final long serialVersionUID = 3202497865343082548L;

	/** エラーテンプレートのviewname指定。Propertyから取得うする文字列 */
	private static final String PROPERTY_ERROR_TEMPLATE
					= "tools.view.servlet.error.template";

	/**
	 * プロパティからdevModeを取得する
	 * */
	private static final boolean __devmode = PropertyUtil.getBoolean("devMode");

	/**
	 * エラー発生時に呼ばれるテンプレートファイル名。
	 */
	protected String errorTemplate;

	/** プログラム内でログを吐き出す(使う)時に使用するもの */
	private final Logger logger = Logger.getLogger(getClass());

	/*
	 * (非 Javadoc)
	 * @see org.apache.velocity.tools.view.servlet.VelocityViewServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Stays null when the property is absent, and error() then falls back to the superclass
		// handling.
		errorTemplate = getVelocityProperty(PROPERTY_ERROR_TEMPLATE, null);
	}

	/*
	 * (非 Javadoc)
	 * @see org.apache.velocity.app.VelocityEngine#getTemplate(java.lang.String)
	 */
	@Override
	public Template getTemplate(String name)
			throws ResourceNotFoundException, ParseErrorException, Exception {
		// The one-argument lookup routes the name through deviceJudge only; the admin error-page
		// switch is done only in the two-argument overload.
		return super.getTemplate(deviceJudge(name));
	}

	/*
	 * (非 Javadoc)
	 * @see org.apache.velocity.app.VelocityEngine#getTemplate(java.lang.String, java.lang.String)
	 */
	@Override
	public Template getTemplate(String name, String encoding)
			throws ResourceNotFoundException, ParseErrorException, Exception {
		// デバイス種別に応じてviewのディレクトリを切り替える
		int devType = getDevice();
		String prefix = ServletContextUtil.getViewPrefix();
		// Type 2 inserts "/mb" after the prefix and forces UTF-8, e.g. prefix "/v" turns
		// "/v/top.vm" into "/v/mb/top.vm"; String.replace rewrites every occurrence of the prefix.
		if (2 == devType) {
			name = name.replace(prefix, prefix + "/mb");
			encoding = "UTF-8";
		} else if (3 == devType) {
           name = name.replace(prefix, prefix + "/sp");
        }

		//管理ユーザでログイン中の場合、エラーページは「admin」用を読み込む
		if(!name.contains("/admin/")
				&& name.contains("/error/")) {
		    // getSession() creates a session when none exists; a token whose adminUser is non-null
		    // marks an admin login.
		    Object obj = RequestUtil.getRequest().getSession().getAttribute("AUTHENTICATED_TOKEN");
		    if(obj != null && ((AuthenticatedTokenVO)obj).adminUser != null){
		        // Turns "/error/x.vm" into "/error/admin/x.vm"; the "/admin/" check above keeps an
		        // already-rewritten name from being rewritten twice.
		        name = name.replace("/error/", "/error/admin/");
		    }
		}
		return super.getTemplate(name, encoding);
	}

	/**
	 * デバイス判定に応じて呼び出すviewを変える。
	 *
	 * @param name viewの文字列
	 * @return パラメータ判定したviewの文字列
	 */
	private String deviceJudge(String name) {
	    String prefix = ServletContextUtil.getViewPrefix();

	    // Each getDevice call repeats the detection, so this method may detect twice for one name.
	    if (getDevice().equals(2)) {
	        return name.replace(prefix, prefix + "/mb");
	    }

	    if (getDevice().equals(3)) {
            return name.replace(prefix, prefix + "/sp");
        }

	    return name;
	}

	/**
	 * アクセスしたデバイス種を返す。
	 *
	 * @return 該当デバイスのstaticな値
	 */
	public Integer getDevice() {

	    try {
    	    Mobylet mobylet = MobyletFactory.getInstance();
    	    return RequestUtils.getCarrierType(mobylet);

	    } catch(Exception e) {
	        // Mobyletモバイル機種判別でエラーが発生したらイレギュラーなモバイル端末からのアクセスとみなして
	        // UserAgentから強引に判定

	        String userAgent = RequestUtil.getRequest().getHeader("user-agent");

	        // The user agent is logged with the failure before the fallback guess is made.
	        logger.error("AgtMobylet機種判別エラー: UserAgent=" + userAgent + " error=" + e.getMessage());

	        // With no user agent there is nothing to inspect, so type 1 is returned.
	        if(StringUtils.isEmpty(userAgent)) {
	            // とりあえずPCにしておく
	            return 1;

	        } else if((userAgent.indexOf("iPhone") > 0 && userAgent.indexOf("iPad") ==-1)
	                || userAgent.indexOf("iPod") > 0
	                || userAgent.indexOf("Android") > 0 ) {
	            // iPadはスマートフォン扱いにしない
	            return 3;

	        } else if(userAgent.startsWith("Mozilla") || userAgent.startsWith("Opera")) {
	            // indexOf > 0 in the branch above misses a token at position 0, and iPad is
	            // excluded only from the iPhone test. A "Mozilla/5.0 (Linux; Android …)" agent
	            // therefore gets 3, while a plain "Mozilla/…" agent reaches here and gets 1.
	            return 1;

	        } else {
	            // Any agent that matches none of the checks above is treated as type 2.
	            return 2;
	        }
	    }

	}

	/*
	 * (非 Javadoc)
	 * @see org.apache.velocity.tools.view.servlet.VelocityViewServlet#error(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Exception)
	 */
	@Override
	protected void error(HttpServletRequest request,
			HttpServletResponse response,
			Exception e) throws ServletException {
		// In devMode, or with no error template, the default Velocity error output is used instead
		// of the custom page.
		if ( __devmode || (errorTemplate == null) )
		{
			super.error(request,response,e);
		} else
		{
			Log log = getVelocityEngine().getLog();

			try
			{
			    /* ResourceNotFoundExceptionは404で返す */
			    if (e instanceof ResourceNotFoundException) {
			    	log.warn("AgtVelocityViewServlet: some resources are not found. ", e);
			    	// A missing template returns 404 with the request URI as the message, before
			    	// any context is built.
			    	response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
			    	return;
			    }

				Context ctx = createContext(request,response);

				/*
				 * If we are dealing with an exception thrown by velocity
				 * then it might be wrapped
				 */

				Throwable cause = e;
				if (cause instanceof MethodInvocationException) {
					// Velocity wraps exceptions thrown by template method calls, so the inner
					// throwable is unwrapped to log the real stack trace.
					cause = ((MethodInvocationException) e).getWrappedThrowable();
				}

				/*
				 * Place the error information into the context
				 */

				// スタックトレースを出力
				StringWriter sw = new StringWriter();
				cause.printStackTrace(new PrintWriter(sw));
				log.error(sw.toString());

				// エラーコードを表示 (とりあえずVのみ)
				String errorCode = "V001";
				// The code is fixed at "V001" and is also passed into the message lookup below.
				ctx.put("ERROR_CODE", errorCode);

				// エラーメッセージを表示
				ctx.put("ERROR_MSG", SinaburoViewUtil.getErrorMessage("errors.SystemException", errorCode));

				/*
				 * Get the error template and render it.
				 */

				Template et = getTemplate(errorTemplate);
				// getTemplate here is the device-aware overload, so mobile and smartphone requests
				// get their own variant of the error template.
				mergeTemplate(et, ctx, response);
			} catch (Exception e2) {
				log.error("AgtVelocityViewServlet: Error during error template rendering", e2);
				// The original exception e is wrapped, not the rendering failure e2, which is only
				// logged.
				throw new ServletException(e);
			}
		}
	}
}
