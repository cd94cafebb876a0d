/*
 * Answers server-information API requests by building JSON objects from the request's parameter
 * list, user-mapping lookups, license and server settings, the dcurl_link.xml menu file, the
 * ModuleUrlRel table and the JiraCredentials table. Callers reach the methods through one shared
 * instance that getInstance creates on first use; the only other state is the logger. Each public
 * method catches its own exceptions and returns whatever it had built so far, or an error object,
 * so no exception reaches the caller. fetchModuleUrl is the longest path: it parses the XML into
 * JSON, then filters and localizes menus by license, role and MSP mode.
 */
package com.adventnet.sym.webclient.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.task.DCGlobalWeeklyTask;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p>
 * API class to get the server properties
 * </p>
 * <p>
 * <p><b>Sample response of getServerProperties:</p>
 * <pre>
 * {
 * 	"domains": [],
 * 	"custom_groups": [],
 * 	"branch_offices": []
 * }
 * </pre>
 */
public class ServerAPIDataCollector {
    
    /**
     * Stays null until getInstance first runs; being public, other code can read or replace it
     * directly.
     */
    public static ServerAPIDataCollector serverAPICollector = null;
    private Logger logger = Logger.getLogger("DCAPILogger");
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServerAPIDataCollector getInstance() {
        if(serverAPICollector == null) {
            serverAPICollector = new ServerAPIDataCollector();
        }
        return serverAPICollector;
    }

    /**
     * The loginid parameter must be a Long. Keys are added in order, so a failure partway leaves
     * the earlier ones: if the custom group lookup throws, the response holds only "domains".
     */
    public JSONObject getServerProperties(APIRequest apiRequest) {
        JSONObject serverProps = new JSONObject();
        try {
            Long technicianID = (Long) apiRequest.getParameterList().get("loginid");
            serverProps.put("domains", getPropertiesValuesAsList(DCCoreUserHandler.getUserMappingDomainName(technicianID),
                    "DOMAIN_NETBIOS_NAME"));
            serverProps.put("custom_groups", getHashValuesAsList(DCCoreUserHandler.getUserMappingCG(technicianID),
                    "CUSTOM_GP_NAME"));
            serverProps.put("branch_offices", getHashValuesAsList(DCCoreUserHandler.getUserMappingRO(technicianID),
                    "REMOTE_OFF_NAME"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverProps;
    }
    
    /**
     * A null list gives an empty list, and entries without the key are skipped; for example,
     * [{CUSTOM_GP_NAME=Sales}, {}] yields ["Sales"]. Each element must be a Hashtable, whose lack
     * of null values means toString never sees null.
     */
    private List getHashValuesAsList(List list, String hashKeyName) {
        List values = new ArrayList();
        Hashtable valuesHash;
        if (list != null) {
            for (int sizeIte = 0; sizeIte < list.size(); sizeIte++) {
                valuesHash = (Hashtable) list.get(sizeIte);
                if (valuesHash.containsKey(hashKeyName)) {
                    values.add(valuesHash.get(hashKeyName).toString());
                }
            }
        }
        return values;
    }

    /**
     * Works like getHashValuesAsList but casts each element to Properties; any other element type
     * throws ClassCastException.
     */
    private List getPropertiesValuesAsList(List list, String propertyName) {
        List values = new ArrayList();
        Properties valuesHash;
        if (list != null) {
            for (int sizeIte = 0; sizeIte < list.size(); sizeIte++) {
                valuesHash = (Properties) list.get(sizeIte);
                if (valuesHash.containsKey(propertyName)) {
                    values.add(valuesHash.get(propertyName).toString());
                }
            }
        }
        return values;
    }
    
    public JSONObject getAppDiscoveryProps(APIRequest apiRequest) {
        JSONObject serverProps = new JSONObject();
        try {
            HashMap parametersList = apiRequest.getParameterList();
            // String.valueOf turns a missing apiVersion into "null", which fails to parse, so the
            // empty object is returned.
            float requestAPIVersion = Float.parseFloat(String.valueOf(parametersList.get("apiVersion")));
            // Both sides are float, so a request for "1.3" parses to the same value and passes,
            // while "1.2" is rejected.
            if (requestAPIVersion < new Float(1.3)) {
                String integParam = "";
                // Without the header integParam stays empty and matches none of the integration
                // names below.
                if(apiRequest.getHttpServletRequest().getHeader("DC-Integ-Param") != null) {
                	integParam = apiRequest.getHttpServletRequest().getHeader("DC-Integ-Param");
                }
                String userAgent = (String) parametersList.get("User-Agent");
                // Known mobile or integration clients get the "Upgrade the app" message, and all
                // others get the "Use the API in Version 1.3" message; both carry code 10003.
                if(userAgent != null && (userAgent.equalsIgnoreCase("DCMobileAppAndroid") || userAgent.equalsIgnoreCase("DCMobileAppiOS") 
                			|| userAgent.equalsIgnoreCase("ServiceNow") || userAgent.equalsIgnoreCase("DCSpiceworks"))
                		|| integParam.equalsIgnoreCase("Zendesk") || integParam.equalsIgnoreCase("Jira")
                		|| integParam.equalsIgnoreCase("DCSpiceworks")) {
                	return new APIUtil().getErrorObject("10003", "Requested API has been deprecated in versions lower than 1.3. Upgrade the app to proceed");
                }
                return new APIUtil().getErrorObject("10003", "Requested API has been deprecated in versions lower than 1.3. Use the API in Version 1.3");
            }
            HashMap loginData = new HashMap();
            Map adDomainInLogin = ApiFactoryProvider.getADAccessAPI().getADDomainNamesForLoginPage();
            // Authentication counts as local only when the AD domain map is null or empty.
            loginData.put("is_local_authentication_only", (adDomainInLogin == null || adDomainInLogin.isEmpty()));
            // domain_list holds the map's key set, but an empty string when the map is null, so
            // its JSON type depends on the lookup.
            loginData.put("domain_list", (adDomainInLogin == null) ? "" : adDomainInLogin.keySet());
            loginData.put("default_domain", WinAccessProvider.getInstance().getCurrentNetBIOSName());
            serverProps.put("login_data", new JSONObject(loginData));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverProps;
    }
    
    public JSONObject getServerProps(APIRequest apiRequest) {
        JSONObject serverProps = new JSONObject();
        try {
            serverProps.put("server_data", new JSONObject(getServerInformation()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverProps;
    }
    
    /**
     * Entries are added in order, and an exception stops the later puts, so the map may be
     * partial. base_language is the JVM default Locale.
     */
    public HashMap getServerInformation() {
        HashMap serverData = new HashMap();
        try {
            serverData.put("license_type", DCLicenseHandler.getInstance().getLicenseType());
            serverData.put("product_type", DCLicenseHandler.getInstance().getProductType());
            serverData.put("product_name", DCLicenseHandler.getInstance().getProductName());
            serverData.put("base_language", Locale.getDefault());
            serverData.put("is_msp", CustomerInfoUtil.getInstance().isMSP());
            serverData.put("build_no", SyMUtil.getProductProperty("buildnumber"));
            Properties dcServerProps = SyMUtil.getDCServerInfo();
            serverData.put("server_ip", dcServerProps.get("SERVER_MAC_IPADDR"));
            serverData.put("sec_ip", dcServerProps.get("SERVER_SEC_IPADDR"));
			serverData.put("demo_mode", ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
			Boolean isJATrackingEnabled = DCGlobalWeeklyTask.getMETrackSettings();
			serverData.put("jatracking_enabled", isJATrackingEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverData;
    }

    public JSONObject fetchModuleUrl(APIRequest apiRequest) {

        JSONObject urlData = new JSONObject();
        JSONObject responseData = new JSONObject();
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        // Resolves to <server home>/conf/DesktopCentral/dcurl_link.xml; if that file is absent the
        // method returns the empty urlData.
        String dcMenuXml = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "DesktopCentral" + File.separator + "dcurl_link.xml";
        File file = new File(dcMenuXml);
        try {
        	Long technicianID = (Long) apiRequest.getParameterList().get("loginid");
        	String loginUserName = (String) apiRequest.getParameterList().get("username");
        	Map<String, Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(technicianID);
        	String userRole = DMUserHandler.getRoleForUser(loginUserName);
            if (file.exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The parser does not resolve external general or parameter entities, does not
                // load external DTDs and does not expand entity references.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(dcMenuXml);
                Node dcMenuNode = doc.getDocumentElement();
                String xmlString = null;
                try {
                    StringWriter writer = new StringWriter();
                    StreamResult result = new StreamResult(writer);
                    // Writes the root element back out as text, because XML.toJSONObject takes a
                    // string.
                    Transformer xformer = TransformerFactory.newInstance().newTransformer();
                    DOMSource source = new DOMSource(dcMenuNode);
                    xformer.transform(source, result);
                    xmlString = writer.toString();
                    urlData = XML.toJSONObject(xmlString);
                    // There must be several DCMenuItems elements: XML.toJSONObject turns a single
                    // repeated element into an object, and getJSONArray then throws, which leads
                    // to the 4000 error object.
                    JSONArray menus = urlData.getJSONObject("DCMenus").getJSONArray("DCMenuItems");
                    // Licenses are matched with String.contains, so a license attribute such as
                    // "X,Y" matches a current product type of "Y".
                    String currentLicense =  DCLicenseHandler.getInstance().getProductType();
                    JSONArray menuResult = new JSONArray();
                    for (int i = 0; i < menus.length(); i++) {
                        JSONObject menu = menus.getJSONObject(i);
                        String menulicense = menu.getString("license");
                        String menuRole = menu.getString("role");
                        boolean roleAvailable = checkRoleAvailable(menuRole, authorizedRoleMap);
                        // An administrator sees every top-level menu whatever its role; other
                        // users need at least one role in common with the menu.
                        if(userRole.equalsIgnoreCase("administrator") || roleAvailable) {
                        		if (menu.has("SUBMenuItems")) {
                        			JSONArray subMenuItems = menu.getJSONArray("SUBMenuItems");
                        			// Items are removed in place, so the index only advances past kept entries
                        			int removeElement = 0;
                        			// k keeps the original length, so the loop runs once per
                        			// original item while removeElement marks the next unexamined
                        			// one. For [a, b, c] with b rejected: a is kept (index 1), b
                        			// is removed so c shifts to index 1, and c is then checked at
                        			// index 1.
                        			int k = subMenuItems.length();
                        			for (int j = 0; j < k; j++) {
                        				JSONObject subMenu = subMenuItems.getJSONObject(removeElement);
                        				String featureLicense = subMenu.getString("license");
                        				menuRole = subMenu.getString("role");
                        				roleAvailable = checkRoleAvailable(menuRole, authorizedRoleMap);
                        				// Administrators lose sub-items only on license; other
                        				// users also lose sub-items whose role they lack.
                        				if(userRole.equalsIgnoreCase("administrator")) {
                        					if (!featureLicense.contains(currentLicense)) {
                        						subMenuItems.remove(removeElement);
                        					} else {
                        						removeElement++;
                        					}
                        				}else {
                        					if (!(featureLicense.contains(currentLicense)) || !roleAvailable) {
                        						subMenuItems.remove(removeElement);
                        					} else {
                        						removeElement++;
                        					}
                        				}
                        			}
                        			JSONArray subMenuItem = new JSONArray();
                        			for (int subRole = 0; subRole < subMenuItems.length(); subRole++) {
                        				JSONObject subMenu = subMenuItems.getJSONObject(subRole);
                        				// In MSP mode mspdisplayname is used when present.
                        				// I18N.getMsg resolves the key, and the result overwrites
                        				// displayname in the same object, so the entries kept in
                        				// subMenuItems carry the localized names.
                        				if (isMsp && subMenu.has("mspdisplayname")) { 
                        					subMenu.put("displayname", I18N.getMsg(subMenu.getString("mspdisplayname")));
                        				} else {
                        					subMenu.put("displayname", I18N.getMsg(subMenu.getString("displayname")));
                        				}
                        				JSONArray featureMenuItem = new JSONArray();
                        				// Feature items are localized but not filtered by license
                        				// or role.
                        				if (!(subMenu.has("FeatureItems"))) {
                        					subMenuItem.put(subMenu);
                        				} else {
                        					JSONArray featureItems = subMenu.getJSONArray("FeatureItems");
                        					for (int featureRole = 0; featureRole < featureItems.length(); featureRole++) {
                        						JSONObject featureMenu = featureItems.getJSONObject(featureRole);
                        						if (isMsp && featureMenu.has("mspdisplayname")) {
                        							featureMenu.put("displayname", I18N.getMsg(featureMenu.getString("mspdisplayname")));
                        						} else {
                        							featureMenu.put("displayname", I18N.getMsg(featureMenu.getString("displayname")));
                        						}
                        						featureMenuItem.put(featureMenu);
                        					}
                        					subMenu.put("FeatureItems", featureMenuItem);
                        					subMenuItem.put(subMenu);
                        				}
                        			}
                        			// The parent's own license is checked only after its sub-items
                        			// are processed; a parent that fails is dropped with them.
                        			// Only name, license, displayname, url, role and SUBMenuItems
                        			// are copied.
                        			if (menulicense.contains(currentLicense)) {
                        				JSONObject menuValue = new JSONObject();
                        				menuValue.put("name", menu.getString("name"));
                        				menuValue.put("license", menu.getString("license"));
                        				if (isMsp && menu.has("mspdisplayname")) {
                        					menuValue.put("displayname", I18N.getMsg(menu.getString("mspdisplayname")));
                        				} else {
                        					menuValue.put("displayname", I18N.getMsg(menu.getString("displayname")));
                        				}
                        				menuValue.put("url", menu.getString("url"));
                        				menuValue.put("role", menu.getString("role"));
                        				menuValue.put("SUBMenuItems", subMenuItems);
                        				menuResult.put(menuValue);
                        			}
                        		} else if (menulicense.contains(currentLicense)) {
                        			if (isMsp && menu.has("mspdisplayname")) {
                        				menu.put("displayname", I18N.getMsg(menu.getString("mspdisplayname")));
                        			} else {
                        				menu.put("displayname", I18N.getMsg(menu.getString("displayname")));
                        			}
                        			menuResult.put(menu);
                        		}
                        	}
                        // Runs on each iteration with the same array, so with no menu items the
                        // DCMenuItems key is never added and an empty object is returned.
                        responseData.put("DCMenuItems", menuResult);
                    }
                    return responseData;
                } catch (Exception ex) {
                    // Serialization, JSON conversion or menu processing failures inside the file
                    // branch become error code 4000.
                    logger.log(Level.SEVERE, "Exception while parsing the DCMENU xml", ex);
                    JSONObject errorJsonObj = new JSONObject();
                    errorJsonObj.put("error_code", "4000");
                    errorJsonObj.put("error_description", "UnknownError");
                    return errorJsonObj;
                }
            }
        } catch (Exception e) {
            // Covers the role lookups and parser setup. If building the error object also fails,
            // it is logged and control falls through to return the empty urlData.
            try {
                logger.log(Level.SEVERE, "Exception while getting the dcmenu list", e);
                JSONObject errorJsonObj = new JSONObject();
                errorJsonObj.put("error_code", "4000");
                errorJsonObj.put("error_description", "UnknownError");
                return errorJsonObj;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while setting error object", ex);
            }
        }
        return urlData;
    }
       
    /**
     * The whole role string is trimmed, but the split entries are not, so "R1, R2" yields " R2".
     * For roles "R1,R2" and map keys {R2, R3}, the intersection is {R2}, giving true. Working on a
     * copy of the key set leaves the map unchanged.
     */
    public boolean checkRoleAvailable(String role, Map authorizedRoleMap) {
    	String [] roles = role.trim().split(",");
        List userRoleList = new ArrayList(authorizedRoleMap.keySet());
        userRoleList.retainAll(Arrays.asList(roles));
        if(userRoleList.size() > 0) {
        	return true;
        }else {
        	return false;
        }
    }
    
    public JSONObject fetchModuleUrlRelation(APIRequest apiRequest) {
        JSONObject urlData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // With no modulename every ModuleUrlRel row is returned; otherwise only rows whose
            // MODULE_NAME equals it.
            String requestedModuleName = (String) apiRequest.getParameterList().get("modulename");
            Criteria criteria = null;
            
            SelectQuery urlSelectQuery = new SelectQueryImpl(new Table("ModuleUrlRel"));
            urlSelectQuery.addSelectColumn(new Column("ModuleUrlRel", "*"));
            
            if(requestedModuleName != null) {
                
              Column columnToChech = Column.getColumn("ModuleUrlRel", "MODULE_NAME");
              criteria = new Criteria(columnToChech, requestedModuleName, QueryConstants.EQUAL);
              urlSelectQuery.setCriteria(criteria);
            }
            
            DataObject dataObject = SyMUtil.getPersistence().get(urlSelectQuery);
            Iterator urlIterator = dataObject.getRows("ModuleUrlRel");
            
            while(urlIterator.hasNext()){
                
                JSONObject rowObject = new JSONObject();
                
                Row urlRow = (Row)urlIterator.next();
                String moduleName = (String)urlRow.get("MODULE_NAME");
                String urlValue = (String)urlRow.get("URL_VALUE");
                
                rowObject.put("module_name",moduleName);
                
                // For computerDetails rows, the resourceIDForModification placeholder is replaced
                // with the String resid parameter. A missing resid makes replace throw, so
                // module_url_rel is never added.
                if(moduleName.equalsIgnoreCase("computerDetails")){
                    
                    String resourceId = (String) apiRequest.getParameterList().get("resid");
                    urlValue=urlValue.replace("resourceIDForModification", resourceId);
                }
                
                rowObject.put("url_value", urlValue);
                jsonArray.put(rowObject);
            }
            
            // Added only after all rows succeed, so any row failure leaves urlData empty.
            urlData.put("module_url_rel",jsonArray);

        }catch(Exception e) {
            e.printStackTrace();
        }
        return urlData;
    }
    
    /**
     * When the JiraCredentials table has any row, isJiraConfigured becomes true and JIRA_URL comes
     * from the row getRow returns; otherwise the response holds an empty URL and false.
     */
    public JSONObject checkJiraIntegrated(APIRequest apiRequest) {
		JSONObject jiraIntegObj = new JSONObject();
		String jiraServerUrl = "";
		boolean isJiraConfigured = false;
		try {
			DataObject dataObject = DataAccess.get("JiraCredentials", (Criteria) null);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getRow("JiraCredentials");
				isJiraConfigured = true;
				jiraServerUrl = (String) row.get("JIRA_URL");
			}
			jiraIntegObj.put("jiraServerUrl", jiraServerUrl);
			jiraIntegObj.put("isJiraConfigured", isJiraConfigured);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jiraIntegObj;
	}
}
