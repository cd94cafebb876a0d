/*
 * Turns API request parameter maps into JSON responses. It covers installing and uninstalling
 * agents, removing or adding computers, counting install, contact and live states, and listing
 * managed domains and their computers. Operations on existing computers convert the "resourceids"
 * JSON array to Longs and keep only IDs found in ManagedComputer before passing them to SoMUtil.
 * Adding a computer runs a fixed chain of checks, and any failing check returns an error object
 * built by setErrorDetails; only when all pass does it write a DCSelectedComputer row and start
 * installation. Exceptions are logged to the SoMLogger and turned into an empty, partial or error
 * JSON object rather than thrown.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class SoMAPIDataCollector {

    /**
     * Shared instance created on the first getInstance call; the class has no instance fields, so
     * every instance behaves the same.
     */
    public static SoMAPIDataCollector somAPIDataCollector = null;

    private static Logger somLogger = Logger.getLogger("SoMLogger");

    public SoMAPIDataCollector() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static SoMAPIDataCollector getInstance() {
        if (somAPIDataCollector == null) {
            somAPIDataCollector = new SoMAPIDataCollector();
        }
        return somAPIDataCollector;
    }

    /**
     * Installs or uninstalls agents on the requested computers, choosing by the "operation"
     * parameter (matched without regard to case). It returns an empty object when resourceids is
     * absent, when none of the IDs is a managed computer, or when the operation is neither of the
     * two names.
     */
    public JSONObject manageAgents(APIRequest apiRequest) {
        final HashMap parameterList = apiRequest.getParameterList();
        final JSONArray resIds = (JSONArray) parameterList.get("resourceids");
        final JSONObject instResJson = new JSONObject();
        String userAgent = (String) parameterList.get("User-Agent");
        try {
            // Without a resourceids array nothing is queried and the empty object is returned.
            if (resIds != null) {
                final List resId = castArrayToLong(resIds);
                // IDs absent from ManagedComputer are silently dropped; for example, [5, 9, 12]
                // with only 5 and 12 managed continues with [5, 12].
                final List resIdList = getValidComputerIDs(resId);
                if (!resIdList.isEmpty()) {
                    // String.valueOf turns a missing operation into the text "null", so the
                    // comparisons below cannot throw and simply match neither branch.
                    final String operation = String.valueOf(parameterList.get("operation"));
                    if (operation.equalsIgnoreCase("InstallAgent")) {
                        // The userid parameter must be a Long; any other type throws
                        // ClassCastException, which the catch below logs, leaving the response
                        // empty.
                        SoMUtil.getInstance().startAgentInstallation(resIdList, (Long) parameterList.get("userid"), (String) parameterList.get("username"));
                        instResJson.put("Status", "Installation initiated successfully");
                    } else if (operation.equalsIgnoreCase("UnInstallAgent")) {
                        SoMUtil.getInstance().startAgentUninstallation(resIdList, (Long) parameterList.get("userid"), (String) parameterList.get("username"));
                        instResJson.put("Status", "UnInstallation initiated successfully");
                    }
                }
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "API ---- Exception in starting agent installation for resIds " + resIds, ex);
        }
        return instResJson;
    }

    /**
     * Removes computers for the "removeComputer" operation and delegates to addComputer for
     * "addinstallagent". In both cases, and for any other operation, a usage counter is first
     * incremented under the operation name and user agent.
     */
    public JSONObject manageComputers(APIRequest apiRequest) {
        final HashMap parameterList = apiRequest.getParameterList();
        final JSONArray resIds = (JSONArray) parameterList.get("resourceids");
        final JSONObject instResJson = new JSONObject();
        final String userAgent = (String) parameterList.get("User-Agent");
        final String operation = String.valueOf(parameterList.get("operation"));

        try {
            // The ID lookup runs for every operation whenever resourceids is present. A database
            // failure there jumps to the catch and skips both the usage tracking and the add path.
            if (resIds != null) {
                final List resId = castArrayToLong(resIds);
                final List resIdList = getValidComputerIDs(resId);
                // Only removeComputer acts on the validated IDs; other operations ignore them.
                if (!resIdList.isEmpty() && operation.equalsIgnoreCase("removeComputer")) {
                    final Long userId = (Long) parameterList.get("userid");
                    SoMUtil.getInstance().removeComputers(resIdList.toArray(), userId);
                    instResJson.put("Status", "Computer Removal initiated successfully");
                }
            }
            // Tracking runs even when nothing was removed and even when operation is absent, in
            // which case the recorded name is "null".
            final Properties meTrackProps = new Properties();
            meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl");
            meTrackProps.put("meTrackParamName", operation);
            meTrackProps.put("userAgent", userAgent);
            METrackParamManager.incrementMETrackParams(meTrackProps);
            // The add path's response replaces this method's response entirely; its success key is
            // lowercase "status", not "Status".
            if (operation.equalsIgnoreCase("addinstallagent")) {
                return this.addComputer(apiRequest);
            }
        } catch (final Exception ex) {
            somLogger.log(Level.SEVERE, "API --- Exception in removing the computers from SoM", ex);
        }
        return instResJson;
    }

    /**
     * Builds three nested summaries scoped to the caller's loginid. Each section is attached only
     * after it is complete, so an exception part-way keeps the earlier sections and omits the
     * later ones.
     */
    public JSONObject getSoMSummary(APIRequest apiRequest) {
        final JSONObject allSoMSummary = new JSONObject();
        try {
            final JSONObject installSummaryJSON = new JSONObject();
            final SoMUtil somUtil = SoMUtil.getInstance();
            final Long loginID = (Long) apiRequest.getParameterList().get("loginid");
            // The first argument selects the status code counted under the key on the same line,
            // and "total" passes null for it. All other filters are left null apart from the login
            // ID.
            installSummaryJSON.put("total", somUtil.getSOMTargetStatusCount(null, null, null, null, null, null, loginID, null));
            installSummaryJSON.put("yet_to_install", somUtil.getSOMTargetStatusCount(21, null, null, null, null, null, loginID, null));
            installSummaryJSON.put("installed", somUtil.getSOMTargetStatusCount(22, null, null, null, null, null, loginID, null));
            installSummaryJSON.put("installation_failed", somUtil.getSOMTargetStatusCount(29, null, null, null, null, null, loginID, null));
            installSummaryJSON.put("uninstalled", somUtil.getSOMTargetStatusCount(23, null, null, null, null, null, loginID, null));
            installSummaryJSON.put("uninstallation_failed", somUtil.getSOMTargetStatusCount(31, null, null, null, null, null, loginID, null));
            allSoMSummary.put("installation_status_summary", installSummaryJSON);

            final JSONObject lastContactSummaryJSON = new JSONObject();
            // Agent contact rows are fetched once, and each bucket below is counted in memory by
            // filtering that same DataObject with a different criteria pair.
            final DataObject lastContactDO = SoMUtil.getInstance().getAgentLastContactDO(loginID);
            // The two numbers in each getLastContactCriteria call are passed unchanged to SoMUtil;
            // the bucket key names label the ranges they produce.
            lastContactSummaryJSON.put("equal_3_day", DBUtil.getIteratorSize(lastContactDO.getRows("AgentContact", somUtil.getLastContactCriteria(3, 1))));
            lastContactSummaryJSON.put("4_day_to_7_day", DBUtil.getIteratorSize(lastContactDO.getRows("AgentContact", somUtil.getLastContactCriteria(4, 3))));
            lastContactSummaryJSON.put("8_day_to_15_day", DBUtil.getIteratorSize(lastContactDO.getRows("AgentContact", somUtil.getLastContactCriteria(8, 7))));
            lastContactSummaryJSON.put("16_day_to_30_day", DBUtil.getIteratorSize(lastContactDO.getRows("AgentContact", somUtil.getLastContactCriteria(16, 14))));
            lastContactSummaryJSON.put("greater_30_day", DBUtil.getIteratorSize(lastContactDO.getRows("AgentContact", somUtil.getLastContactCriteria(30, 0))));
            allSoMSummary.put("last_contact_time_summary", lastContactSummaryJSON);

            final JSONObject liveStatusSummaryJSON = new JSONObject();
            // Live status counts use getSoMTargetStatusCount, a different method from the one
            // above with an extra trailing argument of 1, 2 or 3. All three are limited to status
            // 22, the code counted as "installed" above.
            liveStatusSummaryJSON.put("live", somUtil.getSoMTargetStatusCount(22, null, null, null, null, null, loginID, null, 1));
            liveStatusSummaryJSON.put("down", somUtil.getSoMTargetStatusCount(22, null, null, null, null, null, loginID, null, 2));
            liveStatusSummaryJSON.put("unknown", somUtil.getSoMTargetStatusCount(22, null, null, null, null, null, loginID, null, 3));
            allSoMSummary.put("live_status_summary", liveStatusSummaryJSON);
        } catch (final Exception ex) {
            somLogger.log(Level.SEVERE, "API --- Exception in Getting the Install Summary.", ex);
        }
        return allSoMSummary;
    }

    /**
     * Parses each element's string form as a long, so [101, "102"] yields [101, 102]. A
     * JSONException while reading an element is printed and that element skipped. A non-numeric
     * element such as "abc" throws NumberFormatException out of this method, which the caller's
     * catch then logs.
     */
    private List castArrayToLong(JSONArray objectList) {
        final ArrayList<Long> objInLongList = new ArrayList<Long>();
        for (int i = 0; i < objectList.length(); i++) {
            try {
                objInLongList.add(Long.parseLong(String.valueOf(objectList.get(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objInLongList;
    }

    /**
     * Runs one IN query on ManagedComputer.RESOURCE_ID and returns the IDs of the rows found. The
     * result's order follows the returned rows rather than the input order.
     */
    private List getValidComputerIDs(List resId) throws DataAccessException, Exception {
        final SelectQuery managedQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ManagedComputer"));
        managedQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
        managedQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), (Object) resId.toArray(new Long[resId.size()]), QueryConstants.IN));
        final DataObject managedDO = SyMUtil.getPersistenceLite().get(managedQuery);
        return DBUtil.getColumnValuesAsList(managedDO.getRows("ManagedComputer"), "RESOURCE_ID");
    }

    /**
     * Adds one computer named in the request and starts agent installation on it. Checks run in a
     * fixed order, and the first one to fail returns its error: 6020 empty name, 6021 empty
     * domain, 6026 free-edition limit, 6027 license limit, 6022 or 6023 agent settings, and 6024
     * unknown Windows domain.
     */
    private JSONObject addComputer(APIRequest apiRequest) {
        JSONObject addCompObj = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
        try {
            String domainName = (String) parameterList.get("domainname");
            String computerName = (String) parameterList.get("computername");
            String osPlatform = (String) parameterList.get("osplatform");
            // The customer comes from CustomerInfoUtil, not from the request, and scopes the agent
            // settings and domain lookups below.
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = (Long) apiRequest.getParameterList().get("userid");
            String roName = (String) apiRequest.getParameterList().get("roname");
            if (computerName == null || computerName.isEmpty()) {
                addCompObj = setErrorDetails("6020", "Computer Name is Empty");
                return addCompObj;
            }
            if (domainName == null || domainName.isEmpty()) {
                addCompObj = setErrorDetails("6021", "Domain Name is Empty");
                return addCompObj;
            }
            if (roName == null || roName.isEmpty()) {
                //Default organization is Local Office
                roName = "Local Office";
            }
            boolean isFreeEdition = FreeEditionHandler.getInstance().isFreeEdition();
            // totalCount is the count including the new computer. Free edition replaces the
            // managed count with the count of all SoM computers; for example, a limit of 25 with
            // 25 existing computers gives 26 > 25, so 6026 is returned.
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            int totalCount = managedCompCount + 1;
            if (isFreeEdition) {
                int allSoMCompCount = SoMUtil.getInstance().getAllSoMComputersCount((String) null);
                totalCount = allSoMCompCount + 1;
                int freeEdnComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();
                if (totalCount > freeEdnComputers) {
                    String msg = I18N.getMsg("dc.common.FREE_EDITION_COMP_CNT", new Object[]{freeEdnComputers});
                    addCompObj = setErrorDetails("6026", msg);
                    return addCompObj;
                }
            }
            //Checks whether adding this computer exceeds the license limit
            if (DCLicenseHandler.getInstance().isComputerLicenseLimitExceed(totalCount)) {
                // The 6027 message embeds the managed-computer count and the store URL, whose
                // message key is read from ProductUrlLoader and then resolved through I18N.
                String noOfComputer = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                String storeUrl = I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"), new Object[0]);
                String msg = I18N.getMsg("dc.som.somListPage.purchase_license_msg", new Object[]{noOfComputer, storeUrl});
                addCompObj = setErrorDetails("6027", msg);
                return addCompObj;
            }
            // For mac, and likewise linux below, the request's domain name is replaced by the
            // domain stored in the agent settings. The request value only has to be non-empty to
            // pass the earlier check.
            if (osPlatform != null && osPlatform.equalsIgnoreCase("mac")) {
                // A true result from the settings check leads to the 6022 error; only a false
                // result reads the configured domain.
                if (SoMWebClientUtil.checkMacAgentSettings(customerId)) {
                    addCompObj = setErrorDetails("6022", "Mac Agent Settings is not Configured");
                    return addCompObj;
                } else {
                    Properties macDomainProps = AgentSettingsUtil.getMacAgentDetails(customerId);
                    String macDomain = (String) macDomainProps.get("MAC_DOMAIN");
                    domainName = macDomain;
                }
            }
            if (osPlatform != null && osPlatform.equalsIgnoreCase("linux")) {
                if (SoMWebClientUtil.checkLinuxAgentSettings(customerId)) {
                    addCompObj = setErrorDetails("6023", "Linux Agent Settings is not Configured");
                    return addCompObj;
                } else {
                    Properties linuxDomainProps = AgentSettingsUtil.getLinuxAgentDetails(customerId);
                    String linuxDomain = (String) linuxDomainProps.get("LINUX_DOMAIN");
                    domainName = linuxDomain;
                }
            }
            // The domain must already be known in the database only when the platform is
            // "windows"; other platforms continue, and their domain is registered below if
            // missing.
            boolean isValidDomain = DomainHandler.getInstance().isDomainDetailsAvailableInDB(domainName, customerId);
            if (!isValidDomain && osPlatform.equalsIgnoreCase("windows")) {
                addCompObj = setErrorDetails("6024", "Mentioned Domain name is not added in Desktop Central");
                return addCompObj;
            }
            int managedStatusConst = StatusConstants.NOT_MANAGED_BY_DC;
            String selectedCompGUID = null;
            String selectedCompOS = null;
            String fullName = null;
            // When the domain has no managed-domain record yet, one is created with just the
            // NetBIOS name and customer so the computer can be attached to it.
            Properties domainProps = SoMADUtil.getInstance().getManagedDomainInfo(domainName);
            if (domainProps == null) {
                domainProps = new Properties();
                domainProps.setProperty("DOMAIN_NETBIOS_NAME", domainName);
                domainProps.put("CUSTOMER_ID", customerId);
                SoMHandler.getInstance().addOrUpdateManagedDomain(domainProps);
            }
            fullName = computerName;
            // For AD domains the computer object is looked up by name to obtain its GUID, DNS host
            // name and OS. fullName becomes the DNS name up to its first dot, so
            // "pc01.corp.example.com" gives "pc01".
            boolean isADDomain = SoMHandler.getInstance().isADDomain(domainName, customerId);
            if (isADDomain) {
                Properties resProps = ADAccessProvider.getInstance().getThisADObjectByName(domainName, computerName, 1, null);
                if (resProps != null) {
                    selectedCompGUID = (String) resProps.get("objectGUID");
                    String dns_name = (String) resProps.get("dNSHostName");
                    selectedCompOS = (String) resProps.get("operatingSystem");
                    if (dns_name != null && !dns_name.equals("-")) {
                        // A DNS name without a dot makes indexOf return -1, and substring then
                        // throws; the catch below reports 6025.
                        fullName = dns_name.substring(0, dns_name.indexOf("."));
                    }
                }
            }
            Row row = new Row("DCSelectedComputer");
            //populate the known details from the request parameters
            row.set("COMPUTER_NAME", computerName);
            row.set("CONTAINER_NAME", domainName);
            row.set("FULL_NAME", fullName);
            row.set("CUSTOMER_ID", customerId);
            // The GUID comes from AD when found and is "--NA--" for non-AD domains. An AD domain
            // where the object was not found leaves GUID unset.
            if (selectedCompGUID != null) {
                row.set("GUID", selectedCompGUID);
            } else if (!isADDomain) {
                row.set("GUID", "--NA--");
            }
            // An OS reported by AD takes priority and is mapped by getOScategory. Otherwise the
            // request gives 2 for mac and 3 for linux, and 1 for anything else, including
            // "windows" or no platform.
            if (selectedCompOS != null) {
                int os_platform = SoMUtil.getInstance().getOScategory(selectedCompOS);
                row.set("OS_PLATFORM", os_platform);
            } else if ("mac".equalsIgnoreCase(osPlatform)) {
                row.set("OS_PLATFORM", 2);
            } else if ("linux".equalsIgnoreCase(osPlatform)) {
                row.set("OS_PLATFORM", 3);
            } else {
                row.set("OS_PLATFORM", 1);
            }
            // Creates the computer record with the NOT_MANAGED_BY_DC status and returns its
            // resource ID. Installation is then started on that single ID without the
            // ManagedComputer check that manageAgents applies.
            Long resourceId = SoMUtil.getInstance().populateSoMComputerFromSelectComputer(row, roName, managedStatusConst, userID);
            List resIdList = new ArrayList();
            resIdList.add(resourceId);
            SoMUtil.getInstance().startAgentInstallation(resIdList, (Long) parameterList.get("userid"), (String) parameterList.get("username"));
            addCompObj.put("status", "Computer Added and Agent Installation is initiated");
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception occured in SOMAPIDataCollector while adding computers by API :", e);
            addCompObj = setErrorDetails("6025", "Unknown error occurred while initiating Agent Installation");
        }
        return addCompObj;
    }

    /**
     * Builds the standard error body with "error_code" and "error_description". If a put fails,
     * the object is returned with whatever keys were already set.
     */
    public JSONObject setErrorDetails(String errorCode, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", errorMessage);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while setting error details in message response ", e);
        }
        return jsonObject;
    }

    /**
     * Lists the names of domains that have managed computers. When the login is mapped to specific
     * domain IDs the list is narrowed to them, and a null array applies no narrowing. It returns
     * 20003 when no name is found and 20001 on any exception.
     */
    public JSONObject getManagedDomainList(APIRequest apiRequest) {
        try {
            somLogger.log(Level.INFO, "getManagedDomainList starts");
            Criteria criteria = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), true, QueryConstants.EQUAL);
            HashMap paramaterList = apiRequest.getParameterList();
            Long loginId = (Long) paramaterList.get("loginid");
            Long[] domainIds = SoMHandler.getInstance().getManagedDomainResIdsWithSoMComputers(loginId);
            if (domainIds != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainIds, QueryConstants.IN));
            }
            DataObject dataObject = SoMHandler.getInstance().getManagedDomainsDO(criteria);
            // Names are read from the Resource rows of the returned DataObject, one per domain
            // row.
            Iterator rows = dataObject.getRows("Resource");
            List<String> list = new ArrayList<String>();
            JSONObject result = new JSONObject();
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                list.add((String) row.get("NAME"));
            }
            if (list.size() > 0) {

                result.put("managed_domains", list);
                somLogger.log(Level.INFO, "getManagedDomainList ends");
                return result;
            } else {
                somLogger.log(Level.INFO, "No managed Domain found");
                somLogger.log(Level.INFO, "getManagedDomainList ends");
                return setErrorDetails("20003", "No managed domain(s) available");
            }

        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Error while getting managed domain list", e);
            return setErrorDetails("20001", "Unable to perform the operation currently");
        }
    }

    /**
     * Lists the computer names of one domain after three checks in order. It returns 20005 if the
     * domain is not managed, 20006 if the domain has no managed computers, and 20028 if the
     * login's permitted domain IDs do not include it. Any exception returns 20001.
     */
    public JSONObject getManagedDomainComputer(APIRequest apiRequest) {
        try {
            somLogger.log(Level.INFO, "getManagedDomainComputer starts");
            JSONObject result = new JSONObject();
            HashMap paramaterList = apiRequest.getParameterList();
            String domain = (String) paramaterList.get("domain");
            Long loginId = (Long) paramaterList.get("loginid");
            Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
            if (prop == null) {
                return  setErrorDetails("20005","This domain is not a managed domain");
            }

            // Unboxing requires HAS_MANAGED_COMPUTERS to be present in the properties; if it is
            // missing, the NullPointerException lands in the catch and gives 20001.
            boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
            if (!isDomainHasManagedComputers){
                somLogger.log(Level.WARNING,"No managed computer found in "+domain);
                return  setErrorDetails("20006",String.format("No computers are available under %s", domain));
            }

            // Here domainIds must be non-null: Arrays.asList on null throws, which ends in 20001.
            Long[] domainIds = SoMHandler.getInstance().getManagedDomainResIdsWithSoMComputers(loginId);
            // The primitive long is autoboxed to a Long for contains, so it matches the array's
            // Long values by equals.
            long reqDomainId = (long)prop.get("RESOURCE_ID");
            if (!Arrays.asList(domainIds).contains(reqDomainId)) {
                somLogger.log(Level.WARNING,"user "+loginId+" dont have privileges to access doamin "+domain);
                return  setErrorDetails("20028","User does not have privilege over this Domain");
            }

            result.put("domain", domain);
            // Each entry is a map, and only its NAME value is kept; a null list yields an empty
            // managed_computer array.
            List availableList = SoMUtil.getInstance().getManagedDomainComputers(domain,loginId);
            List<String> computerNames = new ArrayList<String>();
            if (availableList != null) {
                for(Object computer: availableList){
                    HashMap computerDetails=(HashMap)computer;
                    computerNames.add((String) computerDetails.get("NAME"));
                }
            }
            result.put("managed_computer",computerNames);
            somLogger.log(Level.INFO,"getManagedDomainComputer ends");
            return result;
        }catch (Exception e){
            somLogger.log(Level.SEVERE,"Error while error while getting managed computers", e);
            return setErrorDetails("20001", "Unable to perform the operation currently");
        }
    }
}
