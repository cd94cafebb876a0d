package com.adventnet.sym.server.swpackage;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.ActionMapping;

public class SWPackageHandler implements SDConstants {
	private static Logger out = Logger.getLogger("SWDeploymentLogger");
	
	public void modifySWPrePostDataObject(final ActionMapping actionMapping, final Long userID, final Long customerID, final DataObject existingDO, final Package modifiedPackage, final boolean isForAllCustomers) throws Exception {
        final Row swPackageRow = existingDO.getRow("SWPackage");
        final boolean isModify = true;
        final DataObject collectionDO = SWPrePostPackageHandler.getInstance().createConfigurations(actionMapping, userID, swPackageRow, modifiedPackage, isModify, isForAllCustomers, null);
        existingDO.append(collectionDO);
        // An empty collection DataObject means the modified package no longer has pre/post
        // configurations. Any collection linked earlier is unlinked, and its folder under the
        // customer's client data directory is deleted.
        if (collectionDO.isEmpty()) {
            final Long pkgId = (Long)swPackageRow.get("PACKAGE_ID");
            final Long collectionID = SWPrePostPackageHandler.getInstance().getCollectionIdFromPkgId(pkgId);
            // A result of 0 means no pre/post collection is linked to the package, so there are no
            // relation rows or folders to remove.
            if (collectionID != 0L) {
                // A null criteria deletes every SWPkgPrePostCollnRel row held in existingDO. The
                // rows are only removed from the database by the update call at the end.
                existingDO.deleteRows("SWPkgPrePostCollnRel", (Criteria)null);
                final String foldername = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "collections" + File.separator + collectionID;
                if (ApiFactory.getFileAccessAPI().isFileExists(foldername)) {
                    ApiFactory.getFileAccessAPI().deleteDirectory(foldername);
                }
            }
        }
        // One update writes the appended collection rows and any relation deletions together. The
        // folder deletion above has already happened on disk by then.
        SyMUtil.getPersistence().update(existingDO);
    }
	
	public void updateDataForAllCustomers() throws Exception {
        final Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        if (customers != null) {
            SWPackageHandler.out.log(Level.INFO, "Updating swpackage.xml and generating master-meta-data.xml for customerIDs :: {0} ", Arrays.asList(customers));
            for (int z = 0; z < customers.length; ++z) {
                final Long customerids = customers[z];
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml", 100, customerids);
                DCMetaDataUtil.getInstance().generateMasterMetaData(customerids);
                MessageProvider.getInstance().hideMessage("PACK_NOT_ADDED", customerids);
            }
        }
    }
	
	private void setSWPackageRow(final Row swPackageRow, final Package swPackage, final boolean isForAllCustomers, final boolean isTemplatePkg) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        swPackageRow.set("PACKAGE_TYPE", swPackage.getType());
        swPackageRow.set("PACKAGE_PATH", swArguments.getPath());
        swPackageRow.set("PACKAGE_NAME", swPackage.getName());
        swPackageRow.set("PACKAGE_MANUFACTURER", swPackage.getManufacturer());
        swPackageRow.set("PACKAGE_VERSION", swPackage.getVersion());
        swPackageRow.set("PACKAGE_LANGUAGE", swPackage.getLanguage());
        swPackageRow.set("PACKAGE_DESC", swPackage.getDescription());
        swPackageRow.set("ROOT_PATH", swArguments.getRootPath());
        swPackageRow.set("PACKAGE_SOURCE_URL", swArguments.getSourceURL());
        // HTTP_URL_OPTION is stored as 1 or 0, not as a boolean.
        swPackageRow.set("HTTP_URL_OPTION", swArguments.isHTTPUpload() ? 1 : 0);
        // REBOOT_OPTION is always reset to 0 here, whatever the package holds.
        swPackageRow.set("REBOOT_OPTION", Integer.valueOf(0));
        swPackageRow.set("CREATION_TIME", swPackage.getCreatedTime());
        swPackageRow.set("MODIFIED_TIME", swPackage.getModifiedTime());
        swPackageRow.set("SEARCH_ID", swPackage.getSearchID());
        swPackageRow.set("IS_FOR_ALL_CUSTOMERS", isForAllCustomers);
        swPackageRow.set("IS_CREATED_FROM_TEMPLATE", isTemplatePkg);
        swPackageRow.set("OS_PLATFORM", swPackage.getPlatform());
        swPackageRow.set("IS_FOR_ALL_LANG", swPackage.getIsForAllLang());
        swPackageRow.set("ARCHITECTURE", swPackage.getArchitecture());
        swPackageRow.set("TIMEOUTVALUE", swPackage.getTimeout());
    }
	
	/**
	 * Returns 2 by default. For type 2 and type 3 packages, the result is 0 when only an install
	 * command is present and 1 when only an uninstall command is present; when both or neither are
	 * present it stays 2. Types 1, 4 and 8 always give 2. Any exception is logged and also gives
	 * 2.
	 */
	private Integer getPackageMode(final DataObject packageObject, final Package swPackage) {
        int packageMode = 2;
        try {
            final SoftwareArguments swArguments = swPackage.getArguments();
            final int packageType = swPackage.getType();
            if (packageType == 1 || packageType == 4 || packageType == 8) {
                return packageMode;
            }
            if (packageType == 2) {
                boolean installCmd = false;
                boolean uninstallCmd = false;
                // For type 2, the install side is judged by the install command parameters, not by
                // the install command itself. The uninstall side is judged by the uninstall
                // command.
                final String installCmdParams = swArguments.getInstallCommandParams();
                if (installCmdParams != null && !installCmdParams.equals("")) {
                    installCmd = true;
                }
                final String uninstallCmdParams = swArguments.getUninstallCommand();
                if (uninstallCmdParams != null && !uninstallCmdParams.equals("")) {
                    uninstallCmd = true;
                }
                if (installCmd && !uninstallCmd) {
                    packageMode = 0;
                }
                else if (uninstallCmd && !installCmd) {
                    packageMode = 1;
                }
                return packageMode;
            }
            if (packageType == 3) {
                final Row packageInstallRow = packageObject.getRow("SWPackageSourceURL");
                final Row packageUninstallRow = packageObject.getRow("SWPackageUninstall");
                final Row packageUninstallFilesRow = packageObject.getRow("SWUninstallFiles");
                boolean installCmd = false;
                boolean uninstallCmd = false;
                if (packageInstallRow != null) {
                    final Integer installCommand = (Integer)packageInstallRow.get("PACKAGE_INSTALL_TYPE");
                    // A null PACKAGE_INSTALL_TYPE throws a NullPointerException here. The catch
                    // below turns it into the default mode 2.
                    if (installCommand.equals(0)) {
                        installCmd = true;
                    }
                }
                if (packageUninstallRow != null) {
                    final String uninstallCommand = (String)packageUninstallRow.get("UNINSTALL_CMD");
                    // For type 3, an uninstall-files row counts as an uninstall command even when
                    // UNINSTALL_CMD is empty. This is only checked when an SWPackageUninstall row
                    // exists.
                    if ((uninstallCommand != null && !uninstallCommand.equals("")) || packageUninstallFilesRow != null) {
                        uninstallCmd = true;
                    }
                }
                if (installCmd && !uninstallCmd) {
                    packageMode = 0;
                }
                else if (uninstallCmd && !installCmd) {
                    packageMode = 1;
                }
                return packageMode;
            }
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception getting packagemode of the Swpackage...", e);
        }
        return packageMode;
    }
	
	private void setSWInstallRow(final Row installRow, final Package swPackage) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        installRow.set("INSTALL_CMD", swArguments.getInstallCommand());
        installRow.set("INSTALL_CMD_PARAMS", swArguments.getInstallCommandParams());
        // INSTALL_CMD_PARAMS_EX gets the same value as INSTALL_CMD_PARAMS.
        installRow.set("INSTALL_CMD_PARAMS_EX", swArguments.getInstallCommandParams());
        final ScriptObject preInstallScript = swPackage.getScripts().getPreInstallScript();
        installRow.set("ENABLE_PRE_INSTALL_CMD", preInstallScript.isEnabled());
        installRow.set("PRE_INSTALL_CMD", preInstallScript.getCommand());
        installRow.set("PRE_INSTALL_CMD_PARAMS", preInstallScript.getParams());
        installRow.set("PRE_INSTALL_SUCCESS_EC", preInstallScript.getExitCode());
        // The ignore-exit-code flags are stored as 1 or 0 in both the install and the uninstall
        // rows.
        installRow.set("PRE_INSTALL_IGNORE_EC", preInstallScript.ignoreExitCode() ? 1 : 0);
        final ScriptObject postInstallScript = swPackage.getScripts().getPostInstallScript();
        installRow.set("ENABLE_POST_INSTALL_CMD", postInstallScript.isEnabled());
        installRow.set("POST_INSTALL_CMD", postInstallScript.getCommand());
        installRow.set("POST_INSTALL_CMD_PARAMS", postInstallScript.getParams());
        installRow.set("POST_INSTALL_SUCCESS_EC", postInstallScript.getExitCode());
        installRow.set("POST_INSTALL_IGNORE_EC", postInstallScript.ignoreExitCode() ? 1 : 0);
    }
	
	private void setSWUninstallRow(final Row uninstallRow, final Package swPackage) {
        final SoftwareArguments swArguments = swPackage.getArguments();
        uninstallRow.set("UNINSTALL_CMD", swArguments.getUninstallCommand());
        final ScriptObject preUninstallScript = swPackage.getScripts().getPreUninstallScript();
        uninstallRow.set("ENABLE_PRE_UNINSTALL_CMD", preUninstallScript.isEnabled());
        uninstallRow.set("PRE_UNINSTALL_CMD", preUninstallScript.getCommand());
        uninstallRow.set("PRE_UNINSTALL_CMD_PARAMS", preUninstallScript.getParams());
        uninstallRow.set("PRE_UNINSTALL_SUCCESS_EC", preUninstallScript.getExitCode());
        uninstallRow.set("PRE_UNINSTALL_IGNORE_EC", preUninstallScript.ignoreExitCode() ? 1 : 0);
        final ScriptObject postUninstallScript = swPackage.getScripts().getPostUninstallScript();
        uninstallRow.set("ENABLE_POST_UNINSTALL_CMD", postUninstallScript.isEnabled());
        uninstallRow.set("POST_UNINSTALL_CMD", postUninstallScript.getCommand());
        uninstallRow.set("POST_UNINSTALL_CMD_PARAMS", postUninstallScript.getParams());
        uninstallRow.set("POST_UNINSTALL_SUCCESS_EC", postUninstallScript.getExitCode());
        uninstallRow.set("POST_UNINSTALL_IGNORE_EC", postUninstallScript.ignoreExitCode() ? 1 : 0);
    }
	
	private void setMSISettingsRow(final Row msiSettingsRow, final MSIProperties msiProperties, final Package pkg) {
        msiSettingsRow.set("ENABLE_LOGGING", msiProperties.isEnableLogging());
        msiSettingsRow.set("DISABLE_ADDREMOVE_UNINST", msiProperties.isUninstallDisabled());
        // INSTALL_EXIT_CODE is always written as 0. The package's own exit codes go into
        // INSTALL_MUL_EXIT_CODES as a single string.
        final Integer ecValue = 0;
        msiSettingsRow.set("INSTALL_EXIT_CODE", ecValue);
        final String code = pkg.getInstallExitcode();
        msiSettingsRow.set("INSTALL_MUL_EXIT_CODES", code);
    }
	
	private void setMSITransformsRow(final Row transformsRow, final MSIProperties msiProperties) {
        transformsRow.set("TRANSFORMS_FILE", msiProperties.getMstPath());
    }
	
	private void setSWPkgLicenseRow(final Row swPkgLicenseRow, final Package swPackage) {
        swPackage.getArguments();
        swPkgLicenseRow.set("PACKAGE_LICENSE_TYPE", swPackage.getLicenseType());
    }
	
	private void setSWPkgSoftwareRow(final Row swPkgSoftwareRow, final Package swPackage) {
        swPkgSoftwareRow.set("SOFTWARE_ID", swPackage.getSoftwareId());
    }
	
	/**
	 * Failures are logged and not rethrown, so the caller cannot tell whether the relation row was
	 * added.
	 */
	public void addPkgToPreDefPkgRel(final long packageID, final long preDefPackageID) {
        try {
            final DataObject pkgRelDO = SyMUtil.getPersistence().constructDataObject();
            final Row preRelRow = new Row("SWPackageToPatchRel");
            preRelRow.set("PACKAGE_ID", packageID);
            preRelRow.set("PATCHID", preDefPackageID);
            pkgRelDO.addRow(preRelRow);
            SyMUtil.getPersistence().add(pkgRelDO);
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception in adding values to SWPackageToPatchRel table.", e);
        }
    }
	
	/**
	 * The DataObject is built but not persisted. It is null if constructing it failed, so callers
	 * must check for null before appending it.
	 */
	private DataObject addCheckSumRelation(final Object checkSumID, final Object packageSourceID) {
        DataObject checkSumMapDO = null;
        try {
            checkSumMapDO = SyMUtil.getPersistence().constructDataObject();
            final Row pkgCheckSumRelRow = new Row("CSToSWPackageSourceURL");
            pkgCheckSumRelRow.set("SWPACKAGE_SOURCE_ID", packageSourceID);
            pkgCheckSumRelRow.set("CHECKSUM_ID", checkSumID);
            checkSumMapDO.addRow(pkgCheckSumRelRow);
        }
        catch (final Exception e) {
            SWPackageHandler.out.log(Level.WARNING, "Exception while updating check sum rows :: ", e);
        }
        return checkSumMapDO;
    }
	
	public Properties getServerProperties() {
        final Properties serverProperties = new Properties();
        serverProperties.setProperty("serverName", ApiFactoryProvider.getUtilAccessAPI().getServerName());
        serverProperties.setProperty("serverPort", String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort()));
        // The protocol is always plain http, whatever the server itself is configured to use.
        serverProperties.setProperty("protocol", "http://");
        return serverProperties;
    }
	
	/**
	 * A customerID of -1 leaves out the customer folder. For example, package 42 for customer 7
	 * gives /<relative client dir>/7/swpackage/sw42.xml, and package 42 with customer -1 gives
	 * /<relative client dir>/swpackage/sw42.xml.
	 */
	private String getRelativeXMLPath(final long packageID, final long customerID) {
        final String custIDFolder = (customerID != -1L) ? (File.separator + customerID) : "";
        final String xmlFileName = File.separator + DCMetaDataUtil.getInstance().getClientDataDirRelative() + custIDFolder + File.separator + "swpackage" + File.separator + "sw" + packageID + ".xml";
        return xmlFileName;
    }
	
	/**
	 * xmlFilePath is relative and is appended to the client data parent directory. Failures are
	 * rethrown as a SyMException with code 1001.
	 */
	public void createXmlFile(DataObject swDO, final String xmlFilePath, final Long customerID) throws Exception {
		SWPackageHandler.out.log(Level.INFO, "In createXmlFile function..");
        SWPackageHandler.out.log(Level.FINE, "DATA OBJECT\t:\t" + swDO + "\nPacKage file path\t:\t" + xmlFilePath + "\t : customerID: " + customerID);
        // The DataObject is passed through checkColonInDO before the XML is generated from it.
        swDO = ConfigUtil.checkColonInDO(swDO);
        try {
            final String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + xmlFilePath;
            String serverXMLDir = "";
            // A null customerID or -1 means the swpackage folder sits directly under the client
            // data directory, not under a per-customer folder.
            if (customerID != null && customerID != -1L) {
                serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "swpackage";
            }
            else {
                serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "swpackage";
            }
            final boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
            // If creating the directory fails, this is not treated as an error. generateXML below
            // is still attempted.
            if (!exists) {
                final boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
                if (success) {
                    // Backslashes are doubled so that Windows paths survive the log formatter.
                    SWPackageHandler.out.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));
                }
            }
            DCMetaDataUtil.getInstance().generateXML(swDO, serverXMLPath);
            SWPackageHandler.out.log(Level.INFO, "{0} - file created.", serverXMLPath.replace("\\", "\\\\"));
        }
        catch (final Exception exp) {
            SWPackageHandler.out.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
            throw new SyMException(1001, (Throwable)exp);
        }
    }

    public void addRootPathToPackage(final Long packId, final Long customerId, final String rootPath, final int fileType) throws Exception {
        SWPackageHandler.out.log(Level.INFO, "Adding Root_Path to packageId:" + packId + ",rootPath:" + rootPath);
        final Column column = Column.getColumn("SWPackage", "PACKAGE_ID");
        final Criteria criteria = new Criteria(column, (Object)packId, 0);
        final DataObject data = this.createSWDataObject(criteria);
        // Every file type sets ROOT_PATH. Type 2 also points PACKAGE_PATH at the root path.
        if (fileType != 2) {
            data.set("SWPackage", "ROOT_PATH", (Object)rootPath);
        }
        else {
            data.set("SWPackage", "ROOT_PATH", (Object)rootPath);
            data.set("SWPackage", "PACKAGE_PATH", (Object)rootPath);
        }
        final DataObject afterupdata = SyMUtil.getPersistence().update(data);
        // After the update, the XML is regenerated at the path stored in SWPackagePath. This
        // assumes such a row exists.
        final String packageSourceFile = (String)afterupdata.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE");
        this.createXmlFile(afterupdata, packageSourceFile, customerId);
    }
	
	public boolean isPkgForAllCustomer(final long packID) throws Exception {
        final Boolean isAllCustomerPkg = (Boolean)DBUtil.getValueFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID), "IS_FOR_ALL_CUSTOMERS");
        // A missing package or a null flag is reported as not for all customers.
        return isAllCustomerPkg == null ? false : isAllCustomerPkg;
    }

    /**
     * Permission is only ever restricted in MSP mode, and only for packages that are for all
     * customers. For those, the user must be an admin or the user linked to the package in
     * SWPackageToDCUserRel. A missing package row grants permission.
     */
    public boolean isUserHavingPermission(final long userID, final long packID) throws Exception {
        boolean isUserHavingPermission = true;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            Row row = DBUtil.getRowFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID));
            boolean isAdminUser = false;
            boolean isSameUser = false;
            if (row != null) {
                final boolean isAllcustomerPkg = (boolean)row.get("IS_FOR_ALL_CUSTOMERS");
                if (isAllcustomerPkg) {
                    final long loginID = DCCoreUserHandler.getLoginIdForUserId(userID);
                    isAdminUser = DCCoreUserHandler.isUserInAdminRole(loginID);
                    // Only one SWPackageToDCUserRel row is read for the package, and only that
                    // row's user is compared.
                    row = DBUtil.getRowFromDB("SWPackageToDCUserRel", "PACKAGE_ID", Long.valueOf(packID));
                    if (row != null) {
                        final Long tempuserId = (Long)row.get("DC_USER_ID");
                        if (tempuserId.equals(userID)) {
                            isSameUser = true;
                        }
                    }
                    if (!isAdminUser && !isSameUser) {
                        isUserHavingPermission = false;
                    }
                }
            }
        }
        return isUserHavingPermission;
    }
	
	/**
	 * In MSP mode, a package that is not for all customers is visible only when the user is mapped
	 * to a customer that the package is linked to. Packages that are for all customers, and
	 * missing package rows, are visible.
	 */
	public boolean isUserHavingPermissionToViewPkg(final long userID, final long packID) throws Exception {
        boolean isUserHavingPermission = true;
        if (CustomerInfoUtil.getInstance().isMSP()) {
            final Row row = DBUtil.getRowFromDB("SWPackage", "PACKAGE_ID", Long.valueOf(packID));
            if (row != null) {
                final boolean isAllcustomerPkg = (boolean)row.get("IS_FOR_ALL_CUSTOMERS");
                if (!isAllcustomerPkg) {
                    final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(new Table("SWPackage"));
                    final Join pkgToCustRel = new Join("SWPackage", "SWPkgToCustomerRel", new String[] { "PACKAGE_ID" }, new String[] { "PACKAGE_ID" }, 2);
                    final Join custToLoginUser = new Join("SWPkgToCustomerRel", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2);
                    selectQuery.addJoin(pkgToCustRel);
                    selectQuery.addJoin(custToLoginUser);
                    selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
                    final Criteria packCri = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), (Object)packID, 0);
                    final Criteria userCri = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), (Object)userID, 0);
                    // The query only needs to tell whether any row exists. An empty result means
                    // the user has no customer link to the package.
                    selectQuery.setCriteria(packCri.and(userCri));
                    final DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
                    if (dObj.isEmpty()) {
                        isUserHavingPermission = false;
                    }
                }
            }
        }
        return isUserHavingPermission;
    }
	
	private DataObject modifyFilters(final Row packageRow, final Package swpackage) throws Exception {
        return SWPrePostPackageHandler.getInstance().createFilters(packageRow, swpackage);
    }
	
	/**
	 * Filter rows are deleted first, by the FILTER_ID values reached through FilterExpression.
	 * After that, the package's filter-expression relation rows are deleted.
	 */
	public void deleteFilters(final long packageID) throws Exception {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("SWPkgToFilterExpRel"));
        final Join join2 = new Join("SWPkgToFilterExpRel", "FilterExpression", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 1);
        selectQuery.addJoin(join2);
        selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
        final Criteria criteria = new Criteria(Column.getColumn("SWPkgToFilterExpRel", "PACKAGE_ID"), (Object)packageID, 0, false);
        selectQuery.setCriteria(criteria);
        final DataObject filtersDobj = SyMUtil.getPersistence().get(selectQuery);
        final Iterator rows = filtersDobj.getRows("FilterExpression");
        // The FILTER_ID values must be collected before the relation rows are deleted, because
        // they can only be reached through those rows.
        final Object[] columnValues = DBUtil.getColumnValues(rows, "FILTER_ID");
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("Filter", "FILTER_ID"), columnValues, 8));
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SWPkgToFilterExpRel", "PACKAGE_ID"), (Object)packageID, 0, false));
    }
}
