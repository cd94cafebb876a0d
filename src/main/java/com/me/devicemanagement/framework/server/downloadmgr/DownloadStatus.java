package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * The outcome of a download: status 0 when the file was written, 10010 when the server said it is
 * unchanged since the time given, any other value for a failure, with its message (and the i18n key
 * and arguments of that message), plus the Last-Modified time the server sent.
 */
public class DownloadStatus {

    /**
     * A new DownloadStatus() reads as SUCCESS, since an int defaults to 0, until a status is set.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 10001;
    public static final int HTTP_ERROR = 10008;
    public static final int NOT_MODIFIED = 10010;

    private int status;
    private String errorMessage;
    /**
     * Key and arguments for a localized message. DownloadManager sets the arguments to the HTTP
     * code string for HTTP_ERROR.
     */
    private String errMsgKey;
    private Object errMsgArgs;
    private String lastModifiedTime;

    public DownloadStatus() {
    }

    public DownloadStatus(int status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessageKey() {
        return errMsgKey;
    }

    public void setErrMsgKey(String errMsgKey) {
        this.errMsgKey = errMsgKey;
    }

    public Object getErrorMessageArgs() {
        return errMsgArgs;
    }

    public void setErrMsgArgs(Object errMsgArgs) {
        this.errMsgArgs = errMsgArgs;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
