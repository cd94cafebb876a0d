/*
 * Sends named parameters to one URL, by GET as a query string or by POST as a form body, and
 * returns the reply. Object parameters are first turned into Base64 text by
 * HttpDataWraper.getString. A reply that HttpDataWraper.getObject can read comes back as that
 * object; any other reply comes back as its trimmed text.
 */
package com.adventnet.wms.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP call to another messaging server: parameters (strings, or objects wrapped by
 * HttpDataWraper) sent by GET or POST; the reply body is read back through HttpDataWraper.
 */
public class HttpConnection
{
    private final String url;
    /**
     * Parameters go out in the order they were first added. Adding a name again replaces its value
     * but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpConnection(String url)
    {
        this.url = url;
    }

    public void addParameter(String name, String value)
    {
        params.put(name, value);
    }

    public void addParameter(String name, Object value)
    {
        params.put(name, HttpDataWraper.getString(value));
    }

    private String query() throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs are joined with '&', with none before the first pair. A null value is sent as
            // the text "null". For example, a="x y" then b="1" gives "a=x+y&b=1".
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private Object read(HttpURLConnection con) throws Exception
    {
        try (InputStream in = con.getInputStream()) {
            // Because the body is trimmed, a reply of only whitespace reaches getObject as an
            // empty string, which gives null.
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                return HttpDataWraper.getObject(body);
            } catch (IllegalArgumentException ex) {
                // getObject throws IllegalArgumentException for text that is not Base64 or that
                // holds a refused class; such a reply is returned as plain text.
                return body;
            }
        } finally {
            // Runs even when reading fails, after the stream is closed.
            con.disconnect();
        }
    }

    public Object doGet() throws Exception
    {
        String q = query();
        HttpURLConnection con = (HttpURLConnection) new URL(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q).openConnection();
        con.setRequestMethod("GET");
        return read(con);
    }

    public Object doPost() throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(query().getBytes(StandardCharsets.UTF_8));
        }
        return read(con);
    }
}
