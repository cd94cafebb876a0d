/*
 * Maps the Mac installer configuration form to SWPackageConfig rows that point at a software
 * package of type MAC_PACKAGE. initializeBean and populateDynaForm both fill the form's package
 * name and id choice lists from the packages of that type, and populateDynaForm also loads the
 * saved package and operation. getDataObject adds one SWPackageConfig row per ConfigData row.
 * getModifiedDO looks the package up again by the name in the first form. getBeanProps flattens
 * the form into string properties, and validateBean only checks that a package name was chosen.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.swpackage.SWPackageUtils;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class MacInstallerFormBean extends DefaultFormBean {   
    private static Logger out = Logger.getLogger(MacInstallerFormBean.class.getName());
    /**
     * Package type code used in the package lookups and stored as PACKAGE_TYPE in each config row
     * built here.
     */
    public static final int MAC_PACKAGE = 3;

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        // Index 0 holds package names and index 1 their ids, as parallel arrays for the form's
        // selection list.
        String[][] macInfo = getPackNames(MAC_PACKAGE);
        String[] macNames = macInfo[0];
        String[] macIds = macInfo[1];
        dynaForm.set("MAC_InventoryFiles", macNames);
        dynaForm.set("MAC_Ids", macIds);
        out.log(Level.FINEST, "MAC Installer form bean initialized...");
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            int count = 0;
            Iterator configDataObj = dataObject.getRows("ConfigData");
            while (configDataObj.hasNext()) {
                Row row = (Row) configDataObj.next();
                // Each form is paired with the ConfigData row at the same position.
                DynaActionForm dynaForm = dynaActionForm[count];
                Object configDataID = row.get("CONFIG_DATA_ID");
                out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
                Row packRow = new Row("SWPackageConfig");
                packRow.set("CONFIG_DATA_ID", configDataID);
                Long packId = (Long) dynaForm.get("PACKAGE_ID");
                packRow.set("PACKAGE_ID", packId);
                packRow.set("PACKAGE_TYPE", MAC_PACKAGE);
                packRow.set("OPERATION", dynaForm.get("OPERATION"));
                // Installer rows take fixed values for custom message, copy option and password;
                // only the package id and operation come from the form.
                packRow.set("CUSTOM_MESSAGE", "--");
                packRow.set("COPY_OPTION", 0);
                packRow.set("PASSWORD", "");
                dataObject.addRow(packRow);
                count++;
            }
            out.log(Level.INFO, "SWPackageConfig Row constructed..." + dataObject);
        } catch (Exception ex) {
            // The error is logged and not rethrown, so the caller gets the DataObject holding only
            // the rows added before the failure.
            out.log(Level.WARNING, "Caught exception while constructing DO for Windows Installer.", ex);
        }
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        out.log(Level.INFO,"getModifiedDO function called ...!\n\n\n");
        // Only the first form is read, and only the first SWPackageConfig row is changed.
        DynaActionForm dynaForm = dynaActionForm[0];
        try{
            
            Row packRow = dataObject.getFirstRow("SWPackageConfig");
            Column column = Column.getColumn("SWPackage","PACKAGE_NAME");
            Criteria criteria = new Criteria(column,dynaForm.get("MAC_NAME"),QueryConstants.EQUAL);
            out.log(Level.INFO, " In getModifiedDO function criteria\t:\t"+criteria);
            // The package id is resolved from PACKAGE_NAME instead of being taken from the form's
            // PACKAGE_ID.
            DataObject swPackDO =  SyMUtil.getPersistence().get("SWPackage",criteria);
            packRow.set("PACKAGE_ID",swPackDO.getFirstValue("SWPackage", "PACKAGE_ID"));
            out.log(Level.INFO,  " After modifying the Configuration PACKAGE ID \t:\t"+packRow.get("PACKAGE_ID"));
            packRow.set("OPERATION",dynaForm.get("OPERATION"));
            dataObject.updateRow(packRow);
            return dataObject;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Windows Installer.", exp);
            // Data-access failures and all other failures both become SyMException code 1001.
            throw new SyMException(1001, exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught RemoteException while modifying DO for Windows Installer.", exp);
            throw new SyMException(1001, exp);
        }
    }

    private String[][] getPackNames(int packageType) throws SyMException {
        try {
            // Wraps the single type in a list for the lookup, which returns the [names, ids] pair.
            return SWPackageUtils.getPackNames(Arrays.asList(new Integer[]{packageType}));
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught DataAccessException while initializing mac Form for Installer.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught RemoteException while initializing mac Form for Installer.", ex);
            throw new SyMException(1001, ex);
        }
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        try {
            // The saved PACKAGE_ID and OPERATION are read from the configuration's stored
            // properties.
            Hashtable beanProps = SYMConfigUtil.getNonRegistryConfigProps(dataObject);
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("MAC_INSTALLER");
            out.log(Level.INFO, "PACKAGE ID \t:\t"+ beanProps.get("PACKAGE_ID"));
            Column column = Column.getColumn("SWPackage","PACKAGE_ID");
            Criteria criteria = new Criteria(column,beanProps.get("PACKAGE_ID"),QueryConstants.EQUAL);
            DataObject swPackDO =  SyMUtil.getPersistence().get("SWPackage",criteria);
            // MAC_NAME and OPERATION are set only when a package with the saved id still exists;
            // the choice lists and PACKAGE_ID are set either way.
            if(!swPackDO.isEmpty() && swPackDO.containsTable("SWPackage")){
                int fileType = (Integer) swPackDO.getFirstValue("SWPackage","PACKAGE_TYPE");
                out.log(Level.INFO, "While populating the Configuration PACKAGE_TYPE \t:\t"+fileType);
                dynaForm.set("MAC_NAME",swPackDO.getFirstValue("SWPackage", "PACKAGE_NAME"));
                dynaForm.set("OPERATION",beanProps.get("OPERATION"));
                out.log(Level.INFO, "while populating the Configuration PACKAGE_NAME \t:\t"+beanProps.get("PACKAGE_NAME"));
            }
            out.log(Level.INFO,"While populating the Configuration OPERATION \t:\t"+beanProps.get("OPERATION"));
            String[][] macInfo = getPackNames(MAC_PACKAGE);
            String[] macNames = macInfo[0];
            String[] macIds = macInfo[1];
            dynaForm.set("MAC_InventoryFiles", macNames);
            dynaForm.set("MAC_Ids", macIds);
            dynaForm.set("PACKAGE_ID",beanProps.get("PACKAGE_ID"));
            // Always returns a one-element array.
            multiFormBean[0] = dynaForm;
            out.log(Level.INFO,"Populated MAC Installer FormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING,"Error While Populating form bean...!",ex);
            throw new SyMException(1001, ex);
        }
        return multiFormBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        
        try {
            String macName = (String) dynaForm.get("MAC_NAME");
            // A null or empty MAC_NAME gives a vector with one localized message; a valid form, or
            // an exception while checking, gives null.
            if(macName == null || macName.equals("")){
                out.log(Level.INFO,"Error in MAC Installer FormBean... Package name is empty");
                errorCodes.add(I18N.getMsg("dc.conf.error.win_inst_not_empty", new Object[0]));
                return errorCodes;
            }
            out.log(Level.INFO,"Valid Mac Installer FormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
            return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) { return true; }
    
    @Override    
    public Properties getBeanProps(DynaActionForm dynaForm) {
        
	    Properties props = new Properties();
        
        out.log(Level.FINEST,"getBeanProps : MAC_NAME : "+(String)dynaForm.get("MAC_NAME"));
        out.log(Level.FINEST,"getBeanProps : OPERATION : "+(Integer)dynaForm.get("OPERATION"));
        out.log(Level.FINEST,"getBeanProps : MAC_InventoryFiles : "+ Arrays.toString((String[])dynaForm.get("MAC_InventoryFiles")));
        out.log(Level.FINEST,"getBeanProps : MAC_Ids : "+Arrays.toString((String[])dynaForm.get("MAC_Ids")));
        out.log(Level.FINEST,"getBeanProps : PACKAGE_ID : "+(Long)dynaForm.get("PACKAGE_ID"));
        
        // Properties rejects null values, so MAC_NAME, OPERATION and PACKAGE_ID must be set on the
        // form before this is called.
        props.put("MAC_NAME",(String)dynaForm.get("MAC_NAME"));        
        props.put("OPERATION",dynaForm.get("OPERATION").toString());
        
        // Each array is stored as one string built by getArrayAsString.
        String macInventoryFiles = ConfigurationUtil.getInstance().getArrayAsString((String[]) dynaForm.get("MAC_InventoryFiles")); 
        props.put("MAC_InventoryFiles",macInventoryFiles);
        
        String macIds = ConfigurationUtil.getInstance().getArrayAsString((String[]) dynaForm.get("MAC_Ids"));
        props.put("MAC_Ids",macIds);
                
        props.put("PACKAGE_ID",dynaForm.get("PACKAGE_ID").toString());
        return props;
    }
}
