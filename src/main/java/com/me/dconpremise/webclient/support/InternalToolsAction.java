/*
 * Serves the support page's internal maintenance operations as a Struts DispatchAction, where a
 * request parameter named in the action mapping picks which public handler runs. Handlers read
 * request parameters, act on the database through the persistence layer, raw SQL or metadata
 * utilities, and then forward to a view such as internalToolsPage, or return null after writing to
 * the response. Several flows chain private helpers. generateTemplate copies a collection into a
 * new one, adds a template with tags and exports XML. generateInventoryReports loads demo XML per
 * computer, patches OS values and populates inventory. updateCGMetaData builds criteria, bumps
 * group versions and regenerates metadata per customer and domain.
 */
package com.me.dconpremise.webclient.support;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.InvDataPopulator;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMBackupUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.templates.TemplateAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.integration.mdm.ModernMgmtHandler;
import com.me.dc.integration.mdm.windows.WindowsModernMgmtHandler;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JFileChooser;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Each public method with the Struts action signature is a dispatch target. The other public
 * methods are helpers for the inventory and demo-user flows, and they wrap failures in
 * SyMException.
 */
public class InternalToolsAction extends DispatchAction {

    /**
     * Platform path separator. Only copyLogsUnderBin uses it, to build the bin and logs paths
     * under server.home; other paths in this class are written with backslashes.
     */
    private static String fs = File.separator;
    /**
     * Shared class logger. setLogLevel declares a local variable with the same name for each
     * logger it adjusts, so inside that loop the name refers to the target logger.
     */
    private static Logger logger = Logger.getLogger(InternalToolsAction.class.getName());

    /**
     * Entry page for the tools. It refuses access unless developer mode is on, then puts the
     * backup file name in the session and the template tag list on the request, and forwards to
     * internalToolsPage. populateWin10DevicesFromDCToModernMgmt also ends by calling this method.
     */
    public ActionForward showTroubleShootPage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {

        // Marks the Support tab as selected in the session; most handlers here set it first.
        request.getSession().setAttribute("selectedTab", "Support");

        try {
            // Among the handlers, this is the only one that reads developer_mode.
            final String isDeveloper = SyMUtil.getSyMParameter("developer_mode");
            // Access is refused when the parameter is missing or equals false ignoring case; any
            // other value, such as true, counts as developer mode. The footer flag is cleared for
            // the notAuthorized view.
            if (isDeveloper == null || isDeveloper.equalsIgnoreCase("false")) {
                request.setAttribute("setFooter", "false");
                return mapping.findForward("notAuthorized");
            }
            // The name is stored only when it is not null, so an older session value stays in
            // place when there is no backup file.
            final String backupFile = SyMBackupUtil.getBackupFileName();
            if (backupFile != null) {
                request.getSession().setAttribute("backupFile", backupFile);
            }
            // Puts the template tag list on the request for the page. Any exception from here or
            // above becomes a SyMException with code 1002 and is routed to configFailure.
            TemplateAction.getTemplateTagList(request);
        } catch (final Exception ex) {
            logger.log(Level.WARNING, "Exception while getting trouble shooting info ", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }

        return mapping.findForward("internalToolsPage");
    }

    /**
     * Sets a fixed group of package loggers to the level named in the level request parameter,
     * then returns to the tools page. Without the parameter, nothing changes.
     */
    public ActionForward setLogLevel(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Support");

        try {
            final String level = request.getParameter("level");
            if (level != null) {
                // Both lines log the same text; the FINEST copy appears only if this logger
                // already allows that level.
                InternalToolsAction.logger.log(Level.INFO, "Log Level going to be set to: " + level);
                InternalToolsAction.logger.log(Level.FINEST, "Log Level going to be set to: " + level);
                // An unknown level name makes Level.parse throw IllegalArgumentException inside
                // the helper, outside its per-logger try, so the error reaches the catch below and
                // routes to configFailure.
                setLogLevel(level);
            }
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.WARNING, "Caught exception while setting log level.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }

        return mapping.findForward("internalToolsPage");
    }

    /**
     * Lists branch offices that have a master agent, split into those with ENABLE_DS_ROUTE true
     * and the rest, and forwards to enableDS with both lists and their sizes. A query failure is
     * only logged, so the view then gets whatever was collected, possibly nothing.
     */
    public ActionForward enableDsRoute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {
        InternalToolsAction.logger.logp(Level.INFO, "InternalToolsAction", "enableDsRoute", "Start of Enable ds route method");
        request.getSession().setAttribute("selectedTab", "Support");
        // Each list holds one map per branch with name and id keys.
        final ArrayList DS_Enabled_Branch = new ArrayList();
        final ArrayList DS_Disabled_Branch = new ArrayList();
        try {

            // has_masteragent limits which branch offices are loaded into the DataObject.
            // is_enabled is then applied in memory to split the loaded rows.
            final Criteria has_masteragent = new Criteria(new Column("BranchOfficeDetails", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL);
            final Criteria is_enabled = new Criteria(new Column("BranchOfficeDetails", "ENABLE_DS_ROUTE"), true, QueryConstants.EQUAL);
            final DataObject dataObject = BranchOfficeUtil.createBODataObject(has_masteragent);
            Iterator iter = dataObject.getRows("BranchOfficeDetails", is_enabled);
            while (iter.hasNext()) {
                final com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) iter.next();
                final HashMap branchHash = new HashMap();
                branchHash.put("name", row.get("BRANCH_OFFICE_NAME"));
                branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
                DS_Enabled_Branch.add(branchHash);
            }
            // The negated criteria selects the loaded rows that do not match is_enabled, which
            // fills the second list.
            iter = dataObject.getRows("BranchOfficeDetails", is_enabled.negate());
            while (iter.hasNext()) {
                final com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) iter.next();
                final HashMap branchHash = new HashMap();
                branchHash.put("name", row.get("BRANCH_OFFICE_NAME"));
                branchHash.put("id", row.get("BRANCH_OFFICE_ID"));
                DS_Disabled_Branch.add(branchHash);
            }
        } catch (final Exception ex) {
            InternalToolsAction.logger.logp(Level.SEVERE, "InternalToolsAction", "enableDs", "Caught exception while getting Remote office for enabling DS", ex);
        }
        // These attributes are set even after a failure, so the view always receives both lists,
        // empty if nothing was read.
        request.setAttribute("EnabledBranchDetails", (List) DS_Enabled_Branch);
        request.setAttribute("EnabledBranchSize", DS_Enabled_Branch.size());
        request.setAttribute("DisabledBranchDetails", (List) DS_Disabled_Branch);
        request.setAttribute("DisabledBranchSize", DS_Disabled_Branch.size());
        return mapping.findForward("enableDS");
    }

    /**
     * Sets ENABLE_DS_ROUTE on each branch office whose id is in the comma-separated remoteIdList
     * parameter, saves the change and regenerates the branch XML. Returns null, so Struts forwards
     * nowhere and the response stays empty. Failures after the split are only logged.
     */
    public ActionForward enableDs(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {
        InternalToolsAction.logger.logp(Level.INFO, "InternalToolsAction", "enableDs", "Start of Enable ds route method");
        final String remoteList = request.getParameter("remoteIdList");
        final String is_enable = request.getParameter("isEnable");
        // remoteIdList must be present, because split runs before the try block. Example: "1,2,3"
        // gives three ids. A blank value "" gives one empty piece, which fails Long.parseLong and
        // is caught below.
        final String[] remoteIdList = remoteList.split(",");
        try {
            final Long[] remote_id = new Long[remoteIdList.length];
            for (int i = 0; i < remoteIdList.length; ++i) {
                remote_id[i] = Long.parseLong(remoteIdList[i]);
            }
            // A value such as "," splits to an empty array, because trailing empty pieces are
            // dropped, and the whole update is skipped.
            if (remote_id.length != 0) {
                // Only the exact lowercase string true enables the route. "TRUE", a missing
                // parameter or any other value disables it.
                Boolean isEnable = Boolean.FALSE;
                if ("true".equals(is_enable)) {
                    isEnable = Boolean.TRUE;
                }
                // The IN criteria loads just the listed branch rows; ids that have no row are
                // ignored.
                final Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), (Object) remote_id, QueryConstants.IN);
                final DataObject dataObject = BranchOfficeUtil.createBODataObject(criteria);
                final Iterator iter = dataObject.getRows("BranchOfficeDetails");
                while (iter.hasNext()) {
                    final com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) iter.next();
                    row.set("ENABLE_DS_ROUTE", isEnable);
                    // Each changed row is registered with updateRow before the single update call
                    // below writes all of them.
                    dataObject.updateRow(row);
                }
                // One update call persists every row changed in the loop.
                SyMUtil.getPersistence().update(dataObject);
                InternalToolsAction.logger.logp(Level.INFO, "InternalToolsAction", "enableDs", "In enable or disable method called successfully");
                // The XML is generated only after the database update returns; if the update
                // throws, no XML is written.
                BranchOfficeUtil.generateXmlForBranchOffice(remote_id, isEnable);
                InternalToolsAction.logger.logp(Level.INFO, "InternalToolsAction", "enableDs", "XML generated sucessfully");
            }
        } catch (final Exception e) {
            InternalToolsAction.logger.logp(Level.SEVERE, "InternalToolsAction", "enableDs", "Caught exception while enabling Ds for remote office", e);
        }
        InternalToolsAction.logger.logp(Level.INFO, "InternalToolsAction", "enableDs", "End of Enable ds route method");
        return null;
    }

    /**
     * Builds a list of logger names: the com.adventnet.sym root plus the package loggers mapped
     * from each module label. It then applies the parsed level to each logger, to its handlers and
     * to its existing child loggers.
     */
    private void setLogLevel(final String level) {
        // The labels are fixed, so the loop always produces the same five names: the root package,
        // config, filter, status and activedir.
        final String[] moduleNames = {"Configurations", "Status Updates", "Active Directory Updates"};
        final List loggerNames = new ArrayList();
        final int moduleLen = moduleNames.length;
        loggerNames.add("com.adventnet.sym");
        for (int s = 0; s < moduleLen; ++s) {
            final String modName = moduleNames[s];
            if (modName.equalsIgnoreCase("Configurations")) {
                loggerNames.add("com.adventnet.sym.server.config");
                loggerNames.add("com.adventnet.sym.server.filter");
            }
            if (modName.equalsIgnoreCase("Status Updates")) {
                loggerNames.add("com.adventnet.sym.server.status");
            }
            if (modName.equalsIgnoreCase("Active Directory Updates")) {
                loggerNames.add("com.adventnet.sym.server.activedir");
            }
        }
        InternalToolsAction.logger.log(Level.INFO, "Log Level: " + level);
        // Collects the adjusted logger names joined by <br>. Example: with names a and b the
        // string becomes a<br>b.
        String changedLoggers = "";
        if (loggerNames != null && level != null) {
            // Level.parse accepts names such as INFO or FINE and numeric strings such as 800.
            final Level l = Level.parse(level);
            for (int lsize = loggerNames.size(), j = 0; j < lsize; ++j) {
                final String loggerName = (String) loggerNames.get(j);
                // A failure on one logger is printed and the loop continues with the next, so
                // later loggers are still adjusted.
                try {
                    final Logger logger = Logger.getLogger(loggerName);
                    // Handler levels are changed as well, because a handler with a stricter level
                    // would still drop records that the logger now passes.
                    final Handler[] handlers = logger.getHandlers();
                    if (handlers != null) {
                        for (int i = 0; i < handlers.length; ++i) {
                            final Handler temp = handlers[i];
                            temp.setLevel(l);
                        }
                    }
                    // The logger's own threshold is set from the same level string.
                    logger.setLevel(Level.parse(level));
                    // apply the level to the already created child loggers as well
                    final Field field = Logger.class.getDeclaredField("kids");
                    field.setAccessible(true);
                    final ArrayList list = (ArrayList) field.get(logger);
                    if (list != null) {
                        final Iterator iter = list.iterator();
                        while (iter.hasNext()) {
                            final WeakReference ref = (WeakReference) iter.next();
                            final Logger kid = (Logger) ref.get();
                            kid.setLevel(l);
                        }
                    }
                    // A logger with no handlers of its own gets the root logger's first handler,
                    // set to the new level, and stops sending records to its parents, so each
                    // record is published once through that handler. The root logger must have at
                    // least one handler.
                    if (handlers.length == 0) {
                        Logger.getLogger("").getHandlers()[0].setLevel(l);
                        logger.addHandler(Logger.getLogger("").getHandlers()[0]);
                        logger.setUseParentHandlers(false);
                    }
                } catch (final Exception exp) {
                    exp.printStackTrace();
                }
                if (j != 0) {
                    changedLoggers = changedLoggers + "<br>" + loggerName;
                } else {
                    changedLoggers = loggerName;
                }
            }
        }
    }

    public ActionForward setDBMode(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Support");

        try {
            final String flushStmt = "flush privileges";
            final String mode = request.getParameter("mode");
            String sqlStmt = null;
            if (mode != null && mode.equalsIgnoreCase("r")) {
                sqlStmt = "GRANT SELECT ON *.* TO `root`@`%`";
                RelationalAPI.getInstance().execute(sqlStmt);
                RelationalAPI.getInstance().execute(flushStmt);
            } else if (mode != null && mode.equalsIgnoreCase("rw")) {
                sqlStmt = "GRANT ALL ON *.* TO `root`@`%`";
                RelationalAPI.getInstance().execute(sqlStmt);
                RelationalAPI.getInstance().execute(flushStmt);
            } else if (mode != null && mode.equalsIgnoreCase("reset")) {
                sqlStmt = "REVOKE ALL PRIVILEGES, GRANT OPTION FROM `root`@`%`";
                RelationalAPI.getInstance().execute(sqlStmt);
                RelationalAPI.getInstance().execute(flushStmt);
            }
        } catch (final Exception ex) {
            logger.log(Level.WARNING, "Caught exception while setting db mode.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }

        return mapping.findForward("internalToolsPage");
    }

    public ActionForward copyLogsUnderBin(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {

        logger.log(Level.INFO, "copyLogsUnderBin() invoked...");

        request.getSession().setAttribute("selectedTab", "Support");

        try {

            // Both folders are resolved from the server.home system property.
            final File srcDir = new File(System.getProperty("server.home") + fs + "bin");
            final File dstDir = new File(System.getProperty("server.home") + fs + "logs");
            // File.list returns null when bin is missing or is not a directory; reading its length
            // then throws, and the request goes to configFailure.
            final String[] subdirectory = srcDir.list();

            for (int i = 0; i < subdirectory.length; ++i) {
                // Each entry is written to the same name under logs, and FileOutputStream
                // overwrites any existing file there. copyFile decides which entries are actually
                // copied.
                copyFile(new File(srcDir, subdirectory[i]), new File(dstDir, subdirectory[i]));
            }
        } catch (final Exception ex) {
            logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("internalToolsPage");
    }

    /**
     * Recomputes patch status as the system user with a full summary. It then marks the proxy and
     * the vulnerability database as configured and up to date, hides the two related messages, and
     * stores LATEST_DB_UPDATED_TIME as a decimal string of epoch milliseconds.
     */
    public ActionForward generatePatchReports(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {

        try {
            final PatchReportHandler reportHandler = new PatchReportHandler();
            final Properties prop = new Properties();
            // The user name and the full-summary flag reach updatePatchStatus only through these
            // properties.
            prop.put("userName", "DC-SYSTEM-USER");
            prop.put("IS_FULL_SUMMARY", "true");
            final PatchUtil patchUtil = PatchUtil.getInstance();
            reportHandler.updatePatchStatus(prop);
            // These flags are set after the status update, so they are never reached if that
            // update throws.
            SyMUtil.updateSyMParameter("proxy_defined", "true");
            MessageProvider.getInstance().hideMessage("PROXY_NOT_CONFIGURED");
            DBSyncHandler.updateStaticCrawlerParam("db_update", "true");
            MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
            patchUtil.updatePatchReportParameter("LATEST_DB_UPDATED_TIME", new Long(System.currentTimeMillis()).toString());
        } catch (final Exception ex) {
            logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("internalToolsPage");
    }

    /**
     * Copies src to dst byte for byte, but only when JFileChooser describes src as Text Document
     * or Log File. Any other file is skipped without error.
     */
    public static void copyFile(final File src, final File dst) throws IOException {
        final JFileChooser chooser = new JFileChooser();
        // The type description comes from the chooser's file-system view, and the check below
        // compares it as an exact string.
        final String fileTypeName = chooser.getTypeDescription(src);

        if (fileTypeName.equals("Text Document") || fileTypeName.equals("Log File")) {
            final InputStream in = new FileInputStream(src);
            final OutputStream out = new FileOutputStream(dst);
            // Uses a 1 KB buffer. read returns -1 at end of file; the loop also stops on a
            // zero-length read.
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }

    }

    /**
     * Turns an existing collection into a template. It loads the collection with its version,
     * status and tools rows, merges in its configurations, and adds the whole graph again as a new
     * collection. It then creates a DCTemplate row linked to it, plus one tag row per name in
     * tag_name. The result is exported twice: to a temp file that is read back over HTTP and
     * added, then to the final file with rewritten pattern values. Errors are only logged.
     */
    public ActionForward generateTemplate(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {
        try {

            // The collectionID parameter is the source collection to copy.
            logger.log(Level.INFO, "Template generation started -> for collection Id : " + request.getParameter("collectionID"));
            // collectionID must be numeric. A missing or non-numeric value throws
            // NumberFormatException, which only the final catch logs.
            Long collectionID = new Long(request.getParameter("collectionID"));
            final boolean isToolsCollection = CollectionUtil.isToolsCollection(new Long(collectionID));
            DataObject collectionDO = getCollection(collectionID);
            // Defaults used when the collection query returns no rows: an empty name and -- as the
            // description.
            String collectionName = "";
            String description = "--";

            // Name and description come from the first Collection row of the loaded graph.
            if (!collectionDO.isEmpty()) {
                collectionName = (String) collectionDO.getFirstValue("Collection", "COLLECTION_NAME");
                description = (String) collectionDO.getFirstValue("Collection", "DESCRIPTION");
            }
            List configDOs = new ArrayList();
            configDOs = ConfigUtil.getConfigurations(collectionID);
            int configType = 0;
            // configType ends up as the CONFIG_TYPE of the last non-empty configuration, or 0 if
            // there is none. Every configuration, empty or not, is merged into the collection
            // graph.
            for (int i = 0; i < configDOs.size(); ++i) {
                final DataObject configDO = (DataObject) configDOs.get(i);
                if (!configDO.isEmpty()) {
                    configType = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_TYPE");
                }
                collectionDO.merge(configDO);
            }
            // Adds to the merged DataObject a Collection to CfgDataToCollection inner join on
            // COLLECTION_ID, before the graph is rebuilt.
            final Join join = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            collectionDO.addJoin(join);

            // constructDO rebuilds the graph so it can be added again. The lines below reset both
            // timestamps to one shared value and point the child rows at the Collection row's
            // COLLECTION_ID.
            collectionDO = PersistenceUtil.constructDO(collectionDO);
            final long time = System.currentTimeMillis();
            final Row collectionRow = collectionDO.getRow("Collection");
            collectionRow.set("CREATION_TIME", new Long(time));
            collectionRow.set("MODIFIED_TIME", new Long(time));

            final Row collectionVersion = collectionDO.getRow("CollectionVersion");
            collectionVersion.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));

            // The new collection's status is set to 9.
            final int status = 9;
            final Row collectionStatus = collectionDO.getRow("CollectionStatus");
            collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionStatus.set("STATUS", new Integer(status));

            collectionDO.updateRow(collectionRow);
            collectionDO.updateRow(collectionVersion);
            collectionDO.updateRow(collectionStatus);

            // Only tools collections carry a ToolsCollection row, which the left join in
            // getCollection brought in; that row is relinked the same way.
            if (isToolsCollection) {
                final Row collntools = collectionDO.getRow("ToolsCollection");
                collntools.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
                collectionDO.updateRow(collntools);
            }

            // add persists the whole graph and returns it with generated values. The new
            // COLLECTION_ID is read from it, and later steps use this id rather than the one from
            // the request.
            collectionDO = SyMUtil.getPersistence().add(collectionDO);

            if (!collectionDO.isEmpty()) {
                collectionID = (Long) collectionDO.getFirstValue("Collection", "COLLECTION_ID");
            }
            //TemplateID
            DataObject templateDO = getTemplateDO(collectionID, collectionName, configType, description);
            // Persists the template row and its CollectionTemplate link. The generated TEMPLATE_ID
            // is read below, and templateID stays 0 if nothing comes back.
            templateDO = SyMUtil.getPersistence().add(templateDO);

            collectionDO.merge(templateDO);
            Long templateID = 0L;
            if (!templateDO.isEmpty()) {
                templateID = (Long) templateDO.getFirstValue("DCTemplate", "TEMPLATE_ID");
            }
            //AddTagname
            String tagNames = request.getParameter("tag_name");
            // tag_name must be present, or trim throws here. Example: "ui, net ,,os" splits into
            // ui, " net ", "" and os. The empty piece is skipped and the others are trimmed,
            // giving tags ui, net and os.
            tagNames = tagNames.trim();
            String[] tagNameArr = tagNames.split(",");
            for (int i = 0; i < tagNameArr.length; i++) {
                if (!tagNameArr[i].equals("")) {
                    String tagName = tagNameArr[i].trim();
                    // Each call inserts its tag row at once. The returned DataObject is not kept
                    // here, because the tags are read back in one query next.
                    getTemplateTagRelDO(templateID, tagName);
                }
            }

            // Reads the template with its tags through a left join, so a template without tags
            // still comes back. The rows are then merged into the graph for export.
            DataObject tagDO = getTemplateAndTagDO(templateID);

            collectionDO.merge(tagDO);

            ((WritableDataObject) collectionDO).clearOperations();

            String tempPath = "";

            String serverDir = System.getProperty("server.home");
            // The work folder lies under the web application, so the exported temp file can be
            // fetched again at /templatework/ through the local web server below.
            String templateWorkDir = serverDir + "\\webapps\\DesktopCentral\\templatework\\";
			File dir = new File(templateWorkDir);
            // mkdir creates only the last folder and returns false if it already exists. The check
            // below only logs when the folder is still missing, and the method carries on.
            dir.mkdir();

            if (!dir.exists()) {
                logger.log(Level.INFO, "templatework folder doesnot exist!!");
            }

            tempPath = dir.getAbsolutePath();
            // The cleaned name is used both in the file names and as the path segment in the URL
            // below.
            collectionName=getFileName(collectionName);
            String tempFileName = collectionName + "_temp.xml";
            String tempFileLocation = new File(tempPath, tempFileName).toString();
            // First export: the full graph is written to <name>_temp.xml, without the pattern map.
            Do2XmlConverter.transform(collectionDO, tempFileLocation, false);

            String serverName = InetAddress.getLocalHost().getHostName();
            String webserverPort = String.valueOf(SyMUtil.getWebServerPort());
			// The temp file is fetched by local host name and web server port and parsed into a
			// DataObject. Adding that DataObject to the database returns it with UVHValues rows,
			// which are read next.
			URL url = new URL("http://" + serverName + ":" + webserverPort + "/templatework/" + collectionName + "_temp.xml");
            DataObject doWithUVH = Xml2DoConverter.transform(url);
            DataObject uvhPopulatedDO = SyMUtil.getPersistence().add(doWithUVH);
            File tempFile = new File(templateWorkDir + tempFileName);
            // The temp file is removed once its contents are stored.
            tempFile.delete();

            Map uvhMap = new HashMap();
            String newPattern = "";
            // Builds uvhMap from the UVHValues rows. The key is the first PATTERN segment, a colon
            // and GENVALUES. The value keeps the first two segments and appends a counter that
            // starts one above the current time in milliseconds and rises by one per row, so each
            // value differs. Example: PATTERN a:b:c, GENVALUES 7 and a start of 1000 give key a:7
            // and value a:b:1001.
            if (!uvhPopulatedDO.isEmpty()) {
                Iterator it = uvhPopulatedDO.getRows("UVHValues");
                Long currentTime = System.currentTimeMillis();
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    String pattern = (String) row.get("PATTERN");
                    // PATTERN must contain at least one colon, or p[1] throws and the final catch
                    // logs it.
                    String p[] = pattern.split(":");
                    String key = p[0] + ":" + row.get("GENVALUES");
                    currentTime = currentTime + 1L;
                    newPattern = p[0] + ":" + p[1] + ":" + currentTime;
                    uvhMap.put(key, newPattern);
                }
            }
            // ConfFile and UVHValues rows are removed from the DataObject before the final export.
            uvhPopulatedDO.deleteRows("ConfFile", (Criteria) null);
            uvhPopulatedDO.deleteRows("UVHValues", (Criteria) null);
            tempFileName = "\\" + collectionName + ".xml";
            tempFileLocation = new File(tempPath, tempFileName).toString();
            // The final export writes <name>.xml and passes uvhMap to the converter along with the
            // data.
            Do2XmlConverter.transform(uvhPopulatedDO, tempFileLocation, false, uvhMap, false);
            // These attributes select the Configurations tab and the Template tree node; they are
            // set only when every step succeeds.
            request.getSession().setAttribute("selectedTab", "Configurations");
            request.setAttribute("selectedTreeElem", "Template");
        } catch (Do2XmlConverterException ex) {
            logger.log(Level.WARNING, "Exception occured during XML transformation ", ex);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        // Runs after success or failure, so the template list view always has its tag data.
        TemplateAction.getTemplateTagList(request);
        return mapping.findForward("templateList");
    }
    
    /**
     * Trims the name and replaces every space with an underscore, keeping all other characters.
     * Example: " Office Setup " gives Office_Setup.
     */
    private String getFileName(String collectionName){
        String fileName=collectionName.trim();
        fileName=fileName.replaceAll(" ", "_");
        return fileName;
    }
    
    /**
     * Selects all columns of DCTemplate left-joined to DCTemplateTag for one TEMPLATE_ID. Returns
     * null when the query fails; the failure is only logged.
     */
    private DataObject getTemplateAndTagDO(long templateID){
        DataObject templateTagDO = null;
        try {
            String baseTableName = "DCTemplate";
            final Table baseTable = Table.getTable(baseTableName);
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(baseTable);

            final Join dcTemplateJoin = new Join(baseTableName, "DCTemplateTag", new String[]{"TEMPLATE_ID"},
                    new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN);
            query.addJoin(dcTemplateJoin);

            final Column dcTemplate = Column.getColumn("DCTemplate", "TEMPLATE_ID");
            final Criteria cri = new Criteria(dcTemplate, templateID, QueryConstants.EQUAL);
            query.setCriteria(cri);
            query.addSelectColumn(Column.getColumn(null, "*"));
            templateTagDO = SyMUtil.getPersistence().get(query);
        } catch (DataAccessException exp) {
            logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return templateTagDO;
    }
    
    /**
     * Inserts one DCTemplateTag row for the template id and tag name, and returns the added
     * DataObject. Returns null if building or inserting fails; the failure is only logged.
     */
    private DataObject getTemplateTagRelDO(long templateID,String templateTagName){
        DataObject templateTagDO = null;
        try {
            templateTagDO = DataAccess.constructDataObject();
            Row dcTemplateRow = new Row("DCTemplateTag");
            dcTemplateRow.set("TEMPLATE_ID", templateID);
            dcTemplateRow.set("TAG_NAME", templateTagName);
            templateTagDO.addRow(dcTemplateRow);
            templateTagDO = SyMUtil.getPersistence().add(templateTagDO);
        } catch (DataAccessException exp) {
            logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return templateTagDO;
    }
    
    /**
     * Loads one collection with its CollectionVersion and CollectionStatus rows through inner
     * joins, so a collection lacking either yields an empty DataObject. Its ToolsCollection row
     * comes through a left join, when present. Failures are logged and rethrown as SyMException
     * 1001.
     */
    private DataObject getCollection(Long collectionId) throws SyMException {

        DataObject collDO = null;
        try {
            final String baseTableName = "Collection";
            final Table baseTable = Table.getTable(baseTableName);
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(baseTable);

            final Join collectionVersionJoin = new Join(baseTableName, "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            query.addJoin(collectionVersionJoin);

            final Join collectionStatusJoin = new Join("CollectionVersion", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            query.addJoin(collectionStatusJoin);

            final Join toolsCollected = new Join("CollectionStatus", "ToolsCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN);
            query.addJoin(toolsCollected);

            final Column resCol = Column.getColumn("Collection", "COLLECTION_ID");
            final Criteria cri = new Criteria(resCol, collectionId, QueryConstants.EQUAL);
            query.setCriteria(cri);

            query.addSelectColumn(Column.getColumn(null, "*"));

            collDO = SyMUtil.getPersistence().get(query);

            return collDO;
        } catch (final DataAccessException ex) {
            InternalToolsAction.logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        } catch (final Exception ex2) {
            InternalToolsAction.logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex2);
            throw new SyMException(1001, ex2);
        }
    }

    /**
     * Builds, without saving, a DCTemplate row and a CollectionTemplate row that links it to the
     * collection. The link row copies TEMPLATE_ID from the template row before insertion, and
     * generateTemplate adds both rows in one call. Failures are logged, and null is returned if
     * construction failed.
     */
    private DataObject getTemplateDO(Long collectionID, String collectionName, int configType, String description) {
        DataObject templateDO = null;
        try {
            templateDO = DataAccess.constructDataObject();
            Row dcTemplateRow = new Row("DCTemplate");
            dcTemplateRow.set("TEMPLATE_NAME", collectionName);
            dcTemplateRow.set("TEMPLATE_DESC", description);
            dcTemplateRow.set("TEMPLATE_TYPE", configType);
            templateDO.addRow(dcTemplateRow);

            Row collectionTemplateRow = new Row("CollectionTemplate");
            collectionTemplateRow.set("TEMPLATE_ID", dcTemplateRow.get("TEMPLATE_ID"));
            collectionTemplateRow.set("COLLECTION_ID", collectionID);
            templateDO.addRow(collectionTemplateRow);

        } catch (DataAccessException exp) {
            logger.log(Level.WARNING, "DataAccessException while viewing collection...", exp);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while viewing collection...", exp);
        }
        return templateDO;
    }

    /**
     * For each computer joined to its resource, loads a demo inventory XML chosen by OS name,
     * overwrites selected values with the computer's own OS and name, and passes the result to the
     * inventory populator. Any failure stops the loop and is thrown as SyMException 1002, not
     * routed to an error view.
     */
    public ActionForward generateInventoryReports(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
            throws SyMException {
        try {
            final DataObject dobj = getComputers();
            // An empty result skips the loop and forwards straight to the tools page.
            if (!dobj.isEmpty()) {
                final Iterator iter = dobj.getRows("Computer");
                while (iter.hasNext()) {
                    final Row adCompRow = (Row) iter.next();
                    final Long resID = (Long) adCompRow.get("RESOURCE_ID");
                    // The Resource row is found in the same DataObject by RESOURCE_ID; a computer
                    // without a matching row is skipped.
                    final Column col = Column.getColumn("Resource", "RESOURCE_ID");
                    final Criteria crit = new Criteria(col, (Object) resID, QueryConstants.EQUAL);
                    final Row adResRow = dobj.getRow("Resource", crit);
                    if (adResRow != null) {
                        InternalToolsAction.logger.log(Level.INFO, "Poulating Inventory data for computer : " + (String) adResRow.get("NAME"));
                        populateInventoryData(adCompRow, adResRow);
                    }
                }
            }
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.WARNING, "Caught exception while creating GPO for un by Desktop Central.", ex);
            throw new SyMException(1002, ex);
        }
        return mapping.findForward("internalToolsPage");
    }

    /**
     * Deletes every user whose first name is not one of four reserved names, then creates one
     * login per role and per configured locale, with the password equal to the login name. MSP
     * setups get Administrator, Technician and Guest roles linked to customers; other setups get
     * six roles. Each result is printed to the response, and afterwards two-factor settings are
     * reset.
     */
    public ActionForward createDemoUser(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        request.getSession().setAttribute("selectedTab", "Support");
        try {
            DataObject dobj = getRoleID();
            List userList = new ArrayList();
            Properties userProp = new Properties();
            // The delete keeps AaaUser rows whose FIRST_NAME is in this list; every other AaaUser
            // row is removed before any user is created.
            String[] staticUsersNotToDelete = {"admin", "DC-SYSTEM-USER", "SDP-SYSTEM-USER", "dummy"};
            Criteria criteria1 = new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), staticUsersNotToDelete,
                    QueryConstants.NOT_IN);
            SyMUtil.getPersistence().delete(criteria1);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                // Administrator and Technician get all created customer ids as a comma list, while
                // Guest gets only the first one. Example: "4,9" gives Guest 4.
                String sCustomerIDs = CustomerInfoUtil.getInstance().getCreatedCustomerIdsAsString();
                String[] sCustomerIDArray = sCustomerIDs.split(",");
                userList.add("Administrator");
                userList.add("Technician");
                userList.add("Guest");
                
                userProp.setProperty("Administrator", "admin");
                userProp.setProperty("Administrator_Cust_Id", sCustomerIDs);
                userProp.setProperty("Technician", "technician");
                userProp.setProperty("Technician_Cust_Id", sCustomerIDs);
                userProp.setProperty("Guest", "customer");
                if (sCustomerIDArray.length > 0) {
                    userProp.setProperty("Guest_Cust_Id", sCustomerIDArray[0]);
                }
            } else {
                userList.add("Administrator");
                userList.add("Patch Manager");
                userList.add("Auditor");
                userList.add("Remote Desktop Viewer");
                userList.add("IT Asset Manager");
                userList.add("OS Deployer");
               
                // Each value is a login-name prefix; the locale key is appended later.
                userProp.setProperty("Administrator", "admin");
                userProp.setProperty("Patch Manager", "patchmanager");
                userProp.setProperty("Auditor", "auditor");
                userProp.setProperty("Remote Desktop Viewer", "remotedesktopviewer");
                userProp.setProperty("IT Asset Manager", "assetmanager");
                userProp.setProperty("OS Deployer", "osdeployer");
                 
            }
        

            // create user for all locales
            Properties localeProp = SyMUtil.getLocalesProperties();

            // The outer loop runs over roles and the inner loop over locale keys, so six roles and
            // three locales mean eighteen attempts. Example: role Auditor with key en_US gives
            // login and password auditor_en_us, language en and country US.
            for (int i = 0; i < userList.size(); i++) {
                String roleName = userList.get(i) + "";
                String userName = null;
                for (String key : localeProp.stringPropertyNames()) {
                    userName = userProp.getProperty(roleName);

                    // Each locale key must contain an underscore. Otherwise reading langCountry[1]
                    // throws an exception that is not a SyMException, and the outer catch ends the
                    // whole run.
                    String[] langCountry = key.split("_");

                    userName = userName.trim() + "_" + key;
                    userName = userName.toLowerCase();
                    String password = userName;

                    // The role is looked up by name among the UMRole rows fetched at the start, so
                    // every listed role name must exist there.
                    Row r = dobj.getRow("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"),
                            roleName, QueryConstants.EQUAL));

                    // getOriginalValue reads the id as loaded and turns it into a string, which
                    // the JSON and the role lookups below use.
                    String role_ID = r.getOriginalValue("UM_ROLE_ID") + "";
                    JSONObject addUserObj = new JSONObject();
                    addUserObj.put("userName", userName);
                    addUserObj.put("loginName", userName);
                    addUserObj.put("password", password);
                    addUserObj.put("role_ID", role_ID);
                    addUserObj.put("isDCUser", true);
                    addUserObj.put("USER_LOCALE", key);
                    addUserObj.put("mdmScope", 0);
                    addUserObj.put("scope", 0);

                    // Besides the ids from the role itself, the user gets the two all-managed
                    // scope roles and the edition and enterprise roles. RESTRICT_USER_TASKS is
                    // added when ENABLE_TASK_SHARING is set to anything but true; when the
                    // parameter is absent, no restriction is added.
                    List roleNameList = new ArrayList();
                    roleNameList.add("All_Managed_Computer");
                    roleNameList.add("All_Managed_Mobile_Devices");

                    List<String> editionAndEnterpriseRoles = DCUserHandler.getEditionAndEnterpriseRoles();
                    roleNameList.addAll(editionAndEnterpriseRoles);

                    String enableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");

                    if (enableTaskSharing != null && !enableTaskSharing.equalsIgnoreCase("true")) {
                        roleNameList.add("RESTRICT_USER_TASKS");
                    }

                    List<Long> list = DCUserHandler.getRoleList(role_ID);
                    List<Long> roleIdsList = DCUserHandler.getRoleIdsFromRoleName(roleNameList);
                    roleIdsList.addAll(list);
                    addUserObj.put("roleIdsList", roleIdsList);

                    // The summary group id is derived from the role id and passed to addUser with
                    // the rest.
                    Object summaryGroupID = DCUserHandler.getSummaryGroupID(role_ID);

                    addUserObj.put("summaryGroupID", summaryGroupID);

                    // A per-user failure reported as SyMException is printed and logged, and the
                    // loop moves on to the next locale. Any other exception ends the whole run
                    // through the outer catch.
                    try {
                        Long id = DCUserHandler.getInstance().addUser(addUserObj);
                        Long userid = DCUserHandler.getDCUserID(id);
                        String defaultTimeZoneID = SyMUtil.getDefaultTimeZoneID();
                        DMOnPremiseUserUtil.changeAAAProfile(userid, langCountry[0], langCountry[1], defaultTimeZoneID);

                        // For MSP, the new user is mapped to the customer ids stored under
                        // <role>_Cust_Id.
                        if (isMSP) {
                            String sCustomerIDs = userProp.getProperty(roleName + "_Cust_Id");
                            Long userID = DCUserHandler.getDCUserID(id);
                            CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
                        }

                        // Each success writes one localized line to the response and records event
                        // 701 under the current login name.
                        response.getWriter().println(I18N.getMsg("dc.support.USER_ADDED", new Object[]{userName}));

                        DCEventLogUtil.getInstance().addEvent(701, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.support.USER_ADDED", userName, true);

                    } catch (SyMException ex) {
                        // On failure in MSP mode, the user found by login name gets its customer
                        // mapping replaced: old mappings are removed, then the role's ids are
                        // added.
                        if (isMSP) {
                            String sCustomerIDs = userProp.getProperty(roleName + "_Cust_Id");
                            Long userID = DCUserHandler.getDCUserID(userName);
                            CustomerInfoUtil.getInstance().removeUserFromCustomerMapping(userID);
                            CustomerInfoUtil.getInstance().addCustomersToUserMapping(userID, sCustomerIDs);
                        }
                        String errorMessage = ex.getMessage();
                        response.getWriter().println("Error :" + errorMessage);
                        logger.log(Level.SEVERE, "Error occured  addUser method ", ex);
                    }
                }
            }
            // Runs once after all users: updates the two-factor disabled details and deletes the
            // authType and otp user management parameters.
            TwoFactorAction.UpdateTwoFactorDiabledDetails();
            UserMgmtUtil.deleteUserMgmtParameter(new String[]{"authType", "otp"});
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.WARNING, "Caught exception while createDemoUser for Desktop Central.", ex);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "CreateDemoUser Failed");
        }
        return mapping.findForward("internalToolsPage");
    }

    /**
     * Selects every Computer row with its Resource row through an inner join, so computers without
     * a resource are left out.
     */
    public DataObject getComputers() throws DataAccessException, Exception {
        final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("Computer"));
        query.addJoin(new Join("Computer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        InternalToolsAction.logger.log(Level.INFO, "Query to fetch Computers : " + query);
        final DataObject dobj = SyMUtil.getPersistence().get(query);
        InternalToolsAction.logger.log(Level.FINE, "Computers dataobject : " + dobj);
        return dobj;
    }

    /**
     * Adds the resource row to the inventory DataObject built from XML and passes it to
     * InvDataPopulator with false. Nothing is populated when no XML was loaded or it was empty.
     */
    public void populateInventoryData(final Row adCompRow, final Row adResRow) throws SyMException {
        try {
            final DataObject dobj = getDataObject(adCompRow, adResRow);
            if (dobj != null && !dobj.isEmpty()) {
                dobj.addRow(adResRow);
                InvDataPopulator.populateInventoryDetails(dobj, false);
            }
            InternalToolsAction.logger.log(Level.FINE, "Inventory dataobject : " + dobj);
        } catch (final Exception ex) {
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Checks both rows, loads the demo XML for the computer's OS and rewrites its OS and name
     * values. Returns null when no XML file applies. Every failure, including the null checks
     * here, ends up as SyMException 1002.
     */
    public DataObject getDataObject(final Row adCompRow, final Row adResRow) throws SyMException {
        try {
            if (adCompRow == null) {
                throw new SyMException(1002, new Exception("Computer row is null!!"));
            }
            if (adResRow == null) {
                throw new SyMException(1002, new Exception("Resource row is null!!"));
            }
            DataObject dobj = getDOFromXML(adCompRow);
            InternalToolsAction.logger.log(Level.FINE, "Inventory dataobject from XML without alteration in OS info : " + dobj);
            // OS values are patched only when the XML produced data.
            if (dobj != null && !dobj.isEmpty()) {
                dobj = alterOSInfo(dobj, adCompRow, adResRow);
            }
            InternalToolsAction.logger.log(Level.FINE, "Inventory dataobject from XML after altering OS info : " + dobj);
            return dobj;
        } catch (final Exception ex) {
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Overwrites five WMIFetchedValue rows chosen by PROPERTY_ID. Rows 101, 102 and 103 receive
     * the computer's OS_NAME, OS_VERSION and SERVICE_PACK, and rows 2002 and 2009 both receive the
     * resource NAME. Each of these rows must exist in the XML data, or the null row ends in
     * SyMException 1002.
     */
    public DataObject alterOSInfo(DataObject dobj, final Row adCompRow, final Row adResRow) throws SyMException {
        try {
            Column col = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            Criteria crit = new Criteria(col, new Integer(101), QueryConstants.EQUAL);
            final Row osNameRow = dobj.getRow("WMIFetchedValue", crit);
            osNameRow.set("PROPERTY_VALUE", adCompRow.get("OS_NAME"));
            dobj.updateRow(osNameRow);
            col = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            crit = new Criteria(col, new Integer(102), QueryConstants.EQUAL);
            final Row osVersion = dobj.getRow("WMIFetchedValue", crit);
            osVersion.set("PROPERTY_VALUE", adCompRow.get("OS_VERSION"));
            dobj.updateRow(osVersion);
            col = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            crit = new Criteria(col, new Integer(103), QueryConstants.EQUAL);
            final Row osSP = dobj.getRow("WMIFetchedValue", crit);
            osSP.set("PROPERTY_VALUE", adCompRow.get("SERVICE_PACK"));
            dobj.updateRow(osSP);
            col = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            crit = new Criteria(col, new Integer(2002), QueryConstants.EQUAL);
            final Row sysName1 = dobj.getRow("WMIFetchedValue", crit);
            sysName1.set("PROPERTY_VALUE", adResRow.get("NAME"));
            dobj.updateRow(sysName1);
            col = Column.getColumn("WMIFetchedValue", "PROPERTY_ID");
            crit = new Criteria(col, new Integer(2009), QueryConstants.EQUAL);
            final Row sysName2 = dobj.getRow("WMIFetchedValue", crit);
            sysName2.set("PROPERTY_VALUE", adResRow.get("NAME"));
            dobj.updateRow(sysName2);
            return dobj;
        } catch (final Exception ex) {
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Reads the chosen demo XML file into a string in 500-character chunks and converts it with
     * Xml2DoConverter. Returns null when getXMLFilePath finds no file for the OS name. Every
     * failure, including a missing file, becomes SyMException 1001.
     */
    public DataObject getDOFromXML(final Row adCompRow) throws SyMException {
        try {
            final String strPath = getXMLFilePath((String) adCompRow.get("OS_NAME"));
            if (strPath == null) {
                InternalToolsAction.logger.log(Level.WARNING, "Return Path to load XML is null");
                return null;
            }
            InternalToolsAction.logger.log(Level.INFO, "xml file going to load " + strPath);
            final Reader reader = new FileReader(strPath);
            int read = 0;
            final char[] chBuf = new char[500];
            final StringBuilder strBuilder = new StringBuilder();
            // read returns -1 at end of file; a zero return appends nothing and the loop reads
            // again.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
            final String strXml = strBuilder.toString();
            if (strXml == null) {
                throw new SyMException(1001, new Exception("XML string formed is null!!"));
            }
            final InputSource ipSource = new InputSource(new StringReader(strXml));
            if (ipSource == null) {
                return null;
            }
            try {
                final DataObject doXml = Xml2DoConverter.transform(ipSource);
                return doXml;
            } catch (final Exception ex) {
                throw new SyMException(1001, ex);
            }
        } catch (final Exception ex2) {
            throw new SyMException(1001, ex2);
        }
    }

    /**
     * Picks a demo XML file by OS name. A name containing Server, SERVER or server maps to
     * server.xml. Otherwise, a name without professional in any of its three spellings maps to
     * computer.xml. A professional name with " xp " or " XP " maps to winxp.xml, one with 2000 to
     * win2000.xml, and any other returns null. Examples: "Windows XP Professional" gives winxp.xml
     * and "Windows 10 Pro" gives computer.xml.
     */
    public String getXMLFilePath(final String strOSName) throws SyMException {
        try {
            String strPath = null;
            // Only the listed spellings match, so a name such as "sErver" is not treated as a
            // server.
            if (!strOSName.contains("Server") && !strOSName.contains("SERVER") && !strOSName.contains("server")) {
                if (!strOSName.contains("professional") && !strOSName.contains("Professional") && !strOSName.contains("PROFESSIONAL")) {
                    strPath = "\\conf\\demo\\computer.xml";
                } else if (!strOSName.contains(" xp ") && !strOSName.contains(" XP ")) {
                    if (strOSName.contains("2000")) {
                        strPath = "\\conf\\demo\\win2000.xml";
                    }
                } else {
                    strPath = "\\conf\\demo\\winxp.xml";
                }
            } else {
                strPath = "\\conf\\demo\\server.xml";
            }
            if (strPath == null) {
                return null;
            }
            // The path is built by replacing \bin in the working directory. Example: C:\App\bin
            // becomes C:\App\conf\demo\server.xml. Every occurrence of \bin is replaced, and a
            // working directory without one is returned unchanged.
            String strWorkingDir = System.getProperty("user.dir");
            strWorkingDir = strWorkingDir.replace("\\bin", strPath);
            return strWorkingDir;
        } catch (final Exception ex) {
            throw new SyMException(1002, ex);
        }
    }

    /**
     * Fetches all UMRole rows; createDemoUser then searches them by role name.
     */
    public DataObject getRoleID() throws DataAccessException, Exception {
        final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("UMRole"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        InternalToolsAction.logger.log(Level.INFO, "Query to fetch Computers : " + query);
        final DataObject dobj = SyMUtil.getPersistence().get(query);
        InternalToolsAction.logger.log(Level.FINE, "Role  dataobject : " + dobj);
        return dobj;
    }

    /**
     * Reads each managed computer's resource id, customer id, name, domain and full name over one
     * connection, and regenerates its XML through SoMUtil with false as the flag. A failure stops
     * the loop and is logged. The finally block closes the connection. Returns null, so the
     * response stays empty.
     */
    public ActionForward regenerateResourceXML(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
        final Join managedCompJoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(managedCompJoin);
        try {
            try {
                connection = relationalAPI.getConnection();
                // The inner join limits the rows to resources that have a ManagedComputer row.
                final DataSet managedCompDS = relationalAPI.executeQuery(selectQuery, connection);
                while (managedCompDS.next()) {
                    // Values are read by column name. RESOURCE_ID is selected from both tables and
                    // holds the same id because of the join.
                    final Long resouceId = (Long) managedCompDS.getValue("RESOURCE_ID");
                    final Long customerId = (Long) managedCompDS.getValue("CUSTOMER_ID");
                    final String name = (String) managedCompDS.getValue("NAME");
                    final String domain = (String) managedCompDS.getValue("DOMAIN_NETBIOS_NAME");
                    final String fullName = (String) managedCompDS.getValue("FULL_NAME");
                    SoMUtil.getInstance().generateManagedComputerXML(resouceId, fullName, name, domain, (boolean) Boolean.FALSE, customerId);
                }
                managedCompDS.close();
            } catch (final Exception ex) {
                InternalToolsAction.logger.log(Level.SEVERE, "Exception while regenerating Resource XML", ex);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (final Exception ex2) {
                InternalToolsAction.logger.log(Level.SEVERE, "Exception while closing connection in regenerating Resource XML", ex2);
            }
        }
        return null;
    }

    /**
     * Stores the current time in whole seconds as SoMLastSynchTime and regenerates the metadata;
     * for example, 1234567 ms becomes 1234. Errors are only logged, and the method returns null.
     */
    public ActionForward updateSoMLastSyncTime(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final Long timeVal = new Long(System.currentTimeMillis() / 1000L);
            final String mdParamName = "SoMLastSynchTime";
            final String mdParamValue = timeVal.toString();
            DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName, mdParamValue);
            DCMetaDataUtil.getInstance().generateMetaData();
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.SEVERE, "Exception while updating SoMLastSyncTime", ex);
        }
        return null;
    }

    /**
     * Passes the optional customerId, domainName and groupType parameters to regenerateCGMetaXML.
     * It always prints the success line, because that method only logs its own failures.
     */
    public ActionForward updateCGMetaData(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final String customerId = request.getParameter("customerId");
        final String domainName = request.getParameter("domainName");
        final String groupType = request.getParameter("groupType");
        regenerateCGMetaXML(domainName, customerId, groupType);
        response.getWriter().println("Successfully update and regenerated CG Meta Data");
        return null;
    }

    /**
     * Each parameter that is present adds an AND condition. With none present, only the category
     * filter in getCustomGroupDO applies, so every group in those categories is regenerated.
     */
    private void regenerateCGMetaXML(final String domainName, final String customerID, final String groupType) {
        try {
            Criteria criteria = null;
            if (domainName != null) {
                // The trailing false makes the domain match case-insensitive.
                final Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, QueryConstants.EQUAL, false);
                criteria = domainCri;
            }
            if (customerID != null) {
                // A non-numeric customerId or groupType throws here, and the catch below only logs
                // it.
                final Criteria customerIDCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) Long.parseLong(customerID), QueryConstants.EQUAL);
                criteria = ((criteria == null) ? customerIDCri : criteria.and(customerIDCri));
            }
            if (groupType != null) {
                final Criteria groupTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), (Object) Integer.parseInt(groupType), QueryConstants.EQUAL);
                criteria = ((criteria == null) ? groupTypeCri : criteria.and(groupTypeCri));
            }
            final DataObject cgDO = getCustomGroupDO(criteria);
            // No matching groups means no version update and no regeneration.
            if (cgDO == null || cgDO.isEmpty()) {
                return;
            }
            final Iterator cgRows = cgDO.getRows("CustomGroup");
            final List<Long> cgIds = new LinkedList<Long>();
            final HashMap<Long, HashSet<String>> customerDomainMap = new HashMap<Long, HashSet<String>>();
            // One pass collects the group ids and, from each group's Resource row, a set of
            // domains per customer, so each customer and domain pair is regenerated once even when
            // many groups share it. Example: groups in (1, A), (1, A) and (2, B) give {1: [A], 2:
            // [B]}.
            while (cgRows.hasNext()) {
                final Row cgRow = (Row) cgRows.next();
                cgIds.add((Long) cgRow.get("RESOURCE_ID"));
                // getRow with the group row follows the join to that group's Resource row.
                final Row resRow = cgDO.getRow("Resource", cgRow);
                final Long custID = (Long) resRow.get("CUSTOMER_ID");
                HashSet<String> domainSet = customerDomainMap.get(custID);
                if (domainSet == null) {
                    domainSet = new HashSet<String>();
                    customerDomainMap.put(custID, domainSet);
                }
                domainSet.add((String) resRow.get("DOMAIN_NETBIOS_NAME"));
            }
            final UpdateQuery updateQuery = (UpdateQuery) new UpdateQueryImpl("CGMetaData");
            // A single UPDATE sets CG_VERSION to the current epoch seconds, as an int, for every
            // selected group, before the metadata is regenerated.
            updateQuery.setUpdateColumn("CG_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
            updateQuery.setCriteria(new Criteria(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"), (Object[]) cgIds.toArray(new Long[cgIds.size()]), QueryConstants.IN));
            DataAccess.update(updateQuery);
            InternalToolsAction.logger.log(Level.INFO, "Customer domain set to regenerate.." + customerDomainMap);
            // An exception for one pair ends the loop, and the pairs after it are not regenerated.
            for (final Map.Entry cdEntry : customerDomainMap.entrySet()) {
                final Long customerId = (Long) cdEntry.getKey();
                final Set<String> domains = (Set<String>) cdEntry.getValue();
                for (final String domain : domains) {
                    generateCGMetaData(domain, customerId);
                }
            }
            InternalToolsAction.logger.log(Level.INFO, "Going to update CG Meta Value for cg ids " + cgIds);
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.SEVERE, "Exception in regenerating the cg meta daa..", ex);
        }
    }

    /**
     * Regenerates the active group metadata, then the master metadata, for one customer and
     * domain. Exceptions propagate to the caller.
     */
    private void generateCGMetaData(final String domainName, final Long customerId) throws Exception {
        DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName, "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
        DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName, "CGMetaData");
    }

    /**
     * Loads Resource rows joined to CustomGroup where GROUP_CATEGORY is 1 or 5, ANDed with the
     * given criteria when it is not null.
     */
    private DataObject getCustomGroupDO(final Criteria cgCri) throws DataAccessException {
        final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), (Object) new Integer[]{1, 5}, QueryConstants.IN));
        if (cgCri != null) {
            selectQuery.setCriteria(selectQuery.getCriteria().and(cgCri));
        }
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        final DataObject cgDO = DataAccess.get(selectQuery);
        return cgDO;
    }

    /**
     * Outside MSP mode, stores PowerStatusTracking both as a default-customer parameter and in the
     * metadata, then regenerates the metadata. In MSP mode nothing changes. Errors are only
     * logged, and the method returns null.
     */
    public ActionForward togglePowerReport(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                final String trackPowerStatus = request.getParameter("trackPowerStatus");
                final String mdParamName = "PowerStatusTracking";
                // The value is ENABLED when trackPowerStatus equals true ignoring case, and
                // DISABLED when it is missing or anything else.
                final String mdParamValue = (trackPowerStatus != null && trackPowerStatus.equalsIgnoreCase("true")) ? "ENABLED" : "DISABLED";
                CustomerParamsHandler.getInstance().addOrUpdateParameter(mdParamName, mdParamValue, CustomerInfoUtil.getInstance().getDefaultCustomer());
                DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName, mdParamValue);
                DCMetaDataUtil.getInstance().generateMetaData();
            }
        } catch (final Exception ex) {
            InternalToolsAction.logger.log(Level.SEVERE, "Exception while updating PowerStatusTracking", ex);
        }
        return null;
    }


    /**
     * Asks the Windows modern management handler for compatible managed resources and passes them
     * on when any are returned. The page is then rendered through showTroubleShootPage, which
     * applies its own developer-mode check. Only DataAccessException and JSONException are caught
     * here.
     */
    public ActionForward populateWin10DevicesFromDCToModernMgmt(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
            try {

            	WindowsModernMgmtHandler windowsModernMgmtHandler = new WindowsModernMgmtHandler(ModernMgmtHandler.RESOURCE_MANAGED);
                JSONObject managedComputerDetails = windowsModernMgmtHandler.getModernMgmtCompatibleResources(null);

                logger.log(Level.INFO, "ManagedComputerDetails to be populated from Legacy to ModernMgmt system is {0}", new Object[]{managedComputerDetails});

                // JSONObject.length counts keys, so an empty result skips the update.
                if (managedComputerDetails.length() != 0) {
                	windowsModernMgmtHandler.modernMgmtCapableResourceManaged(managedComputerDetails);
                }
            } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "DataAccessException in populateComputerToDeviceMapping", ex);
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, "JSONException in populateComputerToDeviceMapping", ex);
            }
        return showTroubleShootPage(mapping, form, request, response);
    }
}
