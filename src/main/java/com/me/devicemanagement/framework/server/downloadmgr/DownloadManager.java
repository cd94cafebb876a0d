/*
 * Fetches a URL into a local file with HttpURLConnection and reports the outcome as a
 * DownloadStatus instead of throwing. getInstance refreshes the static connection settings from
 * the server parameters. downloadFile stops at once in a closed network; otherwise it picks a
 * proxy through proxyFor, optionally posts form data and maps the response code.
 * downloadBinaryFile adds a checksum check on top. The proxy type, closed-network flag and
 * explicit proxy properties are static, so every caller shares them and sees the latest
 * getInstance or setProxyConfiguration call.
 */
package com.me.devicemanagement.framework.server.downloadmgr;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Downloads files over HTTP(S) to the server's disk, through the proxy the server settings name.
 * proxyType is the configured kind of connection (the "proxyType" parameter): 1 direct, 2 manual
 * proxy, 3 closed network (no internet), 4 automatic (PAC, resolved per URL).
 */
public class DownloadManager {

    private static final Logger LOGGER = Logger.getLogger(DownloadManager.class.getName());
    private static DownloadManager instance;
    /**
     * Stays 1 (direct) until getInstance reads the parameter.
     */
    public static int proxyType = 1;
    public static boolean isClosedNetwork;
    private static Properties proxyConfiguration;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        // The parameter is read again on every getInstance, not only when the instance is created,
        // so a changed setting takes effect on the next call; a value that is not a number keeps
        // the previous type and is logged only at FINE.
        try {
            String type = SyMUtil.getSyMParameter("proxyType");
            proxyType = type == null ? 1 : Integer.parseInt(type.trim());
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "No proxy type set", ex);
        }
        // Set after the try so it always matches proxyType, including when parsing failed and the
        // old type stands.
        isClosedNetwork = proxyType == 3;
        return instance;
    }

    /** Sets the proxy (proxyHost, proxyPort, proxyUser, proxyPass) downloads go through; empty properties mean none. */
    public void setProxyConfiguration(Properties proxyProps) {
        // Kept in a static field shared by all callers. Once set, even empty properties take
        // precedence over the server settings in proxyFor, and with no proxyHost they give a
        // direct connection.
        proxyConfiguration = proxyProps;
    }

    /**
     * Downloads the file and checks it against the checksum (hex MD5, SHA-1 or SHA-256, by its
     * length); a file that does not match is deleted and the download fails.
     */
    public DownloadStatus downloadBinaryFile(String url, String destination, String checksum) {
        DownloadStatus status = downloadFile(url, destination, null, null);
        if (status.getStatus() != DownloadStatus.SUCCESS || checksum == null || checksum.trim().isEmpty()) {
            return status;
        }
        try {
            // The trimmed length picks the algorithm: 32 characters are MD5, 40 are SHA-1, and any
            // other length, such as 64, is treated as SHA-256.
            String algorithm = checksum.trim().length() == 32 ? "MD5" : checksum.trim().length() == 40 ? "SHA-1" : "SHA-256";
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(algorithm);
            // Reads the whole file into memory to hash it; the digest becomes lowercase two-digit
            // hex and is compared ignoring case.
            byte[] digest = md.digest(Files.readAllBytes(new File(destination).toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            if (!hex.toString().equalsIgnoreCase(checksum.trim())) {
                new File(destination).delete();
                status.setStatus(DownloadStatus.FAILED);
                status.setErrorMessage("The checksum of the downloaded file does not match");
            }
        } catch (Exception ex) {
            // A read or digest failure marks the download failed but, unlike a mismatch, leaves
            // the file in place.
            status.setStatus(DownloadStatus.FAILED);
            status.setErrorMessage(ex.toString());
        }
        return status;
    }

    public DownloadStatus downloadFile(String url, String destination) {
        return downloadFile(url, destination, null, null);
    }

    public DownloadStatus downloadFile(String url, String destination, Properties formData) {
        return downloadFile(url, destination, formData, null);
    }

    /**
     * Downloads the URL into the destination file (posting the form data when given, and sending the
     * given request headers, e.g. If-Modified-Since).
     */
    public DownloadStatus downloadFile(String url, String destination, Properties formData, Properties headers) {
        DownloadStatus status = new DownloadStatus();
        // Checked before any connection is opened, so nothing is attempted while the server is set
        // to a closed network.
        if (isClosedNetwork) {
            status.setStatus(DownloadStatus.FAILED);
            status.setErrorMessage("The server is in a closed network");
            return status;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection(proxyFor(url));
            // The connection waits up to 60 seconds to connect and up to 5 minutes for each read.
            con.setConnectTimeout(60000);
            con.setReadTimeout(300000);
            // Headers are set before any body is written, since request properties cannot be added
            // once the output stream is open.
            if (headers != null) {
                for (Map.Entry<Object, Object> h : headers.entrySet()) {
                    con.setRequestProperty(h.getKey().toString(), String.valueOf(h.getValue()));
                }
            }
            if (formData != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<Object, Object> e : formData.entrySet()) {
                    // Entries are URL-encoded in UTF-8 and joined with & in the Properties'
                    // iteration order, e.g. a=1 and b=x y give a=1&b=x+y.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey().toString(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            // Last-Modified is kept for every response, including 304 and errors, so callers can
            // send it back as If-Modified-Since.
            status.setLastModifiedTime(con.getHeaderField("Last-Modified"));
            // Must be tested before the general check for 300 or more, because 304 falls in that
            // range and would otherwise be reported as an HTTP error.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                status.setStatus(DownloadStatus.NOT_MODIFIED);
                return status;
            }
            // Any other code of 300 or more, such as 404, becomes HTTP_ERROR with the code as the
            // message argument, and nothing is written to the destination.
            if (code >= 300) {
                status.setStatus(DownloadStatus.HTTP_ERROR);
                status.setErrorMessage("HTTP " + code + " " + con.getResponseMessage());
                status.setErrMsgArgs(String.valueOf(code));
                return status;
            }
            File dest = new File(destination);
            // Creates missing parent folders; a bare file name has no parent and is written
            // relative to the working directory.
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = con.getInputStream()) {
                // An existing file at the destination is overwritten.
                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            status.setStatus(DownloadStatus.SUCCESS);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Download of " + url + " failed", ex);
            status.setStatus(DownloadStatus.FAILED);
            status.setErrorMessage(ex.toString());
        } finally {
            // Runs on every path, including the early returns for 304 and error codes.
            if (con != null) {
                con.disconnect();
            }
        }
        return status;
    }

    /** The proxy to reach the URL through, from the server's proxy settings. */
    static Proxy proxyFor(String url) {
        // Without explicit properties, only the manual (2) and automatic (4) types consult a
        // proxy; every other type connects directly.
        if (proxyConfiguration == null && proxyType != 2 && proxyType != 4) {
            return Proxy.NO_PROXY;
        }
        try {
            Properties props = proxyConfiguration != null ? proxyConfiguration : ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
            // For the automatic type, the server settings resolve the proxy for this particular
            // URL, starting from the general proxy properties.
            if (proxyConfiguration == null && proxyType == 4) {
                props = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, props);
            }
            if (props == null || props.get("proxyHost") == null) {
                return Proxy.NO_PROXY;
            }
            String user = (String) props.get("proxyUser");
            if (user != null && !user.isEmpty()) {
                String pass = String.valueOf(props.get("proxyPass"));
                // Authenticator.setDefault replaces the JVM-wide default, so it affects every
                // connection in the process. It answers only proxy challenges and returns null to
                // servers.
                java.net.Authenticator.setDefault(new java.net.Authenticator() {
                    @Override
                    protected java.net.PasswordAuthentication getPasswordAuthentication() {
                        return getRequestorType() == RequestorType.PROXY ? new java.net.PasswordAuthentication(user, pass.toCharArray()) : null;
                    }
                });
            }
            // A missing or non-numeric proxyPort throws here and, through the catch, falls back to
            // a direct connection.
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(props.get("proxyHost").toString(),
                    Integer.parseInt(props.get("proxyPort").toString())));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the proxy settings", ex);
            return Proxy.NO_PROXY;
        }
    }
}
