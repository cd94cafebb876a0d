/*
 * Supplies autocomplete suggestions of target member names for the configuration target picker.
 * getSuggestData unpacks a comma-separated params string into scope, browser type, customer,
 * config type, optional platform and custom-group names, then fetches candidate values through
 * ConfigurationUtil. It sorts them alphabetically, keeps those whose name starts with the last
 * comma-separated token of the search text, and returns each as a Properties with dataValue and
 * dataId both set to the name. Any exception is logged and null is returned.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TargetMembersSuggestionQuery implements SuggestQueryIfc {

    private static String className = TargetMembersSuggestionQuery.class.getName();
    private static Logger logger = Logger.getLogger(className);

    @Override
    public List getSuggestData(String searchString, String params) {
        try {
            // Expected layout, e.g. "dom1;branch,computer,1,xyz,2,g1,g2": scope, browser type,
            // customer ID, config type, platform ID, then custom-group names. Fewer than four
            // fields throws an index exception and the method returns null.
            String[] paransSet = params.split(",");
            String serverEnv = paransSet[0].trim();
            String selectType = paransSet[1].trim();
            String customerIdStr = paransSet[2].trim();
            String selectedConfigType = paransSet[3].trim();
            StringBuilder cgnameBuilder = new StringBuilder();
            // Custom-group names start at the sixth field and are rejoined with commas; the
            // trailing comma is cut off below, e.g. "g1,g2," becomes "g1,g2".
            for (int i = 5; i < paransSet.length; i++) {
                cgnameBuilder.append(paransSet[i].trim()).append(",");
            }
            String cgname = cgnameBuilder.toString();
            if (cgname != null) {
                int n = cgname.lastIndexOf(",");
                if (n != -1) {
                    cgname = cgname.substring(0, n);
                }
            }
            // Platform defaults to 1 when the params string has no fifth field.
            int platFormID = 1;
            if (paransSet.length > 4) {
                platFormID = Integer.parseInt(paransSet[4].trim());
            }
            Long customerId = Long.valueOf(customerIdStr);
            List valueList = new ArrayList();
            int filterConstant = 0;
            int browser = 0;
            String scopeType = "";
            String envValue = "";
            String envvalueClone = "";
            String envType = "";
            Hashtable browserConstants = ConfigurationUtil.getInstance().getBrowserConstants();
            // selectType must be a key in the browser constants whose value is a numeric string,
            // otherwise parsing throws and null is returned.
            browser = Integer.parseInt((String) browserConstants.get(selectType));
            boolean somDefined = SoMUtil.getInstance().isSoMDefined();
            Long branchId = null;
            ArrayList cgidList = new ArrayList();
            if (serverEnv != null && serverEnv.length() > 0) {
                // The scope field is semicolon-separated: value, type, then an optional customer
                // ID that overrides the third field, and an optional branch ID.
                String[] env = serverEnv.split(";");
                envValue = env[0].trim();
                if (env.length > 1) {
                    envType = env[1];
                    scopeType = envType;
                    // For a branch scope the label is kept in envvalueClone, and envValue is
                    // replaced by the domain name looked up from that label.
                    if (envType.contains("branch")) {
                        envvalueClone = envValue;
                        envValue = WANUtil.getInstance().getDomainNBNameFromBranchLabel(envValue);
                    }
                }
                if (env.length > 2) {
                    customerId = Long.valueOf(env[2]);
                }
                if (env.length > 3) {
                    branchId = Long.valueOf(env[3]);
                }
            }
            // When no branch ID was given, it is resolved from the saved branch label.
            if (branchId == null && envType.contains("branch")) {
                branchId = WANUtil.getInstance().getBranchIdFromBranchLabel(envvalueClone);
            }
            if (cgidList.isEmpty()) {
                ResourceBrowserAction resbro = new ResourceBrowserAction();
                // The custom-group IDs are resolved from the joined group names.
                cgidList = resbro.getCustomgroupID(cgname);
            }
            // Values are fetched only when SoM is defined and either the browser type is 12 or a
            // scope value is present; otherwise the list stays empty.
            if (((browser == 12) || !(envValue.equals(""))) && somDefined) {
                valueList = ConfigurationUtil.getInstance().getValueList(browser, envValue, customerId, branchId, selectedConfigType, platFormID, cgidList, DCCoreUserHandler.getLoginId());
            }
            ResourceBrowserAction res = new ResourceBrowserAction();
            valueList = res.getAlphabeticallySortedList(valueList);
            // Only the text after the last comma is matched, so "abc, de" searches for "de".
            int lastIndex = searchString.lastIndexOf(",");
            if (lastIndex != -1) {
                searchString = searchString.substring(lastIndex + 1, searchString.length()).trim();
            }
            valueList = (searchString != null && !searchString.equals("")) ? startsWithList(valueList, searchString) : valueList;
            Iterator dataItr = valueList.iterator();
            List dataList = new ArrayList();
            int i = 0;
            while (dataItr.hasNext()) {
                Properties dataProperty = new Properties();
                Hashtable dataHash = (Hashtable) dataItr.next();
                String dataValue = (String) dataHash.get("name");
                dataProperty.put("dataValue", dataValue);
                dataProperty.put("dataId", dataValue);
                dataList.add(dataProperty);
            }
            return dataList;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while taking Criteria Members list with search string : " + searchString + " and params : " + params, ex);
            return null;
        }

    }



    /**
     * Case-insensitive prefix filter on each Hashtable's "name", e.g. "lap" keeps "LAPTOP-1". An
     * empty criterion, or an exception such as a missing name, returns the input list unfiltered.
     */
    private List startsWithList(List groupList, String searchCriteria) {
        List tempDynamicGroupList = new ArrayList();
        String names = "";
        try {
            if (searchCriteria != null && !searchCriteria.equals("")) {
                for (int i = 0; i < groupList.size(); i++) {

                    names = (String) ((Hashtable) groupList.get(i)).get("name");
                    if (names.toLowerCase().startsWith(searchCriteria.toLowerCase())) {
                        tempDynamicGroupList.add(groupList.get(i));
                    }
                }
                groupList = tempDynamicGroupList;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in searchedList....", e);
        }
        return groupList;
    }


}
