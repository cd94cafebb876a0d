/*
 * Sends one mail over a raw socket, speaking SMTP line by line. It connects (with TLS from the
 * start when SMTPS is set), reads the greeting, sends EHLO, optionally upgrades with STARTTLS and
 * repeats EHLO, then optionally runs AUTH LOGIN. After that it sends MAIL FROM, one RCPT TO per
 * recipient, DATA with a MIME body built by message, and QUIT. command writes a line, and expect
 * throws on any unexpected reply code. A stage variable advances through the phases and is
 * returned on failure, so the error code names the phase that failed.
 */
package com.me.devicemanagement.framework.server.mailmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends mails to the SMTP server of the mail settings with a plain SMTP dialogue (SMTPS or
 * STARTTLS when the settings ask for it), and names the error of a failed send: each send ends
 * with one of the codes below, which the mail settings keep as the previous error code.
 */
public class MailProcessor {

    private static final Logger LOGGER = Logger.getLogger(MailProcessor.class.getName());
    /**
     * getErrorKeyForErrorCode maps each failure code to its message key; any other code, SENT and
     * SEND_FAILED included, falls to the send_failed key.
     */
    public static final int SENT = 40010;
    public static final int NOT_CONFIGURED = 40011;
    public static final int CONNECTION_FAILED = 40001;
    public static final int AUTHENTICATION_FAILED = 40002;
    public static final int ADDRESS_REJECTED = 40003;
    public static final int SEND_FAILED = 40004;
    private static MailProcessor processor;

    public static synchronized MailProcessor getInstance() {
        if (processor == null) {
            processor = new MailProcessor();
        }
        return processor;
    }

    /** The i18n key of the message that explains an error code. */
    public String getErrorKeyForErrorCode(int errorCode) {
        switch (errorCode) {
            case CONNECTION_FAILED:
                return "dc.mail.error.connection_failed";
            case AUTHENTICATION_FAILED:
                return "dc.mail.error.authentication_failed";
            case ADDRESS_REJECTED:
                return "dc.mail.error.address_rejected";
            case NOT_CONFIGURED:
                return "dc.mail.error.not_configured";
            default:
                return "dc.mail.error.send_failed";
        }
    }

    /**
     * Sends the mail through the server the settings name (SERVERNAME, PORT, USER_NAME, PASSWORD,
     * IS_SMTPS_ENABLED, IS_TLS_ENABLED) and returns the resulting code (SENT on success).
     */
    public int sendMail(MailDetails mail, Properties server) {
        if (server == null || server.get("SERVERNAME") == null) {
            return NOT_CONFIGURED;
        }
        String host = server.get("SERVERNAME").toString();
        int port = server.get("PORT") == null ? 25 : Integer.parseInt(server.get("PORT").toString());
        // Starts at CONNECTION_FAILED, so failures while connecting, reading the greeting, sending
        // EHLO or doing STARTTLS are reported as connection failures.
        int stage = CONNECTION_FAILED;
        // String.valueOf turns a missing flag into "null", which parses as false. The
        // try-with-resources closes the socket on every path.
        try (Socket plain = Boolean.parseBoolean(String.valueOf(server.get("IS_SMTPS_ENABLED")))
                ? verifyHost(SSLSocketFactory.getDefault().createSocket(host, port)) : new Socket(host, port)) {
            // A 60 second read timeout stops a silent server from blocking readLine forever; the
            // timeout surfaces as an exception carrying the current stage.
            plain.setSoTimeout(60000);
            Socket s = plain;
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            expect(in, 220);
            command(out, in, "EHLO " + java.net.InetAddress.getLocalHost().getHostName(), 250);
            if (Boolean.parseBoolean(String.valueOf(server.get("IS_TLS_ENABLED")))) {
                command(out, in, "STARTTLS", 220);
                // Layers TLS over the open connection. The reader and writer must be rebuilt on
                // the new socket, and EHLO is repeated because the client must learn the server's
                // capabilities again after STARTTLS.
                s = verifyHost(((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true));
                ((SSLSocket) s).startHandshake();
                in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                out = s.getOutputStream();
                command(out, in, "EHLO " + java.net.InetAddress.getLocalHost().getHostName(), 250);
            }
            Object user = server.get("USER_NAME");
            // Authentication is attempted only for a non-empty USER_NAME: the base64 user name and
            // then the password, expecting 334 prompts and a final 235.
            if (user != null && !user.toString().isEmpty()) {
                stage = AUTHENTICATION_FAILED;
                command(out, in, "AUTH LOGIN", 334);
                command(out, in, b64(user.toString()), 334);
                command(out, in, b64(String.valueOf(server.get("PASSWORD"))), 235);
            }
            stage = ADDRESS_REJECTED;
            command(out, in, "MAIL FROM:<" + mail.fromAddress + ">", 250);
            // To and Cc are joined, split on commas or semicolons, and blank pieces are skipped;
            // for example, "a@x; b@y" with cc "c@z" gives three RCPT commands. A single rejected
            // recipient fails the whole send as ADDRESS_REJECTED.
            for (String to : (mail.toAddress + (mail.ccAddress == null ? "" : "," + mail.ccAddress)).split("[,;]")) {
                if (!to.trim().isEmpty()) {
                    command(out, in, "RCPT TO:<" + to.trim() + ">", 250);
                }
            }
            stage = SEND_FAILED;
            command(out, in, "DATA", 354);
            out.write(message(mail).getBytes(StandardCharsets.UTF_8));
            // CRLF followed by a lone dot ends DATA. The base64 body parts never contain a dot, so
            // no body line can end the data early.
            command(out, in, "\r\n.", 250);
            command(out, in, "QUIT", 221);
            return SENT;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Mail to " + mail.toAddress + " could not be sent", ex);
            return stage;
        }
    }

    private static String message(MailDetails mail) throws Exception {
        // nanoTime makes the boundary differ per message, and '-' never occurs in base64, so
        // encoded parts cannot contain the boundary.
        String boundary = "part-" + System.nanoTime();
        StringBuilder m = new StringBuilder();
        // The display name and subject use MIME encoded words (base64 UTF-8), so non-ASCII text
        // survives in the headers.
        String from = mail.senderDisplayName == null ? mail.fromAddress
                : "=?UTF-8?B?" + b64(mail.senderDisplayName) + "?= <" + mail.fromAddress + ">";
        m.append("From: ").append(from).append("\r\nTo: ").append(mail.toAddress).append("\r\n");
        if (mail.ccAddress != null) {
            m.append("Cc: ").append(mail.ccAddress).append("\r\n");
        }
        m.append("Subject: =?UTF-8?B?").append(b64(mail.subject == null ? "" : mail.subject)).append("?=\r\n");
        m.append("MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        m.append("--").append(boundary).append("\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n");
        // The MIME encoder wraps output into 76-character CRLF lines, which keeps SMTP lines
        // short; a null body becomes an empty part.
        m.append(Base64.getMimeEncoder().encodeToString((mail.bodyContent == null ? "" : mail.bodyContent).getBytes(StandardCharsets.UTF_8)));
        m.append("\r\n");
        if (mail.attachment != null) {
            for (String path : mail.attachment) {
                // Null paths are skipped. An unreadable file throws here, after DATA was accepted,
                // so the send fails as SEND_FAILED.
                if (path == null) {
                    continue;
                }
                File f = new File(path);
                m.append("--").append(boundary).append("\r\nContent-Type: application/octet-stream; name=\"").append(f.getName())
                        .append("\"\r\nContent-Disposition: attachment; filename=\"").append(f.getName())
                        .append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                        .append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(f.toPath()))).append("\r\n");
            }
        }
        m.append("--").append(boundary).append("--");
        return m.toString();
    }

    private static Socket verifyHost(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters params = ssl.getSSLParameters();
            // The HTTPS identification algorithm makes the handshake check the certificate's name
            // against the host, not only its chain.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
        }
        return socket;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void command(OutputStream out, BufferedReader in, String line, int expected) throws Exception {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        expect(in, expected);
    }

    /** Reads one (possibly multi-line) reply and fails unless it has the expected code. */
    private static void expect(BufferedReader in, int expected) throws Exception {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new Exception("The mail server closed the connection");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(String.valueOf(expected))) {
            throw new Exception("Mail server answered: " + line);
        }
    }
}
