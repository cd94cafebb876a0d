/*
 * Converts between file-backup form beans and a DataObject, and back. Each submitted form becomes
 * a ConfigDataItem row, a FileSyncPairs row holding the source and destination folders and
 * filters, and a FileBackupConfig row linking the two. A FilePairsCredMapping row is also written
 * when a credential is chosen. populateDynaForm rebuilds one form per FileSyncPairs row by looking
 * up its linked FileBackupConfig and credential rows through PAIR_ID. A blank maximum size is
 * stored as "-1" and shown as blank again on reload.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * DefaultFormBean represents a Form Bean. Form Bean is the Java Bean which
 * contains the configuration data. Each configuration that is created should
 * have its own implementation of FormBean.
 */
public class FileBackupFormBean extends DefaultFormBean{
    String className = FileBackupFormBean.class.getName();
    Logger out = Logger.getLogger(className);


    @Override
    public DynaActionForm initializeBean() {
        return (DynaActionForm) this;
    }

    /**
     * Any exception while building rows is logged and wrapped as SyMException code 1001.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm,
            DynaActionForm[] dynaActionForm, DataObject dataObject)
            throws SyMException {
        try {
                Row configData = dataObject.getFirstRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                for(int k=0; k<dynaActionForm.length; k++){
                    DynaActionForm dynaForm = dynaActionForm[k];
                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID",configDataID);
                    // Execution order is the form's position in the array, so forms submitted as
                    // 0, 1, 2 run in that order.
                    dataItemRow.set("EXECUTION_ORDER", Integer.valueOf(k));
                    Long dataItemId = (Long)dynaForm.get("CONFIG_DATA_ITEM_ID");
                    Long pairId = (Long)dynaForm.get("PAIR_ID");
                    // -1 marks a form with no existing data item; the id is then left unset on the
                    // new row.
                    if(dataItemId > -1) {
                        dataItemRow.set("CONFIG_DATA_ITEM_ID",dataItemId);
                    }
                    dataObject.addRow(dataItemRow);
                    
                    Row fileSyncPairsRow = new Row("FileSyncPairs");
                    // When PAIR_ID is -1 it stays unset, and the mapping and link rows below copy
                    // whatever PAIR_ID the new pair row holds.
                    if(pairId != -1) {
                        fileSyncPairsRow.set("PAIR_ID", pairId);
                    }
                    fileSyncPairsRow.set("SRCFOLDER",dynaForm.get("SOURCE"));
                    fileSyncPairsRow.set("DESTFOLDER",dynaForm.get("DESTINATION"));
                       String maxSize = (String)dynaForm.get("MAX_SIZE");
                    // Example: a MAX_SIZE of "   " trims to "" and is stored as "-1", which
                    // populateDynaForm turns back into "".
                    if(maxSize.trim().equals("")) {   
                         maxSize = "-1";
                    }
                    fileSyncPairsRow.set("MAXFILESIZE",maxSize);
                    fileSyncPairsRow.set("FILESIZEUNIT",(Integer)dynaForm.get("MAX_SIZE_UNIT"));
                    fileSyncPairsRow.set("EXCLUDEFILES",dynaForm.get("EXCLUDE_FILES"));
                    fileSyncPairsRow.set("INCLUDEHIDDENFILES",dynaForm.get("HIDDEN_FILE"));
                    fileSyncPairsRow.set("INCLUDESUBFOLDERS",dynaForm.get("SUBFOLDER"));
                    
                    dataObject.addRow(fileSyncPairsRow);
                    Long credId = (Long)dynaForm.get("CREDENTIAL_ID");
                    // A credential id of -1 means no credential, so no mapping row is written for
                    // this pair.
                    if(credId != -1) {
                    Row filePairsCredMappingRow = new Row("FilePairsCredMapping");
                    filePairsCredMappingRow.set("CREDENTIAL_ID",credId);
                    filePairsCredMappingRow.set("PAIR_ID", fileSyncPairsRow.get("PAIR_ID"));
                    dataObject.addRow(filePairsCredMappingRow);
                    }
                    // Ties this form's data item to its folder pair, which is how populateDynaForm
                    // later finds CONFIG_DATA_ITEM_ID from a PAIR_ID.
                    Row fileBackupConfigRow = new Row("FileBackupConfig");
                    fileBackupConfigRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    fileBackupConfigRow.set("PAIR_ID", fileSyncPairsRow.get("PAIR_ID"));
                    dataObject.addRow(fileBackupConfigRow);
                    
                    }
          
            return dataObject;
        } catch (Exception e) {
            out.log(Level.WARNING, "Caught exception while constructing DO for FileBackup Configuration.", e);
            throw new SyMException(1001, e);
        }   
    }
    /**
     * No checks across forms; any set of forms is accepted.
     */
    public boolean validateBean(DynaActionForm[] dynaActionForm) { 
        
        return true;
    }  
    /**
     * Returns one message for the first empty folder found, checking SOURCE before DESTINATION;
     * returns null when valid or when an exception occurs.
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector validationDetails = new Vector();
        try {
            // Only an exactly empty string fails here, so a source of only spaces passes.
            if (((String) dynaForm.get("SOURCE")).equals("")) {
                validationDetails.add(I18N.getMsg("dc.db.agent.config.ff.invalid_input", new Object[0]));
                out.log(Level.INFO, className+"source folder empty in File Backup FormBean...");
                return validationDetails;
            }
            if (((String) dynaForm.get("DESTINATION")).equals("")) {
                validationDetails.add(I18N.getMsg("dc.db.agent.config.ff.invalid_input", new Object[0]));
                out.log(Level.INFO, className+"Destination folder empty in File Backup FormBean...");
                return validationDetails;
            }
            return null;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
            return null;
        }
    }

    /**
     * The array length comes from the FileSyncPairs row count and the forms are filled in iterator
     * order.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject,
            DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        try {
            int size = dataObject.size("FileSyncPairs");
            // A negative count is clamped to zero so the array can still be created.
            if(size < 0){
                  size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            size = 0;
            Iterator iterator = dataObject.getRows("FileSyncPairs");
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                Row filePairRow = (Row) iterator.next();  
                dynaForm.set("SOURCE", (String)filePairRow.get("SRCFOLDER"));
                dynaForm.set("DESTINATION", (String)filePairRow.get("DESTFOLDER"));
                dynaForm.set("EXCLUDE_FILES", (String)filePairRow.get("EXCLUDEFILES"));
                // Reverses the "-1" stored for a blank size, so an unlimited size shows as an
                // empty field.
                String maxSize = filePairRow.get("MAXFILESIZE").toString();
                if(maxSize.equals("-1")){
                   maxSize = "";
                }
                dynaForm.set("MAX_SIZE", maxSize);
                dynaForm.set("MAX_SIZE_UNIT", (Integer)filePairRow.get("FILESIZEUNIT"));
                dynaForm.set("EXCLUDE_FILES", (String)filePairRow.get("EXCLUDEFILES"));
                dynaForm.set("HIDDEN_FILE", (Boolean)filePairRow.get("INCLUDEHIDDENFILES"));
                dynaForm.set("SUBFOLDER", (Boolean)filePairRow.get("INCLUDESUBFOLDERS"));
                Long pairId = (Long)filePairRow.get("PAIR_ID");
                dynaForm.set("PAIR_ID", pairId);
                Row backupConfigRow = new Row("FileBackupConfig");
                // Finds the link row whose PAIR_ID equals this pair's; when none exists
                // CONFIG_DATA_ITEM_ID keeps the form's initial value.
                Column col = Column.getColumn("FileBackupConfig", "PAIR_ID");
                Criteria crity = new Criteria(col, pairId, QueryConstants.EQUAL);
                backupConfigRow =dataObject.getRow("FileBackupConfig",crity);
                if(backupConfigRow != null){
                    dynaForm.set("CONFIG_DATA_ITEM_ID", (Long)backupConfigRow.get("CONFIG_DATA_ITEM_ID"));
                }
                // Looks up the credential mapping using a row that carries only PAIR_ID; when
                // found, both the id and its display name from SYMConfigUtil are set on the form.
                Row credRow = new Row("FilePairsCredMapping");
                credRow.set("PAIR_ID",pairId);
                credRow = dataObject.getRow("FilePairsCredMapping",credRow);
                if(credRow != null){
                    Long credId = (Long)credRow.get("CREDENTIAL_ID");
                    dynaForm.set("CREDENTIAL_ID", credId);
                    dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credId));
                }
                multiFormBean[size++]=dynaForm;
            }     
            return multiFormBean;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught Exception while populating DO for Install certificate Configuration.", ex);
            throw new SyMException(1001, ex);
        }
        }

    /**
     * Properties is a Hashtable, so each value read here must be non-null; non-string values are
     * stored through toString.
     */
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        Properties props = new Properties();
        props.put("SOURCE", dynaForm.get("SOURCE").toString());
        props.put("DESTINATION", (String) dynaForm.get("DESTINATION"));
        props.put("CREDENTIAL_ID", dynaForm.get("CREDENTIAL_ID").toString());
        props.put("MAX_SIZE", (String) dynaForm.get("MAX_SIZE"));
        props.put("MAX_SIZE_UNIT", dynaForm.get("MAX_SIZE_UNIT").toString());
        props.put("EXCLUDE_FILES",(String) dynaForm.get("EXCLUDE_FILES") );
        props.put("HIDDEN_FILE", dynaForm.get("HIDDEN_FILE").toString());
        props.put("SUBFOLDER", dynaForm.get("SUBFOLDER").toString());
        return props;
    }

}
