/*
 * Saves and deploys configurations, looks up directory and grouping targets, and reads software
 * package data. The two deploy methods choose a ConfigRequestHandler request code from the
 * actionToPerform property. They wrap unexpected errors as SyMException 1002. Each lookup method
 * returns an empty list for a null environment value and otherwise delegates to ADAccessProvider,
 * BrowserUtil or CustomGroupingHandler. The package methods query the SWPackage table and reshape
 * its rows, either into a Hashtable of index-aligned arrays or into new DataObjects.
 * fetchCustomerToPackageDetails fills one DataObject by running its two private helpers in
 * sequence.
 */
package com.adventnet.sym.server.mesolutions.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCConfigAPIUtil {
    private static Logger logger = Logger.getLogger("SDPLogger");
    /**
     * Prefix put in front of every log message from this class so its entries can be told apart in
     * the shared logger.
     */
    private static String className = "DCConfigAPIUtil | ";
    
    /**
     * Stored PACKAGE_TYPE codes; the package queries below accept only these two values.
     */
    public static final Integer MSI_INT_VALUE = 1;
    public static final Integer EXE_INT_VALUE = 2;
    /**
     * Values compared against SWPackage.IS_FOR_ALL_CUSTOMERS: true selects packages offered to
     * every customer, false selects packages linked to customers through SWPkgToCustomerRel.
     */
    public static final boolean ALL_CUSTOMER_PACKAGE = true;
    public static final boolean NOT_ALL_CUSTOMER_PACKAGE = false;
    
    /**
     * actionToPerform must be an Integer; if it is missing or of another type, the resulting
     * runtime exception is wrapped as SyMException 1002. Value 2 sends request code 2 to the
     * handler and any other value sends code 1; the handler's Properties are returned.
     */
    public Properties persistAndDeploy(Properties addCollProps) throws SyMException {
        Properties collProps = null;
        try {
            ConfigRequestHandler crh = new ConfigRequestHandler();
            Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
            logger.log(Level.INFO, className + "In persistAndDeploy method.., actionToPerform: " + actionToPerform);
            if (actionToPerform.intValue() == 2) {
                collProps = crh.handleRequest(2, addCollProps);
            } else {
                collProps = crh.handleRequest(1, addCollProps);
            }
            return collProps;
        } catch (SyMException exp) {
            logger.log(Level.WARNING, className + " SyMException while adding single configuration to DB...", exp);
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, className + " Exception while adding single configuration to DB...", exp);
            throw new SyMException(1002, exp);
        }
    }
    
    /**
     * Same flow as persistAndDeploy but with the modify request codes: actionToPerform 2 maps to
     * code 4, any other value maps to code 3.
     */
    public Properties modifyAndDeploy(Properties modifyCollProps) throws SyMException {
        Properties collProps = null;
        try {
            ConfigRequestHandler crh = new ConfigRequestHandler();
            Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
            logger.log(Level.INFO, className + "In modifyAndDeploy method.., actionToPerform: " + actionToPerform);
            if (actionToPerform.intValue() == 2) {
                collProps = crh.handleRequest(4, modifyCollProps);
            } else {
                collProps = crh.handleRequest(3, modifyCollProps);
            }
            return collProps;
        } catch (SyMException exp) {
            logger.log(Level.WARNING, className + "SyMException while adding single configuration to DB...", exp);
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, className + "Exception while adding single configuration to DB...", exp);
            throw new SyMException(1002, exp);
        }
    }
    
    /**
     * A null envValue returns an empty list without contacting the directory; otherwise
     * ADAccessProvider is asked for object kind 2 with the name and objectGUID attributes.
     */
    public List getDomainUser(String envValue) throws SyMException {
        logger.log(Level.INFO, className + "Inside getDomainUser method ...");
        List valueList = new ArrayList();
        if (envValue != null) {
            valueList = ADAccessProvider.getInstance().getADObjects(envValue, 2, null, getAttributesList(), false);
        }
        return valueList;
    }
    
    /**
     * Unlike the other directory lookups, this passes the int 1 as the last argument rather than
     * false, so a different getADObjects overload is called.
     */
    public List getOU(String envValue) throws SyMException {
        logger.log(Level.INFO, className + "Inside getOU method ...");
        List valueList = new ArrayList();
        if (envValue != null) {
            valueList = ADAccessProvider.getInstance().getADObjects(envValue, 6, null, getAttributesList(), 1);
        }
        return valueList;
    }
    
    /**
     * Same pattern as getDomainUser with object kind 5.
     */
    public List getDomain(String envValue) throws SyMException {
        logger.log(Level.INFO, className + "Inside getDomain method ...");
        List valueList = new ArrayList();
        if (envValue != null) {
            valueList = ADAccessProvider.getInstance().getADObjects(envValue, 5, null, getAttributesList(), false);
        }
        return valueList;
    }
    
    /**
     * The map BrowserUtil returns is passed back, so callers should use the return value rather
     * than rely on their argument being filled in.
     */
    public TreeMap getDomainEnvObject(TreeMap somEnvObject) {
        logger.log(Level.INFO, className + "Inside getDomainEnvObject method ...");
        somEnvObject = BrowserUtil.getSOMEnvObject(somEnvObject);
        logger.log(Level.FINEST, className + "SOM Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }
    
    /**
     * Workgroup names come from BrowserUtil rather than ADAccessProvider; a null envValue yields
     * an empty list.
     */
    public List getGroup(String envValue) throws SyMException {
        List valueList = new ArrayList();
        logger.log(Level.INFO, className + "Inside getGroup method ...");
        if (envValue != null) {
            valueList = BrowserUtil.getThisWorkGroupList(envValue);
        }
        return valueList;
    }
    
    /**
     * Same pattern as getDomainUser with object kind 4.
     */
    public List getSite(String envValue) throws SyMException {
        logger.log(Level.INFO, className + "Inside getSite method ...");
        List valueList = new ArrayList();
        if (envValue != null) {
            valueList = ADAccessProvider.getInstance().getADObjects(envValue, 4, null, getAttributesList(), false);
        }
        return valueList;
    }

    /**
     * selectedConfigType is passed straight to CustomGroupingHandler; a null envValue returns an
     * empty list whatever the type.
     */
    public List getCustomGroup(String envValue, String selectedConfigType) throws SyMException {
        logger.log(Level.INFO, className + "Inside getCustomGroup method ...");
        List valueList = new ArrayList();

        if(envValue != null) {
            valueList = CustomGroupingHandler.getGroupsInList(envValue, selectedConfigType);
        }
        return valueList;
    }

    public List getBranchOffice(String envValue) throws SyMException {
        logger.log(Level.INFO, className + "Inside getBranchOffice ...");
        List valueList = new ArrayList();
        if (envValue != null) {
            valueList = BrowserUtil.getBranchOfficeList(envValue);
        }
        return valueList;
    }
    
    /**
     * A null customerID is replaced by the default customer before the check, so callers without a
     * customer context are checked against the default one. A null envValue returns false without
     * calling SoMHandler.
     */
    public boolean isADDomain(String envValue, Long customerID) throws SyMException {
        if (customerID == null) {
            customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        }
        boolean isADDomain = false;
        if (envValue != null) {
            isADDomain = SoMHandler.getInstance().isADDomain(envValue, customerID);
        }
        return isADDomain;
    }
    
    /**
     * Returns the map produced by BrowserUtil, which callers should use in place of their
     * argument.
     */
    public LinkedHashMap getBranchEnvObject(LinkedHashMap somEnvObject) throws SyMException {
        logger.log(Level.INFO, className + "Inside getBranchEnvObject ...");
        somEnvObject = BrowserUtil.getBranchEnvObject(somEnvObject);
        logger.log(Level.FINEST, className + "SOM Environment Hash Constructed: " + somEnvObject);
        return somEnvObject;
    }
    
    /**
     * Builds a new list on every call, so one lookup cannot change the attributes requested by
     * another.
     */
    private ArrayList getAttributesList() {
        logger.log(Level.INFO, className + "Inside getAttributesList method ...");
        ArrayList attributeList = new ArrayList();
        attributeList.add("name");
        attributeList.add("objectGUID");
        return attributeList;
    }
    
    /**
     * Returns a Hashtable whose five keys each map to a String array, all indexed alike: position
     * i of every array describes the same SWPackage row. For example, two rows of the requested
     * type give arrays of length 2, with PACKAGE_ID[1] holding the second row's id as text.
     */
    public Hashtable getPackageDetails(int packageType) throws SyMException {
       try {
            Column column = new Column("SWPackage", "PACKAGE_TYPE");
            Criteria criteria = new Criteria(column, packageType, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SWPackage", criteria);
            Iterator iterator = dataObject.getRows("SWPackage");
            // The row count sizes the arrays; clamping a negative count to 0 keeps the allocation
            // valid, and no rows give five empty arrays.
            int size = dataObject.size("SWPackage");
            if (size < 0) {
                size = 0;
            }
            String[][] PackNames = new String[5][size];
            // size is reused as the write index while the rows are copied.
            size = 0;
            Hashtable packNameProp = new Hashtable();
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                PackNames[0][size] = (String) row.get("PACKAGE_NAME");
                PackNames[1][size] = (String) row.get("ROOT_PATH");
                PackNames[2][size] = (String) row.get("PACKAGE_VERSION");
                PackNames[3][size] = (String) row.get("PACKAGE_SOURCE_URL");
                Long packId = (Long) row.get("PACKAGE_ID");
                // PACKAGE_ID is read as a Long and stored as text; a null id throws, and that
                // exception is wrapped as SyMException 1001.
                PackNames[4][size] = packId.toString();
                size++;
            }
            packNameProp.put("PACKAGE_NAME", PackNames[0]);
            packNameProp.put("ROOT_PATH", PackNames[1]);
            packNameProp.put("PACKAGE_VERSION", PackNames[2]);
            packNameProp.put("PACKAGE_SOURCE_URL", PackNames[3]);
            packNameProp.put("PACKAGE_ID", PackNames[4]);
            logger.log(Level.FINEST, className + "Package name and path fetched...");
            return packNameProp;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,className + "Caught DataAccessException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING,className + "Caught RemoteException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Builds a new DataObject of SWPackage rows that carry only the id, the name and a text type,
     * for every MSI or EXE package.
     */
    public DataObject fetchPackageDetails() throws SyMException {
       try {
            Criteria msiPackageTypeCri = new Criteria(new Column("SWPackage","PACKAGE_TYPE"),MSI_INT_VALUE,QueryConstants.EQUAL);
            Criteria exePackageTypeCri = new Criteria(new Column("SWPackage","PACKAGE_TYPE"),EXE_INT_VALUE,QueryConstants.EQUAL);
            Criteria packageTypeCri = msiPackageTypeCri.or(exePackageTypeCri);
            DataObject dataObject = SyMUtil.getPersistence().get("SWPackage", packageTypeCri);
            DataObject finalDO =SyMUtil.getPersistence().constructDataObject();
            Iterator itr = dataObject.getRows("SWPackage");
            while(itr.hasNext()) {
                Row swPackageRow = (Row) itr.next();
                Row newSWPackageRow = new Row("SWPackage");
                newSWPackageRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                newSWPackageRow.set("PACKAGE_NAME",swPackageRow.get("PACKAGE_NAME"));
                int packageType = (Integer) swPackageRow.get("PACKAGE_TYPE");
                // MSI_INT_VALUE is unboxed for the comparison: type 1 becomes "MSI", and type 2,
                // the only other value the criteria let through, becomes "EXE".
                if(packageType == MSI_INT_VALUE){
                newSWPackageRow.set("PACKAGE_TYPE","MSI");
                }
                else {
                newSWPackageRow.set("PACKAGE_TYPE","EXE");
                }
                // Rows go into the separately constructed finalDO, so the returned object contains
                // only these three columns.
                finalDO.addRow(newSWPackageRow);
            }            
            return finalDO;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,className + "Caught DataAccessException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING,className + "Caught RemoteException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Collects SWPkgToCustomerRel rows whose CUSTOMER_ID column holds a customer name.
     * Customer-specific packages are added first, then all-customer packages, which are repeated
     * once for each given name. With null customerNames, the first step applies no name filter and
     * the second adds nothing.
     */
    public DataObject fetchCustomerToPackageDetails(String[] customerNames) throws SyMException {
       try {
            DataObject finalDO =SyMUtil.getPersistence().constructDataObject();
            getSWPackageToCustomerRel(customerNames,finalDO);
            updateTemplatePackageToCustomerRelForSDPMSP(customerNames,finalDO);
            
            return finalDO;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,className + "Caught DataAccessException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING,className + "Caught RemoteException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Adds one relation row per customer-specific MSI or EXE package found through the
     * package-to-customer mapping, optionally limited to the given customer names.
     */
    private void getSWPackageToCustomerRel(String[] customerNames,DataObject finalDO) throws Exception{
        Criteria msiPackageTypeCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"), MSI_INT_VALUE, QueryConstants.EQUAL);
        Criteria exePackageTypeCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"), EXE_INT_VALUE, QueryConstants.EQUAL);
        Criteria allCusNameCri = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), NOT_ALL_CUSTOMER_PACKAGE, QueryConstants.EQUAL);
        Criteria packageTypeCri = allCusNameCri.and(msiPackageTypeCri.or(exePackageTypeCri));
        // Without names, no CustomerInfo filter is added, so packages mapped to any customer are
        // included.
        if(customerNames!=null){
            ArrayList<String> nameList = new ArrayList(Arrays.asList(customerNames));
            Criteria cusNameCri = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), nameList.toArray(), QueryConstants.IN);
            packageTypeCri = packageTypeCri.and(cusNameCri);
        }              
        SelectQuery query = new SelectQueryImpl(new Table("SWPackage"));
        query.addSelectColumn(new Column(null, "*"));
        // Inner joins drop packages that have no SWPkgToCustomerRel row or no matching
        // CustomerInfo row.
        query.addJoin(new Join("SWPackage", "SWPkgToCustomerRel",
                new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" },
                Join.INNER_JOIN));
        query.addJoin(new Join("SWPkgToCustomerRel", "CustomerInfo",
                new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" },
                Join.INNER_JOIN));
        query.setCriteria(packageTypeCri);
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        Iterator itr = dataObject.getRows("SWPackage");
        while(itr.hasNext()) {
            Row swPackageRow = (Row) itr.next();
            // The mapping row and then its CustomerInfo row are looked up by key within the same
            // query result, not with new queries.
            Criteria customerCri = new Criteria(new Column("SWPkgToCustomerRel", "PACKAGE_ID"), swPackageRow.get("PACKAGE_ID"), QueryConstants.EQUAL) ;
            Row swpkgToCusRow = dataObject.getRow("SWPkgToCustomerRel", customerCri);
            if (swpkgToCusRow != null) {
            Criteria customerInfoCri = new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), swpkgToCusRow.get("CUSTOMER_ID"), QueryConstants.EQUAL) ;
            Row customerInfo = dataObject.getRow("CustomerInfo", customerInfoCri);
            Row newSWPackageToCusRelRow = new Row("SWPkgToCustomerRel");
            newSWPackageToCusRelRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
            // The customer's name is written into CUSTOMER_ID, matching the name-valued rows that
            // updateTemplatePackageToCustomerRelForSDPMSP adds.
            newSWPackageToCusRelRow.set("CUSTOMER_ID",customerInfo.get("CUSTOMER_NAME"));
            finalDO.addRow(newSWPackageToCusRelRow);             
            }
        }
    }
    
    /**
     * Pairs every all-customer MSI or EXE package with each given name. For example, 2 such
     * packages and 3 names add 6 relation rows; null names add none.
     */
    private void updateTemplatePackageToCustomerRelForSDPMSP(String[] customerNames,DataObject finalDO) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("SWPackage"));
        query.addSelectColumn(new Column(null, "*"));
        Criteria msiPackageTypeCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"), MSI_INT_VALUE, QueryConstants.EQUAL);
        Criteria exePackageTypeCri = new Criteria(new Column("SWPackage", "PACKAGE_TYPE"), EXE_INT_VALUE, QueryConstants.EQUAL);
        // ALL_CUSTOMER_PACKAGE (true) selects the packages that the join-based helper excludes, so
        // the two helpers cover disjoint package sets.
        Criteria allCusNameCri = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), ALL_CUSTOMER_PACKAGE, QueryConstants.EQUAL);
        query.setCriteria(allCusNameCri.and(msiPackageTypeCri.or(exePackageTypeCri)));
        DataObject data = SyMUtil.getPersistence().get(query);
        Iterator itr = data.getRows("SWPackage");
        while(itr.hasNext()) {
            Row swPackageRow = (Row) itr.next();
            if(customerNames != null){
            for (int i = 0; i < customerNames.length; i++) {                                  
                Row newSWPackageToCusRelRow = new Row("SWPkgToCustomerRel");
                newSWPackageToCusRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                newSWPackageToCusRelRow.set("CUSTOMER_ID", customerNames[i]);
                finalDO.addRow(newSWPackageToCusRelRow);
                }
            }
        }
    }
}
