/*
 * Turns `{"type": ..., "value": ...}` fragments of a parsed chatbot query into request parameter
 * names and values for the service layer. MandatoryFilter resolves a named patch, software or
 * hardware item to a numeric id through ChatBotCommonUtil. SearchFields maps a search type to a
 * parameter name and keeps the raw text. ApplicableFilter maps a display label to its id for
 * fixed-choice filters, or passes free text through for open ones. EndPoint and ViewModel only
 * hold values. The constructors that read JSON or split text catch and log their exceptions, so
 * bad input yields an object whose unset fields stay null instead of a thrown error.
 */
package com.me.dconpremise.server.ai.chatbot.web.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FilterModel {

    /**
	 * The <code>MandatoryFilter</code> class implements the mandatory filters
	 * which comes in as a part of Query Object. The filter information wil be
	 * used by Service layer API to process the request and send appropriate
	 * response to UI Layer. Mandatory types are: <b> patch name, software name,
	 * hardware name, license software name </b><br>
	 *
	 * <code>
	 * "mandatory": { <br>
	 *    "type": "patch_name", <br>
	 *    "value": "Adobe Flash Player 11.3.300.257 (Download Manager) for IE10" <br>
	 *      } <br>
	 * </code> For the above object, <code>name</code> will be type string and
	 * <code>id</code> will be long.
	 */
	public static class MandatoryFilter {
		private Logger logger		 = Logger.getLogger("ChatBotClientLogger");
		/**
		 * Raw "type" string from the JSON, kept even when it matches none of the cases below.
		 */
		public String name;
		public String paramName;
		public static final String PATCH			 = "patch_name";
		public static final String PATCH_FILTER		 = "patchid";
		public static final String SOFTWARE			 = "software_name";
		public static final String SOFTWARE_FILTER	 = "swid";
		public static final String HARDWARE			 = "hardware_name";
		public static final String HARDWARE_FILTER	 = "hwid";
		public static final String LICENSE_SOFTWARE	 = "license_software";
		public static final String LICENSE_SOFTWARE_FILTER = "licswid";
		/**
		 * Id returned by the ChatBotCommonUtil lookup; stays null when the type is unrecognised or
		 * the lookup throws.
		 */
		public Long id;

		/**
		 * Reads "type" and "value", then picks the parameter name and lookup by type. For example
		 * {"type":"software_name","value":"X"} gives paramName "swid" and id from
		 * getSwIdForSwName("X"). An unmatched type leaves paramName and id null, with no error
		 * logged.
		 */
		public MandatoryFilter(JSONObject filter) {
			try {
				name = filter.getString("type");
				String val = filter.getString("value");
				switch (name) {
					case PATCH:
						this.paramName = PATCH_FILTER;
						this.id = ChatBotCommonUtil.getInstance().getPatchIdForPatchName(val);
						break;
					case SOFTWARE:
						this.paramName = SOFTWARE_FILTER;
						this.id = ChatBotCommonUtil.getInstance().getSwIdForSwName(val);
						break;
					case HARDWARE:
						this.paramName = HARDWARE_FILTER;
						this.id = ChatBotCommonUtil.getInstance().getHwIdForHwName(val);
						break;
					// License software reuses the software-name lookup, so only the parameter name
					// differs from the SOFTWARE case.
					case LICENSE_SOFTWARE:
						this.paramName = LICENSE_SOFTWARE_FILTER;
						this.id = ChatBotCommonUtil.getInstance().getSwIdForSwName(val);
						break;
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Error constructing MandatoryFilter",e);
			}
		}
	}

	/**
	 * Free-text search field: unlike MandatoryFilter, the value is passed on as typed rather than
	 * resolved to an id.
	 */
	public static class SearchFields {
		private static final String COMPUTER_NAME = "computer_name";
		private static final String COMPUTER_NAME_FILTER = "resource_name";
		private static final String CONFIGURATION_NAME = "configuration_name";
		private static final String CONFIGURATION_NAME_FILTER = "configstatusfilter";
		private static final String HARDWARE_NAME = "hardware_name";
		private static final String HARDWARE_NAME_FILTER = "hardware_name";
		private static final String SOFTWARE_NAME = "software_name";
		private static final String SOFTWARE_NAME_FILTER = "software_name";
		private static final String PATCH_NAME = "patch_name";
		private static final String PATCH_NAME_FILTER = "patch_description";
		private Logger logger = Logger.getLogger("ChatBotClientLogger");
		public String name;
		public String paramName;
		public String value;

		/**
		 * The parameter name is chosen before "value" is read, so
		 * {"type":"patch_name","value":"KB"} gives paramName "patch_description" and value "KB".
		 * An unknown type leaves paramName null but still stores the value.
		 */
		public SearchFields(JSONObject search) {
			try {
				name = search.getString("type");
				switch (name) {
					case COMPUTER_NAME:
						this.paramName = COMPUTER_NAME_FILTER;
						break;
					case CONFIGURATION_NAME:
						this.paramName = CONFIGURATION_NAME_FILTER;
						break;
					case HARDWARE_NAME:
						this.paramName = HARDWARE_NAME_FILTER;
						break;
					case SOFTWARE_NAME:
						this.paramName = SOFTWARE_NAME_FILTER;
						break;
					case PATCH_NAME:
						this.paramName = PATCH_NAME_FILTER;
						break;
				}
				// Read after the switch, so a missing "value" key still leaves name and paramName
				// set.
				this.value = search.getString("value");
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error constructing SearchFields", e);
			}
		}
	}

	public static class EndPoint {
		private Logger logger = Logger.getLogger("ChatBotClientLogger");
		public String name;
		public String uri;
		public String operation;
		/**
		 * Splits on '/' and uses the first segment as name and the second as both uri and
		 * operation; "inventory/list" gives name "inventory", uri "list", operation "list".
		 * Segments after the second are ignored. Text without a slash throws
		 * ArrayIndexOutOfBoundsException, which is logged, leaving uri and operation null.
		 */
		public EndPoint(String endPoint) {
			try {
				String[] temp = endPoint.split("/");
				this.name = temp[0];
				this.uri = temp[1];
				this.operation = temp[1];
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error constructing SearchFields", e);
			}
		}

		/**
		 * Uses the uri as the operation as well; the three-argument form lets them differ.
		 */
		public EndPoint(String name, String uri) {
			this.name = name;
			this.uri = uri;
			this.operation = uri;
		}
		public EndPoint(String name, String uri, String operation)
		{
			this.name = name;
			this.uri = uri;
			this.operation = operation;
		}
	}

	/**
	 * The <code>ApplicableFilter</code> enum holds, per filter type, the
	 * <code>FilterModel.Filter</code> values and their IDs which go to Service
	 * objects as parameters. This is used for looking up the actual values for
	 * labels like <i>Missing Patch, Declined Patch, Critical, Important</i> etc.
	 */
	public enum ApplicableFilter {
		/**
		 * Each Filter takes the id first and the display label second, so the label "Missing"
		 * resolves to "202".
		 */
		PATCH_STATUS("patch_status", "patchstatusfilter", new Filter[] { new Filter("201", "Installed"), new Filter("202", "Missing") }),
		APPROVAL_STATUS("approval_status", "approvalstatusfilter", new Filter[] { new Filter("211", "Approved"), new Filter("0", "Not Approved"), new Filter("212", "Declined") }),
		/**
		 * Null filter arrays mark open types, whose value is passed through unchanged by
		 * getApplicableFilter.
		 */
		DOMAIN("domains", "domainfilter", null),
		CG("custom_groups", "customgroupfilter", null),
		RO("branch_offices", "branchofficefilter", null),
		PLATFORM("platform", "platformfilter", new Filter[] { new Filter("Windows", "Windows"), new Filter("Mac","Mac") }),
		SEVERITY("severity", "severityfilter", new Filter[] { new Filter("0", "Unrated"), new Filter("1", "Low"),new Filter("2", "Moderate"), new Filter("3", "Important"), new Filter("4", "Critical") }),
		DEPLOYMENT_STATUS("deployment_status", "deploymentstatusfilter", new Filter[] { new Filter("206", "Failed"),new Filter("207", "Reboot Pending") }),
		HEALTH_STATUS("health_status", "healthfilter", new Filter[] { new Filter("0", "Not scanned"), new Filter("1", "Healthy"),new Filter("2", "Vulnerable"), new Filter("3", "Highly Vulnerable") }),
		LIVE_STATUS("inv_live_status", "livestatusfilter", new Filter[] { new Filter("1", "Live"), new Filter("2", "Down"),new Filter("3", "Unknown") }),
		CONFIG_STATUS("view_config_status", "configstatusfilter",new Filter[] { new Filter("Draft", "Draft"),new Filter("ReadyToExecute", "Ready To Execute"),new Filter("InProgress", "In Progress"),new Filter("RetryInProgress", "Retry In Progress"),new Filter("Executed", "Executed"),new Filter("Suspended", "Suspended"),new Filter("Expired", "Expired") }),
		CREATED_BY("patch_config_view_type", "viewtypefilter",new Filter[] { new Filter("myview", "Created by Me"), new Filter("globalview", "Created by All") }),
		/**
		 * Shares the parameter "scanstatusfilter" with INV_SCAN_STATUS but has different ids.
		 * Lookup goes by the "type" name, so "patch_scan_status" and "inv_scan_status" resolve to
		 * separate id sets.
		 */
		PATCH_SCAN_STATUS("patch_scan_status", "scanstatusfilter",new Filter[] { new Filter("228", "Success"), new Filter("226", "Failure"), new Filter("229", "Yet to Scan"), new Filter("227", "In Progress") }),
		SW_TYPE("sw_type", "licensetypefilter",new Filter[] { new Filter("1", "Commercial"), new Filter("2", "Non Commercial"), new Filter("0", "Unidentified") }),
		ACCESS_TYPE("sw_access_type", "accesstypefilter",new Filter[] { new Filter("1", "Allowed"), new Filter("2", "Prohibited"), new Filter("0", "Not Assigned") }),
		COMPLIANCE_STATUS("sw_compliance", "compliancestatusfilter",new Filter[] { new Filter("1", "Over Licensed"), new Filter("2", "In Compliance"), new Filter("-1", "Not Available"), new Filter("3", "Expired"), new Filter("0", "Under Licensed") }),
		CATEGORY("category_filter_params", "categoryfilter",null),
		HARDWARE_TYPE("hardware_type_filter_params", "hardwaretypefilter", null),
		HARDWARE_MANUFACTURER("hardware_manufacturer_filter_params", "manufacturerfilter",null),
		INV_SCAN_STATUS("inv_scan_status", "scanstatusfilter",new Filter[] { new Filter("2", "Success"), new Filter("0", "Failure"), new Filter("-1", "Not Done"), new Filter("1", "In Progress") }),
		IS_UNINSTALLABLE("is_uninstallable", "uninstallsupportfilter", new Filter[] { new Filter("Yes", "Yes"), new Filter("No", "No") }),
		OS("os_filter_params", "osfilter",null);


		private static Logger logger	= Logger.getLogger("ChatBotClientLogger");
		public String name;
		public String paramName;
		/**
		 * Null for open types; otherwise the allowed label-to-id pairs.
		 */
		public Filter[] filters;

		ApplicableFilter(String name, String paramName, Filter[] filters) {
			this.name = name;
			this.paramName = paramName;
			this.filters = filters;
		}

		/**
		 * Finds the constant whose name equals "type", with a case-sensitive match. For example
		 * {"type":"severity","value":"Critical"} gives FilterValue("severityfilter","4"), and an
		 * open type such as "domains" returns the value as typed. Returns null when no type
		 * matches, when the label is not in the list, or when a key is missing.
		 */
		public static FilterValue getApplicableFilter(JSONObject filter) {
			try {
				String type = filter.getString("type");
				String val = filter.getString("value");
				for (ApplicableFilter enu : ApplicableFilter.values()) {
					if (enu.name.equals(type)) {
						if (enu.filters == null) {
							return new FilterValue(enu.paramName, val);
						} else {
							for (Filter aval : enu.filters) {
								// Null entries are skipped so a sparse array cannot stop the scan.
								if (aval == null)
									continue;
								else if (!aval.name.isEmpty() && aval.name.equals(val))
									return new FilterValue(enu.paramName, aval.id);
							}
						}
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Error constructing ApplicableFilter",e);
			}
			return null;
		}

		/**
		 * Looks up the id for a label within one given type, with a case-sensitive match. For
		 * example getID(PLATFORM, "Mac") returns "Mac" and getID(SEVERITY, "Low") returns "1". An
		 * unknown label gives an empty string, not null.
		 */
		public static String getID(ApplicableFilter filter, String value) {
			for (Filter modelFilter : filter.filters) {
				if (!modelFilter.name.isEmpty() && modelFilter.name.equals(value)) {
					return modelFilter.id;
				}
			}
			return "";
		}

		/**
		 * Parameter-name and value pair that getApplicableFilter hands to the caller; both fields
		 * are final.
		 */
		public static class FilterValue {
			public final String filterParam;
			public final String filterValue;

			FilterValue(String param, String value) {
				this.filterParam = param;
				this.filterValue = value;
			}
		}

		public static class Filter {
			public final String name;
			public final String id;

			/**
			 * The first argument becomes the id and the second the displayed name; every table
			 * entry above relies on this order.
			 */
			Filter(String key, String value) {
				this.id = key;
				this.name = value;
			}
		}

	}

	/**
	 * Carries the module, action and query type strings as given, with no checks.
	 */
	public static class ViewModel {
		public String module;
		public String action;
		public String queryType;

		public ViewModel(String module, String action, String type) {
			this.module = module;
			this.action = action;
			this.queryType = type;
		}
	}
}
