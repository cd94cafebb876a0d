/*
 * Persists wireless configuration collections through the ConfigHandler base class, then stages
 * each configuration item's profile XML, and sometimes a certificate, into a per-collection server
 * folder. A single instance comes from getInstance. The persist methods call the base class first
 * and then copyFilesToDeploy, which reads "configDOList" and "collectionId" from the returned
 * properties. For each ConfigDataItem, copyFilesToDeploy either re-stores an existing XML (action
 * 2) or builds one from a template through createWirelessProfileXML (actions 1 and 3). Profile
 * content is written encrypted with type 8, stored paths are shortened to relative form, and each
 * DataObject is saved with one persistence update. The deploy variants persist first and then call
 * the base class's deployCollection.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class WirelessConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still create only one instance.
     */
    private static WirelessConfigHandler cfgHandler = null;
    /**
     * Used as the prefix of this class's warning log messages.
     */
    String className = WirelessConfigHandler.class.getName();
    private Logger logger = Logger.getLogger(className);
    private DCEventLogUtil dcEventLogutil = null;

    /**
     * Template file names, appended to the wireless template directory; createWirelessProfileXML
     * picks one from the security type string.
     */
    private static final String PERSONAL_FILE = "Wireless-Personal.xml";
    private static final String OPEN_FILE = "Wireless-Open.xml";
    private static final String ENTERPRISE_FILE = "Wireless-Enterprise.xml";

    /**
     * Generated profile files are named prefix + config data item ID + ".xml". For example, item
     * 57 gives "WifiProfile-57.xml".
     */
    private static final String FILENAME_PREFIX = "WifiProfile-";
    /**
     * Placeholder tokens in the template text; createWirelessProfileXML replaces each with a value
     * chosen from the profile properties.
     */
    private static final String PROFILE_NAME_KEY = "MEDC_TEMPLATE_profile_name";
    private static final String AUTO_CONNECT_KEY = "MEDC_TEMPLATE_auto_connect";
    private static final String CONNECT_HIDDEN_KEY = "MEDC_TEMPLATE_connect_hidden";
    private static final String SECURITY_TYPE_KEY = "MEDC_TEMPLATE_security_type";
    private static final String ENCRYPTION_TYPE_KEY = "MEDC_TEMPLATE_encryption_type";
    private static final String PASSWORD_TYPE_KEY = "MEDC_TEMPLATE_password_type";
    private static final String PASSWORD_KEY = "MEDC_TEMPLATE_password";
    private static final String TRUSTEDROOTCA_KEY = "MEDC_TEMPLATE_TrustedRootCA";

    /**
     * Private constructor; use getInstance()
     */
    private WirelessConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    public static synchronized WirelessConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new WirelessConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * Reads the "isWirelessConfig" entry, which must be a Boolean object if present; a missing
     * entry gives false, and a String value such as "true" would throw ClassCastException on the
     * cast.
     */
    public boolean isWirelessConfig(Properties prop) {
        boolean returnType = false;
        Boolean isWifiConfig = (Boolean) prop.get("isWirelessConfig");
        if (isWifiConfig != null) {
            returnType = isWifiConfig;
        }
        return returnType;

    }

    /**
     * This method updates the collection properties in the database and does a
     * post-handling to copy the XML file to deploy location
     *
     * @param collectionProps
     * @param doPrePostHandling
     * @return Properties
     * @throws SyMException
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try {
            // The base class result replaces the argument because copyFilesToDeploy reads
            // "configDOList" and "collectionId" from these properties; both must be present when
            // doPrePostHandling is true.
            collectionProps = super.persistModifiedCollection(collectionProps);
            if (doPrePostHandling) {
                copyFilesToDeploy(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            // The log call runs before fillInStackTrace, so the logged trace is the original one;
            // fillInStackTrace then resets ex's recorded stack to this catch point before it
            // becomes the cause.
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            // Any failure, including the RuntimeException that copyFilesToDeploy throws, reaches
            // callers as SyMException code 1002.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * This method updates the collection properties in the database and does a
     * post-handling to copy the XML file to deploy location
     *
     * @param collectionProps
     * @return Properties
     * @throws SyMException
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistModifiedCollection(collectionProps);
            // Unlike the two-argument overload, this always copies files. A failure in
            // copyFilesToDeploy is rethrown, so a failed file copy fails the persist.
            copyFilesToDeploy(collectionProps);
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * This method persists the collection properties in the database and does a
     * post-handling to copy the XML file to deploy location
     *
     * @param collectionProps
     * @param doPostHandling
     * @return Properties
     * @throws SyMException
     */
    public Properties persistCollection(Properties collectionProps, boolean doPostHandling) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            // With doPostHandling false, no files are staged and the stored profile and
            // certificate paths stay as the base class left them.
            if (doPostHandling) {
                copyFilesToDeploy(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * This method persists the collection properties in the database and does a
     * post-handling to copy the XML file to deploy location
     *
     * @param collectionProps
     * @return Properties
     * @throws SyMException
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            // Always stages files here, so a failed copy makes the whole persist call throw
            // SyMException.
            copyFilesToDeploy(collectionProps);
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * This method persists the collection properties in the database, does a
     * post-handling to copy the XML file to deploy location and deploys the
     * collection to the managed device
     *
     * @param collectionProps
     * @return Properties
     * @throws SyMException
     */
    @Override
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException {
        // Calls this class's one-argument persistCollection so files are staged before deployment;
        // if staging fails, the exception propagates and deployCollection never runs.
        collectionProps = persistCollection(collectionProps);
        collectionProps = super.deployCollection(collectionProps);
        return collectionProps;
    }

    /**
     * This method persists the modified collection properties in the database,
     * does a post-handling to copy the XML file to deploy location and deploys
     * the collection to the corresponding device
     *
     * @param collectionProps
     * @return Properties
     * @throws SyMException
     */
    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException {
        // The flag is the String "false" during the persist step and the String "true" before
        // deploying, so the base class sees a different value in each phase; the values are
        // Strings, not Booleans.
        collectionProps.put("generateMetaData", "false");
        // The one-argument overload always runs copyFilesToDeploy, so the profile files are staged
        // before super.deployCollection reads the collection.
        collectionProps = persistModifiedCollection(collectionProps);
        collectionProps.put("generateMetaData", "true");
        collectionProps = super.deployCollection(collectionProps);
        return collectionProps;
    }

    /**
     * Copies the uploaded file to the appropriate place used during deployment
     * of collections to devices.
     *
     * @param collProps
     */
    private void copyFilesToDeploy(Properties collProps) {
        // Every checked or unchecked failure is wrapped in a RuntimeException. The persist methods
        // turn it into SyMException; the post-handling methods log it and carry on.
        try {
            // configDOList must not be null, or the size call throws and the whole copy fails; an
            // empty list stages nothing.
            List configDOList = (List) collProps.get("configDOList");
            Long collectionID = (Long) collProps.get("collectionId");
            // The parent directory is used both to strip absolute prefixes before storing paths
            // and to rebuild absolute paths before reading files.
            String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();

            for (int i = 0; i < configDOList.size(); i++) {
                DataObject configDO = (DataObject) configDOList.get(i);
                Row configRow = configDO.getRow("ConfigData");
                // Newly added configs lack the WirelessConfig table and keep the default 8, so
                // they skip both re-encryption and the ENC_TYPE update below.
                Integer oldEncType = 8; //Default value will be modified to actual value while config persisting newly added config
                if (configDO.containsTable("WirelessConfig")) {
                    // When the table is present, ENC_TYPE must be non-null, because the later
                    // "oldEncType != 8" comparisons unbox it.
                    oldEncType = (Integer) configDO.getFirstValue("WirelessConfig", "ENC_TYPE");
                }

                Long configDataID = (Long) configRow.get("CONFIG_DATA_ID");
                // DataObjects with neither wireless table are left untouched and are not written
                // back.
                if (configDO.containsTable("WirelessConfigProps") || configDO.containsTable("WirelessSettingsConfig")) {

                    // The customer ID comes from the current context. Files whose paths contain
                    // that customer's temp directory are treated as fresh uploads; other paths are
                    // treated as previously stored files.
                    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                    String tempDir = DCMetaDataUtil.getInstance().getDCTempDirectory(customerID);
                    // Each ConfigDataItem is handled on its own, with its own server folder and
                    // its own settings and props rows.
                    Iterator itemItr = configDO.getRows("ConfigDataItem");

                    while (itemItr.hasNext()) {
                        Row configDataItemRow = (Row) itemItr.next();
                        Long configDataItemID = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");

                        // File names are appended directly to this folder, so the returned path
                        // must already end with a separator.
                        String serverFolder =
                                ConfigurationUtil.getInstance().getWirelessConfigCollectionDirectory(customerID, collectionID, configDataID, configDataItemID);
                        // These criteria pick, from each table, only the row whose
                        // CONFIG_DATA_ITEM_ID matches the current item.
                        Criteria configDataItemCriteria = new Criteria(Column.getColumn("WirelessSettingsConfig", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);
                        Criteria configPropsDataItemCriteria = new Criteria(Column.getColumn("WirelessConfigProps", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);

                        Row wifiSettConfigRow = configDO.getRow("WirelessSettingsConfig", configDataItemCriteria);
                        Row wifiPropsConfigRow = configDO.getRow("WirelessConfigProps", configPropsDataItemCriteria);

                        // Every item needs a WirelessSettingsConfig row with a non-null action, or
                        // unboxing throws and the whole copy aborts. Actions other than 1, 2 and 3
                        // get only the path trimming further down.
                        int wifi_action = (Integer) wifiSettConfigRow.get("WIRELESS_SETTING_ACTION");

                        String profile_xml_path = (String) wifiSettConfigRow.get("PROFILE_XML_FILE_PATH");
                        //Storing relative path to File in DB
                        if (profile_xml_path.indexOf(clientDataParentDir) == 0) {
                            profile_xml_path = profile_xml_path.substring(clientDataParentDir.length());
                            wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", profile_xml_path);
                        }

                        if (wifi_action == 2) {

                            // Temp-directory paths are used as they are; any other stored path is
                            // treated as relative and joined to the parent directory before the
                            // existence check.
                            if (!profile_xml_path.contains(tempDir)) {
                                profile_xml_path = clientDataParentDir + File.separator + profile_xml_path;
                            }
                            // If the file is missing, nothing is copied and the row keeps the path
                            // left by the prefix strip above.
                            boolean isFileExists = ApiFactory.getFileAccessAPI().isFileExists(profile_xml_path);

                            if (isFileExists) {
                                File file = new File(profile_xml_path);
                                // The destination keeps the source file's name inside this item's
                                // server folder.
                                String destFile = serverFolder + file.getName();
                                logger.log(Level.INFO, "Moving imported WiFi Profile from {0} to {1}", new Object[]{profile_xml_path, destFile});
                                // A fresh upload under the temp directory is encrypted with type
                                // 8, written to the server folder, and its whole parent directory
                                // is then deleted.
                                if (profile_xml_path.contains(tempDir)) {

                                    String fileContent = readStringFromFile(profile_xml_path);
                                    String encodedFileContent = ApiFactoryProvider.getCryptoAPI().encrypt(fileContent, 8);
                                    writeStringToFile(destFile, encodedFileContent);
                                    wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", destFile);
                                    ApiFactory.getFileAccessAPI().deleteDirectory(file.getParent());
                                } else {
                                    // A stored file whose recorded ENC_TYPE differs from 8 is
                                    // decoded with Encoder.convertFromBase and re-encrypted with
                                    // type 8. A file already recorded as type 8 is copied without
                                    // change.
                                    if (oldEncType != 8) {
                                        String fileContent = readStringFromFile(profile_xml_path);
                                        String decodedFileContent = Encoder.convertFromBase(fileContent);
                                        String encodedFileContent = ApiFactoryProvider.getCryptoAPI().encrypt(decodedFileContent, 8);
                                        writeStringToFile(destFile, encodedFileContent);
                                    } else {
                                        ApiFactory.getFileAccessAPI().copyFile(profile_xml_path, destFile);
                                    }

                                    wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", destFile);
                                }
                            }
                        }
                        else if (wifi_action == 1 || wifi_action == 3) {
                            // Actions 1 and 3 build the profile from the props row; without that
                            // row, nothing is generated for this item.
                            if (wifiPropsConfigRow != null) {
                                //For storing relative path in DB
                                if (profile_xml_path.indexOf(clientDataParentDir) == 0) {
                                    profile_xml_path = profile_xml_path.substring(clientDataParentDir.length());
                                }
                                //Storing relative path to File in DB
                                String certificateFile = (String) wifiPropsConfigRow.get("SECURITY_CERTIFICATE_FILE");
                                // SECURITY_CERTIFICATE_FILE must be non-null here; its
                                // parent-directory prefix is stripped in the row first, the same
                                // way as the profile path.
                                if (certificateFile.indexOf(clientDataParentDir) == 0) {
                                    certificateFile = certificateFile.substring(clientDataParentDir.length());
                                    wifiPropsConfigRow.set("SECURITY_CERTIFICATE_FILE", certificateFile);
                                }
                                // An empty string means no certificate. Otherwise the certificate
                                // is copied unencrypted into the server folder, and the row gets
                                // the absolute destination, which createWirelessProfileXML then
                                // reads.
                                if (!certificateFile.equals("")) {
                                    if (!certificateFile.contains(tempDir)) {
                                        certificateFile = clientDataParentDir + File.separator + certificateFile;
                                    }
                                    File file = new File(certificateFile);
                                    String destFile = serverFolder + file.getName();
                                    ApiFactory.getFileAccessAPI().copyFile(certificateFile, destFile);
                                    wifiPropsConfigRow.set("SECURITY_CERTIFICATE_FILE", destFile);
                                }
                                // Properties is a Hashtable, so put throws NullPointerException on
                                // a null value; every column copied below must therefore be
                                // non-null.
                                Properties wifiProfileProps = new Properties();

                                wifiProfileProps.put("WIFI_PROFILE_NAME", wifiSettConfigRow.get("WIFI_PROFILE_NAME"));
                                wifiProfileProps.put("PROFILE_PASSWORD", wifiPropsConfigRow.get("PROFILE_PASSWORD"));
                                wifiProfileProps.put("SECURITY_TYPE", wifiPropsConfigRow.get("SECURITY_TYPE"));
                                wifiProfileProps.put("ENCRYPTION_TYPE", wifiPropsConfigRow.get("ENCRYPTION_TYPE"));
                                // This reads the certificate path just updated above, so the
                                // template step sees the copy in the server folder, not the
                                // upload.
                                wifiProfileProps.put("SECURITY_CERTIFICATE_FILE", wifiPropsConfigRow.get("SECURITY_CERTIFICATE_FILE"));
                                wifiProfileProps.put("CERTIFICATE_PASSWORD", wifiPropsConfigRow.get("CERTIFICATE_PASSWORD"));
                                wifiProfileProps.put("AUTO_CONNECT", wifiPropsConfigRow.get("AUTO_CONNECT"));
                                wifiProfileProps.put("CONNECT_HIDDEN", wifiPropsConfigRow.get("CONNECT_HIDDEN"));
                                wifiProfileProps.put("CONFIG_DATA_ITEM_ID", wifiPropsConfigRow.get("CONFIG_DATA_ITEM_ID"));

                                // createWirelessProfileXML returns null on any failure; new
                                // File(null) then throws, and the whole copy fails through the
                                // outer catch.
                                profile_xml_path = createWirelessProfileXML(wifiProfileProps);

                                File file = new File(profile_xml_path);
                                String destFile = serverFolder + file.getName();

                                // The plain generated XML is encrypted with type 8 into the server
                                // folder, and its temp folder is deleted; createWirelessProfileXML
                                // made that folder for this one call.
                                String fileContent = readStringFromFile(profile_xml_path);
                                String encodedFileContent = ApiFactoryProvider.getCryptoAPI().encrypt(fileContent, 8);
                                writeStringToFile(destFile, encodedFileContent);
                                ApiFactory.getFileAccessAPI().deleteDirectory(file.getParent());
                                wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", destFile);

                                // The stored certificate path is cut to start at "client-data".
                                // For example, "/srv/data/client-data/5/c.cer" becomes
                                // "client-data/5/c.cer", with no leading separator.
                                String cert_path = (String) wifiPropsConfigRow.get("SECURITY_CERTIFICATE_FILE");

                                if (cert_path.contains("client-data")) {
                                    int pos = cert_path.indexOf("client-data");
                                    cert_path = cert_path.substring(pos);
                                    wifiPropsConfigRow.set("SECURITY_CERTIFICATE_FILE", cert_path);
                                }
                                // updateRow only changes the in-memory DataObject; the database
                                // sees the changes at the persistence update after the item loop.
                                configDO.updateRow(wifiPropsConfigRow);
                            }
                        }

                        // This runs for every action: the profile path is cut to start at
                        // "client-data", the same way as the certificate path.
                        String xml_path = (String) wifiSettConfigRow.get("PROFILE_XML_FILE_PATH");
                        if (xml_path.contains("client-data")) {
                            int pos = xml_path.indexOf("client-data");
                            xml_path = xml_path.substring(pos);
                            wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", xml_path);
                        }
                        if (xml_path.equals("")) {
                            wifiSettConfigRow.set("PROFILE_XML_FILE_PATH", "");
                        }

                        // Profile files are now written with encryption type 8; record that
                        if (oldEncType != 8 && configDO.containsTable("WirelessConfig")) {
                            // This runs inside the item loop, so with several items the same first
                            // WirelessConfig row is set to 8 again each time, which gives the same
                            // result.
                            Row wifiActionRow = configDO.getFirstRow("WirelessConfig");
                            wifiActionRow.set("ENC_TYPE", 8);
                            configDO.updateRow(wifiActionRow);
                        }
                        
                        configDO.updateRow(wifiSettConfigRow);
                    }
                    // One persistence update per DataObject writes all of its item changes
                    // together.
                    SyMUtil.getPersistence().update(configDO);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the Wireless Profiles using supplied properties.
     *
     * @param wifiProps
     * @return path of the generated profile XML, or null on failure
     */
    private String createWirelessProfileXML(Properties wifiProps) {
        String profileXML;
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // A millisecond timestamp names this call's temp folder. Two calls in the same
            // millisecond would share a folder, but their file names still differ by item ID.
            Long currentTime = System.currentTimeMillis();
            String uniqueName = currentTime.toString();
            String profile_name = (String) wifiProps.get("WIFI_PROFILE_NAME");
            // AUTO_CONNECT and CONNECT_HIDDEN must be non-null Booleans, and CONFIG_DATA_ITEM_ID a
            // non-null Long, or unboxing throws and the method returns null.
            boolean auto_connect = (Boolean) wifiProps.get("AUTO_CONNECT");
            boolean connect_hidden = (Boolean) wifiProps.get("CONNECT_HIDDEN");
            String security_type = (String) wifiProps.get("SECURITY_TYPE");
            String encryption_type = (String) wifiProps.get("ENCRYPTION_TYPE");
            String profile_password = (String) wifiProps.get("PROFILE_PASSWORD");
            String certificate_file = (String) wifiProps.get("SECURITY_CERTIFICATE_FILE");
            String certificate_password = (String) wifiProps.get("CERTIFICATE_PASSWORD");
            long dataItemID = (Long) wifiProps.get("CONFIG_DATA_ITEM_ID");

            // Both passwords are stored encrypted with type 8 and are decrypted here to plain text
            // before they go into the template.
            profile_password = ApiFactoryProvider.getCryptoAPI().decrypt(profile_password, 8);
            certificate_password = ApiFactoryProvider.getCryptoAPI().decrypt(certificate_password, 8);
            //apply template
            String templateFile = "";
            String templateFolder = ConfigurationUtil.getInstance().getWirelessConfigTemplateDirectory();
            String private_key = "";

            // The security type must match one of these labels exactly. Any other value leaves
            // templateFile as "", the read returns null, the next contains call throws, and the
            // method returns null.
            if (security_type.equals("Open")) {
                templateFile = templateFolder + WirelessConfigHandler.OPEN_FILE;
            } else if (security_type.equals("WEP") || security_type.equals("WPA - Personal") || security_type.equals("WPA2 - Personal")) {
                templateFile = templateFolder + WirelessConfigHandler.PERSONAL_FILE;
            } else if ((security_type.equals("WPA - Enterprise") || security_type.equals("WPA2 - Enterprise")) || security_type.equals("802.1x")) {
                templateFile = templateFolder + WirelessConfigHandler.ENTERPRISE_FILE;
                // The trusted root CA text is taken only from an existing, non-empty certificate
                // file; otherwise private_key stays "" and the placeholder becomes empty.
                if (certificate_file != null && !(certificate_file.equals("")) && ApiFactory.getFileAccessAPI().isFileExists(certificate_file)) {
                    private_key = SYMClientUtil.extractWirelessCertificate(certificate_file, certificate_password);
                }
            }
            // "&" must be escaped before "<", or the "&" inside "&lt;" would be escaped again.
            // Only these two characters are escaped, so values go into element text, not
            // attributes.
            profile_name = profile_name.replaceAll("&", "&amp;");
            profile_name = profile_name.replaceAll("<", "&lt;");
            profile_password = profile_password.replaceAll("&", "&amp;");
            profile_password = profile_password.replaceAll("<", "&lt;");
            private_key = private_key.replaceAll("&", "&amp;");
            private_key = private_key.replaceAll("<", "&lt;");

            // The template is read as plain text and filled in by string replacement, not by an
            // XML parser.
            profileXML = readStringFromFile(templateFile);
            // The loop only stops once the token is gone; the guard stops it from looping forever
            // when the name is the token itself.
            if (!profile_name.equals(WirelessConfigHandler.PROFILE_NAME_KEY)) {
                while (profileXML.contains(WirelessConfigHandler.PROFILE_NAME_KEY)) {
                    profileXML = profileXML.replace(WirelessConfigHandler.PROFILE_NAME_KEY, profile_name);
                }
            }

            // String.replace replaces every occurrence, so each placeholder can appear more than
            // once in a template.
            if (auto_connect) {
                profileXML = profileXML.replace(WirelessConfigHandler.AUTO_CONNECT_KEY, "auto");
            } else {
                profileXML = profileXML.replace(WirelessConfigHandler.AUTO_CONNECT_KEY, "manual");
            }

            if (connect_hidden) {
                profileXML = profileXML.replace(WirelessConfigHandler.CONNECT_HIDDEN_KEY, "true");
            } else {
                profileXML = profileXML.replace(WirelessConfigHandler.CONNECT_HIDDEN_KEY, "false");
            }

            // WEP fills security "open", encryption "WEP" and key type "networkKey". The Personal
            // types fill WPAPSK or WPA2PSK, the given encryption type and "passPhrase". The
            // Enterprise types and 802.1x insert the CA text and no password. "Open" fills only
            // the name and connection flags.
            if (security_type.equals("WEP")) {
                /* Open Mode with WEP Encryption */
                profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "open");
                profileXML = profileXML.replace(WirelessConfigHandler.ENCRYPTION_TYPE_KEY, "WEP");
                profileXML = profileXML.replace(WirelessConfigHandler.PASSWORD_TYPE_KEY, "networkKey");
                profileXML = profileXML.replace(WirelessConfigHandler.PASSWORD_KEY, profile_password);
            } else if (security_type.equals("WPA - Personal") || security_type.equals("WPA2 - Personal")) {
                if (security_type.equals("WPA - Personal")) 
                {
                    profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "WPAPSK");
                } else {
                    profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "WPA2PSK");
                }
                profileXML = profileXML.replace(WirelessConfigHandler.ENCRYPTION_TYPE_KEY, encryption_type);
                profileXML = profileXML.replace(WirelessConfigHandler.PASSWORD_TYPE_KEY, "passPhrase");
                profileXML = profileXML.replace(WirelessConfigHandler.PASSWORD_KEY, profile_password);
            } else if (security_type.equals("WPA - Enterprise") || security_type.equals("WPA2 - Enterprise")) {
                if (security_type.equals("WPA - Enterprise")) {
                    profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "WPA");
                } else {
                    profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "WPA2");
                }
                profileXML = profileXML.replace(WirelessConfigHandler.ENCRYPTION_TYPE_KEY, encryption_type);
                profileXML = profileXML.replace(WirelessConfigHandler.TRUSTEDROOTCA_KEY, private_key);
            } else if(security_type.equals("802.1x")) {
                profileXML = profileXML.replace(WirelessConfigHandler.SECURITY_TYPE_KEY, "open");
                profileXML = profileXML.replace(WirelessConfigHandler.ENCRYPTION_TYPE_KEY, "WEP");
                profileXML = profileXML.replace(WirelessConfigHandler.TRUSTEDROOTCA_KEY, private_key);
            }

            // The temp folder is keyed by customer and timestamp; after encrypting the result,
            // copyFilesToDeploy deletes this file's parent folder.
            String tmpFolder = ConfigurationUtil.getInstance().getWirelessConfigTmpDirectory(customerID, uniqueName);
            String filename = tmpFolder + WirelessConfigHandler.FILENAME_PREFIX + dataItemID + ".xml";
            writeStringToFile(filename, profileXML);
            return filename;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
            // Errors are logged and reported only as a null path, which the caller does not check
            // before using it.
            return null;
        }
    }

    /**
     * Reads the whole stream into one String with IOUtils.toString, whose no-charset overload uses
     * the platform default charset. On any error it logs and returns null, and it always closes
     * the stream.
     */
    private String readStringFromFile(String filename) {
        InputStream inputStream = null;
        try {
            inputStream = ApiFactory.getFileAccessAPI().readFile(filename);
            String fileContent = IOUtils.toString(inputStream);
            return fileContent;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(WirelessConfigHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    /**
     * Public counterpart of the private reader, with the same body: the whole file as a String, or
     * null after logging on any error.
     */
    public String readStringFromFile(String filename, Boolean isMigration) {
        InputStream inputStream = null;
        try {
            inputStream = ApiFactory.getFileAccessAPI().readFile(filename);
            String fileContent = IOUtils.toString(inputStream);
            return fileContent;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(WirelessConfigHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }
    }

    /**
     * Wraps the content in a stream and writes it through the file access API. It returns false,
     * and logs instead of throwing, when the write fails; the stream is closed either way.
     */
    private boolean writeStringToFile(String filename, String filecontent) {
        InputStream inputStream = null;
        try {
            inputStream = IOUtils.toInputStream(filecontent);
            ApiFactory.getFileAccessAPI().writeFile(filename, inputStream);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(WirelessConfigHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return false;
    }

    /**
     * Public counterpart of the private writer, with the same contract: true on success, and false
     * after logging on failure.
     */
    public boolean writeStringToFile(String filename, String filecontent, Boolean isMigration) {
        InputStream inputStream = null;
        try {
            inputStream = IOUtils.toInputStream(filecontent);
            ApiFactory.getFileAccessAPI().writeFile(filename, inputStream);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(WirelessConfigHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return false;
    }

    /**
     * Stages files for an already persisted collection. Failures are logged and swallowed, so the
     * caller gets the properties back even when staging failed.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try {
            copyFilesToDeploy(collectionProps);
        } catch (Exception ex) {

            logger.log(Level.WARNING, className + " Exception occured while uploading files: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Same as persistCollectionPostHandling, but for modified collections: it stages files and
     * swallows failures after logging them.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            copyFilesToDeploy(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while uploading files: " + collectionProps, ex);
            ex.printStackTrace();

        }
        return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
