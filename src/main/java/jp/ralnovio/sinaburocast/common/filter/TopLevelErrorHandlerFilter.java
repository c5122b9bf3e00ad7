/*
 * Servlet filter that wraps the rest of the chain so that exceptions escaping it are handled here
 * instead of reaching the container. An IllegalPropertyRuntimeException is logged with a dump of
 * the request parameters and answered with 403. Any other Exception is logged and forwarded to a
 * 500 error page, admin or general depending on the path. If that handling itself fails, the
 * original exception is rethrown inside a ServletException. Requests whose URI does not end in
 * ".do" get begin and end log lines around the chain.
 */
package jp.ralnovio.sinaburocast.common.filter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seasar.framework.beans.IllegalPropertyRuntimeException;
import org.seasar.struts.util.RequestUtil;

/**
 * uncaught のエラー処理用フィルタ。
 *
 */
public class TopLevelErrorHandlerFilter implements Filter {
    private static Log LOGGER = LogFactory.getLog(TopLevelErrorHandlerFilter.class);

    /**
     * 改行文字
     */
    private static String NL = System.getProperty("line.separator");

    /**
     * Both error page paths are also used by forwardToErrorPage to recognise that the failing
     * request is already an error page forward.
     */
    private static final String ERROR_PAGE_PATH = "/WEB-INF/view/error/500.html";

    private static final String ADMIN_ERROR_PAGE_PATH = "/WEB-INF/view/error/admin/500.html";



    /**
     * No setup or cleanup is needed; the filter keeps no per-instance state.
     */
    public void init(FilterConfig fc) throws ServletException {
    }

    public void destroy() {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("### BEGIN TopLevelErrorHandlerFilter ###");
        }
        // The URI is read before the chain runs so the finally block can reuse it; the cast
        // expects an HTTP request.
        String url = ((HttpServletRequest)request).getRequestURI();
        if ( ! url.endsWith(".do") ) {
            // in case of the request for the jsp via forward from *.do
            LOGGER.info("Begin: original requestURI: " + url);
        }

        try {
            // Exceptions thrown downstream land in the catch blocks below; Errors are not caught
            // and propagate unchanged.
            chain.doFilter(request, response);
        } catch (IllegalPropertyRuntimeException r) {
            // Java requires this more specific catch to come before the Exception catch below,
            // since IllegalPropertyRuntimeException is itself an Exception.
            try {
                r.printStackTrace();
                LOGGER.error("未発見のバグ又は外部からの攻撃の可能性のあるリクエスト: " + r.getMessage());
                if (request instanceof HttpServletRequest) {
                    // Parameter values are logged at warn level, each cut to 128 characters by
                    // requestDump.
                    LOGGER.warn(requestDump((HttpServletRequest)request));
                }
                if (response instanceof HttpServletResponse) {
                    ((HttpServletResponse)response).sendError(HttpServletResponse.SC_FORBIDDEN);
                }
            } catch (Exception e2) {
                // internal error while processing uncaught exception
                LOGGER.error("TopLevelErrorHandlerFilter: Another error during error processing", e2);
                // Wrapping r rather than e2 keeps the original failure as the cause the container
                // sees.
                throw new ServletException(r);
            }
        } catch (Exception e) {
            try {
                LOGGER.error("uncaught exception", e);
                // If the response is already committed, forwardToErrorPage leaves it as it is, so
                // only the log records the error.
                forwardToErrorPage(request, response);
            } catch (Exception e2) {
                // internal error while processing uncaught exception
                LOGGER.error("TopLevelErrorHandlerFilter: Another error during error processing", e2);
                throw new ServletException(e);
            }
        } finally {
            // The finally block runs on success and also when an exception is handled or rethrown,
            // matching the Begin line logged above.
            if ( ! url.endsWith(".do") ) {
                // in case of the request for the jsp via forward from *.do
                LOGGER.info("End: original requestURI: " + url);
            }
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("### END TopLevelErrorHandlerFilter ###");
            }
        }
    }

    /**
     * リクエストパラメータの表示
     */
    private String requestDump(HttpServletRequest req) {
        // For p=a and q=x,y, the result is "Request Parameters = {", then the lines '    p: ["a"]'
        // and '    q: ["x", "y"]', then "}".
        Map<String, String[]> parameterMap = req.getParameterMap();
        StringBuilder sb = new StringBuilder("Request Parameters = {").append(NL);
        for (Map.Entry<String, String[]> aEntry : parameterMap.entrySet()) {
            // instanceof is false for a null value, so such an entry is skipped rather than
            // failing.
            if (aEntry.getValue() instanceof String[]) {
                String[] values = aEntry.getValue();
                sb.append("    ").append(aEntry.getKey()).append(": [");
                boolean isFirst = true;
                for (String aValue : values) {
                    // isFirst puts the comma separator only between values, never before the
                    // first.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append('"');
                    // Values of 128 characters or more are cut to their first 128 characters plus
                    // "..."; a 200-character value logs 128 characters and then the ellipsis.
                    if (aValue.length() < 128) {
                        sb.append(aValue);
                    } else {
                        sb.append(aValue.substring(0, 128)).append("...");
                    }
                    sb.append('"');
                }
                sb.append(']').append(NL);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private void forwardToErrorPage(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        //レスポンスがコミット済みの場合は何もしない
        if (response.isCommitted()) {
            // Once the response is committed, neither the status nor a forward can change what the
            // client receives.
            return;
        }
        // recursed marks that the error arose while an error page was being rendered, where
        // forwarding to that page again could repeat the failure.
        boolean recursed = false;
        try {
            // The container sets this attribute only on forwarded requests, so a non-null value
            // together with an error page URI means this request is the error page forward itself.
            Object caller_uri = request.getAttribute("javax.servlet.forward.request_uri");
            String current_uri = ((HttpServletRequest)request).getRequestURI();
            if (caller_uri != null && current_uri != null
                    && (current_uri.endsWith(ERROR_PAGE_PATH)
                        || current_uri.endsWith(ADMIN_ERROR_PAGE_PATH))) {
                recursed = true;
            }
        } catch (Exception e) {
            // If the check itself fails, for example the cast on a non-HTTP request, the
            // plain-text fallback is used.
            recursed = true;
        }

        if (response instanceof HttpServletResponse) {
            //forward先でHTMLを書き出し前にステータスを上書く
            ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        if (recursed) {
            //エラーページでエラーが発生した場合
            PrintWriter out = null;
            try {
                // Plain text is written directly instead of a page, and any failure here is only
                // logged, so no further exception escapes.
                out = response.getWriter();
                out.println("Internal server error");
                out.flush();
            } catch (Exception e) {
                try {
                    LOGGER.error("exception within recursed error processing", e);
                } catch (Exception e2) {
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // The fixed code E000 and its message are set as request attributes before the
            // forward, so the forwarded page can read them.
            request.setAttribute("ERROR_CODE", "E000");
            request.setAttribute("ERROR_MSG", "System Error");
            //管理画面の場合は管理画面用のエラーページへ
            if (RequestUtil.getPath((HttpServletRequest)request).contains("/admin/")) {
                request.getRequestDispatcher(ADMIN_ERROR_PAGE_PATH).forward(request, response);
            } else {
                request.getRequestDispatcher(ERROR_PAGE_PATH).forward(request, response);
            }
        }
    }
}
