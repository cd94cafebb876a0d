// Stand-in for the HTTPClient library's connection (HTTPClient.HTTPConnection); the work is done by java.net.http.
package HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Requests to one server (scheme, host and port), optionally through a proxy, with the cookies of
 * {@link CookieModule}; redirects are followed.
 */
public class HTTPConnection {

    private final String base;
    private String proxyHost;
    private int proxyPort;
    private int timeout;

    public HTTPConnection(URL url) {
        this(url.getProtocol(), url.getHost(), url.getPort());
    }

    public HTTPConnection(String protocol, String host, int port) {
        this.base = protocol + "://" + host + (port > 0 ? ":" + port : "");
    }

    /** Sends this connection's requests through the proxy (null host: none). */
    public void setCurrentProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /** Milliseconds to wait for connecting and for the response (0: no limit). */
    public void setTimeout(int millis) {
        timeout = millis;
    }

    public HTTPResponse Get(String file) throws IOException, InterruptedException {
        return Get(file, null);
    }

    /** GET of the path, with the form data added to its query. */
    public HTTPResponse Get(String file, NVPair[] formData) throws IOException, InterruptedException {
        StringBuilder uri = new StringBuilder(base).append(file == null || file.isEmpty() ? "/" : file);
        if (formData != null && formData.length > 0) {
            uri.append(uri.indexOf("?") < 0 ? '?' : '&');
            for (int i = 0; i < formData.length; i++) {
                uri.append(i > 0 ? "&" : "").append(URLEncoder.encode(formData[i].getName(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(formData[i].getValue(), StandardCharsets.UTF_8));
            }
        }
        HttpClient.Builder client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).cookieHandler(CookieModule.COOKIES);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri.toString())).GET();
        if (proxyHost != null) {
            client.proxy(ProxySelector.of(new InetSocketAddress(proxyHost, proxyPort)));
        }
        if (timeout > 0) {
            client.connectTimeout(Duration.ofMillis(timeout));
            request.timeout(Duration.ofMillis(timeout));
        }
        HttpResponse<InputStream> response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        return new HTTPResponse(response);
    }
}
