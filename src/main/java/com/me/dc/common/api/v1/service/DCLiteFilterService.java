package com.me.dc.common.api.v1.service;

import com.me.dc.common.api.v1.model.DCLiteFilter;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Finds the lite filters that a console page and view offer and has each filter's value fetcher
 * fill it for the calling user. The filters of a page are read from conf/dcLiteFilters.properties:
 * {@code page.<pageID>.view.<viewID>=filterName,...} names the filters, and
 * {@code filter.<filterName>=<DCLiteFilterFetchValue class>} the fetcher of a filter
 * (the general fetcher when none is named).
 */
public class DCLiteFilterService {

    private static Logger logger = Logger.getLogger(DCLiteFilterService.class.getName());

    private static final String CONF_FILE = "dcLiteFilters.properties";

    public static DCLiteFilterService getInstance() {
        // Returns a new instance on every call; the service keeps no state.
        return new DCLiteFilterService();
    }

    /** Filter name to filled filter, in the order the page lists them; filters that fail are left out. */
    public Map<String, DCLiteFilter> getApplicableFiltersForPage(Long pageID, Long viewID, DCUser dcUser, MultivaluedMap paramMap) {
        Map<String, DCLiteFilter> filters = new LinkedHashMap<>();
        try {
            // The file is read again on every call, so changes to it apply to the next request.
            Properties conf = FileAccessUtil.readProperties(System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + CONF_FILE);
            // Example: page 5 and view 2 read the key "page.5.view.2". A page and view with no
            // entry get an empty map.
            String names = conf.getProperty("page." + pageID + ".view." + viewID);
            if (names == null) {
                return filters;
            }
            for (String name : names.split(",")) {
                name = name.trim();
                if (name.isEmpty()) {
                    continue;
                }
                // A named fetcher class needs an accessible no-argument constructor.
                String fetcherClass = conf.getProperty("filter." + name, DCGeneralLiteFilterValueFetchImpl.class.getName());
                DCLiteFilterFetchValue fetcher = (DCLiteFilterFetchValue) Class.forName(fetcherClass).getDeclaredConstructor().newInstance();
                DCLiteFilter filter = fetcher.fetchValuesForFilter(name, dcUser, paramMap);
                // A fetcher that returns null leaves its filter out.
                if (filter != null) {
                    filters.put(name, filter);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot get the lite filters of page " + pageID + " view " + viewID, ex);
        }
        return filters;
    }
}
