package com.me.devicemanagement.onpremise.webclient.file;

import java.util.ArrayList;
import java.util.List;

/**
 * The files uploaded with the request the current thread serves, removed when it ends.
 */
public class DMThreadLocal
{
    /**
     * Each thread gets its own list, created on first use, so get never returns null.
     */
    private static final ThreadLocal<List<UploadedFile>> UPLOADS = ThreadLocal.withInitial(ArrayList::new);

    public static void addUploadFile(UploadedFile file)
    {
        UPLOADS.get().add(file);
    }

    public static List<UploadedFile> getUploadFiles()
    {
        return UPLOADS.get();
    }

    /** Deletes the thread's uploaded temporary files and forgets them. */
    public static void clearUploadFiles()
    {
        for (UploadedFile file : UPLOADS.get()) {
            if (file.getUploadedFile() != null) {
                file.getUploadedFile().delete();
            }
        }
        // remove rather than clear, so a pooled thread starts its next request with a new list.
        UPLOADS.remove();
    }
}
