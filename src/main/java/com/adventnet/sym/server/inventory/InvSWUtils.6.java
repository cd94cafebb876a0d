package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";
    
    public Hashtable getSoftwareDetailHash(HashMap swDetailHash, Long softwareID, Long technicianID) {
        String sourceMethod = "getSoftwareDetailHash";
        Hashtable swHash=null;
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
        	if(swDetailHash != null){
                                String swName = (String)swDetailHash.get("SOFTWARE_NAME");
            		String version = (String)swDetailHash.get("SOFTWARE_VERSION");
            		String manufacturer = (String)swDetailHash.get("MANUFACTURER");
            		// Unboxing: SOFTWARE_TYPE, ACCESS_TYPE and TOTAL_INSTALLATIONS must be present
            		// as Integer; a missing key throws NullPointerException, which the catch below
            		// logs, and the method then returns null.
            		int swType = (Integer)swDetailHash.get("SOFTWARE_TYPE");
            		int accessType = (Integer) swDetailHash.get("ACCESS_TYPE");
            		int installations = (Integer) swDetailHash.get("TOTAL_INSTALLATIONS");
            		int purchasedcopies = 0;
            		int mappedcomputer =0;
            		if(swDetailHash.get("TOTAL_COPIES") != null){
                		purchasedcopies = (Integer) swDetailHash.get("TOTAL_COPIES");
            		}
            		if(swDetailHash.get("MAPPED_COMPUTER") != null){
                		mappedcomputer = (Integer) swDetailHash.get("MAPPED_COMPUTER");
            		}
            		Object complianceStatusObj = swDetailHash.get("COMPLIANCE_STATUS");
            		String licOwner = "";
            		if(swDetailHash.get("LICENSEOWNER")!=null){
            			licOwner = (String) swDetailHash.get("LICENSEOWNER");
            		}
            		int compliance = -1;
            		if(complianceStatusObj != null){
                		compliance = (Integer) complianceStatusObj;
            		}

                                String softwareType = I18N.getMsg("dc.common.UNIDENTIFIED");
                                if(swType == 1){
                    			softwareType = I18N.getMsg("dc.inv.sw.COMMERCIAL");
                		}
                		else if(swType == 2) {
                    			softwareType = I18N.getMsg("dc.common.NON_COMMERCIAL");
                		}

                		String accessTypeStr = I18N.getMsg("dc.common.NOT_ASSIGNED");
                		if (accessType == 1){
                    			accessTypeStr = I18N.getMsg("dc.inv.sw.ALLOWED");
                		} else if (accessType == 2) {
                    			accessTypeStr = I18N.getMsg("dc.common.PROHIBITED");
                		}
                		String complianceStatus = I18N.getMsg("dc.common.NOT_AVAILABLE");
                		if (compliance == 2){
                    			complianceStatus = I18N.getMsg("dc.common.IN_COMPLIANCE");
                		}else if (compliance == 1){
                    			complianceStatus = I18N.getMsg("dc.common.OVER_LICENSED");
                		}else if (compliance == 0){
                    			complianceStatus = I18N.getMsg("dc.common.UNDER_LICENSED");
                		}

            		int managedInstallations =installations; 
            		// Only a technician who does not manage all computers, outside MSP mode, gets
            		// a scoped count; admins, MSP setups and a null technician see the full
            		// installation total.
            		if((technicianID != null) && (!isAdmin) && (!isMSP)){
                             Hashtable primaryColumns = new Hashtable();
                    	     primaryColumns.put("SOFTWARE_ID", softwareID);
                    	     // The technician count is read from the InvTechSWSummary SW_COUNT
                    	     // column, keyed by this software ID and the technician.
                    	     managedInstallations = getCountForTechnician("InvTechSWSummary", "SW_COUNT", technicianID, primaryColumns);
            		}
            		swHash = new Hashtable();
            		swHash.put("SOFTWARE_NAME",swName);
            		swHash.put("SOFTWARE_VERSION",version);
            		swHash.put("EDITION_TYPE",swDetailHash.get("EDITION_TYPE"));
            		swHash.put("MANUFACTURER",manufacturer);
            		swHash.put("SOFTWARE_TYPE",softwareType);
            		swHash.put("ACCESS_TYPE",accessTypeStr);
            		swHash.put("INSTALLATIONS",installations);
            		swHash.put("COMPLIANCE_STATUS",complianceStatus);
            		swHash.put("PURCHASED_COPIES",purchasedcopies);
            		swHash.put("MAPPED_COMPUTER",mappedcomputer);
            		swHash.put("LICENSE_OWNER",licOwner);
            		swHash.put("MANAGED_INSTALLATIONS",managedInstallations);
        	}
            }
            catch(Exception ex)
            {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : Exception while getting software detail Hash : ", ex);
            }
            return swHash;
     }    

    public boolean isUninstallSupported(Long softwareID) {
        boolean uninstallSupported = false;
        String sourceMethod = "isUninstallSupported";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if ( !dobj.isEmpty() ) {
                Row row = dobj.getFirstRow("InvSW");
                String isUninstallable = (String) row.get("IS_UNINSTALLABLE");
                if ("yes".equals(isUninstallable.toLowerCase()) ) {
                    uninstallSupported = true;
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking isuninstall supported for softwre id : "+softwareID, ex);
        }
        return uninstallSupported;
    }
    
    public void removeSoftwareFromProhibited(List listOfSWToAllow,Long customerID) {
            String sourceMethod = "removeSoftwareFromProhibited";
            // Access type is switched to 1 (allowed) before the filters and requests are cleaned
            // up, so a failure in the loop below still leaves the software allowed.
            changeSWAccessType(listOfSWToAllow, 1);
            // The loop uses the customer ID taken from CustomerInfoUtil, while the
            // prohibited-software check below uses the customerID parameter; the two can differ.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            try{
                    Iterator iterator = listOfSWToAllow.iterator() ;
                    while (iterator.hasNext()) {
                            Long softwareID = (Long) iterator.next();
                            deleteFilters(softwareID);
                            deleteRequestsFromUsers(null, softwareID,customerId);
                    }
                    // IS_USAGE_PROHIBITED value 2 marks software still prohibited for this
                    // customer; the match is case-insensitive (last argument false).
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
                           criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),Integer.valueOf(2),QueryConstants.EQUAL,false));
                    DataObject prohSWDo=DataAccess.get("InvSW", criteria);
                    // When no prohibited software is left, the configure-prohibited-software
                    // message is shown again for this customer.
                    if(prohSWDo.isEmpty()) {
                            MessageProvider messageProvider = MessageProvider.getInstance();
                            messageProvider.unhideMessage("CONFIGURE_PROHIBITED_SOFTWARE", customerID);
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting filters", ex);
            }
    }  
    
    public void  deleteRequestsFromUsers(List resourceIDs, Long softwareID, Long customerId) {  
        String sourceMethod = "deleteRequestsFromUsers";
        try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWProhibitedExcReq"));
                query.addSelectColumn(Column.getColumn(null,"*"));
                // A null list means every user's request for this software under this customer is
                // removed, whatever its approval status; an empty list removes nothing.
                if(resourceIDs == null){//delete requests from all users for a particular software
                         SyMLogger.debug(logger, sourceClass, sourceMethod, "resorce ID list is empty.. Proceeding to remove with sw ID and customer ID");
                  
                        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
                        Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                        // The join to InvSW is needed because the criteria filter on InvSW
                        // columns, not on the request table.
                        query.addJoin(new Join("InvSWProhibitedExcReq", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                        query.setCriteria(criteria.and(criteria1));
                        deleteRequestsFromDB(query);      
             }  
        
       else//delete pending requests of each given resource
       {
               SyMLogger.debug(logger, sourceClass, sourceMethod, "resorce ID list is NOT empty.. Deleting from InvSWProhibitedExcReq");
               for(int y=0;y<resourceIDs.size();y++)
                   {
               // The same query object is reused; setCriteria replaces the previous resource's
               // criteria, so each pass deletes only that resource's pending requests.
               Criteria criteria = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), resourceIDs.get(y), QueryConstants.EQUAL);
               // Approval status 0 limits deletion to requests still pending; approved or rejected
               // requests for these resources are kept.
               Criteria criteria1 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), Integer.valueOf(0), QueryConstants.EQUAL,false);
               query.setCriteria(criteria.and(criteria1));
                deleteRequestsFromDB(query);
                   }
       }
    } catch (Exception ex) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting user requests "+softwareID, ex);
    }
  }
    
    public boolean deleteRequestsFromDB(SelectQuery query)
    {
        String sourceMethod = "deleteRequestsFromDB";
        DataObject dobj;
        List deleteList = new ArrayList();
        try
        {
              dobj = SyMUtil.getPersistence().get(query);
            // An empty result skips the update and still returns true; false means only that an
            // exception occurred.
            if( !dobj.isEmpty() ) {
                Iterator iter = dobj.getRows("InvSWProhibitedExcReq");
                while(iter.hasNext()){
                    com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) iter.next();
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "row to delete from DB is : "+row);
                    // Rows are collected first and deleted afterwards so the DataObject is not
                    // changed while its row iterator is open.
                    deleteList.add(row);
                }
                if(deleteList.size() > 0){    
                    for(int s=0;s<deleteList.size();s++)
                    {
                        Row r1 = (Row)deleteList.get(s);
                        dobj.deleteRow(r1);
                    }
                }  
                // One update call writes every queued deletion to the database.
                DataAccess.update(dobj);    
            }    
            return true;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting user request query "+query, ex);
            return false;
        }
    }
    
        private void deleteFilters(Long softwareID) {
            String sourceMethod = "deleteFilters";
            try {
                    Criteria criteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
                    DataObject dobj = SyMUtil.getPersistence().get("FilterToInvSW", criteria);
                    if (dobj != null && !dobj.isEmpty()) {
                            Iterator rows = dobj.getRows("FilterToInvSW");
                            while (rows.hasNext()) {
                                    Row row = (Row) rows.next();
                                    Long filterID = (Long) row.get("FILTER_ID");
                                    Criteria filterCriteria= new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                                    // Deleting by Filter FILTER_ID removes each filter linked to
                                    // this software; an error on one filter stops the remaining
                                    // ones, and the error is logged.
                                    DataAccess.delete(filterCriteria);
                            }
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting filters for software "+softwareID, ex);
            }
    }
        public Hashtable getParentSWDetails(String softwareName, String version) {
            Hashtable swHash = null;
            // The logged method name reads getSoftwareID even though this method is
            // getParentSWDetails.
            String sourceMethod = "getSoftwareID";
            try {
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL,false);
                    Criteria displayNameCriteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), softwareName, QueryConstants.EQUAL,false);
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL,false);
                    // Evaluates as (name matches SOFTWARE_NAME or DISPLAY_NAME) and version
                    // matches; both name comparisons ignore case.
                    criteria = criteria.or(displayNameCriteria).and(versionCriteria);
                    SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
                    query.addJoin(new Join("InvSW", "InvManagedSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
                    query.addSelectColumn(Column.getColumn(null,"*"));
                    query.setCriteria(criteria);
                    DataObject swDobj = SyMUtil.getPersistence().get(query);
                    // The inner join means only software with an InvManagedSW entry qualifies; the
                    // first matching row wins if several exist.
                    if ( !swDobj.isEmpty() && swDobj.containsTable("InvManagedSW") ) {
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "A software with display name : "+softwareName+" and version : "+version+" is already available in InvSW.  Returning its id...");
                            Row swRow = swDobj.getFirstRow("InvManagedSW");
                            // MANAGED_SW_ID, not SOFTWARE_ID, is the parent returned to the
                            // caller; addManagedSW sets both to the same ID for software added by
                            // hand.
                            Long parentSWID = (Long) swRow.get("MANAGED_SW_ID");
                            String parentSWName = getSoftwareDisplayName(parentSWID);
                            // IS_IN_USE is the parent's stored flag and may be null if the parent
                            // row cannot be read.
                            Object isInUse = isSoftwareInstalledInNetwork(parentSWID);
                            swHash = new Hashtable();
                            swHash.put("PARENT_SW_ID",parentSWID);
                            swHash.put("PARENT_SW_NAME",parentSWName);
                            swHash.put("IS_IN_USE",isInUse);
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting softwareID for : "+softwareName+", Version : "+version, ex);
            }
            return swHash;
    }
     public Long addNewSoftware(String softwareName, String version, String manufacturer) {
            String sourceMethod = "addNewSoftware";
            SyMLogger.info(logger, sourceClass, sourceMethod, " Entered add new software : ");
            Long softwareID = null;
            try {
                    // The software is stamped with the customer from the current context, not a
                    // caller-supplied one.
                    long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    Long manufacturerID = addManufacturer(manufacturer);
                    // Without a manufacturer ID the InvSW row is not written, so the caller gets
                    // null just as on an exception.
                    if (manufacturerID == null) {
                            SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not add manufacturer "+manufacturer+".  Returning null");
                            return null;
                    }
                    Row newInvSWRow = new Row("InvSW");
                    newInvSWRow.set("SOFTWARE_NAME",softwareName);
                    newInvSWRow.set("SOFTWARE_VERSION",version);
                    // DISPLAY_NAME starts as the raw name; getSoftwareID looks software up by
                    // DISPLAY_NAME.
                    newInvSWRow.set("DISPLAY_NAME", softwareName);
                    newInvSWRow.set("MANUFACTURER_ID", manufacturerID);
                    // New entries start as not in use, with update source 1 and the detection time
                    // set to now in epoch milliseconds.
                    newInvSWRow.set("IS_IN_USE", false);
                    newInvSWRow.set("CUSTOMER_ID", customerId);
                    newInvSWRow.set("UPDATE_SOURCE", Integer.valueOf(1));
                    newInvSWRow.set("DETECTED_TIME", System.currentTimeMillis());
                    DataObject swDobj = new WritableDataObject();
                    swDobj.addRow(newInvSWRow);
                    DataObject updatedSWDobj = DataAccess.update(swDobj);
                    // SOFTWARE_ID is read from the row returned by the update, since the ID is
                    // filled in when the row is written.
                    newInvSWRow = updatedSWDobj.getFirstRow("InvSW");
                    softwareID = (Long) newInvSWRow.get("SOFTWARE_ID");
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding software : "+softwareName+", Version : "+version+" Manufacturer : "+manufacturer, ex);
            }
            return softwareID;
    }
    private Long addManufacturer(String manufacturer) {
        String sourceMethod = "addManufacturer";
        Long manufacturerID = null;
        try {
                // Null, empty and "--" all map to the single "Unknown" manufacturer, so such input
                // shares one row.
                if(manufacturer == null || "".equals(manufacturer) || "--".equals(manufacturer)){
                        manufacturer = "Unknown";
                }
                // The lookup ignores case, so "Acme" and "ACME" resolve to the same existing
                // manufacturer ID.
                Criteria criteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), manufacturer, QueryConstants.EQUAL,false);
                DataObject dobj = SyMUtil.getPersistence().get("InvManufacturer", criteria);
                if ( !dobj.isEmpty() && dobj.containsTable("InvManufacturer") ) {
                        Row row = dobj.getFirstRow("InvManufacturer");
                        manufacturerID = (Long) row.get("MANUFACTURER_ID");
                        return manufacturerID;
                }
                Row manufacturerRow = new Row("InvManufacturer");
                manufacturerRow.set("MANUFACTURER_NAME", manufacturer);
                // The new row is added to the same empty DataObject the lookup returned, then
                // written.
                dobj.addRow(manufacturerRow);
                DataObject updatedDobj = DataAccess.update(dobj);
                manufacturerRow = updatedDobj.getFirstRow("InvManufacturer");
                manufacturerID = (Long) manufacturerRow.get("MANUFACTURER_ID");
        } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding manufacturer : "+manufacturer, ex);
        }
        return manufacturerID;
    }
    public boolean addManagedSW(Long softwareID) {
            String sourceMethod = "addManagedSW";
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to add managed sw for new manually added software");
            try {
                    Row managedSWRow = new Row("InvManagedSW");
                    managedSWRow.set("SOFTWARE_ID", softwareID);
                    // Manually added software is its own managed parent: SOFTWARE_ID and
                    // MANAGED_SW_ID are equal.
                    managedSWRow.set("MANAGED_SW_ID", softwareID);
                    DataObject swdobj = DataAccess.constructDataObject();
                    swdobj.addRow(managedSWRow);
                    DataAccess.add(swdobj);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Added an entry for managed sw..");
                    return true;
            } catch (Exception ex) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while adding managed software entry");
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception while adding managed software entry : "+ex);
                    return false;
            }
    }
    
    public Long getSoftwareID(String softwareName, String version,Long customerID) {
        String sourceMethod = "getSoftwareID";
        Long swID = null;
        try {
                // Unlike getParentSWDetails, these comparisons use the default case handling and
                // match DISPLAY_NAME only.
                Criteria criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), softwareName, QueryConstants.EQUAL);
                // A null version skips the version filter, so the first row with this name for the
                // customer is returned whatever its version.
                if(version != null){
                	Criteria verCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL);
                	criteria = criteria.and(verCriteria);
                }
                Criteria custIDCrit = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                criteria = criteria.and(custIDCrit);
                DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                        Row row = dobj.getFirstRow("InvSW");
                        swID = (Long) row.get("SOFTWARE_ID");
                }
                return swID;
        } catch (DataAccessException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting software id for software name : "+softwareName, ex);
                return null;
        }
    }
    public boolean updateSWRow(Long swID,String manName,String version) {
    	String sourceMethod = "updateSWRow";
    	try {
    		Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
    		DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
    		if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {  
    			Row swRow = dobj.getFirstRow("InvSW");
    			// The manufacturer is resolved through InvWMIDataHandler from the given name; only
    			// the resulting ID and the version are written.
    			swRow = InvWMIDataHandler.setManualManufacturerID(manName, swRow);
    			Long manuID = (Long)swRow.get("MANUFACTURER_ID");
    			UpdateQuery updatequery = new UpdateQueryImpl("InvSW");
    			// A direct UpdateQuery on SOFTWARE_ID changes just these two columns instead of
    			// writing back the whole fetched row.
    			Criteria crit = new Criteria(new Column("InvSW","SOFTWARE_ID"),swID,QueryConstants.EQUAL);
    			updatequery.setCriteria(crit);
    			updatequery.setUpdateColumn("MANUFACTURER_ID", manuID);
    			updatequery.setUpdateColumn("SOFTWARE_VERSION", version);
                        SyMUtil.getPersistence().update(updatequery);
    		}
    		// True is returned even when no row matched, so a missing swID is not reported as a
    		// failure.
    		return true;
    	} catch (DataAccessException ex) {
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating entries for swID : "+swID, ex);
    		return false;
    	}
    }
    
    /**
     * Returns the raw IS_IN_USE value, or null when the software is missing or the read fails;
     * callers must handle null.
     */
    public Object isSoftwareInstalledInNetwork(Long swID) {
            String sourceMethod = "isSoftwareInstalledInNetwork";
            Object isInUse = null;
            try {
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                    DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                    if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                            Row row = dobj.getFirstRow("InvSW");
                            isInUse = row.get("IS_IN_USE");
                    }
                    return isInUse;
            } catch (DataAccessException ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while checking if the software is installed in the network : "+swID, ex);
                    return null;
            }
    }
    /**
     * The property name is passed straight to Row.get, so it must be an InvSW column name; null
     * means no row or a read failure.
     */
    public Object getSWProperty(Long swID,String property) {
        String sourceMethod = "getSWProperty";
        Object swProperty = null;
        try {
                Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                        Row row = dobj.getFirstRow("InvSW");
                        swProperty = row.get(property);
                }
                return swProperty;
        } catch (DataAccessException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while fetching  property for software : "+swID, ex);
                return null;
        }
}
}
