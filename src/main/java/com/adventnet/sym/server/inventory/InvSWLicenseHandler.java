/*
 * Keeps software license records for managed software: one license row per software reached
 * through a relation row, any number of detail entries, each with copy counts, expiry, uploaded
 * invoice and license files and resource mappings, and one usage row holding installed copies,
 * remaining copies, compliance status and an expired flag. addOrUpdateLicenseInfo creates or edits
 * these records from a list of maps, one per entry, and then refreshes usage and expiry. The two
 * deleteSWLicense methods remove entries or whole licenses and recompute totals through
 * updateLicenseRelatedDetails. Read methods flatten joined rows into maps or strings for display.
 * Compliance comes from purchased copies minus the SW_COUNT of the software's summary row, and the
 * sign of that difference picks status 0, 1 or 2; batch methods walk the license relations and
 * rewrite usage rows.
 */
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;

public class InvSWLicenseHandler
{
    /**
     * Class name passed to every SyMLogger call in this handler; the sourceMethod locals supply
     * the method part of each log line.
     */
    private String sourceClass = "InvSWLicenseHandler";
    /**
     * Shared logger named InventoryLog; all debug, warning and error output of this handler goes
     * through it by way of SyMLogger.
     */
    Logger logger = Logger.getLogger("InventoryLog");
    
    /**
     * Creates the license records the first time a software is licensed, or merges edits and new
     * entries into its existing license. Each map in lisLicenseDetails describes one entry and
     * must carry a MAPPEDCOMPUTER list, possibly empty, because its size() is read in every
     * branch. After either branch the expiry flag is refreshed, the licensed software IDs are
     * updated and the ADD_SW_LICENSES message is hidden for customerID. Exceptions not caught
     * inside are logged and rethrown as SyMException code 1001 with the cause attached.
     */
    public void addOrUpdateLicenseInfo(List lisLicenseDetails, Long swID, Long customerID) throws SyMException
    {
        // The logged method name is addLicenseInfo, so log searches for this method must use that
        // name.
        String sourceMethod = "addLicenseInfo";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
        SyMLogger.debug(logger, sourceClass, sourceMethod, "List of license details : "+lisLicenseDetails);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "SW ID : "+swID);
        
        try
        {
            // Changing the software type to commercial
            List listOfSW = new ArrayList();
            listOfSW.add(swID);
            // The software gets type 1, which the comment above calls commercial, before any
            // license row is written; getCommercialSWIDs later selects software by this same
            // SW_TYPE value, so generateSWLicenseUsage revisits software handled here.
            InvSWUtils.getInstance().changeSWType(listOfSW, 1, true);
            
            // Check if this software has a license association
            Row swToLicRelRow = getInvLicenseToSWRelRow(swID);
            // No relation row means no license exists yet, so this branch builds every row from
            // scratch in one DataObject and writes it with a single add; the else branch loads the
            // existing license and patches it.
            if(swToLicRelRow == null)
            {
                // Adding new license
                Row newSWLicense = new Row("InvSWLicense");
                swToLicRelRow = new Row("InvLicenseToSWRel");
                // The relation row and each detail row copy LICENSE_ID from the unsaved license
                // row, so all rows written together in dobj refer to the same license.
                swToLicRelRow.set("LICENSE_ID", newSWLicense.get("LICENSE_ID"));
                swToLicRelRow.set("MANAGED_SW_ID", swID);
                
                // Running sum of NO_OF_COPIES over all entries; two entries of 5 and 3 copies give
                // the license TOTAL_COPIES 8, and the usage row is computed against 8.
                Integer totalPurchaseCount = new Integer(0);
                List lisTemp = new ArrayList();
                int size = lisLicenseDetails.size();
                Row newLicenseDetRow = null;
                String licenseOwner = "";
                ArrayList mappedComputerList = new ArrayList();
                // dobj collects mapping and summary rows during the loop and the license,
                // relation, detail and usage rows after it, so one add call writes them all.
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                int mappedcomputersize = 0;
                Row mappedRow = null;
                for(int i=0; i<size; i++)
                {
                    HashMap hash = (HashMap)lisLicenseDetails.get(i);
                    newLicenseDetRow = new Row("InvSWLicenseDetails");
                    // licenseIndex i picks the upload folder softwareID_i, so files of different
                    // entries in the same request land in different folders.
                    newLicenseDetRow = setInvLicenseDetailsRow(swID, newLicenseDetRow, hash, i); 
                    newLicenseDetRow.set("LICENSE_ID", newSWLicense.get("LICENSE_ID"));
                    // The value is unboxed, so the row must hold a non-null NO_OF_COPIES at this
                    // point.
                    totalPurchaseCount = totalPurchaseCount+((Integer)newLicenseDetRow.get("NO_OF_COPIES")).intValue();
                    lisTemp.add(newLicenseDetRow);
                    // Each iteration overwrites licenseOwner, so the owner stored on the license
                    // is the one from the last map in the list.
                    licenseOwner = (String)hash.get("LICENSEOWNER");
                     mappedComputerList = (ArrayList)hash.get("MAPPEDCOMPUTER");
                     mappedcomputersize = mappedComputerList.size();  
                     // An entry with an empty mapping list gets neither mapping rows nor a summary
                     // row, and getSWLicenseDetails then counts nothing for it.
                     if(mappedcomputersize > 0 ) {
                         for(int p=0;p<mappedcomputersize;p++){
                             mappedRow  = new Row("InvSWLicToResourceRel");
                             mappedRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                             mappedRow.set("RESOURCE_ID",mappedComputerList.get(p));
                             dobj.addRow(mappedRow);
                         }
                         // One summary row per entry stores how many resources were mapped, for
                         // example 3 for a list of three resource IDs; getSWLicenseDetails sums
                         // these into MAPPED_COMPUTER.
                         Row summaryRow = new Row("InvSWLicToResourceSummary");
                         summaryRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                         summaryRow.set("MAPPED_RESOURCE_COUNT", mappedcomputersize);
                         dobj.addRow(summaryRow);
                     }                     
                }
                //Updating the purchased count and license owner
                newSWLicense.set("TOTAL_COPIES", totalPurchaseCount);
                newSWLicense.set("LICENSE_OWNER", licenseOwner);
                // Setting the Customer ID
                if(lisLicenseDetails != null && lisLicenseDetails.size() > 0)
                {  
                    // CUSTOMER_ID is taken from the first map only; values in later maps do not
                    // reach the license row.
                    HashMap temp = (HashMap)lisLicenseDetails.get(0);
                    newSWLicense.set("CUSTOMER_ID", temp.get("CUSTOMER_ID"));
                }
                // Adding Usage data
                Row usageRow = new Row("InvSWLicenseUsage");
                // A null expiry date makes setInvSWLicenseUsageRow skip its expiry block, so
                // IS_LICENSE_EXPIRED is set later by updateSWLicenseUsage at the end of this
                // method, after the rows are stored.
                usageRow = setInvSWLicenseUsageRow(usageRow, null, swID, totalPurchaseCount);
                
                dobj.addRow(newSWLicense);
                dobj.addRow(swToLicRelRow);
                for(int i=0; i<size; i++)
                    dobj.addRow((Row)lisTemp.get(i));
                dobj.addRow(usageRow);
                
                SyMUtil.getPersistence().add(dobj);
            }
            else
            {
                // Updating existing license
                Long licenseID = (Long)swToLicRelRow.get("LICENSE_ID");
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicense"));
                // The license is loaded together with its entries, their resource mappings and
                // their summaries into licDobj, so the edits below can find, delete and add child
                // rows in memory before one update call.
                selectQuery.addJoin(new Join("InvSWLicense", "InvSWLicenseDetails", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, 2));
                selectQuery.addJoin(new Join("InvSWLicenseDetails", "InvSWLicToResourceRel", new String[]{"LICENSE_DETAILS_ID"}, new String[]{"LICENSE_DETAILS_ID"}, 1));
                selectQuery.addJoin(new Join("InvSWLicToResourceRel", "InvSWLicToResourceSummary", new String[]{"LICENSE_DETAILS_ID"}, new String[]{"LICENSE_DETAILS_ID"}, 1));
                Criteria criteria = new Criteria(Column.getColumn("InvSWLicense", "LICENSE_ID"), licenseID, 0);
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                DataObject licDobj = SyMUtil.getPersistence().get(selectQuery);
                // The first InvSWLicense row is the license selected by licenseID.
                Row licenseRow = licDobj.getRow("InvSWLicense");
                Long licID = (Long) licenseRow.get("LICENSE_ID");
                // This sum is overwritten after the edits are saved, because only the sum read
                // back from the table includes new and changed entries.
                int totalPurchaseCount = getExistingPurchaseCount(licID);
                
                String licenseOwner = "";
                // List of license details from the user
                int size = lisLicenseDetails.size();
                for(int i=0; i<size; i++)
                {
                    HashMap hash = (HashMap)lisLicenseDetails.get(i);
                    Long licenseDetailsID = (Long)hash.get("LICENSE_DETAILS_ID");
                    Row newLicenseDetRow = null;
                    boolean addLicenseDetailsRow = false;
                    // A missing addMoreLicStatus counts as "false", which with a
                    // LICENSE_DETAILS_ID present means an edit of that stored entry.
                    String addMoreLiceStat = (String)hash.get("addMoreLicStatus");
                    if(addMoreLiceStat == null)
                    {
                    	addMoreLiceStat = "false";
                    }//Deleting all the mapped computers for this licence id if edit license option is clicked
                    // Edit path: the stored entry is located in licDobj, and all its resource
                    // mappings and its summary are removed and rebuilt from the submitted
                    // MAPPEDCOMPUTER list, so the list replaces the old mapping instead of
                    // extending it.
                    if(addMoreLiceStat.equals("false")  && licenseDetailsID!=null) {
                    	Criteria swDetailsCriteria = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID"), licenseDetailsID, 0);
                        newLicenseDetRow = licDobj.getRow("InvSWLicenseDetails", swDetailsCriteria);
                        // Both flags are unboxed in the tests below, so an edit map must contain
                        // DELETE_LICENSE_FILE and DELETE_INVOICE_FILE.
                        Boolean deleteLicenseFile = (Boolean)hash.get("DELETE_LICENSE_FILE");
                        Boolean deleteInvoiceFile = (Boolean)hash.get("DELETE_INVOICE_FILE");
                        licDobj.deleteRows("InvSWLicToResourceRel", new Criteria(Column.getColumn("InvSWLicToResourceRel", "LICENSE_DETAILS_ID"), licenseDetailsID, 0) );
                        licDobj.deleteRows("InvSWLicToResourceSummary", new Criteria(Column.getColumn("InvSWLicToResourceSummary", "LICENSE_DETAILS_ID"), licenseDetailsID, 0) );
                        ArrayList mappedComputerList = (ArrayList)hash.get("MAPPEDCOMPUTER");
                        int mappedcomputersize = mappedComputerList.size();  
                        if(mappedcomputersize > 0 ) {
                            Row mappedRow = null;
                            for(int p=0;p<mappedcomputersize;p++){
                                mappedRow  = new Row("InvSWLicToResourceRel");
                                mappedRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                                mappedRow.set("RESOURCE_ID",mappedComputerList.get(p));
                                licDobj.addRow(mappedRow);
                            }
                            Row summaryRow = new Row("InvSWLicToResourceSummary");
                            summaryRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                            summaryRow.set("MAPPED_RESOURCE_COUNT", mappedcomputersize);
                            licDobj.addRow(summaryRow);
                        }
                        // The three license file columns are set to "--" only when the file API
                        // reports success; a false result or an exception is logged and the old
                        // name and paths remain on the row.
                        if(deleteLicenseFile) {
                            String licenseFileName = (String) newLicenseDetRow.get("LICENSE_FILE_PATH");        
                            try {
                                boolean status = ApiFactory.getFileAccessAPI().deleteFile(licenseFileName);                
                                if(status) {
                                     newLicenseDetRow.set("LICENSE_FILE_NAME", "--");
                                     newLicenseDetRow.set("LICENSE_CANONICAL_PATH", "--");
                                     newLicenseDetRow.set("LICENSE_FILE_PATH", "--");
                                }    
                                else
                                {
                                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not delete license file : "+licenseFileName);
                                }
                            }catch(Exception ex) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not delete license file : "+licenseFileName + " for software : " + swID, ex);
                            }    
                        }
                        // Same rule for the invoice file: its three columns become "--" only after
                        // a successful delete.
                        if(deleteInvoiceFile) {                            
                            String invoiceFileName = (String) newLicenseDetRow.get("INVOICE_FILE_PATH");
                            try {
                                boolean status = ApiFactory.getFileAccessAPI().deleteFile(invoiceFileName);
                                if(status) {
                                     newLicenseDetRow.set("INVOICE_FILE_NAME", "--");
                                     newLicenseDetRow.set("INVOICE_CANONICAL_PATH", "--");
                                     newLicenseDetRow.set("INVOICE_FILE_PATH", "--");
                                }
                                else
                                {
                                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not delete invoice file : "+invoiceFileName);
                                }
                            }catch(Exception ex) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not delete invoice file : "+invoiceFileName + " for software : " + swID, ex);
                            }
                        }
                    }    
                    
                    // Add path, reached for add-more entries, entries without a LICENSE_DETAILS_ID
                    // and IDs not present in licDobj: a fresh entry bound to the existing
                    // licenseID, with mappings and a summary keyed on the new row's
                    // LICENSE_DETAILS_ID.
                    if(newLicenseDetRow == null)
                    {
                        newLicenseDetRow = new Row("InvSWLicenseDetails");
                        newLicenseDetRow.set("LICENSE_ID", licenseID);
                        addLicenseDetailsRow = true;
                         ArrayList mappedComputerList = (ArrayList)hash.get("MAPPEDCOMPUTER");
                         int mappedcomputersize = mappedComputerList.size();  
                         if(mappedcomputersize > 0 ) {
                             Row mappedRow = null ;
                             for(int p=0;p<mappedcomputersize;p++){
                                 mappedRow  = new Row("InvSWLicToResourceRel");
                                 mappedRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                                 mappedRow.set("RESOURCE_ID",mappedComputerList.get(p));
                                 licDobj.addRow(mappedRow);
                             }
                             Row summaryRow = new Row("InvSWLicToResourceSummary");
                             summaryRow.set("LICENSE_DETAILS_ID",newLicenseDetRow.get("LICENSE_DETAILS_ID"));
                             summaryRow.set("MAPPED_RESOURCE_COUNT", mappedcomputersize);
                             licDobj.addRow(summaryRow);
                         }
                    }            
                    // Runs for both paths after any file deletion, so a new upload in the same map
                    // replaces the "--" placeholders; fields missing from the map keep their
                    // stored values on an edited row.
                    newLicenseDetRow = setInvLicenseDetailsRow(swID, newLicenseDetRow, hash, i);
                    // As in the create branch, the last map decides LICENSE_OWNER.
                    licenseOwner = (String)hash.get("LICENSEOWNER");
                    // New entries are added and loaded entries marked as updated; the single
                    // update call below writes both kinds together with the mapping deletions and
                    // additions.
                    if(addLicenseDetailsRow)
                    	licDobj.addRow(newLicenseDetRow);
                    else 
                    	licDobj.updateRow(newLicenseDetRow);
                }
                SyMUtil.getPersistence().update(licDobj);
                
                // The license row is fetched into a separate DataObject, and licenseRow from
                // licDobj is put into it through updateRow carrying the new totals.
                DataObject dobj = SyMUtil.getPersistence().get("InvSWLicense",new Criteria(Column.getColumn("InvSWLicense", "LICENSE_ID"), licenseID, 0));
                // Sum of NO_OF_COPIES over the entries as now stored; an existing entry of 10 plus
                // a new entry of 5 gives 15.
                totalPurchaseCount = getExistingPurchaseCount(licID);
                licenseRow.set("TOTAL_COPIES", totalPurchaseCount);
                licenseRow.set("LICENSE_OWNER", licenseOwner);
                int detailsCount = DBUtil.getRecordCount("InvSWLicenseDetails", "LICENSE_DETAILS_ID", new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"),licenseID , 0) ); 
                // IS_MULTIPLE is true once the license has two or more entries; both delete
                // methods set it back to false when a delete leaves one.
                if(detailsCount >= 2 ) {
                	licenseRow.set("IS_MULTIPLE", true);
                } else {
                	licenseRow.set("IS_MULTIPLE", false);
                }
                dobj.updateRow(licenseRow);
                SyMUtil.getPersistence().update(dobj);
                
                // Updating usage details
                // Get the usage row
                Column col = Column.getColumn("InvSWLicenseUsage","SOFTWARE_ID");
                Criteria crit = new Criteria(col, swID, 0);
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
                query.addSelectColumn(Column.getColumn(null, "*"));
                query.setCriteria(crit);
                DataObject dobj1 = SyMUtil.getPersistence().get(query);
                
                boolean update = true;
                // When no usage row exists for the software, a new one is created instead of
                // failing, so this branch ends with a usage row either way.
                Row usageRow = dobj1.getRow("InvSWLicenseUsage", crit);
                if(usageRow == null)
                {
                    update = false;
                    usageRow = new Row("InvSWLicenseUsage");
                }
                    
                // As in the create branch, the null expiry leaves IS_LICENSE_EXPIRED to
                // updateSWLicenseUsage.
                usageRow = setInvSWLicenseUsageRow(usageRow, null, swID, totalPurchaseCount);
                if(update)
                    dobj1.updateRow(usageRow);
                else
                    dobj1.addRow(usageRow);
                SyMUtil.getPersistence().update(dobj1);
            }
            // Runs after both branches have written their rows, because it reads the stored
            // entries and usage row to set IS_LICENSE_EXPIRED.
            updateSWLicenseUsage(swID);
            InvSWUtils.getInstance().updateLicensedSoftwareIDs(swID);
            MessageProvider.getInstance().hideMessage("ADD_SW_LICENSES",customerID);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error occured while populating license data.",ex);
            throw new SyMException(1001,ex);
        }
    }
    
    /**
     * Returns the resources mapped to the software's license as the string built by
     * mappedComputerList, narrowed to one entry when licDetailsID is non-zero. licDetailsID is
     * unboxed in the comparison, so it must not be null.
     */
    public String getMappedComputer(Long swID,Long licDetailsID, String addMore) throws Exception{
        Column col = Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID");
         Criteria crit = new Criteria(col, swID, 0);
         if(licDetailsID!=0){
             Criteria licDetailsCrit = new Criteria(Column.getColumn("InvSWLicToResourceRel", "LICENSE_DETAILS_ID"), licDetailsID, 0);
             crit = crit.and(licDetailsCrit);
         }
         SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
         query.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2));
         query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2));
         query.addJoin(new Join("InvSWLicenseDetails","InvSWLicToResourceRel",new String[]{"LICENSE_DETAILS_ID"},new String[]{"LICENSE_DETAILS_ID"},1));
         query.addJoin(new Join("InvSWLicToResourceRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
         query.setCriteria(crit);
         query.addSelectColumn(Column.getColumn(null, "*"));
         String mappedString = "";
         // Only the exact string "false" runs the query; null or any other value returns the empty
         // string, and mappedComputerList can turn the result into null when no resource is
         // joined.
         if("false".equals(addMore)) {
                DataObject dobj = SyMUtil.getPersistence().get(query);
                mappedString = mappedComputerList(dobj);
         } 
         return mappedString;
 }
    
/**
 * Concatenates each Resource row as RESOURCE_ID@NAME followed by ":::", keeping the trailing
 * separator: resources 5 named pc1 and 7 named pc2 give "5@pc1:::7@pc2:::". Returns null, not an
 * empty string, when there are no Resource rows or any exception occurs, since the exception is
 * swallowed.
 */
public String mappedComputerList(DataObject dobj1) {
   String mappedString = null;
    try {
        StringBuffer mappedStr = new StringBuffer();    
    if (!dobj1.isEmpty()) {
         Iterator mappedComputerrows = dobj1.getRows("Resource");
         while(mappedComputerrows.hasNext()) {
            Row resRow = (Row) mappedComputerrows.next();
            Long resID = (Long) resRow.get("RESOURCE_ID");
            String resName = (String) resRow.get("NAME");
            mappedStr.append(resID + "@" + resName + ":::");            
          }
      }
    if(mappedStr!=null && mappedStr.length() > 0)
        mappedString = mappedStr.toString();
    } catch(Exception e) {}
    
    
    return mappedString;
 }

    
    
    /**
     * Finds the relation row linking swID to its license, or returns null when there is none. The
     * query has no criteria, so it loads every InvLicenseToSWRel row and filters in memory with
     * crit. Callers use the null result to choose between creating and editing a license, or to
     * skip deleting and reading.
     */
    public Row getInvLicenseToSWRelRow(Long swID) throws Exception
    {
        String sourceMethod = "getInvLicenseToSWRelRow";
        try
        {
            Column col = Column.getColumn("InvLicenseToSWRel","MANAGED_SW_ID");
            Criteria crit = new Criteria(col, swID, 0);
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : "+dobj);
            if(dobj.isEmpty())
                return null;
            Row row = dobj.getRow("InvLicenseToSWRel",crit);
            
            return row;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Returns the InvSWSummary row of the software, whose SW_COUNT serves as the number of
     * installed copies, or null when there is none. Like getInvLicenseToSWRelRow it reads the
     * whole table, here through DataAccess, and filters in memory.
     */
    public Row getInvSWSummaryRow(Long swID) throws Exception
    {
        String sourceMethod = "getInvSWSummaryRow";
        try
        {
            Column col = Column.getColumn("InvSWSummary","SOFTWARE_ID");
            Criteria crit = new Criteria(col, swID, 0);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWSummary"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dobj = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : "+dobj);
            if(dobj.isEmpty())
                return null;
            Row row = dobj.getRow("InvSWSummary",crit);
            return row;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Fills licUsageRow for swID from purchaseCount and the installed count and returns the same
     * row object. With a null licExpireDate the expiry flag is not touched; otherwise it is first
     * set from licExpireDate and then derived again from all entries of the software, so the
     * entries decide the final value whenever the query returns rows.
     */
    public Row setInvSWLicenseUsageRow(Row licUsageRow, Long licExpireDate, Long swID, Integer purchaseCount) throws Exception
    {
        String sourceMethod = "setInvSWLicenseUsageRow";
        
        try
        {
            licUsageRow.set("SOFTWARE_ID", swID);
            
            // Find the number allowed and installed copies
            Integer installed = new Integer(0);
            Row rowSWSummary = getInvSWSummaryRow(swID);
            if(rowSWSummary != null)
                installed = (Integer)rowSWSummary.get("SW_COUNT");
            // Without a summary row installed stays 0 and remaining equals purchaseCount; with
            // purchaseCount 10 and SW_COUNT 12, remaining is -2.
            Integer remaining = purchaseCount - installed;
            
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Details : Summary Row -> "+rowSWSummary+" Installed -> "+installed+" Remaining -> "+remaining);
            
            licUsageRow.set("INSTALLED_COPIES", installed);
            licUsageRow.set("REMAINING_COPIES", remaining);
            // The sign of remaining picks the status: 0 gives 2, positive gives 1, negative gives
            // 0, so the -2 above becomes 0, under licensed; getLicComplianceStatus counts rows by
            // these same three codes.
            if (remaining == 0)
              licUsageRow.set("COMPLIANT_STATUS", new Integer(2));  // Compliance status - Full Compliance
            else if (remaining > 0)
              licUsageRow.set("COMPLIANT_STATUS", new Integer(1));  // Compliance status - Over Licensed
            else
              licUsageRow.set("COMPLIANT_STATUS", new Integer(0));  // Compliance status - Under Licensed
              
            //Setting the License Expiry details
            if (licExpireDate != null){

              Long licExpTime = licExpireDate;
              SyMLogger.debug(logger, sourceClass, sourceMethod, "LICENSE EXP TIME : "+licExpTime);
              SyMLogger.debug(logger, sourceClass, sourceMethod, "CURRENT TIME : "+System.currentTimeMillis());
              // Only positive expiry times are compared; zero or negative is treated as not
              // expired.
              if (licExpTime > 0){
                Long currTime = System.currentTimeMillis();
                // 86,399,000 ms, one second short of a day, is added before comparing: with expiry
                // T and now T + 86,400,000 the difference is -1000 and the flag becomes true,
                // while at T + 86,000,000 it stays false.
                double diff = (licExpTime + 86399000L) - currTime;
                SyMLogger.debug(logger, sourceClass, sourceMethod, "DIFF IN TIME : "+diff);
                if(diff < 0){
                  licUsageRow.set("IS_LICENSE_EXPIRED", new Boolean(true));
                }
                else{
                  licUsageRow.set("IS_LICENSE_EXPIRED", new Boolean(false));
                }
              }
              else{
                licUsageRow.set("IS_LICENSE_EXPIRED", new Boolean(false));
              }
              String id1 = "LICENSE_ID";
              SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
              // All entries of every license related to swID are loaded, so the flag covers every
              // entry, not just the date passed in.
              query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String[]{id1},new String[]{id1}, 2));
              query.addSelectColumn(Column.getColumn(null, "*"));
              Criteria swIDCri = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swID, 0);
              query.setCriteria(swIDCri);
              DataObject dobj =  SyMUtil.getPersistence().get(query);
              if(!dobj.isEmpty()){
                Iterator ite = dobj.getRows("InvSWLicenseDetails");
                Boolean isExpire = false;
                // The loop stops at the first expired entry, so the flag is true when any entry
                // with a positive expiry has passed expiry plus the grace; entries with expiry 0
                // or less leave isExpire as it is. EXPIRY_DATE is unboxed, so each row must hold
                // one.
                while(ite.hasNext()){
                  Row row = (Row)ite.next();
                  if(row!=null){
                    licExpTime = (Long)row.get("EXPIRY_DATE");
                    if (licExpTime > 0){
                      Long currTime = System.currentTimeMillis();
                      double diff = (licExpTime + 86399000L) - currTime;
                      if(diff < 0){
                          isExpire = true;
                          break;  
                      }
                      else
                          isExpire = false;
                    }
                  }
                }
                // isExpire starts false, so a software whose entries have no positive expiry ends
                // up not expired.
                licUsageRow.set("IS_LICENSE_EXPIRED",isExpire);
              }
            }
            
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Usage row : "+licUsageRow);
            
            return licUsageRow;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Copies one entry map onto licenseRow and returns it. Only keys present with non-null values
     * are written, so an edited row keeps stored values for absent keys. Invoice and license
     * uploads with a non-zero size are written by uploadFile into the customer folder
     * softwareID_licenseIndex, and three columns record the bare name, the full disk path and the
     * same location relative to the web application folder that uploadFile builds on. REMARKS is
     * cut to the column length, and an empty LICENSE_NAME is ignored.
     */
    public Row setInvLicenseDetailsRow(Long softwareID, Row licenseRow, HashMap hashLicenseInfo, int licenseIndex) throws Exception
    {
        String sourceMethod = "setInvLicenseDetailsRow";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Hashtable with S/W license info : "+hashLicenseInfo);
        
        try
        {
            String strName = (String)hashLicenseInfo.get("LICENSED_TO");
            Integer copies = (Integer)hashLicenseInfo.get("NO_OF_COPIES");
            Long purchaseDate = (Long)hashLicenseInfo.get("PURCHASE_DATE");
            Long expiryDate = (Long)hashLicenseInfo.get("EXPIRY_DATE");
            String strRemarks = (String)hashLicenseInfo.get("REMARKS");
            String licenseKey = (String)hashLicenseInfo.get("LICENSE_KEY");
            FormFile invoiceFormFile = (FormFile) hashLicenseInfo.get("INVOICE_FILE");
            FormFile licenseFormFile = (FormFile) hashLicenseInfo.get("LICENSE_FILE");
            Long customerID = (Long) hashLicenseInfo.get("CUSTOMER_ID");
            String licenseName = (String)hashLicenseInfo.get("LICENSENAME");
            if(invoiceFormFile != null && invoiceFormFile.getFileSize() > 0) {
                String  invoiceFileName = getBaseFileName(invoiceFormFile.getFileName());                
                String invoiceFilePath  = uploadFile(invoiceFormFile,softwareID,licenseIndex,customerID);
                // When uploadFile fails it returns null, so INVOICE_FILE_PATH becomes null while
                // the name and canonical path are still set.
                String canonicalPath = "server-data/"+customerID+"/inventory/licenseInvoiceFiles/"+softwareID+"_"+licenseIndex+"/"+invoiceFileName;
                licenseRow.set("INVOICE_FILE_NAME",invoiceFileName );
                licenseRow.set("INVOICE_FILE_PATH",invoiceFilePath );
                licenseRow.set("INVOICE_CANONICAL_PATH",canonicalPath );
            }
            if(licenseFormFile != null && licenseFormFile.getFileSize() > 0) {
                String licenseFileName = getBaseFileName(licenseFormFile.getFileName());
                // The same null result applies here and leaves LICENSE_FILE_PATH null after a
                // failed upload.
                String licenseFilePath = uploadFile(licenseFormFile,softwareID,licenseIndex,customerID);
                String canonicalPath = "server-data/"+customerID+"/inventory/licenseInvoiceFiles/"+softwareID+"_"+licenseIndex+"/"+licenseFileName;
                licenseRow.set("LICENSE_FILE_NAME" , licenseFileName );
                licenseRow.set("LICENSE_FILE_PATH" , licenseFilePath  );
                licenseRow.set("LICENSE_CANONICAL_PATH",canonicalPath );
            }
            if(strName != null)
                licenseRow.set("LICENSED_TO", strName);
            if(purchaseDate != null)    
                licenseRow.set("PURCHASE_DATE", purchaseDate);
            if(expiryDate != null)
                licenseRow.set("EXPIRY_DATE", expiryDate);
            if(strRemarks != null)
            {
                // getColumnLength and getTrimmedValue keep the remark within the size of the
                // REMARKS column.
                int length = InvDBUtil.getInstance().getColumnLength("InvSWLicenseDetails", "REMARKS");
                licenseRow.set("REMARKS", InvDBUtil.getInstance().getTrimmedValue(strRemarks, length));
            }
            if(licenseKey != null)
                licenseRow.set("LICENSE_KEY",licenseKey);
            if(copies != null)
                licenseRow.set("NO_OF_COPIES", copies);
            if(licenseName != null && !("").equals(licenseName))
                licenseRow.set("LICENSE_NAME",licenseName);
            
            SyMLogger.debug(logger, sourceClass, sourceMethod, "License info row : "+licenseRow);
            
            return licenseRow;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Loads the license, relation, entries, usage row and resource summaries of softwareID in one
     * joined query, or returns null when the software has no license relation. A non-zero
     * licenseID is matched against LICENSE_DETAILS_ID, not LICENSE_ID, narrowing the entries to
     * one; 0 keeps all of them. Errors are logged and wrapped as SyMException 1001.
     */
    public DataObject getSWLicenseDetailsDO(Long softwareID, Long licenseID) throws SyMException
    {    
        try
        {
            //Checking if license to SW relation exists. If not then return null
            Row swToLicRelRow = getInvLicenseToSWRelRow(softwareID);
            if(swToLicRelRow == null)
                return null;
            List childSWIDs = new ArrayList();
            Column col = Column.getColumn("InvLicenseToSWRel","MANAGED_SW_ID");
            Criteria crit = new Criteria(col, softwareID, 0);
            if(licenseID != 0){
                Criteria licDetailsCriteria = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID"), licenseID, 0);
                crit = crit.and(licDetailsCriteria);
            }
            String id1 = "LICENSE_ID";
            String id2 = "SOFTWARE_ID";
            String id3 = "MANAGED_SW_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicense"));
            query.addJoin(new Join("InvSWLicense","InvLicenseToSWRel",new String[]{id1},new String[]{id1}, 2));
            query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String[]{id1},new String[]{id1}, 2));
            // The usage join goes from MANAGED_SW_ID to SOFTWARE_ID, linking the usage row by
            // software rather than by license.
            query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseUsage",new String[]{id3},new String[]{id2}, 2));
            query.addJoin(new Join("InvSWLicenseDetails","InvSWLicToResourceSummary",new String[]{"LICENSE_DETAILS_ID"},new String[]{"LICENSE_DETAILS_ID"},1));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            return dobj;
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, "getSWLicenseDetailsDO", "Exception occured", ex);
            throw new SyMException(1001, ex);
        }
    }
    /**
     * Builds the display map of a software's license: TOTAL_COPIES and LICENSEOWNER from the
     * license row, MAPPED_COMPUTER as the sum of summary counts, LICENSE_DETAILS as one map per
     * entry, COMPLIANCE_STATUS from the usage row, and software and manufacturer attributes.
     * Without a license the map still holds the software attributes, an empty entry list,
     * LICENSEOWNER "--" and COMPLIANCE_STATUS -1, but no TOTAL_COPIES or MAPPED_COMPUTER.
     */
    public HashMap getSWLicenseDetails(Long swID, Long licDetailsID) throws SyMException
    {
        String sourceMethod = "getSWLicenseDetails";
        
        // Getting all the license details here
        DataObject dobj = getSWLicenseDetailsDO(swID, licDetailsID);
        
        HashMap parentHash = new HashMap();
        List lisTemp = new ArrayList();
        String licOwner = "--";
            
        try
        {
            if(dobj!=null){
                // LICENSE row
                if(dobj.containsTable("InvSWLicense"))
                {
                    Row licenseRow = dobj.getFirstRow("InvSWLicense");
                    licOwner = (String)licenseRow.get("LICENSE_OWNER");
                    if(licOwner == null)
                        licOwner = "--";
                    parentHash.put("TOTAL_COPIES", (Integer)licenseRow.get("TOTAL_COPIES"));
                }
                // The default 0 stays when no summary rows were joined, that is when no entry has
                // mapped resources.
                parentHash.put("MAPPED_COMPUTER", 0);
                if(dobj.containsTable("InvSWLicToResourceSummary")){
                    int mappedCount = 0;
                    // Counts are summed across entries: summaries of 2 and 3 give MAPPED_COMPUTER
                    // 5; with licDetailsID set, only that entry's summary is in dobj.
                    Iterator iter = dobj.getRows("InvSWLicToResourceSummary");      
                             while(iter.hasNext()){
                                     Row tempRow = (Row) iter.next();
                                     if(tempRow!=null){
                                         Integer mapCount =  (Integer)tempRow.get("MAPPED_RESOURCE_COUNT");
                                        mappedCount  +=  mapCount;
                                     }
                                  }
                    parentHash.put("MAPPED_COMPUTER", new Integer(mappedCount));
                }

                // DETAILS rows
                Iterator iter = dobj.getRows("InvSWLicenseDetails");
                while(iter.hasNext())
                {
                    HashMap hash = new HashMap();
                    Row tempRow = (Row)iter.next();
                    
                    hash.put("LICENSE_DETAILS_ID", (Long)tempRow.get("LICENSE_DETAILS_ID"));
                    hash.put("LICENSED_TO", (String)tempRow.get("LICENSED_TO"));
                    hash.put("NO_OF_COPIES", (Integer)tempRow.get("NO_OF_COPIES"));
                    hash.put("PURCHASE_DATE", (Long)tempRow.get("PURCHASE_DATE"));
                    hash.put("EXPIRY_DATE", (Long)tempRow.get("EXPIRY_DATE"));
                    hash.put("INVOICE_FILE_NAME", (String)tempRow.get("INVOICE_FILE_NAME"));
                    hash.put("LICENSE_FILE_NAME",(String)tempRow.get("LICENSE_FILE_NAME"));
                    hash.put("INVOICE_CANONICAL_PATH", (String)tempRow.get("INVOICE_CANONICAL_PATH"));
                    hash.put("LICENSE_CANONICAL_PATH", (String)tempRow.get("LICENSE_CANONICAL_PATH"));
                    hash.put("REMARKS",(String)tempRow.get("REMARKS"));
                    hash.put("LICENSE_KEY",(String)tempRow.get("LICENSE_KEY"));
                    hash.put("LICENSE_NAME",(String)tempRow.get("LICENSE_NAME"));
                    lisTemp.add(hash);
                }
            }
            
            // USAGE row
            if(dobj != null && dobj.containsTable("InvSWLicenseUsage"))
            {
                Row usageRow = dobj.getFirstRow("InvSWLicenseUsage");
                parentHash.put("COMPLIANCE_STATUS", (Integer)usageRow.get("COMPLIANT_STATUS"));
            }
            else
                parentHash.put("COMPLIANCE_STATUS", -1);
            
            parentHash.put("LICENSE_DETAILS", lisTemp);
            
            // The software row and the manufacturer row are used without a null check, so both
            // must exist for swID.
            Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
            parentHash.put("SOFTWARE_NAME", (String)swRow.get("DISPLAY_NAME"));
            parentHash.put("SOFTWARE_VERSION", (String)swRow.get("SOFTWARE_VERSION"));
            parentHash.put("SOFTWARE_TYPE", (Integer)swRow.get("SW_TYPE"));
            parentHash.put("EDITION_TYPE", (String)swRow.get("EDITION_TYPE"));
            parentHash.put("ACCESS_TYPE", (Integer)swRow.get("IS_USAGE_PROHIBITED"));
            // TOTAL_INSTALLATIONS comes from InvSWUtils rather than from INSTALLED_COPIES of the
            // usage row.
            parentHash.put("TOTAL_INSTALLATIONS", InvSWUtils.getInstance().getTotalInstallations(swID));
            parentHash.put("LICENSEOWNER", licOwner);
            
            Row manufacturerRow = InvDBUtil.getInstance().getManufacturerRowByID((Long)swRow.get("MANUFACTURER_ID"));
            parentHash.put("MANUFACTURER",(String)manufacturerRow.get("MANUFACTURER_NAME"));
            
            return parentHash;
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    // Invoked for deleting a license set for a given software
    public void deleteSWLicense(Long swID, Long licDetailsID, Long customerID) throws SyMException
    {
        // Deletes license data of the software chosen by licDetailsID, or does nothing when the
        // software has no license relation. Stored license and invoice files of the matched
        // entries are deleted first, with failures only logged. The number of entries counted
        // before any row delete picks the path: with one entry the license row and the usage row
        // are deleted; otherwise the selected entry is deleted and totals and compliance are
        // recomputed by updateLicenseRelatedDetails.
        String sourceMethod = "deleteSWLicense";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
        
        try
        {
            // Identify and delete license. We would have to get the license ID
            Row swToLicRelRow = getInvLicenseToSWRelRow(swID);
            if(swToLicRelRow != null)
            {
                int totalPurchaseCount;
                Long licenseID = (Long)swToLicRelRow.get("LICENSE_ID");
                
                // Delete the license row
                Column column = null;
                Criteria criteria = null;
                totalPurchaseCount = 0;
                Criteria licDetailsCriteria = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"), licenseID, 0);
                // A null or 0 licDetailsID leaves the criteria matching every entry of the
                // license, so files of all entries are deleted.
                if(licDetailsID != null && !"".equals(licDetailsID) && 0 != licDetailsID){
                    Criteria licDetailsCrit = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID"), licDetailsID, 0);
                    licDetailsCriteria = licDetailsCriteria.and(licDetailsCrit);
                }
                DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseDetails",licDetailsCriteria);
                if(dobj.containsTable("InvSWLicenseDetails")){
                    Iterator rowIterator = dobj.getRows("InvSWLicenseDetails");
                    while(rowIterator.hasNext()){
                        Row row = (Row)rowIterator.next();   
                        String licenseFilePath =  (String)row.get("LICENSE_FILE_PATH");
                        String invoiceFilePath =  (String)row.get("INVOICE_FILE_PATH");
                        try {
                            ApiFactory.getFileAccessAPI().deleteFile(licenseFilePath);
                            ApiFactory.getFileAccessAPI().deleteFile(invoiceFilePath);
                        }catch(Exception ex) {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting the files : "+licenseFilePath+" and "+invoiceFilePath,ex);
                        }
                            
                    }
                    // Counted in the table before any entry is deleted, so 1 means the entry being
                    // removed is the last one and 2 means one will remain.
                    int rowCount = DBUtil.getRecordCount("InvSWLicenseDetails", "LICENSE_DETAILS_ID", new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"),licenseID , 0) ); 
                    if(rowCount == 1) {     
                        // Deleting from table
                        column = Column.getColumn("InvSWLicense", "LICENSE_ID");
                        criteria = new Criteria(column, licenseID, 0);
                        // Deleting by InvSWLicense.LICENSE_ID removes the license row; the usage
                        // row of the software is deleted separately next.
                        DataAccess.delete(criteria);
    
                        // Deleting row from usage table
                        column = Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID");
                        criteria = new Criteria(column, swID, 0);
                        DataAccess.delete(criteria);
    
                        // When the customer has no license rows left, the ADD_SW_LICENSES message
                        // that addOrUpdateLicenseInfo hides is shown again.
                        criteria = new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), customerID, 0, false);
                        DataObject licSWDo = DataAccess.get("InvSWLicense",criteria);
                        if(licSWDo.isEmpty())
                            MessageProvider.getInstance().unhideMessage("ADD_SW_LICENSES",customerID);                    
                    }
                
                
                    else {
                        //deleting selected License
                        column = Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID");
                        criteria = new Criteria(column, licDetailsID, 0);
                        SyMUtil.getPersistence().delete(criteria);
                    
                        // Runs after the delete, so the recomputed TOTAL_COPIES and compliance
                        // exclude the removed entry: entries of 10 and 4 with 12 installed go from
                        // remaining 2, status 1, to remaining -2, status 0.
                        updateLicenseRelatedDetails(swID, licenseID);//updating License related details.
                    
                    // Clearing the flag matches addOrUpdateLicenseInfo, where two or more entries
                    // mean IS_MULTIPLE true.
                    if(rowCount == 2) { //only one license detail remains, so it is no longer multiple
                             
                               Criteria swCrit = new Criteria(Column.getColumn("InvSWLicense", "LICENSE_ID"), licenseID, 0);
                               DataObject licDobj = SyMUtil.getPersistence().get("InvSWLicense", swCrit);
                               if(!licDobj.isEmpty()) {
                                   Row row = licDobj.getFirstRow("InvSWLicense");
                                       row.set("IS_MULTIPLE", false);
                                       licDobj.updateRow(row);
                                       SyMUtil.getPersistence().update(licDobj);
                               }
                           } 
                   }
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error occured while deleteing license data.", ex);
            throw new SyMException(1001,ex);
        }
    }
    
    /**
     * Batch form of deleteSWLicense for the software IDs in childSWIDs, used together with
     * parentSWID and previousParentID. Each child with a license relation, other than
     * previousParentID, has its entry or whole license deleted by the same count rule as the
     * single form. For previousParentID, and for a child without a relation when previousParentID
     * is not among childSWIDs, the relation and usage rows of previousParentID are moved to
     * parentSWID instead of being deleted.
     */
    public void deleteSWLicense(List childSWIDs, Long licDetailsID, Long customerID, Long parentSWID, Long previousParentID) throws SyMException {
        String sourceMethod = "deleteSWLicense";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");

        try
        {
            Criteria licToSWCriteria = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), childSWIDs.toArray(), 8);
            // Relation rows of all children are read in one query and every InvSWLicenseDetails
            // row is read without criteria; both sets are then filtered in memory for each child.
            DataObject licToSWRelDO = SyMUtil.getPersistenceLite().get("InvLicenseToSWRel", licToSWCriteria);
            DataObject swLicDetailsDO = SyMUtil.getPersistenceLite().get("InvSWLicenseDetails", (Criteria) null);

            for (Object childSWID : childSWIDs) {
                Long swID = (Long) childSWID;
                Criteria swIDCriteria = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swID, 0);
                Row swToLicRelRow = licToSWRelDO.getRow("InvLicenseToSWRel", swIDCriteria);
                // previousParentID's license is not deleted here even when it has a relation; that
                // ID takes the branch that moves its rows to parentSWID.
                if (swToLicRelRow != null && !swID.equals(previousParentID)) {
                    int totalPurchaseCount;
                    Long licenseID = (Long) swToLicRelRow.get("LICENSE_ID");

                    // Delete the license row
                    Column column = null;
                    Criteria criteria = null;
                    totalPurchaseCount = 0;
                    Criteria licDetailsCriteria = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"), licenseID, 0);
                    if (licDetailsID != null && !"".equals(licDetailsID) && 0 != licDetailsID) {
                        Criteria licDetailsCrit = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID"), licDetailsID, 0);
                        licDetailsCriteria = licDetailsCriteria.and(licDetailsCrit);
                    }
                    // Entries come from swLicDetailsDO loaded before the loop, so they show the
                    // state before any deletion made in this call.
                    Iterator<Row> licenseDetailsRowIterator = swLicDetailsDO.getRows("InvSWLicenseDetails", licDetailsCriteria);
                    while (licenseDetailsRowIterator.hasNext()) {
                        Row row = licenseDetailsRowIterator.next();
                        String licenseFilePath = (String) row.get("LICENSE_FILE_PATH");
                        String invoiceFilePath = (String) row.get("INVOICE_FILE_PATH");
                        try {
                            ApiFactory.getFileAccessAPI().deleteFile(licenseFilePath);
                            ApiFactory.getFileAccessAPI().deleteFile(invoiceFilePath);
                        } catch (Exception ex) {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting the files : " + licenseFilePath + " and " + invoiceFilePath, ex);
                        }

                    }
                    // Same counting rule as the single form: the count is read from the table
                    // before this child's entry is deleted.
                    int rowCount = DBUtil.getRecordCount("InvSWLicenseDetails", "LICENSE_DETAILS_ID", new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"), licenseID, 0));
                    if (rowCount == 1) {
                        // Deleting from table
                        column = Column.getColumn("InvSWLicense", "LICENSE_ID");
                        criteria = new Criteria(column, licenseID, 0);
                        DataAccess.delete(criteria);

                        // Deleting row from usage table
                        column = Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID");
                        criteria = new Criteria(column, swID, 0);
                        DataAccess.delete(criteria);

                        criteria = new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), customerID, 0, false);
                        DataObject licSWDo = DataAccess.get("InvSWLicense", criteria);
                        if (licSWDo.isEmpty())
                            MessageProvider.getInstance().unhideMessage("ADD_SW_LICENSES", customerID);
                    }


                    else {
                        //deleting selected License
                        column = Column.getColumn("InvSWLicenseDetails", "LICENSE_DETAILS_ID");
                        criteria = new Criteria(column, licDetailsID, 0);
                        SyMUtil.getPersistence().delete(criteria);

                        updateLicenseRelatedDetails(swID, licenseID);//updating License related details.

                        if (rowCount == 2) { //only one license detail remains, so it is no longer multiple

                            Criteria swCrit = new Criteria(Column.getColumn("InvSWLicense", "LICENSE_ID"), licenseID, 0);
                            DataObject licDobj = DataAccess.get("InvSWLicense", swCrit);
                            if (!licDobj.isEmpty()) {
                                Row row = licDobj.getFirstRow("InvSWLicense");
                                row.set("IS_MULTIPLE", false);
                                licDobj.updateRow(row);
                                SyMUtil.getPersistenceLite().update(licDobj);
                            }
                        }
                    }
                }
                else if ((swID.equals(previousParentID) || !childSWIDs.contains(previousParentID))) { // checking for previous bundle mappings
                    UpdateQuery updateQuery = new UpdateQueryImpl("InvLicenseToSWRel");
                    updateQuery.setUpdateColumn("MANAGED_SW_ID", parentSWID);
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), previousParentID, 0));
                    DataAccess.update(updateQuery);

                    updateQuery = new UpdateQueryImpl("InvSWLicenseUsage");
                    updateQuery.setUpdateColumn("SOFTWARE_ID", parentSWID);
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID"), previousParentID, 0));
                    DataAccess.update(updateQuery);
                }
            }
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error occured while deleteing license data.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Returns the IDs of all software with SW_TYPE 1, or null rather than an empty list when there
     * are none; generateSWLicenseUsage checks for both.
     */
    private List getCommercialSWIDs() throws Exception
    {
        String sourceMethod = "getCommercialSWIDs";
        
        try
        {
            List arrList = new ArrayList();
            Criteria crit = new Criteria(Column.getColumn("InvSW","SW_TYPE"), new Integer(1), 0);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", crit);
            if(dobj == null || dobj.isEmpty())
                return null;
                
            Iterator iter = dobj.getRows("InvSW");
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                arrList.add(row.get("SOFTWARE_ID"));
            }
            
            return arrList;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    /**
     * Recomputes TOTAL_COPIES and the usage row of swID from the entries now stored, joining
     * usage, relation, license and entries by software ID. The software must have a usage row in
     * the result, because licUsageRow is used without a null check. A total of 0 leaves
     * TOTAL_COPIES unchanged while remaining copies and status are still computed from 0.
     */
    public void updateLicenseRelatedDetails(Long swID,Long licID) throws Exception{
        
        String sourceMethod = "updateLicenseRelatedDetails";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
        try{
        
        SelectQuery query = new SelectQueryImpl(new Table("InvSWLicenseUsage"));
        query.addJoin(new Join("InvSWLicenseUsage","InvLicenseToSWRel", new String[]{"SOFTWARE_ID"},new String[]{"MANAGED_SW_ID"} , 2));
        query.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2));
        query.addJoin(new Join("InvSWLicense","InvSWLicenseDetails", new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"} , 2));
        Criteria crit = new Criteria(Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID"), swID, 0);
        query.setCriteria(crit);
        query.addSelectColumn(Column.getColumn(null, "*"));

        
        DataObject dobj = DataAccess.get(query);
        Row licUsageRow = null;
        Row licRow = null;
        if((dobj !=null) && !(dobj.isEmpty())){
            licUsageRow = dobj.getRow("InvSWLicenseUsage", crit);
            licRow = dobj.getFirstRow("InvSWLicense");
        }

        // Sums NO_OF_COPIES over every entry row in the joined result.
        int totalCopies = getExistingPurchaseCount(dobj.getRows("InvSWLicenseDetails"));
        int installed = 0;
        Row rowSWSummary = getInvSWSummaryRow(swID);
        if(rowSWSummary != null)
            installed = (Integer)rowSWSummary.get("SW_COUNT");
        if((licRow != null) && ((totalCopies) != 0)){
            Integer a = totalCopies;
            licRow.set("TOTAL_COPIES", a);
            dobj.updateRow(licRow);            
        }
        // Same compliance rule as setInvSWLicenseUsageRow: 14 copies with 12 installed gives
        // remaining 2 and status 1.
        Integer remaining = totalCopies - installed;
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Details : Summary Row -> "+rowSWSummary+" Installed -> "+installed+" Remaining -> "+remaining);
        licUsageRow.set("INSTALLED_COPIES", installed);
        licUsageRow.set("REMAINING_COPIES", remaining);
        if (remaining == 0)
          licUsageRow.set("COMPLIANT_STATUS", new Integer(2));  // Compliance status - Full Compliance
        else if (remaining > 0)
          licUsageRow.set("COMPLIANT_STATUS", new Integer(1));  // Compliance status - Over Licensed
        else
          licUsageRow.set("COMPLIANT_STATUS", new Integer(0));  // Compliance status - Under Licensed
          
        dobj.updateRow(licUsageRow);
        // Writes the license row, when changed, and the usage row through getPersistenceLite in
        // one update.
        SyMUtil.getPersistenceLite().update(dobj);
        }
        catch(Exception ee){
            throw ee;
        }
    }
    
    /**
     * Batch refresh of usage rows for every commercial software with a license relation: all
     * relation rows are loaded once, each software's license IDs are collected and
     * updateLicenseUsageData is called. A failure for one software is logged and the loop goes on;
     * only failures outside the loop are rethrown. It returns early when there is no commercial
     * software or no relation at all.
     */
    public void generateSWLicenseUsage() throws Exception
    {
        String sourceMethod = "generateSWLicenseUsage";
        
        try
        {
            // Get the software IDs of all S/W branded commercial
            List commercialSWID = getCommercialSWIDs();
            if(commercialSWID == null)
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Commercial SW absent in DB. Exiting!!");
                return;
            }
            
            int size = commercialSWID.size();
            if(size == 0)
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Commercial SW absent in DB. Exiting!!");
                return;
            }
            
            // Check if there are any license to software association
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
            query.addSelectColumn(Column.getColumn(null ,"*"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if(dobj == null || dobj.isEmpty())
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "SW licenses ABSENT in DB. SW license usage not generated. Exiting");
                return;
            }
            
            // There are S/W licenses
            for(int i=0; i<size; i++)
            {
                Long swID = (Long)commercialSWID.get(i);
                Column col = Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID");
                Criteria crit = new Criteria(col, swID, 0);
                
                // Create a List of all the license IDs associated with this software
                List licIDs = new ArrayList();
                // Relation rows for this software are filtered in memory from the set loaded
                // before the loop.
                Iterator iter = dobj.getRows("InvLicenseToSWRel", crit);
                while(iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    licIDs.add((Long)row.get("LICENSE_ID"));
                }
                if(licIDs.size() > 0) // if there are licenses associated with this software
                {
                    try	
                    {
                        // Updating license details
                        updateLicenseUsageData(swID, licIDs);
                    }
                    catch(Exception ex)
                    {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.",ex);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.",ex);
            throw ex;
        }
    }
    
    /**
     * Sums TOTAL_COPIES over the license rows joined to swID's relations, so one license of 8
     * copies gives 8. With no relation or license it throws, and updateLicenseUsageData passes
     * that to the per-software catch in generateSWLicenseUsage.
     */
    private Integer getTotalSWLicenseCopies(Long swID) throws Exception
    {
        String sourceMethod = "getTotalSWLicenseCopies";
        
        try
        {
            Criteria crit = new Criteria(Column.getColumn("InvLicenseToSWRel","MANAGED_SW_ID"), swID, 0);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
            Join join = new Join("InvLicenseToSWRel", "InvSWLicense",new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, 2);
            query.addJoin(join);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            
            if(dobj == null || dobj.isEmpty())
                throw new Exception("No Entry for SW_ID : "+swID+" in InvSWLicense.");
            
            Integer copies = new Integer(0);
            
            Iterator iter = dobj.getRows("InvSWLicense");
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                int value1 = ((Integer)row.get("TOTAL_COPIES")).intValue();
                int value2 = copies.intValue();
                copies = new Integer(value1+value2);
            }
            
            return copies;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Returning null makes setInvSWLicenseUsageRow skip its expiry block, so a software without a
     * past-expiry entry keeps its current IS_LICENSE_EXPIRED value in this refresh. Rows with
     * EXPIRY_DATE 0 also qualify, because 0 plus 86,399,000 is far below the current time; 0 is
     * then returned, and setInvSWLicenseUsageRow sets the flag false for it and derives it again
     * from the entries.
     */
    private Long getMaxLicenseExpiryDate(Long swID, List licIDs) throws Exception
    {
        String sourceMethod = "getMaxLicenseExpiryDate";
        try
        {
            // Returns the expiry date of the first already expired license among the given license IDs
            if(licIDs == null)
                throw new Exception("License ID list is null for SW_ID : "+swID);
            
            Column col = Column.getColumn("InvSWLicenseDetails","LICENSE_ID");
            Criteria crit = null;
            int size = licIDs.size();
            // The loop ORs one equality per license ID, so IDs 4 and 9 give LICENSE_ID 4 or
            // LICENSE_ID 9; an empty list leaves crit null and the method returns null without a
            // query.
            for(int i=0; i<size; i++)
            {
                if(i == 0)
                    crit = new Criteria(col, (Long)licIDs.get(i), 0);
                else
                {
                    Criteria crit1 = new Criteria(col, (Long)licIDs.get(i), 0);
                    crit = crit.or(crit1);
                }
            }
            
            if(crit != null)
            {
                DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseDetails", crit);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject : "+dobj);
                if(dobj != null && !dobj.isEmpty())
                {
                    Iterator iter = dobj.getRows("InvSWLicenseDetails");
                    while(iter.hasNext()) {
                        Row row = (Row)iter.next();    
                        Long date = (Long)row.get("EXPIRY_DATE");                   
                            
                            Long currTime = System.currentTimeMillis();
                            // 86399 * 1000 is int arithmetic giving 86,399,000, well within int
                            // range, and is then added to the Long date.
                            double diff = date + (86399 * 1000) - currTime;
                            if(diff < 0){
                               return date;                  
                            }
                         
                    }
                    
                }    
            }    
            
            return null;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Rewrites the existing usage row of swID with the current copy total and the expiry result; a
     * software without a usage row is skipped instead of being given one.
     */
    private void updateLicenseUsageData(Long swID, List licIDs) throws Exception
    {
        String sourceMethod = "updateLicenseUsageData";
        
        try
        {
            Criteria crit = new Criteria(Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID"), swID, 0);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseUsage",crit);
            if(dobj != null && !dobj.isEmpty())
            {
                Row row = dobj.getRow("InvSWLicenseUsage", crit);
                setInvSWLicenseUsageRow(row, getMaxLicenseExpiryDate(swID, licIDs), swID, getTotalSWLicenseCopies(swID));
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    /**
     * Writes an uploaded form file into the customer's license folder under the installation
     * directory and returns its full path, or logs and returns null on any failure. The target is
     * resolved to canonical form and must lie strictly inside that folder, so a name resolving to
     * the folder itself or outside it is rejected before the directory is created. The content is
     * read into a buffer sized by available() and written through the file access API; the stream
     * is closed in the finally block.
     */
    private  String uploadFile(FormFile formFile,Long softwareID,int licenseIndex,Long customerID) {
        String sourceMethod = "uploadFile";
        InputStream is = null;
        try
        {
            String fileName = getBaseFileName(formFile.getFileName());
            String serverHome = SyMUtil.getInstallationDir();
            // The path mirrors the canonical path stored by setInvLicenseDetailsRow: customer ID,
            // then inventory and licenseInvoiceFiles, then softwareID_licenseIndex, so software 42
            // at index 0 uses folder 42_0.
            String filePath = serverHome+File.separator+"webapps"+File.separator+"desktopcentral"+File.separator+"server-data"+File.separator+customerID+File.separator+"inventory"+File.separator+"licenseInvoiceFiles"+File.separator+softwareID+"_"+licenseIndex;
            String baseDir = new File(filePath).getCanonicalPath();
            String targetPath = new File(filePath, fileName).getCanonicalPath();
            if(!targetPath.startsWith(baseDir + File.separator)) {
                throw new Exception("Invalid file name : " + fileName);
            }
            // The directory is created only after the name check has passed.
            ApiFactory.getFileAccessAPI().createDirectory(filePath);
            is = formFile.getInputStream();
            byte[] file = new byte[is.available()]; 
            is.read(file);
            ApiFactory.getFileAccessAPI().writeFile(filePath+File.separator+fileName, file);
            return filePath+File.separator+fileName;
        } catch(Exception ex) {
          SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while uploading  file for the software : "+softwareID, ex);
          return null;
        } finally {
            try {
                if (is !=null )
                    is.close();
            }catch(Exception ex) 
            {
              SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close connection",ex);
            }
        }
    }
    /**
     * Strips any directory part, whichever separator the client sent: for a/b\c.txt the last '/'
     * is at 1 and the last '\' at 3, so the result is c.txt; a name without separators gives index
     * -1 and is returned whole, and null stays null.
     */
    private String getBaseFileName(String fileName) {
        if(fileName == null)
            return null;
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }
    /**
     * Sums NO_OF_COPIES over the stored entries of licenseID, returning 0 when there are none;
     * each value is unboxed, so it must be non-null.
     */
    private int getExistingPurchaseCount(Long licenseID) throws Exception{
        int totalPurchaseCount = 0;
        try{
            Criteria crit = new Criteria(Column.getColumn("InvSWLicenseDetails", "LICENSE_ID"), licenseID, 0);
            DataObject dobj= SyMUtil.getPersistence().get("InvSWLicenseDetails",crit);
            if(!dobj.isEmpty()){   
                Iterator iter = dobj.getRows("InvSWLicenseDetails");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    if(row!=null){
                        Integer val = (Integer) row.get("NO_OF_COPIES");
                        totalPurchaseCount = totalPurchaseCount + val;
                    }                   
                  }
            }
            return totalPurchaseCount;
        }

             catch(Exception ee){
                 throw ee;
             }
    }
    
   /**
    * Same sum over an iterator of rows from an already loaded DataObject, used by
    * updateLicenseRelatedDetails; the iterator is used up by the call.
    */
   private int getExistingPurchaseCount(Iterator rowIterator) throws Exception{
        int totalPurchaseCount = 0;
        try{
                while(rowIterator.hasNext()){
                    Row row = (Row)rowIterator.next();
                    if(row!=null){
                        Integer val = (Integer) row.get("NO_OF_COPIES");
                        totalPurchaseCount = totalPurchaseCount + val;
                    }                   
                  }
            return totalPurchaseCount;
        }

             catch(Exception ee){
                 throw ee;
             }
    }
    
    /**
     * Counts usage rows by COMPLIANT_STATUS: 2 as INCOMPLIANCE, 1 as OVERLICENSE and 0 as
     * UNDERLICENSE, with TOTAL their sum, so any other code is counted nowhere. Only usage rows
     * joined to a relation and a license row are read. On an exception the error is logged and the
     * table is returned without entries.
     */
    public Hashtable getLicComplianceStatus(){
        Hashtable hash = new Hashtable();
        try{
           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
           selectQuery.addJoin(new Join("InvSWLicenseUsage","InvLicenseToSWRel",new String[]{"SOFTWARE_ID"},new String[]{"MANAGED_SW_ID"},2));
           selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",new String[] {"LICENSE_ID"}  ,new String[]{"LICENSE_ID"},2));
           selectQuery.addSelectColumn(Column.getColumn(null, "*"));
           
           DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
           int overlice = 0;
           int underlic = 0;
           int incomp = 0;
           int total =0;
           if(!dobj.isEmpty()){
               Iterator iter = dobj.getRows("InvSWLicenseUsage");
               while(iter.hasNext()){
                   Row row = (Row)iter.next();
                   // COMPLIANT_STATUS is unboxed to int, so every usage row read here must have it
                   // set.
                   int complaintStatus = (Integer)row.get("COMPLIANT_STATUS");   
                   switch(complaintStatus)                    
                   {
                    case 1 : overlice++;
                             break;
                    case 2 : incomp++;
                             break;
                    case 0 : underlic++;
                             break;
                    }
                }
           }
           total = incomp +overlice +underlic;
           hash.put("INCOMPLIANCE", incomp);
           hash.put("OVERLICENSE", overlice);
           hash.put("UNDERLICENSE",underlic);
           hash.put("TOTAL", total);
        }catch(Exception e){SyMLogger.error(logger, sourceClass, "getLicComplianceStatus",  "Exception while getting Compliance State: ", e); }
        return hash;
    }
    
    /**
     * Sets IS_LICENSE_EXPIRED on the usage row of softwareID, or of every software with a license
     * relation when softwareID is 0. For each software its entries and usage row are read in one
     * joined query; the flag is true when any entry with a positive expiry is past expiry plus
     * 86,399,000 ms and false otherwise, and a software whose query returns nothing is skipped.
     * Exceptions are logged and not thrown, so addOrUpdateLicenseInfo goes on after a failure
     * here.
     */
    public void updateSWLicenseUsage(Long softwareID){
        
        try {
            String id1 = "LICENSE_ID";
            ArrayList swIDList = new ArrayList();
            Long licExpTime = new Long(0);
            Criteria criter =null;
            // softwareID is unboxed in this test, so a null argument throws, is caught below and
            // nothing is updated.
            if(softwareID!=0 ){
                criter = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), softwareID, 0);
            }
            // With criter left null this reads every relation row, giving one pass per licensed
            // software.
            DataObject dobject = DataAccess.get("InvLicenseToSWRel",criter);
            Iterator itera = dobject.getRows("InvLicenseToSWRel");
            while(itera.hasNext()){
                Row row = (Row)itera.next();
                Long swID = (Long)row.get("MANAGED_SW_ID");
                swIDList.add(swID);
            }                
            int NoOfLic = swIDList.size();
            int count = 0;
            while(count < NoOfLic){                    
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
                query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String[]{id1},new String[]{id1}, 2));
                query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseUsage",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"}, 2));
                Criteria crit = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swIDList.get(count), 0);
                query.setCriteria(crit);
                query.addSelectColumn(Column.getColumn(null, "*"));
                DataObject dobj = SyMUtil.getPersistence().get(query);
                if(!dobj.isEmpty()){
                    Iterator ite = dobj.getRows("InvSWLicenseDetails");
                    Boolean isExpire = false;
                    while(ite.hasNext()){
                        Row row = (Row)ite.next();
                        if(row==null)
                            continue;
                        licExpTime = (Long)row.get("EXPIRY_DATE");

                        // Entries without a positive expiry are skipped and leave isExpire
                        // unchanged.
                        if (licExpTime <= 0)
                            continue;

                        Long currTime = System.currentTimeMillis();
                        double diff = (licExpTime + (86399 * 1000)) - currTime;
                        if(diff < 0){
                            isExpire = true;
                            break;
                        }
                        else
                            isExpire = false;
                    }                       
                    // The first usage row is taken, since the usage row is joined by SOFTWARE_ID
                    // to this one software.
                    Row usageRow = dobj.getFirstRow("InvSWLicenseUsage");
                    usageRow.set("IS_LICENSE_EXPIRED",isExpire);
                    dobj.updateRow(usageRow);
                    DataAccess.update(dobj);
                 }
                count++;
            }
        }
        catch(Exception e){SyMLogger.error(logger, sourceClass, "getLicComplianceStatus",  " Exception while setting expiry update in SWLicenseUsage Table: ", e); }
    }
}
