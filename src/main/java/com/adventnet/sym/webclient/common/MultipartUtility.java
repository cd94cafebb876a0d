/*
 * Opens the connection in the constructor. addFormField and addFilePart then write parts straight
 * into the request body, and submitForm writes the closing boundary, closes the body and reads the
 * reply. Calls must follow that order: after submitForm the writer is closed and the object cannot
 * be reused. Text goes through the writer in the given charset; file bytes go straight to the
 * underlying stream.
 */
package com.adventnet.sym.webclient.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data request (form fields and files) and returns the reply's lines.
 */
public class MultipartUtility
{
    private static final String LINE = "\r\n";
    /**
     * Per-instance boundary that separates the parts in the body and is announced in the
     * Content-Type header.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final PrintWriter writer;
    private final String charset;

    public MultipartUtility(String requestURL, String charset) throws Exception
    {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // With doOutput set, getting the output stream makes the request a POST.
        out = connection.getOutputStream();
        // Autoflush writer over the same stream as out, so text and raw bytes land in the order
        // they are written.
        writer = new PrintWriter(new OutputStreamWriter(out, charset), true);
    }

    public void addFormField(String name, String value)
    {
        writer.append("--").append(boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE).append(LINE);
        writer.append(value).append(LINE);
        writer.flush();
    }

    public void addFilePart(String fieldName, File file) throws Exception
    {
        writer.append("--").append(boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE);
        writer.append("Content-Type: application/octet-stream").append(LINE).append(LINE);
        // Flushing before Files.copy keeps the part headers ahead of the file bytes on the stream.
        writer.flush();
        Files.copy(file.toPath(), out);
        out.flush();
        // Line break that ends the file's bytes before the next boundary.
        writer.append(LINE);
        writer.flush();
    }

    public List<String> submitForm() throws Exception
    {
        List<String> response = new ArrayList<String>();
        // The boundary followed by -- marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE);
        // Closes the request body before the status is read.
        writer.close();
        int status = connection.getResponseCode();
        // Any status other than 200, 201 included, throws.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new Exception("Server returned status " + status);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            // Each reply line is kept without its line ending.
            for (String line; (line = reader.readLine()) != null;) {
                response.add(line);
            }
        }
        connection.disconnect();
        return response;
    }
}
