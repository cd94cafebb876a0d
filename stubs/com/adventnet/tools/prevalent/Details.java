// Stand-in for a licence file's details (com.adventnet.tools.prevalent.Details); licence checks always refuse here.
package com.adventnet.tools.prevalent;

import java.util.Map;
import java.util.Properties;

/**
 * The product and component limits a licence grants.
 */
public class Details {

    private final Properties product;
    private final Map<String, Properties> components;

    Details(Properties product, Map<String, Properties> components) {
        this.product = product;
        this.components = components;
    }

    public String getProductCategory() {
        return product.getProperty("ProductCategory");
    }

    public String getProductLicenseType() {
        return product.getProperty("LicenseType");
    }

    public Properties getComponentProperties(String component) {
        return components.get(component);
    }
}
