/* Stand-in for SAStruts' org.seasar.struts.upload.S2MultipartRequestHandler: parses multipart requests with commons-fileupload. */
package org.seasar.struts.upload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.upload.FormFile;

public final class S2MultipartRequestHandler {

    /**
     * Request attribute holding the FileUploadBase.SizeLimitExceededException of a request over
     * the size limit; such a request has no multipart parameters.
     */
    public static final String SIZE_EXCEPTION_KEY = "S2MultipartRequestHandler.sizeException";

    /** Request attribute holding the uploaded files, Map<String, FormFile[]> by field name. */
    public static final String FILES_KEY = "org.seasar.struts.upload.FILES";

    /** Uploads held in memory up to this size; larger ones go to a temporary file. */
    private static final int MEMORY_THRESHOLD = 256 * 1024;

    private S2MultipartRequestHandler() {
    }

    /**
     * For a multipart request not yet parsed, a wrapper whose parameters include the text fields
     * (decoded with the request encoding); the files are left in the FILES_KEY attribute.
     * Other requests are returned as they are.
     */
    public static HttpServletRequest parse(HttpServletRequest request, long sizeMax)
            throws ServletException {
        if (!ServletFileUpload.isMultipartContent(request)
                || request.getAttribute(FILES_KEY) != null
                || request.getAttribute(SIZE_EXCEPTION_KEY) != null) {
            return request;
        }
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(MEMORY_THRESHOLD, null));
        upload.setSizeMax(sizeMax);
        String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        upload.setHeaderEncoding(encoding);
        List<FileItem> items;
        try {
            items = upload.parseRequest(request);
        } catch (FileUploadBase.SizeLimitExceededException e) {
            request.setAttribute(SIZE_EXCEPTION_KEY, e);
            return request;
        } catch (FileUploadException e) {
            throw new ServletException(e);
        }
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        Map<String, List<FormFile>> files = new LinkedHashMap<String, List<FormFile>>();
        for (FileItem item : items) {
            if (item.isFormField()) {
                try {
                    add(fields, item.getFieldName(), item.getString(encoding));
                } catch (UnsupportedEncodingException e) {
                    throw new ServletException(e);
                }
            } else {
                add(files, item.getFieldName(), new S2FormFile(item));
            }
        }
        Map<String, FormFile[]> fileArrays = new LinkedHashMap<String, FormFile[]>();
        for (Map.Entry<String, List<FormFile>> e : files.entrySet()) {
            fileArrays.put(e.getKey(), e.getValue().toArray(new FormFile[0]));
        }
        request.setAttribute(FILES_KEY, fileArrays);
        return new MultipartRequestWrapper(request, fields);
    }

    /** Deletes the temporary files of the request's uploads. */
    @SuppressWarnings("unchecked")
    public static void cleanUp(HttpServletRequest request) {
        Object files = request.getAttribute(FILES_KEY);
        if (files instanceof Map) {
            for (FormFile[] list : ((Map<String, FormFile[]>) files).values()) {
                for (FormFile file : list) {
                    file.destroy();
                }
            }
        }
    }

    private static <T> void add(Map<String, List<T>> map, String name, T value) {
        List<T> list = map.get(name);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(name, list);
        }
        list.add(value);
    }
}
