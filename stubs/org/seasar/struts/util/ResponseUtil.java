/* Stand-in for SAStruts' org.seasar.struts.util.ResponseUtil: the response of the current thread, downloads and text output. */
package org.seasar.struts.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.framework.exception.IORuntimeException;

public final class ResponseUtil {

    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

    private ResponseUtil() {
    }

    /** The response bound by the RoutingFilter, else the container's current response, else null. */
    public static HttpServletResponse getResponse() {
        HttpServletResponse response = RESPONSE.get();
        if (response == null && SingletonS2ContainerFactory.hasContainer()) {
            Object r = SingletonS2ContainerFactory.getContainer().getExternalContext().getResponse();
            if (r instanceof HttpServletResponse) {
                response = (HttpServletResponse) r;
            }
        }
        return response;
    }

    /** Binds the response to the current thread (null unbinds); returns the one bound before. */
    public static HttpServletResponse setResponse(HttpServletResponse response) {
        HttpServletResponse previous = RESPONSE.get();
        if (response == null) {
            RESPONSE.remove();
        } else {
            RESPONSE.set(response);
        }
        return previous;
    }

    /** Sends data as an attachment named fileName (used as given: callers URL-encode it). */
    public static void download(String fileName, byte[] data) {
        HttpServletResponse response = prepareDownload(fileName);
        response.setContentLength(data.length);
        try {
            OutputStream out = response.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    /** Sends the stream as an attachment, then closes it. */
    public static void download(String fileName, InputStream in) {
        download(fileName, in, -1);
    }

    /** Sends the stream as an attachment of the given length (negative: unknown), then closes it. */
    public static void download(String fileName, InputStream in, int length) {
        HttpServletResponse response = prepareDownload(fileName);
        if (length >= 0) {
            response.setContentLength(length);
        }
        try {
            OutputStream out = response.getOutputStream();
            IOUtils.copy(in, out);
            out.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }

    /** Writes text as text/plain in UTF-8. */
    public static void write(String text) {
        write(text, "text/plain", "UTF-8");
    }

    public static void write(String text, String contentType, String encoding) {
        HttpServletResponse response = getResponse();
        response.setContentType(contentType + "; charset=" + encoding);
        try {
            PrintWriter out = response.getWriter();
            out.print(text == null ? "" : text);
            out.flush();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    private static HttpServletResponse prepareDownload(String fileName) {
        HttpServletResponse response = getResponse();
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        return response;
    }
}
