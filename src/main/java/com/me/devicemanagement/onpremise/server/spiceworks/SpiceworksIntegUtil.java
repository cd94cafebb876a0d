/*
 * Adds or changes the Spiceworks user name kept for a console login in DCSpiceworksUserMapping.
 */
package com.me.devicemanagement.onpremise.server.spiceworks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Which help-desk (Spiceworks) user a console user is: DCSpiceworksUserMapping, one row per
 * login with the Spiceworks user name.
 */
public class SpiceworksIntegUtil
{
    public static void addorupdateSpiceworkDetails(Long loginId, String spiceworksUser) throws Exception
    {
        // Reads the rows of this login only.
        DataObject dobj = DataAccess.get("DCSpiceworksUserMapping", new Criteria(Column.getColumn("DCSpiceworksUserMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        // No row for the login yet, so a new one is added with both columns.
        if (dobj.isEmpty()) {
            Row row = new Row("DCSpiceworksUserMapping");
            row.set("LOGIN_ID", loginId);
            row.set("SPICEWORKS_USER", spiceworksUser);
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            // Otherwise only the first row found is changed; any further rows for the same login
            // keep their old name.
            Row row = dobj.getFirstRow("DCSpiceworksUserMapping");
            row.set("SPICEWORKS_USER", spiceworksUser);
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }
}
