// Stand-in for the HTTPClient library's name/value pair (HTTPClient.NVPair).
package HTTPClient;

/**
 * A name and a value, e.g. a form field or a header.
 */
public class NVPair {

    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
