package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds default deployment templates per customer, stores per-collection settings and execution
 * windows, and writes each customer's templates to an XML file that is then registered in the
 * metadata repository.
 */
public class DeploymentTemplateHandler {

    private Logger logger = Logger.getLogger(DeploymentTemplateHandler.class.getName());

    /**
     * Creates the CollectionSettings row for the collection or overwrites the existing one. Keys
     * missing from collectionProps fall back to showProgress 0, skipCollection 0 and skipTillTime
     * -1, so an update with a partial map resets the omitted fields to those defaults instead of
     * keeping the stored values.
     */
    public DataObject addOrUpdateCollectionSettings(Properties collectionProps) throws SyMException {
        // A missing collectionId yields null and is used as-is in the lookup criteria.
        Long collectionId = (Long) collectionProps.get("collectionId");
        DataObject configProgressDO = null;
        try {
            Integer showProgress = new Integer(0);
            Integer skipCollection = new Integer(0);
            Long skipTillTime = new Long(-1);
            if (collectionProps.containsKey("showProgress")) {
                showProgress = (Integer) collectionProps.get("showProgress");
            }
            if (collectionProps.containsKey("skipCollection")) {
                skipCollection = (Integer) collectionProps.get("skipCollection");
            }
            if (collectionProps.containsKey("skipTillTime")) {
                skipTillTime = (Long) collectionProps.get("skipTillTime");
            }

            configProgressDO = getConfigProgressDO(collectionId);
            // An empty result means no settings exist yet, so a new row is inserted; otherwise the
            // first CollectionSettings row found is updated.
            if (configProgressDO.isEmpty()) {
                configProgressDO = SyMUtil.getPersistence().constructDataObject();
                Row configProgressRow = new Row("CollectionSettings");
                configProgressRow.set("SHOW_PROGRESS", showProgress);
                configProgressRow.set("SKIP_COLLECTION", skipCollection);
                configProgressRow.set("SKIP_TILL_TIME", skipTillTime);
                // COLLECTION_ID is set only on insert; on update the row was already selected by
                // this id.
                configProgressRow.set("COLLECTION_ID", collectionId);
                configProgressDO.addRow(configProgressRow);
                configProgressDO = SyMUtil.getPersistence().add(configProgressDO);
            } else {
                Row configProgressRow = configProgressDO.getRow("CollectionSettings");
                configProgressRow.set("SHOW_PROGRESS", showProgress);
                configProgressRow.set("SKIP_COLLECTION", skipCollection);
                configProgressRow.set("SKIP_TILL_TIME", skipTillTime);
                configProgressDO.updateRow(configProgressRow);
                configProgressDO = SyMUtil.getPersistence().update(configProgressDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updating show progress details for collection id: " + collectionId, ex);
            // Every failure is rethrown as SyMException with code 1002 after logging, so callers
            // never receive a partial null result.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return configProgressDO;
    }

    private static DataObject getConfigProgressDO(Long collectionID) throws Exception {
        // Comparator 0 is the equality match on COLLECTION_ID.
        Criteria crit = new Criteria(Column.getColumn("CollectionSettings", "COLLECTION_ID"), collectionID, 0);
        DataObject configProgressDO = SyMUtil.getPersistence().get("CollectionSettings", crit);
        return configProgressDO;
    }

    /**
     * Same insert-or-update pattern for CollectionExecWindow. The start and stop times are written
     * exactly as given, including null when a key is absent, so an update can clear a stored time.
     */
    public DataObject addOrUpdateCollnExecWindow(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        DataObject collnWindowDO = null;
        try {
            String windowStartTime = (String) collectionProps.get("windowStartTime");
            String windowStopTime = (String) collectionProps.get("windowStopTime");

            collnWindowDO = getConfigWindowDO(collectionId);
            if (collnWindowDO.isEmpty()) {
                collnWindowDO = SyMUtil.getPersistence().constructDataObject();
                Row configWindowRow = new Row("CollectionExecWindow");
                configWindowRow.set("WINDOW_START_TIME", windowStartTime);
                configWindowRow.set("WINDOW_END_TIME", windowStopTime);
                configWindowRow.set("COLLECTION_ID", collectionId);
                collnWindowDO.addRow(configWindowRow);
                collnWindowDO = SyMUtil.getPersistence().add(collnWindowDO);
            } else {
                Row configWindowRow = collnWindowDO.getRow("CollectionExecWindow");
                configWindowRow.set("WINDOW_START_TIME", windowStartTime);
                configWindowRow.set("WINDOW_END_TIME", windowStopTime);
                collnWindowDO.updateRow(configWindowRow);
                collnWindowDO = SyMUtil.getPersistence().update(collnWindowDO);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updating executin window details for collection id: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collnWindowDO;
    }

    public DataObject getConfigWindowDO(Long collectionID) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("CollectionExecWindow", "COLLECTION_ID"), collectionID, 0);
        DataObject configWindowDO = SyMUtil.getPersistence().get("CollectionExecWindow", crit);
        return configWindowDO;
    }

    /**
     * Method to generate deployment settings xml for all customers in the data
     * baase
     *
     * @throws Exception
     */
    public void generateDeploymentSettingsXMLsForAllCustomers() throws Exception {
        // get the list of customerIds
        // call generateDeploymentSettingsXMLs(customerId) one by one
        Long customerIds[] = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        // Customers are processed in order; generateDeploymentSettingsXMLs catches its own errors,
        // so one customer failing does not stop the loop.
        for (int i = 0; i < customerIds.length; i++) {
            Long customerId = customerIds[i];
            generateDeploymentSettingsXMLs(customerId);
        }
    }

    /**
     * Generates the deployment templates xml of a customer
     *
     * @param customerId - the customer id whose deployment templates is to be created
     */
    public void generateDeploymentSettingsXMLs(Long customerId) {
        try {
            String directory = "client-data" + File.separator + customerId + File.separator + "deployment-policies";
            String metaDataXMLFile = directory + File.separator + "deployment-policies.xml";

            final Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            // Join type 2 is used for the window and user relations and type 1 for postpone
            // options, so templates with no PostponeRebootOptions row can still be returned while
            // the other two relations are required.
            Join Join1 = new Join("DeploymentTemplates", "DepTemplateToExecWindow",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2);
            Join Join2 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2);
            Join Join3 = new Join("DeploymentTemplates", "PostponeRebootOptions",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 1);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join3);
            Column templatescols = Column.getColumn("DeploymentTemplates", "*");
            Column windowscols = Column.getColumn("DepTemplateToExecWindow", "*");
            Column postponecols = Column.getColumn("PostponeRebootOptions", "*");
            selectQuery.addSelectColumn(templatescols);
            selectQuery.addSelectColumn(windowscols);
            selectQuery.addSelectColumn(postponecols);
            // The customer filter sits on UserToDeployTemplateRel, so only templates linked to
            // this customer through that table reach the XML.
            Column criteriaColumn = Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID");
            Criteria criteria = new Criteria(criteriaColumn, customerId, 0);
            selectQuery.setCriteria(criteria);
            DataObject templateDetailsDO = persistence.get(selectQuery);

            // The DataObject is passed through ConfigUtil.checkColonInDO before being written as
            // XML, and the result replaces the original.
            templateDetailsDO = ConfigUtil.checkColonInDO(templateDetailsDO);
            logger.log(Level.INFO, "Creating Deployment Templates Xml for the customer id :" + customerId);
            generateDeploymentTemplatesXml(templateDetailsDO, metaDataXMLFile, customerId);

            // This path is rebuilt from getClientDataDir rather than reusing metaDataXMLFile,
            // which is relative to the client-data parent directory; both must name the same file
            // for the compressed copy to match.
            String fullXMLFilePath = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml";
            DCMetaDataUtil.getInstance().generateCompressedFileIfNeeded(fullXMLFilePath);

            // Metadata is registered only after the XML and its compressed copy are written; any
            // earlier exception skips this step because the whole method shares one catch.
            generateMetaDataXMLs(customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating deployment-templates.xml :", ex);
        }
    }

    /**
     * Given a tempplate dataobject and file path generate deployment templates xml in the
     * on-disk repository
     */
    private void generateDeploymentTemplatesXml(DataObject templateDetailsDO, String xmlFilePath, Long customerID) throws Exception {
        logger.log(Level.FINE, "DATA OBJECT\t:\t" + templateDetailsDO + "\n File path\t:\t" + xmlFilePath);
        OutputStream os = null;
        try {
            String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + xmlFilePath;
            String serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "deployment-policies";
            // The per-customer deployment-policies directory is created on first use; a failed
            // creation is not treated as an error here and surfaces only when writeFile fails.
            boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
            if (!exists) {
                boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
                if (success) {
                    // Backslashes are doubled so Windows paths show up intact in the formatted log
                    // message.
                    logger.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));
                }
            }
            os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
            // The root element is named "deployment-templates" even though the file is named
            // deployment-policies.xml.
            Do2XmlConverter.transform(templateDetailsDO, os, "deployment-templates", true);
            logger.log(Level.INFO, "{0} - file created.", (serverXMLPath.replace("\\", "\\\\")));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
            throw new SyMException(1001, exp);
        } finally {
            if (os != null)
            {
                try {
                    os.close();
                } catch (final Exception e) {
                    logger.log(Level.WARNING, "Exception while closing streams", e);
                }
            }

        }
    }

    /**
     * Method to generate meta-data.xml
     */
    public void generateMetaDataXMLs(Long customerId) {
        try {
            String directory = "client-data" + File.separator + customerId + File.separator + "deployment-policies";
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterRepository("deployment-policies", directory, "deployment-policies.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            PatchDBUtil.getInstance().updateMetaData("deployment-policies", customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating deployment-templates.xml :", ex);
        }
    }

    public void updateDefaultPoliciesCreationTime(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            // Only templates owned by the DC-SYSTEM-USER for this customer are stamped, which are
            // the defaults created by addDCDefaultTemplate.
            Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            final Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2);
            selectQuery.addJoin(Join1);
            Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), customerId, 0);
            Criteria crit1 = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), systemUserId, 0);
            selectQuery.setCriteria(crit.and(crit1));
            selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
            DataObject templateDetailsDO = persistence.get(selectQuery);
            if (!templateDetailsDO.isEmpty()) {
                Iterator itr = templateDetailsDO.getRows("DeploymentTemplates");
                while (itr.hasNext()) {
                    Row templateRow = (Row) itr.next();
                    // All matching templates get the same timestamp for both creation and
                    // modification, so they appear to have been created at one instant.
                    templateRow.set("CREATION_TIME", time);
                    templateRow.set("MODIFIED_TIME", time);
                    templateDetailsDO.updateRow(templateRow);
                }
            }
            // update is called even when nothing matched; the empty DataObject then holds no
            // changed rows.
            SyMUtil.getPersistence().update(templateDetailsDO);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Each step catches its own exceptions, so one failing template does not stop the later ones;
     * the outer catch only sees errors raised between the calls.
     */
    public void addDCDefaultTemplate(Long customerId) {
        try {
            deploAnyTimeAtTheEarliest(customerId);
            allowUserIntervention(customerId);
            deployDuringBusinessHours(customerId);
            deployDuringNonbusinessHours(customerId);
            deploySecurityUpdates(customerId);
            downloadImmediatelyDeployInDeploymentWindow(customerId);
            deploymentDuringSystemStartupOrLogin(customerId);
            forceRebootExcludingServer(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    public void deploAnyTimeAtTheEarliest(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Deploy any time at the earliest");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            // TEMPLATE_ID is never set explicitly; the value read here is whatever the new Row
            // holds before persisting, and the persistence layer must resolve it so the child rows
            // link to the template row added in the same DataObject.
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "00:00");
            tempWindowRow.set("WINDOW_END_TIME", "23:59");

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            // Only this template is marked SET_AS_DEFAULT; the other default templates leave the
            // flag unset.
            userToTempRelRow.set("SET_AS_DEFAULT", Boolean.TRUE);
            userToTempRelRow.set("MODIFIED_BY", userID);

            // All three rows go into one DataObject so a single add() inserts the template and its
            // dependent rows together.
            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);

            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            // Every default-template method regenerates the whole customer XML, so
            // addDCDefaultTemplate rewrites it once per template it adds, eight times in a row.
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void allowUserIntervention(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Allow user intervention (Skip deployment/reboot)");
            templateRow.set("EXCLUDE_SERVER", "1");
            templateRow.set("SKIP_DEPLOYMENT", "1");
            templateRow.set("REBOOT_OPTION", "3");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Some Patches are installed in your computer. It needs to be Restarted for the deployment to become effective. Restart Now or Postpone Restart.");
            templateRow.set("REBOOT_TITLE", "Your Computer needs to be Restarted");
            templateRow.set("ENABLE_PRE_NOTIFY", "true");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "00:00");
            tempWindowRow.set("WINDOW_END_TIME", "23:59");

            Row postPoneRebootOptionsRow = new Row("PostponeRebootOptions");
            // The postpone-options row carries only the template id, so every other column takes
            // its table default.
            postPoneRebootOptionsRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            userToTempRelRow.set("MODIFIED_BY", userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(postPoneRebootOptionsRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void deployDuringBusinessHours(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Deploy during business hours (do not reboot)");
            templateRow.set("EXCLUDE_SERVER", "1");
            templateRow.set("REBOOT_TIMEOUT", "5");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE", "Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT", "30");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "09:00");
            tempWindowRow.set("WINDOW_END_TIME", "18:00");
            // Days are given as a comma-separated list of day numbers; the window is 09:00 to
            // 18:00 on those days.
            tempWindowRow.set("WINDOW_DAY_OF_WEEK", "2,3,4,5,6");

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            userToTempRelRow.set("MODIFIED_BY", userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

}
