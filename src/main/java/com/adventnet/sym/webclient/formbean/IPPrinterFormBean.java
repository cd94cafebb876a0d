/*
 * Converts IP printer configuration forms into persistence rows and back again. getDataObject
 * walks the submitted forms in order. For each one it adds a ConfigDataItem row and an
 * IPPrinterConfig row. When the printer operation is 1 it also adds an IPPrinterConfigExtn row,
 * driver package rows and credential rows, all keyed by the item's CONFIG_DATA_ITEM_ID.
 * populateDynaForm rebuilds one form per IPPrinterConfig row by looking up the related rows by
 * that same key, while validateBean and getBeanProps work on a single form; the only shared state
 * is the static logger.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Holds no instance fields of its own, so each method works only on the forms and DataObject
 * passed to it.
 */
public class IPPrinterFormBean extends DefaultFormBean {


    /**
     * One logger shared by every instance; password text is never passed to it, only user names
     * and other field values.
     */
    private static Logger out = Logger.getLogger(IPPrinterFormBean.class.getName());

    /**
     * The bean is its own form, so no fields are set up here and the form's declared defaults stay
     * in force.
     */
    @Override
    public DynaActionForm initializeBean() {
        return this;
    }

    /**
     * Precondition: dataObject already holds a ConfigData row. Each form's array index becomes its
     * EXECUTION_ORDER, and multipleConfigForm is read only for SAVE_COLLNAS_TEMPLATE. An empty
     * array adds no rows and returns dataObject as passed in.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        //Populating IPPrinterConfig,IPPrinterConfigExtn and ConfigDataItemCredMapping rows in a dataObject and returning it.
        DynaActionForm ipPrinterForm = null;
        for (int i = 0; i < dynaActionForm.length; i++) {
            ipPrinterForm = dynaActionForm[i];
            try {
                // A value of -1 leaves CONFIG_DATA_ITEM_ID unset on the new row; every dependent
                // row below copies whatever configDataItemRow.get then returns, so all rows of one
                // item share the same key.
                long configDataItemId = (Long) ipPrinterForm.get("CONFIG_DATA_ITEM_ID");
                //Getting ConfigData Row to get CONFIG_DATA_ID.

                Row configDataRow = dataObject.getRow("ConfigData");
                // If the DataObject has no ConfigData row, configDataRow is null and this call
                // fails before any row for this form is added.
                Object configDataID = configDataRow.get("CONFIG_DATA_ID");
                out.log(Level.INFO, "Constructing\tconfig DO for configData with ID {0}", new Object[]{configDataID});

                //Construct ConfigDataItem Row and adding it to dataObject.
                Row configDataItemRow = new Row("ConfigDataItem");
                if (configDataItemId != -1) {
                    configDataItemRow.set("CONFIG_DATA_ITEM_ID", configDataItemId);
                }
                configDataItemRow.set("CONFIG_DATA_ID", configDataID);
                // The position in the submitted array fixes the order; for example, the third form
                // gets EXECUTION_ORDER 2.
                configDataItemRow.set("EXECUTION_ORDER", i);
                dataObject.addRow(configDataItemRow);

                //Construct IPPrinterConfig Row
                Row ipPrinterRow = new Row("IPPrinterConfig");
                ipPrinterRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));

                String printerDispName = (String) ipPrinterForm.get("PRINTER_DISP_NAME");
                // A null or empty display name is stored as "--" rather than left blank.
                if (printerDispName != null && !printerDispName.isEmpty()) {
                    ipPrinterRow.set("PRINTER_DISP_NAME", printerDispName);
                } else {
                    ipPrinterRow.set("PRINTER_DISP_NAME", "--");
                }
                ipPrinterRow.set("DEL_ALL_PRINTER_CONN", ipPrinterForm.get("DEL_ALL_PRINTER_CONN"));

                int operation = (Integer) ipPrinterForm.get("PRINTER_OPERATION");
                ipPrinterRow.set("PRINTER_OPERATION", operation);

                // Only operation 1 writes extension, driver and credential rows; any other
                // operation stores just the ConfigDataItem and IPPrinterConfig rows.
                if (operation == 1) {

                    Row ipPrinterExtn = new Row("IPPrinterConfigExtn");
                    ipPrinterExtn.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    ipPrinterExtn.set("SET_AS_DEFAULT", ipPrinterForm.get("SET_AS_DEFAULT"));
                    ipPrinterExtn.set("DNS_OR_IP_OF_PRINTER", ipPrinterForm.get("DNS_OR_IP_OF_PRINTER"));
                    ipPrinterExtn.set("PROTOCOL_NAME", ipPrinterForm.get("PROTOCOL_NAME"));
                    ipPrinterExtn.set("PORT_NUMBER", ipPrinterForm.get("PORT_NUMBER"));
                    ipPrinterExtn.set("PORT_NAME", ipPrinterForm.get("PORT_NAME"));

                    ipPrinterExtn.set("OVERWRITE", ipPrinterForm.get("OVERWRITE"));
                    // The stored operation is replaced by the driver file location type
                    operation = (Integer) ipPrinterForm.get("FILE_LOCATION_TYPE");
                    // The round trip for this mapping is in populateDynaForm: a form with
                    // operation 1 and location type 3 is stored as 3 and read back as operation 1
                    // with FILE_LOCATION_TYPE 3.
                    ipPrinterRow.set("PRINTER_OPERATION", operation);

                    // Location type 1 keeps a shared driver path, 3 builds driver package rows
                    // from a local file, and 4 keeps an uploaded driver name; any other value sets
                    // none of these columns.
                    if (operation == 1) {
                        ipPrinterExtn.set("SHARED_DRIVER_PATH", ipPrinterForm.get("SHARED_DRIVER_PATH"));
                    } else if(operation == 3) {
                        Row driverPkgdetRow = new Row("DriverPkgDetails");
                        FormFile fileItem = null;
                        // When the template flag is true no file is fetched, so fileItem stays
                        // null and len stays 0, which forces the existing-path branch below.
                        Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
                        if(!isUserDefTemplate){
                            try {
                                fileItem = (FormFile) ipPrinterForm.get("LOCAL_FILE");
                                if (fileItem == null) {
                                    // Fallback lookup by indexed property name; for example, the
                                    // form at index 2 is looked up as "IP_PRINTER[2].LOCAL_FILE".
                                    fileItem = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(ipPrinterForm, null, "IP_PRINTER["+i+"].LOCAL_FILE");
                                }
                            } catch(Exception ex) {
                                out.log(Level.WARNING, "Caught exception while getting FormFile.", ex);
                                // Any failure while fetching the upload aborts the whole method
                                // with error code 1001, so rows added for earlier forms are
                                // returned to no one.
                                throw new SyMException(1001, ex);
                            }
                        }
                        String filename = ipPrinterForm.get("LOCAL_FILE_NAME").toString();
                        int len = 0;
                        if(fileItem != null)
                            len = fileItem.getFileSize();
                        // An empty LOCAL_FILE_NAME adds no DriverPkgDetails or DriverPkgInfDetails
                        // rows, but the extension row is still added further down.
                        if(!filename.equals("")){
                            driverPkgdetRow.set("CONFIG_DATA_ITEM_ID",configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                            // A length of 0 means no upload or an empty one, so the file already
                            // kept under LOCAL_FILE_LOCATION is reused. For example, "5/7/9" plus
                            // "drv.zip" gives "5/7/9/drv.zip", the same layout populateDynaForm
                            // builds.
                            if(len == 0) {
                                String driverFilePath = ipPrinterForm.get("LOCAL_FILE_LOCATION").toString() + File.separator + filename;
                                // Rejects absolute paths and any ".." segment, so the stored
                                // driver path must stay relative.
                                if (!isRelativeToBase(driverFilePath)) {
                                    out.log(Level.WARNING, "Invalid driver file path : {0}", new Object[]{driverFilePath});
                                    throw new SyMException(1001, "Invalid driver file path", null);
                                }
                                driverPkgdetRow.set("DRIVER_FILE_NAME", driverFilePath);
                            } else {
                                // A non-empty upload is copied into a fresh temporary directory
                                // and the full copied path is stored; the value is null if the
                                // copy reports failure.
                                driverPkgdetRow.set("DRIVER_FILE_NAME", getLocalFilePath(fileItem));
                            }

                            String selectedinfpath = ipPrinterForm.get("INF_PATH").toString();
                            driverPkgdetRow.set("SELECTED_INF_PATH", selectedinfpath);

                            // A selected INF path of "--" forces DRIVER_NAME to "--"; otherwise a
                            // blank driver name also becomes "--".
                            if(selectedinfpath.equals("--")){
                                driverPkgdetRow.set("DRIVER_NAME", "--");
                            }
                            else {
                            if(ipPrinterForm.get("DRIVER_NAME").toString().trim().isEmpty())
                                driverPkgdetRow.set("DRIVER_NAME", "--");
                            else
                                driverPkgdetRow.set("DRIVER_NAME",ipPrinterForm.get("DRIVER_NAME") );
                            }
                            String infpaths = ipPrinterForm.get("INF_PATHS").toString();
                            // INF_PATHS is colon-separated, and split drops trailing empty parts,
                            // so "a.inf:b.inf:", as populateDynaForm builds it, yields two rows.
                            // An empty string still yields one row, with an empty INF_PATH.
                            String infpath[] = infpaths.split(":");
                            for(int infpathIndex=0;infpathIndex<infpath.length;infpathIndex++){
                                Row driverPkginfpath = new Row("DriverPkgInfDetails");
                                driverPkginfpath.set("CONFIG_DATA_ITEM_ID",configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                driverPkginfpath.set("INF_PATH", infpath[infpathIndex]);
                                dataObject.addRow(driverPkginfpath);
                            }
                            dataObject.addRow(driverPkgdetRow);
                        }
                        if(!filename.equals("")){
                            // The temporary upload is deleted only after getLocalFilePath has
                            // copied it, and only when a file name was given and the upload was
                            // non-empty.
                            if(len != 0) {
                                
                            DCActionsUtil.deleteTempFileIfExist(fileItem);
                            }
                        }

                    } else if(operation == 4) {
                        // Location type 4 keeps the uploaded driver's name in the extension row's
                        // DRIVER_NAME column, which populateDynaForm reads back as
                        // UPLOADED_DRIVER.
                        ipPrinterExtn.set("DRIVER_NAME", ipPrinterForm.get("UPLOADED_DRIVER"));
                    }
                    
                    // Added for every operation-1 item, whatever the location type.
                    dataObject.addRow(ipPrinterExtn);

                    out.log(Level.FINEST, "IPPrinterConfigExtn Row constructed...");

                    //Construct either a ConfigDataItemCredMapping Row for a stored credential or a ConfigDataItemCred Row for a user name and password.
                    if ((Long) ipPrinterForm.get("CREDENTIAL_ID") != -1) {
                        // A CREDENTIAL_ID other than -1 wins over any user name typed on the form,
                        // and only the mapping row is written.
                        Long credential_id = (Long) ipPrinterForm.get("CREDENTIAL_ID");
                        Row configDataItemCredMappingRow = new Row("ConfigDataItemCredMapping");
                        configDataItemCredMappingRow.set("CONFIG_DATA_ITEM_ID", ipPrinterExtn.get("CONFIG_DATA_ITEM_ID"));
                        configDataItemCredMappingRow.set("CREDENTIAL_ID", credential_id);
                        dataObject.addRow(configDataItemCredMappingRow);
                    }
                    else if (!((String) ipPrinterForm.get("USER_NAME")).equals("") && !((String) ipPrinterForm.get("USER_NAME")).equals("--")) {
                        // Reached only when CREDENTIAL_ID is -1 and USER_NAME is neither empty nor
                        // "--"; with neither of these, no credential row is written for the item.
                        Row configDataItemCredRow = new Row("ConfigDataItemCred");
                        configDataItemCredRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        configDataItemCredRow.set("USER_NAME", (String) ipPrinterForm.get("USER_NAME"));
                        // The stored type is always 8, matching the encrypt call below, whatever
                        // type the previous value used.
                        configDataItemCredRow.set("ENC_TYPE", 8);

                        String password = (String) ipPrinterForm.get("PASSWORD");
                        String encrypPassword = (String) ipPrinterForm.get("TEMPORARY_VALUE");
                        Integer encType = (Integer) ipPrinterForm.get("IP_ENC_TYPE");
                        Boolean isPasswordModified = (Boolean) ipPrinterForm.get("ISPASSWORDMODIFIED");
                        // When the password was not edited, the PASSWORD field is ignored and the
                        // earlier value is recovered from TEMPORARY_VALUE. It is decoded with
                        // Encoder.convertFromBase for any IP_ENC_TYPE other than 8, and with the
                        // crypto API for 8.
                        if (!isPasswordModified) {
                            try {
                                if (encType.intValue() != 8) {
                                    password = Encoder.convertFromBase(encrypPassword);
                                } else {
                                    password = ApiFactoryProvider.getCryptoAPI().decrypt(encrypPassword, 8);
                                }
                            } catch (Exception ex) {
                                out.log(Level.WARNING, "Exception while decrypting the password :", ex);
                                // A decoding failure aborts the whole method, unlike an encryption
                                // failure below, which is only logged.
                                throw new SyMException(1001, "Exception while decrypting the password", ex);
                            }
                        }

                        // An empty or "--" password leaves the PASSWORD column unset. If
                        // encryption throws, the row is still added, without a PASSWORD.
                        if (!password.equals("") && !password.equals("--")) {
                            try {
                                String encryptPwd = ApiFactoryProvider.getCryptoAPI().encrypt(password, 8);
                                configDataItemCredRow.set("PASSWORD", encryptPwd);
                            } catch (Exception ex) {
                                out.log(Level.WARNING, "Exception while encrypting the password :", ex);
                            }
                        }
                        dataObject.addRow(configDataItemCredRow);
                        out.log(Level.FINEST, "ConfigDataItemCred Row constructed...");
                    }
                }

                // Added for every form, after any rows that depend on its CONFIG_DATA_ITEM_ID.
                dataObject.addRow(ipPrinterRow);

            } catch (DataAccessException ex) {
                // Only DataAccessException is wrapped here; a ClassCastException or
                // NullPointerException from a missing or mistyped form field passes through
                // unwrapped.
                out.log(Level.WARNING, "Caught exception while constructing DO for IPPrinter Configuration.", ex);
                throw new SyMException(1001, ex);
            }

        }
        out.log(Level.INFO, "Config DO constructed IPPrinter Configuration...");
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {

        // The dataObject is returned unchanged.
        return dataObject;
    }

    /**
     * Builds one form per IPPrinterConfig row, in the order the DataObject iterates them. Related
     * rows are found with an EQUAL criteria on that row's CONFIG_DATA_ITEM_ID, and every exception
     * is rethrown as error code 1001.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        try {
            Iterator iterator;
            Row row;
            int size = dataObject.size("IPPrinterConfig");
            // A negative count is treated as zero, which gives an empty array.
            if (size < 0) {
                size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            // size is reused as the write index into the array just allocated.
            size = 0;
            iterator = dataObject.getRows("IPPrinterConfig");
            while (iterator.hasNext()) {
                DynaActionForm dynaform = SYMConfigUtil.getDynaActionForm(formName);
                row = (Row) iterator.next();
                Object configDataItemId = row.get("CONFIG_DATA_ITEM_ID");
                int operation = (Integer) row.get("PRINTER_OPERATION");
                // Reverses the mapping in getDataObject: a stored 2 stays operation 2, and any
                // other stored value v becomes operation 1 with FILE_LOCATION_TYPE v.
                if (operation == 2) {
                    dynaform.set("PRINTER_OPERATION", 2);
                } else {
                    dynaform.set("PRINTER_OPERATION", 1);
                    dynaform.set("FILE_LOCATION_TYPE", operation);
                }
                dynaform.set("PRINTER_DISP_NAME", row.get("PRINTER_DISP_NAME"));
                dynaform.set("DEL_ALL_PRINTER_CONN", row.get("DEL_ALL_PRINTER_CONN"));
                dynaform.set("CONFIG_DATA_ITEM_ID", row.get("CONFIG_DATA_ITEM_ID"));
                // Extension values are copied only when the table is present and holds a row for
                // this item; otherwise those fields keep their form defaults.
                if (dataObject.containsTable("IPPrinterConfigExtn")){
                    Criteria criteria = new Criteria(Column.getColumn("IPPrinterConfigExtn", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                    row = dataObject.getRow("IPPrinterConfigExtn", criteria);
                    if(row != null) {
                        dynaform.set("DNS_OR_IP_OF_PRINTER", row.get("DNS_OR_IP_OF_PRINTER"));
                        dynaform.set("PROTOCOL_NAME", row.get("PROTOCOL_NAME"));
                        dynaform.set("PORT_NUMBER", row.get("PORT_NUMBER"));
                        dynaform.set("PORT_NAME", row.get("PORT_NAME"));
                        // operation here is still the stored value, so credentials are read back
                        // only for items stored with value 1.
                        if (operation == 1) {
                            dynaform.set("SHARED_DRIVER_PATH", row.get("SHARED_DRIVER_PATH"));

                            if (dataObject.containsTable("ConfigDataItemCred")) {
                                criteria = new Criteria(Column.getColumn("ConfigDataItemCred", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                                Row configDataItemCredRow = dataObject.getRow("ConfigDataItemCred", criteria);
                                if (operation == 1 && configDataItemCredRow != null ) {
                                    dynaform.set("USER_NAME", configDataItemCredRow.get("USER_NAME"));
                                    dynaform.set("IP_ENC_TYPE", configDataItemCredRow.get("ENC_TYPE"));
                                    String epassword = (String) configDataItemCredRow.get("PASSWORD");
                                    Boolean ispasswordavail = false;
                                    // The stored ciphertext is never decoded into the form.
                                    // convertFromBase serves only as a check that it decodes; the
                                    // text goes into TEMPORARY_VALUE, which getDataObject decodes
                                    // again when the password is left unchanged. A failure aborts
                                    // with error code 1001.
                                    if (!epassword.equals("") && !epassword.equals("--")) {
                                        try {
                                            Encoder.convertFromBase(epassword);
                                            ispasswordavail = true;
                                            dynaform.set("TEMPORARY_VALUE", epassword);
                                            dynaform.set("ISPASSWORDAVAIL", ispasswordavail);
                                        } catch (Exception ex) {
                                            out.log(Level.WARNING, "Exception while decrypting the password :", ex);
                                            throw new SyMException(1001, "Exception while decrypting the password", ex);
                                        }
                                    }
                                }
                            }

                            if (dataObject.containsTable("ConfigDataItemCredMapping")) {
                                Criteria c = new Criteria(Column.getColumn("ConfigDataItemCredMapping", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                                Row configDataItemCredMappingRow = dataObject.getRow("ConfigDataItemCredMapping", c);
                                if (configDataItemCredMappingRow != null) {
                                    // A mapping row marks the form as using a stored credential
                                    // and fills in its display name from SYMConfigUtil.
                                    dynaform.set("USE_CREDENTIALS", 1);
                                    Long credential_id = (Long) configDataItemCredMappingRow.get("CREDENTIAL_ID");
                                    dynaform.set("CREDENTIAL_ID", credential_id);
                                    dynaform.set("CREDENTIAL_NAME",SYMConfigUtil.getCredentialDisplayValue(credential_id));
                                }
                            }
                        } else if (operation == 4) {
                            // Mirror of the write in getDataObject: the extension row's
                            // DRIVER_NAME becomes UPLOADED_DRIVER.
                            dynaform.set("UPLOADED_DRIVER", row.get("DRIVER_NAME"));
                        }

                        dynaform.set("SET_AS_DEFAULT", row.get("SET_AS_DEFAULT"));
                        dynaform.set("OVERWRITE", row.get("OVERWRITE"));
                    }
                }
                // Driver package rows are read for stored value 3 even when the
                // IPPrinterConfigExtn table is absent.
                if(operation == 3){
                    Criteria pkgDetCrt =  new Criteria(Column.getColumn("DriverPkgDetails", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                    row = dataObject.getRow("DriverPkgDetails", pkgDetCrt);
                    if(row != null){
                        dynaform.set("LOCAL_FILE_NAME", row.get("DRIVER_FILE_NAME"));
                        dynaform.set("DRIVER_NAME", row.get("DRIVER_NAME"));
                        String infpath= (String)row.get("SELECTED_INF_PATH");

                        // Keeps only the file name. For example, "drivers/x86/prn.inf" becomes
                        // "prn.inf", and "a\\b\\c.inf" becomes "c.inf". A backslash is searched
                        // for only when no "/" occurs, and with neither separator the index is -1,
                        // so substring(0) keeps the whole string.
                        if(!infpath.equals("--")){
                            int index = infpath.lastIndexOf("/");
                            if(index == -1){
                                index = infpath.lastIndexOf("\\");
                            }
                            infpath = infpath.substring(index+1);
                        }
                        dynaform.set("INF_PATH", infpath);
                        // Requires a CfgDataToCollection row. With collection 5, config 7 and item
                        // 9 the location is "5/7/9" on a "/" separator system, the relative form
                        // that getDataObject's path check accepts.
                        Row cnf2collrow = dataObject.getFirstRow("CfgDataToCollection");
                        String collId = cnf2collrow.get("COLLECTION_ID").toString();
                        String cnfId = cnf2collrow.get("CONFIG_DATA_ID").toString();
                        String cnfDataItemId = row.get("CONFIG_DATA_ITEM_ID").toString();
                        dynaform.set("LOCAL_FILE_LOCATION", collId+File.separator+cnfId+File.separator+cnfDataItemId);
                    }
                    pkgDetCrt =  new Criteria(Column.getColumn("DriverPkgInfDetails", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                    Iterator infpathrows = dataObject.getRows("DriverPkgInfDetails",pkgDetCrt);
                    String infpaths="";
                    while(infpathrows.hasNext()){
                        row = (Row)infpathrows.next();
                        // Joins the INF paths with a trailing colon, for example "a.inf:b.inf:";
                        // when none are found the form keeps its default.
                        infpaths = infpaths+row.get("INF_PATH")+":";
                    }
                    if(!infpaths.isEmpty())
                        dynaform.set("INF_PATHS",infpaths);
                }
                multiFormBean[size] = dynaform;
                size++;
            }
            return multiFormBean;
        } catch (DataAccessException ex) {
            // DataAccessException is caught first; the general handler below wraps everything
            // else, including cast failures on stored columns.
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for File Folder Configuration.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for IP printer.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Returns null when the form is valid, or a one-message vector when the display name is empty
     * and either the operation is 1 or DEL_ALL_PRINTER_CONN is false. An empty name with another
     * operation and the flag set passes. Any exception is logged and gives null, the same result
     * as a valid form.
     */
    @Override
    public Vector validateBean(DynaActionForm ipPrinterForm) {
        Vector errorCodes = new Vector();
        try {

            int value = (Integer) ipPrinterForm.get("PRINTER_OPERATION");
            if(((String) ipPrinterForm.get("PRINTER_DISP_NAME")).equals("")) {
                if(value == 1) {
                    out.log(Level.INFO, "Error in IP Printer FormBean...");
                    errorCodes.add(I18N.getMsg("dc.conf.error.ipaddr_not_empty", new Object[0]));
                    return errorCodes;
                } else {
                    Boolean delPrinterConn = (Boolean) ipPrinterForm.get("DEL_ALL_PRINTER_CONN");
                    if(!delPrinterConn){
                        out.log(Level.INFO, "Error in IP Printer FormBean...");
                        errorCodes.add(I18N.getMsg("dc.conf.error.ipaddr_not_empty", new Object[0]));
                        return errorCodes;
                    }
                }
            }
            out.log(Level.INFO, "Valid IP Printer FormBean...");

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes",ex);
        }

        return null;
    }

    /**
     * Accepts every array of forms without looking at them.
     */
    @Override
    public boolean validateBean(DynaActionForm[] defaultConfigForms) {
        return true;
    }

    /**
     * Flattens the form into string properties. Each field read here must be non-null: toString
     * needs a value, and Properties, being a Hashtable, refuses null values. PASSWORD is copied as
     * the raw form value, while the FINEST logs above leave it out.
     */
    @Override
    public Properties getBeanProps(DynaActionForm ipPrinterForm) {
        Properties props = new Properties();

        out.log(Level.FINEST, "getBeanProps : PRINTER_OPERATION : " + (Integer) ipPrinterForm.get("PRINTER_OPERATION"));
        out.log(Level.FINEST, "getBeanProps : PRINTER_DISP_NAME : " + (String) ipPrinterForm.get("PRINTER_DISP_NAME"));
        out.log(Level.FINEST, "getBeanProps : DNS_OR_IP_OF_PRINTER : " + (String) ipPrinterForm.get("DNS_OR_IP_OF_PRINTER"));
        out.log(Level.FINEST, "getBeanProps : PROTOCOL_NAME : " + (String) ipPrinterForm.get("PROTOCOL_NAME"));
        out.log(Level.FINEST, "getBeanProps : PORT_NUMBER : " + (Integer) ipPrinterForm.get("PORT_NUMBER"));
        out.log(Level.FINEST, "getBeanProps : PORT_NAME : " + (String) ipPrinterForm.get("PORT_NAME"));
        out.log(Level.FINEST, "getBeanProps : SHARED_DRIVER_PATH : " + (String) ipPrinterForm.get("SHARED_DRIVER_PATH"));
        out.log(Level.FINEST, "getBeanProps : SET_AS_DEFAULT : " + (Boolean) ipPrinterForm.get("SET_AS_DEFAULT"));
        out.log(Level.FINEST, "getBeanProps : DEL_ALL_PRINTER_CONN : " + (Boolean) ipPrinterForm.get("DEL_ALL_PRINTER_CONN"));
        out.log(Level.FINEST, "getBeanProps : OVERWRITE : " + (Boolean) ipPrinterForm.get("OVERWRITE"));
        out.log(Level.FINEST, "getBeanProps : USER_NAME : " + (String) ipPrinterForm.get("USER_NAME"));


        props.put("PRINTER_OPERATION", ipPrinterForm.get("PRINTER_OPERATION").toString());
        props.put("PRINTER_DISP_NAME", (String) ipPrinterForm.get("PRINTER_DISP_NAME"));
        props.put("DNS_OR_IP_OF_PRINTER", (String) ipPrinterForm.get("DNS_OR_IP_OF_PRINTER"));
        props.put("PROTOCOL_NAME", (String) ipPrinterForm.get("PROTOCOL_NAME"));
        props.put("PORT_NUMBER", ipPrinterForm.get("PORT_NUMBER").toString());
        props.put("PORT_NAME", (String) ipPrinterForm.get("PORT_NAME"));
        props.put("SHARED_DRIVER_PATH", (String) ipPrinterForm.get("SHARED_DRIVER_PATH"));
        props.put("SET_AS_DEFAULT", ipPrinterForm.get("SET_AS_DEFAULT").toString());
        props.put("DEL_ALL_PRINTER_CONN",ipPrinterForm.get("DEL_ALL_PRINTER_CONN").toString());
        props.put("OVERWRITE", ipPrinterForm.get("OVERWRITE").toString());
        props.put("USER_NAME", (String) ipPrinterForm.get("USER_NAME"));
        props.put("PASSWORD", (String) ipPrinterForm.get("PASSWORD"));
        props.put("ISPASSWORDAVAIL", ipPrinterForm.get("ISPASSWORDAVAIL").toString());
        props.put("ISPASSWORDMODIFIED",ipPrinterForm.get("ISPASSWORDMODIFIED").toString());
        props.put("TEMPORARY_VALUE", ipPrinterForm.get("TEMPORARY_VALUE").toString());
        props.put("FILE_LOCATION_TYPE", ipPrinterForm.get("FILE_LOCATION_TYPE").toString());
        props.put("LOCAL_FILE_NAME", ipPrinterForm.get("LOCAL_FILE_NAME").toString());
        props.put("INF_PATH", ipPrinterForm.get("INF_PATH").toString());
        props.put("DRIVER_NAME", ipPrinterForm.get("DRIVER_NAME").toString());
        props.put("INF_PATHS", ipPrinterForm.get("INF_PATHS").toString());
        props.put("UPLOADED_DRIVER", ipPrinterForm.get("UPLOADED_DRIVER").toString());
        props.put("USE_CREDENTIALS", ipPrinterForm.get("USE_CREDENTIALS").toString());
        props.put("CREDENTIAL_ID", ipPrinterForm.get("CREDENTIAL_ID").toString());
        props.put("CREDENTIAL_NAME",ipPrinterForm.get("CREDENTIAL_NAME").toString());
        props.put("IP_ENC_TYPE",ipPrinterForm.get("IP_ENC_TYPE").toString());
        return props;
    }


    /**
     * Splits on either separator, so "5/7/../x" and "5\\..\\x" are both rejected, as are paths
     * that begin with a separator or that File reports as absolute, such as "C:\\x" on Windows.
     * "5/7/9/drv.zip" is accepted.
     */
    private static boolean isRelativeToBase(String relativePath) {
        if (relativePath.startsWith("/") || relativePath.startsWith("\\") || new File(relativePath).isAbsolute()) {
            return false;
        }
        for (String part : relativePath.split("[/\\\\]")) {
            if (part.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the upload into a new directory named by the current millisecond under the
     * server.home dc-temp folder. It returns that directory plus the upload's file name, or null
     * if FileUploadUtil reports failure. Any exception becomes error code 1001.
     */
    private String getLocalFilePath(FormFile fuItem) throws SyMException {
        String returningPath = null;
        String localFilePath = null;
        try {
            String serverHome = System.getProperty("server.home");
            localFilePath = serverHome + File.separator + "dc-temp";
            String newRep = String.valueOf(System.currentTimeMillis());
            localFilePath = localFilePath + File.separator + newRep;

            FileUploadUtil fileUploadUtil = new FileUploadUtil();
            Boolean status = fileUploadUtil.storeFormFile(fuItem, localFilePath);
            if (status) {
                returningPath = localFilePath + File.separator + fuItem.getFileName();
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while storing driver file :",ex);
            throw new SyMException(1001, "Exception while storing driver file :", ex);
        }
        return returningPath;

    }
}
