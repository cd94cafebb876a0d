/*
 * Writes a batch of agent contact times into the AgentContact table in three steps. First, each
 * resource's times are bulk-loaded into a staging table. Next, one joined update copies them onto
 * matching AgentContact rows. Finally, the staging table is emptied. The staging table is shared
 * state, so the steps must run in that order within one call, and failures are logged rather than
 * thrown, so callers get no signal that an update was lost.
 */
package com.me.dconpremise.server.agent;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.BulkLoad;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.agent.AgentStatusUpdatorAPI;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentStatusUpdatorImpl implements AgentStatusUpdatorAPI {
    
    Logger liveStatusLogger = Logger.getLogger("LiveStatusLogger");

    @Override
    public void updateAgentContactFromMap(HashMap hm) {
        try
        {
            // Contact times are staged in AgentContactTemp and then copied into AgentContact by a joined update.
            BulkLoad load = new BulkLoad("AgentContactTemp");
            // Each key is a resource ID, and each value is an inner map whose first entry holds
            // the agent contact time as key and the distribution-server contact time as value;
            // only that first entry is read.
            java.util.List resList = new ArrayList(hm.keySet());
            int totalSize = resList.size();
            long startTime = System.currentTimeMillis();
            try {
                for (int i = 0; i < totalSize; i++) {
                    Long resId = (Long) resList.get(i);
                    HashMap subHash = (HashMap) hm.get(resId);
                    Iterator subIter = subHash.entrySet().iterator();
                    // An empty inner map makes next() throw here, outside the per-row catch, so
                    // the load is closed and the outer catch abandons the whole batch, update
                    // included.
                    Map.Entry subPair = (Map.Entry) subIter.next();
                    Long contactTime = (Long) subPair.getKey();
                    Long contactTimeDS = (Long) subPair.getValue();
                    // Rows with a contact time of zero or less are not staged, so their
                    // AgentContact values stay as they were.
                    if (contactTime > 0) {
                        try {
                            load.setLong("RESOURCE_ID", resId);
                            // Both times are scaled by 1000 before storing, e.g. 1234 becomes
                            // 1234000.
                            load.setLong("LAST_CONTACT_TIME", contactTime * 1000);
                            load.setLong("LAST_DS_CONTACT_TIME", contactTimeDS * 1000);
                            // Flushing after every row lets a failure for one resource be logged
                            // while the loop moves on to the next.
                            load.flush();
                        } catch (IOException e) {
                            liveStatusLogger.log(Level.SEVERE, "IOException: " + e);
                            e.printStackTrace();
                        } catch (SQLException e) {
                            liveStatusLogger.log(Level.SEVERE, "SQLException: " + e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            liveStatusLogger.log(Level.SEVERE, "Exception: " + e);
                            e.printStackTrace();
                        }
                    }
                }
            }
            finally {
                if (null != load) {
                    load.close();
                }
            }
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            liveStatusLogger.log(Level.INFO, "Total Time taken for bulkload: " + totalTime);
            
            UpdateQuery uq = new UpdateQueryImpl("AgentContact");
            // The inner join limits the update to resources that have both an AgentContact row and
            // a staged row; staged IDs without an AgentContact row are ignored.
            Join join = new Join("AgentContact", "AgentContactTemp", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
            uq.addJoin(join);
            uq.setUpdateColumn("LAST_CONTACT_TIME", new Column("AgentContactTemp", "LAST_CONTACT_TIME"));
            uq.setUpdateColumn("LAST_DS_CONTACT_TIME", new Column("AgentContactTemp", "LAST_DS_CONTACT_TIME"));
            SyMUtil.getPersistence().update(uq);
            long updateEndTime = System.currentTimeMillis();
            totalTime = updateEndTime - endTime;
            liveStatusLogger.log(Level.INFO, "Total Time taken for update query: " + totalTime);
            
            // A delete with no criteria clears every staged row so the next call starts from an
            // empty staging table; it is skipped if the update throws.
            DeleteQuery deleteQuery = new DeleteQueryImpl("AgentContactTemp");
            SyMUtil.getPersistence().delete(deleteQuery);
        }
        catch (SQLException ex) {
            liveStatusLogger.log(Level.SEVERE, "SQLException: " + ex);
        }
        catch (MetaDataException ex) {
            liveStatusLogger.log(Level.SEVERE, "MetaDataException: " + ex);
        }
        catch (Exception ex) {
            liveStatusLogger.log(Level.SEVERE, "Exception: " + ex);
        }
    }
}
