/*
 * Immutable holder for one multipart file part or for a saved raw request body.
 * SecurityRequestWrapper creates it, and DMThreadLocal deletes uploadedFile when the request ends.
 */
package com.me.devicemanagement.onpremise.webclient.file;

import java.io.File;

/**
 * A file sent with a multipart request, kept in a temporary file until the request ends.
 */
public class UploadedFile
{
    /**
     * Null, together with fileName, for the entry that holds a whole request body rather than one
     * part.
     */
    private final String fieldName;
    private final String fileName;
    private final String contentType;
    private final File uploadedFile;

    public UploadedFile(String fieldName, String fileName, String contentType, File uploadedFile)
    {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
        this.uploadedFile = uploadedFile;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public File getUploadedFile()
    {
        return uploadedFile;
    }
}
