// Stand-in for the HTTPClient library's cookie (HTTPClient.Cookie).
package HTTPClient;

import java.net.HttpCookie;
import java.util.Date;

/**
 * A cookie to send to the servers of a domain and path, until it expires (null: for this run).
 */
public class Cookie {

    private final HttpCookie cookie;

    public Cookie(String name, String value, String domain, String path, Date expires, boolean secure) {
        cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setSecure(secure);
        cookie.setVersion(0);
        if (expires != null) {
            cookie.setMaxAge(Math.max(0, (expires.getTime() - System.currentTimeMillis()) / 1000));
        }
    }

    HttpCookie toHttpCookie() {
        return cookie;
    }
}
