/*
 * Answers inventory questions from the chatbot by turning a query operation and its filters into
 * calls on ChatBotAPIQueryUtil against inventory endpoints, then wrapping the data in a reply
 * through ViewModelConstructorUtil. Each package-visible query method follows the same path: build
 * an EndPoint and a ViewModel, branch on the operation, fetch a count or a list, reshape it, and
 * return the built JSONObject. Three query methods also answer SUMMARY by delegating to a private
 * summary helper, which reads one section of the "allsummary" response and turns it into a graph.
 * Any exception is logged and the caller receives an empty JSONObject instead.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.inventory;

import com.me.dconpremise.server.ai.chatbot.web.common.ChatBotAPIQueryUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.FilterModel;
import com.me.dconpremise.server.ai.chatbot.web.common.ModelMaintainer;
import com.me.dconpremise.server.ai.chatbot.web.common.ViewModelConstructorUtil;
import com.me.dconpremise.server.ai.chatbot.web.common.response.BotResponse;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless query handler: apart from the logger, no field holds per-request data, so one shared
 * instance serves every call.
 */
public class InvChatBotQueries {
    /**
     * Every method logs failures at SEVERE to this named logger and then returns an empty
     * JSONObject rather than rethrowing.
     */
    private Logger logger = Logger.getLogger("ChatBotClientLogger");
    /**
     * Holds the lazily created shared instance returned by getInstance.
     */
    private static InvChatBotQueries instance;
    /**
     * Returns the shared instance, creating it on the first call; later calls return that same
     * object.
     */
    public static InvChatBotQueries getInstance()
    {
        // The check and the assignment are not synchronized, so the null test is what decides
        // whether a new instance is made.
        if (instance == null){

            instance = new InvChatBotQueries();
        }
        return instance;
    }

    /**
     * Answers COUNT with the number of records from inventory/scancomputers and LIST with name and
     * OS pairs; any other operation falls out of the switch and returns the empty result.
     */
    JSONObject onQueryComputers(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        // Returned unchanged when the operation is not handled or when anything inside the try
        // throws, so callers should treat an empty object as "no answer".
        JSONObject result = new JSONObject();
        // Uses the same inventory/scancomputers endpoint as onQueryScanComputers; only the view
        // title and the columns shown differ.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "scancomputers");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Computers", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            // Only COUNT and LIST have cases here; SUMMARY or any other value reaches the final
            // return with an empty object.
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    // The count is passed along as returned; a count of zero still yields a normal
                    // count message, not the empty result.
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the number of computers").getResponse(), count);
                case LIST:
                    // Fetches the raw records with the same filters as the count, so COUNT and
                    // LIST answer over the same filtered set.
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    JSONArray array = new JSONArray();
                    // Column headers are listed in the same order as the keys given to getKeyValue
                    // below: "Computer Name" for resource_name, then "OS" for os_name.
                    array.put("Computer Name");
                    array.put("OS");
                    return ViewModelConstructorUtil.constructMessageWithListColumns(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's what I found").getResponse(), ChatBotAPIQueryUtil.getInstance().getKeyValue(option,"resource_name", "os_name"), array);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        // Reached only on failure or an unhandled operation.
        return result;
    }

    /**
     * Answers questions about inventory scan state: COUNT gives a count, LIST gives computer names
     * with a readable scan status plus a summary graph, and SUMMARY gives only the graph.
     */
    JSONObject onQueryScanComputers(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "scancomputers");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Scan Computers", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT:
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's what I found").getResponse(), count);
                case LIST :
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    JSONArray array = new JSONArray();
                    array.put("Computer Name");
                    array.put("Scan Status");
                    // Each element is expected to be an object carrying a "value" entry taken from
                    // scan_status; the loop below rewrites that entry in place, so the same array
                    // goes into the reply without copying.
                    JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "resource_name", "scan_status");
                    // If an element is not an object, optJSONObject yields null and the next line
                    // throws; the catch then discards the whole answer and the empty result is
                    // returned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // getString throws when "value" is absent, which also aborts the list and
                        // ends in the empty result.
                        String value = object.getString("value");
                        // Status codes arrive as strings, so matching is on text: for example a
                        // value of "2" becomes "Success", while "3" or "" falls to the default and
                        // shows "--".
                        switch (value) {
                            case "-1":
                                object.put("value", "Not Done");
                                break;
                            case "0":
                                object.put("value", "Failed");
                                break;
                            case "1":
                                object.put("value", "In Progress");
                                break;
                            case "2":
                                object.put("value", "Success");
                                break;
                            default:
                                object.put("value", "--");
                                break;
                        }
                    }
                    // Builds the list reply together with the scan summary graph; the summary
                    // makes its own request, and if that request fails the helper returns an empty
                    // object, so the list is still sent with an empty graph part.
                    return ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's what I found").getResponse(), getInvScanSystemsSummary(defaultRequest), jsonArray, array);
                case SUMMARY:
                    // SUMMARY skips the list request entirely and returns only the graph built by
                    // the helper.
                    return getInvScanSystemsSummary(defaultRequest);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }

    /**
     * Builds the scan summary graph from the audit_summary section of inventory/allsummary;
     * returns an empty object on any failure, never throws.
     */
    private JSONObject getInvScanSystemsSummary(APIRequest defaultRequest)
    {
        JSONObject result = new JSONObject();
        // All three summary helpers use this same allsummary endpoint and differ only in which
        // section they read.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "allsummary");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Scan Computers", ModelMaintainer.ActionType.QUERY.name());
        try{
            // One request per call; callers that use both LIST and SUMMARY paths in one answer do
            // not share this result.
            JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
            // getJSONObject throws when audit_summary is missing, and getInt below throws when a
            // key is absent or not numeric; both end in the catch and the empty result.
            JSONObject patchSummary = summary.getJSONObject("audit_summary");
            ArrayList<String> titles = new ArrayList<>();
            titles.add("Scan Success");
            titles.add("Scan Failed");
            titles.add("Not Scanned");
            // Values are added in the same order as the titles above, so index 0 pairs "Scan
            // Success" with scan_success, index 1 "Scan Failed" with scan_failed, and index 2 "Not
            // Scanned" with not_scanned; reordering one list without the other mislabels the
            // graph.
            ArrayList<Integer> values = new ArrayList<>();
            values.add(patchSummary.getInt("scan_success"));
            values.add(patchSummary.getInt("scan_failed"));
            values.add(patchSummary.getInt("not_scanned"));
            BotResponse response = new BotResponse("Here's the summary of computers scanned");
            return ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on getInvScanSystemsSummary", e);
        }
        // Empty object signals that no summary could be built; the LIST path passes it on as is.
        return result;
    }

    /**
     * Answers software questions: COUNT gives a count, LIST gives software names with a readable
     * type plus the software summary graph, and SUMMARY gives only the graph.
     */
    JSONObject onQuerySoftwares(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "software");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Software", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the count").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    JSONArray array = new JSONArray();
                    array.put("Software Name");
                    array.put("Software Type");
                    // Pairs software_name with sw_type; the type value is then replaced in place
                    // with a label before the reply is built.
                    JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "software_name", "sw_type");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String value = object.getString("value");
                        // Mapping of type codes: "1" becomes "Commercial", "2" "Non Commercial",
                        // "0" "Unidentified"; for example "5" shows as "--".
                        switch (value) {
                            case "1":
                                object.put("value", "Commercial");
                                break;
                            case "2":
                                object.put("value", "Non Commercial");
                                break;
                            case "0":
                                object.put("value", "Unidentified");
                                break;
                            default:
                                object.put("value", "--");
                                break;
                        }
                    }
                    // Same pattern as the scan list: the list and the graph come from two separate
                    // requests, and a failed summary still leaves the list in the reply.
                    return ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("The softwares you asked for").getResponse(), getInvSoftwareSummary(defaultRequest), jsonArray, array);
                case SUMMARY:
                    // Returns the graph only, with no list request made.
                    return getInvSoftwareSummary(defaultRequest);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }

    /**
     * Builds the software graph from the software_summary section; any missing section or key ends
     * in the catch and an empty object.
     */
    private JSONObject getInvSoftwareSummary(APIRequest defaultRequest)
    {
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "allsummary");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Software", ModelMaintainer.ActionType.QUERY.name());
        try{
            JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
            // Each key read below must be present and numeric, since getInt throws otherwise.
            JSONObject patchSummary = summary.getJSONObject("software_summary");
            ArrayList<String> titles = new ArrayList<>();
            titles.add("Commercial Software");
            titles.add("Non Commercial Software");
            titles.add("Prohibited Software");
            // Index order of values matches the titles: commercial, non commercial, then
            // prohibited software counts.
            ArrayList<Integer> values = new ArrayList<>();
            values.add(patchSummary.getInt("commercial_software"));
            values.add(patchSummary.getInt("non_commercial_software"));
            values.add(patchSummary.getInt("prohibited_software"));
            BotResponse response = new BotResponse("Here's the summary of managed software");
            return ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on getInvSoftwareSummary", e);
        }
        return result;
    }

    /**
     * Answers COUNT and LIST for inventory/computers with the "swid" third part; LIST returns only
     * the resource_name of each record as a single-column list.
     */
    JSONObject onQuerySoftwareComputers(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        // The three-part endpoint is shared in shape with the hardware and license computer
        // queries, which differ only in this third value.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "computers", "swid");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Software Computers", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("The computers count is").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    // getList extracts just resource_name, so unlike the keyed lists there is no
                    // header array and no value mapping here.
                    return ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("The computers you asked for").getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option,"resource_name"));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQuerySoftwareComputers", e);
        }
        return result;
    }

    /**
     * Answers COUNT with a hardware count and LIST with hardware name and type description pairs;
     * there is no SUMMARY case, so SUMMARY returns the empty result.
     */
    JSONObject onQueryHardware(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "hardware");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Hardware", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("The hardwares count is").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    JSONArray array = new JSONArray();
                    array.put("Harware Name");
                    array.put("Hardware Type");
                    // hw_type_description is shown as delivered, with no code-to-label mapping as
                    // in the software and scan lists.
                    return ViewModelConstructorUtil.constructMessageWithListColumns(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the list of hardware you asked for").getResponse(), ChatBotAPIQueryUtil.getInstance().getKeyValue(option,"hardware_name", "hw_type_description"), array);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }
    
    /**
     * Same flow as onQuerySoftwareComputers but with the "hwid" endpoint part; LIST returns
     * resource_name values only.
     */
    JSONObject onQueryHardwareComputers(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        // Only this third part separates the endpoint from the software and license computer
        // queries.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "computers", "hwid");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Hardware Computers", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the count").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    // No header array is passed because the list carries a single field.
                    return ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the list of computers you asked for").getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option,"resource_name"));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }

    /**
     * Answers license questions: COUNT gives a license count, LIST gives software names with a
     * compliance label plus the license summary graph, and SUMMARY gives only the graph.
     */
    JSONObject onQueryManagedLicense(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "licensesoftware");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Managed License", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the total license count").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    JSONArray array = new JSONArray();
                    array.put("Software Name");
                    array.put("License Type");
                    // Pairs software_name with compliant_status; the status is relabelled in place
                    // by the loop below.
                    JSONArray jsonArray = ChatBotAPIQueryUtil.getInstance().getKeyValue(option, "software_name", "compliant_status");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String value = object.getString("value");
                        // Codes "0" to "3" map to Under Licensed, Over Licensed, In Compliance and
                        // Expired; "--", "-1" and any other text all end up as "Not Available", so
                        // for example "4" and "-1" look the same to the user.
                        switch (value) {
                            case "0":
                                object.put("value", "Under Licensed");
                                break;
                            case "1":
                                object.put("value", "Over Licensed");
                                break;
                            case "2":
                                object.put("value", "In Compliance");
                                break;
                            case "3":
                                object.put("value", "Expired");
                                break;
                            case "--":
                                object.put("value", "Not Available");
                                break;
                            case "-1":
                                object.put("value", "Not Available");
                                break;
                            default:
                                object.put("value", "Not Available");
                                break;
                        }
                    }
                    // The list and the license graph come from separate requests; a failed summary
                    // leaves an empty graph part but keeps the list.
                    return ViewModelConstructorUtil.constructMessageWithListColumnsGraphs(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here is the details on managed licenses").getResponse(), getManagedLicenseSummary(defaultRequest), jsonArray, array);
                case SUMMARY:
                    return getManagedLicenseSummary(defaultRequest);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }
    /**
     * Builds the compliance graph from the software_compliance_summary section; returns an empty
     * object if the section or any key is missing.
     */
    private JSONObject getManagedLicenseSummary(APIRequest defaultRequest)
    {
        JSONObject result = new JSONObject();
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "allsummary");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Managed License", ModelMaintainer.ActionType.QUERY.name());
        try {
            JSONObject summary = ChatBotAPIQueryUtil.getInstance().getSummary(endPoint, defaultRequest);
            // This helper reads four counts where the other two summaries read three.
            JSONObject patchSummary = summary.getJSONObject("software_compliance_summary");
            ArrayList<String> titles = new ArrayList<>();
            titles.add("In Compliance");
            titles.add("Over Licensed");
            titles.add("Under Licensed");
            titles.add("Expired Licensed");
            // Values follow the titles by index: in compliance, over licensed, under licensed,
            // then expired; note the title order differs from the code order used in the LIST
            // mapping above.
            ArrayList<Integer> values = new ArrayList<>();
            values.add(patchSummary.getInt("license_in_compliance"));
            values.add(patchSummary.getInt("over_licensed"));
            values.add(patchSummary.getInt("under_licensed"));
            values.add(patchSummary.getInt("expired_license"));
            BotResponse response = new BotResponse("Here's the managed license summary");
            return ViewModelConstructorUtil.constructMessageWithGraph(viewModel.module, viewModel.action, viewModel.queryType, response.getResponse(), titles, values);
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error on getManagedLicenseSummary", e);
        }
        return result;

    }

    /**
     * Answers COUNT and LIST for inventory/computers with the "licswid" endpoint part; LIST
     * returns resource_name values only, and other operations return the empty result.
     */
    JSONObject onQueryMangedLicenseComputers(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        // Endpoint differs from the other computer lookups only in this third part.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "computers", "licswid");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Managed License Computers", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the count").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the list of computers").getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option,"resource_name"));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        return result;
    }

    /**
     * Answers COUNT and LIST for inventory/prohibitedsw; LIST returns only software_name values,
     * and SUMMARY is not handled here.
     */
    JSONObject onQueryProhibitedSW(JSONObject answers, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest){
        JSONObject result = new JSONObject();
        // Prohibited software also appears as a count in the software summary graph, but this
        // method reads its own endpoint instead.
        FilterModel.EndPoint endPoint = new FilterModel.EndPoint("inventory", "prohibitedsw");
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "Prohibited Software", ModelMaintainer.ActionType.QUERY.name());
        try
        {
            ChatBotAPIQueryUtil info = ChatBotAPIQueryUtil.getInstance();
            switch (operation) {
                case COUNT :
                    long count = info.getCount(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return ViewModelConstructorUtil.constructMessageWithCount(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's the count").getResponse(), count);
                case LIST:
                    JSONArray option = info.getJSONArray(endPoint, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    // Single-field list built from software_name, so no column headers or value
                    // mapping are applied.
                    return ViewModelConstructorUtil.constructMessageWithList(viewModel.module, viewModel.action, viewModel.queryType, new BotResponse("Here's what I found!").getResponse(), ChatBotAPIQueryUtil.getInstance().getList(option,"software_name"));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error on onQueryComputers", e);
        }
        // Empty object for unhandled operations or any failure, matching every other query method
        // in this class.
        return result;
    }
}
