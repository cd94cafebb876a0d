/*
 * Reads and writes the silent update records: the task rows of SilentUpdateDetailsExtn, one
 * properties file per task, and the shared file of user actions. Callers reach it through one
 * lazily made instance. Every file path is built from the installation directory, and the user
 * actions file is read afresh on each lookup and rewritten whole on each change.
 */
package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Storage of the silent (on-demand) updates: the fixes (QPPMs) and their tasks in
 * SilentUpdateDetailsExtn, each task's details in conf/SilentUpdate/tasks/&lt;task id&gt;.props,
 * and what users did with them in conf/SilentUpdate/customer-specific.props.
 */
public class SilentUpdateHelper
{
    private static SilentUpdateHelper instance;

    /**
     * Synchronized so that callers racing at first use all get the same instance.
     */
    public static synchronized SilentUpdateHelper getInstance()
    {
        if (instance == null) {
            instance = new SilentUpdateHelper();
        }
        return instance;
    }

    public String getSilentUpdateUserConfPath()
    {
        return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "SilentUpdate";
    }

    private String customerPropsPath()
    {
        return getSilentUpdateUserConfPath() + File.separator + "customer-specific.props";
    }

    /** Details of a task (QPPM_ID, QPPM_TYPE, ALERT_MSG_CONTENT, ALERT_MSG_FREQUENCY, ...). */
    public Properties getTaskProps(String taskId)
    {
        // Only the last path element of the task id names the file, so "a/b" reads tasks/b.props.
        return StartupUtil.getProperties(getSilentUpdateUserConfPath() + File.separator + "tasks" + File.separator + new File(taskId).getName() + ".props");
    }

    /** The fixes' rows matching the criteria, newest task first when sorted. */
    public DataObject getQPPMDetails(Criteria criteria, boolean sortByTask) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SilentUpdateDetailsExtn"));
        query.addSelectColumn(Column.getColumn("SilentUpdateDetailsExtn", "*"));
        query.setCriteria(criteria);
        if (sortByTask) {
            // The sort is descending by TASK_ID; without it the query sets no row order.
            query.addSortColumn(new SortColumn(Column.getColumn("SilentUpdateDetailsExtn", "TASK_ID"), false));
        }
        return DataAccess.get(query);
    }

    /**
     * Sets the one column on every row the criteria match, in a single update.
     */
    public void updateDBValue(String tableName, String columnName, Object value, Criteria criteria) throws Exception
    {
        UpdateQuery update = new UpdateQueryImpl(tableName);
        update.setUpdateColumn(columnName, value);
        update.setCriteria(criteria);
        DataAccess.update(update);
    }

    public String customerSpecificProps(String key)
    {
        return StartupUtil.getProperties(customerPropsPath()).getProperty(key);
    }

    /**
     * Synchronized so that two changes in this process cannot both read the old file and have one
     * drop the other's key.
     */
    public synchronized void updateCustomerConfigProps(String key, String value) throws Exception
    {
        Properties props = StartupUtil.getProperties(customerPropsPath());
        props.setProperty(key, value);
        StartupUtil.storeProperties(props, customerPropsPath(), "silent update user actions");
    }

    /** The fixes of the three newest tasks. */
    public ArrayList<String> getLatest3QPPMUniqueIds() throws Exception
    {
        ArrayList<String> ids = new ArrayList<String>();
        // Passes no criteria and walks the rows highest TASK_ID first, stopping once three
        // distinct fixes are found; fixes A, A, B, C, D give [A, B, C], and fewer distinct fixes
        // give a shorter list.
        for (Iterator it = getQPPMDetails(null, true).getRows("SilentUpdateDetailsExtn"); it.hasNext() && ids.size() < 3;) {
            String id = String.valueOf(((Row) it.next()).get("QPPM_FIXES_ID"));
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }
}
