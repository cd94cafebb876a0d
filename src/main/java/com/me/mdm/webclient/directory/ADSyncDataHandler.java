/*
 * Searches synced directory users of one customer and domain for the console's suggestions. The
 * query joins Resource to DirectoryResourceRel and filters by customer, type 2 and domain NetBIOS
 * name. It can also narrow the results by name prefix. Three columns of each row are copied into a
 * map. On any error the list is empty.
 */
package com.me.mdm.webclient.directory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.Range;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Directory users synced into the server (Resource rows of type 2 linked to their domain by
 * DirectoryResourceRel), for the console's user suggestions.
 */
public class ADSyncDataHandler {

    private static ADSyncDataHandler instance;

    public static synchronized ADSyncDataHandler getInstance() {
        if (instance == null) {
            instance = new ADSyncDataHandler();
        }
        return instance;
    }

    /** Up to 50 users of the domain whose name starts with the search text, as NAME / DOMAIN_NETBIOS_NAME / RESOURCE_ID maps. */
    public List getDirUserListForSuggest(Long customerID, String domainName, String searchString) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join keeps only resources that have a DirectoryResourceRel row.
            query.addJoin(new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            Criteria criteria = MDMUtil.eq("Resource", "CUSTOMER_ID", customerID).and(MDMUtil.eq("Resource", "RESOURCE_TYPE", 2))
                    .and(MDMUtil.eq("Resource", "DOMAIN_NETBIOS_NAME", domainName));
            // A null or empty search string adds no name filter, so the first 50 users of the
            // domain are returned.
            if (searchString != null && !searchString.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchString, QueryConstants.STARTS_WITH, false));
            }
            query.setCriteria(criteria);
            // At most 50 rows come back. No sort column is set, so which rows fill the 50 is left
            // to the database.
            query.setRange(new Range(0, 50));
            DataObject dobj = MDMUtil.getPersistence().get(query);
            List users = new ArrayList();
            for (Iterator rows = dobj.getRows("Resource"); rows.hasNext(); ) {
                Row row = (Row) rows.next();
                // Each user map holds only RESOURCE_ID, NAME and DOMAIN_NETBIOS_NAME, although all
                // Resource columns are selected.
                HashMap user = new HashMap();
                user.put("RESOURCE_ID", row.get("RESOURCE_ID"));
                user.put("NAME", row.get("NAME"));
                user.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME"));
                users.add(user);
            }
            return users;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getDirUserListForSuggest", ex);
            // Errors are logged and give an empty list, the same result as no match.
            return new ArrayList();
        }
    }
}
