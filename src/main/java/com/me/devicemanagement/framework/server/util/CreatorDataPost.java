/*
 * Sends records to a form service over HTTP and keeps the outcome for the caller to read. All
 * state is static and shared by every caller, including the instance from getInstance. A caller
 * sets the token, owner, application, form, field names and value lists, then calls
 * submitCreatorData, then reads getReturnCode and getResultData. resetFields and resetCodes clear
 * the inputs and the outcome between posts.
 */
package com.me.devicemanagement.framework.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.io.IOUtils;

/**
 * Posts records to an online form: the form, owner, application and token are set first,
 * then the field names and one list of values per record. The records go as XML to the URL
 * named by creator_url in server.home/conf/creator_properties.conf; without it nothing is
 * sent and the return code is -1.
 */
public class CreatorDataPost
{
    private static final Logger LOGGER = Logger.getLogger(CreatorDataPost.class.getName());
    private static CreatorDataPost post = null;

    public static String creator_auth_token = null;
    public static String creator_form_name = null;
    public static String creator_owner_name = null;
    public static String creator_application_name = null;
    /**
     * Field names, matched by position with the values of each record.
     */
    public static List xml_field_list = null;
    /**
     * One List per record, each holding values in the same order as xml_field_list.
     */
    public static List xml_filed_values = null;

    /**
     * Stays -1 until a post gets a response; only resetCodes or a later submit changes it.
     */
    private static int returnCode = -1;
    /**
     * Not cleared when a post fails, so it may still hold an earlier response unless resetCodes is
     * called first.
     */
    private static String resultData = null;

    public static synchronized CreatorDataPost getInstance()
    {
        if (post == null) {
            post = new CreatorDataPost();
        }
        return post;
    }

    public static void resetCodes()
    {
        returnCode = -1;
        resultData = null;
    }

    public static void resetFields()
    {
        creator_auth_token = null;
        creator_form_name = null;
        creator_owner_name = null;
        creator_application_name = null;
        xml_field_list = null;
        xml_filed_values = null;
    }

    public static int getReturnCode()
    {
        return returnCode;
    }

    public static String getResultData()
    {
        return resultData;
    }

    /**
     * A null value becomes an empty string; anything else is passed as text through
     * DMIAMEncoder.encodeHTML before being placed in the XML.
     */
    private static String xml(final Object text)
    {
        return text == null ? "" : DMIAMEncoder.encodeHTML(text.toString());
    }

    /**
     * Builds one records element holding one record element per value list; when either list is
     * null the records element is left empty.
     */
    private static String buildXML()
    {
        final StringBuilder out = new StringBuilder("<records application=\"").append(xml(creator_application_name))
            .append("\" form=\"").append(xml(creator_form_name)).append("\">");
        if (xml_filed_values != null && xml_field_list != null) {
            for (final Object record : xml_filed_values) {
                final List values = (List) record;
                out.append("<record>");
                // Fields pair names and values by position and stop at the shorter list, e.g.
                // three names with two values give two fields, and the third name is dropped.
                for (int i = 0; i < xml_field_list.size() && i < values.size(); i++) {
                    out.append("<field name=\"").append(xml(xml_field_list.get(i))).append("\">").append(xml(values.get(i))).append("</field>");
                }
                out.append("</record>");
            }
        }
        return out.append("</records>").toString();
    }

    /**
     * Sends the records; returns the HTTP status, or -1 when nothing could be sent.
     */
    public static int submitCreatorData()
    {
        final Properties settings = new Properties();
        // The URL is read on every call, so a changed conf file takes effect on the next post; if
        // the file cannot be read, it is logged and treated as having no URL.
        final File file = new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "creator_properties.conf");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
            catch (final Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
            }
        }
        final String url = settings.getProperty("creator_url");
        if (url == null || url.trim().isEmpty()) {
            LOGGER.log(Level.INFO, "No creator_url configured; form {0} not posted", creator_form_name);
            returnCode = -1;
            return returnCode;
        }
        try {
            // String.valueOf turns an unset token or owner into the text "null", which is then
            // sent as the value.
            final String body = "authtoken=" + URLEncoder.encode(String.valueOf(creator_auth_token), "UTF-8")
                + "&owner=" + URLEncoder.encode(String.valueOf(creator_owner_name), "UTF-8")
                + "&XMLString=" + URLEncoder.encode(buildXML(), "UTF-8");
            final HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each give up after 30 seconds, ending in the catch with -1.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            returnCode = conn.getResponseCode();
            // Statuses below 400 read the normal body, others the error stream; when the error
            // stream is null, resultData is set to null.
            try (InputStream in = returnCode < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                resultData = in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot post form " + creator_form_name, ex);
            // Any failure while posting, such as a bad URL, a timeout or an I/O error, is reported
            // as -1.
            returnCode = -1;
        }
        return returnCode;
    }
}
