// Stand-in for the platform's output encoder (com.adventnet.iam.xss.IAMEncoder).
package com.adventnet.iam.xss;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text for safe output in HTML content, HTML attributes, JavaScript strings and URLs.
 * A null input gives null.
 */
public class IAMEncoder {

    public static String encodeHTML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#x27;"); break;
                case '/': out.append("&#x2F;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Attribute values: everything but letters, digits and a few safe marks becomes a numeric entity. */
    public static String encodeHTMLAttribute(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ',' || c == '.' || c == '-' || c == '_') {
                out.append(c);
            } else {
                out.append("&#x").append(Integer.toHexString(c)).append(';');
            }
        }
        return out.toString();
    }

    /** JavaScript string content: everything but letters, digits, space and a few safe marks becomes \\uXXXX. */
    public static String encodeJavaScript(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.' || c == '_') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    public static String encodeURL(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
