/* Stand-in for SAStruts' upload file class: a Struts FormFile over a commons-fileupload FileItem. */
package org.seasar.struts.upload;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.struts.upload.FormFile;

public class S2FormFile implements FormFile {

    private final FileItem item;

    private String contentType;

    private String fileName;

    private int fileSize;

    public S2FormFile(FileItem item) {
        this.item = item;
        this.contentType = item.getContentType();
        this.fileSize = (int) item.getSize();
        String name = item.getName() == null ? "" : item.getName();
        // Some browsers send the client's full path: keep the last part.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        this.fileName = name.substring(slash + 1);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileData() throws IOException {
        return item.get();
    }

    public InputStream getInputStream() throws IOException {
        return item.getInputStream();
    }

    public void destroy() {
        item.delete();
    }

    @Override
    public String toString() {
        return fileName;
    }
}
