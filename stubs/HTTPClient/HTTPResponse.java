// Stand-in for the HTTPClient library's response (HTTPClient.HTTPResponse).
package HTTPClient;

import java.io.InputStream;
import java.net.http.HttpResponse;

/**
 * The status, headers and body of an HTTP response.
 */
public class HTTPResponse {

    private final HttpResponse<InputStream> response;

    HTTPResponse(HttpResponse<InputStream> response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.statusCode();
    }

    /** The first value of the header, or null. */
    public String getHeader(String name) {
        return response.headers().firstValue(name).orElse(null);
    }

    public InputStream getInputStream() {
        return response.body();
    }
}
