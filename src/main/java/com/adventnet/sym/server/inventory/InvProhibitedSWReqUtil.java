/*
 * Manages requests to allow prohibited software. It writes per-computer, per-software and global
 * filter XML files under the customer's client data folder, stamps versions in InvSWProhibited,
 * logs audit events, refreshes synchronization metadata, and sends request and test alert mails.
 * An approval runs through populateExclusionsAsXML and a rejection through
 * populateRejectedReqAsXML. Each rewrites the computer's request XML with populateXML, bumps the
 * version with updateVersion, regenerates the uninstall XML and records an entry through
 * addAuditDetails. getXMLFilePath is the shared folder builder, and setMetaDataParams maps a
 * request type to a metadata mode and finishes by regenerating the customer's metadata. A group of
 * instance methods, reached through getInstance, rebuilds the per-computer counts in
 * InvProhSWCompWiseSummary from request statuses; most methods catch and log their own exceptions
 * and report failure only through a null, false, empty or missing result.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailContentGeneratorUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

public class InvProhibitedSWReqUtil {

    /**
     * Class name passed as the source label in the SyMLogger calls below; each method pairs it
     * with its own sourceMethod string.
     */
    private static String sourceClass = "InvProhibitedSWReqUtil";
    /**
     * Shared JDK logger named InventoryLog; every static and instance method writes to it through
     * SyMLogger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Created lazily by getInstance on its first call and reused after that; the instance methods
     * for summary counts, the domain list and the rejected-request filter file are reached through
     * it.
     */
    private static InvProhibitedSWReqUtil pswUtil = null;

    /**
     * The constructor is public, so callers may also build instances directly; the class has no
     * instance fields, so every instance behaves the same.
     */
    public InvProhibitedSWReqUtil() {
    }

    /**
     * Returns the cached instance, creating it only while the static field is still null.
     */
    public static InvProhibitedSWReqUtil getInstance() {
        if (pswUtil == null) {
            pswUtil = new InvProhibitedSWReqUtil();
        }
        return pswUtil;
    }

    // When request is rejected.
    public static void populateRejectedReqAsXML(Long resID, Long swID, Long customerID, boolean fromSDP) {
        // Runs the rejection steps in a fixed order: rewrite the computer's request XML, record
        // the audit event, mark metadata for every managed domain, bump the software's exclusion
        // target version, regenerate the uninstall XML, then stamp the ProhibitedSWData parameter.
        // Any exception skips the remaining steps; it is logged and not rethrown, so the caller
        // cannot tell how far the run got.
        String sourceMethod = "populateRejectedReqAsXML";
        try {
            // swID does not narrow the XML: populateXML writes every decided request of the
            // computer, so the file reflects whatever statuses are stored when this runs.
            populateXML(resID, swID);

            // Update Audit Entry for the res and sw id.
            addAuditDetails("Rejected", swID, resID, customerID, fromSDP);

            //for synchronizing XML data
            String PROHIBITED_SW_DS="ProhibitedSWData";
            // The string rejected matches neither special case in setMetaDataParams, so it falls
            // through to mode ProhibitedSWData, the same key stamped below through
            // PROHIBITED_SW_DS, and no master repository entry is written.
            setMetaDataParams("rejected", customerID); 
            
            //for updating xml version of all reported software
            updateVersion(customerID, swID);

            // for synchronizing the software uninstallation prohibited software XML data.
            InvAutoUninstallSWUtils.getInstance().generateSWUnistallXML(customerID);
            // Integer division drops the milliseconds: 5,000,999 ms becomes 5000, which is stored
            // as the string 5000.
            Long startTime = new Long(System.currentTimeMillis()/1000);
            String mdParamValue=startTime.toString();
            // Written last, so it changes only when every earlier step succeeded; an earlier
            // exception leaves this parameter at its previous value.
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(PROHIBITED_SW_DS, mdParamValue);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching computer details to create XML... ", ex);
        }
    } // end of populateRejectedReqAsXML

    /**
     * Rewrites <resID>.xml in the psw-resources folder with the computer's requests whose
     * PSW_APPROVAL_STATUS is 1 or 2, the two values updateProhibitedSWSummary counts as approved
     * and rejected, then records the path in ResourceToProhibitedXMLRel. swID plays no part in the
     * query. When no such request exists nothing is written or recorded, so an earlier file for
     * the computer stays as it was.
     */
    public static void populateXML(Long resID, Long swID) {
        String sourceMethod = "populateXML";
        OutputStream outStream = null;
        try {
            String fileName = ""; // No I18N
            // Only the seven listed columns are selected, so the XML carries these fields of the
            // request row and no others.
            SelectQuery query = new SelectQueryImpl(new Table("InvSWProhibitedExcReq")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "RESOURCE_ID")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "SOFTWARE_NAME")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "SOFTWARE_VERSION")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "REQUESTED_USER_NAME")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS")); // No I18N
            query.addSelectColumn(new Column("InvSWProhibitedExcReq", "ADMIN_MESSAGE")); // No I18N

            Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL); // No I18N
            Criteria criteria1 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), resID, QueryConstants.EQUAL); // No I18N
            // The two status criteria are ORed and then ANDed with the resource match, giving
            // RESOURCE_ID = resID AND (status = 2 OR status = 1); statuses 0 and 3, which the
            // summary code counts as pending, are left out.
            Criteria criteria2 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), 2, QueryConstants.EQUAL); // No I18N
            Criteria criteria3 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), 1, QueryConstants.EQUAL); // No I18N
            criteria2 = criteria2.or(criteria3);
            Criteria criteria = criteria1.and(criteria2);

            query.setCriteria(criteria);

            DataObject dobj = DataAccess.get(query);

            // An empty result skips both the file write and the relation row.
            if (!dobj.isEmpty()) {
                // fetch the resource details of the computer.
                SelectQuery resQuery = new SelectQueryImpl(new Table("Resource")); // No I18N
                // The inner join means a resource without a ManagedComputer row returns nothing;
                // the rows below are then null, the first read throws, and the catch logs it.
                resQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                resQuery.setCriteria(resCrit);
                resQuery.addSelectColumn(Column.getColumn(null, "*")); // No I18N
                DataObject resDO = DataAccess.get(resQuery);
                Row resRow = resDO.getRow("Resource"); // No I18N
                Row managedCompRow = resDO.getRow("ManagedComputer"); // No I18N

                String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME"); // No I18N
                String computerName = (String) managedCompRow.get("FULL_NAME"); // No I18N
                // The customer comes from the Resource row rather than a parameter, so the file
                // lands in the folder of the customer that owns the computer.
                Long customerId = (Long) resRow.get("CUSTOMER_ID"); // No I18N

                // An empty req string selects the psw-resources branch of getXMLFilePath.
                // domainName is lower-cased first, so a Resource without DOMAIN_NETBIOS_NAME
                // throws here and nothing is written; the name itself does not appear in the
                // returned path.
                fileName = getXMLFilePath(customerId, domainName.toLowerCase(), "", null); // No I18N
                // Example: customer 7 and resource 301 give <client data
                // dir>/7/inventory/prohibited-sw/psw-resources/301.xml.
                fileName = fileName + File.separator + resID + ".xml"; // No I18N

                // if a file name is available, delete the old file and write a new one.
                if (!fileName.equalsIgnoreCase("")) {
                    // The old file is deleted before writing so the new content replaces it fully;
                    // the stream stays open until the finally block closes it.
                    ApiFactory.getFileAccessAPI().deleteFile(fileName);
                    outStream = ApiFactory.getFileAccessAPI().writeFile(fileName);

                    Do2XmlConverter.transform(dobj, outStream, "invsw-prohibited-request", true); // No I18N
                }

                // Add entry to ResourceToProhibitedXMLRel.
                addResToXMLEntry(resID, fileName);
            }
        } catch (Exception ex) {
            // Errors from the queries, path building, file access or the relation insert all end
            // up here; the stream is still closed in finally.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching computer details to create XML... ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }

    // When request is approved.
    public static void populateExclusionsAsXML(Long swID, String domainName, Long resId, String exclusionType, Long customerID, boolean fromSDP) {
        // Handles an approval. For globalExc it rewrites only the global filter file. For any
        // other type it writes filter.xml for swID, rewrites the computer's request XML, bumps the
        // version, regenerates the uninstall XML, marks metadata for exclusionType and logs an
        // Approved audit entry, in that order. Both paths then stamp ProhibitedSWGlobalFilter with
        // the current epoch second, and an exception at any step skips the rest, including that
        // stamp.
        String sourceMethod = "populateExclusionsAsXML";
        OutputStream outStream = null;
        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "inside populateExclusionsAsXML for type : " + exclusionType);
            // The comparison ignores case, so GLOBALEXC also takes the global branch; a null
            // exclusionType goes to the else branch.
            if ("globalExc".equalsIgnoreCase(exclusionType)) { // No I18N
                // outStream is passed by value: the stream opened inside
                // updateGlobalExclusionFilters goes to its own parameter and is closed there,
                // while this method's variable stays null. resId, domainName and fromSDP are not
                // used on this path, and no audit entry is written.
                updateGlobalExclusionFilters(customerID, exclusionType, swID, outStream);
            } else {
                // domainName must be non-null because it is lower-cased. For exclusionType filter
                // or approval the folder is <client data
                // dir>/<customer>/inventory/prohibited-sw/psw-filters/<swID>; any other type falls
                // into psw-resources, so filter.xml lands there instead.
                String filePath = getXMLFilePath(customerID, domainName.toLowerCase(), exclusionType, swID.toString());
                filePath = filePath + File.separator + "filter.xml"; // No I18N

                // delete the old file and write a new one.
                ApiFactory.getFileAccessAPI().deleteFile(filePath);
                // This stream stays open while the later steps run and is closed only in the
                // finally block.
                outStream = ApiFactory.getFileAccessAPI().writeFile(filePath);
                // Only filters that FilterToInvSW links to swID and that PSWExclusionToFilterRel
                // ties to this customer go into filter.xml.
                DataObject xmlDO = getFilterDOForApprovedReq(swID, customerID);
                Do2XmlConverter.transform(xmlDO, outStream, "ApprovedProhibitedSWRequests", true); // No I18N

                // generate XML for the resource's approved/rejected requests
                populateXML(resId, swID);

                // updating of version
                updateVersion(customerID, swID);

                // for synchronizing the software unintallation prohibited software data.
                InvAutoUninstallSWUtils.getInstance().generateSWUnistallXML(customerID);
                // sets meta data params
                setMetaDataParams(exclusionType, customerID);// for Exclusion Type
                // for adding audit detail.
                addAuditDetails("Approved", swID, resId, customerID, fromSDP);
            }
            // Runs after either branch, so the global filter parameter is refreshed even for an
            // ordinary, non-global approval.
            Long startTime = new Long(System.currentTimeMillis()/1000);
            String mdParamValue=startTime.toString();
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("ProhibitedSWGlobalFilter", mdParamValue);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating approved prohibited software requests", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }

    // Get the file path based on the filter exc.
    public static String getXMLFilePath(Long customerId, String domainName, String req, String appFolderName) {
        // Builds the folder for a request type, creates it when missing, and returns it without a
        // trailing separator; callers append the file name. approval and filter go to
        // psw-filters/<appFolderName>, globalExc and prohibitedList stay in prohibited-sw itself,
        // and every other value, including an empty string or null, goes to psw-resources.
        // Example: customer 7, req filter and folder 42 give <client data
        // dir>/7/inventory/prohibited-sw/psw-filters/42. domainName is not part of the path, and
        // any exception makes the method return null.
        String sourceMethod = "getXMLFilePath";
        String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "inventory" + File.separator + "prohibited-sw";
        try {
            if ("approval".equalsIgnoreCase(req) || "filter".equalsIgnoreCase(req)) { // No I18N
                folderName = folderName + File.separator + "psw-filters" + File.separator + appFolderName; // No I18N
            } else if ("globalExc".equalsIgnoreCase(req) || "prohibitedList".equalsIgnoreCase(req)) { // No I18N
                // global files are kept directly in the prohibited-sw folder.
            } else { // For rejected, save its name in the per res based folder structure.
                folderName = folderName + File.separator + "psw-resources"; // No I18N
            }

            // Creating the folder here lets callers open a file in it at once without checking for
            // it themselves.
            if (!ApiFactory.getFileAccessAPI().isFileExists(folderName)) {
                ApiFactory.getFileAccessAPI().createDirectory(folderName);
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "obtained filename to save rejected request is : " + folderName); // No I18N
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting XML file path", ex);
            folderName = null;
        }
        return folderName;
    }

    /**
     * Reads the component's COMPUTER_ID, then returns the SOFTWARE_ID values of requests on that
     * computer with the given PSW_APPROVAL_STATUS, joined through InvSWInstalled and InvSW. The
     * component only supplies the computer, so requests tied to other components of the same
     * computer are included. If the component is missing, reading its row throws and the method
     * returns the earlier, empty InvComponent result instead of a software list; if the first
     * lookup itself fails, it returns null.
     */
    public static DataObject getSoftwareDO(Long compID, Integer approvalStatus) {
        String sourceMethod = "getSoftwareDO";
        DataObject dobj = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), compID, QueryConstants.EQUAL); // No I18N
            dobj = DataAccess.get("InvComponent", crit);
            Row r = dobj.getRow("InvComponent"); // No I18N
            Long resID = (Long) r.get("COMPUTER_ID"); // No I18N
            SelectQuery query = new SelectQueryImpl(new Table("InvSWProhibitedExcReq")); // No I18N
            query.addJoin(new Join("InvSWProhibitedExcReq", "InvSWInstalled", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN)); // No I18N
            query.addJoin(new Join("InvSWInstalled", "InvComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN)); // No I18N
            query.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN)); // No I18N
            query.addSelectColumn(new Column("InvSW", "SOFTWARE_ID")); // No I18N

            Criteria criteria1 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), approvalStatus, QueryConstants.EQUAL); // No I18N
            Criteria criteria2 = new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resID, QueryConstants.EQUAL); // No I18N
            query.setCriteria(criteria1.and(criteria2));
            dobj = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "do obtained for creating the " + approvalStatus + " XML is :  " + dobj); // No I18N
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching computer details to create XML for " + approvalStatus + " entries... ", ex);
        }
        return dobj;
    }

    // Get the filter do to add to the XML.
    public static DataObject getFilterDOForApprovedReq(Long swID, Long customerID) {
        // Returns the Filter rows linked to swID for the customer, together with their
        // expressions, component expressions and parameters, or null on error. The left joins keep
        // a filter that has no expression rows beneath it. The inner join to
        // PSWExclusionToFilterRel drops filters that have no customer relation, which the customer
        // criterion needs in any case.
        String sourceMethod = "getFilterDOForApprovedReq";
        DataObject filterDO = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToInvSW")); // No I18N
            query.addJoin(new Join("FilterToInvSW", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("Filter", "PSWExclusionToFilterRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
            Criteria filterCrit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL); // No I18N
            query.setCriteria(filterCrit.and(customerCriteria));
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            filterDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching filter DO for the approved sw with id " + swID, ex);
        }
        return filterDO;
    }

    // Delete the filters associated with the software.
    public static void deleteFilters(String exclusionType, Long softwareID, Long customerID) {
        // Finds the customer's exclusion filters and removes each one through
        // InvAutoUninstallSWUtils.deleteFilter, one id at a time. For globalExc it selects
        // EXCLUSION_TYPE 1 and ignores softwareID, so every global exclusion filter of the
        // customer is removed; otherwise it selects EXCLUSION_TYPE 2 linked to softwareID through
        // FilterToInvSW. A null exclusionType throws at the comparison and is only logged. If
        // deleteFilter throws, the loop stops and the later filters stay.
        String sourceMethod = "deleteFilters";
        try {
            // Get all the filter id's associated to the software id.
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter")); // No I18N
            query.addJoin(new Join("Filter", "PSWExclusionToFilterRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            if (exclusionType.equalsIgnoreCase("globalExc")) { // No I18N
                Criteria excCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "EXCLUSION_TYPE"), 1, QueryConstants.EQUAL); // No I18N
                query.setCriteria(customerCriteria.and(excCriteria));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Query for deleting filters for global exclusion is : {0} " , new Object[]{RelationalAPI.getInstance().getSelectSQL(query)}); // No I18N
                DataObject filterDO = SyMUtil.getPersistence().get(query);
                if (!filterDO.isEmpty()) {
                    Iterator iter = filterDO.getRows("Filter"); // No I18N
                    while (iter.hasNext()) {
                        // FILTER_ID is converted through its string form, so the read works
                        // whatever numeric type the row holds.
                        Long filterID = Long.valueOf(((Row) iter.next()).get("FILTER_ID").toString());
                        InvAutoUninstallSWUtils.getInstance().deleteFilter(filterID, customerID);
                    }
                } else {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception while deleting filters for global exclusion for query {0} " , new Object[]{RelationalAPI.getInstance().getSelectSQL(query)}); // No I18N
                }
            } else {
                // The join to FilterToInvSW is added only in this branch, because only here is the
                // software id part of the criteria.
                query.addJoin(new Join("Filter", "FilterToInvSW", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N
                Criteria excCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "EXCLUSION_TYPE"), 2, QueryConstants.EQUAL); // No I18N
                Criteria swCriteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL); // No I18N
                query.setCriteria(customerCriteria.and(excCriteria).and(swCriteria));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Query for deleting filters for exclusion is : {0} " , new Object[]{RelationalAPI.getInstance().getSelectSQL(query)}); // No I18N
                DataObject filterDO = SyMUtil.getPersistence().get(query);
                if (!filterDO.isEmpty()) {
                    Iterator iter = filterDO.getRows("Filter"); // No I18N
                    while (iter.hasNext()) {
                        Long filterID = Long.valueOf(((Row) iter.next()).get("FILTER_ID").toString());
                        InvAutoUninstallSWUtils.getInstance().deleteFilter(filterID, customerID);
                    }
                } else {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception while deleting filters for exclusion for query {0} " , new Object[]{RelationalAPI.getInstance().getSelectSQL(query)}); // No I18N
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting filters for software " + softwareID, ex);
        }

    } // end of deleteFilters

    // After delete/exception/deployment process is finished , update the version in the InvSWProhibited table.
    public static void updateVersion(Long customerID, Long swID) {
        // Sets EXCLUSION_TARGET_VERSION of swID's InvSWProhibited row to the current epoch second
        // plus one, and rewrites XML_PATH and XML_FILE_NAME to the relative
        // psw-filters/<swID>/filter.xml location. If the software has no InvSWProhibited row,
        // nothing changes; addInvSWProhibitedEntry is what creates those rows. customerID is used
        // only in the path.
        String sourceMethod = "updateVersion";
        try {
            Row prohVerRow = new Row("InvSWProhibited"); // No I18N
            prohVerRow.set("SOFTWARE_ID", swID); // No I18N
            // A Row with only SOFTWARE_ID set serves as the lookup key for the matching
            // InvSWProhibited row.
            DataObject prohVerDO = SyMUtil.getPersistence().get("InvSWProhibited", prohVerRow); // No I18N

            // The path starts with the literal client-data rather than getClientDataDir(), so the
            // stored XML_PATH is relative. Example: customer 7 and software 42 give
            // client-data/7/inventory/prohibited-sw/psw-filters/42.
            String filePath = "client-data" + File.separator + customerID + File.separator + "inventory" + File.separator + "prohibited-sw" + File.separator + "psw-filters" + File.separator + swID.toString();
            String fileName = "filter.xml"; // No I18N

            if (!prohVerDO.isEmpty()) {
                prohVerRow = prohVerDO.getRow("InvSWProhibited"); // No I18N
                // Example: at 5,000,999 ms this stores 5000 + 1 = 5001, one more than the VERSION
                // and target that addInvSWProhibitedEntry stamps in the same second. VERSION
                // itself is left unchanged here.
                prohVerRow.set("EXCLUSION_TARGET_VERSION", (Long.valueOf(System.currentTimeMillis() / 1000) + 1)); // No I18N
                prohVerRow.set("XML_PATH", filePath); // No I18N
                prohVerRow.set("XML_FILE_NAME", fileName); // No I18N
                prohVerDO.updateRow(prohVerRow);
                SyMUtil.getPersistence().update(prohVerDO);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating xml version in db", ex);
        }
    }

    // add the details to InvSWProhibited, which will be used to update version.
    public static void addInvSWProhibitedEntry(List swIDList, Long customerID) {
        // Creates an InvSWProhibited row for each software id in swIDList that has none yet. Each
        // row gets VERSION and EXCLUSION_TARGET_VERSION set to the current epoch second and the
        // same relative filter.xml path that updateVersion writes. Existing rows are left
        // untouched. A null list does nothing, and an empty list ends in an add of an empty
        // DataObject.
        String sourceMethod = "addInvSWProhibitedEntry";
        try {
            DataObject prohibitedEntry = DataAccess.constructDataObject();
            if (swIDList != null) {
                int size = swIDList.size();

                SelectQuery query = new SelectQueryImpl(new Table("InvSWProhibited")); // No I18N

                query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
                // The whole InvSWProhibited table, for all customers, is read once, and each id is
                // then checked in memory instead of with one query per id.
                DataObject prohDO = DataAccess.get(query);

                for (int i = 0; i < size; i++) {
                    Row prohibitedEntryRow = new Row("InvSWProhibited");
                    Criteria crit = new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"), swIDList.get(i), QueryConstants.EQUAL); // No I18N
                    // getRow with a criteria returns the first matching row or null; null means
                    // the software has no entry yet.
                    Row testRow = prohDO.getRow("InvSWProhibited", crit); // No I18N
                    // add an entry only if the software has none yet.
                    if (testRow == null) {
                        //for populating xml
                        String filePath = "client-data" + File.separator + customerID + File.separator + "inventory" + File.separator + "prohibited-sw" + File.separator + "psw-filters" + File.separator + swIDList.get(i).toString();
                        String fileName = "filter.xml"; // No I18N

                        prohibitedEntryRow.set("SOFTWARE_ID", swIDList.get(i)); // No I18N
                        // These are two separate clock reads, so the two stamps match unless a
                        // second boundary passes between them.
                        prohibitedEntryRow.set("VERSION", Long.valueOf(System.currentTimeMillis() / 1000)); // No I18N
                        prohibitedEntryRow.set("EXCLUSION_TARGET_VERSION", Long.valueOf(System.currentTimeMillis() / 1000)); // No I18N
                        prohibitedEntryRow.set("XML_PATH", filePath); // No I18N
                        prohibitedEntryRow.set("XML_FILE_NAME", fileName); // No I18N
                        prohibitedEntry.addRow(prohibitedEntryRow);
                    }
                }
                DataAccess.add(prohibitedEntry);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating xml version in db", ex);
        }
    }

    // get the global exclusion list
    public static List getGlobalExclusionList(Long customerID) {
        // Builds the display list of the customer's global exclusions. It walks filters with
        // FILTER_TYPE 19, then each of their expressions and component values, and keeps a value
        // only when it names a resource the logged-in user manages. Each entry is a Hashtable
        // holding EX_ITEM_ID and EXCLUDED_ITEM. Returns null when the result holds no Filter table
        // or the query fails, and an empty list when filters exist but no value passes the managed
        // check.
        Long loginID = DCCoreUserHandler.getLoginId();
        String sourceMethod = "getGlobalExclusionList";
        List filterDetailList = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter")); // No I18N

            query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N
            query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN)); // No I18N
            // The inner joins drop filters that lack an expression or a component expression, so a
            // global filter with no values never appears.
            query.addJoin(new Join("Filter", "PSWExclusionToFilterRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
            Criteria criteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), 19, QueryConstants.EQUAL);  // No I18N
            query.setCriteria(criteria.and(customerCriteria));
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj.containsTable("Filter")) {
                filterDetailList = new ArrayList();
                Iterator iterator = dobj.getRows("Filter");
                while (iterator.hasNext()) {
                    Row filterRow = (Row) iterator.next();
                    Long filterID = (Long) filterRow.get("FILTER_ID");
                    String domainName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                    // The domain's name is passed as both name and domain, with resource type 5,
                    // to get the domain's resource id; that id becomes the first half of
                    // EX_ITEM_ID.
                    Long domainId = ResourceDataProvider.getResourceIdFromDB(domainName, domainName, 5, customerID);

                    Criteria filterCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterID, QueryConstants.EQUAL); // No I18N
                    Iterator filterExprIterator = dobj.getRows("FilterExpression", filterCrit);
                    while (filterExprIterator.hasNext()) {
                        Row filterExprRow = (Row) filterExprIterator.next();
                        Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL); // No I18N
                        Iterator filterCompIterator = dobj.getRows("FilterComponentExpr", filterExprCrit);
                        while (filterCompIterator.hasNext()) {
                            Row filterComponentRow = (Row) filterCompIterator.next();
                            String filterValue = (String) filterComponentRow.get("FILTER_COMP_VALUE");
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "filterCompIterator is : " + filterCompIterator);
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "filterValue is : " + filterValue);
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "domain name is : " + domainName);
                            // Class 16 switches both the resource type used in the lookups (101
                            // instead of 1) and the label suffix (G instead of C); every other
                            // class keeps type 1 and label C.
                            int filterClassID = (Integer) filterComponentRow.get("FILTER_CLASS_ID");
                            int resType = 1;
                            String itemType = "C";
                            // For Computer in Custom Group Type is different
                            if (filterClassID == 16) {
                                resType = 101;
                                itemType = "G";
                            }
                            // Values not managed under the current login are skipped, so different
                            // users can see different lists for the same customer.
                            boolean isManaged = InvUtil.checkIfResourceManaged(filterValue, resType, loginID);
                            if (isManaged) {
                                Long customGPID = ResourceDataProvider.getResourceIdFromDB(filterValue, domainName, resType, customerID);
                                SyMLogger.debug(logger, sourceClass, sourceMethod, "customGPID is : " + customGPID);
                                Hashtable filterDetailHash = new Hashtable();
                                // Example: domain id 3 and resource id 15 give EX_ITEM_ID 3_15,
                                // and a class 16 value Sales gives EXCLUDED_ITEM Sales (G); a
                                // missing id is concatenated as null.
                                filterDetailHash.put("EX_ITEM_ID", domainId + "_" + customGPID);
                                filterDetailHash.put("EXCLUDED_ITEM", filterValue + " (" + itemType + ")");
                                filterDetailList.add(filterDetailHash);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating xml version in db", e);
        }
        return filterDetailList;
    }

    /**
     * Returns the customer's filters whose Filter column named by column equals value, with
     * expressions, component expressions and parameters attached through left joins, or null on
     * error. column is used as a column name exactly as given, so it must name a real Filter
     * column; updateGlobalExclusionFilters calls this with FILTER_TYPE and 19.
     */
    public static DataObject getFilterDO(String column, Object value, Long customerID) {
        String sourceMethod = "getFilterDO";
        DataObject filterDO = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Filter")); // No I18N
            query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN)); // No I18N
            query.addJoin(new Join("Filter", "PSWExclusionToFilterRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN)); // No I18N

            Criteria customerCriteria = new Criteria(Column.getColumn("PSWExclusionToFilterRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
            Criteria filterCrit = new Criteria(Column.getColumn("Filter", column), value, QueryConstants.EQUAL, false); // No I18N
            query.setCriteria(filterCrit.and(customerCriteria));
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            filterDO = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "filterDO obtained for filters is " + filterDO);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching filterDO ", ex);
        }
        return filterDO;
    }

    /**
     * Collects display fields of the request for swId on resId, plus the computer's NAME, into a
     * Hashtable. Hashtable rejects null values, so the first null column, for example an empty
     * CC_LIST, throws; the catch logs it and the table is returned with only the keys put before
     * that point. A missing request leaves the table empty, because the row is null.
     */
    public static Hashtable getProhReqDetails(Long swId, Long resId) {
        String sourceMethod = "getDOFromDB";
        Hashtable ht = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWProhibitedExcReq"));
            query.addJoin(new Join("InvSWProhibitedExcReq", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Criteria crit1 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "SOFTWARE_ID"), swId, QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
            crit1 = crit1.and(crit2);
            query.setCriteria(crit1);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            Row row = dObj.getRow("InvSWProhibitedExcReq"); 
            Row resRow = dObj.getRow("Resource"); 
            ht.put("SOFTWARE_NAME", row.get("SOFTWARE_NAME")); 
            ht.put("REQUESTED_BY", row.get("REQUESTED_USER_NAME")); 
            ht.put("REQUEST_MESSAGE", row.get("REQUEST_MESSAGE"));
            ht.put("CC_LIST", row.get("CC_LIST")); 
            ht.put("COMPUTER_NAME", resRow.get("NAME")); 
            ht.put("APPROVAL_STATUS", row.get("APPROVAL_STATUS"));
            ht.put("PSW_APPROVAL_STATUS", row.get("PSW_APPROVAL_STATUS"));
            ht.put("ADMIN_MESSAGE", row.get("ADMIN_MESSAGE"));
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while trying to fetch component id for adding prohibited sw req... ", ex);
        }
        return ht;
    }

    /**
     * Saves the customer's admin and user alert settings for prohibited software from hash,
     * updating each existing EmailDetails row or inserting a new one. The keys read are adminSub,
     * adminSenderId, adminMsg, adminId and adminEnabled, and the same five with the user prefix.
     * The enabled flags go through Boolean.parseBoolean, so TRUE gives true while null, yes or 1
     * give false. The admin part is saved before the user part, so a failure in the user part
     * still leaves the admin change stored.
     */
    public static void addOrUpdateAlertDetails(Hashtable hash, Long customerID) {
        String sourceMethod = "addOrUpdateAlertDetails";
        try {
            Criteria customerIDCrit = new Criteria(Column.getColumn("EmailDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false); // No I18N
            DataObject addAdminDobj = DataAccess.constructDataObject();
            DataObject addUserDobj = DataAccess.constructDataObject();
            // EmailDetails rows for every customer are loaded, and customer, recipient and type
            // are then matched in memory on this DataObject.
            DataObject dObj = SyMUtil.getPersistence().get("EmailDetails", (Criteria) null); // No I18N

            Criteria adminCrit = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_TO"), "admin", QueryConstants.EQUAL, false); // No I18N
            Criteria adminCrit2 = new Criteria(Column.getColumn("EmailDetails", "EMAIL_TYPE"), "prohibited", QueryConstants.EQUAL, false); // No I18N
            Criteria userCrit = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_TO"), "user", QueryConstants.EQUAL, false); // No I18N
            Criteria userCrit2 = new Criteria(Column.getColumn("EmailDetails", "EMAIL_TYPE"), "prohibited", QueryConstants.EQUAL, false); // No I18N

            // getRow returns the first matching row or null; null leads to the insert branch.
            Row adminRow = dObj.getRow("EmailDetails", adminCrit.and(adminCrit2).and(customerIDCrit)); // No I18N
            Row userRow = dObj.getRow("EmailDetails", userCrit.and(userCrit2).and(customerIDCrit)); // No I18N

            if (adminRow != null) {
                //update
                adminRow.set("SUBJECT", hash.get("adminSub")); // No I18N
                adminRow.set("SENDER_NAME", hash.get("adminSenderId")); // No I18N
                adminRow.set("MESSAGE", hash.get("adminMsg")); // No I18N
                adminRow.set("EMAIL_TO", hash.get("adminId")); // No I18N
                adminRow.set("SEND_EMAIL_TO", "admin"); // No I18N
                adminRow.set("SEND_EMAIL_ENABLED", Boolean.parseBoolean((String) hash.get("adminEnabled"))); // No I18N
                dObj.updateRow(adminRow);
                // The whole fetched DataObject goes to update, and the user branch passes the same
                // object again after changing its own row.
                DataAccess.update(dObj);
            } else {
                //new entry
                Row newAdminRow = new Row("EmailDetails"); // No I18N
                newAdminRow.set("CUSTOMER_ID", customerID); // No I18N
                newAdminRow.set("SUBJECT", hash.get("adminSub")); // No I18N
                newAdminRow.set("SENDER_NAME", hash.get("adminSenderId")); // No I18N
                newAdminRow.set("MESSAGE", hash.get("adminMsg")); // No I18N
                newAdminRow.set("EMAIL_TO", hash.get("adminId")); // No I18N
                newAdminRow.set("SEND_EMAIL_TO", "admin"); // No I18N
                newAdminRow.set("EMAIL_TYPE", "prohibited"); // No I18N
                newAdminRow.set("SEND_EMAIL_ENABLED", Boolean.parseBoolean((String) hash.get("adminEnabled"))); // No I18N
                addAdminDobj.addRow(newAdminRow);
                DataAccess.add(addAdminDobj);
            }
            if (userRow != null) {
                //update
                userRow.set("SUBJECT", hash.get("userSub")); // No I18N
                userRow.set("SENDER_NAME", hash.get("userSenderId")); // No I18N
                userRow.set("MESSAGE", hash.get("userMsg")); // No I18N
                userRow.set("EMAIL_TO", hash.get("userId")); // No I18N
                userRow.set("SEND_EMAIL_TO", "user"); // No I18N
                userRow.set("SEND_EMAIL_ENABLED", Boolean.parseBoolean((String) hash.get("userEnabled"))); // No I18N
                dObj.updateRow(userRow);
                DataAccess.update(dObj);
            } else {
                //new entry
                Row newUserRow = new Row("EmailDetails"); // No I18N
                newUserRow.set("CUSTOMER_ID", customerID); // No I18N
                newUserRow.set("SUBJECT", hash.get("userSub")); // No I18N
                newUserRow.set("SENDER_NAME", hash.get("userSenderId")); // No I18N
                newUserRow.set("MESSAGE", hash.get("userMsg")); // No I18N
                newUserRow.set("EMAIL_TO", hash.get("userId")); // No I18N
                newUserRow.set("SEND_EMAIL_TO", "user"); // No I18N
                newUserRow.set("EMAIL_TYPE", "prohibited"); // No I18N
                newUserRow.set("SEND_EMAIL_ENABLED", Boolean.parseBoolean((String) hash.get("userEnabled"))); // No I18N
                addUserDobj.addRow(newUserRow);
                DataAccess.add(addUserDobj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while trying to add mail alert details for prohibited software... ", ex);
        }
    }

    /**
     * Logs an event and an InvSWProhibitedAudit row for a decision on swID for computer resID. The
     * join runs from installed software through component and resource to the request, limited to
     * that software on that computer with a request for the same software. When the software is
     * not in the computer's installed inventory or has no request, swRow is null, the read throws,
     * and the catch only logs it, so no event or audit row is written.
     */
    public static void addAuditDetails(String accessType, Long swID, Long resID, Long customerID, boolean fromSDP) {
        String sourceMethod = "addAuditDetails";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Inside addAuditDetails");
        // The approved remark key is the default: every accessType other than rejected, in any
        // case, is recorded as approved, for example both Approved and approval.
        String remarks = "dc.inv.psw.REQ_PROCESS_REMARKS_APPROVED";
        try {
            DataObject addAuditDobj = DataAccess.constructDataObject();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            query.addJoin(new Join("InvSWInstalled", "InvComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN)); // No I18N
            query.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN)); // No I18N
            query.addJoin(new Join("InvComponent", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
            // The join to InvSWProhibitedExcReq is on resource, and the criteria below limit it to
            // the request for swID.
            query.addJoin(new Join("Resource", "InvSWProhibitedExcReq", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N

            Criteria crit1 = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swID, QueryConstants.EQUAL); // No I18N                                    
            Criteria crit2 = new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resID, QueryConstants.EQUAL); // No I18N
            Criteria crit3 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "SOFTWARE_ID"), swID, QueryConstants.EQUAL); // No I18N
            crit1 = crit1.and(crit2).and(crit3);
            query.setCriteria(crit1);

            DataObject dObj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "dO in add audit : " + dObj);
            Row compRow = dObj.getRow("InvComponent"); // No I18N
            Row swRow = dObj.getRow("InvSW"); // No I18N
            Row resRow = dObj.getRow("Resource"); // No I18N
            Row reqRow = dObj.getRow("InvSWProhibitedExcReq"); // No I18N
            String swName = (String) swRow.get("SOFTWARE_NAME"); // No I18N
            String resName = (String) resRow.get("NAME"); // No I18N
            Long compID = (Long) compRow.get("COMPONENT_ID"); // No I18N

            int eventId = EventConstant.PROHIBITED_SW_USAGE_APPROVED;
            if ("rejected".equalsIgnoreCase(accessType)) {
                eventId = EventConstant.PROHIBITED_SW_USAGE_REJECTED;
                remarks = "dc.inv.psw.REQ_PROCESS_REMARKS_REJECTED";
            }

            // The remark arguments are the software and computer names joined by @@@; Editor and
            // PC-01 give Editor@@@PC-01. The same string goes to the event and to the audit row.
            Object remarksArgs = swName + "@@@" + resName;// No I18N
            String approvedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // With fromSDP the login name read above is replaced by a fixed system user name, both
            // in the event and in APPROVED_BY.
            if(fromSDP){
                approvedBy = "SDP-SYSTEM-USER";//No I18N
            }
            // The event is written before the audit row, so if the add below fails the event
            // remains without its audit row; the returned event id links the two.
            Long eventLogID = DCEventLogUtil.getInstance().addEvent(eventId, approvedBy, null, remarks, remarksArgs, false, customerID, null);

            Row newAuditRow = new Row("InvSWProhibitedAudit"); // No I18N
            newAuditRow.set("EVENT_LOG_ID", eventLogID); // No I18N
            newAuditRow.set("COMPONENT_ID", compID); // No I18N
            // AUDIT_TIME is in milliseconds, unlike the second-based version stamps elsewhere in
            // this class.
            newAuditRow.set("AUDIT_TIME", System.currentTimeMillis()); // No I18N
            newAuditRow.set("REMARKS", remarks); // No I18N
            newAuditRow.set("REMARKS_ARGS", remarksArgs); // No I18N
            newAuditRow.set("REQUESTED_BY", reqRow.get("REQUESTED_USER_NAME")); // No I18N
            newAuditRow.set("APPROVED_BY", approvedBy); // No I18N

            addAuditDobj.addRow(newAuditRow);
            DataAccess.add(addAuditDobj);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while trying to add audit entry for res " + resID + " software " + swID + " ... ", ex);
        }
    }

    // Sets the meta data for all managed domains for the given data type
    // (AutoUninstallSWData, globalExc or otherwise prohibited sw data), and the master repository
    // and meta data files of the customer whose data changed.
    public static void setMetaDataParams(String setMetaDataFor, Long customerID) {
        // Maps setMetaDataFor to a mode. AutoUninstallSWData keeps its name and uses
        // prohibited-sw.xml, globalExc becomes ProhibitedSWGlobalFilter with global-filter.xml,
        // and anything else, such as rejected, filter or null, becomes ProhibitedSWData with no
        // file name.
        String sourceMethod = "setMetaDataParams";
        String mode = null;
        String xmlName=null;
        if ("AutoUninstallSWData".equalsIgnoreCase(setMetaDataFor)) {
            mode = "AutoUninstallSWData";
            xmlName="prohibited-sw.xml";
        } else if ("globalExc".equalsIgnoreCase(setMetaDataFor)){
            mode="ProhibitedSWGlobalFilter";
            xmlName="global-filter.xml";
        } else {
            mode="ProhibitedSWData";
        }

        // The query has no customer criterion, so every managed domain of every customer gets
        // addOrUpdateMetaData with that domain's own CUSTOMER_ID rather than the customerID
        // argument.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain")); // No I18N

        query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
        query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME"));        // No I18N
        query.addSelectColumn(new Column("Resource","CUSTOMER_ID"));        // No I18N
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        Long customerId=null;
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // Columns are read by position, 1 for the domain name and 2 for the customer id,
            // matching the order of the addSelectColumn calls above; swapping those calls would
            // swap the values.
            while (ds.next()) {
                String domain = (String) ds.getValue(1);
                customerId = (Long) ds.getValue(2);
                DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode,customerId,domain);
            }
            ds.close();
            // Only the two modes that have a file name register a master repository entry, in the
            // relative client-data/<customerID>/inventory/prohibited-sw directory of the customer
            // passed in; ProhibitedSWData skips this.
            if(mode.equals("AutoUninstallSWData") || mode.equals("ProhibitedSWGlobalFilter")){
                String directory = "client-data" + File.separator + customerID + File.separator + "inventory" + File.separator + "prohibited-sw";
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository(mode, directory, xmlName,DCMetaDataUtil.DS_GLOBAL_DATA,customerID);
            }
         }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting meta data params", ex);
         } finally {
            try {
                if (conn != null)
                    conn.close();
                // Metadata is generated in finally, so it runs even after a failed query.
                DCMetaDataUtil.getInstance().generateMetaData(customerID);
            } catch(Exception ex) { ex.printStackTrace(); }
        }
        // Logged after the finally block whether or not the query failed, because the catch does
        // not return.
        SyMLogger.info(logger, sourceClass, sourceMethod, "successfully set Meta Data Params for Uninstall SW");
    }

    // Get the mail alert details for Prohibited Software.
    public static HashMap getAlertMailDetails(Long customerID) {
        // Flattens the customer's enabled admin and user prohibited-software alert rows into one
        // map, prefixing each column name with ADMIN_ or USER_; SUBJECT of the admin row becomes
        // ADMIN_SUBJECT. A disabled or missing row adds no keys, so an empty map means neither
        // alert is enabled or the query failed.
        String sourceMethod = "getAlertMailDetails";
        HashMap map = new HashMap();
        Row adminRow, userRow;
        List cols = null;
        Criteria customerCrit = new Criteria(Column.getColumn("EmailDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
        try {
            DataObject dobj = SyMUtil.getPersistence().get("EmailDetails", customerCrit); // No I18N
            adminRow = getMailAlertRow(dobj, "admin", "prohibited"); // No I18N
            userRow = getMailAlertRow(dobj, "user", "prohibited"); // No I18N
            if (adminRow != null) {
                cols = adminRow.getColumns();
                for (int i = 0; i < cols.size(); i++) {
                    String colName = (String) cols.get(i);
                    map.put("ADMIN_" + colName, adminRow.get(colName)); // No I18N
                }
            }
            if (userRow != null) {
                cols = userRow.getColumns();
                for (int i = 0; i < cols.size(); i++) {
                    String colName = (String) cols.get(i);
                    map.put("USER_" + colName, userRow.get(colName)); // No I18N
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting alert mail details", ex);
        }
        return map;
    }

    /**
     * Picks the first EmailDetails row in dobj with the given recipient and type that also has
     * SEND_EMAIL_ENABLED true. It only filters the DataObject it receives and runs no query.
     * Returns null for an empty dobj, no match, or an error.
     */
    public static Row getMailAlertRow(DataObject dobj, String mailTo, String mailType) {
        String sourceMethod = "getMailAlertRow";
        Row row = null;
        try {
            Criteria crit1 = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_TO"), mailTo, QueryConstants.EQUAL, false); // No I18N
            Criteria crit2 = new Criteria(Column.getColumn("EmailDetails", "EMAIL_TYPE"), mailType, QueryConstants.EQUAL, false); // No I18N
            Criteria crit = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_ENABLED"), true, QueryConstants.EQUAL, false); // No I18N
            if (!dobj.isEmpty()) {
                row = dobj.getRow("EmailDetails", crit.and(crit1.and(crit2))); // No I18N
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting alert mail row", ex);
        }
        return row;
    }

    // Get the managed computers in the domain to display in the mail alert page.
    public static Hashtable getManagedComputers() {
        // Lists the computers in scope for the alert page; on error the table holds whatever was
        // added before the failure.
        String sourceMethod = "getManagedComputers";
        Hashtable map = new Hashtable();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
            query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
            // Rows outside the criteria from SoMUtil's getScopeCriteria are excluded.
            query.setCriteria(SoMUtil.getInstance().getScopeCriteria());
            DataObject dObj = SyMUtil.getPersistence().get(query);
            Iterator iter = dObj.getRows("Resource"); // No I18N
            int count = 0;
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                HashMap resMap = new HashMap();
                resMap.put("RESOURCE_ID", row.get("RESOURCE_ID")); // No I18N
                resMap.put("NAME", row.get("NAME")); // No I18N
                resMap.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME")); // No I18N
                count++;
                // Keys are Integer counters starting at 1 in the order the Resource rows are
                // iterated, so three computers get keys 1, 2 and 3. Each value is a HashMap with
                // id, name and domain, and the Hashtable itself keeps no key order.
                map.put(count, resMap);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting managed computers list", ex);
        }
        return map;
    }

    /**
     * Returns DOMAIN_NETBIOS_NAME of the resource. Unlike most methods here it does not catch: a
     * missing resource makes the row null, and the read throws a NullPointerException to the
     * caller.
     */
    public static String getDomainName(Long resourceId) throws SyMException, DataAccessException, Exception {

        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource")); // No I18N
        query.addSelectColumn(Column.getColumn(null, "*")); // No I18N
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)); // No I18N

        DataObject resDO = SyMUtil.getPersistence().get(query);
        Row row = resDO.getRow("Resource"); // No I18N
        String domainName = (String) row.get("DOMAIN_NETBIOS_NAME"); // No I18N
        return domainName;
    }

    // Send test mail to the admin.
    public static boolean sendTestMail(Long customerID, String adminId, String adminSub, String adminMsg, String adminEnabled, String adminSender) {
        // Builds a test alert from the installed template XML, the server info and an EmailDetails
        // row made from the arguments. It writes the result to adminMailDetails.xml, renders it to
        // testMail.html through the i18n copy of the admin XSL, and mails the HTML to each address
        // in adminId. The settings row exists only in the in-memory DataObject and is never saved.
        // Returns true only after the send call returns; a failed HTML render or any exception
        // returns false, and customerID is not used.
        String sourceMethod = "sendTestMail";
        OutputStream xmlStream = null;
        try {
            String testMailXML = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail" + File.separator + "prohibitedSWTestMail.xml"; // No I18N
            String adminMail = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail" + File.separator + "adminMailDetails.xml"; // No I18N
            // The template is read into a string and parsed from a reader, so the template file is
            // left unchanged and only adminMailDetails.xml is overwritten.
            String xml = InvUtil.XMLToString(testMailXML);
            InputSource ipSource = new InputSource(new StringReader(xml));
            if (ipSource != null) {
                DataObject doXML = Xml2DoConverter.transform(ipSource);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully converted the InputSource to DataObject in sendTestMail.");
                // Server info is merged only when it is available; without it the mail is rendered
                // from the template and the settings row alone.
                DataObject serverInfoDobj = InvAlertsMailGenerator.getInstance().getServerInfoDobj();
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Server Info Data Object Obtained is : " + serverInfoDobj);
                if (serverInfoDobj != null) {
                    doXML.merge(serverInfoDobj);
                }
                Row newAdminRow = new Row("EmailDetails"); // No I18N
                newAdminRow.set("CUSTOMER_ID", 1); // No I18N
                newAdminRow.set("SUBJECT", adminSub); // No I18N
                newAdminRow.set("SENDER_NAME", adminSender); // No I18N
                newAdminRow.set("MESSAGE", adminMsg); // No I18N
                newAdminRow.set("EMAIL_TO", adminId); // No I18N
                newAdminRow.set("SEND_EMAIL_TO", "admin"); // No I18N
                newAdminRow.set("EMAIL_TYPE", "prohibited"); // No I18N
                newAdminRow.set("SEND_EMAIL_ENABLED", Boolean.parseBoolean(adminEnabled)); // No I18N
                doXML.addRow(newAdminRow);

                String xmlRootTag = DCMetaDataUtil.getInstance().getRootTagName(adminMail);
                xmlStream = ApiFactory.getFileAccessAPI().writeFile(adminMail);
                Do2XmlConverter.transform(doXML, xmlStream, xmlRootTag, true);

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Populated TEST XML to send to admin in the path :  " + adminMail);

                String adminXSL = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "InventoryManagement" + File.separator + "xsl" + File.separator + "prohibitedSWAdminMail.xsl";
                // createI18NxslFile produces a separate temporary XSL named
                // prohibitedSWAdminMail-temp.xsl, and the transform uses the path it returns.
                String i118nXSLFile = SyMUtil.createI18NxslFile(adminXSL, "prohibitedSWAdminMail-temp.xsl");
                String adminHTMLPath = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "testMail.html";
                // generateHTMLFile reports success as a boolean; when it is false no mail is sent
                // and the method returns false.
                boolean generated = InvAlertsMailGenerator.getInstance().generateHTMLFile(i118nXSLFile, adminMail, adminHTMLPath);
                if (generated) {
                    MailContentGeneratorUtil mailManager = new MailContentGeneratorUtil(logger);
                    String msg = mailManager.getMailContentFromHTML(adminHTMLPath);
                    // set From NAME and Addr
                    String fromAddr = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails().get("mail.fromAddress"); // No I18N
                    if (fromAddr == null) {
                        fromAddr = "noreply@mailer.example";
                    }
                    String fromName = adminSender;
                    String toAddr = (String) newAdminRow.get("EMAIL_TO"); // No I18N
                    // Recipients are split on commas without trimming, so p, q yields p and a
                    // second entry with a leading space.
                    String[] toAddrArray = toAddr.split(",");
                    String sub = (String) newAdminRow.get("SUBJECT"); // No I18N

                    // Send mail to admin
                    InvUtil.sendMailToMultipleReceipents(fromAddr, toAddrArray, msg, fromName, sub, null);
                    return true;
                } else {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Prohibited Software alert HTML for admin is not generated.  Mail Contents could not be generated.");
                    return false;
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending test mail", ex);
        } finally {
            try {
                if (xmlStream != null) {
                    xmlStream.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream", e);
            }
        }
        return false;
    }

    // mail to be sent to admin when a user requests.
    public static void sendProhibitedSWReqMail(DataObject addDobj, Long resID, Map agentParamsMap) {
        // Mails a notice about the InvSWProhibitedExcReq rows in addDobj to the addresses in
        // EMAIL_ADDRESS_CC of agentParamsMap. Each request becomes an InvProhibitedSWAlertMail row
        // holding the computer, domain, request message as remarks, software name and version, and
        // the software's detection time formatted by SyMUtil.getDate. The rows, the server info
        // and, for a positive resID, the Resource row are written to prohibitedSWReq.xml, rendered
        // with the i18n request XSL and sent with the computer name as sender name.
        String sourceMethod = "sendProhibitedSWReqMail";
        OutputStream xmlStream = null;
        try {
            DataObject mailDO = DataAccess.constructDataObject();
            Row mailRow = null;
            String resName = ResourceDataProvider.getResourceName(resID);
            // DOMAIN_NETBIOS_NAME must be present in agentParamsMap; calling toString on a missing
            // value throws, and no mail is sent.
            String domainName = agentParamsMap.get("DOMAIN_NETBIOS_NAME").toString(); // No I18N
            String mailType = "request"; // No I18N
            Iterator iter = addDobj.getRows("InvSWProhibitedExcReq"); // No I18N
            while (iter.hasNext()) {
                // One row per request, so a DataObject with three requests yields three rows in
                // the same mail.
                mailRow = new Row("InvProhibitedSWAlertMail"); // No I18N

                // As addDObj holds many values, Fetch swId and retrieve details.
                Row row = (Row) iter.next();
                Long swID = (Long) row.get("SOFTWARE_ID"); // No I18N

                Criteria swCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL, false); // No I18N
                DataObject swDO = SyMUtil.getPersistence().get("InvSW", swCrit);
                Row swRow = swDO.getRow("InvSW");
                // The detection time comes from the software's InvSW row, not from the request; a
                // software id with no InvSW row throws here and stops the whole mail.
                Long detTime = (Long) swRow.get("DETECTED_TIME"); // No I18N
                String detectedTime = SyMUtil.getDate(detTime);
                mailRow.set("COMPUTER_NAME", resName); // No I18N
                mailRow.set("DOMAIN_NAME", domainName); // No I18N
                mailRow.set("REMARKS", row.get("REQUEST_MESSAGE")); // No I18N
                mailRow.set("SOFTWARE_NAME", row.get("SOFTWARE_NAME")); // No I18N
                mailRow.set("SOFTWARE_VERSION", row.get("SOFTWARE_VERSION")); // No I18N
                mailRow.set("DETECTED_TIME", detectedTime); // No I18N
                mailDO.addRow(mailRow);
            }

            DataObject serverInfoDobj = InvAlertsMailGenerator.getInstance().getServerInfoDobj();
            mailDO.merge(serverInfoDobj); // To get server info values.

            // For adding resource role from agent req
            if (resID > 0) {
                // resID is unboxed for the comparison above, so it must be non-null; zero or
                // negative ids skip the Resource row.
                Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL, false); // No I18N
                DataObject resDO = SyMUtil.getPersistence().get("Resource", resCrit);
                Row resRow = resDO.getRow("Resource");
                mailDO.addRow(resRow);
            }
            
            //get xml location for sending the mail to the user who has reported the software.
            String xmlFileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail" + File.separator + "prohibitedSWReq.xml"; // No I18N
            String xslFileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "InventoryManagement" + File.separator + "xsl" + File.separator + "prohibitedSWReq.xsl"; // No I18N

            String i118nXSLFile = SyMUtil.createI18NxslFile(xslFileName, "prohibitedSWReq-temp.xsl");

            String htmlFileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail" + File.separator + "prohibitedSWReqHTML.html"; // No I18N

            String xmlRootTag = DCMetaDataUtil.getInstance().getRootTagName(xmlFileName);
            // writeFile overwrites prohibitedSWReq.xml, whose root tag was read from the same file
            // just before.
            xmlStream = ApiFactory.getFileAccessAPI().writeFile(xmlFileName);
            Do2XmlConverter.transform(mailDO, xmlStream, xmlRootTag, true);

            boolean generated = InvAlertsMailGenerator.getInstance().generateHTMLFile(i118nXSLFile, xmlFileName, htmlFileName);
            MailContentGeneratorUtil mailManager = new MailContentGeneratorUtil(logger);

            if (generated) {
                // The CC list is read only after the HTML exists; if it is absent, split throws
                // and the mail is skipped with only the error logged.
                String mailCC = (String) agentParamsMap.get("EMAIL_ADDRESS_CC"); // No I18N
                String msg = mailManager.getMailContentFromHTML(htmlFileName);
                // set From NAME and Addr
                String fromName = resName;
                String fromAddr = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails().get("mail.fromAddress"); // No I18N
                String[] toAddrArray = mailCC.split(",");
                // The subject is the I18N message for dc.inv.psw.APP_REQ_MAIL_SUB, looked up with
                // no arguments.
                String sub = I18N.getMsg("dc.inv.psw.APP_REQ_MAIL_SUB", new Object[0]); // No I18N
                // Send mail to the CC list
                InvUtil.sendMailToMultipleReceipents(fromAddr, toAddrArray, msg, fromName, sub, null);
            } else {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Prohibited Software alert HTML for admin is not generated.  Mail Contents could not be generated.");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending prohibited software request mail... ", ex);
        } finally {
            try {
                if (xmlStream != null) {
                    xmlStream.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream", e);
            }
        }
    }

    // Add resource id of Prohibited SW to XML Entry
    public static boolean addResToXMLEntry(Long resID, String fileName) {
        // Keeps one ResourceToProhibitedXMLRel row per resource: it inserts the row when none
        // exists, otherwise it rewrites XML_PATH and CREATED_TIME (milliseconds) and saves at
        // once. Returns true on success and false when any step throws.
        String sourceMethod = "addResToXMLEntry";
        try {
            DataObject addDobj = DataAccess.constructDataObject();
            SelectQuery resQuery = new SelectQueryImpl(new Table("ResourceToProhibitedXMLRel"));
            Criteria resCrit = new Criteria(Column.getColumn("ResourceToProhibitedXMLRel", "RESOURCE_ID"), resID, QueryConstants.EQUAL, false); // No I18N
            resQuery.setCriteria(resCrit);
            resQuery.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dobj = DataAccess.get(resQuery);
            // On the update path addDobj stays empty, so the add below carries no rows.
            if (dobj.isEmpty()) {
                // Add new entry
                Row relRow = new Row("ResourceToProhibitedXMLRel");
                relRow.set("RESOURCE_ID", resID);
                relRow.set("XML_PATH", fileName);
                relRow.set("CREATED_TIME", System.currentTimeMillis());
                addDobj.addRow(relRow);
            } else {
                // Update same entry
                Row relRow = dobj.getRow("ResourceToProhibitedXMLRel");
                relRow.set("XML_PATH", fileName);
                relRow.set("CREATED_TIME", System.currentTimeMillis());
                dobj.updateRow(relRow);
                DataAccess.update(dobj);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully updated new entry for ResourceToProhibitedXMLRel");
            }
            if (addDobj == null) {
                return false;
            }
            DataAccess.add(addDobj);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully added new entry for ResourceToProhibitedXMLRel");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while sending prohibited software request mail... ", ex);
            return false;
        }
        return true;
    } // end of addResToXMLEntry

    // check whether alert message should be shown or not.
    public static boolean showAutoUninstallAlert(Long customerID) {
        // Decides whether to show the auto-uninstall alert. If none of the customer's InvSW rows
        // is prohibited, the result is false. Prohibited software with no InvProhibitedSWParams
        // row gives true, and a params row whose ENABLE_SW_UNINSTALLATION is false in any case
        // also gives true. Any other value, including null or true, gives false, and an exception
        // also gives false, so a failed check hides the alert.
        String sourceMethod = "showAutoUninstallAlert";
        try {
	    // Check invsw table for prohibited sw's
	    Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.EQUAL, false); // No I18N;
	    Criteria custIdCriteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false); // No I18N
	    criteria = criteria.and(custIdCriteria);
	    DataObject dobj = DataAccess.get("InvSW", criteria); // No I18N
	    if (dobj.isEmpty()) {
		return false;
	    } else {
		// If several params rows match, getRow takes the first.
		DataObject dobj1 = DataAccess.get("InvProhibitedSWParams", new Criteria(Column.getColumn("InvProhibitedSWParams", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false));
		if(dobj1.isEmpty()){
		    return true;
		}else{
		    Row row=dobj1.getRow("InvProhibitedSWParams");
		    // The flag is stored as text and cast to String; only the word false, ignoring case,
		    // counts as disabled.
		    String status=  (String) row.get("ENABLE_SW_UNINSTALLATION");
		    SyMLogger.info(logger, sourceClass, sourceMethod, "ENABLE_SW_UNINSTALLATION : "+ status);
		    if("false".equalsIgnoreCase(status)){
		    SyMLogger.debug(logger, sourceClass, sourceMethod, "Automatic uninstallation of software is not Enabled"); 
		    return true;
		    }else{
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Automatic uninstallation of software is Enabled"); 
                    return false;
		    }
		}
		
	    }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "showAutoUninstallAlert", "Exception while checking whether to show auto uninstall alert... ", ex);
            return false;
        }
    }

    // Check if the filter folder exists.  If not, create an empty filter.xml for the software.
    // This occurs when the req is rejected and xmlversion has to be updated.
    public void checkAndCreateFilterXMLForRejectedReq(Long customerID, Long swID) {
        // Creates psw-filters/<swID>/filter.xml as an empty file when the swID folder is missing,
        // so a rejected request still has a file at the path updateVersion records. It uses
        // java.io.File directly rather than the file access API used elsewhere. If the folder
        // exists but filter.xml does not, nothing is created.
        String sourceMethod = "checkAndCreateFilterXMLForRejectedReq";
        try {
            String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + File.separator + "inventory" + File.separator + "prohibited-sw";
            folderName = folderName + File.separator + "psw-filters" + File.separator + swID; // No I18N
            File file = new File(folderName); // No I18N
            // mkdirs also creates any missing parent folders; if it fails, createNewFile throws
            // and the catch logs it.
            if (!file.exists()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Folder +\"" + folderName + "\" does not exist.. Creating filter.xml..");
                // the folder has to exist before the file can be created in it
                file.mkdirs();
                // create a filter.xml for sw
                folderName = folderName + File.separator + "filter.xml"; // No I18N
                file = new File(folderName); // No I18N
                file.createNewFile();

                SyMLogger.info(logger, sourceClass, sourceMethod, "successfully created filter.xml for customer : " + customerID + ", and sw id : " + swID);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking and creating xml for rejected requests... ", ex);
        }
    }

    /**
     * Recomputes InvProhSWCompWiseSummary for every computer of the customer that has any of the
     * given software installed. list holds ArrayLists of Long software ids, which are expanded to
     * distinct resource ids. Each resource's summary comes from updateProhibitedSWSummary, and the
     * DataObjects are merged and written with a single update at the end. An empty list only logs,
     * and any exception stops the run and is logged.
     */
    public void updateProhSWSummaryTable(List list, Long customerID) {
        String sourceMethod = "updateProhSWSummaryTable";
        List finalResList = new ArrayList();
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started");
        Long start = System.currentTimeMillis();
        try {
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {

                    // Each element must be an ArrayList; any other List type fails the cast and
                    // ends the whole run.
                    List item = (ArrayList) list.get(i);
                    for (int j = 0; j < item.size(); j++) {
                        Long swID = (Long) item.get(j);
                        SelectQuery query = new SelectQueryImpl(new Table("InvSWInstalled"));
                        query.addJoin(new Join("InvSWInstalled", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
                        Criteria crit1 = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                        Criteria crit2 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                        query.setCriteria(crit1.and(crit2));
                        DataObject dObj = SyMUtil.getPersistence().get(query);
                        Iterator iter = dObj.getRows("Resource");
                        while (iter.hasNext()) {
                            Row row = (Row) iter.next();
                            Long resID = (Long) row.get("RESOURCE_ID");
                            // contains on the ArrayList keeps each resource once. Example: ids
                            // [[10, 11], [11]], with 10 on resources 100 and 101 and 11 on 101 and
                            // 102, give [100, 101, 102]; the repeated 11 is queried twice but adds
                            // nothing.
                            if (!finalResList.contains(resID)) {
                                finalResList.add(resID);
                            }
                        }
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Final res list : " + finalResList);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Time since start : " + (System.currentTimeMillis() - start));
                DataObject dobj = DataAccess.constructDataObject();
                if (!finalResList.isEmpty()) {
                    for (int k = 0; k < finalResList.size(); k++) {
                        Long resID = (Long) finalResList.get(k);
                        // The first non-empty summary becomes the base, and later ones are merged
                        // into it. A resource whose prohibited total is zero returns an empty
                        // DataObject because its row is deleted directly, so the next resource's
                        // result becomes the base instead.
                        if (dobj.isEmpty()) {
                            dobj = updateProhibitedSWSummary(resID); // create
                        } else {
                            DataObject newDo = updateProhibitedSWSummary(resID);
                            dobj.merge(newDo);
                            // merge
                        }
                    }
                }
                // Update/add entries for all resources. 
                if (!dobj.isEmpty()) {
                    // The rows added or changed by checkAndUpdateDO go out in this single update;
                    // if no resource qualified, no update is made.
                    DataAccess.update(dobj);
                }
                SyMLogger.info(logger, sourceClass, sourceMethod, "Total time taken : " + (System.currentTimeMillis() - start));
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Update cannot be done since list is empty...");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", ex);
        }
    }

    // Check if entry is present for res id in the table. If not, add it. 
    // Else, update it
    public DataObject updateProhibitedSWSummary(Long resID) {
        // Builds, without saving, the summary DataObject for one computer: counts of distinct
        // requested software by status and the count of distinct prohibited software installed.
        // When that total is zero, the existing summary row is deleted at once and an empty
        // DataObject is returned. Returns null on error.
        String sourceMethod = "updateProhibitedSWSummary";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing Inside " + sourceMethod);

        DataObject dobj = null;
        try {
            dobj = DataAccess.constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWProhibitedExcReq"));
            // One query object is reused for all four counts; getRequestCount replaces its
            // criteria on each call, so the calls do not depend on each other's order.
            selectQuery.addSelectColumn(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID").distinct().count());
            // This method groups the status codes this way: 1 counts as approved, 2 as rejected,
            // and 0 and 3 together as pending.
            int approvedCount = getRequestCount(selectQuery, 1, resID);
            int rejectedCount = getRequestCount(selectQuery, 2, resID);
            int pendingCount = getRequestCount(selectQuery, 0, resID);
            int sdpPendingCount = getRequestCount(selectQuery, 3, resID);
            pendingCount+=sdpPendingCount;

            SelectQuery sq = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
            sq.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("InvSWInstalled", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            // Counting distinct SOFTWARE_ID means software listed more than once for the computer
            // counts once.
            Column col1 = new Column("InvSWInstalled", "SOFTWARE_ID").distinct().count();
            sq.addSelectColumn(col1);
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.EQUAL));
            sq.setCriteria(criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Summary query : " + RelationalAPI.getInstance().getSelectSQL(sq));
            Connection c = null;
            DataSet ds = null;
            try {                
                // The total query runs while holding InvSWDataPopulator.SW_LOCK, so it does not
                // overlap other code that synchronizes on that lock; the four request counts above
                // run before the lock is taken.
                synchronized (InvSWDataPopulator.SW_LOCK) {
                    c = RelationalAPI.getInstance().getConnection();
                    ds = RelationalAPI.getInstance().executeQuery(sq, c);
                    while (ds.next()) {
                        int total = ds.getInt(1);
                        // Example: total 5 with approved 1, rejected 1 and pending 2 (statuses 0
                        // and 3) gives requested 4 and not requested 1.
                        int requested = approvedCount + rejectedCount + pendingCount;
                        int notReq = total - requested;
                        // as its sum we need to get only rows with count greater than 0, which will have total count also greater than 0.
                        if (total > 0) {
                            Hashtable ht = new Hashtable();
                            ht.put("TOTAL_PROHIBITED_COUNT", total);
                            ht.put("APPROVED_PROHIBITED_COUNT", approvedCount);
                            ht.put("REJECTED_PROHIBITED_COUNT", rejectedCount);
                            ht.put("PENDING_APPROVAL_COUNT", pendingCount);
                            ht.put("TOTAL_REQUESTED_COUNT", requested);
                            ht.put("NOT_REQUESTED_COUNT", notReq);
                            dobj = checkAndUpdateDO(ht, resID, dobj);
                        }else{
                            // The delete happens at once, outside the batched update, and dobj
                            // stays the empty DataObject created above.
                            deleteFromInvProhSWCompWiseSummary(resID);
                      }
                    }
                }                
            } finally {
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch (Exception exc) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", exc);
                }
            }
            return dobj;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", ex);
        }
        return null;
    }
    /**
     * Deletes the resource's summary row immediately and, unlike the rest of this group, throws
     * DataAccessException to the caller; a resource with no row matches nothing.
     */
    public void deleteFromInvProhSWCompWiseSummary(long resID) throws DataAccessException{
        DataAccess.delete("InvProhSWCompWiseSummary", new Criteria(new Column("InvProhSWCompWiseSummary", "RESOURCE_ID"), resID, QueryConstants.EQUAL));
    }
    // Add or update the summary row of the resource with the given counts.
    private DataObject checkAndUpdateDO(Hashtable table, Long resID, DataObject dobj) {
        // Fetches the resource's InvProhSWCompWiseSummary row, then adds a new row with the six
        // counts from table or updates the existing one in that DataObject; nothing is saved here.
        // The dobj argument is replaced by the fetched DataObject, so its earlier contents are
        // dropped. Returns null on error.
        String sourceMethod = "checkAndUpdateDB";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing : " + sourceMethod);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "table : " + table);

        try {
            Criteria criteria = new Criteria(Column.getColumn("InvProhSWCompWiseSummary", "RESOURCE_ID"), resID, QueryConstants.EQUAL);
            dobj = DataAccess.get("InvProhSWCompWiseSummary", criteria);
            if (dobj.isEmpty()) {
                Row row = new Row("InvProhSWCompWiseSummary");
                row.set("RESOURCE_ID", resID);
                row.set("TOTAL_PROHIBITED_COUNT", table.get("TOTAL_PROHIBITED_COUNT"));
                row.set("APPROVED_PROHIBITED_COUNT", table.get("APPROVED_PROHIBITED_COUNT"));
                row.set("REJECTED_PROHIBITED_COUNT", table.get("REJECTED_PROHIBITED_COUNT"));
                row.set("PENDING_APPROVAL_COUNT", table.get("PENDING_APPROVAL_COUNT"));
                row.set("TOTAL_REQUESTED_COUNT", table.get("TOTAL_REQUESTED_COUNT"));
                row.set("NOT_REQUESTED_COUNT", table.get("NOT_REQUESTED_COUNT"));
                dobj.addRow(row);
            } else {
                Row row = dobj.getRow("InvProhSWCompWiseSummary");
                row.set("TOTAL_PROHIBITED_COUNT", table.get("TOTAL_PROHIBITED_COUNT"));
                row.set("APPROVED_PROHIBITED_COUNT", table.get("APPROVED_PROHIBITED_COUNT"));
                row.set("REJECTED_PROHIBITED_COUNT", table.get("REJECTED_PROHIBITED_COUNT"));
                row.set("PENDING_APPROVAL_COUNT", table.get("PENDING_APPROVAL_COUNT"));
                row.set("TOTAL_REQUESTED_COUNT", table.get("TOTAL_REQUESTED_COUNT"));
                row.set("NOT_REQUESTED_COUNT", table.get("NOT_REQUESTED_COUNT"));
                dobj.updateRow(row);
            }
            return dobj;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", ex);
        }
        return null;
    }
    
    // Add all the silently uninstallable software parameters to an xml file.
    public static void populateXML(Long customerID) {
        // Writes silent-uninstall-sw.xml with SOFTWARE_ID, SILENT_SWITCH and MODE of every
        // InvSWSwitches row whose software belongs to the customer. It then regenerates the
        // uninstall XML, registers the file in the master repository, and regenerates per-domain
        // and master metadata for SilentUninstallSWData. If the customer has no switch rows none
        // of this runs, and any existing file stays as it was.
        String sourceMethod = "populateXML";
        SyMLogger.info(logger, sourceClass, sourceMethod, "inside populate xml for silent switches...");
        OutputStream outStream = null;
        try {
            String fileName = ""; // No I18N
            SelectQuery query = new SelectQueryImpl(new Table("InvSW")); // No I18N
            query.addJoin(new Join("InvSW", "InvSWSwitches", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN)); 
            query.addSelectColumn(new Column("InvSWSwitches", "SOFTWARE_ID")); // No I18N
            query.addSelectColumn(new Column("InvSWSwitches", "SILENT_SWITCH")); // No I18N
            query.addSelectColumn(new Column("InvSWSwitches", "MODE")); // No I18N

            Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); // No I18N
            query.setCriteria(criteria);

              SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get silent switches : " + RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Silent switches dobj : "+dobj);
            if (!dobj.isEmpty()) {

                String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID + File.separator + "inventory" + File.separator + "uninstall-sw";
                // Two forms of the same folder: folderName is absolute for file access, and
                // directory is the relative client-data path registered in the master repository.
                String directory = "client-data" + File.separator + customerID + File.separator + "inventory" + File.separator + "uninstall-sw";
                if (!ApiFactory.getFileAccessAPI().isFileExists(folderName)) {
                    ApiFactory.getFileAccessAPI().createDirectory(folderName);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "created : "+folderName);
                }
                fileName = folderName + File.separator + "silent-uninstall-sw.xml"; // No I18N

                if (!fileName.equalsIgnoreCase("")) {
                    ApiFactory.getFileAccessAPI().deleteFile(fileName);
                    outStream = ApiFactory.getFileAccessAPI().writeFile(fileName);
                    Do2XmlConverter.transform(dobj, outStream, "uninstall-sw", true); // No I18N
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "writing to : " + fileName);
                }

                // Synchronizing.
                InvAutoUninstallSWUtils.getInstance().generateSWUnistallXML(customerID);
                // The file name registered here matches the one written above,
                // silent-uninstall-sw.xml.
                DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("SilentUninstallSWData", directory, "silent-uninstall-sw.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
                InvDBUtil.getInstance().generateMetaDataForAllDomains("SilentUninstallSWData", customerID, true);
                DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching computer details to create XML... ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }

    // Regenerate the silent uninstall xml and schedule the auto uninstallation xml generation.
    public static void regenerateXML(Long customerID) {
        // Rebuilds the silent uninstall XML synchronously, then queues an asynchronous task
        // through InvUtil with operationType 6101 and the customer id.
        String sourceMethod = "regenerateXML";
        try {
            // populateXML catches and logs its own failures, so the task below is queued even when
            // this step fails.
            populateXML(customerID);
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            props.put("customerID", customerID); // No I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Inventory Management : Going to generate XML for auto Uninstallation!!");
            props.put("operationType", 6101);
            invUtil.executeAsAsynTask(props);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while regenerating XML", ex);
        }
    }

    // generate exclusion filter associated with software.
    // change in filterToInvSW , invProhibited , XML and meta data params.
    public static void generateExclusionFilter(Long parentSWID, List childSWIDs, Long customerID,boolean isAsync) {
        // Shares the parent software's exclusion filter with its child software. It takes the
        // FILTER_ID of the parent's FilterToInvSW row with FILTER_INDEX 1, using the first row if
        // there are several. Every child id other than the parent is linked to that filter with
        // FILTER_INDEX 1, InvSWProhibited rows are created for children that lack one, and
        // exclusion filter XML is generated for every id in childSWIDs. Without such a parent row
        // nothing is linked or generated.
        String sourceMethod = "generateExclusionFilter";
        try {
            Criteria crit1 = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL); // No I18N
            Criteria crit2 = new Criteria(Column.getColumn("FilterToInvSW", "FILTER_INDEX"), new Integer(1), QueryConstants.EQUAL); // No I18N
            DataObject dobj = SyMUtil.getPersistence().get("FilterToInvSW", crit1.and(crit2)); // No I18N
            DataObject filterDObj = SyMUtil.getPersistence().constructDataObject();
            if (dobj != null && !dobj.isEmpty()) {
                // get filter id and add sw id and filter id to filtertosw table.
                Long filterID = 0L;
                Row filterToInvSWRow = null;

                filterToInvSWRow = dobj.getFirstRow("FilterToInvSW");  // No I18N
                filterID = (Long) filterToInvSWRow.get("FILTER_ID");   // No I18N
                for (Object softwareID : childSWIDs) {
                    Long swID = (Long) softwareID;
                    // The parent already has its row, so it is skipped: parent 5 with children [5,
                    // 6, 7] adds rows for 6 and 7 only.
                    if (!swID.equals(parentSWID)) {
                        Row filterToSWRow = new Row("FilterToInvSW");   // No I18N
                        filterToSWRow.set("FILTER_ID", filterID);  // No I18N
                        filterToSWRow.set("SOFTWARE_ID", softwareID);     // No I18N
                        filterToSWRow.set("FILTER_INDEX", new Integer(1));                    // No I18N
                        filterDObj.addRow(filterToSWRow);
                    }
                }
                // All new links are added in one call; if it throws, the entries and XML below are
                // skipped.
                DataAccess.add(filterDObj);
                //set prohibitedSW entry for childSWIDS 
                addInvSWProhibitedEntry(childSWIDs, customerID);
                // call XML generation with the softwareID, it will check whether you have filter for c-s-e.       
                for (Object softwareID : childSWIDs) {
                    // Every id in childSWIDs is passed here, including the parent when it appears
                    // in the list.
                    InvAutoUninstallSWUtils.getInstance().generateExclusionFilterXML((Long) softwareID, true, customerID);
                }
            }
            // With isAsync the asynchronous task (operationType 6101) is queued even when the
            // parent had no filter; without it nothing is queued.
            if(isAsync){
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();     // No I18N
            props.put("operationType", 6101);       // No I18N
            props.put("customerID", customerID);    // No I18N
            invUtil.executeAsAsynTask(props);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating Filter XML... ", ex);
        }
    }

    // Update global exclusion list xml and set meta data params.
    public static void updateGlobalExclusionFilters(Long customerID, String exclusionType, Long swID, OutputStream outStream) {
        // Rewrites global-filter.xml in the prohibited-sw folder with all of the customer's
        // FILTER_TYPE 19 filters under the root tag Filter, then marks metadata for exclusionType.
        // swID only feeds getXMLFilePath's folder argument, which the global branch ignores, but
        // it must be non-null because toString is called on it. domainName is passed as null,
        // which getXMLFilePath does not read.
        String sourceMethod = "updateGlobalExclusionFilters";
        try {
            // exclusionType must be globalExc or prohibitedList, in any case, for the file to land
            // directly in prohibited-sw; any other value sends it into psw-filters or
            // psw-resources.
            String filePath = getXMLFilePath(customerID, null, exclusionType, swID.toString());
            filePath = filePath + File.separator + "global-filter.xml";

            // delete the old file and write a new one.
            ApiFactory.getFileAccessAPI().deleteFile(filePath);
            outStream = ApiFactory.getFileAccessAPI().writeFile(filePath);
            // Add latest XML.
            DataObject globalDO = getFilterDO("FILTER_TYPE", 19, customerID); // Type 19 relates to global filter
            Do2XmlConverter.transform(globalDO, outStream, "Filter", true); // No I18N
            // With globalExc this selects mode ProhibitedSWGlobalFilter and registers
            // global-filter.xml, the same file name written above, in the master repository.
            setMetaDataParams(exclusionType, customerID);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating global filter XML... ", e);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    } // end of updateGlobalExclusionFilters

    // Get the no of requests for a software.
    private int getRequestCount(SelectQuery selectQuery, int approvalStatus, long resID) {
        // Runs the caller's count query for one status and resource and returns its value; it
        // returns 0 when there is no row or when anything fails.
        String sourceMethod = "getRequestCount";
        int count = 0;
        Connection c = null;
        DataSet ds = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), approvalStatus, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), resID, QueryConstants.EQUAL));
            // The criteria set here replace any earlier criteria on selectQuery, which is what
            // lets updateProhibitedSWSummary reuse one query for four statuses.
            selectQuery.setCriteria(criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Count query for PSW : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
            try {
                c = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(selectQuery, c);
                // The loop keeps the last row's value; an aggregate without grouping returns a
                // single row, so this is that count.
                while (ds.next()) {
                    count = ds.getInt(1);
                }
            } finally {
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch (Exception exc) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", exc);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return count;
    }

    /**
     * Returns the Properties entries from CustomGroupingHandler.getAllDomainList whose
     * DOMAIN_NETBIOS_NAME is among the domains mapped to technicianID. The comparison ignores
     * case, and the order of the full list is kept. Nothing is caught here, so errors reach the
     * caller.
     */
    public List getExclusionDomainList(Long technicianID) {
       List domainList = DCCoreUserHandler.getUserMappingDomainNameList(technicianID);
       domainList = modifyDomainList(domainList);
       List allDomainList = CustomGroupingHandler.getAllDomainList();
       List returnDomainList = new ArrayList();
       for(int i=0;i<allDomainList.size();i++){
            Properties properties = (Properties) allDomainList.get(i);
            String domainName = (String) properties.get("DOMAIN_NETBIOS_NAME");
            // Both sides are lower-cased, so a mapped CORP matches Corp in the full list; an entry
            // without DOMAIN_NETBIOS_NAME throws here.
            if(domainList.contains(domainName.toLowerCase())){
               returnDomainList.add(properties);
            }
       }
       return returnDomainList;
    }
    
    /**
     * Returns a new list of each element's toString in lower case, so [Corp, LAB] becomes [corp,
     * lab]; the input list is left unchanged, and a null element throws.
     */
    private List modifyDomainList(List domainList){
        List modifiedDomains = new ArrayList();
        for(int i=0;i<domainList.size() ; i++){
            modifiedDomains.add(domainList.get(i).toString().toLowerCase());
        }
        return modifiedDomains;
    }
    
} // end of InvProhibitedSWReqUtil
