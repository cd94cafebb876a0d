/*
 * Maps the shared-printer configuration between one Struts dynamic form and persistence rows for
 * one configuration record. The form's PRINTER_ACTION picks the table: "Add" produces a
 * SharedPrinterAddConfig row, sometimes with a ConfigDataCredMapping row, and any other value
 * produces a SharedPrinterDelConfig row. Both rows are keyed by the CONFIG_DATA_ID of the data
 * object's ConfigData row. getModifiedDO edits the saved row in place or, when the action has
 * switched, deletes it and rebuilds through getDataObject. populateDynaForm reads the rows back
 * into a fresh form, and validateBean checks the share path before saving.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class SharedPrinterFormBean extends DefaultFormBean{
    
    private static Logger out = Logger.getLogger(SharedPrinterFormBean.class.getName());
    
    @Override
    public DynaActionForm initializeBean(){
        return this;
    }
    
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException{
                
            // Only the first form in the array is read, so the array must hold at least one form.
            DynaActionForm dynaForm = dynaActionForm[0];
            try{

                // The ConfigData row must already be in the data object; its CONFIG_DATA_ID keys
                // every row added below.
                Row configData = dataObject.getFirstRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                out.log( Level.FINEST,"Constructing config DO for configData with ID {0}", new Object[]{configDataID});
                                        
                String value = (String)dynaForm.get("PRINTER_ACTION");

                // Only "Add", in any letter case, takes this branch; every other action value,
                // including "Delete", builds a delete row.
                if(value.equalsIgnoreCase("Add")) {
                    
                    Row nonReg = new Row("SharedPrinterAddConfig");
                    nonReg.set("CONFIG_DATA_ID",configDataID);
                    nonReg.set("SHARE_PATH",dynaForm.get("SHARE_PATH"));
                    String default_share_path = (String)dynaForm.get("DEFAULT_SHARE_PATH");
                    Boolean is_defaultSet = false;
                    // A null path or the "--" placeholder leaves SET_AS_DEFAULT false and stores
                    // the value unchanged. Otherwise two backslashes are prefixed, so "srv\p1" is
                    // stored as "\\srv\p1" with SET_AS_DEFAULT true.
                    if(default_share_path != null && !default_share_path.equalsIgnoreCase("--")) {
                        default_share_path = "\\\\"+default_share_path;
                        is_defaultSet = true;
                    }
                    nonReg.set("SET_AS_DEFAULT",is_defaultSet);
                    nonReg.set("DEFAULT_SHARE_PATH",default_share_path);
                    
                    int use_share_credentials = (Integer)dynaForm.get("USE_SHARE_CREDENTIALS");

                    // Value 1 turns on credential use and adds a ConfigDataCredMapping row tying
                    // the chosen CREDENTIAL_ID to this configuration. Any other value stores 0 and
                    // adds no mapping row.
                    if(use_share_credentials == 1) {
                        nonReg.set("USE_SHARE_CREDENTIALS",1);
                        Long credential_id = (Long)dynaForm.get("CREDENTIAL_ID");
                        Row credRow = new Row("ConfigDataCredMapping");
                        credRow.set("CONFIG_DATA_ID",nonReg.get("CONFIG_DATA_ID"));
                        credRow.set("CREDENTIAL_ID",credential_id);
                        dataObject.addRow(credRow);
                    }
                    else{
                        nonReg.set("USE_SHARE_CREDENTIALS",0);
                    }
                    dataObject.addRow(nonReg);
                    out.log( Level.FINEST,"SharedPrinterAddConfig Row constructed...");
                }
                else {
                    Row nonReg = new Row("SharedPrinterDelConfig");
                    nonReg.set("CONFIG_DATA_ID",configDataID);
                    nonReg.set("SHARE_PATH",dynaForm.get("SHARE_PATH"));
                    nonReg.set("DEL_ALL_PRINTER_CONN",dynaForm.get("DEL_ALL_PRINTER_CONN"));
                    dataObject.addRow(nonReg);
                    out.log( Level.FINEST,"SharedPrinterDelConfig Row constructed...");
                }
            }catch(DataAccessException ex){
                out.log( Level.WARNING,"Caught exception while constructing DO for Shared Printer.",ex);
                // Data access failures are logged and rethrown as SyMException code 1001, so
                // callers handle one exception type.
                throw new SyMException(1001,ex);
            }
            out.log( Level.INFO,"Config DO constructed for Shared Printer...");
        return dataObject;
    }
    
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException{
        
        boolean isUpdated = false;
        Row row = null;
        // The new values and the action come from this bean's own fields, not from the passed form
        // array.
        DynaActionForm dynaForm = this;
        String action = (String)dynaForm.get("PRINTER_ACTION");
        
        try{
            // The presence of SharedPrinterAddConfig shows which action was saved before;
            // otherwise the saved row is read from SharedPrinterDelConfig.
            if(dataObject.containsTable("SharedPrinterAddConfig")) {
                row = dataObject.getFirstRow("SharedPrinterAddConfig");
                if(action.equalsIgnoreCase("Add")) {
                    // Same action as before: the row is updated only when getModifiedPrinterRow
                    // returns a row. A null result leaves the data object unchanged and isUpdated
                    // false.
                    row = SYMConfigUtil.getModifiedPrinterRow(row, dynaForm);
                    if(row != null) {
                        isUpdated = true;
                        dataObject.updateRow(row);
                    }
                }
                else if(action.equalsIgnoreCase("Delete")) {
                    // The action switched from Add to Delete. The old row is removed first, then
                    // getDataObject adds a delete row for the same ConfigData. getDataObject reads
                    // its values from dynaActionForm[0], not from this bean.
                    dataObject.deleteRow(row);
                    dataObject=getDataObject(multipleConfigForm,dynaActionForm,dataObject);
                    isUpdated = true;
                    out.log( Level.FINEST,"SharedPrinterAddConfig deleted...");
                }
            }
            else{
                row = dataObject.getFirstRow("SharedPrinterDelConfig");
                if(action.equalsIgnoreCase("Delete")) {
                    row = SYMConfigUtil.getModifiedPrinterRow(row, dynaForm);
                    if(row != null) {
                        isUpdated = true;
                        dataObject.updateRow(row);
                    }
                }
                else if(action.equalsIgnoreCase("Add")) {
                    // Mirror of the switch above, from Delete to Add: the delete row is removed
                    // and getDataObject builds the add row and any credential mapping.
                    dataObject.deleteRow(row);
                    dataObject=getDataObject(multipleConfigForm,dynaActionForm,dataObject);
                    isUpdated = true;
                    out.log( Level.FINEST,"SharedPrinterDelConfig deleted...");
                }
            }        
        }catch(DataAccessException ex){
            out.log( Level.WARNING,"Caught exception while constructing DO for IP Printer.",ex);
            throw new SyMException(1001,ex);
        }
        // Only the log message depends on whether anything changed; the data object is returned
        // either way.
        if(isUpdated){
            out.log( Level.INFO,"IP Printer Modified...");
        }else{
            out.log( Level.INFO,"No modification in IP Printer Explorer...");
        }            
        return dataObject;
    }
    
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException{
                
        // Always returns exactly one form, built fresh from the SHARED_PRINTER form definition and
        // filled from whichever printer table the data object holds.
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("SHARED_PRINTER");
        
        try{
            List tableList = dataObject.getTableNames();

            for(int i=0;i<tableList.size();i++)            {
                
                String tableName = (String)tableList.get(i);

                // Bookkeeping and mapping tables are skipped. Any other table is treated as a
                // printer table, and its first row is copied into the form.
                if(tableName.equals("ConfigDataCredMapping") || tableName.equals("ConfigData") || tableName.equals("ConfigDataStatus") ||
                        tableName.equals("CfgDataToCollection") || tableName.equals("TargetStatusSummary") || tableName.equals("CollSchExecution") ||
                        tableName.equals("CollnActivePeriod") || tableName.equals("CollnToCustomerRel"))
                {
                    continue;
                }
                
                // Printer Action Add
                dynaForm.set("PRINTER_ACTION", "Add");
                // Printer Action Delete
                if(tableName.equals("SharedPrinterDelConfig")) {
                    dynaForm.set("PRINTER_ACTION", "Delete");
                }
                // Columns are copied by name, except CONFIG_DATA_ID, which is not put into the
                // form.
                Row row = dataObject.getFirstRow(tableName);
                List columnList = row.getColumns();
                for(int j=0;j<columnList.size();j++)
                {
                    String columnName = (String)columnList.get(j);
                    if(!columnName.equals("CONFIG_DATA_ID"))
                    {
                        dynaForm.set(columnName,row.get(columnName));
                    }
                    // When the row marks a default printer but holds the "--" placeholder, the
                    // default comes from the last comma-separated entry of SHARE_PATH. Every
                    // double backslash is removed, so "\\a\p1,\\b\p2" gives "b\p2". The cast
                    // requires SET_AS_DEFAULT to be present in the row.
                    if(columnName.equals("DEFAULT_SHARE_PATH") && ((Boolean)row.get("SET_AS_DEFAULT"))) {
                        String sharedPrinter = (String)row.get("DEFAULT_SHARE_PATH");
                        if(sharedPrinter.equals("--")) {
                            String path = (String)row.get("SHARE_PATH");
                            String[] lastPath = path.split(",");
                            path = lastPath[lastPath.length-1];
                            dynaForm.set("DEFAULT_SHARE_PATH",path.replace("\\\\",""));
                        }
                    }
                    // The flag is read back from the form, which was just set from the row. When
                    // it is 1, the credential id comes from the first ConfigDataCredMapping row,
                    // which is why that table is skipped above. Its display name is also looked up
                    // for the form.
                    if(columnName.equals("USE_SHARE_CREDENTIALS") && ((Integer)dynaForm.get("USE_SHARE_CREDENTIALS")) == 1){
                        
                        Long credential_id = (Long)dataObject.getFirstValue("ConfigDataCredMapping", "CREDENTIAL_ID");
                        
                        dynaForm.set("CREDENTIAL_ID",credential_id);
                        dynaForm.set("CREDENTIAL_NAME",SYMConfigUtil.getCredentialDisplayValue(credential_id));
                    }
                }
                out.log(Level.FINEST,"Properties constructed from the table, {0}", new Object[]{tableName});
            }
            
            multiFormBean[0] = dynaForm;
            return multiFormBean;
        }catch(Exception exp){
            // Any failure, not only a data access error, is rethrown as SyMException 1001.
            out.log( Level.WARNING,"Caught DataAccessException while populating DO for Shared Printer.",exp);
            throw new SyMException(1001,exp);
        }
    }
    
    @Override
    public Vector validateBean(DynaActionForm dynaForm)
    {
        // Returns a vector holding one localized message when the form is invalid and null when it
        // is valid, so callers test for null rather than for emptiness.
        Vector errorCodes = new Vector();
        
        try{
            String value = (String)dynaForm.get("PRINTER_ACTION");
            // An empty share path is an error for Add. For any other action it passes only when
            // DEL_ALL_PRINTER_CONN is true.
            if( ((String)dynaForm.get("SHARE_PATH")).equals("") ){
                if(value.equalsIgnoreCase("Add")) {
                    out.log( Level.INFO,"Error in Shared Printer FormBean...");
                    errorCodes.add(I18N.getMsg("dc.conf.error.print_path_not_empty"));
                    return errorCodes;
                }
                else
                {
                   Boolean delPrinterConn = (Boolean)dynaForm.get("DEL_ALL_PRINTER_CONN");
                   if(!delPrinterConn)
                   {
                        out.log( Level.INFO,"Error in Shared Printer FormBean...");
                        errorCodes.add(I18N.getMsg("dc.conf.error.print_path_not_empty"));
                        return errorCodes;
                   }
                }
            } 
            out.log( Level.INFO,"Valid Shared Printer FormBean...");
        }catch(Exception ex){
            // An exception, such as a missing or null field, is only logged; the method then
            // returns null, the same as a valid form.
            out.log( Level.WARNING,"Exception in getting error codes",ex);
        }
        return null;
    }
    
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm){
        // No cross-form check is done for this bean; the array always passes.
        return true;
    }
    
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm){
        return null;
    }
}
