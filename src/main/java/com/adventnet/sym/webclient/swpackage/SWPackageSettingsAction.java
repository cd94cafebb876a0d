/*
 * Serves the software-package auto-update settings screen and its AJAX calls as a Struts
 * DispatchAction, with one public handler per dispatched method. Each handler reads request
 * parameters and hands lookups and writes to the SWPackageUtil and SWPkgAutoUpdateHandler
 * singletons. Apart from the page handler, each one writes JSON or a plain status word straight to
 * the response and returns null, so Struts forwards nowhere else. getCreatedSWListForAutoUpdate
 * supplies the query result that getCreatedTemplateSWNamesList turns into JSON. The enable and
 * disable handlers also record an event per software through addSWEventEntry, using the Properties
 * built from the request.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.swpackage.SWPkgAutoUpdateHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.simple.JSONObject;

public class SWPackageSettingsAction extends DispatchAction {

    /**
     * Every handler in this action logs to this named logger, so auto-update activity from the UI
     * shows up in one log.
     */
    protected Logger logger = Logger.getLogger("SWAutoUpdateLogger");

	/**
	 * Fills request attributes for the settings JSP and always returns the "packageSettings"
	 * forward. If any step throws, the exception is only logged and the page still renders with
	 * whatever attributes were set before the failure.
	 */
	public ActionForward showAutoUpdateSettingsPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String mappingForward = "packageSettings";
		try {
			String isDemoMode = String.valueOf(ApiFactoryProvider
					.getDemoUtilAPI().isDemoMode());
			request.setAttribute("customersegmentation", "false");
			request.setAttribute("isDemoMode", isDemoMode);
			MSPWebClientUtil.getCustomerID(request);
			SWPackageUtil.getInstance().setSDSyncParameters(request);
			SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);

			boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
			request.setAttribute("isProfEdition", isProfEdition);

			String swDepTab = request.getParameter("SW_TAB");
            // The tree and tab selection attributes are set only when SW_TAB is present and
            // non-empty; otherwise the JSP gets no selectedTab attribute from here.
            if(swDepTab != null && !swDepTab.equals("")) {
                request.setAttribute("selectedTreeElem", "swAutoUpdateSettings");
                request.setAttribute("selectedTab", "SWDeploy");
            }
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception has occured in showSoftwareSettingsPage", e);
		}
		return mapping.findForward(mappingForward);
	}


    /**
     * Writes {"SWDetails":[{swName, swID, vendorName}, ...]} in the order of the rows from
     * getCreatedSWListForAutoUpdate, which sorts them by software name. Each entry costs one extra
     * vendor-name lookup through the handler. If the query or a lookup fails, the exception is
     * logged and nothing is written, so the client gets an empty body.
     */
    public ActionForward getCreatedTemplateSWNamesList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        JSONObject groupActions=new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonPro =null;

        try {
            logger.log(Level.INFO,"Getting Created Templates Software Name List");
            DataObject dobj = getCreatedSWListForAutoUpdate();
            // Only the Software table's rows are read from the joined DataObject; the other joined
            // tables only filter which software appears.
            Iterator iterator = dobj.getRows("Software");
            while(iterator.hasNext()) {
                jsonPro = new JSONObject();
                Row swPkgRow = (Row) iterator.next();
                Long swID = (Long) swPkgRow.get("SOFTWARE_ID");
                String vendorName = SWPkgAutoUpdateHandler.getInstance().getVendorName(swID);

                jsonPro.put("swName", swPkgRow.get("SOFTWARE_NAME"));
                jsonPro.put("swID", swID);
                jsonPro.put("vendorName", vendorName);
                jsonArray.put(jsonPro);
            }

            groupActions.put("SWDetails",jsonArray);
            logger.log(Level.INFO,"Created Template packages Software names list "+jsonArray);
            response.getWriter().write(groupActions.toJSONString());

        } catch (Exception e) {
    	    logger.log(Level.WARNING,"Exception has occured in getting CreatedTemplateSWNamesList", e);
        }
        return null;
    }

	/**
	 * Builds a query that starts at PackageToSoftwareRel, inner-joins SWPackage and Software, and
	 * left-joins AutoUpdateEnabledSW. The criteria keep software whose AutoUpdateEnabledSW side is
	 * null and whose package has OS_PLATFORM 1. Rows are sorted ascending by SOFTWARE_NAME. Any
	 * failure is logged and rethrown as SyMException code 1001, which the calling handler catches.
	 */
	public DataObject getCreatedSWListForAutoUpdate()  throws SyMException
	{
		DataObject dObj = null;
		try{
    	    SelectQuery selectQuery = new SelectQueryImpl(new Table("PackageToSoftwareRel"));

    	    // This join must stay a LEFT join: software with no auto-update row still comes back,
    	    // with null AutoUpdateEnabledSW columns, and the null-equality criterion below picks
    	    // out exactly those rows. An inner join would return only already-enabled software,
    	    // and the criterion would then match nothing.
    	    Join pkgSWJoin = new Join("PackageToSoftwareRel", "AutoUpdateEnabledSW" , new String[]{"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN);
    	    Join swpkgJoin = new Join("PackageToSoftwareRel", "SWPackage" , new String[]{"PACKAGE_ID"},new String[] {"PACKAGE_ID"}, Join.INNER_JOIN);
    	    Join swJoin = new Join("PackageToSoftwareRel", "Software", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);

    	    Column c1=new Column("PackageToSoftwareRel", "PACKAGE_ID");
    	    Column c2=new Column("PackageToSoftwareRel", "SOFTWARE_ID");
            Column c3=new Column("AutoUpdateEnabledSW", "SOFTWARE_ID");
            Column c4=new Column("AutoUpdateEnabledSW", "ADDED_TIME");
            Column c5=new Column("Software", "SOFTWARE_ID");
            Column c6=new Column("Software", "SOFTWARE_NAME");
            Column c7=new Column("SWPackage", "PACKAGE_ID");

            ArrayList<Column> colList = new ArrayList<Column>();
            colList.add(c1);
            colList.add(c2);
            colList.add(c3);
            colList.add(c4);
            colList.add(c5);
            colList.add(c6);
            colList.add(c7);

			selectQuery.addSelectColumns(colList);
	        selectQuery.addJoin(pkgSWJoin);
	        selectQuery.addJoin(swJoin);
	        selectQuery.addJoin(swpkgJoin);

	    	SortColumn sortcol = new SortColumn("Software","SOFTWARE_NAME",true);
	    	selectQuery.addSortColumn(sortcol); 

	    	// software not yet enabled for auto update, with packages for platform 1 only
	    	Criteria swCriteria = new Criteria(new Column("AutoUpdateEnabledSW","SOFTWARE_ID"), null, QueryConstants.EQUAL);
            swCriteria = swCriteria.and(new Criteria(new Column("SWPackage", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL));

            selectQuery.setCriteria(swCriteria);
	        dObj = SyMUtil.getPersistence().get(selectQuery);
		}catch(Exception ex)
		{
    	    logger.log(java.util.logging.Level.WARNING,"Caught Exception while getting CreatedSWListForAutoUpdate dobj ",ex);
    	    throw new SyMException(1001,ex);
		}
		return dObj;
	}

    /**
     * Reports whether the software behind one patch is enabled for auto update. A non-numeric or
     * missing patchID throws inside the try, so only a log entry results and the response stays
     * empty. The packDetails array always holds a single object.
     */
    public ActionForward chkPackEnabledForAutoUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

        JSONObject groupActions = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonPro = new JSONObject();
        try {
            SWPackageUtil util = SWPackageUtil.getInstance();
            Long patchID = Long.parseLong(request.getParameter("patchID"));
            logger.log(Level.INFO,"Checking whether the patch's software is enabled for Auto update :"+patchID);

            String pkgName = util.getTemplatePkgName(patchID);
            int platform = util.getTemplatePkgPlatform(patchID);
            SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();

            boolean isEnabledForUpdate = false;
            String swName = "--";
            Long softwareID = -1L;

            // Packages not on platform 1 are reported as enabled, with swName "--" and softwareID
            // -1. The same happens for a platform-1 patch with no mapped software. Example:
            // platform 1 with softwareID 42 reports whatever isSWEnabledForUpdate(42) returns,
            // along with the template name of 42.
            if (platform != 1) {
                isEnabledForUpdate = true;
            } else {
                softwareID = handler.getSoftwareIdForPatchId(patchID);
                // softwareID is a Long, and comparing it with the int literal unboxes it, so the
                // comparison is by value, not by reference.
                if (softwareID == -1) {
                    isEnabledForUpdate = true;
                } else {
                    swName = util.getTemplateSWName(softwareID);
                    isEnabledForUpdate = handler.isSWEnabledForUpdate(softwareID);
                }
            }

            logger.log(Level.INFO,"Is Enabled :"+isEnabledForUpdate);
            jsonPro.put("isEnabled", isEnabledForUpdate);
            jsonPro.put("pkgName", pkgName);
            jsonPro.put("swName", swName);
            jsonPro.put("patchID", patchID);
            jsonPro.put("softwareID", softwareID);
            jsonArray.put(jsonPro);
            groupActions.put("packDetails", jsonArray);
            response.getWriter().write(groupActions.toJSONString());
        } catch (Exception e) {
	        logger.log(Level.WARNING,"Caught Exception while cheching whether the Pack is EnabledForAutoUpdate ",e);
        }
    return null;
    }

    /**
     * Batch form of the check above for a comma-separated patchIDs parameter, producing one
     * packDetails entry per ID in input order. Unlike the single-patch handler, it does no
     * platform check and no -1 handling; each softwareID goes straight to isSWEnabledForUpdate.
     * The response is written only after the loop, so one bad ID, or a patch with no PackageExtn
     * row, leaves the whole response empty.
     */
    public ActionForward chkAutoUpdateEnabledForMul(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        JSONObject groupActions = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            SWPackageUtil.getInstance();
            SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();

            String patchIDs = request.getParameter("patchIDs");
            String[] patchIdArray = patchIDs.split(",");
            for (int id = 0; id < patchIdArray.length; id++) {

                JSONObject jsonPro = new JSONObject();
                Long patchID = Long.valueOf(patchIdArray[id]);

                DataObject dObj = SyMUtil.getPersistence().get("PackageExtn", new Criteria(Column.getColumn("PackageExtn", "PATCHID"), patchID, QueryConstants.EQUAL));
                Row row = dObj.getRow("PackageExtn");
                String pkgName = (String) row.get("PACKAGE_NAME");
                // PACKAGE_SIZE is a byte count turned into readable text by Commons IO; for
                // example, 1048576 becomes "1 MB" and 1500 becomes "1 KB", because the function
                // rounds down.
                String pkgSize = FileUtils.byteCountToDisplaySize((Long) row.get("PACKAGE_SIZE"));

                Long softwareID = handler.getSoftwareIdForPatchId(patchID);
                boolean isEnabledForUpdate = handler.isSWEnabledForUpdate(softwareID);

                jsonPro.put("isEnabled", isEnabledForUpdate);
                jsonPro.put("pkgName", pkgName);
                jsonPro.put("pkgSize", pkgSize);
                jsonPro.put("patchID", patchID);
                jsonPro.put("softwareID", softwareID);
                jsonArray.put(jsonPro);
            }

            groupActions.put("packDetails", jsonArray);
            logger.log(Level.INFO,"Checking whether the Multiple patch's software is enabled for Auto update json : "+jsonArray);
            response.getWriter().write(groupActions.toJSONString());
            } catch (Exception e) {
            logger.log(Level.WARNING,"Caught Exception while checking whether the Multiple Pack is EnabledForAutoUpdate ",e);
        }
    return null;
    }

    /**
     * Enables auto update for one softwareID. It adds userID, addedTime, updatedTime and status to
     * the request Properties and passes them to addorupdateAutoEnablingSW, then records a success
     * event. Nothing is written to the response in either outcome. A failure records a failure
     * event whose name argument is still "" if the exception came before the name lookup.
     */
    public ActionForward enableAutoUpdateSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        SWPackageUtil util = SWPackageUtil.getInstance();
        String swName = "";
        Properties requestAttributes = util.getRequestAttributes(request);

        try {
        Long softwareID = Long.parseLong(request.getParameter("softwareID"));
        logger.log(Level.INFO,"Into Enabling Auto Update Settings from the Template Create Package link for the SW ID  "+softwareID);
        swName = util.getTemplateSWName(softwareID);
        // USER_ID comes from the Properties that getRequestAttributes built and is copied under
        // the "userID" key, which the handler call below receives.
        Long userID = (Long) requestAttributes.get("USER_ID");

        SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();
        requestAttributes.put("userID", userID);
        requestAttributes.put("addedTime", System.currentTimeMillis());

        Row pkgRow = handler.getLatestPackage(softwareID);
        // -1 marks software that has no package yet; otherwise updatedTime is the CREATION_TIME of
        // the row that getLatestPackage returns.
        Long lastUpdateTime = -1l;
        if (pkgRow != null) {
            lastUpdateTime = (Long) pkgRow.get("CREATION_TIME");
        }
        requestAttributes.put("updatedTime", lastUpdateTime);

        int swStatus = handler.getSoftwarePkgStatus(softwareID);
        requestAttributes.put("status", swStatus);

        handler.addorupdateAutoEnablingSW(softwareID,requestAttributes);
        logger.log(Level.INFO,"Auto Updatation is enabled for the Software name :  "+swName);
        util.addSWEventEntry("dc.sd.swpackage.autoupdate_enabled", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_SUCCESS, requestAttributes);

        } catch (Exception e) {
        logger.log(java.util.logging.Level.WARNING,"Caught Exception while enabling auto update settings action ",e);
        util.addSWEventEntry("dc.sd.swpackage.autoupdate_enabled_failed", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_FAILURE, requestAttributes);
        }
    return null;
    }
	
	/**
	 * Enables auto update for each ID in the comma-separated swIds, using the same attribute steps
	 * as enableAutoUpdateSettings. A null or empty parameter changes nothing and still answers
	 * "success". On an exception partway through, IDs already handled stay enabled, a single
	 * failure event names the last software name looked up, and "failed" is written.
	 */
	public ActionForward addSWsforAutoEnable(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        SWPackageUtil util = SWPackageUtil.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        String swName="";
        try {
            String softwareIDs=request.getParameter("swIds");
            logger.log(Level.INFO,"Into Adding Software for enabling Auto updation from Setings page for the SWID's :  "+softwareIDs);
            SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();

            if(softwareIDs!= null && !("").equals(softwareIDs)) {
        		String[] swArray = softwareIDs.split(",");
                    for(String i:swArray){
    	                // Parses the token as a decimal long; a blank or non-numeric token, for
    	                // example from "5,,7", throws NumberFormatException and ends the loop in
    	                // the catch block.
    	                Long id = new Long(i);
    	                swName = util.getTemplateSWName(id);
    	                Long userID = (Long) requestAttributes.get("USER_ID");
    	                // The one Properties object is reused for every ID, and these puts
    	                // overwrite the previous iteration's values before each handler call and
    	                // event entry.
    	                requestAttributes.put("userID", userID);
    	                requestAttributes.put("addedTime", System.currentTimeMillis());

    	                Row pkgRow = handler.getLatestPackage(id);
    	                Long lastUpdateTime = -1l;
    	                if (pkgRow != null) {
                            lastUpdateTime = (Long) pkgRow.get("CREATION_TIME");
                        }
    	                requestAttributes.put("updatedTime", lastUpdateTime);

    	                int swStatus = handler.getSoftwarePkgStatus(id);
    	                requestAttributes.put("status", swStatus);
    	                handler.addorupdateAutoEnablingSW(id, requestAttributes);

    	                logger.log(Level.INFO,"Software enabled for Auto updation from Setings page  :  "+swName);
    	                util.addSWEventEntry("dc.sd.swpackage.autoupdate_enabled", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_SUCCESS, requestAttributes);
                    }
            }
            response.getWriter().write("success");

        } catch (Exception e) {
        // The response writer can throw IOException inside the catch block too, so it gets its own
        // try; otherwise that exception would escape the handler.
        try {
            logger.log(Level.WARNING,"Caught Exception while adding software for auto update from package settings ",e);
            util.addSWEventEntry("dc.sd.swpackage.autoupdate_enabled_failed", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_FAILURE, requestAttributes);
            response.getWriter().write("failed");
        } catch (IOException ex) {
        	logger.log(Level.WARNING,"Exception occured while writing in response... ",ex);
        }
        }
    return null;
	}

	/**
	 * Disables auto update for the single swId. It writes "success" or "error" from the boolean
	 * that deleteAutoEnablingSW returns, with a matching success or failure event. If parsing or a
	 * lookup throws, the exception is only logged: no event is recorded and nothing is written.
	 */
	public ActionForward deleteSWfromAutoEnable(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		String swName ="";
		SWPackageUtil util =SWPackageUtil.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);

        try {
            Long softwareID = Long.parseLong(request.getParameter("swId"));

            swName = util.getTemplateSWName(softwareID);
            logger.log(Level.INFO,"----------- In Disabling Software from Auto Update : "+swName+"(" + softwareID + ")--------");

            SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();
            boolean isDeleted = handler.deleteAutoEnablingSW(softwareID);
            if(isDeleted){
            logger.log(Level.INFO,"Disabled successfully for the swid : "+softwareID+" and swName :"+swName);
            util.addSWEventEntry("dc.sd.swpackage.autoupdate_disabling_sw", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_SUCCESS, requestAttributes);
            response.getWriter().write("success");
            }
            else{
            logger.log(Level.INFO,"unable to Disabled swId and SWName "+softwareID+" & "+swName);
            util.addSWEventEntry("dc.sd.swpackage.autoupdate_disabling_swfailed", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_FAILURE, requestAttributes);
            response.getWriter().write("error");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Caught Exception while checking whether the Multiple Pack is EnabledForAutoUpdate ",e);
        }
    return null;
	}
	
	/**
	 * Disables every ID in the comma-separated sw_ids. A missing parameter is only logged and no
	 * response is written. The result of deleteAutoEnablingSW is not checked, so each ID gets a
	 * success event whatever it returned. An empty string splits into one empty token, which
	 * parseLong rejects, so the client receives "failed".
	 */
	public ActionForward deleteMultipleSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        SWPackageUtil util = SWPackageUtil.getInstance();
        SWPkgAutoUpdateHandler handler = SWPkgAutoUpdateHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
        String swId = request.getParameter("sw_ids");
        String swName = "";
        try {
	        logger.log(Level.INFO,"---- In Disabling Multiple Software from Auto Update with SWIDs (" + swId + ")");
	        if (swId == null) {
	            logger.log(Level.INFO,"swID is NULL");
	        } else {
	            String [] swIdArray = swId.split(",");
	            for (int id = 0; id < swIdArray.length; id++) {

                    Long softwareID = Long.parseLong(swIdArray[id]);
                    swName = util.getTemplateSWName(softwareID);
                    handler.deleteAutoEnablingSW(softwareID);

                    logger.log(Level.INFO,"Disabled successfully for the swid : "+softwareID+" and swName :"+swName);
                    util.addSWEventEntry("dc.sd.swpackage.autoupdate_disabling_sw", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_SUCCESS, requestAttributes);
	            }

	            logger.log(Level.INFO,"Multiple Softwares Deleted from AutoUpdate");
	            response.getWriter().write("success");
	        }
        }
        catch (Exception ex) {
            try {
            logger.log(Level.WARNING,"Caught Exception while checking whether the Multiple Pack is EnabledForAutoUpdate ", ex);
            // IDs processed before the exception stay disabled; this single failure event carries
            // the name of the last software looked up.
            util.addSWEventEntry("dc.sd.swpackage.autoupdate_enabled_failed", new Object[]{swName}, EventConstant.AUTOUPDATE_SETTINGS_FAILURE, requestAttributes);
            response.getWriter().write("failed");
        	} catch (IOException e) {
            logger.log(Level.WARNING,"Exception occured while writing in response... ", e);
        	}
        }
    return null;
	}
}
