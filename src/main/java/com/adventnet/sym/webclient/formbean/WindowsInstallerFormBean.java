/*
 * Maps a Windows installer (MSI or EXE) package configuration between Struts dynamic forms and
 * persistence rows. initializeBean and populateDynaForm fill the form with the package lists and,
 * when editing, with the stored package, user name, credential and options. getDataObject and
 * getModifiedDO turn submitted forms into SWPackageConfig rows and, when a saved credential is
 * chosen, into ConfigDataCredMapping rows. An unchanged password round-trips through the form:
 * populateDynaForm keeps the stored value in TEMPORARY_VALUE with its ENC_TYPE in SD_ENC_TYPE, and
 * getStoredPassword turns it back into plain text so it can be encrypted again with type 8.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.swpackage.SWPackageUtils;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * Overrides the DefaultFormBean hooks, so callers reach this class through those methods. Every
 * failure in the data methods leaves as SyMException 1001 wrapping the cause.
 */
public class WindowsInstallerFormBean extends DefaultFormBean {
    private static Logger out = Logger.getLogger(WindowsInstallerFormBean.class.getName());
    /**
     * Package type codes. They are compared with FILE_TYPE and with SWPackage.PACKAGE_TYPE, and
     * they limit the package lists to these two kinds.
     */
    public static final int MSI_PACKAGE = 1;
    public static final int EXE_PACKAGE = 2;
    /**
     * 
     * This function is used to initialize the form bean.<P>
     * @return DynaActionForm  - One of the attribute of the form set to fetch the package details from SwPackage 
     * @throws SyMException
     */
    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        // The rows of the result are read as names (index 0), ids (index 1) and types (index 2).
        // populateDynaForm fills the same three form fields in the same way.
        String[][] pkgName = getPackNames();
        String[] pkgNames = pkgName[0];
        String[] pkgIds = pkgName[1];
        dynaForm.set("PKG_InventoryFiles", pkgNames);
        dynaForm.set("PKG_Ids", pkgIds);
        dynaForm.set("PKG_TYPES", pkgName[2]);
        out.log(Level.FINEST, "Windows Installer form bean initialized...");
        return dynaForm;
    }

    /**
     * 
     * This function is used to construct the DataObject from the FormBean.<P>
     * @param multipleConfigForm : DynaActionForm
     * @param dynaActionForm : DynaActionForm[], one per ConfigData row
     * @param dataObject : DataObject
     * @return DataObject
     * @throws SyMException
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
        	// count pairs the n-th ConfigData row with dynaActionForm[count]. There must be at
        	// least as many forms as rows, or the index error ends in SyMException 1001.
        	int count = 0;
        	Iterator configDataObj = dataObject.getRows("ConfigData");
        	while(configDataObj.hasNext()) {
            Row row = (Row) configDataObj.next();
            DynaActionForm dynaForm = dynaActionForm[count];
            // Unboxing to int means a null FILE_TYPE throws and is rewrapped by the catch below.
            // fileType is used only for the root path call.
            int fileType = (Integer)dynaForm.get("FILE_TYPE");
            Object configDataID = row.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
            // Each ConfigData row gets its own new SWPackageConfig row, keyed by that row's
            // CONFIG_DATA_ID.
            Row packRow = new Row("SWPackageConfig");
            packRow.set("CONFIG_DATA_ID", configDataID);
            Long packId = (Long) dynaForm.get("PACKAGE_ID");
            Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
            Criteria criteria = new Criteria(column, packId, QueryConstants.EQUAL);
            DataObject swPackDO = SyMUtil.getPersistence().get("SWPackage", criteria);
            packRow.set("PACKAGE_ID", packId);
            packRow.set("PACKAGE_TYPE", dynaForm.get("FILE_TYPE"));
            packRow.set("OPERATION", dynaForm.get("PKG_OPERATION"));
            // Starts as an empty string. It stays that way when a saved credential is chosen, when
            // the user name is blank or "--", or when encryption fails.
            packRow.set("PASSWORD", "");
            // A CREDENTIAL_ID of -1 means no saved credential. Any other id links the
            // configuration to that credential through a mapping row, and the typed user name and
            // password are then not stored.
            if ( ((Long)dynaForm.get("CREDENTIAL_ID")).longValue() != -1L) {
                Long credential_id = (Long) dynaForm.get("CREDENTIAL_ID");
                Row credMappingRow = new Row("ConfigDataCredMapping");
                credMappingRow.set("CONFIG_DATA_ID", configDataID);
                credMappingRow.set("CREDENTIAL_ID", credential_id);
                dataObject.addRow(credMappingRow);
            } else if (!((String) dynaForm.get("USER_NAME")).equals("")  && !((String) dynaForm.get("USER_NAME")).equals("--")) {
                Boolean isValid = (Boolean) dynaForm.get("isUser_NameValid");
                String username = (String) dynaForm.get("USER_NAME");
                if (!isValid) {
                    username = URLDecoder.decode(username, "UTF-8");
                }
                packRow.set("USER_NAME", username);
                // ENC_TYPE 8 is written whenever a user name is stored, even if the password ends
                // up empty. It matches the scheme passed to encrypt below.
                packRow.set("ENC_TYPE", Integer.valueOf(8));
                String password = (String) dynaForm.get("PASSWORD");                
                Boolean isPasswordModified = (Boolean) dynaForm.get("ISPASSWORDMODIFIED");
                // Unchanged password: recover the plain text from the stored value before re-encrypting
                if(!isPasswordModified){
                	password = getStoredPassword(dynaForm);
                }
                // The same "" and "--" guard as for the user name. An encryption failure is only
                // logged, so the row is still added with an empty PASSWORD.
                if (!password.equals("")  && !password.equals("--")) {
                    try {
                        String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                        packRow.set("PASSWORD", cryptPassword);
                    } catch (Exception e) {
                        out.log(Level.WARNING,"Exception while encrypting the password :", e);
                    }
                }
            }
            // COPY_OPTION is copied unchanged here. getModifiedDO instead turns null into 0.
            // INSTALL_OPTION is stored in the PRIVILEGE_OPTION column.
            Integer bCopyOption = (Integer) dynaForm.get("COPY_OPTION");            
            packRow.set("COPY_OPTION", bCopyOption);
            out.log(Level.INFO, "Copy Option : " + bCopyOption);
            Integer installAsOption = (Integer) dynaForm.get("INSTALL_OPTION");            
            packRow.set("PRIVILEGE_OPTION", installAsOption); 
            out.log(Level.INFO, "Install As Option for Adding : " + installAsOption);
            Boolean installSilentOption = (Boolean) dynaForm.get("EXECUTE_SILENT_OPTION");            
            // The column is set to 1 only when the box is ticked and is left unset otherwise.
            // populateDynaForm treats only 1 as ticked.
            if(installSilentOption){
                packRow.set("EXECUTE_SILENT_OPTION", Integer.valueOf("1"));
            }
            packRow.set("CUSTOM_MESSAGE", "--");            
            dataObject.addRow(packRow);

            // The root path is registered only when the flag is the exact string "true" and
            // ROOT_PATH is non-empty. It goes through SWPackageHandler rather than becoming a row
            // in dataObject.
            if(dynaForm.get("isRoot_PathValid")!=null && ((String)dynaForm.get("isRoot_PathValid")).equals("true") && dynaForm.get("ROOT_PATH")!=null && !((String)dynaForm.get("ROOT_PATH")).equals("")){
                String rootPath = (String)dynaForm.get("ROOT_PATH");
                Long customerId = (Long)dynaForm.get("CUSTOMER_ID");
                new SWPackageHandler().addRootPathToPackage(packId, customerId, rootPath,fileType);
            }
        	
            // Advances with each ConfigData row so that the next row reads the next form.
            count++;
        }
            SyMLogger.debug(out, "WindowsInstallerFormBean", "getDataObject", "SWPackageConfig Row constructed..." + dataObject);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        }
        return dataObject;
    }

    /**
     * The plain text of the stored password that the form carries in TEMPORARY_VALUE: decrypted
     * when SD_ENC_TYPE is 8, Base-decoded for any other type.
     */
    private static String getStoredPassword(DynaActionForm dynaForm) {
        String oldPassword = (String) dynaForm.get("TEMPORARY_VALUE");
        Integer oldEncType = (Integer) dynaForm.get("SD_ENC_TYPE");
        // For example, SD_ENC_TYPE 8 goes to the crypto API's decrypt, while 0 or any other value
        // goes to convertFromBase. SD_ENC_TYPE is unboxed, so it must be set. Callers encrypt the
        // result again with type 8, so a stored value of another type is saved back as type 8.
        if (oldEncType.intValue() != 8) {
            return Encoder.convertFromBase(oldPassword);
        }
        return ApiFactoryProvider.getCryptoAPI().decrypt(oldPassword, Integer.valueOf(8));
    }

    /**
     * 
     * This function is used to modify the DataObject from the FormBean.<P> 
     * @param multipleConfigForm : DynaActionForm
     * @param dynaActionForm : DynaActionForm[], only the first one is used
     * @param dataObject : DataObject
     * @return DataObject
     * @throws SyMException
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        out.log(Level.INFO,"getModifiedDO function called ...!\n\n\n");
        // The value written to COPY_OPTION when copying is off.
        final Integer setFalse = 0;
        boolean update = false;
        // Only one configuration is edited. The first form supplies every value, and any other
        // forms are ignored.
        DynaActionForm dynaForm = dynaActionForm[0];
        String filePath = null;
        try {
            // The existing SWPackageConfig row in dataObject is edited in place rather than
            // replaced.
            Row packRow = dataObject.getFirstRow("SWPackageConfig"); // No i18n
            int fileType = (Integer) dynaForm.get("FILE_TYPE");
            out.log(Level.INFO , " In getModifiedDO function fileType\t:\t"+fileType);
            Criteria criteria;
            // The package is found by name, not by id. MSI uses MSI_NAME, and any other FILE_TYPE
            // uses EXE_NAME. If several packages share a name, getFirstValue takes the first one
            // found.
            if (fileType == MSI_PACKAGE) {
                Column column = Column.getColumn("SWPackage", "PACKAGE_NAME");
                criteria = new Criteria(column, dynaForm.get("MSI_NAME"), QueryConstants.EQUAL);
            } else {
                Column column = Column.getColumn("SWPackage", "PACKAGE_NAME");
            criteria = new Criteria(column, dynaForm.get("EXE_NAME"), QueryConstants.EQUAL);
            }
            out.log(Level.INFO , " In getModifiedDO function criteria\t:\t"+criteria);
            DataObject swPackDO = SyMUtil.getPersistence().get("SWPackage", criteria);
            packRow.set("PACKAGE_ID", swPackDO.getFirstValue("SWPackage", "PACKAGE_ID"));
            out.log(Level.INFO , " After modifying the Configuration PACKAGE ID \t:\t"+packRow.get("PACKAGE_ID"));
            packRow.set("OPERATION", dynaForm.get("PKG_OPERATION"));
            String userName = (String) dynaForm.get("USER_NAME");
            // Comparing with Boolean.FALSE treats a missing flag as valid, so no decoding happens.
            // getDataObject instead unboxes the flag.
            if (Boolean.FALSE.equals(dynaForm.get("isUser_NameValid"))) {
                userName = URLDecoder.decode(userName, "UTF-8");
            }
            packRow.set("USER_NAME", userName);
            // Cleared before the branches, so choosing a credential or leaving the user name blank
            // removes any stored password on save.
            packRow.set("PASSWORD","");
            // Looks up an existing mapping row for this CONFIG_DATA_ID, using a pattern row. It
            // updates that row if found and adds a new one otherwise, so at most one mapping row
            // is touched per call.
            if ( ((Long)dynaForm.get("CREDENTIAL_ID")).longValue() != -1L) {
                Row cfgDtataRow = dataObject.getFirstRow("ConfigData");
                Long credential_id = (Long) dynaForm.get("CREDENTIAL_ID");
                Row credMappingRow = new Row("ConfigDataCredMapping");
                credMappingRow.set("CONFIG_DATA_ID", cfgDtataRow.get("CONFIG_DATA_ID"));
                Row credRow = dataObject.getRow("ConfigDataCredMapping", credMappingRow);
                if (credRow != null) { 
                    credRow.set("CREDENTIAL_ID", credential_id);
                    dataObject.updateRow(credRow);
                } else {
                    credMappingRow.set("CREDENTIAL_ID", credential_id);
                    dataObject.addRow(credMappingRow);
                }                
            } else if (!((String) dynaForm.get("USER_NAME")).equals("")  && !((String) dynaForm.get("USER_NAME")).equals("--")) {
                String password = (String) dynaForm.get("PASSWORD");
                Boolean isPasswordModified = (Boolean) dynaForm.get("ISPASSWORDMODIFIED");
                String oldPassword = (String) dynaForm.get("TEMPORARY_VALUE");
                // The stored value is recovered only when TEMPORARY_VALUE is non-empty. Otherwise
                // the submitted PASSWORD is used even if it was not modified.
                if (!isPasswordModified && oldPassword != null && !oldPassword.equals("")) {
                    password = getStoredPassword(dynaForm);
                }
                if (!password.equals("")  && !password.equals("--")) {
                    try {
                        String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                        packRow.set("PASSWORD", cryptPassword);
                        // Unlike getDataObject, ENC_TYPE is set only when encryption succeeds.
                        packRow.set("ENC_TYPE", Integer.valueOf(8));
                        out.log(Level.INFO,"After modifying the Configuration USER_NAME \t:\t"+packRow.get("USER_NAME")+"\n");
                        } catch (Exception e) {
                        out.log(Level.WARNING,"Exception while encrypting the password :", e);
                    }
                }
            }
            
            Integer bCopyOption = (Integer)dynaForm.get("COPY_OPTION");
            // Any non-null, non-zero value is kept, and null or 0 is stored as 0. For example, 2
            // gives 2 and null gives 0.
            if (bCopyOption != null && !setFalse.equals(bCopyOption)){
                packRow.set("COPY_OPTION", bCopyOption);
                out.log(Level.INFO,"After modifying the Configuration COPY OPTION enabled\n");
            } else {
                packRow.set("COPY_OPTION", setFalse);
                out.log(Level.INFO,"After modifying the Configuration COPY OPTION disbled \n");
            }
	    out.log(Level.INFO,"After modifying the Configuration EXECUTION_OPTION \t:\t"+packRow.get("EXECUTION_OPTION"));
            // Records the edit in dataObject, which is then returned to the caller.
            dataObject.updateRow(packRow);
            return dataObject;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Windows Installer.", exp);
            throw new SyMException(1001, exp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught RemoteException while modifying DO for Windows Installer.", exp);
            throw new SyMException(1001, exp);
        }
    }   

    /**
     * Asks only for the MSI and EXE types, so other package kinds never reach the form lists.
     */
    private String[][] getPackNames() throws SyMException{
        try {
            return SWPackageUtils.getPackNames(Arrays.asList(MSI_PACKAGE, EXE_PACKAGE));
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught RemoteException while initializing msi Form for Windows Installer.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * 
     * This function is used to populate the DynaActionForm for editing a WindowsInstaller Configuration (MSI).<P>
     * @param dataObject : DataObject
     * @param multipleConfigForm : DynaActionForm
     * @return DynaActionForm[]
     * @throws SyMException
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
    	// Holds exactly one form, because one stored configuration is edited at a time.
    	// getModifiedDO reads index 0 back.
    	DynaActionForm[] multiFormBean = new DynaActionForm[1];
        try {
            // Holds the stored configuration's column values keyed by column name, such as
            // PACKAGE_ID, OPERATION, USER_NAME and PASSWORD.
            Hashtable beanProps = SYMConfigUtil.getNonRegistryConfigProps(dataObject);
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("WINDOWS_INSTALLER");
            Long pkgId = (Long) beanProps.get("PACKAGE_ID");
            out.log(Level.INFO , "PACKAGE ID \t:\t"+pkgId);
            Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
            Criteria criteria = new Criteria(column, beanProps.get("PACKAGE_ID"), QueryConstants.EQUAL);
            DataObject swPackDO = SyMUtil.getPersistence().get("SWPackage", criteria);
            // The package fields are filled only if the package row still exists. Otherwise
            // FILE_TYPE, PKG_NAME and PKG_OPERATION keep the defaults of the new form.
            if (!swPackDO.isEmpty() && swPackDO.containsTable("SWPackage")) {
                int installerType = ((Integer) swPackDO.getFirstValue("SWPackage", "PACKAGE_TYPE")).intValue();
                dynaForm.set("FILE_TYPE", swPackDO.getFirstValue("SWPackage", "PACKAGE_TYPE"));
                out.log(Level.INFO , "While populating the Configuration PACKAGE_TYPE \t:\t"+dynaForm.get("FILE_TYPE"));
                dynaForm.set("PKG_NAME", swPackDO.getFirstValue("SWPackage", "PACKAGE_NAME"));
                dynaForm.set("PKG_OPERATION", beanProps.get("OPERATION"));
                out.log(Level.INFO , "while populating the Configuration PACKAGE_NAME \t:\t"+beanProps.get("PACKAGE_NAME"));
            }
            out.log(Level.INFO , "While populating the Configuration OPERATION \t:\t"+beanProps.get("OPERATION"));
            Integer installOption = (Integer)beanProps.get("PRIVILEGE_OPTION");
            // Defaults to false and becomes true only for a stored 1, the value getDataObject
            // writes.
            dynaForm.set("EXECUTE_SILENT_OPTION",Boolean.FALSE);
            if(((Integer)beanProps.get("EXECUTE_SILENT_OPTION")).intValue()==1){
            	dynaForm.set("EXECUTE_SILENT_OPTION",Boolean.TRUE);
            }
            boolean isRunAsRequired = SWPackageHandler.getInstance().checkPkgRequiresRunAs(pkgId);
            dynaForm.set("IS_RUNAS_REQUIRED_PKG", Boolean.valueOf(isRunAsRequired));
            String userName = (String) beanProps.get("USER_NAME");
            Long credId = (Long) beanProps.get("CREDENTIAL_ID");
            // A stored user name takes priority over a credential id, and "" or "--" count as
            // none. The name is URL-encoded for the form, for example "\" becomes "%5C", and the
            // save path decodes it when isUser_NameValid is false.
            if (!userName.equals("") && !userName.equals("--")) {
                dynaForm.set("USER_NAME", URLEncoder.encode(userName));
                String cryptPassword = (String)beanProps.get("PASSWORD");
                Boolean isPasswordAvail = Boolean.FALSE;
                // The stored password is never shown. It is kept in TEMPORARY_VALUE, with its
                // scheme in SD_ENC_TYPE, so getStoredPassword can recover it if the user leaves it
                // unchanged.
                if (!cryptPassword.equals("") && !cryptPassword.equals("--")) {
                    try {
                        // Decoding only verifies that the stored password is readable
                        Encoder.convertFromBase(cryptPassword);
                        isPasswordAvail = Boolean.TRUE;
                        dynaForm.set("ISPASSWORDAVAIL", isPasswordAvail);
                        dynaForm.set("TEMPORARY_VALUE", cryptPassword);
                        dynaForm.set("SD_ENC_TYPE", beanProps.get("ENC_TYPE"));
                    } catch (Exception e) {
                        out.log(Level.WARNING,"Exception while decrypting the password :", e);
                        // Thrown inside the outer try, so the outer catch wraps it again in
                        // another SyMException 1001.
                        throw new SyMException(1001, "Exception while decrypting the password", e);
                    }
                }
                // A stored user name forces INSTALL_OPTION to 1, whatever PRIVILEGE_OPTION holds.
                installOption = Integer.valueOf( 1 );
            } else if ( credId!=null && credId.longValue() != -1L) {
                dynaForm.set("USE_CREDENTIALS", 1);
                dynaForm.set("CREDENTIAL_ID", credId);
                dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credId));
            } else {
                out.log(Level.INFO , "while populating the Configuration user name is empty" );
            }
            String[][] pkgName = getPackNames();
            String[] pkgNames = pkgName[0];
            String[] pkgIds = pkgName[1];
            dynaForm.set("PKG_InventoryFiles", pkgNames);
            dynaForm.set("PKG_Ids", pkgIds);
            dynaForm.set("PKG_TYPES", pkgName[2]);
            dynaForm.set("PACKAGE_ID", beanProps.get("PACKAGE_ID"));
            
            // A comma-separated list of EXE package names with no uninstall command. It is empty
            // when there are none or when the query fails.
            String noUninstall = getNoUninstallConfList();
            dynaForm.set("NO_UNINSTALL_CONF", noUninstall);
            
            Integer iCopyOption = (Integer)beanProps.get("COPY_OPTION");
            dynaForm.set("COPY_OPTION", iCopyOption);
            out.log(Level.INFO, "Copy option set :" + iCopyOption);

            // The stored PRIVILEGE_OPTION, unless it was forced to 1 above for a stored user name.
            dynaForm.set("INSTALL_OPTION", installOption);
            multiFormBean[0] = dynaForm;
            out.log(Level.INFO, "Populated Windows Installer FormBean...");
            return multiFormBean;
        } catch (Exception Ex) {
            out.log(Level.WARNING, "Error While Populating form bean...!",Ex);
            throw new SyMException(1001, Ex);
        }
    }
    /**
     * 
     * This function is used to validate the Bean.<P>
     * @param dynaForm : DynaActionForm
     * @return Vector of error messages, or null when the bean is valid
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        // Returns a vector with a single message for the first failed check, and null when the
        // bean passes. The completeness check runs first, so an incomplete package reports only
        // that message.
        Vector errorCodes = new Vector();
        try {
            String pkgName = (String) dynaForm.get("PKG_NAME");
            Boolean isIncomplete = (Boolean) dynaForm.get("IS_INCOMPLETE");
            // A missing IS_INCOMPLETE is treated as complete.
            if(isIncomplete != null && isIncomplete) {
                out.log(Level.INFO, "Package is not complete...");
                errorCodes.add(I18N.getMsg("dc.conf.error.pack_not_complete", new Object[]{}));
                return errorCodes;
            } 
            if (pkgName == null || pkgName.equals("")) {
                out.log(Level.INFO, "Error in Windows Installer FormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.win_inst_not_empty", new Object[]{}));
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Windows Installer FormBean...");
        } catch(Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        return null;

    }
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
    	return true;
    }
    
    // Comma separated names of EXE packages that have no uninstall command configured
    private String getNoUninstallConfList() {
    	String result = "";
    	try {
    	// c1 to c3 match an uninstall command that is empty, null or "--". These are combined with
    	// OR and then joined by AND to "package type is EXE".
    	Criteria c1 = new Criteria(Column.getColumn("SWPackageUninstall", "UNINSTALL_CMD"), 
    						"", QueryConstants.EQUAL);
    	Criteria c2 = new Criteria(Column.getColumn("SWPackageUninstall", "UNINSTALL_CMD"), 
    						   null, QueryConstants.EQUAL);
    	Criteria c3 = new Criteria(Column.getColumn("SWPackageUninstall", "UNINSTALL_CMD"), 
    						   "--", QueryConstants.EQUAL);
    	
    	Criteria c = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), 
    							Integer.valueOf(EXE_PACKAGE), QueryConstants.EQUAL);
    	Criteria criteria = c.and(c1.or(c2.or(c3)));
    	
    	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackage"));
        // A left join keeps each SWPackage row in the query even when it has no SWPackageUninstall
        // row. The criteria then decide which rows remain.
        Join uninstConfJoin = new Join("SWPackage", "SWPackageUninstall", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(uninstConfJoin);
        selectQuery.addSelectColumn(Column.getColumn("SWPackage", "*"));
        selectQuery.addSelectColumn(Column.getColumn("SWPackageUninstall", "*"));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (dataObject != null) {
        	Iterator iterator = dataObject.getRows("SWPackage");
        	while (iterator.hasNext()) {
            	Row noUninstRow = (Row) iterator.next();
            	// The first name is added without a comma. For example, packages named "a" and "b"
            	// give "a,b".
            	if (result.equals("")) {
            		result = (String) noUninstRow.get("PACKAGE_NAME");
            	} else {
            		result += "," + (String) noUninstRow.get("PACKAGE_NAME");
            	}
            }
        }
    } catch (Exception e) {
    	out.log(Level.WARNING, "Error while getting package list having no uninstall conf... ", e);
    }
    	return result;
    }
    
    /**
     * Collects the form values as string properties.
     * @param dynaForm : DynaActionForm
     * @return Properties
     */
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Every value must be non-null: Properties rejects null values, the toString calls need an
        // object, and nothing here catches the resulting exception.
        Properties props = new Properties();
        
        out.log(Level.FINEST, "getBeanProps : PKG_NAME : " + (String) dynaForm.get("PKG_NAME"));
        out.log(Level.FINEST, "getBeanProps : USER_NAME : " + (String) dynaForm.get("USER_NAME"));
        out.log(Level.FINEST, "getBeanProps : FILE_TYPE : " + (Integer)dynaForm.get("FILE_TYPE"));
        out.log(Level.FINEST, "getBeanProps : PKG_OPERATION : " + (Integer) dynaForm.get("PKG_OPERATION"));
        out.log(Level.FINEST, "getBeanProps : PKG_InventoryFiles : " + Arrays.toString((String[])dynaForm.get("PKG_InventoryFiles")));
        out.log(Level.FINEST, "getBeanProps : PKG_Ids : " + Arrays.toString((String[])dynaForm.get("PKG_Ids")));
        out.log(Level.FINEST, "getBeanProps : PKG_TYPES : " + Arrays.toString((String[])dynaForm.get("PKG_TYPES")));
        out.log(Level.FINEST, "getBeanProps : NO_UNINSTALL_CONF : " + (String)dynaForm.get("NO_UNINSTALL_CONF"));
        out.log(Level.FINEST, "getBeanProps : COPY_OPTION : " + (Integer)dynaForm.get("COPY_OPTION"));
        out.log(Level.FINEST, "getBeanProps : IS_INCOMPLETE : " + (Boolean) dynaForm.get("IS_INCOMPLETE"));
        out.log(Level.FINEST, "getBeanProps : PACKAGE_ID : " + (Long) dynaForm.get("PACKAGE_ID"));
        out.log(Level.FINEST, "getBeanProps : Install_Option : " + (Integer) dynaForm.get("INSTALL_OPTION"));
        
        props.put("PKG_NAME", (String) dynaForm.get("PKG_NAME"));
        props.put("USER_NAME", (String) dynaForm.get("USER_NAME"));
        props.put("PASSWORD", (String) dynaForm.get("PASSWORD"));
        // The confirm field is filled with the same PASSWORD, so both always match.
        props.put("CONFORM_PASSWORD", (String) dynaForm.get("PASSWORD"));
        
        props.put("FILE_TYPE", dynaForm.get("FILE_TYPE").toString());
        props.put("PKG_OPERATION", dynaForm.get("PKG_OPERATION").toString());
        
        // ConfigurationUtil.getArrayAsString flattens each list array into a single string
        // property.
        String pkgInventoryFiles = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("PKG_InventoryFiles"));
        props.put("PKG_InventoryFiles", pkgInventoryFiles);
        
        String pkgIds = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("PKG_Ids"));
        props.put("PKG_Ids", pkgIds);
        
        String pkgTypes = ConfigurationUtil.getInstance().getArrayAsString((String[])dynaForm.get("PKG_TYPES"));
        // Stored under the key PKG_ITYPES, not PKG_TYPES, so readers of these properties must use
        // that key.
        props.put("PKG_ITYPES", pkgTypes);
        
        props.put("NO_UNINSTALL_CONF", (String)dynaForm.get("NO_UNINSTALL_CONF"));
        
        props.put("COPY_OPTION", dynaForm.get("COPY_OPTION").toString());
        
        props.put("IS_INCOMPLETE", dynaForm.get("IS_INCOMPLETE").toString());
        props.put("PACKAGE_ID", dynaForm.get("PACKAGE_ID").toString());
        props.put("INSTALL_OPTION", dynaForm.get("INSTALL_OPTION").toString());
        props.put("EXECUTE_SILENT_OPTION", dynaForm.get("EXECUTE_SILENT_OPTION").toString());
        props.put("ISPASSWORDAVAIL", dynaForm.get("ISPASSWORDAVAIL").toString());
        props.put("ISPASSWORDMODIFIED", dynaForm.get("ISPASSWORDMODIFIED").toString());
        // TEMPORARY_VALUE and SD_ENC_TYPE are both copied, since getStoredPassword needs both of
        // them to recover a password.
        props.put("TEMPORARY_VALUE", dynaForm.get("TEMPORARY_VALUE").toString());
        props.put("CREDENTIAL_ID", dynaForm.get("CREDENTIAL_ID").toString());
        props.put("CREDENTIAL_NAME", dynaForm.get("CREDENTIAL_NAME").toString());
        props.put("USE_CREDENTIALS", dynaForm.get("USE_CREDENTIALS").toString());
        props.put("SD_ENC_TYPE", dynaForm.get("SD_ENC_TYPE").toString());

        return props;
    }
}
