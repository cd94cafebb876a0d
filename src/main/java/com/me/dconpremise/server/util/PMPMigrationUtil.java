/*
 * Copies server configuration to and from json-simple objects for migration. Each export method
 * reads rows of one or more tables through convertTableToJson or convertTableToJsonArray. Each
 * import method rebuilds rows through convertJsonToRow, which swaps in fresh user IDs, timestamps
 * and auto-install flags for some columns. The single-row settings (Mac agent, Linux agent, SMTP)
 * replace their whole table on import. Remote offices are exported as arrays keyed by table name,
 * leaving out the "Local Office" row, then added back in one write, followed by directory
 * creation, queued tasks and replication policy updates. doSeqGenUpdate moves SeqGenState batch
 * ends past the largest value already stored in each sequenced column.
 */
package com.me.dconpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PMPMigrationUtil 
{
    /**
     * Shared instance, built on the first getInstance call; the private constructor makes
     * getInstance the only way to obtain one.
     */
    private static PMPMigrationUtil pmpMigrationUtil = null;

    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Passed as the class name to every SyMLogger.error call here.
     */
    private static String sourceClass = "PMPMigrationUtil";

    public static final String LINUX_AGENT_SETTINGS = "LinuxAgentSettings";
    public static final String MAC_AGENT_SETTINGS = "MacAgentSettings";
    public static final String MAIL_SETTINGS = "MailSettings";
    public static final String REMOTE_OFFICES = "RemoteOffices";

    /**
     * Built once when the class loads, from the server.home system property plus a fixed file
     * name.
     */
    public static final String FILE_PATH = System.getProperty("server.home") + File.separator + "MigrationData.json";
    
    public static PMPMigrationUtil getInstance() 
    {
        if(pmpMigrationUtil == null)
        {
            pmpMigrationUtil = new PMPMigrationUtil();    
        }
        return pmpMigrationUtil;
    }
    
    private PMPMigrationUtil() {}
    
    /**
     * Returns only the first MacAgentSettings row as JSON, or null when the table is empty or the
     * read throws. Null columns are left out, so a missing key means the column was null.
     */
    public JSONObject exportMacAgentSettings()
    {
        JSONObject macJson = null;
        try 
        {
            macJson = convertTableToJson("MacAgentSettings", null);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"exportMacAgentSettings", "Exception occurred : ", ex);
        }
        return macJson;
    }

    /**
     * The row is built before the table is read or deleted, so a conversion failure leaves the
     * table as it was. After that, every existing row is deleted and exactly one row is added. A
     * failure between delete and add leaves the table empty; all failures are only logged.
     */
    public void importMacAgentSettings(JSONObject macJson)
    {
        try 
        {
            Row macRow = convertJsonToRow("MacAgentSettings", macJson);
            DataObject macDO = DataAccess.get("MacAgentSettings", (Criteria)null);
            if(!macDO.isEmpty())
            {
                DataAccess.delete("MacAgentSettings", (Criteria)null);
            }
            macDO = DataAccess.constructDataObject();
            macDO.addRow(macRow);
            DataAccess.add(macDO);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"importMacAgentSettings", "Exception occurred : ", ex);
        }
    }

    /**
     * Same single-row export as the Mac settings, applied to LinuxAgentSettings.
     */
    public JSONObject exportLinuxAgentSettings()
    {
        JSONObject linuxJson = null;
        try 
        {
            linuxJson = convertTableToJson("LinuxAgentSettings", null);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"exportLinuxAgentSettings", "Exception occurred : ", ex);
        }
        return linuxJson;
    }

    /**
     * Same replace-the-whole-table import as the Mac settings, applied to LinuxAgentSettings.
     */
    public void importLinuxAgentSettings(JSONObject linuxJson)
    {
        try 
        {
            Row linuxRow = convertJsonToRow("LinuxAgentSettings", linuxJson);
            DataObject linuxDO = DataAccess.get("LinuxAgentSettings", (Criteria)null);
            if(!linuxDO.isEmpty())
            {
                DataAccess.delete("LinuxAgentSettings", (Criteria)null);
            }
            linuxDO = DataAccess.constructDataObject();
            linuxDO.addRow(linuxRow);
            DataAccess.add(linuxDO);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"importLinuxAgentSettings", "Exception occurred : ", ex);
        }
    }

    /**
     * The mail settings are read from the SmtpConfiguration table, first row only; null when it is
     * empty.
     */
    public JSONObject exportMailServerSettings()
    {
        JSONObject mailJson = null;
        try 
        {
            mailJson = convertTableToJson("SmtpConfiguration", null);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"exportMailServerSettings", "Exception occurred : ", ex);
        }
        return mailJson;
    }
    
    /**
     * Replaces every SmtpConfiguration row with the single row built from mailJson.
     */
    public void importMailServerSettings(JSONObject mailJson)
    {
        try 
        {
            Row mailRow = convertJsonToRow("SmtpConfiguration", mailJson);
            DataObject mailDO = DataAccess.get("SmtpConfiguration", (Criteria)null);
            if(!mailDO.isEmpty())
            {
                DataAccess.delete("SmtpConfiguration", (Criteria)null);
            }
            mailDO = DataAccess.constructDataObject();
            mailDO.addRow(mailRow);
            DataAccess.add(mailDO);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"importMailServerSettings", "Exception occurred : ", ex);
        }
    }

    /**
     * Matches every row whose BRANCH_OFFICE_ID differs from the given ID, which is how the local
     * office is left out of each exported table.
     */
    private Criteria getBOIDCriteria(String tableName, Long localOfficeID)
    {
        return new Criteria(Column.getColumn(tableName, "BRANCH_OFFICE_ID"), localOfficeID, QueryConstants.NOT_EQUAL);
    }

    /**
     * Builds one JSONArray per table, keyed by table name; a table with no matching rows gets no
     * key at all. roJson exists before the try block, so an exception returns whatever tables were
     * collected up to that point.
     */
    public JSONObject exportRemoteOffices()
    {
        JSONObject roJson = new JSONObject();
        try 
        {
            Criteria branchOfficeCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.EQUAL);
            // Takes the largest ID among the rows named "Local Office", so if several rows share
            // that name only the highest ID is excluded.
            Long localOfficeID = (Long) DBUtil.getMaxOfValue("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchOfficeCriteria);
            JSONArray jsonArray = convertTableToJsonArray("BranchOfficeDetails", getBOIDCriteria("BranchOfficeDetails", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("BranchOfficeDetails", jsonArray);
            }
            jsonArray = convertTableToJsonArray("BranchOffProxyDetails", getBOIDCriteria("BranchOffProxyDetails", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("BranchOffProxyDetails", jsonArray);
            }
            jsonArray = convertTableToJsonArray("AgentServerCommunicationDtl", getBOIDCriteria("AgentServerCommunicationDtl", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("AgentServerCommunicationDtl", jsonArray);
            }
            jsonArray = convertTableToJsonArray("BranchAgentDetails", getBOIDCriteria("BranchAgentDetails", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("BranchAgentDetails", jsonArray);
            }
            jsonArray = convertTableToJsonArray("RCPerformanceSettings", getBOIDCriteria("RCPerformanceSettings", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("RCPerformanceSettings", jsonArray);
            }
            jsonArray = convertTableToJsonArray("DisServerDetails", getBOIDCriteria("DisServerDetails", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("DisServerDetails", jsonArray);
            }
            jsonArray = convertTableToJsonArray("DisServerResource", getBOIDCriteria("DisServerResource", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("DisServerResource", jsonArray);
            }
            // Only Resource rows referenced by the two distribution-server tables are exported.
            // The two ID lists are concatenated, and duplicates do not change the IN match.
            List resourceList = DBUtil.getDistinctColumnValue("DisServerDetails", "RESOURCE_ID", getBOIDCriteria("DisServerDetails", localOfficeID));
            resourceList.addAll(DBUtil.getDistinctColumnValue("DisServerResource", "RESOURCE_ID", getBOIDCriteria("DisServerResource", localOfficeID)));
            Criteria resourceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
            jsonArray = convertTableToJsonArray("Resource", resourceCriteria);
            if(jsonArray != null)
            {
                roJson.put("Resource", jsonArray);
            }
            jsonArray = convertTableToJsonArray("PolicyToBranchOfficeRel", getBOIDCriteria("PolicyToBranchOfficeRel", localOfficeID));
            if(jsonArray != null)
            {
                roJson.put("PolicyToBranchOfficeRel", jsonArray);
            }
            // Policies are limited to those linked to a non-local office, so a policy used only by
            // the local office is not exported.
            List policyList = DBUtil.getDistinctColumnValue("PolicyToBranchOfficeRel", "POLICY_ID", getBOIDCriteria("PolicyToBranchOfficeRel", localOfficeID));
            Criteria policyCriteria = new Criteria(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID"), policyList.toArray(), QueryConstants.IN);
            jsonArray = convertTableToJsonArray("ReplicationPolicyDetails", policyCriteria);
            if(jsonArray != null)
            {
                roJson.put("ReplicationPolicyDetails", jsonArray);
            }
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"exportRemoteOffices", "Exception occurred : ", ex);
        }
        return roJson;
    }

    /**
     * Expects the map produced by exportRemoteOffices; a table whose key is absent is skipped. All
     * rows are merged into one DataObject and written with a single add, so the tables are
     * inserted together rather than one call per table.
     */
    public void importRemoteOffices(JSONObject roJson)
    {
        try 
        {
            DataObject roDO = new WritableDataObject();
            ArrayList<String> tableNames = new ArrayList<String>();
            tableNames.add("BranchOfficeDetails");
            tableNames.add("BranchOffProxyDetails");
            tableNames.add("AgentServerCommunicationDtl");
            tableNames.add("BranchAgentDetails");
            tableNames.add("DisServerDetails");
            tableNames.add("DisServerResource");
            tableNames.add("RCPerformanceSettings");
            tableNames.add("ReplicationPolicyDetails");
            tableNames.add("PolicyToBranchOfficeRel");
            tableNames.add("Resource");
            for(String tableName : tableNames)
            {
                if(roJson.containsKey(tableName))
                {
                    roDO.merge(convertJsonArrayToDO(tableName, (JSONArray) roJson.get(tableName)));
                }
            }
            // Later steps read the DataObject returned by the add, not the one built from the
            // JSON.
            roDO = DataAccess.add(roDO);
            Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
            Iterator boIter = roDO.getRows("BranchOfficeDetails");
            // One directory per imported office, at clientDataDir/customerId/agent/boID, created
            // only when it does not exist yet.
            HashSet boIDSet = (HashSet)DBUtil.getColumnValuesAsSet(boIter, "BRANCH_OFFICE_ID");
            for (Object boID : boIDSet) {
                String boDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "agent" + File.separator + boID;
                if(!ApiFactoryProvider.getFileAccessAPI().isFileExists(boDir))
                {
                    ApiFactoryProvider.getFileAccessAPI().createDirectory(boDir);
                }
            }

            // The same task class and properties are queued twice: once after the offices and
            // their directories exist, and again after the replication policies are updated. Each
            // time the scheduler time is set to the current moment.
            Properties taskProps = new Properties();
            taskProps.put("operationType", 6002);
            taskProps.put("customerId", customerId);
            taskProps.put("isModifyDSAgentMSIs", true);
            String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);

            // Each imported policy row is copied into an org.json object (not json-simple) with
            // the keys updatePolicyDetails reads, and passed to a new ReplicationPolicyUtil.
            if(roDO.containsTable("ReplicationPolicyDetails"))
            {
                Iterator iter = roDO.getRows("ReplicationPolicyDetails");
                while(iter.hasNext())
                {
                    Row policyRow = (Row) iter.next();
                    org.json.JSONObject policyJson = new org.json.JSONObject();
                    policyJson.put("policyName", policyRow.get("POLICY_NAME"));
                    policyJson.put("policyId", policyRow.get("POLICY_ID"));
                    policyJson.put("description", policyRow.get("DESCRIPTION"));
                    policyJson.put("dataTransferRate", policyRow.get("DATA_TRANSFER_RATE"));
                    policyJson.put("pollingInterval", policyRow.get("POLLING_INTERVAL"));
                    policyJson.put("windowStartTime", policyRow.get("REP_WINDOW_START_TIME"));
                    policyJson.put("windowEndTime", policyRow.get("REP_WINDOW_END_TIME"));
                    policyJson.put("daysOfWeek", policyRow.get("REP_DAYS_OF_WEEK"));
                    (new ReplicationPolicyUtil()).updatePolicyDetails(policyJson);
                }
            }
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
        } 
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"importRemoteOffices", "Exception occurred : ", ex);
        }
    }

    /**
     * Every array element must be a json-simple JSONObject, or the cast throws; an empty array
     * gives an empty DataObject.
     */
    private DataObject convertJsonArrayToDO(String tableName, JSONArray jsonArray) throws Exception
    {
        DataObject dataObject = new WritableDataObject();
        for(int i = 0; i < jsonArray.size(); i++)
        {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            Row row = convertJsonToRow(tableName, jsonObject);
            dataObject.addRow(row);
        }
        return dataObject;
    }

    /**
     * Rows after the first are ignored; returns null when the read gives no rows.
     */
    private JSONObject convertTableToJson(String tableName, Criteria criteria) throws Exception
    {
        JSONObject jsonObject = null;
        DataObject dataObject = DataAccess.get(tableName, criteria);
        if(dataObject != null && !dataObject.isEmpty())
        {
            Row row = dataObject.getFirstRow(tableName);
            jsonObject = convertRowToJson(row);
        }
        return jsonObject;
    }

    /**
     * Returns null rather than an empty array when no rows match; exportRemoteOffices relies on
     * this to leave the key out.
     */
    private JSONArray convertTableToJsonArray(String tableName, Criteria criteria) throws Exception
    {
        JSONArray jsonArray = null;
        DataObject dataObject = DataAccess.get(tableName, criteria);
        if(dataObject != null && !dataObject.isEmpty())
        {
            Iterator iter = dataObject.getRows(tableName);
            jsonArray = new JSONArray();
            while(iter.hasNext())
            {
                JSONObject jsonObject = convertRowToJson((Row) iter.next());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Pairs values with columns by position and skips null values, so a null column comes back
     * from convertJsonToRow unset instead of as an explicit null.
     */
    private JSONObject convertRowToJson(Row row) throws Exception
    {
        JSONObject jsonObject = new JSONObject();
        List<Object> values = row.getValues();
        List<String> columns = row.getColumns();
        for(int i = 0; i < values.size(); i++)
        {
            if(values.get(i) != null)
            {
                jsonObject.put(columns.get(i), values.get(i));
            }
        }
        return jsonObject;
    }

    /**
     * Walks the columns that a new Row reports for the table, so JSON keys that are not columns
     * are ignored. Some columns are never taken from the JSON: user IDs, timestamps and
     * auto-install flags are replaced as below. All other columns are copied only when their key
     * is present.
     */
    private Row convertJsonToRow(String tableName, JSONObject jsonObject) throws Exception
    {
        Row row = new Row(tableName);
        List<String> columns = row.getColumns();
        for(int i = 0; i < columns.size(); i++)
        {
            String columnName = columns.get(i);
            if(
                (tableName.equals("ReplicationPolicyDetails") && columnName.equals("USER_ID")) ||
                (tableName.equals("PolicyToBranchOfficeRel") && columnName.equals("ASSOCIATED_BY_USER_ID"))
            )
            {
                // Ownership of imported policies and their office links goes to the DC-SYSTEM-USER
                // account, whatever user the JSON names.
                row.set(columnName, DCCoreUserHandler.getUserID("DC-SYSTEM-USER"));
            }
            else if(
                (tableName.equals("ReplicationPolicyDetails") && columnName.equals("CREATED_TIME")) ||
                (tableName.equals("ReplicationPolicyDetails") && columnName.equals("MODIFIED_TIME")) ||
                (tableName.equals("PolicyToBranchOfficeRel") && columnName.equals("ASSOCIATED_TIME")) ||
                (tableName.equals("BranchAgentDetails") && columnName.equals("AGENT_REGENERATION_TIME")) ||
                (tableName.equals("DisServerDetails") && columnName.equals("UPDATED_TIME"))
            )
            {
                // These timestamps are set to the import moment instead of the exported values.
                row.set(columnName, System.currentTimeMillis());
            }
            else if(
                (tableName.equals("BranchAgentDetails") && columnName.equals("AGENT_REGENERATION_TIME"))
            )
            {
                row.set(columnName, 0);
            }
            // auto install is always switched off for imported remote offices
            else if(
                (tableName.equals("BranchAgentDetails") && columnName.equals("AGENT_AUTO_INSTALL")) ||
                (tableName.equals("DisServerDetails") && columnName.equals("DS_AUTO_INSTALL"))
            )
            {
                row.set(columnName, false);
            }
            else if(jsonObject.containsKey(columnName))
            {
                row.set(columnName, jsonObject.get(columnName));
            }
        }
        return row;
    }

    /**
     * For each SeqGenState entry named "table.column", reads that column's current maximum and, if
     * it passes the stored batch end, raises the batch end past it. Failures for a single entry
     * are skipped; any other exception stops the loop and is logged.
     */
    public void doSeqGenUpdate()
    {
        try 
        {
            DataObject dataObject = DataAccess.get("SeqGenState", (Criteria)null);
            if(dataObject != null && !dataObject.isEmpty())
            {
                Iterator iter = dataObject.getRows("SeqGenState");
                while(iter.hasNext())
                {
                    Row row = (Row) iter.next();
                    String pattern = (String) row.get("SEQNAME");
                    Long batchend = (Long) row.get("CURRENTBATCHEND");
                    Long maxValue = null;
                    // The name is split at the first dot: "A.B" gives table A and column B, and
                    // "A.B.C" gives table A and column "B.C".
                    if(!pattern.contains("."))
                    {
                        continue;
                    }
                    String tableName = pattern.substring(0, pattern.indexOf("."));
                    String columnName = pattern.substring(pattern.indexOf(".") + 1);
                    Object value = null;
                    try 
                    {
                        // A name that does not resolve to a real table and column throws here and
                        // skips only this entry.
                        value = DBUtil.getMaxOfValue(tableName, columnName, (Criteria)null);
                    } 
                    catch (Exception ex) 
                    {
                        continue;
                    }
                    if(value != null)
                    {
                        // Only Integer and Long maxima are handled; any other type leaves maxValue
                        // null and the entry unchanged.
                        if(value instanceof Integer)
                        {
                            maxValue = ((Integer)value).longValue();
                        }
                        else if(value instanceof Long)
                        {
                            maxValue = (Long) value;
                        }
                        // With max 1234 and batch end 1000, the new end is 1234/300*300+300 =
                        // 1500. A max of exactly 900 gives 1200. A max at or below the batch end
                        // is left alone.
                        if(maxValue != null && maxValue > batchend)
                        {
                            // round up to the next batch boundary of 300
                            maxValue = (maxValue/300) * 300 + 300;
                            UpdateQuery updateQuery = new UpdateQueryImpl("SeqGenState");
                            updateQuery.setCriteria(new Criteria(Column.getColumn("SeqGenState", "SEQNAME"), pattern, QueryConstants.EQUAL));
                            updateQuery.setUpdateColumn("CURRENTBATCHEND", maxValue);
                            DataAccess.update(updateQuery);
                        }
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass,"doSeqGenUpdate", "Exception occurred : ", ex);
        }
    }
}
