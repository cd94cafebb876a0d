// Stand-in for the HTTPClient library's cookie store (HTTPClient.CookieModule).
package HTTPClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The cookies every {@link HTTPConnection} of this server sends and keeps.
 */
public class CookieModule {

    static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    public static void addCookie(Cookie cookie) {
        COOKIES.getCookieStore().add(null, cookie.toHttpCookie());
    }
}
