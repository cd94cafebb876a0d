/*
 * Writes resource records and their extension-table rows to the database and tells registered AD
 * listeners about the changes. The batch entry points give each element its own user transaction
 * and call addOrUpdateResource. For row lists, that method first looks the resource up, by AD GUID
 * within the domain when an ADResource row is supplied and otherwise by the Resource row, then
 * branches to addResourceDetails or updateResourceDetails. Those two build one DataObject from the
 * Resource row, the rows of the personality's constituent tables and any ADResGroupGUIDInfo rows,
 * and persist it under RESOURCE_TABLE_LOCK. A static listener list is shared by every caller and
 * guarded by the class monitor. Smaller helpers insert, rename, delete or flag single resources.
 */
package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADListener;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * logger, sourceClass and RESOURCE_TABLE_LOCK are not declared here, so they come from the
 * framework superclass. Every persistence write in this class that takes the lock synchronizes on
 * that shared object.
 */
public class ResourceDataPopulator extends com.me.devicemanagement.framework.server.resource.ResourceDataPopulator {

    public static final int INPROGRESS = 0;
    public static final int COMPLETED = 1;
    public static final int ERROR = 2;
    /**
     * Listeners notified by invokeADListeners. The list is only touched inside static synchronized
     * methods, so registration, removal and notification all hold the class lock. The capacity of
     * 5 is only a sizing hint.
     */
    private static List adListenerList = new ArrayList(5);

    /**
     * Each element must be a Properties and gets its own transaction. A failing element is rolled
     * back, logged and skipped, and the loop goes on, so one bad resource does not stop the rest.
     * The outer catch only sees failures outside that per-element handler, such as a null list.
     */
    public static void populateResourceDetails( List resourceList ) throws SyMException
    {
        String sourceMethod = "populateResourceDetails";
        try {
            int resSize = resourceList.size();
            for ( int s = 0; s < resSize; s++ ) {
                // The cast sits outside the inner try, so a non-Properties element reaches the
                // outer catch and ends the batch. Elements committed before it stay committed.
                Properties resProps = (Properties)resourceList.get(s);
                try {
                    SyMUtil.getUserTransaction().begin();
                    addOrUpdateResource( resProps );
                    SyMUtil.getUserTransaction().commit();
                }
                catch(Exception ex) {
                    try {
                        // A failed rollback is logged on its own, and the original failure is
                        // still logged after it.
                        SyMUtil.getUserTransaction().rollback();
                    } catch( Exception ex1 ) {
                        SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while rollback resource details population in DB: "+resProps, (Throwable)ex1);
                    }
                    SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating resource details in DB: "+resProps, (Throwable)ex);
                }
            }
        }
        catch(Exception ex) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating AD computer details in DB.", (Throwable)ex);
            throw new SyMException( 1001, ex );
        }
    }//end of populateResourceDetails(List resourceList)
    
    /**
     * A null row from constructResourceRow means the properties lack the data a Resource row
     * needs. The SyMException thrown for that case is caught by this method's own catch and
     * rewrapped, so callers always get a code-1001 SyMException wrapping the cause.
     */
    public static DataObject addOrUpdateResource( Properties resProps ) throws SyMException
    {
        String sourceMethod = "addOrUpdateResource";
        DataObject resourceDO = null;
        try {
            Row resourceRow = constructResourceRow( resProps );
            if( resourceRow == null ) {
                String errMsg = "Can't add/update Resource data in DB. Insufficient data: " + resProps;
                SyMLogger.warning( logger, sourceClass, sourceMethod, errMsg );
                throw new SyMException( 1001, errMsg, null );
            }

            resourceDO = addOrUpdateResourceRow( resourceRow );
        }//end of try
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating resource details in DB: "+resProps, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }

        return resourceDO;
    }//end of addOrUpdateResource( resProps )

    /**
     * Looks the resource up by name, domain and type. Only when nothing matches is DB_ADDED_TIME
     * stamped and the row inserted. Either way the stored Resource row is returned, so an existing
     * row comes back untouched. The lookup runs outside the lock and only the insert holds
     * RESOURCE_TABLE_LOCK.
     */
    public static Row addResourceRowIfNotExists( String name, String domainNetBIOSName, Integer resourceType ) throws SyMException
    {
        String sourceMethod = "addResourceRowIfNotExists";
        Row resultRow = null;
        try {
            Row resRow = new Row( "Resource" );
            resRow.set("NAME",name);
            resRow.set("DOMAIN_NETBIOS_NAME", domainNetBIOSName);
            resRow.set("RESOURCE_TYPE", resourceType);
            Long crntTime = SyMUtil.getCurrentTime();
            DataObject resourceDO = ResourceDataProvider.getResourceDOFromDB( resRow );
            if( resourceDO.isEmpty() ) {
                SyMLogger.debug( logger, sourceClass, sourceMethod, "Resource details does not exist in DB. Going to add: {0}", new Object[]{resRow} );
                resRow.set("DB_ADDED_TIME", crntTime);
                resourceDO.addRow( resRow );
                synchronized( RESOURCE_TABLE_LOCK ) {
                    // resourceDO is replaced with what add returns, so the row read below comes
                    // from the persisted object rather than the one built here.
                    resourceDO = SyMUtil.getPersistence().add( resourceDO );
                }
            }
            resultRow = resourceDO.getRow( "Resource" );
        }//end of try
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating resource details in DB: "+"name: "+name +"\t domain name: "+domainNetBIOSName+"\t resource Type: "+resourceType, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }
        return resultRow;
    }//end of addResourceRowIfNotExists

    /**
     * Builds a Resource row that also carries CUSTOMER_ID and hands it to the Row-taking
     * addOrUpdateResourceRow. It returns the Resource row of the resulting DataObject. Failures
     * are wrapped as code 1001 without being logged here.
     */
    public static Row addOrUpdateResourceRow( String name, String domainNetBIOSName, Integer resourceType, Long customerId ) throws SyMException
    {
        Row resRow = new Row( "Resource" );
        resRow.set("NAME", name);
        resRow.set("DOMAIN_NETBIOS_NAME", domainNetBIOSName);
        resRow.set("RESOURCE_TYPE", resourceType);
        resRow.set("CUSTOMER_ID", customerId);
        try {
            DataObject resultDO = addOrUpdateResourceRow( resRow );
            resRow = resultDO.getRow( "Resource" );
        }
        catch (Exception ex) {
            throw new SyMException( 1001, ex );
        }
        return resRow;
    }

    /**
     * Returns null for a null id or name, and also when no Resource row has the id; in those cases
     * nothing is written. Otherwise it logs event 121 and then saves the row with the new
     * DOMAIN_NETBIOS_NAME.
     */
    public static Row renameResourceDomain( Long resourceId, String newDomainName ) throws SyMException
    {
        String sourceMethod = "renameResourceDomain";
        Row resultRow = null;
        if( resourceId == null || newDomainName == null ){
            return null;
        }
        try {
            Row resRow = new Row( "Resource" );
            resRow.set("RESOURCE_ID",resourceId);
            DataObject resultDO = SyMUtil.getPersistence().get( "Resource", resRow );
            if( !resultDO.isEmpty() ) {
                resRow = resultDO.getRow( "Resource" );
                SyMLogger.info( logger, sourceClass, sourceMethod, "Renaming resource domain with new name: "+newDomainName+"\t for resource row: "+resRow );
                // The event text is built before the domain column is overwritten, so it holds the
                // old domain. For example, NAME pc1, old domain OLD and new domain NEW give
                // "pc1@@@OLD@@@NEW". The customer id comes from CustomerInfoUtil, not from the
                // row.
                DCEventLogUtil.getInstance().addEvent(121, EventConstant.DC_SYSTEM_USER, null, "dc.som.domain.renamed.event.log", resRow.get("NAME")+"@@@"+resRow.get("DOMAIN_NETBIOS_NAME")+"@@@"+newDomainName, false , CustomerInfoUtil.getInstance().getCustomerId());
                resRow.set("DOMAIN_NETBIOS_NAME", newDomainName);
                resultDO.updateRow( resRow );
                synchronized( RESOURCE_TABLE_LOCK ) {
                    resultDO = SyMUtil.getPersistence().update( resultDO );
                }
                resultRow = resultDO.getRow( "Resource" );
            }
        }
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while renaming domain for resource with resourceId: "+resourceId+"\t new domain name: "+newDomainName, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }

        return resultRow;
    }//end of renameResourceDomain

    /**
     * Each element is a List of rows for one resource and runs in its own transaction. Unlike the
     * Properties variant, a failure rolls back that element and rethrows. The outer catch then
     * logs and wraps it again, so the batch stops there. Earlier elements stay committed, and
     * callers see a SyMException wrapping a SyMException.
     */
    public static void populateResourceDetails( List resourceList, int resourceType ) throws SyMException
    {
        String sourceMethod = "populateResourceDetails";
        try {
            int resSize = resourceList.size();
            for ( int s = 0; s < resSize; s++ ) {
                List rList = (List)resourceList.get(s);
                try {
                    SyMUtil.getUserTransaction().begin();
                    addOrUpdateResource( rList, resourceType );
                    SyMUtil.getUserTransaction().commit();
                }
                catch(Exception ex) {
                    try {
                        SyMUtil.getUserTransaction().rollback();
                    } catch( Exception ex1 ) {
                        SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while rollback the Resource details population in DB: "+rList+"\t resourceType: "+resourceType, (Throwable)ex1);
                    }
                    SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating Resource details in DB: "+rList+"\t resourceType: "+resourceType, (Throwable)ex);
                    throw new SyMException(1001, ex);
                }
            }
        }
        catch(Exception ex) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating Resource details in DB. "+resourceList+"\t resourceType: "+resourceType, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }
    }//end of populateResourceDetails(List resourceList, int resourceType)
    
    /**
     * Returns null without throwing when the list holds no Resource row. Otherwise it returns the
     * DataObject from addResourceDetails or updateResourceDetails, depending on whether the
     * lookups found a stored resource.
     */
    public static DataObject addOrUpdateResource( List rList, int resourceType ) throws SyMException
    {
        String sourceMethod = "addOrUpdateResource";
        DataObject resourceDO = null;
        try {
            Row resRow = DBUtil.getRowForTable( rList, "Resource" );
            if( resRow == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Can't add/update Resource data in DB. Insufficient data: " + rList+"\t resourceType: "+resourceType );
                return null;
            }
            Row adResRow = DBUtil.getRowForTable( rList, "ADResource" );
            // AD objects are looked up by GUID within the domain first
            if(adResRow != null ){
                String domainNBName = (String)resRow.get("DOMAIN_NETBIOS_NAME"); //DB column name
                String guid = (String)adResRow.get("GUID");
                Column guidCol = new Column( "ADResource", "GUID" );
                Criteria cri = new Criteria( guidCol, guid, QueryConstants.EQUAL, false );
                // The GUID match is limited to the domain named in the incoming Resource row and
                // to the given resource type.
                resourceDO = ResourceDataProvider.getResourceFromDBForWrite( cri , domainNBName , resourceType );
            }
            // For types other than 6 and 9, a second lookup by the Resource row is tried when
            // there is no ADResource row or the GUID lookup found nothing. Types 6 and 9 rely on
            // the GUID alone, so without an ADResource row they always take the add path.
            if( (resourceType != 6 && resourceType != 9 ) && ( (adResRow == null) || (resourceDO == null) || (resourceDO.isEmpty()) ) ) {
                resourceDO = ResourceDataProvider.getResourceFromDBForWrite( resRow );
            }
            if( (resourceDO == null) || resourceDO.isEmpty() ) {
                SyMLogger.debug( logger, sourceClass, sourceMethod, "Resource does not exist in DB. Going to add: {0}", new Object[]{rList} );
                resourceDO = addResourceDetails( rList, resourceType );
            } else {
                SyMLogger.debug( logger, sourceClass, sourceMethod, "AD Resource already exists in DB. Going to update. Data from AD: {0}  Data from DB: {1}", new Object[]{rList, resourceDO} );
                resourceDO = updateResourceDetails( rList, resourceDO, resourceType );
            }

        }
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while populating Resource details in DB for given data: "+rList, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }

        return resourceDO;
    }//end of addOrUpdateResource( List rList, int resourceType )

    /**
     * Runs in two passes. The first pass finds each entry's stored Resource row, or queues a new
     * one, and inserts all new rows with a single add. The second pass gives each entry's
     * ADResource and ADUser rows their RESOURCE_ID and inserts each group in bulk. No transaction
     * or lock is taken here.
     */
    public static void addUserResource( List rList ) throws Exception {
        String sourceMethod = "addUserResource";
        DataObject resourceDO = new WritableDataObject();
        DataObject resultDO = new WritableDataObject();
        try {
            int resSize = rList.size();
            Row resRow;
            for ( int i = 0; i < resSize; i++) {
                List resource = (List) rList.get(i);
                resRow = DBUtil.getRowForTable(resource, "Resource");
                if (resRow == null) {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add user Resource data in DB. Insufficient data: " + resource);
                } else {
                    // An existing Resource row goes straight into resultDO. Only rows not yet
                    // stored are queued for the insert below.
                    DataObject temp = ResourceDataProvider.getResourceDOFromDB(resRow);
                    if (temp.getRow("Resource") != null) {
                        resultDO.addRow(temp.getRow("Resource"));
                    } else {
                        resourceDO.addRow(resRow);
                    }
                }
            }
            // resourceDO is replaced with what add returns, and the rows of that returned object
            // are what get copied into resultDO.
            resourceDO = SyMUtil.getPersistence().add( resourceDO );
            Iterator iterator = resourceDO.getRows("Resource");
            while(iterator.hasNext()) {
                resultDO.addRow((Row)iterator.next());
            }
            DataObject adResourceDo = new WritableDataObject();
            DataObject adUserDo = new WritableDataObject();
            Row adResRow;
            Row adUserRow;
            for ( int i = 0; i < resSize; i++) {
                List resource = (List) rList.get(i);
                adResRow = DBUtil.getRowForTable(resource, "ADResource");
                adUserRow = DBUtil.getRowForTable(resource, "ADUser");
                // The link is made by matching the ADUser DISPLAY_NAME to the Resource NAME, so
                // each entry needs those two values to be equal.
                resRow = resultDO.getRow("Resource", new Criteria(new Column( "Resource", "NAME" ), adUserRow.get("DISPLAY_NAME"), QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
                adResRow.set("RESOURCE_ID",resRow.get("RESOURCE_ID"));
                adUserRow.set("RESOURCE_ID",resRow.get("RESOURCE_ID"));
                adResourceDo.addRow(adResRow);
                adUserDo.addRow(adUserRow);
            }
            SyMUtil.getPersistence().add(adResourceDo);
            SyMUtil.getPersistence().add(adUserDo);
        }
        catch( Exception ex ) {
            throw new SyMException( 1001, ex );
        }
    }

    /**
     * Builds one DataObject with the Resource row plus whatever rows the list holds for the
     * personality's other constituent tables, and adds it in one call. Any failure, including the
     * code-1002 exception for a missing personality, is rethrown as code 1001.
     */
    public static DataObject addResourceDetails( List rList, int resourceType ) throws SyMException
    {
        String sourceMethod = "addResourceDetails";
        DataObject resDO = null;
        String persName = null;
        try {
            persName = ResourceDataProvider.getPersonalityNameForWrite( resourceType );
            if( persName == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Unable to add resource details in DB. Personality is null for given resource type: "+resourceType );
                throw new SyMException( 1002, "Personality is null for given resource type: "+resourceType, null );
            }

            Row resRow = DBUtil.getRowForTable( rList, "Resource" );
            if( resRow == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Can't add Resource details in DB. Insufficient data: " + rList );
                throw new SyMException( 1001, "Can't add Resource details in DB. Insufficient data: " + rList, null );
            }
            List constituentTables = PersonalityConfigurationUtil.getConstituentTables( persName );
            SyMLogger.debug( logger, sourceClass, sourceMethod, " Personality constituentTables for given resource type: {0} is: {1}", new Object[]{new Integer(resourceType), constituentTables} );

            // Resource is dropped from the table list because its row is added on its own just
            // below. Without this, the same row would be fetched and added twice.
            constituentTables.remove( "Resource" );

            resDO = SyMUtil.getPersistence().constructDataObject();
            resDO.addRow( resRow );
            Row row;
            int grpSize;
            int tableSize = constituentTables.size();
            for ( int s = 0; s < tableSize; s++ ) {
                String resExtTblName = (String)constituentTables.get(s);
                Row resExtTblRow = DBUtil.getRowForTable( rList, resExtTblName );
                if( resExtTblRow == null ) {
                    continue;
                }
                // Each extension row gets the RESOURCE_ID value the Resource row holds before the
                // add, which ties every extension row to that Resource row.
                resExtTblRow.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                resDO.addRow( resExtTblRow );
            }

            grpSize = rList.size();
            // Every element of rList is cast to Row, so the list must hold only Rows. Any number
            // of ADResGroupGUIDInfo rows may be present, and all of them are attached, unlike the
            // single row taken per constituent table.
            for( int s = 0; s < grpSize; s++){
                row = (Row) rList.get(s);
                if( "ADResGroupGUIDInfo".equalsIgnoreCase(row.getTableName()) ){
                    row.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                    resDO.addRow(row);
                }
            }
            SyMLogger.debug( logger, sourceClass, sourceMethod, "DataObject to populate : {0}", new Object[]{resDO} );
            synchronized( RESOURCE_TABLE_LOCK ) {
                resDO = SyMUtil.getPersistence().add( resDO );
            }

            // Listeners hear of the addition only when isMSPorSAS is false, and only after the add
            // has gone through.
            if( !CustomerInfoUtil.getInstance().isMSPorSAS() ) {
                invokeADListeners( resDO, 5101 );
            }


        }//end of try
        catch( Exception ex ) {
            ex.printStackTrace();
            throw new SyMException( 1001, ex.getMessage(), ex.fillInStackTrace() );
        }

        return resDO;
    }

    /**
     * Merges the incoming rows into the DataObject read from the database and saves it. Here
     * Resource is not removed from the constituent tables, so the incoming Resource row is merged
     * like any other table. Tables with no incoming row are skipped, and stored rows for them stay
     * as they are.
     */
    public static DataObject updateResourceDetails( List rList, DataObject resourceDO, int resourceType ) throws SyMException
    {
        String sourceMethod = "updateResourceDetails";
        String persName = null;
        boolean isModifiedTimeChangedInAD = false;
        try {
            Row dbResRow = resourceDO.getRow( "Resource" );
            if( dbResRow == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Can't update Resource data in DB. Resource not found in given DO: " + resourceDO );
                throw new SyMException( 1002, "Can't update Resource data in DB. Resource not found in given DO: " + resourceDO, null );
            }
            persName = ResourceDataProvider.getPersonalityNameForWrite( resourceType );
            if( persName == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Unable to update resource details in DB. Personality is null for given resource type: "+resourceType );
                throw new SyMException( 1002, "Personality is null for given resource type: "+resourceType, null );
            }
            List constituentTables = PersonalityConfigurationUtil.getConstituentTables( persName );
            int tableSize = constituentTables.size();
            for ( int s = 0; s < tableSize; s++ ) {
                String resExtTblName = (String)constituentTables.get(s);
                Row resExtTblRow = DBUtil.getRowForTable( rList, resExtTblName );
                if( resExtTblRow == null ) {
                	SyMLogger.debug( logger, sourceClass, sourceMethod, "Row not found in given List: {0} for table name: {1}", new Object[]{rList, resExtTblName} );
                    continue;
                }
                Row dbResExtTblRow = resourceDO.getRow( resExtTblName );
                if( dbResExtTblRow != null ) {
                	if(resExtTblName.equalsIgnoreCase("ADResource")){
                		// Both MODIFIED_TIME values are unboxed, so the stored and incoming
                		// ADResource rows need them set. A stored 1000 against an incoming 1200
                		// marks the resource as changed in AD, and that flag alone decides the
                		// modified notification below.
                		Long modTimeOld = (Long)dbResExtTblRow.get("MODIFIED_TIME");
                		Long modTimeNew = (Long)resExtTblRow.get("MODIFIED_TIME");
                		if(modTimeOld.longValue() != modTimeNew.longValue())
                			isModifiedTimeChangedInAD=true;	
                	}
                	if(resExtTblName.equalsIgnoreCase("Computer")){
                		//if AD supplied OS_PLATFORM was 0 then get from DB
                		Integer os_type = (Integer)resExtTblRow.get("OS_PLATFORM");
                		if(os_type==0){
                			Object dbOSPlatform = dbResExtTblRow.get("OS_PLATFORM");
                			logger.log(Level.WARNING, "OS PLATFORM OBTAINED FROM AD IS 0 HENCE, OBTAINING FROM DB "+dbOSPlatform);
                			resExtTblRow.set("OS_PLATFORM", dbOSPlatform);
                		}
                		//if AD supplied OS_NAME is "-" then get from DB
                		String os_name = (String)resExtTblRow.get("OS_NAME");
                		if(os_name!= null){
                			if(os_name.equalsIgnoreCase("-"))
                				resExtTblRow.set("OS_NAME",dbResExtTblRow.get("OS_NAME"));
                		}
                		//if AD supplied OS_VERSION is "-" then get from DB
                		String os_version = (String)resExtTblRow.get("OS_VERSION");
                		if(os_version!= null){
                			if(os_version.equalsIgnoreCase("-"))
                				resExtTblRow.set("OS_VERSION",dbResExtTblRow.get("OS_VERSION"));
                		} 
                		
                		// If osfamilyId is "0", then take an value from DB
                		Long os_familyID = (Long)resExtTblRow.get("OSFAMILY_ID");
                        // The OS name, version and service pack are only replaced when the
                        // incoming value is exactly "-", and the OS family only when it is 0. A
                        // null incoming value is left as it is.
                        if(os_familyID != null){
                            if(os_familyID == 0){
                                 resExtTblRow.set("OSFAMILY_ID",dbResExtTblRow.get("OSFAMILY_ID"));
                            }
                        }
                        		
                		//if AD supplied SERVICE_PACK is "-" then get from DB
                		String service_pack = (String)resExtTblRow.get("SERVICE_PACK");
                		if(service_pack!= null){
                			if(service_pack.equalsIgnoreCase("-"))
                				resExtTblRow.set("SERVICE_PACK",dbResExtTblRow.get("SERVICE_PACK"));
                		} 
                		
                		//TIMEZONE_OFFSET value is -- then take from DB if that also -- then take from serverTimeOffSet
                  		String timezoneOffset = (String)resExtTblRow.get("TIMEZONE_OFFSET");
                		// An incoming "--" offset falls back to the stored offset. If that is also
                		// "--", the server's offset from WakeOnLanDataUpdator is used instead.
                		if(timezoneOffset != null){
                		    if(timezoneOffset.equalsIgnoreCase("--")){
                		         Object resourceId = dbResRow.get("RESOURCE_ID");
                		         logger.log(Level.INFO, "COMPUTER table TIMEZONE_OFFSET value is -- so we are taking DB value, Resource ID : "+resourceId);
                		         Object timezoneOffsetObj = dbResExtTblRow.get("TIMEZONE_OFFSET");
                		         if(timezoneOffsetObj.equals("--")){
                		             logger.log(Level.INFO, "DB Value also -- for resource Id : "+resourceId);
                		             String serverOffset = WakeOnLanDataUpdator.getServerOffsetTime();
                		             
                		             logger.log(Level.INFO, "Server Offset Value Is : "+serverOffset+", for resource Id : "+resourceId);
                		             resExtTblRow.set("TIMEZONE_OFFSET",serverOffset);
                		         }else{
                		             logger.log(Level.INFO, " DB Value is : "+timezoneOffsetObj+", for resource Id : "+resourceId);
                		             resExtTblRow.set("TIMEZONE_OFFSET",timezoneOffsetObj);
                		         }
                		    }
                		}
                	}
                    // The RESOURCE_ID of the stored row is copied so the update targets that row.
                    resExtTblRow.set("RESOURCE_ID", dbResExtTblRow.get("RESOURCE_ID"));
                    // Computer rows are left out of the DataObject on both the update and the add
                    // path, so this method does not write Computer columns.
                    if(!resExtTblName.equalsIgnoreCase("Computer")){
                    resourceDO.updateRow( resExtTblRow );
                    }
                }
                else {
                    // A table with incoming data but no stored row gets a new row tied to the
                    // stored Resource row's id.
                    resExtTblRow.set("RESOURCE_ID", dbResRow.get("RESOURCE_ID"));
                    if(!resExtTblName.equalsIgnoreCase("Computer")){
                    resourceDO.addRow( resExtTblRow );
                    }
                }
            }

            Row row;
            int grpSize = rList.size();
            for( int s = 0; s < grpSize; s++){
                row = (Row) rList.get(s);
                if( "ADResGroupGUIDInfo".equalsIgnoreCase(row.getTableName()) ){
                    row.set("RESOURCE_ID", dbResRow.get("RESOURCE_ID"));
                    resourceDO.addRow(row);
                }
            }
            SyMLogger.debug( logger, sourceClass, sourceMethod, "DataObject to populate : {0}", new Object[]{resourceDO} );
            synchronized( RESOURCE_TABLE_LOCK ) {
                Criteria criteria = new Criteria(new Column("ADResGroupGUIDInfo", "RESOURCE_ID"), dbResRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                SyMLogger.debug( logger, sourceClass, sourceMethod,"Going to delete old entries from  ADResGroupGUIDInfo with criteria: "+criteria);
                // All stored group rows for the resource are deleted before the update, and both
                // steps run under one lock. The group rows attached above therefore replace the
                // old set instead of adding to it: stored A and B with incoming B and C leave B
                // and C.
                SyMUtil.getPersistence().delete(criteria);
                resourceDO = SyMUtil.getPersistence().update( resourceDO );
            }

            // An update that changes columns other than the ADResource MODIFIED_TIME writes data
            // but notifies no listener. Nothing is sent in MSP or SAS mode either.
            if( !CustomerInfoUtil.getInstance().isMSPorSAS()  && isModifiedTimeChangedInAD ) {
                invokeADListeners( resourceDO, 5102 );
            }


        }//end of try
        catch( DataAccessException ex ) {
            // This branch and the generic one below log and wrap in the same way.
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while updating Resource details in DB. Given details:- RowList: "+rList+"\t DO from DB: "+resourceDO+"\t resourceType: "+resourceType, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while updating Resource details in DB. Given details:- RowList: "+rList+"\t DO from DB: "+resourceDO+"\t resourceType: "+resourceType, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }

        return resourceDO;
    }

    /**
     * Deletes the stored Resource row and then tells listeners of the deletion with the whole
     * DataObject. Unlike the add and update paths, there is no MSP or SAS check here. The
     * code-1002 exception for a missing row is rewrapped as code 1001.
     */
    public static DataObject deleteResourceDetails( DataObject resourceDO ) throws SyMException
    {
        String sourceMethod = "deleteResourceDetails";
        try {
            Row resRow = resourceDO.getRow( "Resource" );
            if( resRow == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod, "Can't delete Resource data from DB. Resource not found in given DO: " + resourceDO );
                throw new SyMException( 1002, "Can't delete Resource data in DB. Resource not found in given DO: " + resourceDO, null );
            }
            synchronized( RESOURCE_TABLE_LOCK ) {
                SyMUtil.getPersistence().delete( resRow );
            }
            invokeADListeners( resourceDO, 5103 );
        }//end of try
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while deleting Resource details in DB. Given resourceDO: "+resourceDO, (Throwable)ex);
            throw new SyMException( 1001, ex );
        }

        return resourceDO;
    }

    /**
     * Uses the same class monitor as invokeADListeners, so the list cannot change while a
     * notification is iterating it. A listener added twice is called twice.
     */
    public static synchronized void addADListener(ADListener listener) {
        adListenerList.add( listener );
    }
    
    /**
     * List.remove takes out only the first matching entry.
     */
    public static synchronized void removeADListener(ADListener listener) {
        adListenerList.remove( listener );
    }

    // operation: 5101 added, 5102 modified, 5103 deleted
    private static synchronized void invokeADListeners( DataObject resourceDO, int operation ) {
        ADListener listener;
        int l = adListenerList.size();

        if( operation == 5101 ) {
            for (int s=0; s < l; s++) {
                listener = (ADListener)adListenerList.get(s);
                listener.objectAdded( resourceDO );
            }
        }
        else if( operation == 5102 ) {
            for (int s=0; s < l; s++) {
                listener = (ADListener)adListenerList.get(s);
                listener.objectModified( resourceDO );
            }
        }
        else if( operation == 5103 ) {
            for (int s=0; s < l; s++) {
                listener = (ADListener)adListenerList.get(s);
                listener.objectDeleted( resourceDO );
            }
        }
    }

    /**
     * Deletes only the ADResource row and leaves the Resource row in place, yet listeners are
     * still told of a deletion. A missing row only logs a warning and sends no notification.
     * Errors are logged and not passed to callers.
     */
    public static void deleteADResource(DataObject resourceDO){
        String sourceMethod = "deleteADResource";
        try {
            Row resRow = resourceDO.getRow( "ADResource" );
            if( resRow == null ) {
                SyMLogger.warning( logger, sourceClass, sourceMethod,"AD resource DO is empty: "+resourceDO);
                return;
            }
            synchronized( RESOURCE_TABLE_LOCK ) {
                SyMUtil.getPersistence().delete( resRow );
            }
            invokeADListeners( resourceDO, 5103 );
        }//end of try
        catch( Exception ex ) {
            SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while deleting Resource details in DB. Given resourceDO: "+resourceDO, (Throwable)ex);
        }
    }
    /**
     * Deletes every Resource row whose RESOURCE_ID is in resIDs, using a single IN criteria
     * through DataAccess. No listeners are notified, and errors are logged and swallowed.
     */
    public static void deleteComputer(Object []resIDs){
            String sourceMethod = "deleteComputer";
            try {
                    Criteria crit = new Criteria (Column.getColumn("Resource", "RESOURCE_ID"), resIDs, QueryConstants.IN);
                    synchronized( RESOURCE_TABLE_LOCK ) {
                            DataAccess.delete(crit);
                    }
            }//end of try
            catch( Exception ex ) {
                    SyMLogger.error( logger, sourceClass, sourceMethod, "Caught exception while deleting Resource details in DB. Given resource id: "+resIDs, (Throwable)ex);
            }
    }

    /**
     * Sets IS_INACTIVE to the given flag and DB_UPDATED_TIME to the current time in milliseconds
     * on every Resource row of the DataObject, then saves them with one update under the lock.
     * Failures are only logged.
     */
    public static void updateResourceIsActiveState( DataObject resourceDO, Boolean isInActive ) {
        String sourceMethod = "updateResourceIsActiveState";
        try {
            Row resRow = null;
            Iterator item = resourceDO.getRows("Resource");
            long currentTime = System.currentTimeMillis();
            while(item.hasNext()) {
                resRow = (Row) item.next();
                resRow.set("IS_INACTIVE", isInActive);
                resRow.set("DB_UPDATED_TIME", currentTime);
                resourceDO.updateRow(resRow);
            }
            synchronized (RESOURCE_TABLE_LOCK) {
                SyMUtil.getPersistence().update(resourceDO);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating active state : " + resourceDO, (Throwable) ex);
        }
    }
}//end of class ResourceDataPopulator
