/*
 * Converts between drive-mapping form beans and DriveConfig rows in a persistence DataObject, and
 * checks the forms before saving. getDataObject turns each submitted form into one DriveConfig
 * row. It adds one DriveConfigExtn row holding two options from the shared multiple-config form.
 * populateDynaForm reverses this to refill forms for editing. Both directions key every row to the
 * CONFIG_DATA_ID of the first ConfigData row, so that row must already be in the DataObject. The
 * two validateBean overloads check a single form and the set of forms; getBeanProps flattens one
 * form into string properties.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;

/**
 * DefaultFormBean represents a Form Bean. Form Bean is the Java Bean which
 * contains the configuration data. Each configuration that is created should
 * have its own implementation of FormBean.
 */
public class DriveMapFormBean extends DefaultFormBean {
    private static Logger out = Logger.getLogger(DriveMapFormBean.class.getName());

    /**
     * Values of the ACTION_TO_PERFORM form property; only REMOVEDRIVE is read in this class, to
     * let a removal through without a drive path.
     */
    private static final int ADDDRIVE = 1;
    private static final int REMOVEDRIVE = 2;

    public DynaActionForm initializeBean() {
        return (DynaActionForm) this;
    }

    /**
     * Appends rows to the given DataObject and returns that same object, so callers receive their
     * own instance back with the new rows added.
     */
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            String tableName = "DriveConfig";
            
            // Every row built below carries this id, which links the drive entries to the
            // configuration being saved.
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            
            for(int k = 0;k < dynaActionForm.length; k++){
                DynaActionForm dynaForm = dynaActionForm[k];
                DynaClass dynaClass = dynaForm.getDynaClass();
                Row nonReg = new Row(tableName);
                nonReg.set("CONFIG_DATA_ID",configDataID);
                // Copies a column only when the form has a property with exactly the column's
                // name; columns with no matching property keep whatever the new Row holds by
                // default.
                List columnList = nonReg.getColumns();
                for (int j=0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    DynaProperty dynaProperty = dynaClass.getDynaProperty(columnName);
                    if (dynaProperty != null) {
                        Object value = dynaForm.get(columnName);
                        // A null form value leaves the column untouched rather than writing null
                        // into it.
                        if (value != null){
                            nonReg.set(columnName, value);
                        }
                    }
                }
                dataObject.addRow(nonReg);
            }
            
            // Only one extension row is written per call, whatever the number of drive forms,
            // because these two options apply to the whole configuration.
            Integer clearExistingPolicy = (Integer) multipleConfigForm.get("DRIVE_MAP_DISCONNECT_EXISTING_MAPDRIVES");
            Integer continueOnFailure = (Integer)multipleConfigForm.get("CONTINUE_ON_FAILURE");
            Row reg = new Row("DriveConfigExtn");
            reg.set("CONFIG_DATA_ID",configDataID);
            reg.set("DISCNT_OLD_DRIVES", clearExistingPolicy);
            reg.set("CONTINUE_ON_FAILURE", continueOnFailure);
            dataObject.addRow(reg);
          
            return dataObject;
            
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for DriveConfig Configuration.", ex);
            throw new SyMException(1001, ex);
        } 
    }

    /**
     * No rows are altered on modification; the DataObject passes through unchanged.
     */
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        return dataObject;
    }

    /**
     * Builds one form per DriveConfig row, in iterator order, and fills the shared form's two
     * options from DriveConfigExtn when that table is present.
     */
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        String tableName = "DriveConfig";
        try {
            Iterator iterator = dataObject.getRows(tableName);
            int size = dataObject.size(tableName);
            if (multiFormBean == null) {
                multiFormBean = new DynaActionForm[size];
            }            
            // The count now serves as the write index into the array sized from the same table, so
            // each row fills the next slot.
            size = 0;
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = multiFormBean[size];
                if (dynaForm == null) {
                    dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                }
                Row row = (Row) iterator.next();
                List columnList = row.getColumns();
                List pkColumnList = row.getPKColumns();
                for (int j = 0; j < columnList.size(); j++) {
                    String columnName = (String) columnList.get(j);
                    // Skips CONFIG_DATA_ID and primary-key columns so that only user-editable
                    // values are copied into the form.
                    if (!columnName.equals("CONFIG_DATA_ID") && !pkColumnList.contains(columnName)) {
                        dynaForm.set(columnName, row.get(columnName));
                    }
                }
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.FINEST, "Properties constructed from the table, {0}", new Object[] { tableName });
            
            // Without an extension table the two options on the shared form keep their previous
            // values.
            if (dataObject.containsTable("DriveConfigExtn")) {
                Row driveConfigExtnRow = dataObject.getFirstRow("DriveConfigExtn");
                Integer clearExistingPolicy = (Integer) driveConfigExtnRow.get("DISCNT_OLD_DRIVES");
                Integer continueOnFailure = (Integer)driveConfigExtnRow.get("CONTINUE_ON_FAILURE");
                multipleConfigForm.set("DRIVE_MAP_DISCONNECT_EXISTING_MAPDRIVES", clearExistingPolicy);
                multipleConfigForm.set("CONTINUE_ON_FAILURE", continueOnFailure);
            }
            return multiFormBean;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Non Registry Configuration.",  exp);
            throw new SyMException(1001, exp);
        }
    }

    /**
     * Returns null when the form is valid, when it is not the DRIVE_MAP form, or when any
     * exception occurs; it returns a list of messages only on a failed check.
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try {
            DynaClass dynaClass = dynaForm.getDynaClass();
            String formName = dynaClass.getName();
            if (!formName.equals("DRIVE_MAP")) {
                return null;
            }
            int actionToPerform = ((Integer) dynaForm.get("ACTION_TO_PERFORM")).intValue();
            // Example: ACTION_TO_PERFORM 2 with DRIVE_PATH "" passes, while ACTION_TO_PERFORM 1
            // with DRIVE_PATH "" returns the drive_not_empty message.
            if (actionToPerform !=REMOVEDRIVE && ((String) dynaForm.get("DRIVE_PATH")).equals("")) {
                out.log(Level.INFO, "Error in Drive Mapping FormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.drive_not_empty", new Object[0]));
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Drive Mapping FormBean...");
            return null;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
            return null;
        }
    }

    /**
     * Expects at least one form, since the first entry is read unconditionally; each later entry
     * is compared only against that first one.
     */
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        String propertyName = "DRIVE_LETTER";
        String propertyNameOperation= "ACTION_TO_PERFORM";
        String first_propertyName = (String)dynaActionForm[0].get(propertyName);
        int first_OperationpropertyName = ((Integer) dynaActionForm[0].get(propertyNameOperation)).intValue();

        for(int i=1;i<dynaActionForm.length;i++){
            String restof_propertyName = (String)dynaActionForm[i].get(propertyName);
            int restof_OperationpropertyName = ((Integer) dynaActionForm[i].get(propertyNameOperation)).intValue();
            // Example: entries (Z,1), (Y,1), (Z,1) return false at the third entry, while (Z,1),
            // (Z,2) return true because the actions differ.
            if(first_propertyName.equals(restof_propertyName) && (first_OperationpropertyName==restof_OperationpropertyName)){
                return false;
            }
        }
        return true;
    }
    

    public Properties getBeanProps(DynaActionForm dynaForm) {
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : DRIVE_LETTER : " + (String) dynaForm.get("DRIVE_LETTER"));
        out.log(Level.FINEST, "getBeanProps : DRIVE_PATH : " + (String) dynaForm.get("DRIVE_PATH"));
        out.log(Level.FINEST, "getBeanProps : HIDE_FROM_EXPLORER : " + ((Boolean) dynaForm.get("HIDE_FROM_EXPLORER")).booleanValue());      
        out.log(Level.FINEST, "getBeanProps : EXPLORER_LABEL : " + (String) dynaForm.get("EXPLORER_LABEL"));
        out.log(Level.FINEST, "getBeanProps : ACTION_TO_PERFORM : " + ((Integer)dynaForm.get("ACTION_TO_PERFORM")).intValue());
        out.log(Level.FINEST, "getBeanProps : RECONNECT_AT_LOGON : " + ((Boolean) dynaForm.get("RECONNECT_AT_LOGON")).booleanValue());
        
        // Properties is a Hashtable, so every value put here must be non-null; Boolean and Integer
        // values are stored through toString, e.g. "true" or "2".
        props.put("DRIVE_LETTER", (String) dynaForm.get("DRIVE_LETTER"));
        props.put("DRIVE_PATH", (String) dynaForm.get("DRIVE_PATH"));
        props.put("HIDE_FROM_EXPLORER", dynaForm.get("HIDE_FROM_EXPLORER").toString());
        props.put("EXPLORER_LABEL", (String) dynaForm.get("EXPLORER_LABEL"));
        props.put("ACTION_TO_PERFORM", dynaForm.get("ACTION_TO_PERFORM").toString());
        props.put("RECONNECT_AT_LOGON", dynaForm.get("RECONNECT_AT_LOGON").toString());
        return props;
    }
    
}
