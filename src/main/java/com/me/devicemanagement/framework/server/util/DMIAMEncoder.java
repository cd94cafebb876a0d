package com.me.devicemanagement.framework.server.util;

/**
 * Escapes text for the place it is written into a page: HTML content, an HTML attribute
 * value or a JavaScript string. Null stays null.
 */
public class DMIAMEncoder
{
    public static String encodeHTML(final String text)
    {
        return encode(text, false);
    }

    public static String encodeHTMLAttribute(final String text)
    {
        return encode(text, true);
    }

    private static String encode(final String text, final boolean attribute)
    {
        if (text == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(text.length() + 16);
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#x27;"); break;
                case '/': out.append("&#x2F;"); break;
                default:
                    // In attributes, every other character below 256 apart from letters, digits,
                    // space, '-', '_', '.' and ',' becomes a hex reference; '=' becomes "&#x3d;".
                    // Characters from 256 up pass unchanged.
                    if (attribute && !Character.isLetterOrDigit(c) && c < 256 && c != ' ' && c != '-' && c != '_' && c != '.' && c != ',') {
                        out.append("&#x").append(Integer.toHexString(c)).append(';');
                    }
                    else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    public static String encodeJavaScript(final String text)
    {
        if (text == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(text.length() + 16);
        for (final char c : text.toCharArray()) {
            // Letters and digits outside ASCII pass too, since isLetterOrDigit accepts them.
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.' || c == '_') {
                out.append(c);
            }
            else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }
}
