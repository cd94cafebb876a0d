/*
 * Schedules and runs a daily mapping of computers to their logged-on user.
 * createuserMappingtoSDPTask registers a daily 02:00 schedule whose className is this class, which
 * implements SchedulerExecutionInterface and so supplies executeTask. Each run reads every
 * AgentContact row and the whole SDPUserMapping table, adds or updates one mapping row per
 * computer in memory, and then writes all changes in a single update.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the help desk's users to computers: a daily schedule (UserMappingScheduler) records the
 * user logged on to each computer (SDPUserMapping) for the help desk to pick up.
 */
public class UserMappingtoSDP implements SchedulerExecutionInterface
{
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");

    public void createuserMappingtoSDPTask() throws Exception
    {
        // These keys are the inputs the scheduler API reads; owner and customerID tie the schedule
        // to the system user and the default customer.
        HashMap props = new HashMap();
        props.put("schedulerName", "UserMappingScheduler");
        props.put("taskName", "UserMappingScheduler");
        props.put("className", UserMappingtoSDP.class.getName());
        props.put("description", "Maps help desk users to the computers they log on to");
        props.put("customerID", CustomerInfoUtil.getInstance().getDefaultCustomer());
        props.put("owner", "DC-SYSTEM-USER");
        props.put("schType", "Daily");
        props.put("dailyIntervalType", "everyDay");
        props.put("time", "02:00:00");
        props.put("skip_missed_schedule", "true");
        ApiFactoryProvider.getSchedulerAPI().createScheduler(props);
    }

    /** Records the last logged on user of each computer. */
    public void executeTask(Properties taskProps)
    {
        try {
            DataObject contacts = DataAccess.get("AgentContact", (Criteria) null);
            // The whole mapping table is loaded once, so the lookup below runs in memory against
            // it, and nothing is written until the single update after the loop.
            DataObject mapping = DataAccess.get("SDPUserMapping", (Criteria) null);
            for (Iterator it = contacts.getRows("AgentContact"); it.hasNext();) {
                Row contact = (Row) it.next();
                String users = (String) contact.get("LOGGED_ON_USERS");
                // A computer with no user, a blank value or "--" is skipped, and any mapping row
                // it already has stays as it is.
                if (users == null || users.trim().isEmpty() || "--".equals(users)) {
                    continue;
                }
                // Only the first comma-separated entry is kept, trimmed: "alice, bob" gives
                // "alice".
                String user = users.split(",")[0].trim();
                Row row = mapping.getRow("SDPUserMapping", new Criteria(Column.getColumn("SDPUserMapping", "RESOURCE_ID"), contact.get("RESOURCE_ID"), QueryConstants.EQUAL));
                if (row == null) {
                    row = new Row("SDPUserMapping");
                    row.set("RESOURCE_ID", contact.get("RESOURCE_ID"));
                    row.set("USER_NAME", user);
                    mapping.addRow(row);
                } else if (!user.equals(row.get("USER_NAME"))) {
                    row.set("USER_NAME", user);
                    mapping.updateRow(row);
                }
            }
            DataAccess.update(mapping);
        } catch (Exception ex) {
            // A failure abandons the run; because the update comes last, a failure inside the loop
            // writes nothing.
            logger.log(Level.WARNING, "User mapping for the help desk failed", ex);
        }
    }
}
