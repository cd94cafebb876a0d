/*
 * Scheduled task that refreshes SUSE repository auth tokens for each customer. It reads every
 * SuseProductKeys row and groups the product keys by customer. It then fetches tokens for each key
 * and records each key's validity: 1 when tokens came back, 0 when none did. Each customer's
 * SuseAuthTokens rows are brought in line with the fetched repo-to-token map: stale repos are
 * deleted, existing repos are updated, new repos are inserted, and a customer with no tokens at
 * all loses every row. Runs started with onKeySave set to "true" then launch LinuxOfflineMetaTask
 * asynchronously.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuseAuthtokenTask implements SchedulerExecutionInterface {

    private static Logger pmLogger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties taskProps) {
        Long customerID = null;
        String productKey = null;
        HashSet<String> productKeys;
        HashMap<Long, HashSet<String>> customerMap;
        Iterator iter;
        Row row;
        pmLogger.log(Level.INFO, "SUSE Authtoken task STARTS");
        try {
            /*
             * Collecting products with customerIDs
             */
            SelectQuery query = new SelectQueryImpl(Table.getTable("SuseProductKeys"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject suseDO = SyMUtil.getPersistence().get(query);
            // Maps each customer ID to its set of product keys; duplicate keys for one customer
            // collapse into one entry.
            customerMap = new HashMap<>();
            if (suseDO != null && !suseDO.isEmpty()) {
                iter = suseDO.getRows("SuseProductKeys");
                while (iter.hasNext()) {
                    row = (Row) iter.next();
                    customerID = (Long) row.get("CUSTOMER_ID");
                    productKey = (String) row.get("PRODUCT_KEY");
                    productKeys = customerMap.get(customerID);
                    if (productKeys == null) {
                        productKeys = new HashSet<>();
                    }
                    productKeys.add(productKey);
                    // Re-storing a set that is already in the map just puts back the same object;
                    // only the first put for a customer adds a new entry.
                    customerMap.put(customerID, productKeys);
                }
            }
            /*
             * Fetching authtokens and saving products with its status for each customer
             */
            for (Map.Entry<Long, HashSet<String>> suseEntry : customerMap.entrySet()) {
                customerID = suseEntry.getKey();
                productKeys = suseEntry.getValue();
                // Collects repo-name-to-token pairs from all of a customer's keys; when two keys
                // return the same repo name, whichever key is processed later wins, and HashSet
                // order is not fixed.
                HashMap<String, String> authTokens = new HashMap<>();
                for (String key : productKeys) {
                    HashMap<String, String> auth = LinuxPatchUtil.getInstance().fetchSUSEAuthtoken(key);
                    // A key that yields no tokens is marked invalid (0) and adds nothing to the
                    // map.
                    if (auth.isEmpty()) {
                        LinuxPatchUtil.getInstance().setSUSEKeyValidity(key, customerID, 0);
                        continue;
                    }
                    authTokens.putAll(auth);
                    LinuxPatchUtil.getInstance().setSUSEKeyValidity(key, customerID, 1);
                }
                pmLogger.log(Level.INFO, "Tokens fetched for customerID " + customerID + " is "+ authTokens.size());
                if (!(authTokens.isEmpty())) {
                    /*
                     * Deleting Old AuthTokens
                     */
                    Criteria custCriteria = new Criteria(Column.getColumn("SuseAuthTokens", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                    // Deletes this customer's rows whose repo name is absent from the fetched set.
                    // For example, with A, B and C stored and B, C and D fetched, A is deleted
                    // here, B and C are updated below, and D is inserted.
                    Criteria oldKeysCriteria = new Criteria(Column.getColumn("SuseAuthTokens", "REPO_NAME"), authTokens.keySet().toArray(), QueryConstants.NOT_IN, false);
                    DeleteQuery deleteQuery = new DeleteQueryImpl("SuseAuthTokens");
                    deleteQuery.setCriteria(custCriteria.and(oldKeysCriteria));
                    SyMUtil.getPersistence().delete(deleteQuery);
                    /*
                     * Inserting new keys for a Customer
                     */
                    DataObject custKeysDO = SyMUtil.getPersistence().get("SuseAuthTokens", custCriteria);
                    if (custKeysDO != null && !custKeysDO.isEmpty()) {
                        iter = custKeysDO.getRows("SuseAuthTokens");
                        while (iter.hasNext()) {
                            row = (Row) iter.next();
                            String url = (String) row.get("REPO_NAME");
                            if (authTokens.containsKey(url)) {
                                row.set("AUTH_TOKEN", authTokens.get(url));
                                // Removing each matched repo leaves only new repos in the map for
                                // the insert loop below.
                                authTokens.remove(url);
                                custKeysDO.updateRow(row);
                            }
                        }
                        if (!authTokens.isEmpty()) {
                            for (Map.Entry<String, String> authEntry : authTokens.entrySet()) {
                                String url = authEntry.getKey();
                                String authKey = authEntry.getValue();
                                Row tokenRow = new Row("SuseAuthTokens");
                                tokenRow.set("CUSTOMER_ID", customerID);
                                tokenRow.set("REPO_NAME", url);
                                tokenRow.set("AUTH_TOKEN", authKey);
                                custKeysDO.addRow(tokenRow);
                            }
                        }
                        // A single update call saves both the modified rows and the rows just
                        // added.
                        SyMUtil.getPersistence().update(custKeysDO);

                    } else {
                        // When the customer has no stored rows, a fresh data object is built and
                        // every fetched token is inserted.
                        custKeysDO = SyMUtil.getPersistence().constructDataObject();
                        for (Map.Entry<String, String> authEntry : authTokens.entrySet()) {
                            String url = authEntry.getKey();
                            String authKey = authEntry.getValue();
                            Row tokenRow = new Row("SuseAuthTokens");
                            tokenRow.set("CUSTOMER_ID", customerID);
                            tokenRow.set("REPO_NAME", url);
                            tokenRow.set("AUTH_TOKEN", authKey);
                            custKeysDO.addRow(tokenRow);
                        }
                        SyMUtil.getPersistence().add(custKeysDO);
                    }
                } else {
                    // When none of the customer's keys yielded tokens, every stored token for that
                    // customer is deleted. Customers with no SuseProductKeys rows are never
                    // visited, so their tokens are left untouched.
                    DeleteQuery deleteQuery = new DeleteQueryImpl("SuseAuthTokens");
                    deleteQuery.setCriteria(new Criteria(Column.getColumn("SuseAuthTokens", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                    SyMUtil.getPersistence().delete(deleteQuery);
                }
            }

            //  Invoke LinuxOfflineMetaTask
            if (taskProps.containsKey("onKeySave") && "true".equalsIgnoreCase((String) taskProps.get("onKeySave"))) {
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "LinuxOfflineMetaTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties userProps = new Properties();
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.LinuxOfflineMetaTask", taskInfoMap, userProps);
            }
        } catch (Exception ex) {
            // An exception stops processing of any customers not yet handled; the end message
            // below is still logged.
            pmLogger.log(Level.SEVERE, "Exception in SUSE Authtokens ", ex);
        }
        pmLogger.log(Level.INFO, "SUSE Authtoken task ENDS");
    }

}
