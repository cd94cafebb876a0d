/*
 * Builds the per-customer files and stored filter records that drive automatic uninstallation of
 * prohibited software. One path merges the customer's uninstall settings and prohibited software
 * rows into one DataObject, writes it as prohibited-sw.xml, and registers metadata for it and for
 * each managed domain. Another path turns exclusion requests into Filter rows linked to a software
 * id and a customer, then reads, lists or deletes them, optionally rewriting filter.xml files.
 * Most filter reads and deletes are limited to one customer by joining PSWExclusionToFilterRel on
 * FILTER_ID. Computers and custom groups are told apart by filter class 9 or 16 and resource type
 * 1 or 101.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Reached only through getInstance; it has no instance fields, so every method works from its
 * arguments and the database alone.
 */
public class InvAutoUninstallSWUtils {

    /**
     * Shared inventory log that every method writes to through SyMLogger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Class label passed as the source on each SyMLogger call.
     */
    private static String sourceClass = "InvAutoUninstallSWUtils";
    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static InvAutoUninstallSWUtils uninstallSWUtil = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private InvAutoUninstallSWUtils() {
    }

    public static InvAutoUninstallSWUtils getInstance() {
        // Creates the instance on first use; every later call returns that same object.
        if (uninstallSWUtil == null) {
            uninstallSWUtil = new InvAutoUninstallSWUtils();
        }
        return uninstallSWUtil;
    }

    /**
     * Reports the ENABLE_SW_UNINSTALLATION flag from the customer's InvProhibitedSWParams row.
     * Only a stored value equal to Boolean true gives true; a stored false, a missing row, a null
     * column or any lookup failure all give false, the last three through the catch block.
     */
    public boolean isAutoUninstallEnabled(Long customerID) {
        String sourceMethod = "isAutoUninstallEnabled";
        try {
            Criteria crit = new Criteria(Column.getColumn("InvProhibitedSWParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            DataObject paramsDO = SyMUtil.getPersistence().get("InvProhibitedSWParams", crit);
            Row r = paramsDO.getFirstRow("InvProhibitedSWParams");
            Object status = r.get("ENABLE_SW_UNINSTALLATION");
            SyMLogger.info(logger, sourceClass, sourceMethod, "ENABLE_SW_UNINSTALLATION : " + status);
            // equals(true) autoboxes the literal to Boolean.TRUE, so only a stored Boolean true
            // matches; a null status throws here and is turned into false below.
            if(status.equals(true)) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Automatic uninstallation of software is Enabled");
                return true;
            } else {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Automatic uninstallation of software is disabled");
                return false;
            }
        }
        catch (Exception ex) {
            // Every failure is treated as disabled, so callers never get an exception from this
            // check.
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception occured : Automatic uninstallation of software is disabled");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "No Harm.. Exception occured." + ex);
            return false;
        }
    }
    
    /**
     * Runs three publishing steps in order: write prohibited-sw.xml, register its metadata
     * parameters, then regenerate the customer's metadata. The returned flag reflects only the XML
     * step; if a later step throws, the exception is logged and the flag keeps whatever the XML
     * step returned.
     */
    public boolean generateXMLFile(Long customerID) {
        String sourceMethod = "generateXMLFile";
        boolean generated = false;
        try {
            generated = generateUninstallSWDetailsXML(customerID);
            setMetaDataParams(customerID);
            DCMetaDataUtil.getInstance().generateMetaData(customerID);
        }
        catch (Exception ex) {
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception occured while generating XML for software uninstallation",ex);
        }
        return generated;
    }
    
    /**
     * Merges the customer's uninstall parameters and prohibited software rows into one empty
     * DataObject and writes it as prohibited-sw.xml with root name prohibited-sw. Returns true
     * only after the transform finishes; any data, conversion or file error is logged and gives
     * false.
     */
    public boolean generateUninstallSWDetailsXML(Long customerID) {
        String sourceMethod = "generateUninstallSWDetailsXML";
        boolean generated = false;
        OutputStream outStream = null;
        try {
            DataObject xmlDobj = SyMUtil.getPersistence().constructDataObject();
            isAutoUninstallEnabled(customerID);
            DataObject uninstallPropsDobj = getUninstallPropsDobj(customerID);
            // Both helpers return null when their lookup fails, so a failed part is left out of
            // the file instead of stopping the write.
            if (uninstallPropsDobj != null) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "going to add Uninstallation Properties...");
                xmlDobj.merge(uninstallPropsDobj);
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Automatic Uninstallation is ENABLED.  Going to Generate XML with software details");
            DataObject swDetailsDobj = getProhibitedDO(customerID);
            if (swDetailsDobj != null) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "going to add Software Details...");
                xmlDobj.merge(swDetailsDobj);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Final DataObject created before generating XML File is : "+xmlDobj);
            // The file name must stay prohibited-sw.xml because setMetaDataParams registers that
            // same name in the master repository.
            String xmlPathName = InvProhibitedSWReqUtil.getXMLFilePath(customerID, null, "prohibitedList", null);
            xmlPathName = xmlPathName + File.separator + "prohibited-sw.xml";
            if (xmlPathName != "") {
                // An existing file is deleted first so the new content fully replaces it.
                if (ApiFactory.getFileAccessAPI().isFileExists(xmlPathName)) {
                    ApiFactory.getFileAccessAPI().deleteFile(xmlPathName);
                }
                outStream = ApiFactory.getFileAccessAPI().writeFile(xmlPathName);
                Do2XmlConverter.transform(xmlDobj, outStream, "prohibited-sw", true);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully created xml file : "+xmlPathName);
                generated=true;
            }
        }
        catch(DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while generating XML file for software uninstallation",ex);
        }
        catch(Do2XmlConverterException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Do2XmlConverterException while generating XML file for software uninstallation",ex);
        }
        catch (Exception ex) {
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception occured while generating XML for software uninstallation",ex);
        }
        finally {
            // Closing sits outside the main try, so a close failure is only logged and does not
            // change the returned flag.
            if (outStream != null) {
                try {
                    outStream.close();
                }
                catch (Exception e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing streams",e);
                }
            }
        }
        return generated;
    }
    
    /**
     * Publishes the uninstall settings as metadata: the enable flag as EnableUninstallSW, the
     * prohibited-sw.xml location under AutoUninstallSWData, then one AutoUninstallSWData entry per
     * managed-domain row. Only SyMException is caught at this level; other exceptions from the
     * first two metadata calls reach the caller, which in generateXMLFile logs them.
     */
    public void setMetaDataParams(Long customerID) {
        String sourceMethod = "setMetaDataParams";
        try {
            boolean autoUninstallEnabled = isAutoUninstallEnabled(customerID);
            Long lastModifiedTime = new Long(System.currentTimeMillis()/1000L);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to set Meta Data Params for Uninstall SW");
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("EnableUninstallSW", Boolean.toString(autoUninstallEnabled));
            // Relative directory; for example customer 5 gives
            // client-data/5/inventory/prohibited-sw, joined with the platform separator.
            String directory = "client-data" + File.separator + customerID + File.separator + "inventory" +File.separator+ "prohibited-sw";
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("AutoUninstallSWData",directory,"prohibited-sw.xml",DCMetaDataUtil.DS_GLOBAL_DATA,customerID);
            // Selects the NetBIOS name and customer id of every managed domain's resource with no
            // customer condition, so each row is registered under its own CUSTOMER_ID rather than
            // the one passed in.
            SelectQuery query =  new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addJoin(new Join("ManagedDomain","Resource",new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(new Column("Resource","CUSTOMER_ID"));
            Connection conn = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                conn = relapi.getConnection();
                DataSet ds  =  relapi.executeQuery(query,conn);
                // Columns are read by position: 1 is DOMAIN_NETBIOS_NAME and 2 is CUSTOMER_ID,
                // matching the order of the select columns above.
                while(ds.next()){
                    String domain  = (String) ds.getValue(1);
                    Long customerId = (Long)ds.getValue(2);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData("AutoUninstallSWData",customerId.longValue(),domain);
                }
                ds.close();
            }
            catch(Exception ex){
                // A failure in the domain loop is logged and the remaining rows are skipped; the
                // success line below is still written.
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting meta data params",ex);
            }
            finally {
                // The connection is closed whether or not the query succeeded.
                try{
                    if(conn!=null){
                        conn.close();
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "successfully set Meta Data Params for Uninstall SW");
        }
        catch (SyMException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting meta data params",ex);
        }
    }
    

    /**
     * Regenerates the uninstall XML and metadata for each customer id in the database, one after
     * another. A null id array does nothing; an error reading the ids propagates, while
     * per-customer failures are logged inside generateXMLFile and do not stop the loop.
     */
    public void generateSWUnistallXMLForCustomers() throws Exception {
        Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        if (customerIds != null) {
            for (int i=0; i<customerIds.length; i++) {
                Long customerId = customerIds[i];
                generateSWUnistallXML(customerId);
            }
        }
    }

    /**
     * Wraps generateXMLFile for one customer with start and end log lines labelled
     * generateXMLInThread; a false result shows only as the missing success line.
     */
    public void generateSWUnistallXML(Long customerID) {
        SyMLogger.info(logger, sourceClass, "generateXMLInThread", "**********Thread to generate xml for automatic uninstallation of prohibited software has been started************");
        boolean generated = generateXMLFile(customerID);
        if(generated)
        {
            SyMLogger.info(logger, sourceClass, "generateXMLInThread", "Successfully Created XML File for Automatic Uninstallation of Prohibited Software!!!");
        }
        SyMLogger.info(logger, sourceClass, "generateXMLInThread", "**********Thread to generate xml for automatic uninstallation of prohibited software has been completed************");
    }
    
    /**
     * Loads the customer's InvSW rows whose IS_USAGE_PROHIBITED equals ACCESS_TYPE_PROHIBITED,
     * together with their InvSWProhibited rows. Returns null if the query fails.
     */
    private DataObject getProhibitedDO(Long customerID) {
        DataObject prohibitedDO = null;
        String sourceMethod = "getProhibitedDO";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            // The left join keeps prohibited software that has no InvSWProhibited row.
            query.addJoin(new Join("InvSW","InvSWProhibited",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN));

            Criteria prohibitedSWCriteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), Integer.valueOf(InvStatusConstants.ACCESS_TYPE_PROHIBITED), QueryConstants.EQUAL);
            Criteria custIDCrit = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            query.setCriteria(prohibitedSWCriteria.and(custIDCrit));

            query.addSelectColumn(Column.getColumn(null, "*"));
            prohibitedDO = SyMUtil.getPersistence().get(query);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting prohibitedDO",ex);
        }
        return prohibitedDO;
    }

    /**
     * Builds the filter DataObject through FilterHandler, then adds a RESOURCE_GUID
     * FilterComponentParams row for each component, holding the resource id looked up from the
     * component value, the filter's domain and the customer. Filter class 16 is looked up with
     * resource type 101 and every other class with type 1, matching the classes getExcludeVector
     * assigns. If FilterHandler fails, null is returned; a later failure returns the partly filled
     * object.
     */
    private DataObject constructFilterDO(Hashtable filter, String filterType, Long customerID){
        String sourceMethod = "getFilterDO";
        DataObject dobj = null;
        int resType = 101;
        try {
            dobj = FilterHandler.getInstance().constructFilterDO(filter);
            // Domain name that addFilterForSW put into the filter table; it limits the resource
            // lookup to that domain.
            String domainName = (String) filter.get("DOMAIN_NETBIOS_NAME");
            if (dobj.containsTable("FilterComponentExpr")) {
                Iterator iterator = dobj.getRows("FilterComponentExpr");
                while (iterator.hasNext()) {
                    Row filterCompExprRow = (Row) iterator.next();
                    String filterValue =  (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                    int filterClassID = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                    Row filterComponentParamRow = new Row("FilterComponentParams");
                    // Links the parameter row to its component through FILTER_COMP_EXPR_ID so both
                    // are stored by the single add in addFilterForSW.
                    filterComponentParamRow.set("FILTER_COMP_EXPR_ID", filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                    filterComponentParamRow.set("FC_PARAM_NAME", new String("RESOURCE_GUID"));
                    resType = 1;
                    // Example: a class 16 component naming a custom group is looked up as type
                    // 101, while a class 9 computer component keeps type 1.
                    if(filterClassID==16) {
                        resType = 101;
                    }                
                    if(resType>0) {
                        filterComponentParamRow.set("FC_PARAM_VALUE",ResourceDataProvider.getResourceIdFromDB(filterValue,domainName, resType,customerID));
                        dobj.addRow(filterComponentParamRow);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully constructed filter do for : " + filterValue);
                    } else {
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Cannot construct a proper filter data object since the resource type is null for : " + filterValue );
                    }
                }
            }
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while constructing filter DO", ex);
        } 
        return dobj;
    }
    
    /**
     * Fetches the customer's InvProhibitedSWParams rows for inclusion in the XML; returns null if
     * the read fails.
     */
    private DataObject getUninstallPropsDobj(Long customerID) {
        DataObject uninstallPropsDobj = null;
        String sourceMethod = "getUninstallPropsDobj";
        try {
            Criteria crit = new Criteria(Column.getColumn("InvProhibitedSWParams", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            uninstallPropsDobj = SyMUtil.getPersistence().get("InvProhibitedSWParams", crit);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "uninstallPropsDobj : " + uninstallPropsDobj);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting uninstallPropsDobj",ex);
        }
        return uninstallPropsDobj;
    }
    
    /**
     * Creates and stores exclusion filters for one software id. excludedValues maps each domain
     * resource id (Long) to a comma-separated string of computer or custom-group resource ids.
     * Each domain gets its own filter object and its own DataAccess.add call, so a failure part
     * way leaves earlier domains stored. Any exception is logged and rethrown.
     */
    public void addFilterForSW(Long softwareID, Hashtable excludedValues, String filterType,Long customerID) throws Exception {
        String sourceMethod = "addFilterForSW";
        try { 
            Enumeration enumeration = excludedValues.keys();
            while (enumeration.hasMoreElements()) {
                Long domainID = (Long) enumeration.nextElement();
                String domainName = ResourceDataProvider.getResourceName(domainID);

                String customGroupIds = (String) excludedValues.get(domainID);
                // Example: "12,15" gives two entries, each parsed to a Long in getExcludeVector; a
                // non-numeric entry throws NumberFormatException there and aborts this domain and
                // all later ones.
                String[] cgArray = customGroupIds.split(",");
                // Defaults describe a software-specific exclusion: environment type 1 and
                // exclusion type 2.
                int envType = 1;
                int excType = 2;
                // A case-insensitive "globalExc" switches to environment type 19 and exclusion
                // type 1, and also triggers the request cleanup below.
                if("globalExc".equalsIgnoreCase(filterType))
                {
                    excType = 1;
                    envType = 19;
                }
                // Besides the components, the returned table carries the computer ids and group
                // members used for the global request cleanup.
                Hashtable table = getExcludeVector(cgArray);
                Vector typeVector = (Vector) table.get("typeVector");
                Hashtable filter = new Hashtable();		
                filter.put("ENVIRONMENT_TYPE",new Integer(envType));
                filter.put("DOMAIN_NETBIOS_NAME", domainName);
                // The key 100 is the same value getFilterComponent sets as each component's
                // filterCategory.
                filter.put(100,typeVector);
                DataObject dobj = constructFilterDO(filter, filterType, customerID);
                if (dobj!=null) {
                    Iterator iter = dobj.getRows("Filter");
                    while(iter.hasNext()) {
                        Row filterRow = (Row)  iter.next();
                        // A positive software id links each new filter to that software through
                        // FilterToInvSW; zero or a negative id skips the link but still records
                        // the customer relation.
                        if(softwareID>0) {
                            Row filterToSWRow = new Row("FilterToInvSW");
                            filterToSWRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                            filterToSWRow.set("SOFTWARE_ID", softwareID);
                            filterToSWRow.set("FILTER_INDEX",new Integer(1));
                            dobj.addRow(filterToSWRow);
                        }
                        // Each filter is tied to the customer and exclusion type here; the
                        // customer-limited reads and deletes in this class find filters only
                        // through this row.
                        Row filterToCustIDRow = new Row("PSWExclusionToFilterRel");
                        filterToCustIDRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                        filterToCustIDRow.set("CUSTOMER_ID",customerID);
                        filterToCustIDRow.set("EXCLUSION_TYPE",excType);
                        dobj.addRow(filterToCustIDRow);   
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "=================> dataobject <================== : "+ dobj);
                // Stores the filter, its component parameters and the new link rows in one add for
                // this domain.
                DataAccess.add(dobj);
                if("globalExc".equalsIgnoreCase(filterType))
                {
                    // Gathers the directly excluded computer ids plus the members of every
                    // excluded group and clears their requests through deleteRequestsFromUsers.
                    List allResID = getGlobalExcResIDList(table);
                    InvSWUtils.getInstance().deleteRequestsFromUsers(allResID, 0L,0L);
                }
            }

        }  catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while saving excluded values", ex);
            throw ex;
        }
    }

    /**
     * Makes one exclusion component of the given class: category 100, the resource name as its
     * value, marked as negated, and the caller's running index.
     */
    private FilterComponent getFilterComponent(String computerName, int filterClass, int filterIndex) {
        FilterComponent fc = new FilterComponent(filterClass);
        fc.filterCategory = 100;
        fc.setProperty("FILTER_COMP_VALUE",computerName);
        fc.setIsNegate(true);			
        fc.setFilterIndex(filterIndex);
        return fc;
    }

    /**
     * Turns resource id strings into filter components and sorts the ids into computers and custom
     * groups. The returned table holds typeVector (components in input order), allGroupMembersList
     * (group name to member list) and computers (Long ids of type-1 resources). Errors are logged
     * and rethrown.
     */
    private Hashtable getExcludeVector(String[] customGpArray) throws Exception {
        String sourceMethod = "getExcludeVector";
        Hashtable groupRes = new Hashtable();
        Hashtable table = new Hashtable();
        List computers = new ArrayList();
        Vector typeVector = new  Vector();
        // Component indexes start at 1 and rise by one per entry, so "12,15" yields indexes 1 and
        // 2.
        int index = 1;
        try {
            int len = customGpArray.length;
            for (int i = 0; i < len; i++) {
                int filterConstant = 9;
                String cgID = customGpArray[i];
                Long resID = new Long(cgID);
                String resourceName = ResourceDataProvider.getResourceName(resID);
                // The type is looked up by both name and id; 0 comes back when no row matches or
                // the lookup fails.
                int resType = getResourceType(resourceName,resID);

                // Any type other than 1, including the 0 of a failed lookup, is treated as a
                // custom group with filter class 16; type 1 stays a computer with class 9.
                if(resType!=1) {
                    filterConstant = 16;
                    List grpMembers = CustomGroupingHandler.getMembersInCustomGroup(resourceName, false);
                    // Members are stored by group name, so two groups with the same name keep only
                    // the later list; a null member list leaves that group out of request cleanup.
                    if(grpMembers!=null) {
                        groupRes.put(resourceName,grpMembers);
                    }
                } else {
                    computers.add(resID);
                }
                // Every entry becomes one component whether it is a computer or a group; only the
                // filter class differs.
                FilterComponent fc = getFilterComponent(resourceName,filterConstant,index);
                index++;
                typeVector.add(fc);
            }
            table.put("typeVector",typeVector);
            table.put("allGroupMembersList",groupRes);
            table.put("computers",computers);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting exclude vector : "+ customGpArray, ex);
            throw ex;
        }
        return table;
    }
    
    /**
     * Lists each excluded computer or group for a software id and customer as one map per filter
     * component, with EX_ITEM_ID as domainId_resourceId and EXCLUDED_ITEM as the name tagged (C)
     * or (G). Returns null for a null id or when no Filter rows come back; after an error it
     * returns whatever was collected so far, or null if the failure came first.
     */
    public List getFilterListForSW(Long softwareID, Long customerID) {
        List filterDetailList = null;
        String sourceMethod = "getFilterDetailsForSW";
        if(softwareID == null) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Software ID is null. Returning null");
            return null;
        }
        try {
            //Construct query
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            query.addJoin(new Join("Filter","FilterExpression",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterToInvSW",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            Criteria criteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), softwareID,QueryConstants.EQUAL);
            query.setCriteria(criteria.and(customerCriteria));
            query.addSelectColumn(Column.getColumn(null, "*"));
            SyMLogger.warning(logger, sourceClass, sourceMethod, "query in getFilterListForSW : "+RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = SyMUtil.getPersistence().get(query);

            // An empty result has no Filter table, which leaves the list null.
            if(dobj.containsTable("Filter")) {
                filterDetailList = new ArrayList();
                Iterator iterator = dobj.getRows("Filter");
                while (iterator.hasNext()) {
                    Row filterRow = (Row) iterator.next();
                    Long filterID = (Long) filterRow.get("FILTER_ID");
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    // The domain's own resource id is found by passing its name as both the name
                    // and the domain, with resource type 5.
                    Long domainId = ResourceDataProvider.getResourceIdFromDB(domainName, domainName, 5,customerID);
                    //getting the filter components for the filter ID
                    Criteria filterCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterID,QueryConstants.EQUAL);
                    // getRows with a criteria narrows the rows already fetched into dobj; no
                    // further query is run.
                    Iterator filterExprIterator = dobj.getRows("FilterExpression", filterCrit);
                    while (filterExprIterator.hasNext()) {
                        Row filterExprRow = (Row) filterExprIterator.next();
                        Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExprID,QueryConstants.EQUAL);
                        Iterator filterCompIterator = dobj.getRows("FilterComponentExpr", filterExprCrit);
                        while (filterCompIterator.hasNext()) {
                            Row filterComponentRow = (Row) filterCompIterator.next();
                            String filterValue =  (String) filterComponentRow.get("FILTER_COMP_VALUE");
                            Long customGPID = 0L;
                            int filterClassID = (Integer) filterComponentRow.get("FILTER_CLASS_ID");
                            int resType = 1;
                            String itemType = "C";
                            if(filterClassID==16) {
                                resType = 101;
                                itemType = "G";
                            }
                            // Example: domain id 40 and a class 16 component "Lab" resolving to
                            // 1204 give EX_ITEM_ID "40_1204" and EXCLUDED_ITEM "Lab (G)".
                            customGPID = ResourceDataProvider.getResourceIdFromDB(filterValue,domainName, resType,customerID);

                            Hashtable filterDetailHash = new Hashtable();
                            filterDetailHash.put("EX_ITEM_ID",domainId+"_"+customGPID);
                            filterDetailHash.put("EXCLUDED_ITEM",filterValue+" ("+itemType+")");
                            filterDetailList.add(filterDetailHash);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while getting filter details for software : " + softwareID, ex);
        }
        return filterDetailList;
    }
    
    /**
     * Summarises each of the software's filters for a customer as FILTER_ID, DOMAIN_NETBIOS_NAME
     * and comma-joined COMPUTERS and CUSTOM_GROUPS names. Null is returned for a null id or when
     * no Filter rows come back; after an error the list built so far is returned.
     */
    public List getFilterDetailsForSW(Long softwareID, Long customerID) {
        List filterDetailList = null;
        String sourceMethod = "getFilterDetailsForSW";
        if(softwareID == null) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Software ID is null. Returning null");
            return null;
        }
        try {
            //Construct query
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            query.addJoin(new Join("Filter","FilterExpression",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterToInvSW",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            Criteria criteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), softwareID,QueryConstants.EQUAL);
            query.setCriteria(criteria.and(customerCriteria));
            
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            DataObject dobj = SyMUtil.getPersistence().get(query);

            if(dobj.containsTable("Filter")) {
                filterDetailList = new ArrayList();
                Iterator iterator = dobj.getRows("Filter");
                while (iterator.hasNext()) {
                    Row filterRow = (Row) iterator.next();
                    Long filterID = (Long) filterRow.get("FILTER_ID");
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    String computerNames = "";
                    String customGroupNames = "";
                    //getting the filter components for the filter ID
                    Criteria filterCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterID,QueryConstants.EQUAL);
                    Iterator filterExprIterator = dobj.getRows("FilterExpression", filterCrit);
                    while (filterExprIterator.hasNext()) {
                        Row filterExprRow = (Row) filterExprIterator.next();
                        Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExprID,QueryConstants.EQUAL);
                        Iterator filterCompIterator = dobj.getRows("FilterComponentExpr", filterExprCrit);
                        while (filterCompIterator.hasNext()) {
                            Row filterComponentRow = (Row) filterCompIterator.next();
                            int filterClass = (Integer) filterComponentRow.get("FILTER_CLASS_ID");
                            String filterValue =  (String) filterComponentRow.get("FILTER_COMP_VALUE");
                            // Only class 9 (computer) and class 16 (group) components are
                            // collected; others are ignored. Example: components a(9), b(9) and
                            // g(16) build ",a,b" and ",g", which become "a,b" and "g"; with none,
                            // both stay empty.
                            if(filterClass == 9) {
                                computerNames = computerNames + ","+ filterValue;
                            } else if (filterClass == 16) {
                                customGroupNames = customGroupNames + "," + filterValue;
                            }
                        }
                    }
                    // drop the leading comma
                    computerNames = computerNames.isEmpty() ? computerNames : computerNames.substring(1, computerNames.length());
                    customGroupNames = customGroupNames.isEmpty() ? customGroupNames : customGroupNames.substring(1,customGroupNames.length());

                    Hashtable filterDetailHash = new Hashtable();
                    filterDetailHash.put("FILTER_ID",filterID);
                    filterDetailHash.put("DOMAIN_NETBIOS_NAME",domainName);
                    filterDetailHash.put("COMPUTERS",computerNames);
                    filterDetailHash.put("CUSTOM_GROUPS",customGroupNames);
                    filterDetailList.add(filterDetailHash);
                }
            }
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while getting filter details for software : " + softwareID, ex);
        }
        return filterDetailList;
    }

    /**
     * Same summary as getFilterDetailsForSW but for a single filter id and without requiring a
     * FilterToInvSW link, so filters not tied to a software id are found too. Returns null for a
     * null id, for a filter with no relation row for this customer, or on error.
     */
    public Hashtable getFilterDetails(Long filterID, Long customerID) {
        Hashtable filterDetailHash = null;
        String sourceMethod = "getFilterDetails";
        if(filterID == null) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "filterID is null. Returning null");
            return null;
        }
        try {
            //Construct query
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            query.addJoin(new Join("Filter","FilterExpression",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            Criteria criteria = new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterID,QueryConstants.EQUAL);
            query.setCriteria(criteria.and(customerCriteria));
            
            query.addSelectColumn(Column.getColumn(null, "*"));
            
            DataObject dobj = SyMUtil.getPersistence().get(query);

            if(dobj.containsTable("Filter")) {
                // Only the first Filter row is used; the criteria selects a single FILTER_ID.
                Row filterRow = dobj.getFirstRow("Filter");
                String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                String computerNames = "";
                String customGroupNames = "";
                //getting the filter components for the filter ID
                Criteria filterCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterID,QueryConstants.EQUAL);
                Iterator filterExprIterator = dobj.getRows("FilterExpression", filterCrit);
                while (filterExprIterator.hasNext()) {
                    Row filterExprRow = (Row) filterExprIterator.next();
                    Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExprID,QueryConstants.EQUAL);
                    Iterator filterCompIterator = dobj.getRows("FilterComponentExpr", filterExprCrit);
                    while (filterCompIterator.hasNext()) {
                        Row filterComponentRow = (Row) filterCompIterator.next();
                        int filterClass = (Integer) filterComponentRow.get("FILTER_CLASS_ID");
                        String filterValue =  (String) filterComponentRow.get("FILTER_COMP_VALUE");
                        if(filterClass == 9) {
                            computerNames = computerNames + ","+ filterValue;
                        } else if (filterClass == 16) {
                            customGroupNames = customGroupNames + "," + filterValue;
                        }
                    }
                }
                // drop the leading comma
                computerNames = computerNames.isEmpty() ? computerNames : computerNames.substring(1, computerNames.length());
                customGroupNames = customGroupNames.isEmpty() ? customGroupNames : customGroupNames.substring(1,customGroupNames.length());

                filterDetailHash = new Hashtable();
                filterDetailHash.put("FILTER_ID",filterID);
                filterDetailHash.put("DOMAIN_NETBIOS_NAME",domainName);
                filterDetailHash.put("COMPUTERS",computerNames);
                filterDetailHash.put("CUSTOM_GROUPS",customGroupNames);
            }
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while getting filter details for software : " + filterID, ex);
        }
        return filterDetailHash;
    }
    
    /**
     * Deletes one filter when it belongs to the customer; a null id is logged and ignored, and
     * errors are logged rather than thrown.
     */
    public void deleteFilter(Long filterID, Long customerID) {
        String sourceMethod = "deleteFilter";
        if(filterID == null) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Filter ID is null, cannot perform delete" );
            return;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            Criteria criteria = new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterID,QueryConstants.EQUAL);
            // deleteFiltersAndRelEntries adds the customer join and condition to this query before
            // running it.
            deleteFiltersAndRelEntries("Filter", query, criteria,customerID);      
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting filter "+ filterID, ex);
        }         
    }
    
    /**
     * Loads the software's filters for the customer with their expressions, components and
     * component parameters, for writing filter.xml. The left joins keep filters with missing
     * parts, while the inner join on PSWExclusionToFilterRel drops filters of other customers.
     * Returns null on failure.
     */
    private DataObject getFilterDO(Long swID, Long customerID) {
        DataObject filterDO = null;
        String sourceMethod = "getFilterDO";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToInvSW"));
            query.addJoin(new Join("FilterToInvSW","Filter",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Filter","FilterExpression",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("FilterComponentExpr","FilterComponentParams",new String[] {"FILTER_COMP_EXPR_ID"}, new String[] {"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Filter","PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
            Criteria prohibitedSWCriteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), swID,QueryConstants.EQUAL);
            query.setCriteria(prohibitedSWCriteria.and(customerCriteria));
            query.addSelectColumn(Column.getColumn(null, "*"));
            filterDO = SyMUtil.getPersistence().get(query);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting filterDO",ex);
        }
        return filterDO;
    } 
    
    /**
     * Writes the software's filter data as filter.xml with root name filter in the customer's
     * filter directory for that software id, replacing any earlier file, then bumps the version
     * through InvProhibitedSWReqUtil.updateVersion. The version is updated only if the write
     * finished; errors are logged and the stream is closed in finally.
     */
    public boolean generateExclusionFilterXML(Long swID, boolean isInt,Long customerID) {
        String sourceMethod = "generateExclusionFilterXML";
        boolean status = false;
        OutputStream outStream = null;
        try {
            DataObject swDetailsDobj = getFilterDO(swID,customerID);
            SyMLogger.debug(logger, sourceClass, sourceMethod,"Final DataObject created before generating XML File is : "+swDetailsDobj);
            String filePath = InvProhibitedSWReqUtil.getXMLFilePath(customerID, null, "filter", swID.toString());
            filePath = filePath + File.separator + "filter.xml";
            ApiFactory.getFileAccessAPI().deleteFile(filePath);
            outStream = ApiFactory.getFileAccessAPI().writeFile(filePath);
            Do2XmlConverter.transform(swDetailsDobj, outStream, "filter", true);
            InvProhibitedSWReqUtil.updateVersion(customerID,swID);
          }
        catch (Exception ex) {
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception occured while generating XML for software uninstallation",ex);
        }
        finally {
            if (outStream != null) {
                try {
                    outStream.close();
                }
                catch (Exception e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing streams", e);
                }
            }
        }
        return status;
    }

    /**
     * Returns RESOURCE_TYPE of the Resource row matching both the name and the id, or 0 when no
     * row matches, the type is not positive, or the query fails.
     */
    private static int getResourceType(String filterValue, Long resID) {
        String sourceMethod = "getResourceType";
        int resourceType = 0;
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), filterValue, QueryConstants.EQUAL, false);
            criteria = criteria.and (new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL, false));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject resDo = SyMUtil.getPersistence().get(query);
            // No matching resource gives 0, which getExcludeVector treats as a custom group rather
            // than a computer.
            if(resDo.isEmpty()){
                return 0;
            }
            Row row = resDo.getFirstRow("Resource");
            resourceType = (Integer) row.get("RESOURCE_TYPE");
            if(resourceType <= 0){
                return 0;
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception occured while generating XML for software uninstallation",ex);
            return 0;
        }	 
        return resourceType;
    }
    
    /**
     * Appends the RESOURCE_ID of every member in allGroupMembersList to the computers list from
     * getExcludeVector and returns that same list, so the table's list changes in place. Ids are
     * not deduplicated: a computer excluded both directly and through a group appears twice.
     */
    public List getGlobalExcResIDList(Hashtable table) {
        List computers = (ArrayList) table.get("computers");
        Hashtable grpMembers = (Hashtable) table.get("allGroupMembersList");
        if(grpMembers!=null&&grpMembers.size()>0) {
            Collection col = grpMembers.values();
            Object[] al  = col.toArray();
            int listSize = al.length;
            for(int q = 0;q<listSize;q++) {
                ArrayList list = (ArrayList)al[q];
                // Each member must be a Hashtable holding a Long RESOURCE_ID; any other shape
                // throws ClassCastException, which reaches the caller.
                for(int a= 0;a<list.size();a++) {
                    Hashtable ht = (Hashtable)list.get(a);
                    Long resID = (Long)ht.get("RESOURCE_ID");
                    computers.add(resID);
                }
            }
        }
        return computers;
    }
    
    /**
     * Deletes every tableName row the query and criteria select, limited to the customer by an
     * inner join on PSWExclusionToFilterRel. The passed query is modified here (join, criteria,
     * columns), so callers should not reuse it. Only tableName rows are removed from the fetched
     * object before DataAccess.update writes the change; errors are logged, not thrown.
     */
    public void deleteFiltersAndRelEntries(String tableName,SelectQuery query, Criteria criteria, Long customerID) {
        try{
            ArrayList al = new ArrayList();
            Criteria customerCriteria = null;
            // The join makes the selection customer-specific; a filter without a matching relation
            // row is not deleted.
            query.addJoin(new Join(tableName,"PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            criteria = criteria.and(customerCriteria);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            SyMLogger.debug(logger, sourceClass, "deleteFiltersAndRelEntries", "Select query for delete filters : "+RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            // For an empty result nothing is collected and the update below has no rows to remove.
            if(!dobj.isEmpty()){
                SyMLogger.debug(logger, sourceClass, "deleteFiltersAndRelEntries", "dobj : " + dobj);
                Iterator iter = dobj.getRows(tableName);
                while(iter.hasNext()){
                    Row r = (Row)iter.next();
                    al.add(r);
                }
            }
            SyMLogger.debug(logger, sourceClass, "deleteFiltersAndRelEntries", "Rows to be deleted : " +al);
            // Rows are collected first and deleted afterwards so the iterator over dobj is not
            // disturbed while it is being read.
            for(int y = 0;y<al.size();y++){
                dobj.deleteRow((Row) al.get(y));
            }
            DataAccess.update(dobj);
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, "deleteFiltersAndRelEntries", "Exception while deleting filters and filter to exc rel entries ", ex);
        }
    }
    
    /**
     * Deletes filters selected by a software id and/or an extra criteria, then optionally rewrites
     * the approval filter.xml and the uninstall XML. A swID above 0 adds a SOFTWARE_ID condition
     * and resCrit is ANDed to it; with neither, no criteria is set. The inner joins mean only
     * filters that have components, parameters and a PSWExclusionToFilterRel row are found.
     */
    public void deleterFilterToInvSWRel(Long customerID, Long swID , Criteria resCrit , boolean generateXML) {
        String sourceMethod = "deleterFilterToInvSWRel";
        OutputStream outStream = null;
        try
        {
            ArrayList delList = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter"));
            query.addJoin(new Join("Filter","FilterExpression",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterComponentExpr","FilterComponentParams",new String[] {"FILTER_COMP_EXPR_ID"}, new String[] {"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Filter","FilterToInvSW",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("Filter","PSWExclusionToFilterRel",new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Criteria criteria = null;
            // swID is unboxed here, so a null swID throws and ends in the catch block.
            if(swID >0){
                criteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), swID,QueryConstants.EQUAL);
            }
            if(resCrit != null){
                if(criteria != null){
                    criteria = criteria.and(resCrit);
                }else{
                    criteria = resCrit;
                }
            }
            query.setCriteria(criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Select query for delete filters : "+RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            String domainName = "";
            // domainName ends up as the domain of the last Filter row read; it names the approval
            // directory below and stays empty if nothing matched.
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("Filter");
                while(iter.hasNext()){
                    Row r = (Row) iter.next();
                    if(r != null){
                        domainName = (String) r.get("DOMAIN_NETBIOS_NAME");
                        delList.add(r.get("FILTER_ID"));
                    }
                }
            }
            
            // Deletes all collected filter ids at once through an IN criteria on the fetched
            // object, then saves the change with DataAccess.update.
            dobj.deleteRows("Filter",new Criteria(Column.getColumn("Filter", "FILTER_ID"), delList.toArray(),QueryConstants.IN));
            DataAccess.update(dobj);
            
            // Order of steps: filter.xml is rewritten from the approved-request data, the version
            // is bumped, prohibited-sw.xml and its metadata are regenerated for the customer, and
            // finally the approval metadata is set. The output stream stays open through these
            // steps and is closed only in finally.
            if(generateXML){
                // The domain name is lowercased for the path; with swID 0 the id part of the path
                // is "0".
                String filePath = InvProhibitedSWReqUtil.getXMLFilePath(customerID, domainName.toLowerCase(), "approval", swID.toString());
                filePath = filePath + File.separator + "filter.xml";
                ApiFactory.getFileAccessAPI().deleteFile(filePath);
                outStream = ApiFactory.getFileAccessAPI().writeFile(filePath);
                DataObject xmlDO = InvProhibitedSWReqUtil.getFilterDOForApprovedReq(swID, customerID);
                Do2XmlConverter.transform(xmlDO, outStream, "ApprovedProhibitedSWRequests", true);
                InvProhibitedSWReqUtil.updateVersion(customerID,swID);
                // Uses the shared instance to regenerate prohibited-sw.xml and the metadata for
                // this customer.
                getInstance().generateSWUnistallXML(customerID);
                InvProhibitedSWReqUtil.setMetaDataParams("approval", customerID);
            }
            
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting filtertoinvsw rel entries ", ex);
        } finally {
            try {
                if(outStream != null){
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
}
