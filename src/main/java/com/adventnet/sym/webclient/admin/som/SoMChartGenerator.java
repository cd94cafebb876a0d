/*
 * Adds "no data" overlays and link rewrites to the SoM dashboard charts, on top of the JSON that
 * the parent generator builds. constructChartData takes the parent's chart JSON. Depending on the
 * inherited chartName, it queries policy settings, the managed-computer count or branch offices,
 * and may attach an HTML "noDataHandler" object. constructChartValues builds the label, value and
 * link rows only for the branch upgrade chart when the user lacks SOM_Write; every other case goes
 * to the parent. Both methods read the inherited chartName, and the second also fills the
 * inherited colourArray, so they rely on the parent having set that state first.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SoMChartGenerator extends ZohoChartJSONGeneratorImpl {

    private static Logger logger = Logger.getLogger(SoMChartGenerator.class.getName());

    /**
     * This method is used to construct the chart json object, adding no-data handlers where needed.
     *
     * @return JSONObject chart json object
     */
    @Override
    public JSONObject constructChartData() {
        logger.log(Level.FINE, "In SoMChartGenerator-constructChartData");
        // The parent builds the full chart JSON first; this method only ever adds a
        // "noDataHandler" key to it. Any exception inside the try is logged, and the parent's data
        // is still returned unchanged or partly extended.
        JSONObject chartData = super.constructChartData();
        try {
            // No Data Handling -- Policy Not enabled
            if (chartName.equalsIgnoreCase("somadstatus_summary")) {                
                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                // A null policyRow means the customer has no SoM policy relation at all, which is
                // enough on its own to show the configure prompt below.
                Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
                DataObject policyStatusDO = DataAccess.get("SoMAdSyncDetails", new Criteria(Column.getColumn("SoMAdSyncDetails", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
                Boolean isSomPolicyEnabled = Boolean.FALSE;
                if(policyStatusDO != null && !policyStatusDO.isEmpty()){
                    Row policyStatusRow = policyStatusDO.getFirstRow("SoMAdSyncDetails");
                    if (policyStatusRow != null) {
                        Boolean isAddEnbled = (Boolean) policyStatusRow.get("ADD_ENABLED");
                        Boolean isDelEnbled = (Boolean) policyStatusRow.get("DELETE_ENABLED");
                        // Both flags are unboxed, so a null in either column throws; the outer
                        // catch then returns the chart with no handler. For example, ADD_ENABLED
                        // false and DELETE_ENABLED true still counts as enabled.
                        isSomPolicyEnabled = isAddEnbled || isDelEnbled;
                    }
                } 
                // The prompt appears when the policy relation row is missing or when neither add
                // nor delete sync is enabled. It does not appear when no SoMAdSyncDetails row
                // exists but a policy row does, because isSomPolicyEnabled stays FALSE in that
                // case and the second test still triggers it.
                if (policyRow == null || !isSomPolicyEnabled) {
                    JSONObject noDataHandler = new JSONObject();
                    String configureSomPolicyMsg = I18N.getMsg("dc.som.zohoCharts.configureSoMPolicy", new Object[0]);
                    // The anchor is raised with z-index above the freezeLayer div, which blanks
                    // the chart area behind the message.
                    String configureSOMPolicy = "<a class='bluetxt' style='font-size:13;font-family:Open Sans;z-index:100;position:relative' href='/som.do?actionToCall=viewSyncSetting'>" + configureSomPolicyMsg + "</a>"
                        + "<div data-value='somadstatus_summary' style='width:679px;height:249px;margin-top:-101px;margin-left:-300px;"
                        + "background:#FFFFFF' class='freezeLayer'></div>";
                    Long loginId = null;
                    // This defaults to TRUE, so if the login or role lookup throws, the user still
                    // gets the clickable configure link rather than the plain-text message.
                    Boolean isAuthorized = Boolean.TRUE;
                    try {
                        loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); // Current User ID
                        // Either of the two write roles is enough to be offered the settings link.
                        isAuthorized = DMUserHandler.isUserInRole(loginId, "Common_Write") || DMUserHandler.isUserInRole(loginId, "CA_Write");
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception while getting the userId", e);
                    }
                    // Users without either role get the same overlay with a text message instead
                    // of a link to the sync settings page.
                    if (!isAuthorized) // Not authorized
                    {
                        configureSOMPolicy = "<div class='bodytext' style='font-size:13;font-family:Open Sans;z-index:100;position:relative'>" + I18N.getMsg("dc.som.zohoCharts.configureSoMPolicyUser", new Object[0])
                        + "</div><div data-value='lastcontact_agent_summary' style='width:679px;height:249px;margin-top:-101px;margin-left:-235px;"
                        + "background:#FFFFFF' class='freezeLayer'></div>";
                    }
                    noDataHandler.put("htmlEl", configureSOMPolicy);
                    noDataHandler.put("fontFamily", "Open Sans");
                    chartData.put("noDataHandler", noDataHandler);
                }
            }
            if (chartName.equalsIgnoreCase("lastcontact_agent_summary")) {
                // The handler is attached only when the count is non-zero. With zero managed
                // computers, the parent's chart data is returned as is.
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                if (managedCompCount != 0) {
                    JSONObject noDataHandler = new JSONObject();
                    String lastContactMsg = I18N.getMsg("dc.som.zohoCharts.agentsInContact", new Object[0]);
                    String configureSOMPolicy = "<div class='bodytext' style='font-size:13;font-family:Open Sans;z-index:100;position:relative'>" + lastContactMsg
                            + "</div>"
                            + "<div data-value='lastcontact_agent_summary' style='width:679px;height:249px;margin-tkop:-101px;margin-left:-235px;"
                            + "background:#FFFFFF' class='freezeLayer'></div>";
                    noDataHandler.put("htmlEl", configureSOMPolicy);
                    noDataHandler.put("fontFamily", "");
                    chartData.put("noDataHandler", noDataHandler);
                }
            }
            // No Data Handling -- DS Not Found
            if(chartName.equalsIgnoreCase("dsupgradation_summary")) {
                // A null login id skips the user restriction below, so the query then covers every
                // branch office without a master agent.
                Long loginId = DMUserHandler.getLoginId();
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                // Criteria matches branch offices with no master agent; for a user who does not
                // manage all computers it is further limited to branches reachable through that
                // user's resource mapping.
                Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), false, QueryConstants.EQUAL);
                // Users who manage all computers see every qualifying branch; other users have the
                // query narrowed through the joins that follow.
                if (loginId != null && !DMUserHandler.isUserManagingAllComputers(loginId)) {
                    // The inner joins keep only branches that have at least one member resource
                    // mapped to this login. A branch with no mapped members drops out, which can
                    // make the result empty.
                    selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                    selectQuery.addJoin(new Join("BranchMemberResourceRel", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    Criteria cLogin = new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL); //NO I18N
                    criteria = criteria.and(cLogin);
                }
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"));
                DataObject branchOfficeDo = SyMUtil.getPersistence().get(selectQuery);
                // The "distribution server not found" overlay is added only when the query returns
                // a non-null but empty result; a null result adds nothing.
                if(branchOfficeDo != null && branchOfficeDo.isEmpty()) {
                    JSONObject noDataHandler = new JSONObject();
                    String noDSAvailable = I18N.getMsg("dc.som.zohoCharts.distributionServerNotFound", new Object[0]);
                    String noDSAvailableElmt = "<div class='bodytext' style='font-size:13;font-family:Open Sans;z-index:100;position:relative'>" + noDSAvailable
                            + "</div>"
                            + "<div data-value='dsupgradation_summary' style='margin-top:-101px;margin-left:-270px;"
                            + "background:#FFFFFF' class='freezeLayer'></div>";
                    noDataHandler.put("htmlEl", noDSAvailableElmt);
                    noDataHandler.put("fontFamily", "");
                    chartData.put("noDataHandler", noDataHandler);
                }
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in SoMChartGenerator-constructChartData", e);

        }
        logger.log(Level.FINE, "Returning from SoMChartGenerator-constructChartData", chartData);
        return chartData;
    }

    /**
     * This method is used to get chart values(url,labels) for pie charts.
     *
     * @return chartDataArray
     */
    @Override
    public JSONArray constructChartValues() {
        logger.log(Level.FINE, "In ZohoChartJSONGeneratorImpl-constructChartValues");
        JSONArray chartValueArray = new JSONArray();
        try {
            // Graph entries come from the inherited producer, keyed by the same chartName and
            // request parameters the parent would use.
            LinkedList<GraphEntry> graphValues = graphDataProducer.getGraphColumnsWithValues(chartName, parameterMap);
            Long userID = SyMUtil.getInstance().getLoggedInUserID(); // current login id
            // Only the branch upgrade chart for users without SOM_Write takes the custom path;
            // every other chart or user delegates to the parent. The user id lookup happens for
            // all charts.
            if ((chartName.equalsIgnoreCase("dsupgradation_summary")) && !DMUserHandler.isUserInRole(userID, "SOM_Write")) {
                // Read-only users get links to the read-only branch list
                if (graphValues != null) {
                    // Each entry becomes a row of label, value and link. Its colour is appended to
                    // the inherited colourArray in the same order, so the colour at index i
                    // belongs to the row at index i.
                    for (GraphEntry graphEntry : graphValues) {
                        JSONArray data = new JSONArray();
                        data.add(graphEntry.getLabel());
                        data.add(graphEntry.getValue());
                        String url = graphEntry.getActionLink();
                        // Every occurrence is replaced, so a link like "x.do?m=showBranchList"
                        // becomes "x.do?m=showBranchListRead". A null action link throws here, and
                        // the catch below returns the rows built so far.
                        url = url.replace("showBranchList", "showBranchListRead");
                        data.add(url);
                        chartValueArray.add(data);
                        colourArray.add("#" + graphEntry.getColor());
                    }
                }
            } else {
                return super.constructChartValues();
            }
        } catch (Exception e) {
            // On failure, the rows already added to chartValueArray are still returned rather than
            // an empty array.
            logger.log(Level.SEVERE, "Exception in ZohoChartJSONGeneratorImpl-constructChartValues", e);
        }
        logger.log(Level.FINE, "End of ZohoChartJSONGeneratorImpl-constructChartValues", chartValueArray);
        return chartValueArray;
    }
}
