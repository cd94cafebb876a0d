/*
 * Records failover takeovers in the one-row FosParams table. The first takeover inserts the row
 * with count 1; later ones add one to the count and refresh LAST_TAKEOVER_TIME. The method is
 * synchronized on the class, which orders calls within this JVM.
 */
package com.me.devicemanagement.onpremise.server.fos;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

/**
 * Records of the failover (FOS) pair: how many times this node took over and when last
 * (FosParams, one row).
 */
public class FosUtil
{
    public static synchronized void incrementTakeOverCount()
    {
        try {
            // A null criteria reads every row of the table.
            DataObject dobj = SyMUtil.getPersistence().get("FosParams", (Criteria) null);
            if (dobj.isEmpty()) {
                Row row = new Row("FosParams");
                row.set("TAKEOVER_COUNT", 1);
                row.set("LAST_TAKEOVER_TIME", System.currentTimeMillis());
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                // Only the first row is read and updated.
                Row row = dobj.getFirstRow("FosParams");
                Object count = row.get("TAKEOVER_COUNT");
                // A null count is treated as 0, so it becomes 1.
                row.set("TAKEOVER_COUNT", (count == null ? 0 : ((Number) count).intValue()) + 1);
                row.set("LAST_TAKEOVER_TIME", System.currentTimeMillis());
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception e) {
            // On failure the takeover is logged and the stored count stays as it was.
            java.util.logging.Logger.getLogger(FosUtil.class.getName()).log(java.util.logging.Level.WARNING, "Takeover not recorded", e);
        }
    }
}
