package com.me.devicemanagement.framework.server.search;

import com.me.devicemanagement.framework.server.util.ProductClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The advanced search: the product's own handling of it is the class the product class map names
 * under ADV_SEARCH_PRODUCT_HANDLER_CLASS.
 */
public class AdvSearchUtil {

    private static final Logger LOGGER = Logger.getLogger(AdvSearchUtil.class.getName());
    private static AdvSearchUtil util;

    /** What a product does about the advanced search. */
    public interface SearchProductSpecificHandler {

        /** Turns the advanced search off where the product's edition does not include it. */
        void disableAdvSearchForCertainEdition();
    }

    public static synchronized AdvSearchUtil getInstance() {
        if (util == null) {
            util = new AdvSearchUtil();
        }
        return util;
    }

    /** The product's handler; one that does nothing when the product names none. */
    public SearchProductSpecificHandler getSearchProductSpecificHandler() {
        // Looked up on every call, and each call builds a new handler.
        String className = ProductClassLoader.getSingleImplProductClass("ADV_SEARCH_PRODUCT_HANDLER_CLASS");
        if (className != null) {
            try {
                // The class needs a reachable no-argument constructor and must implement the
                // interface; any failure is logged and the no-op handler is returned.
                return (SearchProductSpecificHandler) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot create the advanced search handler " + className, ex);
            }
        }
        // Never returns null, so callers need no check.
        return () -> LOGGER.log(Level.FINE, "No product specific advanced search handling");
    }
}
