package com.me.devicemanagement.framework.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the framework's product class map (server.home/conf/product-classes.properties:
 * key=implementation class name, several names separated by commas) and answers which
 * class or classes implement a key.
 */
public class ProductClassLoader
{
    private static final Logger LOGGER = Logger.getLogger(ProductClassLoader.class.getName());
    private static Properties productClasses = null;

    private static synchronized Properties getProductClasses()
    {
        // The file is read once per run; edits made after the first lookup are not seen until
        // restart.
        if (productClasses == null) {
            final Properties props = new Properties();
            final File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "product-classes.properties");
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
            catch (final Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot read the product class map " + file, ex);
            }
            // Kept even when the read failed, so a missing or unreadable file gives an empty map
            // for the rest of the run and is logged only once.
            productClasses = props;
        }
        return productClasses;
    }

    /**
     * Returns the class named for the key, or null when the map holds none.
     */
    public static String getSingleImplProductClass(final String key)
    {
        final String value = getProductClasses().getProperty(key);
        // A blank value counts as no class; surrounding spaces are dropped, so "k= a.B " yields
        // "a.B".
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * Returns every class named for the key, in the order written; empty when none.
     */
    public static String[] getMultiImplProductClass(final String key)
    {
        final List<String> names = new ArrayList<String>();
        final String value = getProductClasses().getProperty(key);
        if (value != null) {
            // Empty and blank entries are skipped: "a.B, ,c.D," yields ["a.B", "c.D"] in that
            // order.
            for (final String name : value.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
