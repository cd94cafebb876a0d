package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Seeds default deployment templates and answers lookups about templates and what is mapped to
 * them. Every method catches its own exceptions, prints the trace and returns a default, so
 * callers never see a failure, only an empty or -1 result.
 */
public class DeploymentTemplateHandler {

    private static Logger actionLogger = Logger.getLogger("PatchActionLogger"); //NO OI18N
    /**
     * Creates the night-time template with wake-on-LAN, forced shutdown and SKIP_REBOOT "0". It is
     * owned by the DC-SYSTEM-USER account for the given customer.
     */
    public void deployDuringNonbusinessHours(Long customerId)
    {
        try
        {
            long time =System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy during non-business hours (Wake computers and force shutdown)");
            // All template columns are set as strings, including numeric and boolean flags such as
            // REBOOT_OPTION and ENABLE_WOL. Only CREATION_TIME and MODIFIED_TIME get the long
            // millisecond value.
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_OPTION","2");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be shutdown.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Shutdown");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("ENABLE_WOL","true");
            templateRow.set("SKIP_REBOOT", "0");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            // TEMPLATE_ID is read from a row that has not been persisted yet, so the value taken
            // here is whatever the unsaved row holds. The link to the window and user rows relies
            // on all three being added to one DataObject and saved by the single add call below.
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            // This window crosses midnight: it starts at 22:00 and ends at 05:00 the next morning.
            // Any code that checks the window has to handle an end time earlier than the start
            // time.
            tempWindowRow.set("WINDOW_START_TIME","22:00");
            tempWindowRow.set("WINDOW_END_TIME","05:00");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            // One add call stores the template, its window and its user relation together. If it
            // throws, generateDeploymentSettingsXMLs is skipped, because the catch block only
            // prints the trace.
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            // The settings XMLs are regenerated only after the add has succeeded, so the files
            // reflect the newly stored template.
            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Creates a template whose day window runs 00:00 to 23:59 but is restricted by week-of-month
     * and day-of-week lists. REBOOT_OPTION is not set here, unlike in the night-time and
     * force-reboot templates.
     */
    public void deploySecurityUpdates(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy Security (Patch Tuesday) Updates");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be shutdown.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Shutdown");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");
            // Week-of-month and day-of-week values are comma-separated lists stored as single
            // strings. This is the only template here that limits the window by week or by day.
            tempWindowRow.set("WINDOW_WEEK_OF_MONTH","2,3");
            tempWindowRow.set("WINDOW_DAY_OF_WEEK","4,5,6");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * This method takes a primitive long customerId, unlike its siblings, so a null customer id
     * fails at the call site, not inside the method. It sets ENABLE_STAGING to "true" and allows
     * the whole day.
     */
    public void downloadImmediatelyDeployInDeploymentWindow(long customerId)
    {
        try
        {
            long time =System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Download immediately and deploy during deployment window");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("ENABLE_STAGING","true");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * This is the only template here that sets INSTALL_OPTION, to "1"; the others leave that
     * column unset.
     */
    public void deploymentDuringSystemStartupOrLogin(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy during System start up/login");
            templateRow.set("INSTALL_OPTION","1");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }


    /**
     * Sets REBOOT_OPTION to "1" and SKIP_REBOOT to "0", with a window covering the whole day.
     */
    public void forceRebootExcludingServer(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Force reboot excluding servers");
            templateRow.set("REBOOT_OPTION","1");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("SKIP_REBOOT", "0");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Returns the TEMPLATE_ID mapped to a collection, or -1 when no mapping exists or the lookup
     * throws. Only the first CollnToDeployTemplate row is read if there are several.
     */
    public static Long getDeployTemplateMapped(Long collectionId)
    {
        Long tempId = -1L;
        try
        {
            DataObject collToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
            if(!collToTemplateDO.isEmpty())
            {
                Row deployTemplateRow = collToTemplateDO.getRow("CollnToDeployTemplate");
                tempId = (Long) deployTemplateRow.get("TEMPLATE_ID");
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return tempId;
    }

    /**
     * Same contract as getDeployTemplateMapped, but for a task through APDTaskToDeployTemplate.
     * The result is -1 when nothing is mapped.
     */
    public static Long getDeployTemplateMappedForTask(Long taskId)
    {
        Long tempId = -1L;
        try
        {
            DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskId);
            if(!taskToTemplateDO.isEmpty())
            {
                Row deployTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                tempId = (Long) deployTemplateRow.get("TEMPLATE_ID");
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return tempId;
    }


    /**
     * Defaults to true. The result becomes false only when a UserToDeployTemplateRel row for this
     * template has IS_TEMPLATE_ALIVE set to FALSE. A failed query therefore reports the template
     * as alive, which keeps it from being deleted.
     */
    private boolean isTemplateAlive(Long tempId)
    {
        boolean isTemplateAlive = true;
        try
        {
            // Both criteria use comparator 0, the equality comparison, and they are joined with
            // and.
            Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"),
                    tempId, 0);
            Criteria aliveCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"),
                    Boolean.FALSE, 0);
            DataObject userToTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit.and(aliveCrit));
            if(!userToTemplateDO.isEmpty())
            {
                isTemplateAlive = false;
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return isTemplateAlive;
    }

    /**
     * A template is deleted only when both checks agree: it is marked not alive, and it is not in
     * use.
     */
    public void deleteTemplateIfNotInUse(Long deployTempId)
    {
        try
        {
            Boolean isTemplateAlive = isTemplateAlive(deployTempId);
            if(!isTemplateAlive)
            {
                Boolean isTemplateInUse = isTemplateInUse(deployTempId);
                if(!isTemplateInUse)
                {
                    // The name is read before the delete, because once the rows are gone it can no
                    // longer be looked up for the log line.
                    String tempName = getTemplateName(deployTempId);
                    Object remarksArgs = deployTempId + "@@@" + tempName;
                    DeploymentTemplateHandler.deleteDeploymentTemplate(deployTempId);
                    actionLogger.log(Level.INFO, "Deployment Template Deleted  with template id ::"+deployTempId+" and name ::"+tempName+"as its not in use");                      //NO OI18N
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Sweeps every template marked not alive and deletes those no longer in use. A template that
     * still has users is kept and will be checked again on the next sweep. An exception aborts the
     * rest of the sweep.
     */
    public void deleteNotAliveDeploymentPolicies()
    {
        try
        {
            Criteria notliveCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"),
                    Boolean.FALSE, 0);
            DataObject userToTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", notliveCrit);
            if(!userToTemplateDO.isEmpty())
            {
                Iterator iterator = userToTemplateDO.getRows("UserToDeployTemplateRel");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Long tempId = (Long)row.get("TEMPLATE_ID");
                    Boolean isTemplateInUse = isTemplateInUse(tempId);
                    if(!isTemplateInUse)
                    {
                        String tempName = getTemplateName(tempId);
                        Object remarksArgs = tempId + "@@@" + tempName;
                        DeploymentTemplateHandler.deleteDeploymentTemplate(tempId);
                        actionLogger.log(Level.INFO, "Deployment Template Deleted  with template id ::" + tempId + " and name ::" + tempName + "as its not in use");                      //NO OI18N
                    }
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Builds one Hashtable per task with NAME, CREATED_TIME and CREATED_BY. Regular tasks are
     * listed first, then APD tasks, in a single list.
     */
    public List getMappedAPDTaskList(Long templateId)
    {
        ArrayList taskList=new ArrayList();
        try
        {
            DataObject taskDO = getTasksForTemplate(templateId);
            if(!taskDO.isEmpty())
            {
                Iterator iterator= taskDO.getRows("TaskDetails");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable taskDetailsHash = new Hashtable();
                    String taskName =(String) row.get("TASKNAME");
                    // Only regular task names are cut at the last "__". For example, "Weekly__123"
                    // becomes "Weekly". A name without "__" is kept whole, and APD task names
                    // below are never cut.
                    int position = taskName.lastIndexOf("__");
                    if(position != -1)
                    {
                        taskName = taskName.substring(0, position);
                    }
                    taskDetailsHash.put("NAME",taskName);

                    // The formatter is created inside the loop; SimpleDateFormat is not
                    // thread-safe, so it is never shared. The pattern prints, for example, "Jan
                    // 05,2024 03:07:09 PM", in 12-hour time with AM/PM.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
                    Long time =(Long)row.get("CREATIONTIME");
                    // CREATIONTIME must be non-null here. A null value throws, and the catch block
                    // then returns only the rows gathered so far.
                    Date date=new Date(time.longValue());
                    taskDetailsHash.put("CREATED_TIME",dateFormat.format(date));
                    taskDetailsHash.put("CREATED_BY",row.get("OWNER"));
                    taskList.add(taskDetailsHash);
                }
            }

            taskDO = getAPDTasksForTemplate(templateId);
            if(!taskDO.isEmpty())
            {
                Iterator iterator= taskDO.getRows("TaskDetails");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable taskDetailsHash = new Hashtable();
                    String taskName =(String) row.get("TASKNAME");
                    taskDetailsHash.put("NAME",taskName);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
                    Long time =(Long)row.get("CREATIONTIME");
                    Date date=new Date(time.longValue());
                    taskDetailsHash.put("CREATED_TIME",dateFormat.format(date));
                    taskDetailsHash.put("CREATED_BY",row.get("OWNER"));
                    taskList.add(taskDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return taskList;
    }

    /**
     * Lists test groups in the same shape as the configuration list. The times are formatted by
     * Utils.getEventTime, not by the pattern used for tasks.
     */
    public List getMappedTestGroupList(Long templateId)
    {
        ArrayList testGroupList=new ArrayList();
        try
        {
            DataObject testgroupDO = getTestGroupForTemplate(templateId);
            if(!testgroupDO.isEmpty())
            {
                DCUserAuditUtil auditUtil = DCUserAuditUtil.getInstance();
                Iterator iterator = testgroupDO.getRows("Collection");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable testGroupDetailsHash = new Hashtable();
                    testGroupDetailsHash.put("NAME",row.get("COLLECTION_NAME"));
                    Long time = (Long)row.get("CREATION_TIME");
                    testGroupDetailsHash.put("CREATED_TIME",Utils.getEventTime(time));
                    Long collId = (Long)row.get("COLLECTION_ID");
                    // The owner is looked up once per collection, so each row costs one extra
                    // audit lookup.
                    String ownerName= auditUtil.getOwnerForCollection(collId);
                    testGroupDetailsHash.put("CREATED_BY", ownerName);
                    testGroupList.add(testGroupDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return testGroupList;
    }

    /**
     * Returns NAME, CREATED_TIME and CREATED_BY for each collection mapped to the template. The
     * result is empty when there is none or when the query fails.
     */
    public List getMappedConfigurationList(Long templateId)
    {
        ArrayList colectionList=new ArrayList();
        try
        {
            DataObject collectionDO = getCollectionsForTemplate(templateId);
            if(!collectionDO.isEmpty())
            {
                DCUserAuditUtil auditUtil = DCUserAuditUtil.getInstance();
                Iterator iterator = collectionDO.getRows("Collection");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable collDetailsHash = new Hashtable();
                    collDetailsHash.put("NAME",row.get("COLLECTION_NAME"));
                    Long time = (Long)row.get("CREATION_TIME");
                    collDetailsHash.put("CREATED_TIME",Utils.getEventTime(time));
                    Long collId = (Long)row.get("COLLECTION_ID");
                    String ownerName= auditUtil.getOwnerForCollection(collId);
                    collDetailsHash.put("CREATED_BY", ownerName);
                    colectionList.add(collDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return colectionList;
    }
}
