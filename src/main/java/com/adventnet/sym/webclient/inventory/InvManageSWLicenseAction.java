/*
 * Serves the Struts requests behind the software license pages: it lists and edits licenses, maps
 * computers to them, imports licenses from CSV and looks up software and services. Each public
 * action reads request parameters or a DynaActionForm and passes them to the inventory helpers.
 * Page actions put results into request attributes and forward through the mapping. AJAX-style
 * actions write JSON, XML or plain text straight to the response and return null. Besides the
 * static logger, shared state lives in the session ("selectedTab"), the servlet context (the
 * navigation path set by setRequestParams) and cache entries used to compare list requests per
 * technician. Saves and deletes mark the software summaries as out of date so they can be rebuilt.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvAlertsHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWLicenseUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONObject;

/**
 * {@link InvManageSWLicenseAction} is the action class to handle User Requests for opertions related to Product Licenses Page
 */
public class InvManageSWLicenseAction extends DispatchAction {
    /**
     * Used only to name the logger; both fields are static, so every instance and every dispatch
     * method logs through the same logger.
     */
    static String className = InvManageSWLicenseAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Displays the Manage Licence page to the User
     */
    public ActionForward manageLicense(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Request for Manage Software License page");
        // CR_COUNT is worked out from the request and exposed to the page before any branching, so
        // the migration status view gets it as well.
        request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
		     // Counted before the migration check, so the click is recorded even when the request
		     // ends on the migration status page.
		     ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Manage_Licenses");
        try {
            // The flag goes into the request before the early return, so both the status view and
            // the license page can read it.
            final boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
            request.setAttribute("dbMigrationCompleted", isDBMigrationCompleted);
            if (!isDBMigrationCompleted) {
                return mapping.findForward("invDBMigrationStatus");
            }

            // Range(0, 1) limits the query to one row, because only whether InvTechSWSummary holds
            // any row matters here.
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvTechSWSummary"));
            selectQuery.setRange(new Range(0, 1));
            selectQuery.addSelectColumn(new Column(null, "*"));
            final SortColumn sortColumn = new SortColumn("InvTechSWSummary", "SOFTWARE_ID", false);
            selectQuery.addSortColumn(sortColumn);

            final DataObject resultDO = SyMUtil.getPersistence().get(selectQuery);
            if (resultDO == null || resultDO.isEmpty()) {
                // Runs only when the summary query returned nothing; a failure here is caught
                // below with the migration check.
                InvSummaryGenerator.updateLicensedSoftwareIDs();
            }
        } catch (final Exception ex) {
            // Any failure in the migration check or the summary query is only logged; control
            // still falls through to setRequestParams and the license page, not the migration
            // status page.
            logger.log(Level.SEVERE, "Inventory Management : Exception while getting db migration status", ex);
        }

        try {
            // Fills the attributes shared with importDetailsFromCSV; if it throws, the page is
            // still forwarded with whatever attributes were already set.
            setRequestParams(request);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while setting request params", e);
        }
        return mapping.findForward("manageLicense");
    }

    /**
     * Used to display the form for adding new license or modifying an existing license.
     */
    public ActionForward addOrModifyLicense(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Request for add license form.");
        // A null list leaves managedSW, managedSWCount and setDisabled unset, so the form must
        // cope with their absence.
        final List managedSW = InvSWUtils.getInstance().getManagedSW();
        CustomerInfoUtil.getInstance().getCustomerId();
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Add_Licenses");

        if (managedSW != null) {
            request.setAttribute("managedSW", managedSW);
            request.setAttribute("managedSWCount", managedSW.size());
            // setDisabled is copied unchanged from the request parameter for the form to use.
            request.setAttribute("setDisabled", request.getParameter("setDisabled"));
            request.getSession().setAttribute("selectedTab", "Inventory");
        }

        // check if the user has opted to add new license to one of the
        // existing managed softwares.
        final String swID = request.getParameter("swID");
        // A non-empty swID means a license is being added to an existing managed software, so the
        // form gets that ID and customer filtering is turned off.
        if (swID != null && !"".equals(swID)) {
            request.setAttribute("swID", swID);
            request.setAttribute("disablecustomerfilter","true");
        }
        // addMore and licDetailsID are copied as raw strings; either one can be null.
        request.setAttribute("addMore", request.getParameter("addMore"));
        request.setAttribute("licDetailsID", request.getParameter("licDetailsID"));

        try {

            // Holds the resource IDs already mapped to any license of the chosen software; they
            // are left out of the selectable computers below.
            final ArrayList existingComputerList = new ArrayList();

            // Only null is checked here, so an empty swID reaches new Long("") and throws
            // NumberFormatException; the catch below then skips both managedComputerList and
            // licNameAutoID.
            if (request.getParameter("swID") !=null )
            {
            final String softwareID= request.getParameter("swID");

            // The join chain goes InvLicenseToSWRel to InvSWLicense to InvSWLicenseDetails on
            // LICENSE_ID, then to InvSWLicToResourceRel on LICENSE_DETAILS_ID, so the result holds
            // every resource mapped under any license detail of this managed software.
            final SelectQuery resQuery = new SelectQueryImpl(new Table("InvLicenseToSWRel"));
            resQuery.addJoin(new Join("InvLicenseToSWRel", "InvSWLicense", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
           resQuery.addJoin(new Join("InvSWLicense", "InvSWLicenseDetails", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
            resQuery.addJoin(new Join("InvSWLicenseDetails", "InvSWLicToResourceRel", new String[] { "LICENSE_DETAILS_ID" }, new String[] { "LICENSE_DETAILS_ID" }, 2));
            resQuery.addSelectColumn(new Column(null, "*"));
            final Criteria resCri = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), new Long(softwareID), 0);
            resQuery.setCriteria(resCri);
            final DataObject dobj = SyMUtil.getPersistence().get(resQuery);

            if (!dobj.isEmpty()) {
                // One resource can appear under several license details and be added more than
                // once; the list is only used with contains, so repeats change nothing.
                final Iterator iter = dobj.getRows("InvSWLicToResourceRel");

                while (iter.hasNext()) {
                    final Row resourcerow = (Row) iter.next();
                    if (resourcerow != null) {
                        final Long resourceID = (Long) resourcerow.get("RESOURCE_ID");
                        existingComputerList.add(resourceID);
                    }
                }
            }
            }
            // Candidate computers are ManagedComputer rows with MANAGED_STATUS 61, joined to
            // Resource so the name can be filtered and sorted; the name criterion uses the value
            // "a" with comparator 10.
            final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[] {  "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            query.addSelectColumn(new Column(null, "*"));
            Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), 0);
            cri = cri.and(new Criteria(Column.getColumn("Resource", "NAME"), "a", 10, false));
            query.setCriteria(cri);
            final SortColumn sortCol = new SortColumn("Resource", "NAME", true);
            query.addSortColumn(sortCol);
            final DataObject managedCompDO = SyMUtil.getPersistence().get(query);
            final Iterator iter = managedCompDO.getRows("Resource");

            final ArrayList managedcomputerList = new ArrayList();
            while (iter.hasNext()) {
                final Hashtable managedComp = new Hashtable();
                final Row resourcerow = (Row) iter.next();
                if (resourcerow != null) {
                    managedComp.put("RESOURCENAME", resourcerow.get("NAME"));
                    managedComp.put("RESOURCE_ID", resourcerow.get("RESOURCE_ID"));
                    // Computers already mapped are dropped; for example, if resources 5 and 8
                    // match the query and 8 is already mapped, only 5 is offered.
                    if (!existingComputerList.contains(resourcerow.get("RESOURCE_ID"))) {
                        managedcomputerList.add(managedComp);
                    }
                }
            }
            request.setAttribute("managedComputerList", managedcomputerList);

            // Suggests a default license name with a random number from 0 to 14999, such as
            // LicenseName_4821; nothing makes it unique between calls.
            final SecureRandom liceNameAutoID = new SecureRandom();
            request.setAttribute("licNameAutoID", "LicenseName_" + liceNameAutoID.nextInt(15000));

        } catch (final Exception ee) {
            // Any query failure leaves managedComputerList and licNameAutoID unset, but the add
            // license page is still forwarded.
            logger.log(Level.WARNING, "Inventory Management : Exception while getting Mapped Computer list in License : "+ee);
        }

        return mapping.findForward("addLicensePage");
    }

    /**
     * Retruns the details of a given product based on the softwareID passed
     */
    public ActionForward getProductDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Inventory");
        final String swID = request.getParameter("swID");
        final String licDetailsID = request.getParameter("licDetailsID");
        // Stays 0 when the client sends "-1", which it uses for no specific license detail; 0 is
        // then passed to the handler.
        Long licDetailsIDVal = new Long(0);
        if (swID != null && !"".equals(swID)) {

            // Precondition: when swID is present, licDetailsID must be present as well, because
            // equals is called on it outside any try block.
            if (!licDetailsID.equals("-1")) {
                licDetailsIDVal = new Long(licDetailsID);
            }
            logger.log(Level.INFO, "Inventory Management : Request for getting license details for the software : " + swID);

            final Long softwareID = new Long(swID);

            // These defaults are what the JSON carries for every field the lookups don't fill; for
            // example, software without a license detail reports empty dates, noOfLicense 0 and a
            // random license name.
            String productName = "";
            String manufacturer = "";
            String version = "";
            String licenseOwner = "";
            String licensedTo = "";
            String noOfLicenseStr = "0";
            int noOfLicense = 0;
            String purchasedDate = "";
            String expDate = "";
            String comments = "";
            String invoiceFileName = "";
            String licenseFileName = "";
            String invoiceFilePath = "";
            String licenseFilePath = "";
            String licenseKey = "";
            String mappedComputerlist = "";
            Long licenseDetailsID = null;
            String swInUse = "";
            String licenseName = "";
            // A random name is made first and replaced below by the stored LICENSE_NAME only when
            // a license detail exists.
            final SecureRandom liceNameAutoID = new SecureRandom();
            licenseName = "LicenseName_" + liceNameAutoID.nextInt(15000);
            try {

                final InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
                // The returned map holds the software fields plus a LICENSE_DETAILS list; only the
                // first entry of that list is used below.
                final HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(softwareID,licDetailsIDVal);
                logger.log(Level.FINE, "Inventory Management : Software Details obtained : " + swDetailHash);

                manufacturer= (String) swDetailHash.get("MANUFACTURER");
                version     = (String) swDetailHash.get("SOFTWARE_VERSION");
                productName = (String) swDetailHash.get("SOFTWARE_NAME");
                licenseOwner = (String) swDetailHash.get("LICENSEOWNER");
                final List licenseDetaiList = (List) swDetailHash.get("LICENSE_DETAILS");
                // toString needs a non-null IS_IN_USE property; if it is null the exception is
                // caught below, and every license field keeps its default.
                swInUse = InvSWUtils.getInstance().getSWProperty(softwareID, "IS_IN_USE").toString();
                if (!licenseDetaiList.isEmpty()){
                    final HashMap licenseDetailHash = (HashMap) licenseDetaiList.get(0);
                    licensedTo       = (String) licenseDetailHash.get("LICENSED_TO");
                    // Unboxing a missing NO_OF_COPIES throws NullPointerException, which the
                    // generic catch handles and the remaining fields keep their defaults.
                    noOfLicense      = (Integer) licenseDetailHash.get("NO_OF_COPIES");
                    licenseName      = (String) licenseDetailHash.get("LICENSE_NAME");

                    final Long purchasedTime = (Long)licenseDetailHash.get("PURCHASE_DATE");
                    final Long expiryTime    = (Long)licenseDetailHash.get("EXPIRY_DATE");
                    // Dates are stored as epoch milliseconds; null or non-positive values give an
                    // empty string, and MM/dd/yyyy matches the format saveLicenseInfo parses.
                    final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    if (purchasedTime != null && purchasedTime > 0){
                    	final Date date = new Date(purchasedTime);
                        purchasedDate = sdf.format(date);
                    }
                    if (expiryTime != null && expiryTime > 0){
                    	final Date date = new Date(expiryTime);
                        expDate = sdf.format(date);
                    }
                    comments = (String) licenseDetailHash.get("REMARKS");
                    licenseDetailsID = (Long) licenseDetailHash.get("LICENSE_DETAILS_ID");
                    invoiceFileName = (String) licenseDetailHash.get("INVOICE_FILE_NAME");
                    licenseFileName = (String)licenseDetailHash.get("LICENSE_FILE_NAME");
                    invoiceFilePath = (String) licenseDetailHash.get("INVOICE_CANONICAL_PATH");
                    licenseFilePath = (String)licenseDetailHash.get("LICENSE_CANONICAL_PATH");
                    licenseKey = (String) licenseDetailHash.get("LICENSE_KEY");


                    // addMore is passed to getMappedComputer as a string and defaults to "false"
                    // when the parameter is absent.
                    String addMore = "false";
                    if (request.getParameter("addMore") !=null )
                        addMore = request.getParameter("addMore");

                    Boolean isAddComp = false;
                    // Boolean.valueOf returns true only for "true" in any letter case, so an
                    // absent or other addNewSW value means the mapped computers are fetched.
                    isAddComp = Boolean.valueOf(request.getParameter("addNewSW"));

                    if(!isAddComp){
                        mappedComputerlist = swLicenseHandler.getMappedComputer(softwareID,licDetailsIDVal,addMore);
                     }

                }

            } catch (final SyMException ex) {
                // In both catches the fields filled before the failure are still sent; the client
                // gets a partial result, not an error.
                logger.log(Level.SEVERE, "Inventory Management : SyMException  getting license details for software ID : " + softwareID, ex);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "Inventory Management : Exception  getting license details for software ID : " + softwareID, ex);
            }

            if (noOfLicense > 0){
                noOfLicenseStr = new Integer(noOfLicense).toString();
            }


            // The keys below are the names the client reads; licenseDetailsID may be null, and the
            // JSON library writes it as null.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("softwareID", softwareID);
            jsonObject.put("productName", productName);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("version", version);
            jsonObject.put("licenseOwner", licenseOwner);
            jsonObject.put("licenseDetailsID", licenseDetailsID);
            jsonObject.put("noOfLicense", noOfLicense);
            jsonObject.put("expDate", expDate);
            jsonObject.put("purchasedDate", purchasedDate);
            jsonObject.put("comments", comments);
            jsonObject.put("licensedTo", licensedTo);
            jsonObject.put("invoiceFileName", invoiceFileName);
            jsonObject.put("invoiceFilePath", invoiceFilePath);
            jsonObject.put("licenseFileName", licenseFileName);
            jsonObject.put("licenseFilePath", licenseFilePath);
            jsonObject.put("licenseKey", licenseKey);
            jsonObject.put("swInUse", swInUse);
            jsonObject.put("licenseName", licenseName);
            jsonObject.put("licenseOwner",licenseOwner);
            jsonObject.put("mappedcomputer",mappedComputerlist);

            logger.log(Level.FINE, "Inventory Management : responseText : " + jsonObject);
            // The body is the JSON object's string form even though the content type is text/html.
            response.setContentType("text/html");
            try {
                final PrintWriter out = response.getWriter();
                out.println(jsonObject);

            } catch (final IOException ex) {
                logger.log(Level.SEVERE, "Inventory Management : IOException  while writing response", ex);
            }

        } else {
            // With no swID nothing is written, so the caller gets an empty response body.
            logger.log(Level.WARNING, "Inventory Management : Software ID given for getting product license details is null. Cant proceed!!");
        }
        // Returning null tells Struts the response is already complete, so no forward happens.
        return null;
    }


    /*
     * Used for finding whether a software is available in DB or not.
     * If there exists a software with the given name and version in DB, then IS_AVAILABLE is TRUE otherwise FALSE.
     * This function is used by the field validator of addlicense Form using Ajax.
     */
    public ActionForward isSoftwareAvailableInDB(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response) {
        request.getSession().setAttribute("selectedTab", "Inventory");
        final String softwareName = request.getParameter("softwareName");
        final String version = request.getParameter("version");

        final Properties props = new Properties();
        // Looks up the parent software by name and version; a null result is the only case
        // reported as not available.
        final Hashtable swHash = InvSWUtils.getInstance().getParentSWDetails(softwareName,version);

        if (swHash == null) {
            logger.log(Level.INFO, "Software ID obtained for softwareName : " + softwareName + " and Version : " + version + " is null");
            props.put("IS_AVAILABLE", "FALSE");
        } else {
            logger.log(Level.INFO, "Software details obtained for softwareName : " + softwareName + " and Version : " + version + " is " + swHash);
            props.put("IS_AVAILABLE", "TRUE");
            final Long parentSWID = (Long) swHash.get("PARENT_SW_ID");
            final String parentSWName = (String) swHash.get("PARENT_SW_NAME");
            final Object isInUse = swHash.get("IS_IN_USE");
            // With a non-null hash, IS_IN_USE and PARENT_SW_ID must be non-null for toString, and
            // PARENT_SW_NAME must be non-null because Properties rejects null values.
            props.put("IS_IN_USE", isInUse.toString());
            props.put("PARENT_SW_ID", parentSWID.toString());
            props.put("PARENT_SW_NAME", parentSWName);

        }

        // The properties are written as an XML response named swIDParams, which the form's field
        // validator reads.
        SYMClientUtil.createXMLObject("swIDParams", props, response);
        return null;
    }

    /**
     * Returns the software ID corresponding to the given software name and version from DB
     */
    public ActionForward fetchSoftwareID(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        request.getSession().setAttribute("selectedTab", "Inventory");
        final String softwareName = request.getParameter("softwareName");
        final String version = request.getParameter("version");
        // The lookup is limited to the current customer, so the same name and version can give
        // different IDs for different customers.
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

        try {
            final HashMap map = new HashMap();
            final Long newSwID = InvSWUtils.getInstance().getSoftwareID(softwareName, version, customerID);

            request.setAttribute("softwareID", newSwID);
            map.put("swID", newSwID);
            // newSwID may be null when no match exists and is sent that way; it is also exposed as
            // the softwareID request attribute.
            return WebViewAPI.sendResponse(request, response, true, null,map);
        } catch (final Exception exp) {
            logger.log(Level.WARNING, "Inventory Management : Exception while fetching software ID for manage licences...", exp);
            // Any failure is wrapped in SyMException code 1002 and passed to handleException,
            // which uses "configFailure" as the target.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Save all the license informations for the selected product
     */
    public ActionForward saveLicenseInfo(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Inventory");
        // The form must be a DynaActionForm whose fields have the types used in the casts below; a
        // mismatch throws ClassCastException before anything is saved.
        final DynaActionForm dynaForm = (DynaActionForm) form;

        Long softwareID       = (Long) dynaForm.get("softwareID");
        final String softwareName = (String) dynaForm.get("productName");
        Integer purchasedCopies = (Integer) dynaForm.get("noOfLicense");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long licenseDetailsID = (Long) dynaForm.get("licenseDetailsID");
        final String licensedTo = (String) dynaForm.get("licensedTo");
        final String purchasedDate = (String) dynaForm.get("purchasedDate");
        final String expDate = (String) dynaForm.get("expDate");
        String comments = (String) dynaForm.get("comments");
        final String licenseKey = (String) dynaForm.get("licenseKey");
        final Boolean deleteLicenseFile = (Boolean)dynaForm.get("deleteLicenseFile");
        final Boolean deleteInvoiveFile = (Boolean)dynaForm.get("deleteInvoiceFile");
        String licenseOwner = (String)dynaForm.get("licenseOwner");
        String licenseName = (String)dynaForm.get("licenseName");
        final String addMoreLicense = request.getParameter("addMoreLic");
        final String selectedComputerListID = request.getParameter("selectedComputerList");
        ArrayList<Long> selectedComputerIDList = new ArrayList<Long>();

        // The computer list comes as comma separated IDs; for example "101,205" gives [101, 205],
        // and an empty or non-numeric entry throws NumberFormatException before any save.
        if(selectedComputerListID!=null && !"".equals(selectedComputerListID)){
            final String[] computerID = selectedComputerListID.split(",");

            for (int i = 0; i < computerID.length; i++){
                selectedComputerIDList.add(new Long(computerID[i]));
            }

        }

        logger.log(Level.INFO,"Add More License Info  : "+request.getParameter("addMoreLic"));

        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		SYMClientUtil.getLoginId(request);
        logger.log(Level.INFO, "Customer ID obtained is : " + customerId);

        // The form sends 0 when no existing software was chosen; null makes the code below add the
        // software.
        if (softwareID.longValue() == 0){
            //New software to be added. So set the softwareID to null
            //so that it is added to DB
            softwareID = null;
        }
        // A 0 detail ID also becomes null and is passed on unchanged as LICENSE_DETAILS_ID in the
        // map given to the handler.
        if (licenseDetailsID.longValue() == 0) {
            licenseDetailsID = null;
        }

        // The lookup uses the product name alone with a null version; when nothing matches, even a
        // non-zero softwareID from the form is dropped and a new software is added.
        final Long newSwID = InvSWUtils.getInstance().getSoftwareID(softwareName, null, customerId);
        if (newSwID == null) {
            softwareID = null;
        }

        logger.log(Level.INFO, "Inventory Management : Request to save license informations for Software : " + softwareID);
        logger.log(Level.FINE, "Inventory Management : License Details Obtained from UI to save : ");
        logger.log(Level.FINE, "swID = " + softwareID + "\n" + "purchasedCopies = " + purchasedCopies + "\n" + "licensedTo = " + licensedTo + "\n" + "purchasedDate = " + purchasedDate + "\n" + "expDate = "+ expDate + "\n" + "comments = " + comments);

        if (softwareID == null) {
            logger.log(Level.WARNING, "Inventory Management : Software Id is null. Going to add new software.");
            final String manufacturer = (String) dynaForm.get("manufacturer");
            String version = (String) dynaForm.get("version");
            // A blank version is stored as "-", so a new software always has a non-empty version.
            if (version == null || "".equals(version)) {
                version = "-";
            }
            logger.log(Level.INFO, "Inventory Management : New Software Name : " + softwareName);
            logger.log(Level.INFO, "Inventory Management : New Software Manufacturer : " + manufacturer);
            logger.log(Level.INFO, "Inventory Management : New Software Version : " + version);

            softwareID = InvSWUtils.getInstance().addNewSoftware(softwareName, version, manufacturer);
            // If the software can't be added, the error message is set and the request goes back
            // to the manage page without saving any license data.
            if(softwareID == null) {
                logger.log(Level.WARNING, "Inventory Management : Could not add software."+softwareName);
                request.setAttribute("errorMessage", "Error while adding license information for "+softwareName);

                return new ActionForward("/invManageLicense.do?actionToCall=manageLicense&toolID=2171");
            }
            // The new software is also made a managed software, so licenses can be attached to it
            // through InvLicenseToSWRel.
            final boolean isManagedRowAdded = InvSWUtils.getInstance().addManagedSW(softwareID);
            logger.log(Level.INFO, "Inventory Management : New Managed Software Added : " + isManagedRowAdded);
            logger.log(Level.INFO, "Inventory Management : New Software Added Successfully : " + softwareName);
            //update immediately so that invmanagesw.do doesnt list it in add software dropdown
            InvSWUtils.updateLicensedSoftwareIDs(softwareID);

        }

        // A missing copy count is saved as 0 rather than null.
        if (purchasedCopies == null) {
            purchasedCopies = new Integer(0);
        }

        FormFile invoiceFile = null;
        FormFile licenseFile = null;
        try{
        // An upload lookup failure is only logged; the null file entries are then passed on in the
        // license map.
        invoiceFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "invoiceFile");
    	licenseFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "licenseFile");
    	} catch (Exception e) {
        	logger.log(Level.SEVERE,"Exception in WebclientAPIFactoryProvider : "+e);
    	}

        long purchasedTime = 0;
        long expiryTime = 0;

        // A date that can't be parsed as MM/dd/yyyy is logged and left at 0, the same as a blank
        // date, and getProductDetails shows 0 as no date.
        if ((purchasedDate != null) && !"".equals(purchasedDate)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                final Date date = sdf.parse(purchasedDate);
                purchasedTime = date.getTime();

            } catch (final ParseException exp) {
                logger.log(Level.WARNING, "Inventory Management : Exception while parsing purchased date during save license info ",exp);
            }

        }

        if ((expDate != null) && !"".equals(expDate)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            try {
                final Date date = sdf.parse(expDate);
                expiryTime = date.getTime();
            } catch (final ParseException exp) {
                logger.log(Level.WARNING, "Inventory Management : Exception while parsing expiry date during save license info ", exp);
            }

        }
        // A blank owner, name or comment is saved as "--"; comments count as blank when they hold
        // only whitespace.
        if (licenseOwner == null || "".equals(licenseOwner)) {
            licenseOwner = "--";
        }
        if (licenseName == null || "".equals(licenseName)) {
            licenseName = "--";
        }

        if (comments == null || "".equals(comments.trim())) {
            comments = "--";
        }

        // The keys are what addOrUpdateLicenseInfo reads; the list always holds this single map.
        final HashMap licenseInfoHash = new HashMap();
        licenseInfoHash.put("LICENSED_TO", licensedTo);
        licenseInfoHash.put("NO_OF_COPIES", purchasedCopies);
        licenseInfoHash.put("PURCHASE_DATE", purchasedTime);
        licenseInfoHash.put("EXPIRY_DATE", expiryTime);
        licenseInfoHash.put("REMARKS", comments);
        licenseInfoHash.put("CUSTOMER_ID", customerId);
        licenseInfoHash.put("INVOICE_FILE", invoiceFile);
        licenseInfoHash.put("LICENSE_FILE", licenseFile);
        licenseInfoHash.put("LICENSE_KEY", licenseKey);
        licenseInfoHash.put("LICENSE_DETAILS_ID", licenseDetailsID);
        licenseInfoHash.put("DELETE_LICENSE_FILE",deleteLicenseFile);
        licenseInfoHash.put("DELETE_INVOICE_FILE",deleteInvoiveFile);
    	licenseInfoHash.put("LICENSEOWNER",licenseOwner);
        licenseInfoHash.put("LICENSENAME",licenseName);
        licenseInfoHash.put("MAPPEDCOMPUTER",selectedComputerIDList);
        licenseInfoHash.put("addMoreLicStatus",addMoreLicense);
    	final List licenseInfoList = new ArrayList();
        licenseInfoList.add(licenseInfoHash);

        logger.log(Level.FINE, "Inventory Management : License Info List for software : " + softwareID + " is : " + licenseInfoList);

        logger.log(Level.INFO, "Inventory Management : Going to add license informations for softwareID : " + softwareID);

        final InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();

        try {
            // The event text is chosen before the save: no relation row gives a new license entry,
            // addMoreLic "true" in any case gives a more licenses entry, and anything else gives a
            // modified entry with code 1133.
            final Row swToLicRelRow = swLicenseHandler.getInvLicenseToSWRelRow(softwareID);
            if(swToLicRelRow ==null){
               final String remarksArgs="New license added for the software "+softwareName;
               InvUtil.addEventLog(1132,customerID,remarksArgs,remarksArgs);
            }
            else if(addMoreLicense !=null && Boolean.valueOf(addMoreLicense)){
                final String remarksArgs="More license added for the software "+softwareName;
                InvUtil.addEventLog(1132,customerID,remarksArgs,remarksArgs);
            }
            else{
                final String remarksArgs="License for the software "+softwareName+" is modified.";
                InvUtil.addEventLog(1133,customerID,remarksArgs,remarksArgs);
            }
            // The event entry is logged before this call, so if the save throws, the entry stays
            // while the catch reports an error.
            swLicenseHandler.addOrUpdateLicenseInfo(licenseInfoList, softwareID, customerId);
            Boolean.valueOf(CustomerInfoUtil.getInstance().isMSP());
            //After addition of software, we need to update summary table for all technicians who have access to this software.
            //For that, we are getting list of these technician IDs
            final List<Long> techIds=InvDBUtil.getInstance().getTechniciansMappedToSoftware(Arrays.asList(softwareID));
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
            if(techIds!=null && techIds.size()>0){
                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds, customerId,"false");
            }

            final InvAlertsHandler invHandle = new InvAlertsHandler();
            // Expired license alerts are refreshed after every successful save, because purchase
            // and expiry data may have changed.
            invHandle.refreshExpiredLicSWAlertDetails();

            // The response is redirected to the manage page, and the method returns null so Struts
            // does not forward again; the successMessage set later lives only on this request.
            QuickLoadUtil.redirectURL("/invManageLicense.do?actionToCall=manageLicense&toolID=2171", request, response);

        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while saving license informations for software : " + softwareID, ex);
            request.setAttribute("errorMessage", "Error while adding license information for "+softwareName);
            // On failure the request is forwarded back to the manage page with errorMessage set,
            // and the summary and alert updates above may have been skipped.
            return new ActionForward("/invManageLicense.do?actionToCall=manageLicense&toolID=2171");
        }

        logger.log(Level.INFO, "Inventory Management : license informations for softwareID : " + softwareID + " has been updated successfully!!!");

        request.setAttribute("successMessage", "License information for "+softwareName+" has been updated successfully.");

        return null;
    }

    /**
     * Deletes the license information of the given software ID from DB
     */
    public ActionForward deleteLicenseInfo(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Inventory");
        final String swID = request.getParameter("swID");
        final String licDetailsID = request.getParameter("licDetailsID");
        logger.log(Level.INFO, "Inventory Management : Request for deleting license entries for the software : " + swID + " license Details ID " + licDetailsID);
       final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // Both IDs are required; if either is blank, nothing is deleted and null is returned
        // without a response body.
        if (swID == null || "".equals(swID) || licDetailsID == null || "".equals(licDetailsID)) {
            logger.log(Level.WARNING, "Inventory Management : Software Id or licDetailsID is null. Cant Proceed deleting license informations.");
            return null;
        }

        // These parse outside the try, so a non-numeric swID or licDetailsID throws
        // NumberFormatException out of the action.
        final Long softwareID = new Long(swID);
        final Long licDetailsIDVal = new Long(licDetailsID);
        final InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
        new InvUtil();
        try {
            final String remarksArgs;
            // Order: delete first, then mark the summaries out of date, then log the event with
            // the software's display name.
            swLicenseHandler.deleteSWLicense(softwareID, licDetailsIDVal,customerID);
            //After deletion of license, we need to update summary table for all technicians who have access to this software.
            //For that, we are getting list of these technician IDs
            Boolean.valueOf(CustomerInfoUtil.getInstance().isMSP());
            final List<Long> techIds=InvDBUtil.getInstance().getTechniciansMappedToSoftware(Arrays.asList(softwareID));
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
            if(techIds!=null && techIds.size()>0){
                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds, customerID,"false");
            } 
            // The display name is read after the license is deleted, so this depends on the InvSW
            // row still existing.
            final DataObject softwareRes=DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),softwareID,0));
                 final String softwareName=String.valueOf(softwareRes.getRow("InvSW").get("DISPLAY_NAME"));
                 remarksArgs="License for the software "+softwareName+ " is deleted";
                 InvUtil.addEventLog(1134,customerID,remarksArgs,remarksArgs);
        } catch (final SyMException ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while deleting license informations.", ex);
        }
        catch (final DataAccessException e) {
           logger.log(Level.SEVERE, "Inventory Management : Exception while deleting license informations.", e);
       }

        final InvAlertsHandler alertHandle = new InvAlertsHandler();
        // Runs outside the try, so alert history of type 3 for the software is cleared even when
        // the deletion above failed.
        alertHandle.deleteLicAlertHisDetails(softwareID,3);
        return null;
    }

    /**
     * Used for getting the list of all available softwares based on the given INPUTs in the form action
     */
    public ActionForward getSoftwareList(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final Long technicianID = SYMClientUtil.getLoginId(request);
        // fnCallChk must be numeric; a missing or non-numeric value throws NumberFormatException
        // before any lookup.
        final int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        final HashMap checkerTemp = new HashMap();
        // Maps the current technician to this call's number, so the check below can tell whether
        // the same technician made a newer list request meanwhile.
        checkerTemp.put(technicianID, fnCallChk);

        InvReportsUtil.getInstance().putChecker("InvSWLicenseChecker", checkerTemp);
        request.getSession().setAttribute("selectedTab", "Inventory");
        final String filterChar = request.getParameter("filterBy");
        final String softwareType = request.getParameter("swType");

        logger.log(Level.INFO, "Inventory Management : Request for getting available softwares starting with letter : " + filterChar + " and of type " + softwareType);
        // rangeIndex defaults to -1 when absent and is passed straight to getAllSoftware.
        final int rangeIndex = ((request.getParameter("rangeIndex") != null) ? Integer.parseInt(request.getParameter("rangeIndex")) : (-1));
        final List swList = InvSWUtils.getInstance().getAllSoftware(filterChar, softwareType,technicianID,rangeIndex);
        if (swList != null) {
            request.setAttribute("softwareList", swList);
            request.setAttribute("softwareCount", swList.size());
        }

        // Reads the checker map from cache; when its entry for this technician differs by
        // reference from this call's boxed number, doNotSet is set to 1 on the request.
        final HashMap swChecker = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvSWLicenseChecker", 2);
        if (swChecker != null) {
            if (checkerTemp.get(technicianID) == swChecker.get(technicianID)) {
                logger.log(Level.INFO, "Inventory Management : response for letter : " + filterChar + " fncallchk: " + fnCallChk);
            } else {
                logger.log(Level.INFO, "Inventory Management : response else for letter : " + filterChar + " fncallchk " + fnCallChk);
                request.setAttribute("doNotSet", 1);

            }
        }

        return mapping.findForward("allSoftwareList");
    }

    /*
     * Used for updating Manufacturer of a software in DB based on the given
     * Softwre ID, manufacturer and version.
     * This action will be invoked by ajax call placed in EDIT operation of
     * software names list.
     */
    public ActionForward updateSWDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        request.getSession().setAttribute("selectedTab", "Inventory");
        final String swId = request.getParameter("softwareID");
        // softwareID is required; a missing or non-numeric value throws NumberFormatException
        // before any update.
        final Long swID = Long.parseLong(swId);
        final String version = request.getParameter("version");
        final String manufacturer = request.getParameter("manufacturer");

        final Properties props = new Properties();
        // The result is reported as IS_UPDATED TRUE or FALSE in an XML response named
        // updateParams.
        final boolean updated = InvSWUtils.getInstance().updateSWRow(swID, manufacturer, version);
        if (updated) {
            props.put("IS_UPDATED", "TRUE");
        } else {
            props.put("IS_UPDATED", "FALSE");

        }

        SYMClientUtil.createXMLObject("updateParams", props, response);
        return null;

    }

    /*
     * Used for getting Manufacturer and Version details of softwares
     */
    public ActionForward showLicenseDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
        final Long technicianID = SYMClientUtil.getLoginId(request);
        final String swID = request.getParameter("swID");

        if (swID != null && !"".equals(swID)) {
            request.setAttribute("swID", swID);
            // toolID is fixed at 1140 for this page, whatever the request sent.
            request.setAttribute("toolID", 1140);
            final Long softwareID = new Long(swID);
            try {
                // Detail ID 0 is the same value getProductDetails passes when the client sends
                // "-1".
                final Long licDeatilsID = new Long(0l);
                final InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
                final HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(softwareID,licDeatilsID);

                // Software detail map and technician are combined into the swDetails attribute for
                // the page header.
                final Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash, softwareID, technicianID);
                request.setAttribute("swDetails", swDetails);

                final List licDetailsList = (List) swDetailHash.get("LICENSE_DETAILS");
                // Only the first license detail is shown in licDetails; an empty or null list
                // leaves that attribute unset.
                if (licDetailsList != null && !licDetailsList.isEmpty()) {
                    final Object licDetailsHashObj = licDetailsList.get(0);
                    if (licDetailsHashObj != null) {
                        final HashMap licDetailsHash = (HashMap) licDetailsHashObj;
                        final Hashtable licDetails = InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                        request.setAttribute("licDetails", licDetails);
                    }
                }

                // All license names of the software, one per license detail row, for the page's
                // name list.
                ArrayList licenseNameList = getLiceNameList(softwareID);
                request.setAttribute("licNameList", licenseNameList);


                final SoMHandler somVar = SoMHandler.getInstance();
                final ArrayList domainNameList= new ArrayList();
                final List domainList = somVar.getRealManagedDomains();
                // One entry per managed domain from DOMAIN_NETBIOS_NAME; a domain without that
                // property adds null.
                for(int i=0;i<domainList.size();i++){
                    final Properties domainProps = (Properties)domainList.get(i);
                    final String domainName = domainProps.getProperty("DOMAIN_NETBIOS_NAME");
                    domainNameList.add(domainName);
                }

                request.setAttribute("domainNameList",domainNameList);


                // Column trimming is applied to both views shown on this page before it is
                // forwarded.
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSWLicDetailsSummary");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvLicToResMapping");

            } catch (final SyMException ex) {
                // A failure at any step leaves the later attributes unset, but the details page is
                // still forwarded.
                logger.log(Level.SEVERE, "Inventory Management : SyMException  getting license details for software ID : " + softwareID, ex);
            } catch (final Exception ex) {
                logger.log(Level.SEVERE, "Inventory Management : Exception  getting software details for software ID : " + softwareID, ex);
            }
        }

        return mapping.findForward("licenseDetails");
    }
    /**
     * Displays the Manage Licence summary page to the User
     */
    public ActionForward showLicenseSummary(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Request for Manage Software Summary License page");
        try{
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        final Long technicianID = SYMClientUtil.getLoginId(request);
        // invScanDone gates everything below; without a scan the page gets only the tab, tree and
        // alert attributes.
        final boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        // Alert flags are read per technician, so each technician sees their own under license and
        // expired license settings.
        request.setAttribute("showUnderLicAlert", InvDBUtil.getInstance().getAlertStatus(technicianID,"UNDER_LICENSE_ALERT"));
        request.setAttribute("showExpiredLicAlert", InvDBUtil.getInstance().getAlertStatus(technicianID,"EXPIRED_LICENSE_ALERT"));
        //To get the software count and list of categories available.
        if(invScanDone){
        	logger.log(Level.INFO, "Inventory Management : 1");
        // Sets the same view attributes as setRequestParams, except that compliance is copied raw
        // and may be null, and the navigation path is not set.
        String viewName = "InvMngLicViewTemp";
        String details = "false";
        final String toolID = request.getParameter("toolID");

        request.setAttribute("toolID",toolID);
        request.setAttribute("viewName",viewName);
        request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus(viewName));

        request.setAttribute("details",details);
        request.setAttribute("swSumary", InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID));
        request.setAttribute("compliance",request.getParameter("compliance"));
        final List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
        final int categoryCount = swCategoryList.size();
        request.setAttribute("categoryCount",categoryCount);
        request.setAttribute("swCategoryList", swCategoryList);

        //To get the compliance details of softwares.
        logger.log(Level.INFO, "Inventory Management : 2");
        final InvSWLicenseHandler licHandler = new InvSWLicenseHandler();
        // Compliance status for all licensed software is put on the request alongside the summary
        // counts.
        final Hashtable swCompliance = licHandler.getLicComplianceStatus();
        request.setAttribute("swCompliance", swCompliance);
        logger.log(Level.INFO, "Inventory Management : swCompliance "+swCompliance);
    }
        }
        catch (Exception e) {
        	// Any failure is logged, and the summary page is still forwarded with the attributes
        	// set so far.
        	logger.log(Level.SEVERE, "Inventory Management : Exception while getting details to show license summary : " + e);
        }
        return mapping.findForward("licenseSummaryPage");
    }

    /**
     * Forwards to the software group page after recording a trial click and exposing whether an
     * inventory scan has run for the current customer.
     */
    public ActionForward showSWGroup(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
        logger.log(Level.INFO, "Inventory Management : Request for Grouping Software ... ");
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Group_Software");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        final boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        return mapping.findForward("showSWGroupPage");

    }
    /**
     * Forwards to the license type page with only the tab and tree attributes set.
     */
    public ActionForward showLicenseType(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
        logger.log(Level.INFO, "Inventory Management : Request for License Type ... ");
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        return mapping.findForward("showLicenseTypePage");

    }

    /**
     * Writes a plain text list of computers that can still be mapped to a license of swID, as
     * RESOURCE_ID@NAME::: for each computer. computerType SOM lists computers with status 61;
     * INSTALLED lists computers with that managed software installed; any other value writes an
     * empty line, and a null value writes nothing. Computers already mapped to a license of the
     * software are left out. For a technician who doesn't manage all computers, both the exclusion
     * query and the candidate query are limited to that technician's resources. For example,
     * candidates 7 PC1 and 9 PC2 with 9 already mapped give 7@PC1:::.
     */
    public ActionForward getResourceList(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
        final Long technicianID = SYMClientUtil.getLoginId(request);
        logger.log(Level.INFO,"Inventory Management : Inside in getResourceList method  ... ");
        try {
            final Boolean isUserManagingAllComps = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            final String softwareID = request.getParameter("swID");
            final String filterChar = request.getParameter("filterChar");

            final SelectQuery resQuery = new SelectQueryImpl(new Table("InvLicenseToSWRel"));
            resQuery.addJoin(new Join("InvLicenseToSWRel", "InvSWLicense", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
            resQuery.addJoin(new Join("InvSWLicense", "InvSWLicenseDetails", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
            resQuery.addJoin(new Join("InvSWLicenseDetails", "InvSWLicToResourceRel", new String[] { "LICENSE_DETAILS_ID" }, new String[] { "LICENSE_DETAILS_ID" }, 2));
            Criteria techCrit=null;
            // techCrit stays null for technicians who manage all computers, so the query only adds
            // it when it is set.
            if(!isUserManagingAllComps){
                resQuery.addJoin(new Join("InvSWLicToResourceRel", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
                techCrit = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0);
            }

            resQuery.addSelectColumn(new Column(null, "*"));

            final ArrayList existingComputerList = new ArrayList();
            // Without a swID nothing is excluded, and every matching candidate is listed.
            if(softwareID != null && !"".equals(softwareID)){
                Criteria resCri = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), new Long(softwareID), 0);
                if(techCrit != null){
                    resCri = resCri.and(techCrit);
                }
                resQuery.setCriteria(resCri);
                final DataObject dobj = SyMUtil.getPersistence().get(resQuery);

                if (!dobj.isEmpty()) {
                    final Iterator iter = dobj.getRows("InvSWLicToResourceRel");

                    while (iter.hasNext()) {
                        final Row resourcerow = (Row) iter.next();
                        if (resourcerow != null) {
                            final Long resourceID = (Long) resourcerow.get("RESOURCE_ID");
                            existingComputerList.add(resourceID);
                        }
                    }
                }
            }

            final String computerType = request.getParameter("computerType");
            if(computerType != null){

                // The empty data object is what gets iterated when computerType is neither SOM nor
                // INSTALLED, which gives an empty line.
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();

                if("SOM".equals(computerType)){
                    final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
                    query.addJoin(new Join("ManagedComputer", "Resource", new String[] {  "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
                    query.addSelectColumn(new Column(null, "*"));
                    Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), 0);
                    // A null filterChar or "all" means no name filter; any other value is matched
                    // on Resource NAME with comparator 10.
                    if(filterChar != null && !"all".equals(filterChar)){
                        cri= cri.and(new Criteria(Column.getColumn("Resource", "NAME"),filterChar, 10, false));
                    }
                    if(!isUserManagingAllComps){
                        query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] {  "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
                        // Here techCrit is always non-null, because it is set whenever
                        // isUserManagingAllComps is false.
                        cri = cri.and(techCrit);
                    }
                    query.setCriteria(cri);
                    final SortColumn sortCol = new SortColumn("Resource", "NAME", true);
                    query.addSortColumn(sortCol);
                    dobj = SyMUtil.getPersistence().get(query);
                }else if("INSTALLED".equals(computerType)){

                    final SelectQuery installedQuery = new SelectQueryImpl(new Table("InvManagedSW"));
                    installedQuery.addJoin(new Join("InvManagedSW", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2));
                    installedQuery.addJoin(new Join("InvManagedSW", "InvSWInstalled", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2));
                    installedQuery.addJoin(new Join("InvSWInstalled", "InvComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, 2));
                    installedQuery.addJoin(new Join("InvComponent", "InvComputer", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, 2));
                    // InvComputer is joined to Resource on COMPUTER_ID equal to RESOURCE_ID, which
                    // ties an installed software to the computer's name.
                    installedQuery.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
                    installedQuery.addSelectColumn(new Column(null, "*"));
                    // INSTALLED needs a numeric swID; a missing one throws when parsed, and the
                    // catch below only logs it, so no body is written.
                    Criteria resCrit = new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"),new Long(softwareID), 0);
                    if(filterChar != null && !"all".equals(filterChar)){
                        resCrit = resCrit.and(new Criteria(Column.getColumn("Resource", "NAME"),filterChar, 10, false));
                    }

                    if(!isUserManagingAllComps){
                        installedQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[] {  "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
                        resCrit = resCrit.and(techCrit);
                    }
                   installedQuery.setCriteria(resCrit);

                    dobj = SyMUtil.getPersistence().get(installedQuery);
                }

                final Iterator iter = dobj.getRows("Resource");

                final ArrayList managedcomputerList = new ArrayList();
                final StringBuffer mappedStr = new StringBuffer();
                while (iter.hasNext()) {
                    final Hashtable managedComp = new Hashtable();
                    final Row resourcerow = (Row) iter.next();
                    if (resourcerow != null) {
                        managedComp.put("RESOURCENAME",resourcerow.get("NAME"));
                        managedComp.put("RESOURCE_ID", resourcerow.get("RESOURCE_ID"));
                        if(!existingComputerList.contains(resourcerow.get("RESOURCE_ID"))){
                            managedcomputerList.add(managedComp);
                            // Each entry ends with ":::" and separates ID and name with "@", so a
                            // client can split on both; a name containing either string would
                            // break that split.
                            mappedStr.append(resourcerow.get("RESOURCE_ID")+"@"+resourcerow.get("NAME")+":::");
                        }
                    }
                }


                PrintWriter writer = null;
                response.setContentType("text/plain");
                writer = response.getWriter();
                writer.println(mappedStr.toString());
                // The writer is closed after one println, so the list is sent as a single line.
                writer.close();

            }

        } catch (final Exception e) {
            // Any failure is logged at WARNING and the method still returns null, leaving the body
            // as far as it was written.
            logger.log(Level.WARNING,"Inventory Management : Exception while getting mapped computer list   ... "+e);
        }
        return null;
    }



    /**
     * Check if any license has already added for given software.   
     */ 


    public ActionForward isLicenseAlreadyAdded(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String isLicenseAdded = "false"; // No I18N
        try {
           // A missing or non-numeric softwareID throws here and is caught below, so nothing is
           // written and the client gets an empty body rather than "false".
           final Long softwareID = Long.valueOf(request.getParameter("softwareID")); // No I18N
           // Checking whether the given software is added to any license or not.
           final Criteria criteria = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), softwareID, 0); // No I18N
           final DataObject dataObject = SyMUtil.getPersistence().get("InvLicenseToSWRel", criteria); // No I18N
            // Any relation row for the managed software counts as a license; the response body is
            // exactly "true" or "false".
            if (dataObject != null && !dataObject.isEmpty()) {
                isLicenseAdded = "true"; // No I18N
            }
            response.setContentType("text/plain");
            response.getWriter().write(isLicenseAdded);
        } catch (final Exception e) {
              logger.log(Level.WARNING,"Inventory Management : Exception while checking if license has added been added for software .."+e);
        }
        return null;
    }

    /**
     * Returns the license names of the given software.
     * @param swID
     * @return list of license names
     */

    public ArrayList getLiceNameList(Long swID) {
        ArrayList liceNameList = new ArrayList ();
        // Joins InvSWLicense to InvLicenseToSWRel and InvSWLicenseDetails on LICENSE_ID, so each
        // license detail of the managed software gives one row.
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicense"));
        query.addJoin(new Join("InvSWLicense", "InvLicenseToSWRel", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
        query.addJoin(new Join("InvLicenseToSWRel", "InvSWLicenseDetails", new String[] { "LICENSE_ID" }, new String[] { "LICENSE_ID" }, 2));
        query.addSelectColumn(Column.getColumn(null, "*"));
        final Criteria licDetailsCriteria = new Criteria(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"), swID, 0);
        query.setCriteria(licDetailsCriteria);
        try {
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                // One name per license detail row, in the order the data object returns them; null
                // names and repeated names are kept.
                Iterator iter = dobj.getRows("InvSWLicenseDetails");
                while (iter.hasNext()) {
                    Row licRow = (Row) iter.next();
                    String liceName = (String)licRow.get("LICENSE_NAME");
                    liceNameList.add(liceName);
                }

            }
        } catch(Exception ee) {
            // On any failure the names gathered so far, possibly none, are returned instead of an
            // error.
            logger.log(Level.WARNING,"Inventory Management : Exception while getting mapped computer list   ... "+ee);
        }

        return liceNameList;

    }

    /**
     * Used for deleting multiple licenses of a software based on the given comma separated license details IDs.
     */

    public ActionForward multiLicenseDeleteAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
        logger.log(Level.INFO,"Inventory Management : Inside in bulkDeleteAction method  ... ");

        try {
        final String listLicDetailsID = request.getParameter("listLicDetailsID");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        final String softwareID = request.getParameter("swID");
        // swID stays 0 when the parameter is missing, and 0 is passed on to every delete call.
        Long swID = new Long(0);
        Long licDetID = new Long(0);
        int i = 0;

        if(softwareID != null && !"".equals(softwareID)){
            swID = new Long(softwareID);
        }
        // listLicDetailsID is required; for example "12,15" deletes detail 12 and then detail 15
        // of the same software.
        final String[] licDetailsID = listLicDetailsID.split(",");
        int len = licDetailsID.length;
        final InvSWLicenseHandler licHanlder = new InvSWLicenseHandler();

        while(len>=1){

            licDetID = new Long(licDetailsID[i++]);
            // Each detail is deleted on its own; if one fails, the remaining IDs are skipped, but
            // earlier deletions stay done.
            licHanlder.deleteSWLicense(swID, licDetID,customerID);

            len--;
        }

        } catch (final Exception ee) {
            // Unlike deleteLicenseInfo, no summary flags, event log or alert history are updated
            // here on success or failure.
            logger.log(Level.WARNING,"Inventory Management : Exception in bulkDeleteAction  ... "+ee.getMessage());
        }

        return null;

    }

    /**
     * Used for getting the list of all available services.
     */
    public ActionForward getServiceList(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        final Long technicianID = SYMClientUtil.getLoginId(request);
        // fnCallChk must be numeric; a missing value throws NumberFormatException before anything
        // is cached.
        final int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        final HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID, fnCallChk);
        
        // The checker is written to the cache directly and then read back below, so a newer call
        // by the same technician in between changes what this call sees.
        ApiFactoryProvider.getCacheAccessAPI().putCache("InvServiceListChecker", checkerTemp, 2);
        request.getSession().setAttribute("selectedTab", "Inventory");
        final String filterChar = request.getParameter("filterBy");

        logger.log(Level.INFO, "Inventory Management : Request for getting available softwares starting with letter : " + filterChar);
        // rangeIndex defaults to -1, which getAllService reads as no paging.
        final int rangeIndex = ((request.getParameter("rangeIndex") != null) ? Integer.parseInt(request.getParameter("rangeIndex")) : (-1));
        final List serviceList = getAllService(filterChar,rangeIndex);
        // An empty or null list leaves serviceList and serviceCount unset, not set to zero.
        if (serviceList != null && !serviceList.isEmpty()) {
            request.setAttribute("serviceList", serviceList);
            request.setAttribute("serviceCount", serviceList.size());
        }
        
        final HashMap checker = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvServiceListChecker", 2);
        if (checker != null) {
            // A checker entry that differs by reference from this call's value sets doNotSet to 1
            // on the request.
            if (checkerTemp.get(technicianID) == checker.get(technicianID)) {
                logger.log(Level.INFO, "Inventory Management : response for letter : " + filterChar + " fncallchk: " + fnCallChk);
            } else {
                logger.log(Level.INFO, "Inventory Management : response else for letter : " + filterChar + " fncallchk " + fnCallChk);
                request.setAttribute("doNotSet", 1);

            }
        }

        return mapping.findForward("allServiceList");
    }

    /**
    * Displays the Import CSV dialog page.
    */
    public ActionForward showImportCSVDialog(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
       logger.log(Level.INFO, "Import From CSV dialog displayed");
       return mapping.findForward("importCSVDialog");
    }

   /**
    * Imports the License details from a CSV file and displays the manage license page.
    */
    public ActionForward importDetailsFromCSV(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException{

      logger.log(Level.INFO, "Starting import from the CSV file.");
      final DynaActionForm dynaForm = (DynaActionForm) form;

      try{
         // The uploaded file comes from the csvFile field of the form.
         final FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "csvFile");
         final InvSWLicenseUtil licenseUtil = new InvSWLicenseUtil();
         // The importer's status text is shown on the manage page.
         final String statusMsg = licenseUtil.importLicDetails(csvFile);
         request.setAttribute("statusMessage", statusMsg);
         setRequestParams(request);
         final String remarksArgs="New Licenses imported using csv file.";
         // The event is logged with the customer ID taken from the request, not from
         // CustomerInfoUtil as elsewhere in this class.
         InvUtil.addEventLog(1140,MSPWebClientUtil.getCustomerID(request),remarksArgs,remarksArgs);
         // On success the page is forwarded directly; the redirect below runs only after a caught
         // exception.
         return mapping.findForward("manageLicense");
      }
      catch(IOException e){
         logger.log(Level.SEVERE, "Exception occured while processing the License Details CSV file",e);
      }
      catch(SyMException e){
         logger.log(Level.SEVERE, "Exception occured while processing the License Details CSV file",e);
      }
      catch(Exception e){
         logger.log(Level.SEVERE, "Exception occured while setting request params",e);
      }
      // Every failure path ends here, so the user lands on the manage page without a status
      // message.
      QuickLoadUtil.redirectURL("/invManageLicense.do?actionToCall=manageLicense&toolID=2171", request, response);
      return null;
    }

    /**
     * Returns the distinct service display names, sorted, for the current customer's computers,
     * each as a Hashtable with key SERVICE_NAME. An empty filter is matched with comparator 10 and
     * paged in blocks of 30 from rangeIndex. Filters of one or two characters use comparator 10,
     * and anything longer uses comparator 12. If a short filter finds nothing, the query is run
     * again with comparator 12. Any failure is logged, and the names gathered so far are returned.
     */
    public List getAllService(final String filterChar,int rangeIndex) {
        final List serviceList = new ArrayList();
        
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("InvServices"));
            // distinct on DISPLAY_NAME removes the repeats that come from the same service running
            // on many computers.
            final Column col1 = new Column("InvServices", "DISPLAY_NAME").distinct();
            final SortColumn sortCol = new SortColumn(col1, true);
            // InvServices.COMPUTER_ID is joined to Resource.RESOURCE_ID so the rows can be limited
            // to the current customer.
            final Join join = new Join("InvServices", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2);
            query.addJoin(join);
            query.addSortColumn(sortCol);

            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria criteria1 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
            
            final String service1 = "";
            // Only an empty filter gets paging; with rangeIndex 60, for example, rows 60 onward
            // are requested, 30 at a time.
            if (service1.equals(filterChar)) {
               criteria1 = criteria1.and(new Criteria(Column.getColumn("InvServices", "DISPLAY_NAME"), filterChar, 10, false));
               if(rangeIndex != -1 ){
                   query.setRange(new Range(rangeIndex,30) );
               }
            } else {
	       // For example, filter "ad" uses comparator 10 and "adobe" uses comparator 12; a null
	       // filter goes to the second case.
	       if(filterChar != null && filterChar.length() < 3 ){
	       criteria1 = criteria1.and(new Criteria(Column.getColumn("InvServices", "DISPLAY_NAME"), filterChar, 10, false));
               } else {
               criteria1 = criteria1.and(new Criteria(Column.getColumn("InvServices", "DISPLAY_NAME"), filterChar, 12, false));
               }
            }

            query.setCriteria(criteria1);

            // The alias is set before the column is added, so ds.getString("Display_Name") can
            // find it below.
            col1.setColumnAlias("Display_Name");
            query.addSelectColumn(col1);
            Connection c = null;
            DataSet ds = null;

            try {
                c = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, c);
		// The first ds.next() is used both to test for rows and to move onto the first row.
		boolean check = ds.next();
                // no match for a short prefix: retry with the other match type
                if(!check && filterChar.length() < 3) {
                    	 // The retry rebuilds the criteria from scratch, so the comparator 10
                    	 // filter is replaced, not combined; the paging range set earlier still
                    	 // applies.
                    	 criteria1 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
                    	 criteria1 = criteria1.and(new Criteria(Column.getColumn("InvServices", "DISPLAY_NAME"), filterChar, 12, false));
                    	 query.setCriteria(criteria1);
                        ds = RelationalAPI.getInstance().executeQuery(query, c);

                        while (ds.next()) {
                            final String dispName = ds.getString("Display_Name");
                            final Hashtable swHash = new Hashtable();
                            swHash.put("SERVICE_NAME", dispName);
                            serviceList.add(swHash);
                        }
                } else {
                	 // do-while reads the row already reached by the first next() before moving
                	 // on, so the first result is not skipped.
                	 do {

                		final String dispName = ds.getString("Display_Name");
 	                    final Hashtable swHash = new Hashtable();
 	                    swHash.put("SERVICE_NAME", dispName);
 	                    serviceList.add(swHash);
                 	} while (ds.next());
                }
            } finally {
                // Dataset and connection are closed on every path; errors while closing are
                // swallowed so they can't hide the result.
                try {
                    if(ds != null) {
                    ds.close();
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch(Exception e) {

                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"DataAccessException while getting service name list", ex);
        }

        return serviceList;
    }
    /**
     * Fills the request, session and servlet context attributes shared by the manage license page
     * and the CSV import result. View name, summary counts and categories are added only once an
     * inventory scan has run for the customer. compliance falls back to "all" when absent. The
     * navigation path is stored in the servlet context, so one copy is shared by all requests and
     * users and each call replaces it.
     */
    public void setRequestParams(final HttpServletRequest request) throws Exception{
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem", "manageLicense");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        final boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        final Long technicianID = SYMClientUtil.getLoginId(request);
        if(invScanDone){
          String viewName = "InvMngLicViewTemp";
          String details = "false";
          final String toolID = request.getParameter("toolID");

          request.setAttribute("toolID",toolID);
          request.setAttribute("viewName",viewName);
          request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus(viewName));

          request.setAttribute("details",details);
          request.setAttribute("swSumary", InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID));
          //To get the list of categories available.
          final List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
          final int categoryCount = swCategoryList.size();
          request.setAttribute("categoryCount",categoryCount);
          request.setAttribute("swCategoryList", swCategoryList);
        }
        // Unlike showLicenseSummary, a missing compliance parameter becomes "all", so the page
        // always has a value to filter on.
        final String compliance = request.getParameter("compliance");
        if(compliance != null){
            request.setAttribute("compliance",request.getParameter("compliance"));
        } else {
          request.setAttribute("compliance","all");
        }
        // The first breadcrumb links to the inventory home, and the second is built from the view
        // parameters of tool 2171.
        final Vector navigationPath = new Vector();
        Properties prop = new Properties();
        prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY", new Object[0]));
        prop.setProperty("pathURL","/inventoryTab.do?actionToCall=showInventoryHomePage");
        prop.setProperty("pathParameter","");
        navigationPath.add(prop);

        //Setting Banner elemens
        prop = new Properties();
        // The same view parameters are also exposed as viewProps, so the page header and the
        // breadcrumb show the same title and description.
        final Hashtable titleparams = SYMReportUtil.getViewParams(2171);
        prop.setProperty("pathName", (String) titleparams.get("TITLE"));
        prop.setProperty("description", (String) titleparams.get("DESCRIPTION"));
        prop.setProperty("title", (String) titleparams.get("TITLE"));
        prop.setProperty("pathURL","/invManageLicense.do?actionToCall=manageLicense&toolID=2171");
        // The help link is built from ProductUrlLoader values plus the cached DID_STRING added as
        // the did parameter.
        prop.setProperty("helpLink", ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/manage_software_licenses.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));
        navigationPath.add(prop);

        // Stored application-wide, so a concurrent request from another user can replace it before
        // this page renders.
        getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
        request.setAttribute("viewProps", titleparams);

        // Tells the page whether the inventory scan scheduler is turned off.
        boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
        request.setAttribute("isSchedulerDisabled", scheduleDisabled);

    }
}
