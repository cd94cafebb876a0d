/*
 * Serves the custom-group API operations: listing groups, showing one group with its members,
 * creating and modifying static and static-unique groups, deleting a group, adding or removing
 * members, and describing what deleting a group would affect. Each public method takes an
 * APIRequest and first calls CustomGroupAPIUtil.preRequestCheck; when that returns a non-null
 * object, the method hands it back unchanged. After that, parameters are validated in a fixed
 * order, and the first failure becomes an error JSON with a numeric code. Writes go through
 * CustomGroupFactory.getCGObject() only after every check passes, followed by an event-log entry
 * and a success message, and any exception becomes the generic code 20001.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no state besides the shared logger, so one instance can serve any number of requests. Each
 * method builds its own CustomGroupDetails and response JSONObject and uses only the singletons it
 * calls.
 */
public class CustomGroupAPIDataCollector {
    /**
     * All methods log under this one named logger. Most wrap their work in "starts" and "ends"
     * info lines, report rejected input at WARNING, and log exceptions at SEVERE with the stack
     * trace.
     */
    private static Logger logger = Logger.getLogger("CustomGroupLogger");

    /**
     * Returns every custom group under the key cg_list. It returns 20003 when haveManagedDomain
     * reports no managed domain and 20012 when the list is empty. getCGList is given a null name
     * here, where getCGDetails passes a specific group name in the same slot.
     */
    public JSONObject getCGList(APIRequest apiRequest) {
        logger.info("getCGList starts");
        JSONObject allSummary = new JSONObject();
        try {
            Object retObj = null;
            // A non-null result from preRequestCheck is already a complete response, so it is
            // returned as is. The false argument is what the read-only operations in this class
            // pass; every create, modify, delete and membership change passes true.
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, false)) != null) {
                return (JSONObject) retObj;
            }
            // The managed-domain test comes before the list query. With no managed domain the
            // caller gets 20003 even if group rows exist.
            if (CustomGroupAPIUtil.getInstance().haveManagedDomain()) {
                List<HashMap<String, Object>> cgList = CustomGroupAPIUtil.getInstance().getCGList(null);
                if (cgList.size() > 0) {
                    // org.json's put returns the same JSONObject, so the success message is built
                    // around an object that already holds cg_list. For example, two groups give
                    // {"cg_list":[{...},{...}]} wrapped by getCGSuccessMessage, while zero groups
                    // give code 20012 instead of an empty array.
                    allSummary = CustomGroupAPIUtil.getInstance()
                            .getCGSuccessMessage("Operation has been completed successfully", allSummary.put("cg_list", cgList));
                } else {
                    allSummary = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                }
            } else {
                allSummary = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20003", "No managed domain(s) available");
            }
        } catch (Exception e) {
            // Logs whatever was built before the failure, which is usually the still-empty object,
            // then the request and stack trace. The exception text is not passed to the response;
            // the client sees only the fixed 20001 message.
            logger.log(Level.SEVERE, allSummary.toString());
            logger.log(Level.SEVERE, "Exception while showing CGList summary:" + apiRequest, e);
            allSummary = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("getCGList ends");
        return allSummary;
    }

    /**
     * Returns one group's row from getCGList with a resources array of its members added. It gives
     * 20011 for a missing or empty group_name and 20015 when checkIfExist rejects the name. It
     * gives 20012 when the list lookup still finds no row, and 20019 when the group's domain is
     * "NA" or is not a managed domain.
     */
    public JSONObject getCGDetails(final APIRequest apiRequest) {
        logger.info("getCGDetails starts");
        JSONObject allSummary = new JSONObject();
        // The parameter map is read before the try block, so an exception from getParameterList
        // escapes the method instead of becoming 20001.
        final HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, false)) != null) {
                return (JSONObject) retObj;
            }
            if (CustomGroupAPIUtil.getInstance().haveManagedDomain()) {
                final String cgName = (String) paramaterList.get("group_name");
                if (cgName == null || cgName.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
                }
                // Existence is judged twice. checkIfExist decides 20015, and the list lookup below
                // can still come back empty and produce 20012.
                if (!CustomGroupUtil.getInstance().checkIfExist(cgName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup Name is not valid");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", cgName));
                }
                final List<HashMap<String, Object>> customGroupList = CustomGroupAPIUtil.getInstance().getCGList(cgName);
                if (customGroupList.size() < 1) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                }
                // Only the first row is used. The domain, the group id for the member query, the
                // group type and the response payload all come from it.
                final String domain = (String) customGroupList.get(0).get("domain_name");
                final Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
                // getManagedDomainInfo is called before the "NA" test, so it runs even for an "NA"
                // domain. Either an "NA" domain or an unmanaged one is answered with 20019.
                if (domain.equalsIgnoreCase("NA") || prop == null) {
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20019", "Dynamic custom groups are not supported currently");
                }
                // The cast unboxes directly, so domain Properties without IS_AD_DOMAIN throw a
                // NullPointerException and the request ends as 20001.
                final boolean isADDomain = (boolean) prop.get("IS_AD_DOMAIN");
                // The member query receives the negation of isADDomain as its second argument. The
                // rows come back as Hashtables, whose keys are rewritten in the loop below before
                // they go into the response.
                final List memeberData = CustomGroupingHandler.getAddedList((Long) customGroupList.get(0).get("group_id"), !isADDomain);
                // Maps the stored type text to 1 for "Computers" in any letter case and 2 for
                // anything else. These are the numbers createStaticCG assigns for the computers
                // and users types.
                final int groupType = ((String) customGroupList.get(0).get("group_type")).equalsIgnoreCase("Computers") ? 1 : 2;
                for (final Object member : memeberData) {
                    final Hashtable details = (Hashtable) member;
                    // Renames keys in place on the returned Hashtables. An AD user-group member
                    // {NAME:"user1", ID_RESOURCE:77, RESOURCE_ID:12} ends as {name:"user1",
                    // resource_id:77}. A computer-group member {NAME:"pc1", RESOURCE_ID:5} ends as
                    // {name:"pc1", resource_id:5}. Hashtable rejects null values, so a row lacking
                    // NAME or the chosen id key throws, and the request ends as 20001.
                    details.put("name", details.get("NAME"));
                    details.remove("NAME");
                    if (isADDomain && groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                        details.put("resource_id", details.get("ID_RESOURCE"));
                        details.remove("ID_RESOURCE");
                    } else {
                        details.put("resource_id", details.get("RESOURCE_ID"));
                    }
                    // RESOURCE_ID is removed in both branches. In the AD user case it has already
                    // been replaced by the ID_RESOURCE value, so each member keeps exactly one id
                    // under resource_id.
                    details.remove("RESOURCE_ID");
                }
                // The rewritten member list is attached to the same map that becomes the payload.
                // The response is therefore the group row plus its resources.
                customGroupList.get(0).put("resources", memeberData);
                allSummary = CustomGroupAPIUtil.getInstance().getCGSuccessMessage("Operation has been completed successfully", customGroupList.get(0));
            } else {
                allSummary = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20003", "No managed domain(s) available");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, allSummary.toString());
            logger.log(Level.SEVERE, "Exception while showing CG details ", e);
            allSummary = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("getCGDetails ends");
        return allSummary;
    }

    /**
     * Checks run in this order and stop at the first failure. Name: 20011 empty, 20024 over 100
     * characters, 20014 invalid characters, 20004 taken. Type: 20018 empty, 20023 unknown.
     * Description: 20025 too long, 20027 contains a quote. Domain: 20020 empty, 20005 unmanaged,
     * 20006 no managed computers. Resources: 20021 missing, 20007 unknown AD users, 20008 not in
     * the domain. Only then is the group added and the creation event logged.
     */
    public JSONObject createStaticCG(final APIRequest apiRequest) {
        logger.info("createStaticCG starts");
        JSONObject result = new JSONObject();
        final HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering createStaticCGAPI....");
            final CustomGroupDetails cgDetails = new CustomGroupDetails();
            cgDetails.groupName = (String) paramaterList.get("group_name");
            // The assignment inside the condition stores the trimmed name, so every later check
            // and the stored group use that form. A name made only of spaces counts as empty.
            // Short-circuit evaluation keeps trim() from running on null.
            if (cgDetails.groupName == null || (cgDetails.groupName = cgDetails.groupName.trim()).isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            }
            // Length is measured after trimming, so "  abc  " counts as 3 characters.
            if (cgDetails.groupName.length() > 100) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " exceed 100 characters.");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20024", "Group name cannot exceed 100 characters");
            }
            // Character validation runs before the existence lookup. A name with disallowed
            // characters is answered with 20014 even if a group of that name exists.
            if (!CustomGroupAPIUtil.getInstance().isValidCGName(cgDetails.groupName)) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " have special chars.");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20014", "! ~ $ ^ ( ) - _ + = { } [ ] . are the permissible special characters for a custom group name");
            }
            if (CustomGroupUtil.getInstance().checkIfExist(cgDetails.groupName, null, null)) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " already exist");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "Group name already exists");
            }
            // group_type is compared without trimming, so " computers" with a leading space does
            // not match and falls through to 20023.
            final String groupType = (String) paramaterList.get("group_type");
            if (groupType == null || groupType.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Type should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20018", "Group type should not be empty");
            }
            // Matching ignores case. "Computers", "COMPUTERS" and "computers" all give 1, any case
            // of "users" gives 2, and everything else returns 20023 with the supplied text echoed
            // in the message.
            if (groupType.equalsIgnoreCase("computers")) {
                cgDetails.groupType = 1;
            } else {
                if (!groupType.equalsIgnoreCase("users")) {
                    logger.log(Level.WARNING, "CustomGroup Type is not valid: " + groupType);
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20023", String.format("%s is an invalid group type. It should be either Computers or Users", groupType));
                }
                cgDetails.groupType = 2;
            }
            final String description = (String) paramaterList.get("description");
            // The description is optional. When present it is trimmed before both limits are
            // applied, so a blank value stores an empty description and a 251-character value with
            // surrounding spaces may still pass.
            if (description != null) {
                cgDetails.description = description.trim();
                if (cgDetails.description.length() > 250) {
                    logger.log(Level.WARNING, "CustomGroup Description" + description + " exceed 250 characters.");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20025", "Description should not exceed more than 250 characters");
                }
                // 34 is the character code of the double quote, the one character the error
                // message names as not allowed.
                if (cgDetails.description.indexOf(34) > -1) {
                    logger.log(Level.WARNING, "CustomGroup description contains special character \" ");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20027", "Special character: \" is not allowed in description");
                }
            }
            // The domain name is taken untrimmed and used as given for the managed-domain lookup,
            // the customer lookup, the AD lookups and the stored group.
            final String domain = (String) paramaterList.get("domain");
            if (domain == null || domain.isEmpty()) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20020", "Domain name should not be empty");
            }
            // A null from getManagedDomainInfo is the only sign of an unmanaged domain here. The
            // returned Properties also supply HAS_MANAGED_COMPUTERS and IS_AD_DOMAIN, which are
            // unboxed directly and so must be present.
            final Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
            if (prop == null) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
            }
            final boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
            if (!isDomainHasManagedComputers) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", domain));
            }
            final boolean isADDomain = (boolean) prop.get("IS_AD_DOMAIN");
            cgDetails.domainName = domain;
            // The customer id comes from the Resource row whose NAME equals the domain string. It
            // scopes the user resolution below, the stored group and the event entry.
            final Criteria crit = new Criteria(new Column("Resource", "NAME"), (Object) domain, QueryConstants.EQUAL, false);
            cgDetails.customerId = CustomerInfoUtil.getInstance().getCustomerIDForResource(crit);
            // A null from getResourceListFromJsonArray is the only form of "no resources" caught
            // here. A non-null empty array passes this check and is left to the resolution below
            // and the null-or-empty test after it.
            final String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
            if (resourceNames == null) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
            }
            Long[] resourceIds;
            // User groups resolve names in one of two ways. Outside MSP mode on an AD domain, each
            // name must be found in Active Directory and is mapped through its objectGUID, and any
            // miss fails the whole request. Otherwise the trimmed names go to addToResourceTable
            // for this domain and customer.
            if (cgDetails.groupType == CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                final String[] userEntryArray = resourceNames;
                if (!CustomerInfoUtil.getInstance().isMSP() && isADDomain) {
                    final List<String> adUserGUIDList = new ArrayList<String>();
                    final List<String> invalidAdUserList = new ArrayList<String>();
                    // Every name is looked up before deciding, so the error lists all unknown
                    // users at once. For example, ["user1","ghost","user2"] with "ghost" missing
                    // gives 20007 with invalid_users ["ghost"], and nothing is written.
                    for (final String anUserEntryArray : userEntryArray) {
                        final Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(domain, anUserEntryArray, 2, null);
                        if (resProps != null) {
                            adUserGUIDList.add((String) resProps.get("objectGUID"));
                        } else {
                            invalidAdUserList.add(anUserEntryArray);
                        }
                    }
                    if (invalidAdUserList.size() > 0) {
                        // put returns result itself, so the error response carries invalid_users
                        // alongside the code and message.
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20007", "User(s) not found in Active Directory", result.put("invalid_users", invalidAdUserList));
                    }
                    // At this point the GUID list holds one entry per requested name, since any
                    // miss returned above. getResourceIdFromGUID turns those GUIDs into resource
                    // ids for this customer and domain.
                    resourceIds = CustomGroupingHandler.getResourceIdFromGUID(adUserGUIDList, cgDetails.customerId, domain, 2);
                } else {
                    // userEntryArray refers to the same array as resourceNames, so trimming
                    // rewrites the parsed names in place. Only this path trims; the AD lookups
                    // above receive the names as sent.
                    for (int i = 0; i < userEntryArray.length; ++i) {
                        userEntryArray[i] = userEntryArray[i].trim();
                    }
                    resourceIds = CustomGroupingHandler.addToResourceTable(userEntryArray, domain, cgDetails.customerId);
                }
            } else {
                final String[] computerArr = resourceNames;
                // Computers must already exist as resources of this domain. Names are matched with
                // an IN criteria, and the rows found supply both the ids and the upper-cased names
                // used in the comparison below.
                final Criteria c = new Criteria(new Column("Resource", "NAME"), (Object) computerArr, QueryConstants.IN, false);
                final List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domain, 1, c);
                final List<Long> resourceIDs = new ArrayList<Long>();
                final List<String> availableResourceName = new ArrayList<String>();
                for (final Object computer : availableList) {
                    final HashMap computerDetails = (HashMap) computer;
                    resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                    availableResourceName.add(((String) computerDetails.get("NAME")).toUpperCase());
                }
                // The check passes only when the number of rows found equals the number of
                // requested names. Otherwise each requested name is upper-cased and compared with
                // the found names, so the report holds only names with no case-insensitive match.
                // For example, a request of ["pc1","PC2","pc9"] with rows PC1 and PC2 gives 2 ≠ 3,
                // so invalid_resources is ["pc9"] with code 20008.
                final int size = resourceIDs.size();
                if (size != computerArr.length) {
                    final List<String> invalidResources = new ArrayList<String>();
                    for (final String computer : computerArr) {
                        if (!availableResourceName.contains(computer.toUpperCase())) {
                            invalidResources.add(computer);
                        }
                    }
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result.put("invalid_resources", invalidResources));
                }
                // Copies the collected ids into an array of exactly that size. toArray fills it in
                // place because the lengths match, which is the form cgDetails.resourceIds holds.
                resourceIds = new Long[size];
                resourceIDs.toArray(resourceIds);
            }
            cgDetails.resourceIds = resourceIds;
            // Any path that produced no ids, such as an empty resources array or a user resolution
            // that returned null or nothing, ends here with 20008 before anything is written.
            if (cgDetails.resourceIds == null || cgDetails.resourceIds.length == 0) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName));
            }
            // A group created here is editable, tied to a real domain, not static-unique and not
            // criteria-based. createUniqueCG sets the same flags except that isStaticUniqueCG is
            // true.
            cgDetails.isEditable = true;
            cgDetails.isDummyDomain = false;
            cgDetails.isStaticUniqueCG = false;
            cgDetails.isCriteriaCG = false;
            // addGroup runs first, and the event is logged only after it returns. If addGroup
            // throws, no event is written and the caller gets 20001.
            CustomGroupFactory.getCGObject().addGroup(cgDetails);
            // The acting user comes from the request's username parameter. The event records the
            // group name and customer id with the creation message key.
            DCEventLogUtil.getInstance().addEvent(1201, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.created_successfuly", cgDetails.groupName, false, cgDetails.customerId);
            result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("'%s' has been created successfully", cgDetails.groupName));
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while create static CG", e);
            // This catch returns directly, so a failed create skips the "ends" log line. The other
            // methods assign the error and fall through to it.
            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("createStaticCG ends");
        return result;
    }

    /**
     * Updates a group whose GROUP_CATEGORY is 1, the category the error text calls static, keeping
     * its stored domain, type and customer. Optional new_group_name and description change those
     * values. resources is required, and its resolved ids are passed to updateGroup as the group's
     * resourceIds.
     */
    public JSONObject modifyStaticCG(APIRequest apiRequest) {
        logger.info("modifyStaticCG starts");
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering ModifyStaticCGCGAPI....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            // group_name is the existing name used to find the group; the name the group should
            // end up with comes from new_group_name.
            String oldCGName = (String) paramaterList.get("group_name");
            if (oldCGName == null || oldCGName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            } else {
                if (!CustomGroupUtil.getInstance().checkIfExist(oldCGName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup Name" + oldCGName + " doesm't exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", oldCGName));
                }
                // getCustomGroupDetails supplies the stored row. An empty map after checkIfExist
                // has succeeded is answered with 20012.
                HashMap<String, Object> cgData = CustomGroupAPIUtil.getInstance().getCustomGroupDetails(oldCGName);
                if (cgData.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup " + oldCGName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                } else {
                    // The cast unboxes, so the stored row must carry GROUP_CATEGORY as an Integer.
                    // Any category other than 1 gives 20016 with the group name.
                    int category = (int) cgData.get("GROUP_CATEGORY");
                    if (category != 1) {
                        logger.log(Level.WARNING, "This cg doesn't belonging to static group");
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20016", String.format("%s does not belong to static category", oldCGName));
                    } else {
                        // The group's own id is passed as text in resourceIdStr. IS_EDITABLE is
                        // copied from the stored row instead of being forced to true as on
                        // creation.
                        cgDetails.resourceIdStr = cgData.get("RESOURCE_ID") + "";
                        cgDetails.isEditable = (boolean) cgData.get("IS_EDITABLE");
                        cgDetails.isDummyDomain = false;
                        cgDetails.isStaticUniqueCG = false;
                        cgDetails.isCriteriaCG = false;
                        cgDetails.groupType = (int) cgData.get("GROUP_TYPE");
                        // Only the two known types pass. Any other stored type is answered with
                        // 20012, the same code as a missing group.
                        if (cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER && cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            logger.log(Level.WARNING, "Invalid CustomGroup group Type");
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                        }
                        // Domain, description and customer are copied from the stored row, so this
                        // call cannot move a group to another domain. The domain checks below
                        // re-test that stored domain against the current managed-domain state.
                        cgDetails.domainName = (String) cgData.get("DOMAIN_NETBIOS_NAME");
                        cgDetails.description = (String) cgData.get("GROUP_DESCRIPTION");
                        cgDetails.customerId = (Long) cgData.get("CUSTOMER_ID");
                        cgDetails.groupName = (String) paramaterList.get("new_group_name");
                        // There are three outcomes. A missing or blank new_group_name keeps the
                        // old name. A trimmed value equal to the old name skips all checks. A
                        // different value must be at most 100 characters, not already taken and
                        // accepted by isValidCGName. For example, old "Lab" and new " Lab " trims
                        // to "Lab" and is accepted without any lookup.
                        if (cgDetails.groupName != null && !(cgDetails.groupName = cgDetails.groupName.trim()).isEmpty()) {
                            if (!cgDetails.groupName.equals(oldCGName)) {
                                if (cgDetails.groupName.length() > 100) {
                                    logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " exceed 100 characters.");
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20024", "Group name cannot exceed 100 characters");
                                }
                                if (CustomGroupUtil.getInstance().checkIfExist(cgDetails.groupName, null, null)) {
                                    logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " already exist");
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "Group name already exists");
                                }
                                // Here a name with disallowed characters is answered with code
                                // 20004, the same code as a taken name.
                                if (!CustomGroupAPIUtil.getInstance().isValidCGName(cgDetails.groupName)) {
                                    logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " have special chars.");
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "! ~ $ ^ ( ) - _ + = { } [ ] . are the permissible special characters for a custom group name");
                                }
                            }
                        } else {
                            cgDetails.groupName = oldCGName;
                        }
                        // A supplied description replaces the stored one after trimming and must
                        // pass the same 250-character and double-quote rules as creation. Leaving
                        // it out keeps the stored description.
                        String description = (String) paramaterList.get("description");
                        if (description != null) {
                            cgDetails.description = description.trim();
                            if (cgDetails.description.length() > 250) {
                                logger.log(Level.WARNING, "CustomGroup Description" + description + " exceed 250 characters.");
                                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20025", "Description should not exceed more than 250 characters");
                            } else if (cgDetails.description.indexOf(34) > -1) {
                                logger.log(Level.WARNING, "CustomGroup description contains special character \" ");
                                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20027", "Special character: \" is not allowed in description");
                            }
                        }
                        // The domain is the stored one, so 20005 or 20006 here means the group's
                        // own domain is no longer managed or no longer has managed computers.
                        String domain = cgDetails.domainName;
                        Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
                        if (prop == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
                        }
                        boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
                        if (!isDomainHasManagedComputers) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", cgDetails.domainName));
                        }
                        boolean isADDomain = (boolean) prop.get("IS_AD_DOMAIN");
                        // Resources are resolved as in createStaticCG. User groups outside MSP
                        // mode on AD domains go through the AD GUID lookup, other user groups go
                        // through addToResourceTable, and computer groups use an IN query against
                        // the domain's resources.
                        String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
                        if (resourceNames == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
                        }
                        Long[] resourceIds;
                        if (cgDetails.groupType == CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            String[] userEntryArray = resourceNames;
                            if (!CustomerInfoUtil.getInstance().isMSP() && isADDomain) {
                                List<String> adUserGUIDList = new ArrayList<>();
                                List<String> invalidAdUserList = new ArrayList<>();
                                // Every name is looked up before deciding, so all unknown users
                                // are returned together under invalid_users.
                                for (String anUserEntryArray : userEntryArray) {
                                    Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(domain, anUserEntryArray, 2, null);
                                    if (resProps != null) {
                                        adUserGUIDList.add((String) resProps.get("objectGUID"));
                                    } else {
                                        invalidAdUserList.add(anUserEntryArray);
                                    }
                                }
                                if (invalidAdUserList.size() > 0) {
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20007", String.format("20008"), result.put("invalid_users", invalidAdUserList));
                                }
                                resourceIds = CustomGroupingHandler.getResourceIdFromGUID(adUserGUIDList, cgDetails.customerId, domain, 2);
                            } else {
                                for (int i = 0; i < userEntryArray.length; i++) {
                                    userEntryArray[i] = userEntryArray[i].trim();
                                }
                                resourceIds = CustomGroupingHandler.addToResourceTable(userEntryArray, domain, cgDetails.customerId);
                            }
                        } else {
                            String[] computerArr = resourceNames;
                            Criteria c = new Criteria(new Column("Resource", "NAME"), computerArr, QueryConstants.IN, false);
                            List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domain, 1, c);
                            List<Long> resourceIDs = new ArrayList<>();
                            List<String> availableResourceName = new ArrayList<>();
                            for (Object computer : availableList) {
                                HashMap computerDetails = (HashMap) computer;
                                resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                                availableResourceName.add(((String) computerDetails.get("NAME")).toUpperCase());
                            }
                            int size = resourceIDs.size();
                            // The row count must equal the request length. Otherwise the unmatched
                            // names, compared in upper case, are returned under invalid_resources
                            // with code 20008, and the group is left as it was.
                            if (size != computerArr.length) {
                                List<String> invalidResources = new ArrayList<>();
                                for (String computer : computerArr) {
                                    if (!availableResourceName.contains(computer.toUpperCase())) {
                                        invalidResources.add(computer);
                                    }
                                }
                                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result.put("invalid_resources", invalidResources));
                            }
                            resourceIds = new Long[size];
                            resourceIDs.toArray(resourceIds);
                        }
                        // updateGroup runs before the event entry, so a failed update logs no
                        // event. The success text and the event use the final name, which may be
                        // the new one.
                        cgDetails.resourceIds = resourceIds;
                        CustomGroupFactory.getCGObject().updateGroup(cgDetails);
                        DCEventLogUtil.getInstance().addEvent(1202, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.updated_successfully", cgDetails.groupName, false, cgDetails.customerId);
                        result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("'%s' has been updated successfully", cgDetails.groupName));
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while modifying static CG", e);
            // Any failure, including a missing or wrongly typed key in the stored row, ends here
            // as 20001.
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("modifyStaticCG ends");
        return result;
    }

    /**
     * Creates a computer group flagged static-unique, in which a computer may not already belong
     * to another unique group of the same domain. Besides the usual name, description, domain and
     * resource checks, every requested computer is tested against the members of the domain's
     * existing unique groups. There is no group_type parameter; the type is set to 1.
     */
    public JSONObject createUniqueCG(APIRequest apiRequest) {
        logger.info("createUniqueCG starts");
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering createStaticUniqueCGAPI....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            cgDetails.groupName = (String) paramaterList.get("group_name");
            if (cgDetails.groupName == null || (cgDetails.groupName = cgDetails.groupName.trim()).isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            }
            if (cgDetails.groupName.length() > 100) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " exceed 100 characters.");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20024", "Group name cannot exceed 100 characters");
            }
            if (!CustomGroupAPIUtil.getInstance().isValidCGName(cgDetails.groupName)) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " have special chars.");
                // In this method, disallowed characters are answered with 20004, the same code as
                // a taken name.
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "! ~ $ ^ ( ) - _ + = { } [ ] . are the permissible special characters for a custom group name");
            }
            if (CustomGroupUtil.getInstance().checkIfExist(cgDetails.groupName, null, null)) {
                logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " already exist");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "Group name already exists");
            }
            String description = (String) paramaterList.get("description");
            if (description != null) {
                cgDetails.description = description.trim();
                if (cgDetails.description.length() > 250) {
                    logger.log(Level.WARNING, "CustomGroup Description" + description + " exceed 250 characters.");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20025", "Description should not exceed more than 250 characters");
                } else if (cgDetails.description.indexOf(34) > -1) {
                    logger.log(Level.WARNING, "CustomGroup description contains special character \" ");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20027", "Special character: \" is not allowed in description");
                }
            }
            String domain = (String) paramaterList.get("domain");
            if (domain == null || domain.isEmpty()) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20020", "Domain name should not be empty");
            }
            Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
            if (prop == null) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
            }
            boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
            if (!isDomainHasManagedComputers) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", domain));
            }
            cgDetails.domainName = domain;
            // The customer lookup is the same as in createStaticCG: the Resource row named after
            // the domain.
            Criteria crit = new Criteria(new Column("Resource", "NAME"), domain, QueryConstants.EQUAL, false);
            cgDetails.customerId = CustomerInfoUtil.getInstance().getCustomerIDForResource(crit);
            // Only computer names are accepted here. The list goes straight into the IN criteria,
            // with no user path.
            String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
            if (resourceNames == null) {
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
            }
            String[] computerArr = resourceNames;
            Criteria c = new Criteria(new Column("Resource", "NAME"), computerArr, QueryConstants.IN, false);
            List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domain, 1, c);
            List<Long> resourceIDs = new ArrayList<>();
            List<String> availableResourceName = new ArrayList<>();
            // Collects the names of computers already in any unique group of this domain. They
            // pass through listToUpperCase before being compared with upper-cased names of the
            // found computers.
            Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), cgDetails.domainName, QueryConstants.EQUAL, false);
            List uniqueCGMember = CustomGroupingHandler.getUniqueGroupMemberName(domainCriteria);
            CustomGroupAPIUtil.getInstance().listToUpperCase(uniqueCGMember);
            List<String> alreadyPresentInAnotherGroup = new ArrayList<>();
            // Each found computer is either taken as a new member or set aside as already in
            // another unique group. Its upper-cased name is recorded either way for the
            // invalid-name report.
            for (Object computer : availableList) {
                HashMap computerDetails = (HashMap) computer;
                String computerName = (String) computerDetails.get("NAME");
                availableResourceName.add(computerName.toUpperCase());
                if (!uniqueCGMember.contains(computerName.toUpperCase())) {
                    resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                } else {
                    alreadyPresentInAnotherGroup.add(computerName);
                }
            }

            // size plus the set-aside count equals the number of rows found, so this tests whether
            // every requested name matched a domain resource. For example, a request of
            // ["A","B","C"] where A and B are found and B is already unique elsewhere gives 1 + 1
            // = 2 ≠ 3. The result is 20008 with invalid_resources ["C"] and
            // computers_in_another_group ["B"].
            int size = resourceIDs.size();
            if (computerArr.length != size + alreadyPresentInAnotherGroup.size()) {
                List<String> invalidResources = new ArrayList<>();
                for (String computer : computerArr) {
                    if (!availableResourceName.contains(computer.toUpperCase())) {
                        invalidResources.add(computer);
                    }
                }
                // When the counts differ, both lists go into result, so one response reports
                // unknown names and conflicting computers together.
                result.put("invalid_resources", invalidResources);
                if (alreadyPresentInAnotherGroup.size() > 0) {
                    result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                }
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result);
            } else {
                Long[] resourceIds = new Long[size];
                resourceIDs.toArray(resourceIds);
                // All names matched, but a single conflict still blocks creation. For example, if
                // A, B and C are all found and B is elsewhere, 2 + 1 = 3, giving code 20013 with
                // computers_in_another_group ["B"] and nothing written.
                if (alreadyPresentInAnotherGroup.size() > 0) {
                    result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20013", new String("Resource already exists in another custom group"), result);
                }
                cgDetails.resourceIds = resourceIds;
            }
            cgDetails.isEditable = true;
            cgDetails.isDummyDomain = false;
            cgDetails.isStaticUniqueCG = true;
            cgDetails.isCriteriaCG = false;
            // The type is fixed to 1, the value createStaticCG assigns for computers, since unique
            // groups are built only from computers.
            cgDetails.groupType = 1;
            // addGroup runs before the creation event, as in createStaticCG, so a failed add
            // leaves no event entry.
            CustomGroupFactory.getCGObject().addGroup(cgDetails);
            DCEventLogUtil.getInstance().addEvent(1201, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.created_successfuly", cgDetails.groupName, false, cgDetails.customerId);
            result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("'%s' has been created successfully", cgDetails.groupName));
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while create unique CG", e);
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("createUniqueCG ends");
        return result;
    }

    /**
     * Follows modifyStaticCG for groups of category 5, the category the error text calls static
     * unique, whose stored type is the computer type. The uniqueness test leaves out this group's
     * own memberships, so keeping current members does not count as a conflict.
     */
    public JSONObject modifyUniqueCG(APIRequest apiRequest) {
        logger.info("modifyUniqueCG starts");
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering ModifyuniqueCGCGAPI....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            String oldCGName = (String) paramaterList.get("group_name");
            if (oldCGName == null || oldCGName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name is not valid");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "20011");
            } else {
                // A name that fails checkIfExist is answered here with 20012 and the "No custom
                // groups found" text.
                if (!CustomGroupUtil.getInstance().checkIfExist(oldCGName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup Name is not valid");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                }
                HashMap<String, Object> cgData = CustomGroupAPIUtil.getInstance().getCustomGroupDetails(oldCGName);
                if (cgData.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup " + oldCGName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                } else {
                    int category = (int) cgData.get("GROUP_CATEGORY");
                    if (category != 5) {
                        logger.log(Level.WARNING, "CustomGroup Category is not valid");
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20017", String.format("%s does not belong to static unique category", oldCGName));
                    } else {
                        // The numeric id is kept in resourceId as well as the text form, because
                        // the conflict query below needs it to exclude this group.
                        cgDetails.resourceId = (Long) cgData.get("RESOURCE_ID");
                        cgDetails.resourceIdStr = cgDetails.resourceId + "";
                        cgDetails.isEditable = (boolean) cgData.get("IS_EDITABLE");
                        cgDetails.isDummyDomain = false;
                        cgDetails.isStaticUniqueCG = true;
                        cgDetails.isCriteriaCG = false;
                        cgDetails.groupType = (int) cgData.get("GROUP_TYPE");
                        // A category-5 group with any other stored type gets the same 20017 text
                        // as a wrong category.
                        if (cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                            logger.log(Level.WARNING, "Invalid CustomGroup group Type for unique group " + oldCGName);
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20017", String.format("%s does not belong to static unique category", oldCGName));
                        } else {
                            cgDetails.domainName = (String) cgData.get("DOMAIN_NETBIOS_NAME");
                            cgDetails.description = (String) cgData.get("GROUP_DESCRIPTION");
                            cgDetails.customerId = (Long) cgData.get("CUSTOMER_ID");
                            // new_group_name follows the same three outcomes as in modifyStaticCG:
                            // blank keeps the old name, an equal name skips checks, and a
                            // different name is checked for length, existing use and characters.
                            cgDetails.groupName = (String) paramaterList.get("new_group_name");
                            if (cgDetails.groupName != null && !(cgDetails.groupName = cgDetails.groupName.trim()).isEmpty()) {
                                if (!cgDetails.groupName.equals(oldCGName)) {
                                    if (cgDetails.groupName.length() > 100) {
                                        logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " exceed 100 characters.");
                                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20024", "Group name cannot exceed 100 characters");
                                    }
                                    if (CustomGroupUtil.getInstance().checkIfExist(cgDetails.groupName, null, null)) {
                                        logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " already exist");
                                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "Group name already exists");
                                    }
                                    if (!CustomGroupAPIUtil.getInstance().isValidCGName(cgDetails.groupName)) {
                                        logger.log(Level.WARNING, "CustomGroup Name" + cgDetails.groupName + " have special chars.");
                                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20004", "! ~ $ ^ ( ) - _ + = { } [ ] . are the permissible special characters for a custom group name");
                                    }
                                }
                            } else {
                                cgDetails.groupName = oldCGName;
                            }
                            String description = (String) paramaterList.get("description");
                            if (description != null) {
                                cgDetails.description = description.trim();
                                if (cgDetails.description.length() > 250) {
                                    logger.log(Level.WARNING, "CustomGroup Description" + description + " exceed 250 characters.");
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20025", "Description should not exceed more than 250 characters");
                                } else if (cgDetails.description.indexOf(34) > -1) {
                                    logger.log(Level.WARNING, "CustomGroup description contains special character \" ");
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20027", "Special character: \" is not allowed in description");
                                }
                            }
                            // The stored domain is re-checked against the current managed-domain
                            // state before any resources are resolved.
                            String domain = cgDetails.domainName;
                            Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(domain);
                            if (prop == null) {
                                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
                            } else {
                                boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
                                if (!isDomainHasManagedComputers) {
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", cgDetails.domainName));
                                } else {
                                    // resources is required. A null parse gives 20021 and the
                                    // group stays as it was.
                                    String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
                                    if (resourceNames == null) {
                                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
                                    } else {
                                        String[] computerArr = resourceNames;
                                        Criteria c = new Criteria(new Column("Resource", "NAME"), computerArr, QueryConstants.IN, false);
                                        List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(domain, 1, c);
                                        List<Long> resourceIDs = new ArrayList<>();
                                        List<String> availableResourceName = new ArrayList<>();
                                        // resourceNotInCG keeps only memberships in groups other
                                        // than this one, where GROUP_RESOURCE_ID is not this
                                        // group's id. For example, if group G holds PC1 and unique
                                        // group H holds PC2, re-saving G with ["PC1","PC2"] sets
                                        // PC2 aside as a conflict but accepts PC1.
                                        Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), cgDetails.domainName, QueryConstants.EQUAL, false);
                                        Criteria resourceNotInCG = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgDetails.resourceId, QueryConstants.NOT_EQUAL);
                                        List uniqueCGMember = CustomGroupingHandler.getUniqueGroupMemberName(domainCriteria, resourceNotInCG);
                                        CustomGroupAPIUtil.getInstance().listToUpperCase(uniqueCGMember);
                                        List<String> alreadyPresentInAnotherGroup = new ArrayList<>();
                                        for (Object computer : availableList) {
                                            HashMap computerDetails = (HashMap) computer;
                                            String computerName = (String) computerDetails.get("NAME");
                                            availableResourceName.add(computerName.toUpperCase());
                                            if (!uniqueCGMember.contains(computerName.toUpperCase())) {
                                                resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                                            } else {
                                                alreadyPresentInAnotherGroup.add(computerName);
                                            }
                                        }

                                        int size = resourceIDs.size();
                                        // Uses the same arithmetic as createUniqueCG. The counts
                                        // differ only when some requested name matched no domain
                                        // resource, and that case reports invalid_resources plus
                                        // any conflicts.
                                        if (computerArr.length != size + alreadyPresentInAnotherGroup.size()) {
                                            List<String> invalidResources = new ArrayList<>();
                                            for (String computer : computerArr) {
                                                if (!availableResourceName.contains(computer.toUpperCase())) {
                                                    invalidResources.add(computer);
                                                }
                                            }
                                            result.put("invalid_resources", invalidResources);
                                            if (alreadyPresentInAnotherGroup.size() > 0) {
                                                result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                                            }
                                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result);
                                        } else {
                                            Long[] resourceIds = new Long[size];
                                            resourceIDs.toArray(resourceIds);
                                            // A conflict with another unique group blocks the
                                            // update, and here it is reported under code 20008
                                            // with computers_in_another_group.
                                            if (alreadyPresentInAnotherGroup.size() > 0) {
                                                result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                                                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", "Resource already exists in another custom group", result);
                                            } else {
                                                // With no conflicts, the resolved ids become
                                                // cgDetails.resourceIds and updateGroup runs,
                                                // followed by the update event.
                                                cgDetails.resourceIds = resourceIds;
                                                CustomGroupFactory.getCGObject().updateGroup(cgDetails);
                                                DCEventLogUtil.getInstance().addEvent(1202, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.updated_successfully", cgDetails.groupName, false, cgDetails.customerId);
                                                result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("'%s' has been updated successfully", cgDetails.groupName));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while modify UniqueCG", e);
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("modifyUniqueCG ends");
        return result;
    }

    /**
     * Deletes one group by name if its category is 1, 5 or 2 and its stored type is one of the two
     * known types. Other categories or types are answered with 20012. Each call deletes exactly
     * one group.
     */
    public JSONObject deleteCG(APIRequest apiRequest) {
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering deleteCG....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            String cgName = (String) paramaterList.get("group_name");
            if (cgName == null || cgName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            } else {
                if (!CustomGroupUtil.getInstance().checkIfExist(cgName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exisit");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", cgName));
                }
                // The stored row supplies the group id and category. An empty map after
                // checkIfExist has succeeded is answered with 20012.
                HashMap<String, Object> cgData = CustomGroupAPIUtil.getInstance().getCustomGroupDetails(cgName);
                if (cgData.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exisit");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                } else {
                    // deleteGroup takes an array of group ids. This call passes a one-element
                    // array holding the group's own id.
                    cgDetails.resourceIds = new Long[1];
                    cgDetails.resourceIds[0] = (Long) cgData.get("RESOURCE_ID");
                    int category = (int) cgData.get("GROUP_CATEGORY");
                    // Category 2 is accepted here for deletion, while the membership methods
                    // reject it with 20019.
                    if (category == 1 || category == 5 || category == 2) {
                        cgDetails.groupType = (int) cgData.get("GROUP_TYPE");
                        if (cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER && cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            logger.log(Level.WARNING, "Invalid CustomGroup group Type:" + cgName);
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                        }
                        cgDetails.groupName = cgName;
                        // deleteGroup runs before the event and the success message. An exception
                        // from it skips both and gives 20001.
                        CustomGroupFactory.getCGObject().deleteGroup(cgDetails.resourceIds);
                        // Unlike the create and modify events, this entry is written without a
                        // customer id argument.
                        DCEventLogUtil.getInstance().addEvent(1203, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.deleted_successfully", cgDetails.groupName, false);
                        result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("'%s' has been deleted successfully", cgDetails.groupName));
                    } else {
                        logger.log(Level.WARNING, "CustomGroup Category is not valid");
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while deleting Custom Group", e);
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("deleteCG ends");
        return result;
    }

    /**
     * Adds named resources to an existing category-1 or static-unique group. Names already in the
     * group are dropped before resolution. The rest are resolved as on creation, with the
     * uniqueness check when the group is static-unique. addMembertoGroup then runs, and on success
     * other services are told through updateOtherServices. Category 2 gives 20019 and other
     * categories give 20012.
     */
    public JSONObject addMembersToCG(APIRequest apiRequest) {
        logger.info("addMembersToCG starts");
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering addMemebersToCg....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            String cgName = (String) paramaterList.get("group_name");
            if (cgName == null || cgName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            } else {
                if (!CustomGroupUtil.getInstance().checkIfExist(cgName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", cgName));
                }

                HashMap<String, Object> cgData = CustomGroupAPIUtil.getInstance().getCustomGroupDetails(cgName);
                if (cgData.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                } else {
                    // This is the group's own id. It is the target passed to addMembertoGroup and
                    // the id excluded from the uniqueness query.
                    cgDetails.resourceId = (Long) cgData.get("RESOURCE_ID");
                    cgDetails.isEditable = (boolean) cgData.get("IS_EDITABLE");
                    cgDetails.isDummyDomain = false;
                    int cgCategory = (int) cgData.get("GROUP_CATEGORY");
                    // Only category 1 and CUSTOM_GROUP_CTGY_STATIC_UNIQUE continue.
                    // isStaticUniqueCG records which one it is, which later decides whether the
                    // uniqueness check applies.
                    if (cgCategory == 1 || cgCategory == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE) {
                        cgDetails.isStaticUniqueCG = cgCategory == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE;
                        cgDetails.isCriteriaCG = false;
                        cgDetails.groupType = (int) cgData.get("GROUP_TYPE");
                        if (cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER && cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            logger.log(Level.WARNING, "Invalid CustomGroup group Type:" + cgName);
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                        }
                        cgDetails.domainName = (String) cgData.get("DOMAIN_NETBIOS_NAME");
                        cgDetails.description = (String) cgData.get("GROUP_DESCRIPTION");
                        cgDetails.customerId = (Long) cgData.get("CUSTOMER_ID");
                        cgDetails.groupName = cgName;
                        // The stored domain must be non-empty. A group without one stops here with
                        // 20020.
                        if (cgDetails.domainName == null || cgDetails.domainName.isEmpty()) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20020", "Domain name should not be empty");
                        }
                        Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(cgDetails.domainName);
                        if (prop == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
                        }
                        boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
                        if (!isDomainHasManagedComputers) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", cgDetails.domainName));
                        }
                        boolean isADDomain = (boolean) prop.get("IS_AD_DOMAIN");

                        String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
                        if (resourceNames == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
                        }
                        String[] resourceArray = resourceNames;
                        // Arrays.asList returns a fixed-size view, and removeAll on it throws
                        // UnsupportedOperationException once something matches. The names are
                        // therefore copied into a LinkedList first.
                        List<String> resourceList = new LinkedList<>(Arrays.asList(resourceArray));
                        // Current members are fetched with the group type as a third argument.
                        // Their NAME values are compared with the requested names by exact String
                        // equality.
                        List memeberData = CustomGroupingHandler.getAddedList(cgDetails.resourceId, !isADDomain, cgDetails.groupType);
                        List<String> alreadExistResource = new ArrayList<>();
                        for (Object member : memeberData) {
                            Hashtable details = (Hashtable) member;
                            String computerName = (String) details.get("NAME");
                            // For example, if the group holds "PC1" and the request is
                            // ["PC1","PC2"], then alreadExistResource is ["PC1"] and only "PC2"
                            // goes on to resolution.
                            if (resourceList.contains(computerName)) {
                                alreadExistResource.add(computerName);
                            }
                        }
                        if (alreadExistResource.size() > 0) {
                            resourceList.removeAll(alreadExistResource);
                        }
                        // The array is rebuilt from the filtered list, so resolution below sees
                        // only the remaining names. removeAll also drops every repeat of a matched
                        // name.
                        resourceArray = new String[resourceList.size()];
                        resourceList.toArray(resourceArray);
                        Long[] resourceIds;
                        if (cgDetails.groupType == CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            // User members resolve as in creation. Outside MSP mode on an AD
                            // domain every remaining name must be found in AD, or the request
                            // returns 20007 with invalid_users. Otherwise trimmed names go to
                            // addToResourceTable.
                            if (!CustomerInfoUtil.getInstance().isMSP() && isADDomain) {
                                List<String> adUserGUIDList = new ArrayList<>();
                                List<String> invalidAdUserList = new ArrayList<>();
                                for (String aResourceArray : resourceArray) {
                                    Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(cgDetails.domainName, aResourceArray, 2, null);
                                    if (resProps != null) {
                                        adUserGUIDList.add((String) resProps.get("objectGUID"));
                                    } else {
                                        invalidAdUserList.add(aResourceArray);
                                    }
                                }
                                if (invalidAdUserList.size() > 0) {
                                    result.put("invalid_users", invalidAdUserList);
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20007", String.format("20008"), result);
                                }
                                resourceIds = CustomGroupingHandler.getResourceIdFromGUID(adUserGUIDList, cgDetails.customerId, cgDetails.domainName, 2);
                            } else {
                                for (int i = 0; i < resourceArray.length; i++) {
                                    resourceArray[i] = resourceArray[i].trim();
                                }
                                resourceIds = CustomGroupingHandler.addToResourceTable(resourceArray, cgDetails.domainName, cgDetails.customerId);
                            }
                        } else {
                            // Computer names are matched against the group's domain with the same
                            // IN criteria as creation.
                            Criteria c = new Criteria(new Column("Resource", "NAME"), resourceArray, QueryConstants.IN, false);
                            List availableList = CustomGroupUtil.getInstance().getAvailabeListFromDB(cgDetails.domainName, 1, c);
                            List<Long> resourceIDs = new ArrayList<>();
                            List<String> availableResourceName = new ArrayList<>();
                            // For static-unique groups, the found, conflict and invalid logic
                            // matches modifyUniqueCG and excludes this group's own memberships.
                            // Any unknown name or any conflict gives 20008.
                            if (cgDetails.isStaticUniqueCG) {
                                Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), cgDetails.domainName, QueryConstants.EQUAL, false);
                                Criteria resourceNotInCG = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgDetails.resourceId, QueryConstants.NOT_EQUAL);
                                List uniqueCGMember = CustomGroupingHandler.getUniqueGroupMemberName(domainCriteria, resourceNotInCG);
                                CustomGroupAPIUtil.getInstance().listToUpperCase(uniqueCGMember);
                                List<String> alreadyPresentInAnotherGroup = new ArrayList<>();
                                for (Object computer : availableList) {
                                    HashMap computerDetails = (HashMap) computer;
                                    String computerName = (String) computerDetails.get("NAME");
                                    availableResourceName.add(computerName.toUpperCase());
                                    if (!uniqueCGMember.contains(computerName.toUpperCase())) {
                                        resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                                    } else {
                                        alreadyPresentInAnotherGroup.add(computerName);
                                    }
                                }

                                int size = resourceIDs.size();
                                if (resourceArray.length != size + alreadyPresentInAnotherGroup.size()) {
                                    List<String> invalidResources = new ArrayList<>();
                                    for (String computer : resourceArray) {
                                        if (!availableResourceName.contains(computer.toUpperCase())) {
                                            invalidResources.add(computer);
                                        }
                                    }
                                    result.put("invalid_resources", invalidResources);
                                    if (alreadyPresentInAnotherGroup.size() > 0) {
                                        result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                                    }
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result);
                                } else if (alreadyPresentInAnotherGroup.size() > 0) {
                                    result.put("computers_in_another_group", alreadyPresentInAnotherGroup);
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", "Resource already exists in another custom group", result);
                                } else {
                                    // Only the array is sized in this branch. It is filled by the
                                    // shared toArray call after both branches.
                                    resourceIds = new Long[size];
                                }
                            } else {
                                // For plain static groups there is no conflict test. Each found
                                // row is taken, and the invalid report lists requested names with
                                // no case-insensitive match.
                                for (Object computer : availableList) {
                                    HashMap computerDetails = (HashMap) computer;
                                    resourceIDs.add((Long) computerDetails.get("RESOURCE_ID"));
                                    availableResourceName.add(((String) computerDetails.get("NAME")).toUpperCase());
                                }
                                int size = resourceIDs.size();
                                if (size != resourceArray.length) {
                                    List<String> invalidResources = new ArrayList<>();
                                    for (String computer : resourceArray) {
                                        if (!availableResourceName.contains(computer.toUpperCase())) {
                                            invalidResources.add(computer);
                                        }
                                    }
                                    result.put("invalid_resources", invalidResources);
                                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20008", String.format("Resources do not belong to %s", cgDetails.domainName), result);
                                }
                                resourceIds = new Long[size];
                            }
                            // Fills whichever array was sized in the branch taken. Its length
                            // equals resourceIDs.size(), so toArray writes into it in place.
                            resourceIDs.toArray(resourceIds);
                        }
                        cgDetails.resourceIds = resourceIds;
                        // A false result from addMembertoGroup gives 20009 and logs the ids.
                        // updateOtherServices and the event run only when it returns true.
                        if (!CustomGroupFactory.getCGObject().addMembertoGroup(cgDetails.resourceId, cgDetails.resourceIds)) {
                            logger.log(Level.WARNING, "Unable to add member into Group" + cgDetails.groupName);
                            logger.log(Level.WARNING, "resources :" + Arrays.toString(cgDetails.resourceIds));
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20009", String.format("Unable to add resource(s) to %s", cgDetails.groupName));
                        } else {
                            // Properties carries the change to updateOtherServices.
                            // newResourceAdded marks an addition and newlyAddedResources holds the
                            // Long[] of added ids, which put accepts because Properties is a
                            // Hashtable of objects.
                            Properties cgProperties = new Properties();
                            cgProperties.put("newResourceAdded", true);
                            cgProperties.put("newlyAddedResources", cgDetails.resourceIds);
                            // Other services are notified after membership has been written and
                            // before the event. An exception here becomes 20001 even though the
                            // members were already added.
                            CustomGroupingHandler.updateOtherServices(cgDetails, cgProperties);
                            DCEventLogUtil.getInstance().addEvent(1202, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.updated_successfully", cgDetails.groupName, false);
                            result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("Resource(s) have been added to %s successfully", cgDetails.groupName));
                        }
                    } else if (cgCategory == 2) {
                        logger.log(Level.WARNING, "This cg don't belonging to static group or static unique");
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20019", "Dynamic custom groups are not supported currently");
                    } else {
                        logger.log(Level.WARNING, "CustomGroup Category is not valid " + cgName);
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while add Members To  Custom Group", e);
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("addMembersToCG ends");
        return result;
    }

    /**
     * Removes named members from a category-1 or static-unique group. Every requested name must
     * already be a member, compared through upper-cased keys; otherwise nothing is removed and
     * 20022 lists the names not found. On success updateOtherServices is told which ids were
     * removed.
     */
    public JSONObject removeMembersFromCG(APIRequest apiRequest) {
        logger.info("removeMembersFromCG starts");
        JSONObject result = new JSONObject();
        HashMap paramaterList = apiRequest.getParameterList();
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, true)) != null) {
                return (JSONObject) retObj;
            }
            logger.log(Level.INFO, "Entering removeMembersFromCG....");
            CustomGroupDetails cgDetails = new CustomGroupDetails();
            String cgName = (String) paramaterList.get("group_name");
            if (cgName == null || cgName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            } else {
                if (!CustomGroupUtil.getInstance().checkIfExist(cgName, null, null)) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exist");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", cgName));
                }
                HashMap<String, Object> cgData = CustomGroupAPIUtil.getInstance().getCustomGroupDetails(cgName);
                if (cgData.isEmpty()) {
                    logger.log(Level.WARNING, "CustomGroup " + cgName + " does not exisit");
                    return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                } else {
                    cgDetails.resourceId = (Long) cgData.get("RESOURCE_ID");
                    cgDetails.isEditable = (boolean) cgData.get("IS_EDITABLE");
                    cgDetails.isDummyDomain = false;
                    // The category gate matches addMembersToCG: categories 1 and static-unique
                    // continue, 2 gives 20019, and anything else gives 20012.
                    int cgCategory = (int) cgData.get("GROUP_CATEGORY");
                    if (cgCategory == 1 || cgCategory == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE) {
                        cgDetails.isStaticUniqueCG = cgCategory == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE;
                        cgDetails.groupType = (int) cgData.get("GROUP_TYPE");
                        if (cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER && cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                            logger.log(Level.WARNING, "Invalid CustomGroup group Type:" + cgName);
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                        }
                        cgDetails.isCriteriaCG = false;
                        cgDetails.domainName = (String) cgData.get("DOMAIN_NETBIOS_NAME");
                        cgDetails.description = (String) cgData.get("GROUP_DESCRIPTION");
                        cgDetails.customerId = (Long) cgData.get("CUSTOMER_ID");
                        cgDetails.groupName = cgName;
                        // The stored domain must be non-empty, managed and have managed computers,
                        // even though removal only touches existing members.
                        if (cgDetails.domainName == null || cgDetails.domainName.isEmpty()) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20020", "Domain name should not be empty");
                        }
                        Properties prop = SoMADUtil.getInstance().getManagedDomainInfo(cgDetails.domainName);
                        if (prop == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20005", "This domain is not a managed domain");
                        }
                        boolean isDomainHasManagedComputers = (boolean) prop.get("HAS_MANAGED_COMPUTERS");
                        if (!isDomainHasManagedComputers) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20006", String.format("No computers are available under %s", cgDetails.domainName));
                        }
                        boolean isADDomain = (boolean) prop.get("IS_AD_DOMAIN");
                        String[] resourceNames = CustomGroupAPIUtil.getInstance().getResourceListFromJsonArray(paramaterList.get("resources"));
                        if (resourceNames == null) {
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20021", "Resource(s) should not be empty");
                        }
                        String[] resourceArray = resourceNames;
                        // Arrays.asList keeps the list backed by resourceArray. The membership map
                        // below uses upper-case keys, so the names pass through listToUpperCase
                        // first.
                        List<String> resourceList = Arrays.asList(resourceArray);
                        CustomGroupAPIUtil.getInstance().listToUpperCase(resourceList);
                        // Current members come from the same query as in addMembersToCG, with the
                        // negated AD flag and the group type.
                        List memeberData = CustomGroupingHandler.getAddedList(cgDetails.resourceId, !isADDomain, cgDetails.groupType);

                        List<Long> removeResourceList = new ArrayList<>();
                        List<String> invalidResources = new ArrayList<>();

                        // Maps each upper-cased member name to the id used for removal:
                        // ID_RESOURCE for user groups on AD domains and RESOURCE_ID otherwise, the
                        // same choice getCGDetails makes for resource_id. Two members whose names
                        // match in upper case collapse to one entry, and the later one wins.
                        Map<String, Long> data = new HashMap<>();
                        for (Object member : memeberData) {
                            Hashtable details = (Hashtable) member;
                            if (isADDomain && cgDetails.groupType != CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                                data.put(((String) details.get("NAME")).toUpperCase(), (Long) details.get("ID_RESOURCE"));
                            } else {
                                data.put(((String) details.get("NAME")).toUpperCase(), (Long) details.get("RESOURCE_ID"));
                            }
                        }
                        // The removal is all or nothing. For example, with members {"PC1"→101,
                        // "PC2"→102} and a request of ["PC1","PC9"], PC9 is not a key, so
                        // invalid_resources is ["PC9"] with code 20022 and nothing is removed.
                        if (!data.keySet().containsAll(resourceList)) {
                            for (String name : resourceList) {
                                if (!data.containsKey(name)) {
                                    invalidResources.add(name);
                                }
                            }
                            result.put("invalid_resources", invalidResources);
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20022", String.format("Resources do not belong to %s", cgDetails.groupName), result);
                        }
                        // Every name is a key at this point, so this collects one id per requested
                        // name. A name given twice yields its id twice.
                        for (String name : resourceList) {
                            if (data.containsKey(name)) {
                                removeResourceList.add(data.get(name));
                            }
                        }
                        cgDetails.resourceIds = new Long[removeResourceList.size()];
                        removeResourceList.toArray(cgDetails.resourceIds);
                        // A false result from removeMemberfromGroup gives 20010 and logs the ids.
                        // The notification and the event run only when it returns true.
                        if (!CustomGroupFactory.getCGObject().removeMemberfromGroup(cgDetails.resourceId, cgDetails.resourceIds)) {
                            logger.log(Level.WARNING, "Unable to add member into Group" + cgDetails.groupName);
                            logger.log(Level.WARNING, "resources :" + Arrays.toString(cgDetails.resourceIds));
                            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20010", String.format("Unable to remove resource(s) from %s", cgDetails.groupName));
                        } else {
                            // updateOtherServices receives resourcesRemoved set to true and the
                            // removed ids under removedResources, mirroring the keys
                            // addMembersToCG sends for additions.
                            Properties cgProperties = new Properties();
                            cgProperties.put("resourcesRemoved", true);
                            cgProperties.put("removedResources", cgDetails.resourceIds);
                            CustomGroupingHandler.updateOtherServices(cgDetails, cgProperties);
                            DCEventLogUtil.getInstance().addEvent(1202, (String) paramaterList.get("username"), null, "desktopcentral.admin.customGroup.updated_successfully", cgDetails.groupName, false);
                            result = CustomGroupAPIUtil.getInstance().getCGSuccessMessage(String.format("Resource(s) have been removed from %s successfully", cgDetails.groupName));
                        }
                    } else if (cgCategory == 2) {
                        logger.log(Level.WARNING, "This cg don't belonging to static group or static unique");
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20019", "Dynamic custom groups are not supported currently");
                    } else {
                        logger.log(Level.WARNING, "CustomGroup Category is not valid " + cgName);
                        return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20012", "No custom groups found");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, result.toString());
            logger.log(Level.SEVERE, "Exception while remove members from Custom Group", e);
            result = CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        }
        logger.info("removeMembersFromCG ends");
        return result;
    }

    /**
     * Read-only. For an existing group, it asks SYMClientUtil, DCCoreUserHandler,
     * PatchDeclineHandler and SWPublishPkgHandler about the group's id. Each true answer becomes
     * one numbered sentence in the success message text. A missing name gives 20011 and an unknown
     * one gives 20015.
     */
    public JSONObject getCGDeleteImpact(APIRequest apiRequest) {
        try {
            Object retObj = null;
            if ((retObj = CustomGroupAPIUtil.getInstance().preRequestCheck(apiRequest, false)) != null) {
                return (JSONObject) retObj;
            }
            logger.info("getCGDeleteImpact starts");
            final HashMap paramaterList = apiRequest.getParameterList();
            final String cgName = (String) paramaterList.get("group_name");
            if (cgName == null || cgName.isEmpty()) {
                logger.log(Level.WARNING, "CustomGroup Name should not be empty");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20011", "Group name should not be empty");
            } else {
                if (CustomGroupUtil.getInstance().checkIfExist(cgName, null, null)) {
                    // The group's id is the group_id of the first row that getCGList returns for
                    // this name.
                    final List<HashMap<String, Object>> customGroupList = CustomGroupAPIUtil.getInstance().getCGList(cgName);
                    final Long resId = (Long) customGroupList.get(0).get("group_id");
                    final boolean isUsed = SYMClientUtil.isCustomGroupUsedCollection(resId);
                    final boolean isUserMapped = DCCoreUserHandler.cgIsManagedByUser(resId);
                    final boolean isgroupDeclined = PatchDeclineHandler.isCustomGroupDeclined(resId);
                    SWPublishPkgHandler.getInstance();
                    final boolean isgroupPublished = SWPublishPkgHandler.isCustomGroupPublished(resId);
                    final boolean isTestGroup = false;
                    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
                    patchConfigUtil.isTestGroup(resId);
                    StringBuffer response = new StringBuffer("");
                    // When every flag is false, the message is one sentence. Otherwise it is a
                    // header line followed by one numbered line per true flag, in the fixed order
                    // declined, used, user-mapped, published. For example, if only declined and
                    // published are true, the lines read "1. Patches declined..." and "2. The
                    // package(s)...".
                    if (!isUserMapped && !isUsed && !isgroupDeclined && !isgroupPublished && !isTestGroup) {
                        response = new StringBuffer("Deletion of this custom group will have no consequences.");
                    } else {
                        response.append("Deleting this custom group will have the following consequence(s):\n");
                        // counter starts at 1 and advances only after a line is written, so the
                        // numbers stay consecutive whichever flags are set.
                        int counter = 1;
                        if (isgroupDeclined) {
                            response.append(counter + ". Patches declined to this group will be revoked\n");
                            ++counter;
                        }
                        if (isUsed) {
                            response.append(counter + ". Configurations that are yet to be deployed will not be applied\n");
                            ++counter;
                        }
                        if (isUserMapped) {
                            response.append(counter + ". Computers under this group will no longer be managed by user(s) except for administrator\n");
                            ++counter;
                        }
                        if (isgroupPublished) {
                            response.append(counter + ". The package(s) published using this custom group will be revoked\n");
                            ++counter;
                        }
                        if (isTestGroup) {
                            response.append(counter + ". Test group(s) created using this custom group will be deleted");
                            ++counter;
                        }
                    }
                    // The consequence text, with its embedded newlines, is returned as the success
                    // message.
                    return CustomGroupAPIUtil.getInstance().getCGSuccessMessage(response.toString());
                }
                logger.log(Level.WARNING, "CustomGroup Name does not exist");
                return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20015", String.format("%s does not exist", cgName));
            }
        } catch (Exception e) {
            // Any failure in the lookups is logged and answered with 20001.
            logger.log(Level.SEVERE, "Error while check delete cg impact usage", e);
            return CustomGroupAPIUtil.getInstance().getCGErrorResponse("20001", "Unable to perform the operation currently");
        } finally {
            // The finally block logs "ends" on every exit, including the early returns. "starts"
            // is logged only after preRequestCheck passes.
            logger.info("getCGDeleteImpact ends");
        }
    }
}
