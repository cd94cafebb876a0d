// Stand-in for the platform's uploaded file (com.adventnet.iam.security.UploadedFileItem).
package com.adventnet.iam.security;

import java.io.File;

/**
 * A file uploaded with a request: the name the client gave it and where it was stored.
 */
public class UploadedFileItem {

    private final String fileName;
    private final File uploadedFile;

    public UploadedFileItem(String fileName, File uploadedFile) {
        this.fileName = fileName;
        this.uploadedFile = uploadedFile;
    }

    public String getFileName() {
        return fileName;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }
}
