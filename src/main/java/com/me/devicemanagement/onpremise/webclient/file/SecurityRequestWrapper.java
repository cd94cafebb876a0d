/*
 * Wraps a request so its multipart body can be consumed for parameter checks and still be read
 * again later. initMultipartParams must run before anything reads the body: it copies the raw
 * stream to a temporary file, sets body, then parses through Context. Context's getInputStream
 * goes through this wrapper's override, so it reads the saved file. Form fields go into
 * multipartParams, which the parameter methods consult before the wrapped request. File parts are
 * copied to their own temporary files, and every temporary file is registered with DMThreadLocal
 * so clearUploadFiles can delete it when the request ends.
 */
package com.me.devicemanagement.onpremise.webclient.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * A request whose multipart body is read once so that its form fields can be checked like other
 * parameters: the body is kept in a temporary file and given again to whoever reads the request
 * next (Struts' own upload handling); the fields become parameters; each file part is kept in a
 * temporary file (request attribute MULTIPART_FORM_REQUEST and {@link DMThreadLocal}).
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper
{
    /**
     * Null until initMultipartParams succeeds; while null, getInputStream passes through to the
     * wrapped request.
     */
    private File body;
    /**
     * Insertion-ordered, so field names come out in the order they appear in the body.
     */
    private final Map<String, String[]> multipartParams = new LinkedHashMap<String, String[]>();

    public SecurityRequestWrapper(HttpServletRequest request)
    {
        super(request);
    }

    /**
     * body is normally still null here, so the multipart check reads the content type and method
     * of the real request.
     */
    public boolean isMultipartRequest()
    {
        return "POST".equalsIgnoreCase(getMethod()) && FileUploadBase.isMultipartContent(new Context());
    }

    /** Reads the body (refused when above maxFileSize bytes, 0: no limit) and takes its parts. */
    public void initMultipartParams(long maxFileSize) throws Exception
    {
        // Rejects early on the declared Content-Length; a missing length (-1) passes here and is
        // caught by copyBody's running count. Example: with a limit of 1000 and a header of 1500,
        // this throws before any temporary file exists.
        if (maxFileSize > 0 && getContentLengthLong() > maxFileSize) {
            throw new IOException("Request larger than " + maxFileSize + " bytes");
        }
        File temp = File.createTempFile("multipart", ".body");
        try {
            copyBody(super.getInputStream(), temp, maxFileSize);
        } catch (IOException e) {
            // The partial copy is not yet registered with DMThreadLocal, so it is deleted here.
            temp.delete();
            throw e;
        }
        // Set before parsing, so the parser reads the saved copy rather than the already consumed
        // original stream.
        body = temp;
        // The raw body is registered with no field or file name so that clearUploadFiles deletes
        // it too.
        DMThreadLocal.addUploadFile(new UploadedFile(null, null, getContentType(), temp));
        FileUpload upload = new FileUpload(new DiskFileItemFactory());
        // -1 means no size limit to commons-fileupload.
        upload.setSizeMax(maxFileSize > 0 ? maxFileSize : -1);
        List<UploadedFile> files = new ArrayList<UploadedFile>();
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        for (FileItem item : upload.parseRequest(new Context())) {
            if (item.isFormField()) {
                // Repeated names accumulate, so a=1 then a=2 gives {"1", "2"}. Values are decoded
                // with the request's encoding, or UTF-8 when none is declared.
                fields.computeIfAbsent(item.getFieldName(), k -> new ArrayList<String>()).add(item.getString(getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding()));
            } else if (item.getName() != null && !item.getName().isEmpty()) {
                // Reached only for parts with a non-empty file name; a file input left empty is
                // skipped.
                File file = File.createTempFile("upload", ".part");
                try (InputStream in = item.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                UploadedFile uploaded = new UploadedFile(item.getFieldName(), item.getName(), item.getContentType(), file);
                files.add(uploaded);
                DMThreadLocal.addUploadFile(uploaded);
            }
            // Releases the item's own storage from DiskFileItemFactory, since its data has already
            // been decoded or copied out.
            item.delete();
        }
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            multipartParams.put(field.getKey(), field.getValue().toArray(new String[0]));
        }
        // Holds only real file parts; the raw-body entry is kept solely in DMThreadLocal.
        setAttribute("MULTIPART_FORM_REQUEST", files);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException
    {
        if (body == null) {
            return super.getInputStream();
        }
        // Each call opens a fresh stream at the start of the saved file, so the body can be read
        // any number of times.
        final InputStream in = new FileInputStream(body);
        return new ServletInputStream() {
            private boolean finished;

            @Override
            public int read() throws IOException
            {
                int b = in.read();
                // Becomes true once read returns -1 at the end of the file.
                finished = b < 0;
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException
            {
                int n = in.read(buffer, offset, length);
                finished = n < 0;
                return n;
            }

            @Override
            public void close() throws IOException
            {
                in.close();
            }

            @Override
            public boolean isFinished()
            {
                return finished;
            }

            @Override
            public boolean isReady()
            {
                // Reads are only synchronous here: the stream reports ready at all times and
                // setReadListener throws.
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener)
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public String getParameter(String name)
    {
        String[] values = getParameterValues(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name)
    {
        String[] values = multipartParams.get(name);
        // Multipart fields win; other names fall back to the wrapped request's parameters, such as
        // the query string.
        return values != null ? values : super.getParameterValues(name);
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        // Copies the wrapped map, then putAll lets a multipart field replace a same-named ordinary
        // parameter, matching getParameterValues.
        Map<String, String[]> all = new LinkedHashMap<String, String[]>(super.getParameterMap());
        all.putAll(multipartParams);
        return Collections.unmodifiableMap(all);
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        // Built from getParameterMap, so the names include multipart fields.
        return Collections.enumeration(getParameterMap().keySet());
    }

    private static void copyBody(InputStream in, File target, long maxSize) throws IOException
    {
        byte[] buffer = new byte[8192];
        long total = 0;
        try (OutputStream out = new FileOutputStream(target)) {
            int n;
            // Counts the bytes actually read, so the limit holds even when Content-Length was
            // absent or understated. On throw, try-with-resources closes the output and the caller
            // deletes the file.
            while ((n = in.read(buffer)) >= 0) {
                total += n;
                if (maxSize > 0 && total > maxSize) {
                    throw new IOException("Request larger than " + maxSize + " bytes");
                }
                out.write(buffer, 0, n);
            }
        }
    }

    /** The request as commons-fileupload reads it, from the kept body once there is one. */
    private class Context implements UploadContext
    {
        @Override
        public String getCharacterEncoding()
        {
            return SecurityRequestWrapper.this.getCharacterEncoding();
        }

        @Override
        public String getContentType()
        {
            return SecurityRequestWrapper.this.getContentType();
        }

        @Override
        public int getContentLength()
        {
            return SecurityRequestWrapper.this.getContentLength();
        }

        @Override
        public long contentLength()
        {
            return SecurityRequestWrapper.this.getContentLengthLong();
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            // Goes through the wrapper's overridden getInputStream, so once body is set, parsing
            // reads the saved file.
            return SecurityRequestWrapper.this.getInputStream();
        }
    }
}
