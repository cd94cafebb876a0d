/*
 * Serves the SoM REST data: the actions a user may run on a computer, a computer's name, domain,
 * live status and OS details, and whether any managed computers exist. Each method reads through
 * SoMUtil, SoMDAOUtil or the factory-provided APIs and reshapes the results into plain maps or a
 * boolean. The action and definition lookups log failures and fall back to partial or default
 * results. The resource info lookup turns failures into DCAPIException instead.
 */
package com.me.dc.som.api.v1.service;

import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.som.core.SoMDAOUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMService {

    private static Logger somLogger = Logger.getLogger("SoMLogger");

    /**
     * Builds a map of three action lists from the dataset SoMUtil returns for the session login
     * and the caller's login. The map gets its keys only once a row is read, so a null dataset or
     * one with no rows yields an empty map. An exception in mid-loop is logged, and the rows
     * gathered so far are still returned.
     */
    public Map getResourceActions(Long resourceID, DCUser dcUser) {
        HashMap resourceActions = new HashMap<>();
        List actionList = new ArrayList();
        List scanList = new ArrayList();
        List reportList = new ArrayList();
        try {
            // This comes from the auth util for the current session and is separate from the
            // DCUser principal's login ID, which is read next.
            Long actualLoginID = DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); //Session login ID
            Long currentLoginID = dcUser.getLoginID();
            DMDataSetWrapper resourceActionDO = SoMUtil.getInstance().getResourceActionDataSet(actualLoginID, currentLoginID);
            if (resourceActionDO != null) {
                while (resourceActionDO.next()) {
                    // Numeric columns are unboxed by these casts, so a null in any of them throws
                    // and ends the loop through the catch below.
                    int category = (int) resourceActionDO.getValue("ACTION_CATEGORY");
                    int displayOrder = (int) resourceActionDO.getValue("DISPLAY_ORDER");
                    String actionName = (String) resourceActionDO.getValue("ACTION_NAME");
                    String imageName = (String) resourceActionDO.getValue("IMAGE_NAME");
                    String displyName = (String) resourceActionDO.getValue("DISPLAY_NAME");
                    String scriptName = (String) resourceActionDO.getValue("SCRIPT_NAME");
                    int liveStatus = (int) resourceActionDO.getValue("LIVE_STATUS");
                    int platform = (int) resourceActionDO.getValue("PLATFORM_ID");
                    long osFlavorId = (long) resourceActionDO.getValue("OSFLAVOR_ID");
                    HashMap actionDetails = new HashMap();
                    actionDetails.put("category", category);
                    actionDetails.put("imageName", imageName);
                    // DISPLAY_NAME is treated as an I18N key and replaced by its localized text,
                    // with no arguments.
                    actionDetails.put("displyName", I18N.getMsg(displyName, new Object[0]));
                    actionDetails.put("scriptName", scriptName);
                    actionDetails.put("actionName", actionName);
                    // Apart from category, the numbers are stored as strings, so clients receive
                    // displayOrder, liveStatus, platform and osFlavorId as text.
                    actionDetails.put("displayOrder", String.valueOf(displayOrder));
                    actionDetails.put("liveStatus", String.valueOf(liveStatus));
                    actionDetails.put("platform", String.valueOf(platform));
                    actionDetails.put("osFlavorId", String.valueOf(osFlavorId));
                    // Rows in categories 2 and 1 get their own lists; every other category value,
                    // including 0 or a negative one, lands in the report list.
                    if (category == 2) {
                        actionList.add(actionDetails);
                    } else if (category == 1) {
                        scanList.add(actionDetails);
                    } else {
                        reportList.add(actionDetails);
                    }
                    resourceActions.put("scanDetails", actionList);
                    resourceActions.put("actionDetails", scanList);
                    resourceActions.put("reportDetails", reportList);
                }
            }

        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception occurred while fetching ResouceActionList", ex);
        }

        return resourceActions;
    }

    /**
     * Returns a map of resource details or throws. A null or empty DataObject becomes
     * noDataAvailable, and that includes the null SoMDAOUtil returns when its query fails.
     */
    public Map getResourceInfo(Long resourceID) throws DCAPIException {
        HashMap resourceInfo = new HashMap();
        DataObject dataObject = SoMDAOUtil.getResourceInfoDO(resourceID);
        Row resourceRow = null;
        Row computerRow = null;
        if (dataObject != null && !dataObject.isEmpty()) {
            try {
                resourceRow = dataObject.getRow("Resource");
                computerRow = dataObject.getFirstRow("Computer");

                resourceInfo.put("resourceID", resourceID);
                resourceInfo.put("computerName", resourceRow.get("NAME"));
                resourceInfo.put("domainName", resourceRow.get("DOMAIN_NETBIOS_NAME"));
                // Live status is fetched from the notification service; an IOException there is
                // reported as NS_DATA_FETCH_ERROR with the live-status message key.
                resourceInfo.put("liveStatus", DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceID));
                resourceInfo.put("operatingSystemFlavour", computerRow.get("OSFAMILY_ID"));
                resourceInfo.put("operatingSystemID", computerRow.get("OS_PLATFORM"));
            } catch (DataAccessException e) {
                somLogger.log(Level.SEVERE, "Exception while fetching resourceInfo for resource: " + resourceID, e);
                throw DCAPIException.noDataAvailable();
            } catch (IOException ex) {
                somLogger.log(Level.SEVERE, "IO Exception while fetching resourceInfo for resource: " + resourceID, ex);
                throw new DCAPIException(DCAPIErrorCodes.NS_DATA_FETCH_ERROR, "dc.rest.api_som_liveStatus_fetchError");
            }
            return resourceInfo;
        }
        throw DCAPIException.noDataAvailable();
    }


    /**
     * Reports SoM as defined only when SoMUtil counts at least one managed computer, with a null
     * filter passed. A SyMException is logged and leaves the result false.
     */
    public boolean isSoMDefined() {
        boolean somDefined=false;
        try {
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            if(managedCompCount>0){
                somDefined=true;
            }
        } catch (SyMException ex) {
            somLogger.log(Level.SEVERE, "Exception while checking out SoM is defined.", ex);
        }
        return somDefined;
    }
}
