/*
 * Backs the Linux package-installer configuration form. It translates between the form and the
 * SWPackageConfig and InstallPatchConfig rows of a configuration DataObject. initializeBean and
 * populateDynaForm fill the form's package drop-down through getPackNames, using two parallel
 * arrays of package names and ids limited to the current customer scope. getDataObject builds, for
 * each ConfigData row, a package row of type LINUX_PACKAGE plus an install row. The install row's
 * patch id is found through the package's SWPackageToPatchRel mapping. getModifiedDO re-resolves
 * the package by the chosen name, and getBeanProps flattens the form into string Properties.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class LinuxInstallerFormBean extends DefaultFormBean {
    private static Logger out = Logger.getLogger(LinuxInstallerFormBean.class.getName());
    
    /**
     * Package type value written into PACKAGE_TYPE of every SWPackageConfig row this class builds,
     * and passed to getPackNames.
     */
    public static final int LINUX_PACKAGE = 4;
    
    public LinuxInstallerFormBean() {
    }
    
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        // Index 0 holds the package names and index 1 the matching ids as strings, position for
        // position, so the two form properties stay aligned.
        String[][] linuxName = getPackNames(LINUX_PACKAGE);
        String[] linuxcNames = linuxName[0];
        String[] linuxIds = linuxName[1];
		
        dynaForm.set("LINUX_InventoryFiles",linuxcNames);// NO I18N
        dynaForm.set("LINUX_Ids",linuxIds);// NO I18N
        out.log(Level.FINEST, "LINUX Installer form bean initialized...");// NO I18N
        return dynaForm;
    }
    
    public DataObject getDataObject(DynaActionForm multipleConfigForm,DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException {
        try{
            int count=0;
            // Each ConfigData row is paired with dynaActionForm[count], so the form array must
            // cover every ConfigData row.
            Iterator configDataObj = dataObject.getRows("ConfigData");// NO I18N
            String tableName = "InstallPatchConfig";
            while(configDataObj.hasNext()){
                Row row = (Row)configDataObj.next();
                DynaActionForm dynaForm = dynaActionForm[count];
                Object configDataID = row.get("CONFIG_DATA_ID");// NO I18N
                out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
                
                // Besides the chosen package and operation, the remaining columns get fixed
                // values: "--" as the message, 0 as the copy option and an empty password.
                Row packRow = new Row("SWPackageConfig");// NO I18N
                packRow.set("CONFIG_DATA_ID",configDataID);// NO I18N
                Long packId = (Long)dynaForm.get("PACKAGE_ID");// NO I18N
                packRow.set("PACKAGE_ID",packId );// NO I18N
                packRow.set("PACKAGE_TYPE",LINUX_PACKAGE);// NO I18N
                packRow.set("OPERATION",dynaForm.get("OPERATION"));// NO I18N
                packRow.set("CUSTOM_MESSAGE","--");// NO I18N
                packRow.set("COPY_OPTION",0);// NO I18N
                packRow.set("PASSWORD", ""); // NO I18N
                
                /*get the patch based on the package id*/
                DataObject patchDataObj = SyMUtil.getPersistence().get("SWPackageToPatchRel", new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"),packId,QueryConstants.EQUAL));
                // Only the first mapping row is used. A package with several patch mappings still
                // yields a single PATCH_ID.
                Row patchRow = patchDataObj.getFirstRow("SWPackageToPatchRel");
                Long patchid = (Long)patchRow.get("PATCHID");
                
                Row patchinstallconfig = new Row(tableName);
                patchinstallconfig.set("CONFIG_DATA_ID",configDataID);// NO I18N
                patchinstallconfig.set("PATCH_ID",patchid);// NO I18N
                
                // Both rows share the ConfigData row's CONFIG_DATA_ID and are added to the
                // caller's DataObject, which is also the return value.
                dataObject.addRow(patchinstallconfig);
                dataObject.addRow(packRow);
                count++;
            }
            out.log(Level.INFO, "SWPackageConfig Row constructed..."+dataObject);// NO I18N
        } catch (Exception ex){
            out.log( Level.WARNING, "Caught exception while constructing DO for Windows Installer.",ex);// NO I18N
            throw new SyMException(1001, ex);
        }
        return dataObject;
    }
    
    
    /**
     * Edits an existing configuration in place. It reads only dynaActionForm[0] and changes only
     * the first SWPackageConfig row, re-resolving PACKAGE_ID from the package name the user
     * picked.
     */
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm,DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException {
        out.log(Level.INFO,"getModifiedDO function called ...!\n\n\n");// NO I18N
        DynaActionForm dynaForm = dynaActionForm[0];
        try{
            
            Row packRow = dataObject.getFirstRow("SWPackageConfig");// NO I18N
            Column column = Column.getColumn("SWPackage","PACKAGE_NAME");
            // The package is found by its name, not by id. If several SWPackage rows share a name,
            // getFirstValue decides which PACKAGE_ID is stored.
            Criteria criteria = new Criteria(column,dynaForm.get("LINUX_NAME"),QueryConstants.EQUAL);
           	out.log(Level.INFO,   " In getModifiedDO function criteria\t:\t"+criteria);// NO I18N
            DataObject swPackDO =SyMUtil.getPersistence().get("SWPackage",criteria);// NO I18N
            packRow.set("PACKAGE_ID",swPackDO.getFirstValue("SWPackage","PACKAGE_ID"));// NO I18N
            out.log(Level.INFO, " After modifying the Configuration PACKAGE ID \t:\t"+packRow.get("PACKAGE_ID"));// NO I18N
            packRow.set("OPERATION",dynaForm.get("OPERATION"));// NO I18N
            dataObject.updateRow(packRow);
            
        } catch (DataAccessException exp){
            out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Windows Installer.",exp);// NO I18N
            throw new SyMException(1001, exp);
        } catch (Exception exp){
            out.log(Level.WARNING, "Caught RemoteException while modifying DO for Windows Installer.",exp);// NO I18N
            throw new SyMException(1001, exp);
        }
        return dataObject;
    }
    
    
    /**
     * Runs a query whose type filter lists 4 and 8 directly. The result is a 2×n array: row 0 has
     * package names and row 1 has package ids as strings, in the order the rows come back.
     */
    private String[][] getPackNames(int packageType) throws SyMException {
        try{    	
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SWPackage"));//No I18N
            Column c1 = new Column("SWPackage","*");
            Column c2 = new Column("SWPkgToCustomerRel","*");
            ArrayList colList = new  ArrayList();
            colList.add(c1);
            colList.add(c2);
            selectQuery.addSelectColumns(colList);
            
            // The ascending sort on PACKAGE_NAME orders the drop-down alphabetically.
            SortColumn sortcol = new SortColumn("SWPackage","PACKAGE_NAME",true);
            selectQuery.addSortColumn(sortcol);
            // A LEFT join keeps packages that have no customer mapping, so packages flagged for
            // all customers still appear.
            Join SWPkgToCustomerRelJoin = new Join("SWPackage","SWPkgToCustomerRel", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(SWPkgToCustomerRelJoin);
            Criteria criteria = new Criteria(new Column("SWPackage","PACKAGE_TYPE"), new Integer[]{4,8}, QueryConstants.IN);
            // Customer scoping always starts from "shared with all customers" and is then widened
            // with an OR for specific customers.
            Criteria allCustCriteria = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"),true,QueryConstants.EQUAL);
            
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(isMSP){    	
                Long[] customers = CustomerInfoUtil.getInstance().getCustomers();	
                if(customers != null && customers.length > 0 )
                {
                    out.log(Level.FINEST, "Customers length is >than one");
                    // A single customer id of -1 adds no customer clause, so only all-customer
                    // packages match. A null or empty list has the same effect.
                    if(customers.length != 1 || customers[0] != -1 )
                    {
                        Criteria custCrit ;
                        // One customer uses EQUAL and several use IN. For example, {3, 7} yields
                        // CUSTOMER_ID IN (3, 7) OR IS_FOR_ALL_CUSTOMERS = true.
                        if(customers.length == 1)
                        {
                            custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"),customers[0],QueryConstants.EQUAL);
                        }else
                        {
                            custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"),customers,QueryConstants.IN);
                        }
                        allCustCriteria = allCustCriteria.or(custCrit);
                    }
                }
            }else{
                // Outside MSP mode, the scope is the single current customer plus all-customer
                // packages.
                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                Criteria custCrit = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"),custId,QueryConstants.EQUAL);
                allCustCriteria = allCustCriteria.or(custCrit);
            }
            // The type filter is ANDed with the whole customer clause, so a package must match a
            // type and at least one scope condition.
            criteria = criteria.and(allCustCriteria);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);// NO I18N
            Iterator iterator = dataObject.getRows("SWPackage");// NO I18N
            int size = dataObject.size("SWPackage");// NO I18N
            // Clamps a negative row count to zero so the array allocation below cannot fail.
            if(size < 0){size = 0;}
            
            // The count is reused as the fill index. Two packages "a" (id 11) and "b" (id 12) give
            // {{"a","b"},{"11","12"}}.
            String[][] PackNames = new String[2][size];
            size=0;
            
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                PackNames[0][size] = (String)row.get("PACKAGE_NAME");// NO I18N
                Long packId = (Long)row.get("PACKAGE_ID");// NO I18N
                PackNames[1][size] = packId.toString();// NO I18N
                size++;
            }
            out.log(Level.FINEST, "Package name and path fetched...");// NO I18N
            
            return PackNames;
        } catch (DataAccessException ex){
            out.log(Level.WARNING, "Caught DataAccessException while initializing linux Form for Installer.",ex);// NO I18N
            throw new SyMException(1001, ex);
        } catch (Exception ex){
            out.log(Level.WARNING, "Caught RemoteException while initializing linux Form for Installer.",ex);// NO I18N
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Returns a one-element array. Saved values come from the ConfigData rows through
     * SYMConfigUtil, and the package list is reloaded on every call.
     */
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException
    {
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        try{
            Hashtable beanProps = SYMConfigUtil.getNonRegistryConfigProps(dataObject);
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("LINUX_INSTALLER");// NO I18N
            out.log(Level.INFO, "PACKAGE ID \t:\t"+beanProps.get("PACKAGE_ID"));// NO I18N
            Column column = Column.getColumn("SWPackage","PACKAGE_ID");
            Criteria criteria = new Criteria(column,beanProps.get("PACKAGE_ID"),QueryConstants.EQUAL);
            DataObject swPackDO =SyMUtil.getPersistence().get("SWPackage",criteria);// NO I18N
            // LINUX_NAME and OPERATION are set only when the saved PACKAGE_ID still resolves to an
            // SWPackage row. Otherwise those fields keep the form's defaults.
            if(!swPackDO.isEmpty() && swPackDO.containsTable("SWPackage")){// NO I18N
                int fileType = ((Integer)swPackDO.getFirstValue("SWPackage","PACKAGE_TYPE")).intValue();// NO I18N
                out.log(Level.INFO, "While populating the Configuration PACKAGE_TYPE \t:\t"+fileType);// NO I18N
                
                dynaForm.set("LINUX_NAME",swPackDO.getFirstValue("SWPackage","PACKAGE_NAME"));// NO I18N
                dynaForm.set("OPERATION",beanProps.get("OPERATION"));// NO I18N
                out.log(Level.INFO,  "while populating the Configuration PACKAGE_NAME \t:\t"+beanProps.get("PACKAGE_NAME"));// NO I18N
            }
            out.log(Level.INFO,"While populating the Configuration OPERATION \t:\t"+beanProps.get("OPERATION"));// NO I18N
            // The package list and PACKAGE_ID are refreshed even when the saved package was not
            // found.
            String[][] linuxName = getPackNames(LINUX_PACKAGE);
            String[] linuxNames = linuxName[0];
            String[] linuxIds = linuxName[1];
            
            dynaForm.set("LINUX_InventoryFiles",linuxNames);// NO I18N
            dynaForm.set("LINUX_Ids",linuxIds);// NO I18N
            dynaForm.set("PACKAGE_ID",(beanProps.get("PACKAGE_ID")));// NO I18N
            
            multiFormBean[0] = dynaForm;
            out.log(Level.INFO, "Populated LINUX Installer FormBean...");// NO I18N
        } catch (Exception ex){
            out.log(Level.WARNING, "Error While Populating form bean...!",ex);// NO I18N
            throw new SyMException(1001, ex);
        }
        return multiFormBean;
    }
    
    /**
     * Returns one localized message when LINUX_NAME is null or empty, and null when the name is
     * present or an exception was logged.
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try{
            String packagePath = (String)dynaForm.get("LINUX_NAME");// NO I18N
            if(packagePath == null || packagePath.equals("")){// NO I18N
                out.log(Level.INFO, "Error in LINUX Installer FormBean... Package name is empty");// NO I18N
                errorCodes.add(I18N.getMsg("dc.conf.error.win_inst_not_empty"));// NO I18N
                return errorCodes;
            } else {
                out.log(Level.INFO, "Valid Linux Installer FormBean...");// NO I18N
                return null;
            }
        } catch (Exception ex){
            out.log(Level.WARNING, "Exception in getting error codes", ex);// NO I18N
        }
        return null;
    }
    
    /**
     * Always accepts the whole set of forms.
     */
    public boolean validateBean(DynaActionForm dynaActionForm[]) {
        
        return true;
    }
    
    /**
     * Every value is stored as a String. The two arrays are joined through
     * ConfigurationUtil.getArrayAsString, and OPERATION and PACKAGE_ID are stored through
     * toString.
     */
    public Properties getBeanProps(DynaActionForm dynaForm) {
        Properties props = new Properties();
        
        out.log(Level.FINEST,"getBeanProps : LINUX_NAME : "+(String)dynaForm.get("LINUX_NAME"));
        out.log(Level.FINEST, "getBeanProps : OPERATION : "+(Integer)dynaForm.get("OPERATION"));
        out.log(Level.FINEST, "getBeanProps : LINUX_InventoryFiles : "+Arrays.toString((String[])dynaForm.get("LINUX_InventoryFiles")));
        out.log(Level.FINEST, "getBeanProps : LINUX_Ids : "+Arrays.toString((String[])dynaForm.get("LINUX_Ids")));
        out.log(Level.FINEST, "getBeanProps : PACKAGE_ID : "+(Long)dynaForm.get("PACKAGE_ID"));
        
        props.put("LINUX_NAME",(String)dynaForm.get("LINUX_NAME"));// NO I18N
        props.put("OPERATION",(dynaForm.get("OPERATION")).toString());// NO I18N
        String linuxInventoryFiles = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("LINUX_InventoryFiles"));// NO I18N
        props.put("LINUX_InventoryFiles",linuxInventoryFiles);// NO I18N
        String linuxIds = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("LINUX_Ids"));// NO I18N
        props.put("LINUX_Ids",linuxIds);// NO I18N
        props.put("PACKAGE_ID",dynaForm.get("PACKAGE_ID").toString());
        
        return props;
    }
}
