package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvSWUtils
{
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

   
    
    /**
     * Creates or updates the InvCommercialSWDetails row for each software ID. SEND_OPTION becomes
     * 0 when cswSettings is true and 2 otherwise. The whole table is read once, every change is
     * made in memory, and then it is saved in a single update.
     */
    private void updateInvCommercialSWDetails(List listOfSW,boolean cswSettings , int mailSent)
    {
       String sourceMethod = "updateInvCommercialSWDetails";
        try
        {   
            int sendOption = 2;
            if(cswSettings)
            {
                sendOption=0;
            }
            DataObject cswDO = DataAccess.get("InvCommercialSWDetails",(Criteria)null);
            for(Object swID : listOfSW)
            {
                Long currentSW = (Long)swID;
                // When no row exists for this ID, a new one is built so the ID is stored either
                // way.
                Row row = cswDO.getRow("InvCommercialSWDetails",new Criteria(Column.getColumn("InvCommercialSWDetails", "SOFTWARE_ID"), currentSW, 0 ));
                if(row != null)
                {
                    row.set("SEND_OPTION", sendOption);
                    row.set("MAIL_SENT",mailSent );
                    cswDO.updateRow(row);
                }
                else
                {
                    row = new Row("InvCommercialSWDetails");
                    row.set("SOFTWARE_ID", currentSW);
                    row.set("SEND_OPTION", sendOption);
                    row.set("MAIL_SENT",mailSent );
                    cswDO.addRow(row);
                }
            }
            SyMUtil.getPersistenceLite().update(cswDO);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, " ", ex);
        }
    }

    /**
     * Builds one text block for the commercial software request. It has a fixed header and then
     * one line per InvSW row in dobj. Any error is logged, and whatever has been built so far is
     * returned, which may be only the header.
     */
    private String convertToCSV(DataObject custDO,DataObject dobj)
    {
        String sourceMethod = "convertToCsv";
        String firstLine = "";
        try
        {
            Row row = custDO.getFirstRow("CustomerInfo");
            Long customerID = (Long)row.get("CUSTOMER_ID");
            String customerName = DCLicenseHandler.getInstance().getCompanyName();
            // A name that contains a comma is wrapped in double quotes so it stays one CSV field.
            // The same is done for the manufacturer, name and version below.
            if(customerName.contains(","))
            {
               customerName = '"'+customerName + '"';
            }
            String csvPath = SyMUtil.getInstallationDir() + File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"inventory" +File.separator+customerID+ File.separator+"commercialSWData" +File.separator + "CommercialSWData.csv"; 
            // In Java the literal "\\n" is a backslash followed by n, not a newline. Every line
            // break in this text is that two-character sequence.
            firstLine = "desktop-central-request-support-form, Commercial_Software, Add \\n "+"Customer_Name,Software_Name,Software_Version,Manufacturer,"+"Date_field ";
            // The date is taken once, so every line carries the same time stamp.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
          Iterator iter =  dobj.getRows("InvSW");
            while(iter.hasNext())
            {
                String line = "";
                row = (Row)iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                // Each software row needs its manufacturer row in dobj, because the name is read
                // from it without a null check.
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, 0 ));
                String manufacturerName = (String) manRow.get("MANUFACTURER_NAME");
                String swName = (String) row.get("SOFTWARE_NAME");
                String swVersion = (String) row.get("SOFTWARE_VERSION");
                if(manufacturerName.contains(","))
                {
                    manufacturerName = '"'+manufacturerName + '"';
                }
                if(swName.contains(","))
                {
                    swName = '"'+swName + '"';
                }
                if(swVersion.contains(","))
                {
                    swVersion = '"'+swVersion + '"';
                }
                line = " \\n "+customerName+","+swName+","+swVersion+","+manufacturerName+","+dateFormat.format(date);
                firstLine+=line;              
           }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        return firstLine;
    }

    /**
     * Only IDs that already have an InvCommercialSWDetails row are changed. An empty list is
     * skipped before a query is built from it.
     */
    public void updateCommercialSWMailDetails(ArrayList swList, int mailSent) {
        String sourceMethod = "updateCommercialSWMailDetails";
        try {
            if (!swList.isEmpty()) {
                Criteria criteria = new Criteria(Column.getColumn("InvCommercialSWDetails","SOFTWARE_ID"), swList.toArray(), 8);
                DataObject dobj = DataAccess.get("InvCommercialSWDetails", criteria);
                Iterator iter =  dobj.getRows("InvCommercialSWDetails");
                while(iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    row.set("MAIL_SENT", mailSent);  
                    dobj.updateRow(row);
                }
                DataAccess.update(dobj);
            }
            else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    /**
     * Adds the parent to the caller's own list, so the caller sees it afterwards, then marks every
     * ID in the list with usage status 2. The IDs are written in slices of at most 200. For
     * example, 450 IDs go out as 200, 200 and then 50.
     */
    public void assignProhibitionStatus(List childSW, Long parent) {
        String sourceMethod = "resetProhibitedStatus";
        try {
            childSW.add(parent);
            Criteria crit = null;
            Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
            // Update in batches of 200 software IDs
            if(childSW.size() < 200){
                crit = new Criteria(col, childSW.toArray(), 8);
                executeResetPSWStatus(crit, 2);
            }
            else {
                // The subList calls return views of the list, so childSW shrinks by 200 on each
                // pass. Once the loop ends it holds between 1 and 200 IDs, and the line after the
                // loop writes those.
                while(childSW.size() > 200){
                    List subList = childSW.subList(0, 200);
                    childSW = childSW.subList(200, childSW.size());
                    crit = new Criteria(col, subList.toArray(), 8);
                    executeResetPSWStatus(crit, 2);
                }
                crit = new Criteria(col, childSW.toArray(), 8);
                executeResetPSWStatus(crit, 2); 
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    /**
     * Child IDs are reset to 0 only while the parent's IS_USAGE_PROHIBITED is 2. The method is
     * synchronized, so two calls cannot both read the parent and rewrite the children at once. It
     * throws if the parent row is missing, and the catch below only logs that.
     */
    private synchronized void resetProhibitedStatus(List childSW, Long parentSW) {
        String sourceMethod = "resetProhibitedStatus";
        try {
            Criteria crit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSW, 0);
            DataObject dobj = DataAccess.get("InvSW", crit);
            int usage = (Integer)dobj.getFirstRow("InvSW").get("IS_USAGE_PROHIBITED");
            if(usage == 2){
                Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
                // Update in batches of 200 software IDs
                if(childSW.size() < 200){
                    crit = new Criteria(col, childSW.toArray(), 8);
                    executeResetPSWStatus(crit, 0);
                }
                else {
                    // Uses the same 200-per-batch slicing as assignProhibitionStatus. The
                    // remainder of 1 to 200 IDs is written after the loop.
                    while(childSW.size() > 200){
                        List subList = childSW.subList(0, 200);
                        childSW = childSW.subList(200, childSW.size());
                        crit = new Criteria(col, subList.toArray(), 8);
                        executeResetPSWStatus(crit, 0);
                    }
                    crit = new Criteria(col, childSW.toArray(), 8);
                    executeResetPSWStatus(crit, 0);
                }
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    /**
     * Sets IS_USAGE_PROHIBITED for every InvSW row that matches the criteria. A failed update is
     * only printed and not rethrown, so a caller that is batching goes on to its next slice.
     */
    private void executeResetPSWStatus(Criteria criteria, int status) {
        UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("IS_USAGE_PROHIBITED", status);
        try {
            SyMUtil.getPersistenceLite().update(updateQuery);
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes license details for the given software, then queues an asynchronous task for the
     * customer with operationType 6132. Failures are logged and not rethrown.
     */
    private void deleteChildLicenseDetails(List swList, Long customerID, Long parentSWID, Long previousParentID) {
        String sourceMethod = "deleteChildLicenseDetails";
        try {
            InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
            InvUtil invUtil = new InvUtil();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Lis will be deleted for the sw list : " + swList);
            swLicenseHandler.deleteSWLicense(swList,null,customerID,parentSWID,previousParentID);
            Properties props = new Properties();
            props.put("operationType",6132);
            props.put("customerID", customerID);
            invUtil.executeAsAsynTask(props);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully deleted license details");

        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    /**
     * Returns the SOFTWARE_ID of every InvGroupedSW row. If the read fails, the error is logged
     * and the list comes back empty or partly filled.
     */
    public List getGroupSWParentIDs() {
        String sourceMethod = "getGroupSWParentIDs";
        ArrayList parentSWList = new ArrayList();
        try {
            DataObject dobj = DataAccess.get("InvGroupedSW",(Criteria)null);
            Iterator iter =  dobj.getRows("InvGroupedSW");
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                parentSWList.add(row.get("SOFTWARE_ID"));
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        return parentSWList;
    }
    
    /**
     * Fetches the computer with its manufacturer, along with its extension and warranty rows where
     * they exist. Returns null when the query fails.
     */
    public DataObject getWarrantyDO(Long resID){
        String sourceMethod = "getWarrantyDO";
        DataObject dataObject =null;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            query.addJoin(new Join("InvComputer", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"},2));
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},1));
            query.addJoin(new Join("InvComputer", "InvWarrantyInfo", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"},1));
            Criteria crit = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, 0);
            query.addSelectColumn(Column.getColumn(null,"*"));
            query.setCriteria(crit);
            dataObject = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object obtained : " + dataObject);
        }
        catch(Exception ex){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        return dataObject;
    }
    
    public void sendProhibitedSWDetails(){
        String sourceMethod = "sendProhobitedSWDetails";
        OutputStream outStream = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
            query.addJoin(new Join("InvSW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, 2));
            query.addJoin(new Join("InvSW", "InvSWSwitches", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 1));
            query.addJoin(new Join("InvSW", "InvProhibitedSWDetails", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 1));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            query.addSelectColumn(Column.getColumn("InvSW", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "INSTALLED_FORMAT"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "SILENT_SWITCH"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "MODE"));
            query.addSelectColumn(Column.getColumn("InvProhibitedSWDetails", "SOFTWARE_ID"));
            // Picks software whose usage status is 2 and that has no InvProhibitedSWDetails row
            // yet. That join is optional, so a missing match comes back as a null SOFTWARE_ID.
            // Once a batch posts successfully its IDs get a row in that table, and later runs skip
            // them.
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), new Integer(2),0);
            criteria = criteria.and(new Criteria(Column.getColumn("InvProhibitedSWDetails", "SOFTWARE_ID"),null, 0));

            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            Iterator iter =  dobj.getRows("InvSW");
            ArrayList<String> fieldList = new ArrayList<String>();
            fieldList.add("SoftwareName");
            fieldList.add("SoftwareVersion");
            fieldList.add("Manufacturer");
            fieldList.add("InstallerType");
            fieldList.add("SilentSwitch");
            fieldList.add("UninstallMode");
            fieldList.add("METrackingID");
            // These CreatorDataPost fields are static, so they are shared by every caller. The
            // order here must match the order of values in each row list built below.
            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "ProhibitedSoftware";
            List<List> valuesList = new ArrayList<List>();
            String meTrackID = METrackParamManager.getMEDCTrackId();
            ArrayList swList = new ArrayList();
            while(iter.hasNext())
            {
                List list = new ArrayList();
                Row row = (Row)iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, 0 ));
                Long swID = (Long) row.get("SOFTWARE_ID");
                Row swIDRow = dobj.getRow("InvSWSwitches", new Criteria(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"), swID, 0 ));
                String manufacturerName = String.valueOf(manRow.get("MANUFACTURER_NAME")).trim();  
                String swName = String.valueOf(row.get("SOFTWARE_NAME")).trim();
                String swVersion = String.valueOf(row.get("SOFTWARE_VERSION")).trim();
                String installerType = String.valueOf(row.get("INSTALLED_FORMAT")).trim();
                String silentSwitch;
                String silentModeStr;
                // When there are no switch details, only EXE installers are reported as "Not
                // Assigned". Every other installer type is reported as "Not Applicable", and the
                // mode is left blank.
                if(swIDRow != null){
                    silentSwitch = String.valueOf(swIDRow.get("SILENT_SWITCH")).trim();
                    int silentMode = (Integer)swIDRow.get("MODE");
                    if(silentMode == 0){
                        silentModeStr = "Pre-filled Uninstall Command";
                    }
                    else {
                        silentModeStr = "Specified by user";
                    }
                }
                else{   
                    if(!installerType.equalsIgnoreCase("EXE")){
                        silentSwitch = "Not Applicable";
                    }
                    else {
                        silentSwitch = "Not Assigned";
                    }
                    silentModeStr = "";
                }
                list.add(swName);
                list.add(swVersion);
                list.add(manufacturerName);
                list.add(installerType);
                list.add(silentSwitch);
                list.add(silentModeStr);
                list.add(meTrackID);
                swList.add(row.get("SOFTWARE_ID"));
                valuesList.add(list);
                // Post in batches of 50 rows
                if((valuesList.size()%50) == 0){
                    postProhibitedSWDataToCreator(valuesList,swList);
                    valuesList = new ArrayList<List>();
                    swList =  new ArrayList();
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "PSW DETAILS:\n"+valuesList.toString());
            // Sends whatever rows are left after the last full batch of 50.
            postProhibitedSWDataToCreator(valuesList,swList);
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred : ", ex);
        }
        finally {
           try {
               if(outStream != null) {
                   outStream.close();
               }
           }
           catch(IOException ex) {
               SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while closing stream... ", ex);
           }
       }
    }

    /**
     * The IDs are recorded as sent only when submitCreatorData returns 200. Any other code just
     * logs the return code, and those rows are picked up again on a later run.
     */
    private  static void postProhibitedSWDataToCreator(List valuesList,ArrayList swList) {
        String sourceMethod = "postProhibitedSWDataToCreator";
        try {
            CreatorDataPost.xml_filed_values = valuesList;
            int code = CreatorDataPost.getInstance().submitCreatorData();
            if(code != 0 && code == 200){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                InvSWUtils.getInstance().updateProhibitedSWMailDetails(swList);
            }
            else{
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : " + CreatorDataPost.getReturnCode());
            }
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        finally {
            // Runs even when the submit fails, so the next batch does not see codes left over from
            // this one.
            CreatorDataPost.getInstance().resetCodes();
        }
       
    }
    /**
     * Adds one InvProhibitedSWDetails row for each ID. This is the marker that keeps
     * sendProhibitedSWDetails from posting the same software again. IDs that already have a row
     * cause the add to fail, and that failure is only logged.
     */
    public void updateProhibitedSWMailDetails(ArrayList swList){
        String sourceMethod = "updateProhibitedSWMailDetails";
        try {
            if (!swList.isEmpty()) {
                DataObject dobj = new WritableDataObject();
                for(int i=0;i<swList.size();i++)
                {   
                    Row row = new Row("InvProhibitedSWDetails");
                    row.set("SOFTWARE_ID",(Long)swList.get(i));
                    dobj.addRow(row);
                }
                DataAccess.add(dobj);
            }
            else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }


}
