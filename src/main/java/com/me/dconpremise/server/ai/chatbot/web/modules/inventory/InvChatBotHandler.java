/*
 * Routes inventory chatbot requests to the InvChatBotQueries and InvChatBotActions singletons.
 * onQuery picks a handler by exact table name and first calls a MEDCTrackerChatBotImpl counter
 * method. onAction picks a handler by the "actions" string inside the response's "answer" object.
 * Both methods pull "answer" out of the bot response before dispatching. An exception or an
 * unmatched name ends in the same neutral "beyond my abilities" message, tagged with the INV
 * module, action "unknown" and the QUERY or ACTION type.
 */
package com.me.dconpremise.server.ai.chatbot.web.modules.inventory;

import com.adventnet.sym.server.medc.MEDCTrackerChatBotImpl;
import com.me.dconpremise.server.ai.chatbot.framework.BotModule;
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

public class InvChatBotHandler implements BotModule {
    /**
     * Both methods log their caught exceptions here at SEVERE, with the stack trace, before
     * returning the fallback message.
     */
    private Logger logger = Logger.getLogger("ChatBotClientLogger");
    /**
     * Field-name keys such as "software_name" and "scan_status". They are protected static, so
     * code in the same package or in subclasses can read them without an instance.
     */
    static protected class Common {
        final static String PROHIBITED_SW = "prohibited_software";
        final static String SOFTWARE_NAME = "software_name";
        final static String HARDWARE_NAME = "hardware_name";
        final static String NUMBER_OF_LICENSE = "no_of_license";
        final static String ACCESS_TYPE = "sw_access_type";
        final static String SCAN_STATUS = "scan_status";
        final static String SW_TYPE = "sw_type";
        final static String HW_TYPE = "hw_type_description";
        final static String COMPLIANT_STATUS = "compliant_status";
    }

    /**
     * Table names that onQuery switches on. A String switch compares case-sensitively, so the
     * incoming name must match exactly, spaces included, e.g. "Managed License Computers".
     */
    static protected class QueryConstants {
        final static String COMPUTERS = "Computers";
        final static String SCAN_COMPUTERS = "Scan Computers";
        final static String SOFTWARE = "Software";
        final static String SOFTWARE_COMPUTERS = "Software Computers";
        final static String HARDWARE = "Hardware";
        final static String HARDWARE_COMPUTERS = "Hardware Computers";
        final static String MANAGED_LICENSE = "Managed License";
        final static String MANAGED_LICENSE_COMPUTERS = "Managed License Computers";
        final static String PROHIBITED_SOFTWARE = "Prohibited Software";
    }

    /**
     * Action phrases compared against answer.actions in onAction. The inventory scan case there
     * matches the literal "inventory scan" rather than a constant from this group.
     */
    protected static class ActionConstants {
        final static String ADD_LICENSE = "add license";
        final static String MOVE_ACCESS_TYPE = "move access type";
        final static String UNINSTALL_SOFTWARE = "uninstall software";
        final static String SCHEDULE_INV_SCAN = "scheduled inventory scan";
        final static String ADD_PROHIBITED_SW = "add prohibited software";
    }

    /**
     * Returns the query method's JSON for a known table. For an unknown table or any exception it
     * returns the neutral fallback message, so callers always get a non-null JSONObject from this
     * code path.
     */
    @Override
    public JSONObject onQuery(JSONObject chatBotResponse, String tableName, ModelMaintainer.QueryOperation operation, ArrayList<FilterModel.ApplicableFilter.FilterValue> applicableFilters, FilterModel.SearchFields searchFields, FilterModel.MandatoryFilter mandatoryFilter, APIRequest defaultRequest) {
        try {
            // getJSONObject throws when "answer" is absent; the catch then turns that into the
            // fallback reply instead of propagating it.
            JSONObject answer = chatBotResponse.getJSONObject("answer");
            // A null tableName makes the String switch throw NullPointerException, which the catch
            // below also absorbs. A name matching no case leaves the switch and reaches the
            // fallback.
            switch(tableName) {
                case QueryConstants.COMPUTERS -> {
                    // The counter call runs before the query. If it throws, the query is skipped
                    // and the fallback is returned, and the same holds for every case below.
                    MEDCTrackerChatBotImpl.addInvComputers();
                    return InvChatBotQueries.getInstance().onQueryComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.SCAN_COMPUTERS -> {
                    MEDCTrackerChatBotImpl.addScanComputers();
                    return InvChatBotQueries.getInstance().onQueryScanComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.SOFTWARE -> {
                    MEDCTrackerChatBotImpl.addSoftware();
                    return InvChatBotQueries.getInstance().onQuerySoftwares(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.SOFTWARE_COMPUTERS -> {
                    MEDCTrackerChatBotImpl.addSwComputers();
                    return InvChatBotQueries.getInstance().onQuerySoftwareComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.HARDWARE -> {
                    MEDCTrackerChatBotImpl.addHw();
                    return InvChatBotQueries.getInstance().onQueryHardware(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.HARDWARE_COMPUTERS -> {
                    MEDCTrackerChatBotImpl.addHwComputers();
                    return InvChatBotQueries.getInstance().onQueryHardwareComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.MANAGED_LICENSE -> {
                    MEDCTrackerChatBotImpl.addManagedLicense();
                    return InvChatBotQueries.getInstance().onQueryManagedLicense(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.MANAGED_LICENSE_COMPUTERS -> {
                    MEDCTrackerChatBotImpl.addManagedLicenseComputers();
                    return InvChatBotQueries.getInstance().onQueryMangedLicenseComputers(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                }
                case QueryConstants.PROHIBITED_SOFTWARE -> {
                    MEDCTrackerChatBotImpl.addProhibitedSw();
                    JSONObject object = InvChatBotQueries.getInstance().onQueryProhibitedSW(answer, operation, applicableFilters, searchFields, mandatoryFilter, defaultRequest);
                    return  object;
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE,"Error at Inventory onQuery ", e);
        }
        // Reached only after an exception or an unmatched table name, because every matching case
        // returns.
        BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
        // The ViewModel only gathers module, action and query type so they can be passed to
        // constructMessage. Here "unknown" marks that no table was handled.
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "unknown", ModelMaintainer.ActionType.QUERY.name());
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action,viewModel.queryType,response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
    }

    /**
     * Dispatches by answer.actions. Of the shown cases, only addLicense and inventoryScan receive
     * the answer alone. The other three also get the full chatBotResponse. missingArray and
     * apiRequest are passed through unchanged.
     */
    @Override
    public JSONObject onAction(JSONObject chatBotResponse, JSONArray missingArray, APIRequest apiRequest) {
        try {
            JSONObject answer = chatBotResponse.getJSONObject("answer");
            // getString throws when "actions" is missing. A null here cannot reach the switch, so
            // an absent action always ends in the fallback.
            String action = answer.getString("actions");
            // Classic switch, but each case returns, so no case falls through into the next. An
            // unmatched action exits to the fallback.
            switch (action) {
                case ActionConstants.ADD_LICENSE:
                    return InvChatBotActions.getInstance().addLicense(answer, missingArray, apiRequest);
                case "inventory scan":
                    return InvChatBotActions.getInstance().inventoryScan(answer, missingArray, apiRequest);
                case ActionConstants.MOVE_ACCESS_TYPE:
                    return InvChatBotActions.getInstance().moveAccessType(chatBotResponse, answer, missingArray, apiRequest);
                case ActionConstants.UNINSTALL_SOFTWARE:
                    return InvChatBotActions.getInstance().uninstallSoftware(chatBotResponse, answer, missingArray, apiRequest);
                case ActionConstants.ADD_PROHIBITED_SW:
                    JSONObject object = InvChatBotActions.getInstance().addProhibitedSw(chatBotResponse, answer, missingArray, apiRequest);
                    return object;
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE,"Error at Inventory onAction ", e);
        }
        BotResponse response = new BotResponse("That is beyond my abilities at the moment. I'll try to improve");
        // Same fallback as onQuery, except the query type is ACTION, so the client can tell which
        // entry point failed.
        FilterModel.ViewModel viewModel = new FilterModel.ViewModel(ModelMaintainer.Module.INV.dcModuleName, "unknown", ModelMaintainer.ActionType.ACTION.name());
        return ViewModelConstructorUtil.constructMessage(viewModel.module,viewModel.action,viewModel.queryType,response.getResponse(), ViewModelConstructorUtil.MessageType.NEUTRAL);
    }
}
