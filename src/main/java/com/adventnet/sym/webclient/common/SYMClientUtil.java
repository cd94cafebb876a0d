/*
 * Static helpers behind the web console's pages: they query persistence tables into lists, arrays
 * and forms for configuration screens, work out paging and sorting for list views, and decide from
 * stored SyM parameters which console alerts MessageProvider shows (proxy, share reachability,
 * firewall ports, server IP change). Several methods render HTML fragments or JSON payloads for
 * table cells and alert bars, and others store uploaded scripts or read certificates and wireless
 * profiles. getRemarksYetToApply and deploymentWindowTimeCalculation pass data through request
 * attributes: the first sets agentCurrentTime, serverAgentTimeDiff and comparisonTime before
 * calling the second, which writes comparisonTime and macOnlyStartUp back. The static state that
 * methods change is the per-user RDS timestamp table, the cached RDS timeout (null until
 * setRDSAgentInstTimeout runs) and the view-name table.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.RedisQueueUtil;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SYMClientUtil extends com.me.devicemanagement.framework.webclient.common.SYMClientUtil
{
	/**
	 * Maps a user ID (Long) to the System.currentTimeMillis() value stored by setRDSCurrentTime.
	 * An entry stays until clearRDSCurrentTime removes it or a later set overwrites it. Hashtable
	 * synchronizes each call and rejects a null key, so a null userID throws NullPointerException.
	 */
	static Hashtable RDS_CURRENTTIME_HASH = new Hashtable();
    /**
     * Copy of the rdsAgentInstallationTimeout SyM parameter. It stays null until
     * setRDSAgentInstTimeout has run, and getRDSAgentInstTimeout returns it without reloading.
     */
    static String rdsAgentInstallationTimeout;
	/**
	 * Live-status codes tested by renderResourceAction. 1 draws the green icon with an action menu
	 * and 2 the red icon with an action menu. Every other value, including the unknown default,
	 * draws the grey icon with no click handler.
	 */
	public static final int COMPUTER_LIVE = 1;
	public static final int COMPUTER_DOWN = 2;
	public static final int AGENT_NOT_AVAILABLE = 3;
    /**
     * Private so the class is used only through its static methods.
     */
    private SYMClientUtil() {
    }
    
    /**
     * Shows NO_PROXY_ALERT when the last update check has no status or failed and no proxy is
     * recorded; every other combination hides it. Example: UPDATES_CHECK_STATUS 'failed' with
     * proxy_defined 'true' hides the alert, and with proxy_defined null shows it. A failure from
     * MessageProvider is logged and leaves the alert as it was.
     */
    public static void setProxyConfigMsg(){
    	Boolean isProxyChanged=false;

    	String updatesCheckStatus = SyMUtil.getSyMParameter("UPDATES_CHECK_STATUS");
    	logger.log(Level.INFO, "UPDATES_CHECK_STATUS : "+ updatesCheckStatus);

    	try{
    		// A missing status is treated the same as 'failed', so a server that has never checked
    		// for updates can still raise the alert.
    		if(updatesCheckStatus==null || "failed".equals(updatesCheckStatus))
    		{
    			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            	logger.log(Level.INFO, "proxy_defined : "+ proxyDefined);
    			// Likewise a missing proxy_defined counts as no proxy.
    			if(proxyDefined==null || "false".equals(proxyDefined))
    			{
                	logger.log(Level.INFO, "Proxy Not Defined!!!");
                	isProxyChanged=true;          			
    			}
        	}  
    		if(isProxyChanged) {
                MessageProvider.getInstance().unhideMessage("NO_PROXY_ALERT");
            }
            else {
                MessageProvider.getInstance().hideMessage("NO_PROXY_ALERT");
            }
    	}
    	catch(Exception e) {
    		logger.log(Level.WARNING,"Exception DCHomePageAction setProxyConfigMsg() ",e);
    	}
    }
    
    /**
     * Resets the reachability alert first, hiding the message and storing
     * Show_Apache_Reachability_Msg as false, so an alert from an earlier check disappears when
     * both locations are now reachable; generateMessgageFromProps raises it again if they are not.
     * Returns true if any step throws, because the result starts as true and the catch only logs.
     */
    public static boolean isDestinationLocationReachable() {
      boolean reachableStatus = Boolean.TRUE;  
      try {
    	  MessageProvider.getInstance().hideMessage("APACHE_SHARE_ACCESS_UNREACHABLE");
          SyMUtil.updateSyMParameter("Show_Apache_Reachability_Msg", String.valueOf(Boolean.FALSE));
          // The returned properties carry the store_access_status and swrepository_access_status
          // flags as text.
          Properties shareAccess = DCApiFactoryProvider.getDCUtilAccessAPI().webServerLocationReachableProps();
          reachableStatus = generateMessgageFromProps(shareAccess);
      }
      catch(Exception e) {
          out.log(Level.WARNING, "Caught exception while checking share access status.", e);
      }
      return reachableStatus;
    }
    
    /**
     * Turns the two access flags into an alert. When either flag is false it picks one of three
     * localized message and heading pairs, stores them as SyM parameters, sets the show flag,
     * unhides APACHE_SHARE_ACCESS_UNREACHABLE and returns false. When both are true it only logs
     * and returns true. Boolean.valueOf gives false for a missing or non-'true' value, so an
     * absent flag counts as unreachable. On an exception it returns the status reached so far,
     * which is true if the failure came first.
     */
    public static boolean generateMessgageFromProps(Properties shareAccess){
        String patchStoreAccessStatus = "store_access_status";
        String swRepoAccessStatus = "swrepository_access_status";
        String storeLocation = "store.loc";
        String swRepoLocation = "swrepository.loc";
        boolean reachableStatus = Boolean.TRUE;
        try{
            Boolean storeStatus = Boolean.valueOf(shareAccess.getProperty(patchStoreAccessStatus));
            Boolean swStatus = Boolean.valueOf(shareAccess.getProperty(swRepoAccessStatus));
            if(!((storeStatus)&&(swStatus))){
                // The configured paths are fetched only on failure; they fill the message
                // placeholders so the alert names the unreachable location.
                Properties websServerProps = WebServerUtil.getWebServerSettings();
                String patchStoreLocation = websServerProps.getProperty(storeLocation);
                String swRepositoryLocation = websServerProps.getProperty(swRepoLocation);
                String nonReachabilityMsg = "";
                String nonReachabilityHeading = "";
                // Both down uses the combined message with both paths, and the else-if handles
                // store-only. The final else is reached only when the store is up and the
                // repository is down. Example: store 'true' and repository 'false' give the
                // repository-only message carrying swrepository.loc.
                if((storeStatus == false) && (swStatus == false)){
                    nonReachabilityMsg = I18N.getMsg("dc.home.alerts.patch_store_and_sw_repository_unreachable_message", new Object[]{patchStoreLocation,swRepositoryLocation});
                    nonReachabilityHeading = I18N.getMsg("dc.home.alerts.patch_store_and_sw_repository_unreachable_heading", new Object[]{});
                }
                else if((storeStatus == false)){
                    nonReachabilityMsg = I18N.getMsg("dc.home.alerts.patch_store_unreachable_message", new Object[]{patchStoreLocation});
                    nonReachabilityHeading = I18N.getMsg("dc.home.alerts.patch_store_unreachable_heading", new Object[]{});
                }
                else{
                    nonReachabilityMsg = I18N.getMsg("dc.home.alerts.sw_repository_unreachable_message", new Object[]{swRepositoryLocation});
                    nonReachabilityHeading = I18N.getMsg("dc.home.alerts.sw_repository_unreachable_heading", new Object[]{});
                }
                if((nonReachabilityMsg!= "")&&(nonReachabilityMsg!= null)){
                    // Message and heading are written before Show_Apache_Reachability_Msg becomes
                    // true. By the time the flag turns true here, the text stored beside it is the
                    // current one.
                    SyMUtil.updateSyMParameter("Apache_Reachability_Msg", nonReachabilityMsg);
                    SyMUtil.updateSyMParameter("Apache_Reachability_Msg_Heading", nonReachabilityHeading);
                    SyMUtil.updateSyMParameter("Show_Apache_Reachability_Msg", String.valueOf(Boolean.TRUE));
                    MessageProvider.getInstance().unhideMessage("APACHE_SHARE_ACCESS_UNREACHABLE");
                    out.log( Level.WARNING, nonReachabilityMsg);
                    reachableStatus = Boolean.FALSE;
                }
                else {
                    out.log( Level.INFO, "SW Repository/store path is not Reachable but we are unable to find it.");
                }
            }
            else {
                out.log( Level.INFO, "Share Access of SW Repository & Store Location is Reachable");
            }
        }catch(Exception e) {
            out.log( Level.WARNING, "Caught exception while generating unreachable message ",e);
        }
        return reachableStatus;
    }
    
    /**
     * Prepares a paged, sorted and optionally searched list view, then forwards to forwardString.
     * Each setting comes from the request parameter first, then from the session map
     * VIEW_SETTINGS_<viewID>, then from a default (sortColumnName, 'true', 25 rows). The chosen
     * values are saved back to the session so the view reopens the same way. The query gets the
     * sort column, search criteria and row window, and the resulting TableNavigatorModel is stored
     * as request attribute tableModelName. Every failure is logged and rethrown as SyMException
     * 1001.
     */
    public static ActionForward submitTableNavigatorModel(ActionMapping mapping,
            HttpServletRequest request, SelectQuery sq, String sortColumnName,
                String tableModelName, String forwardString)
        throws SyMException
    {
        try
        {
            // Views identify themselves by the viewID parameter; tool pages pass the ID as the
            // toolID request attribute instead.
            String viewID = request.getParameter("viewID");
            
            if(viewID == null)
            {
               viewID = (String) request.getAttribute("toolID");
            }
            HttpSession session = request.getSession();
            session.getServletContext();
            // Null on the first visit to a view in this session, in which case only request values
            // and defaults are used.
            Hashtable hash = (Hashtable) request.getSession()
              .getAttribute("VIEW_SETTINGS_" + viewID);
            ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();

            String columnName = request.getParameter("columnName");
            
            // Sort column fallback chain: request parameter, then saved session value, then the
            // caller's default.
            if(columnName == null)
            {
               if(hash != null)
               {
                    columnName = (String) hash.get("columnName");
               }
               if(columnName == null)
               {
                    columnName = sortColumnName;
               }
            }
            String ascending = request.getParameter("ascending");
            // Ascending is kept as the string 'true' or 'false' and handed in that form to
            // getSortColumn and to the page.
            if(ascending == null)
            {
               if(hash != null)
               {
                    ascending = (String) hash.get("ascending");
               }
               if(ascending == null)
               {
                    ascending = "true";
               }
            }
            // Exposed so the page can mark the current sort column and direction.
            request.setAttribute("columnName", columnName);
            request.setAttribute("ascending", ascending);
            
            // Handling search stuff in view by setting criteria again
            String searchString = request.getParameter("SEARCH_STRING");
            // The term is wrapped in '*' wildcards for a LIKE match on Resource.NAME, so 'lab'
            // becomes '*lab*' and matches any name containing it. It is ANDed with the query's
            // existing criteria rather than replacing them, so the caller's base filter still
            // applies.
            if((searchString != null) && !searchString.equals(""))
			 {
            	// The raw term, without wildcards, goes back to the page so the search box keeps
            	// its text.
            	request.setAttribute("searchString", searchString);
			    Column col = Column.getColumn("Resource", "NAME");
			    searchString = "*"+searchString+"*";
			    Criteria searchCriteria=sq.getCriteria();
			    Criteria crit = new Criteria(col, searchString, QueryConstants.LIKE, false);
			    if(searchCriteria != null){
			        crit = crit.and(searchCriteria);
			    }
			   sq.setCriteria(crit);
			 }
            
            SortColumn sortColumn = getSortColumn(sq, columnName, ascending);            
            sq.addSortColumn(sortColumn);
            
            // Page size as a string: the RANGE parameter, else the saved session value, else 25.
            String range = "25";
            if(request.getParameter("RANGE") != null)
            {
                range = request.getParameter("RANGE");
            }
            else if(hash != null)
            {
               range = (String) hash.get("range");
            }
            // A new map replaces the session entry on every call with a known view, saving range,
            // column and direction for the next visit. Without a viewID nothing is saved.
            if(viewID != null){hash = new Hashtable();hash.put("range", range);hash.put("columnName", columnName);hash.put("ascending", ascending);request.getSession().setAttribute("VIEW_SETTINGS_" + viewID, hash);}
            request.setAttribute("range", range);
            // The default window is rows 1 to range; for example range '25' gives 1 to 25. The
            // long pair drives showRange on the model and the int pair the query's Range.
            long startIndex = 1L;
            long endIndex = (new Long(range)).longValue();
            int stIndex = 1;
            int enIndex = (new Integer(range)).intValue();
            // FROM_INDEX and TO_INDEX are read as a pair. If FROM_INDEX is present and TO_INDEX is
            // absent or non-numeric, the parse throws and the method ends in SyMException 1001.
            if(request.getParameter("FROM_INDEX") != null)
            {
               startIndex = (new Long(request.getParameter("FROM_INDEX"))).longValue();
               endIndex = (new Long(request.getParameter("TO_INDEX")))
                 .longValue();
               stIndex = (new Integer(request.getParameter("FROM_INDEX")))
                 .intValue();
               enIndex = (new Integer(request.getParameter("TO_INDEX")))
                 .intValue();
            }
            // Limits what the database returns to the requested window, so the whole view is not
            // loaded.
            Range rangeLimit = new Range(stIndex, enIndex);
            sq.setRange(rangeLimit);
            
            TableNavigatorModel tableModel = getTableNavigatorModel(sq);
            // getViewName turns known numeric view IDs into readable names for this log line.
            if(viewID != null) {out.log( Level.INFO, "Total Records in " + getViewName(viewID) + " is :" + tableModel.getTotalRecordsCount());}
            // showRange uses the same start and end as the query window.
            tableModel.showRange(startIndex, endIndex);
            request.setAttribute(tableModelName, tableModel);	
        }
        catch(Exception exp)
        {
            out.log( Level.WARNING, "DataAccessException in submitTableNavigatorModel...", exp);
            throw new SyMException(1001,exp);
        }
        // Reached only on success; errors leave through the SyMException above.
        return mapping.findForward(forwardString);
    }
    
    /**
     * Packs a newline-separated list into one ';'-separated string for a registry multi-string
     * value. It escapes '^' as '^^' and then ';' as '^;'. Escaping '^' first matters: in the other
     * order, the '^' added before each ';' would be doubled. Example: the lines 'a;b' and 'c^d'
     * become 'a^;b;c^^d'. null returns ''. Blank lines in the middle stay as empty items, but
     * String.split drops trailing ones.
     */
    public static String escapeRegMultiSZ(String value){
    	if(value==null || value=="")
    		return "";
    	
    	String[] valueArray = value.split("\n");
    	String outValue = "";
    	
    	for (int i = 0; i < valueArray.length; i++) {
    		String subVal = valueArray[i];
    		subVal = subVal.replace("^", "^^");
    		subVal = subVal.replace(";", "^;");
    		// The separator is added only once something has been written, so leading empty lines
    		// add nothing.
    		if(!outValue.equals(""))
    			outValue = outValue+";";
    		outValue = outValue + subVal;
		}
    	
    	return outValue;
    }
    
    /**
     * Reverses escapeRegMultiSZ. It splits at each ';' not preceded by '^', joins the pieces with
     * newlines, then turns '^;' back into ';' and '^^' into '^'. Example: 'a^;b;c^^d' is cut at
     * index 4 into 'a^;b' and 'c^^d', giving the lines 'a;b' and 'c^d'. null returns ''.
     */
    public static String removeEscapeRegMultiSZ(String value){
    	if(value==null || (value!=null && value==""))
    		return "";
    	
    	String input = value;
        String output = "";
        char delimiter = ';';
        char escape = '^';
        int lastIndex = 0;
        for(int i = 0;i<input.length();i++)
        {
            // A delimiter counts only when it is not the first character and the character before
            // it is not the escape. Reaching the last character also closes the final segment.
            if((input.charAt(i)==delimiter && i!= 0 && input.charAt(i-1) != escape) || i==input.length()-1)
            {
                if(!output.equals(""))
                {
                	output = output + "\n";
                }
                // Moving i past the end makes the substring include the last character and also
                // ends the loop.
                if(i==input.length()-1)
                {
                	i = i+1;
                }
                
               
                output = output + input.substring(lastIndex, i)  ;
                // The next segment starts just after the delimiter.
                lastIndex = i+1;
            }
        }
        // Unescaping happens after splitting so escaped delimiters are not taken for separators;
        // '^;' is restored before '^^'.
        output = output.replace("^;", ";");
        output = output.replace("^^", "^");
        return output;

    }
    
    /**
     * Returns the distinct, non-empty power scheme names in the query's name order. Duplicates are
     * dropped with a case-sensitive List.contains, so names that differ only in case both appear.
     * Every failure, including a row whose name is null, is logged and rethrown as SyMException
     * 1001.
     */
    public static String[] getPowerSchemesList() throws SyMException {
        
    	String[] schemeArray=new String[1];
    	List schemeList = new ArrayList();
        
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PowerMgmtConfig"));
            query.addSelectColumn(new Column("PowerMgmtConfig", "*"));
            query.addSortColumn(new SortColumn(new Column("PowerMgmtConfig", "NAME_OF_SCHEME"), true));
		
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iter = dataObject.getRows("PowerMgmtConfig");
		
            while (iter.hasNext()) {
                Row powerRow = (Row) iter.next();
                String schemeName = (String) powerRow.get("NAME_OF_SCHEME");
                if(!schemeName.equalsIgnoreCase("") && !schemeList.contains(schemeName)){
                    schemeList.add(schemeName);
                }
            }
            Object[] objectArray = schemeList.toArray();
            // Arrays.copyOf with String[].class turns the Object[] from toArray into a String[];
            // an empty table gives a zero-length array.
            schemeArray = Arrays.copyOf(objectArray, objectArray.length, String[].class); 
            return schemeArray;
        }
        catch(DataAccessException ex) {
            out.log( Level.WARNING, "Caught DataAccessException while initializing Form for PowerManagement Configuration.", ex);
            throw new SyMException(1001,ex);
        }
        catch(Exception ex) {
            out.log( Level.WARNING, "Caught Exception while initializing Form for PowerManagement Configuration.", ex);
            throw new SyMException(1001,ex);
        }       
    }
    

    /**
     * Lists font file names taken from FontSettings.FILE_LOCATION: the text after the last
     * backslash. Empty names, duplicates and names ending in '.zip' are skipped, and the rest are
     * sorted case-insensitively. Example: 'fonts\Arial.ttf' yields 'Arial.ttf' and
     * 'fonts\pack.zip' is skipped. A location without any backslash is used whole. Failures become
     * SyMException 1001.
     */
    public static String[] getFontNameList() throws SyMException {
        
    	String[] fontArray=null;
    	List<String> fontList = new ArrayList<String>();
        
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("FontSettings"));
            query.addSelectColumn(new Column("FontSettings", "*"));
		
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iter = dataObject.getRows("FontSettings");
		
            while (iter.hasNext()) {
                Row fontRow = (Row) iter.next();
                String fontLocation = (String) fontRow.get("FILE_LOCATION");
                // The pattern matches one literal backslash, so forward slashes do not split the
                // path.
                String[] fontNameArray = fontLocation.split("\\\\");
                String fontName = fontNameArray[fontNameArray.length-1];
                if(!fontName.equalsIgnoreCase("") && !fontList.contains(fontName) && !fontName.endsWith(".zip")){
                    fontList.add(fontName);
                }
            }
            // Sorted here because the query has no sort column; the '.zip' test above is
            // case-sensitive.
            Collections.sort(fontList, String.CASE_INSENSITIVE_ORDER);
            fontArray = fontList.toArray(new String[fontList.size()]); 
            return fontArray;
        }
        catch(DataAccessException ex) {
            out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Font Configuration.", ex);
            throw new SyMException(1001,ex);
        }
        catch(Exception ex) {
            out.log( Level.WARNING, "Caught Exception while initializing Form for Font Configuration.", ex);
            throw new SyMException(1001,ex);
        }  
    }
    
    /**
     * Distinct non-empty firewall group names in GROUP_NAME order. Only DataAccessException is
     * wrapped into SyMException 1001; a runtime error, such as one from a null GROUP_NAME, leaves
     * unwrapped.
     */
    public static String[] getFirewallGroupsList() throws SyMException {
    	
    	String[] groupsArray=new String[1];
    	List groupsList = new ArrayList();
	    
    	try {
		    SelectQuery query = new SelectQueryImpl(Table.getTable("FirewallRule"));
		    query.addSelectColumn(new Column("FirewallRule", "*"));
		    query.addSortColumn(new SortColumn(new Column("FirewallRule", "GROUP_NAME"), true));
		
		    DataObject dataObject = SyMUtil.getPersistence().get(query);
		    Iterator iter = dataObject.getRows("FirewallRule");
		
		    while (iter.hasNext()) {
		        Row ruleRow = (Row) iter.next();
		        String groupName = (String) ruleRow.get("GROUP_NAME");
		        if(!groupName.equalsIgnoreCase("") && !groupsList.contains(groupName)){
		            groupsList.add(groupName);
		        }
		    }
		    Object[] objectArray = groupsList.toArray();
		    groupsArray = Arrays.copyOf(objectArray, objectArray.length, String[].class); 
		    return groupsArray;
		}
		catch(DataAccessException ex) {
		    out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Firewall.", ex);
		    throw new SyMException(1001,ex);
		}
    }
    
    /**
     * Same pattern as getFirewallGroupsList, over RULE_NAME: distinct non-empty rule names in name
     * order, with only DataAccessException wrapped.
     */
    public static String[] getFirewallRulesList() throws SyMException {
    	
    	String[] ruleArray=new String[1];
    	List rulesList = new ArrayList();
	    
    	try {
		    SelectQuery query = new SelectQueryImpl(Table.getTable("FirewallRule"));
		    query.addSelectColumn(new Column("FirewallRule", "*"));
		    query.addSortColumn(new SortColumn(new Column("FirewallRule", "RULE_NAME"), true));
		
		    DataObject dataObject = SyMUtil.getPersistence().get(query);
		    Iterator iter = dataObject.getRows("FirewallRule");
		
		    while (iter.hasNext()) {
		        Row ruleRow = (Row) iter.next();
		        String ruleName = (String) ruleRow.get("RULE_NAME");
		        if(!ruleName.equalsIgnoreCase("") && !rulesList.contains(ruleName)){
		            rulesList.add(ruleName);
		        }
		    }
		    Object[] objectArray = rulesList.toArray();
		    ruleArray = Arrays.copyOf(objectArray, objectArray.length, String[].class); 
		    return ruleArray;
		}
		catch(DataAccessException ex) {
		    out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Firewall.", ex);
		    throw new SyMException(1001,ex);
		}
    }
    
    /**
     * Distinct non-empty favorite names in FAVORITE_NAME order, read only from the row window set
     * by Range(0, 200). Rows outside that window are not considered.
     */
    public static String[] getBrowserFavoritesList() throws SyMException {
    	
    	String[] favArray=new String[1];
    	List favList = new ArrayList();
	    
    	try {
		    SelectQuery query = new SelectQueryImpl(Table.getTable("IEFavoritesConfig"));
		    query.addSelectColumn(new Column("IEFavoritesConfig", "*"));
		    query.addSortColumn(new SortColumn(new Column("IEFavoritesConfig", "FAVORITE_NAME"), true));
                    query.setRange(new Range(0, 200));
		
		    DataObject dataObject = SyMUtil.getPersistence().get(query);
		    Iterator iter = dataObject.getRows("IEFavoritesConfig");
		
		    while (iter.hasNext()) {
		        Row favRow = (Row) iter.next();
		        String favName = (String) favRow.get("FAVORITE_NAME");
		        if(!favName.equalsIgnoreCase("") && !favList.contains(favName)){
		            favList.add(favName);
		        }
		    }
		    Object[] objectArray = favList.toArray();
		    favArray = Arrays.copyOf(objectArray, objectArray.length, String[].class); 
		    return favArray;
		}
		catch(DataAccessException ex) {
		    out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Firewall.", ex);
		    throw new SyMException(1001,ex);
		}
    }
    
    /**
     * Builds a map from each BrowserCompatibility COLUMN_NAME to Properties holding that row's
     * values under IE, GC, FF and EG. Returns null when the table is empty or anything throws.
     * Because Properties is a Hashtable, a null value in any of the four columns makes put throw,
     * so such a row also makes the whole call return null.
     */
    public static Properties getBrowserConfigCompatibility() {

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("BrowserCompatibility"));
            query.addSelectColumn(new Column("BrowserCompatibility", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            int size = dataObject.size("BrowserCompatibility");
            if (size <= 0) {
                return null;
            }
		
            Iterator iter = dataObject.getRows("BrowserCompatibility");
            Properties formProps = new Properties();
		
            while (iter.hasNext()) {
                Row compatRow = (Row) iter.next();
                Properties props = new Properties();
                props.put("IE", compatRow.get("INTERNET_EXPLORER"));
                props.put("GC", compatRow.get("GOOGLE_CHROME"));
                props.put("FF", compatRow.get("FIREFOX"));
                props.put("EG", compatRow.get("EDGE"));
                formProps.put(compatRow.get("COLUMN_NAME"), props);
            }
            return formProps;
        }
        catch(Exception ex) {
            out.log( Level.WARNING, "Caught DataAccessException while getting compatibility list for Browser Configuration.", ex);
            return null;
        }        
    }
    
    /**
     * Copies a script from a local path into the customer's script repository: it opens the file
     * and returns the result of copyFileToInventory on that stream. Every exception gives false,
     * and the finally block closes the input stream whether the copy worked or not.
     */
    public static boolean storeShareScript(String filePath,String fileName,Long customerID)
    {
    	
    	FileOutputStream fout1 = null;
   	 	BufferedInputStream finp1 = null;
	        
        try {
	  	 		
	  	 		finp1 = new BufferedInputStream(new FileInputStream(filePath));
	  	 		// The target name comes from fileName, not from the source path;
	  	 		// copyFileToInventory refuses names that resolve outside the repository.
	  	 		if(!copyFileToInventory(finp1,fileName,customerID)){
	  	 			return false;
	  	 		}
	  	 		
	  	 		out.log( Level.FINEST, "File stored successfully....");
	  	 		return true;
	  	 		
		  	} catch(Exception ex){
		  		
		  		out.log( Level.WARNING, "Import Form File Operation failed " + fileName + " " + ex );
	 	 		return false;
		  		
	  	 	}finally	{
	  	 		try{
	  	 		if(fout1 != null){
	  	 			fout1.close();
	  	 			}
	  	 		if(finp1 != null){
	  	 			finp1.close();
	  	 			}
		 		}catch(Exception eee){
		 			eee.printStackTrace();
		 		}
		 	}

    }
    
    /**
     * Reads the stream into memory, finds the customer's script repository directory (creating it
     * if absent) and writes the bytes to directory/fileName. Both paths are normalized before the
     * name is checked. A target that leaves the directory, such as '../x.bat', or that is the
     * directory itself, such as an empty name, is refused with false. Any exception is logged and
     * returns false.
     */
    private static boolean copyFileToInventory(InputStream fileInput, String fileName,Long customerID) {
    	try{
    	// The buffer is sized by available() and filled by a single read call.
    	byte[] file = new byte[fileInput.available()];
    	fileInput.read(file);
        out.log( Level.INFO, "Request to import new form file: "+fileName);
        String directory = DCMetaDataUtil.getInstance().getScriptRepositoryHome(customerID);
                        
        // The directory is created before the name check, so a refused upload can still leave an
        // empty repository directory behind.
        if(!ApiFactory.getFileAccessAPI().isFileExists(directory)){
            ApiFactory.getFileAccessAPI().createDirectory(directory);
        }
        String scriptFile  = directory + File.separator +fileName;
        // toAbsolutePath().normalize() removes '.' and '..' segments, so startsWith compares real
        // locations. Example: directory '/repo/1' and name '../2/a.bat' give '/repo/2/a.bat',
        // which is outside. Path.startsWith compares whole name elements, so '/repo/10' does not
        // count as inside '/repo/1'.
        Path basePath = Paths.get(directory).toAbsolutePath().normalize();
        Path targetPath = Paths.get(scriptFile).toAbsolutePath().normalize();
        if(!targetPath.startsWith(basePath) || targetPath.equals(basePath)){
            out.log( Level.WARNING, "Import Form File Operation failed, invalid file name : " + fileName );
            return false;
        }
        ApiFactory.getFileAccessAPI().writeFile(scriptFile, file);
        out.log( Level.INFO, "Successfully copied file : "+fileName+ " to Scripts Repository" );
        return true;
    	}
    	catch(Exception ex)
    	{
    		out.log( Level.WARNING, "Import Form File Operation failed " + fileName + " " +  ex );
      		return false;
    	}
    }
    
    /**
     * Stores a Struts upload in the customer's script repository under the client-supplied file
     * name, through copyFileToInventory, which applies the path check. Any exception returns
     * false. The logged fileName is null if getInputStream failed first.
     */
    public static boolean storeFormFile(FormFile formFile,Long customerID){
    	
    	String fileName = null;
        try {
            InputStream fileInput = formFile.getInputStream();
            fileName = formFile.getFileName();
            return copyFileToInventory(fileInput, fileName, customerID);
      	}
      	catch(Exception ex)
      	{
      		out.log( Level.WARNING, "Import Form File Operation failed " + fileName + " " +  ex );
      		return false;
      	}
    }
    
    /*This method verifies the script being uploaded is unique and not a duplicate*/
	 public static String validateScript(String scriptNameToValidate)throws Exception{
		 
		 // Loads every ScriptRepo row and returns, as a string, the SCRIPT_ID of the first row
		 // whose SCRIPT_NAME equals the given name ignoring case. null means no script has that
		 // name. Example: an existing 'Cleanup.bat' matches 'cleanup.BAT'. Persistence errors
		 // propagate to the caller.
		 DataObject dataObject  = SyMUtil.getPersistence().get("ScriptRepo",(Criteria)null);
	     Iterator iterator =  dataObject.getRows("ScriptRepo");
		while(iterator.hasNext()){
			Row row = (Row) iterator.next();
			String scriptName = (String) row.get("SCRIPT_NAME");
			if(scriptName.equalsIgnoreCase(scriptNameToValidate)){
				String script_id = String.valueOf(row.get("SCRIPT_ID"));
				return script_id;
			}
			
		}
		return null;
		}
     	
        /*This method returns the SHA-1 thumbprint of the certificate in the given file*/
       public static String extractWirelessCertificate(String certificateFile,String password){
        	
        	// Returns the SHA-1 of the certificate's DER encoding as hex. It returns null when no
        	// certificate is found or anything fails, a wrong password included.
        	X509Certificate certificate = null;
        	try{
        	   		
        	    		// The lower-cased extension picks the parser: .p12 and .pfx files are
        	    		// PKCS#12 key stores that need the password, and anything else is read as
        	    		// one X.509 certificate.
        	    		if((certificateFile.toLowerCase().endsWith(".p12"))||(certificateFile.toLowerCase().endsWith(".pfx"))){
        		      
        	    			// Security.addProvider returns -1 and changes nothing when the
        	    			// provider is already installed, so repeated calls keep a single
        	    			// registration.
        	    			Security.addProvider(new BouncyCastleProvider());
           
           // The 'BC' provider name resolves only after the registration above.
           KeyStore ks = KeyStore.getInstance("PKCS12","BC");
                
            	    			// A null password makes toCharArray throw, which the catch turns
            	    			// into null.
            	    			ks.load(new FileInputStream(certificateFile), password.toCharArray());
                
                Enumeration enume = ks.aliases();
               
                // Only key entries count, and each overwrites the previous one. With several
                // private keys, the certificate of the last alias enumerated is used; entries
                // holding only a trusted certificate are ignored.
                while (enume.hasMoreElements()) {
                	String alias = (String) enume.nextElement();
                	
                	if (ks.isKeyEntry(alias)) 
                	certificate = (X509Certificate) ks.getCertificate(alias);
                
                	}}
        	    		else
        	    		{
        	    			
        	    			// CertificateFactory accepts DER- or PEM-encoded X.509 data; a file in
        	    			// any other form throws and yields null.
        	    			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        	    			certificate = (X509Certificate)certFactory.generateCertificate(new FileInputStream(certificateFile));
        	    		}
                
                // A PKCS#12 file without a key entry ends here.
                if(certificate == null)
                {return null;
                }
                // DigestUtils.shaHex gives 40 lowercase hex characters, the usual thumbprint form.
                String key = DigestUtils.shaHex(certificate.getEncoded());
           
                  
                return key;
        	
        	}
        	catch(Exception ex){
        		
        		out.log( Level.WARNING, "Invalid Certificate or password issued");
        		return null;
        	}
        
        }
        
    /*This method extracts the profile name specified in the wireless profile XML*/
        public static String getWirelessProfileName(String fileName) {
          try{
    
            // Parses the profile XML with the builder from SecurityUtil. Among the root's direct
            // children it finds the first one named 'name', ignoring case, and returns the trimmed
            // text of that element's last child; deeper 'name' elements are not searched. Returns
            // null when there is no match or parsing fails. An empty matching element also gives
            // null, because getLastChild returns null and the call on it throws.
            File file = new File(fileName);
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            Document doc = docBuilder.parse(file);
            Element elem = doc.getDocumentElement();
            NodeList chileNodes = elem.getChildNodes();
            
            for (int i = 0; i < chileNodes.getLength(); i++) {
            	Node cnode = chileNodes.item(i);
            	
                if (cnode.getNodeName().equalsIgnoreCase(("name"))) {
                    
                	String profile_name = cnode.getLastChild().getTextContent().trim();
                    return profile_name;
                }
            }
            return null;
        } 
          catch(Exception ex){
	            out.log( Level.WARNING, "Error while retrieving Profile Name from Wireless XML : {0}", ex);
	            return null;
	        }
        
        
        }
        
        /**
         * Sends one SNMP GET for a fixed object ID to the given host and returns the value, or
         * '--' when the get returns null. Resources are released before returning. Exceptions are
         * not caught here and reach the caller.
         */
        public static String getDriverName(String printerName){
         	SnmpTarget target= new SnmpTarget();
     		target.setTargetHost(printerName);
     		String result="";
     		target.setObjectID(".1.3.6.1.2.1.25.3.2.1.3.1");
     		result=target.snmpGet();
     		target.releaseResources();
     		if(result==null)
     			result="--";
     		return result;
     	}
        
        /**
         * Maps a container type name, ignoring case, to the numeric filter code passed to
         * ADAccessProvider. 'Branch' shares code 1 with 'Domain', and any unlisted name gives 0.
         * Example: 'organizational unit' returns 3. A null type throws NullPointerException.
         */
        public static int getFilterConstant(String containerType){
     	       int containerID=0;
     	       out.log( Level.FINEST, "Inside getFilterConstant method, objectType : "+containerType);
     	       if(containerType.equalsIgnoreCase("Domain"))
     	       		containerID =1;
     	       else if(containerType.equalsIgnoreCase("workgroup"))
     		  		containerID = 51;
     	       else if(containerType.equalsIgnoreCase("Organizational Unit"))
     		  		containerID =3;
     	       else if(containerType.equalsIgnoreCase("Group"))
     		  		containerID = 4;
     	       else if(containerType.equalsIgnoreCase("Computer"))
     		  		containerID =9;
     	       else if(containerType.equalsIgnoreCase("User"))
     		  		containerID =7;
     	       else if(containerType.equalsIgnoreCase("Site"))
     		  		containerID =2;
     	       else if(containerType.equalsIgnoreCase("IPAddress"))
     		  		containerID =8;
     	       else if(containerType.equalsIgnoreCase("Branch"))
     		  		containerID =1;
     	       return containerID;
        }
         
         /**
          * Resolves each comma-separated name in targetVal to a distinguished name through
          * ADAccessProvider and returns them in targetVal order. Each hash value is a list whose
          * first item is either the DN string or an Object[] of {flag, DN}. A 'false' flag, or a
          * name with a missing or empty list, stops the walk and returns the names resolved so
          * far. Returns null when the name list or the hash is null, or on any exception. Example:
          * targetVal 'A,B' with A resolved and B missing gives a one-item list.
          */
         public static List getDistinguishedNameList(String strNetBIOSName,String includedType,String targetVal,Integer scopeType,List scopeDNList)
         { 
        	 List scopeList  = null;       	     
             String dnName = "";
             String incName = "";
     	     List dnNameList = null;
     	 	 Hashtable dnNameHash = null;
     	     List incList =null;
     	     
     	  try
     	  {
     	      // includedType is turned into its filter code by getFilterConstant before the
     	      // lookup.
     	      dnNameHash =  ADAccessProvider.getInstance().getDistinguishedName(strNetBIOSName,getFilterConstant(includedType),targetVal,scopeType,scopeDNList); 
      		  incList = SYMClientUtil.getStringList(targetVal, ",");
      	     if(incList !=null && dnNameHash !=null)
      	     {   
      	    	scopeList = new ArrayList();
      	    	for(int i=0; i<incList.size(); i++)
      	       	{
      	     	   incName = (String)incList.get(i);
      	     	   dnNameList = (ArrayList)dnNameHash.get(incName);
      	     	   if(dnNameList !=null && dnNameList.size()>0)
      	     	   {
	      	     	   // Only the first element decides the form; any further elements of the list
	      	     	   // are ignored.
	      	     	   if (dnNameList.get(0) instanceof String)
	      	     		    dnName = (String)dnNameList.get(0);
	      	     	    else
	      	     	    {
	      	     	    	Object[] objArray = (Object[])dnNameList.get(0);
	      	     	    	// A 'false' flag returns the list built so far; its size shows how
	      	     	    	// many names were resolved before the stop.
	      	     	    	if(objArray[0].toString().equals("false"))
	      	     	    	{
	      	     	    		return scopeList;
	      	     	    	}
	      	     	    	dnName = objArray[1].toString();
	      	     	    }
      	     	  scopeList.add(dnName);
      	     	   
      	     	   }
      	     	   else
      	     	   {
      	     		   return scopeList;
      	     	   }
      	       	}
         	}
       }
      catch(Exception e)
      {
    	  e.printStackTrace();
    	  return null;
    	  
      }
     	    return scopeList;
        }
         
        /**
         * View ID strings mapped to English report names for logging; fetchViewName fills it and
         * getViewName reads it.
         */
        private static Hashtable ht = new Hashtable();
         /**
          * Puts the fixed view-ID-to-name pairs into ht and returns true. Putting the same pairs
          * again on later calls leaves the table unchanged.
          */
         private static boolean fetchViewName() 
        {           
         try 
             {
                 ht.put(String.valueOf(1), "User Report");
                 ht.put(String.valueOf(2), "Computer Report");
                 ht.put(String.valueOf(3), "Group Report");
                 ht.put(String.valueOf(4), "Site Report");
                 ht.put(String.valueOf(6), "OU Report");
                 ht.put(String.valueOf(5), "Domain Report");
                 ht.put(String.valueOf(7), "Printer Report");
                 ht.put(String.valueOf(8), "DNS Report");
                 ht.put(String.valueOf(21), "Configurations By User");
                 ht.put(String.valueOf(22), "Configurations By Computer");
                 ht.put(String.valueOf(23), "Configurations By Type");
                 ht.put(String.valueOf(24), "Configurations By User Details");
                 ht.put(String.valueOf(25), "Configurations By Computer Details");
                 ht.put(String.valueOf(31), "MSI Inventory");
                 ht.put(String.valueOf(32), "Script Inventory");
                 ht.put(String.valueOf(41), "SOM");
                 ht.put(String.valueOf(42), "Inactive Users");
                 ht.put(String.valueOf(51), "Configuration List");
                 ht.put(String.valueOf(61), "Applicable Patches List");
                 ht.put(String.valueOf(62), "Missing Patches List");
                 ht.put(String.valueOf(63), "Latest Patches List");
                 ht.put(String.valueOf(64), "Scan Network List");
                 ht.put(String.valueOf(65), "Vulnerable Patches List");
                 ht.put(String.valueOf(66), "Patch Summary");
                 ht.put(String.valueOf(67), "All Patches");
            }
         catch(Exception exp) 
             {
                 out.log( Level.WARNING, "DataAccessException while populating hashtable for view name...", exp);
             }
         return true;
        }
        
        /**
         * Returns the readable name for a view ID, or the ID itself when it is not in the table.
         * Example: '62' gives 'Missing Patches List' and '99' gives '99'.
         */
        private static String getViewName(String viewID) 
        {
            if(fetchViewName()) 
                {
                    String viewName = (String)ht.get(viewID);
                    if(viewName != null)
                        {
                            return viewName;
                        }
                    else 
                        {
                            return viewID;
                        }
                }
            else 
                {
                    return viewID;
                }
        }
        
        /**
         * Reads the resource's details and returns the first GroupPolicyObject.DISPLAY_NAME.
         * Returns null when the resource has no data or the lookup fails.
         */
        public static String getDisplayNameOfGPO(Long resourceID) {
 		   String nameOfResource =null;
 		  try {
 		  DataObject dataObject= ResourceDataProvider.getResourceDetails(resourceID);
 		   if(!dataObject.isEmpty()) {
 		   nameOfResource = (String) dataObject.getFirstValue("GroupPolicyObject", "DISPLAY_NAME");
 		   
 		  }
 		  
 		  }catch (Exception ex) {
 		  out.log(Level.WARNING,"Exception while getting the display name of GPO :"+resourceID,ex);
 		  }
 		  return nameOfResource;
 		  }

        /**
         * Lists configurations of one kind as Hashtables holding CONFIG_ID, CONFIG_TYPE,
         * CONFIG_NAME, the localized LABEL and IMAGE_NAME, ordered by localized label. The four
         * tables are inner-joined, so a configuration appears only when it has parameter,
         * sub-configuration and scope rows. 'Patch' selects a fixed set of IDs, any other
         * non-empty type filters on SubConfiguration.CONFIG_TYPE, and null or '' applies no
         * filter. Failures become SyMException 1001.
         */
        public static List getConfigurations(String configType)throws SyMException{
                
                List list = new ArrayList();
                try
                {
                    SelectQuery query = new SelectQueryImpl(Table.getTable("Configuration"));
                    Join join = new Join("Configuration","ConfigurationParams",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"},Join.INNER_JOIN );
                    query.addJoin(join);
                    
                    join = new Join("ConfigurationParams","SubConfiguration",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"},Join.INNER_JOIN );
                    query.addJoin(join);
                    
                    join = new Join("ConfigurationParams","ConfigurationScope",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"},Join.INNER_JOIN );
                    query.addJoin(join);
                    if(configType !=null && !configType.equals("")){
                    	if(configType.equals("Patch")){
                    		// When CustomerInfoUtil.isPMP() is true, ID 110 is added to the same
                    		// set.
                    		Criteria crit = new Criteria(Column.getColumn("Configuration", "CONFIG_ID"), new Integer[]{151,152,401,153,800}, QueryConstants.IN);
                    		if(CustomerInfoUtil.isPMP()){
                    			crit = new Criteria(Column.getColumn("Configuration", "CONFIG_ID"), new Integer[]{151,152,401,153,800,110}, QueryConstants.IN);
                    		}
                    		query.setCriteria(crit);
                    	}else{
                    		Criteria crit = new Criteria (Column.getColumn("SubConfiguration", "CONFIG_TYPE"), configType, QueryConstants.EQUAL);
                    		query.setCriteria(crit);
                    	}
                    }
                    
                    query.addSelectColumn(new Column(null, "*"));
                    // This database sort is on the stored label key, not the translated text,
                    // which is why the list is sorted again after translation below.
                    query.addSortColumn(new SortColumn(Column.getColumn("ConfigurationParams", "LABEL"), true));
                    
                    DataObject dataObject = SyMUtil.getPersistence().get(query);
                    out.log( Level.FINEST, "dataObject retrieved for configType :"+configType+" is :"+dataObject);
                    Iterator it = dataObject.getRows("Configuration");

                    Row row = null;
                    while(it.hasNext())
                    {
                            row = (Row)it.next();
                            Integer configId = (Integer)row.get("CONFIG_ID");
                            int confid = configId.intValue();
                       // IDs 118, 200, 201 and 202 are left out of the result.
                       if(confid !=118 && confid !=200 && confid !=201 && confid !=202)
                       {
                            Hashtable hash = new Hashtable();
                            hash.put("CONFIG_ID",configId);
                            // CONFIG_TYPE records the requested type, not the row's own type.
                            hash.put("CONFIG_TYPE",configType);
                            if(row != null){hash.put("CONFIG_NAME",(String)row.get("CONFIG_NAME"));}

                            Criteria crit = new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_ID"),configId,QueryConstants.EQUAL);
                            // The ConfigurationParams row for this ID supplies the label key,
                            // translated through I18N, and the image name.
                            row = dataObject.getRow("ConfigurationParams",crit);
                            if(row != null){hash.put("LABEL",I18N.getMsg(row.get("LABEL").toString(), new Object[0]));hash.put("IMAGE_NAME",(String)row.get("IMAGE_NAME"));}
                            list.add(hash);
                        }
                    }
                List sortedConfigList = new ArrayList();
            	// Selection sort on the translated labels. Each pass finds the smallest remaining
            	// label by String.compareTo, which is case-sensitive and puts capitals before
            	// lower case, and moves it to the result. Equal labels keep their order because
            	// only a strictly smaller label replaces the pick. Example: 'Zeta', 'Alpha', 'Mid'
            	// are taken as Alpha, then Mid, then Zeta.
            	while(!list.isEmpty()){
            		String labelVal = "";
            		int indexVal = 0;
            		for(int i=0;i<list.size();i++){
            			Hashtable hash = (Hashtable)list.get(i);
            			String label = (String)hash.get("LABEL");
            			if(i==0){
            				labelVal = label;
            			}else{
            				if(labelVal.compareTo(label)>0){
            					labelVal = label;
            					indexVal = i;
            				}
            			}
            		}
            		sortedConfigList.add(list.remove(indexVal));
            	}
                out.log( Level.FINEST, "getConfigurations list for type : " + configType + " is :" + list );
                return sortedConfigList;
                }catch (Exception e) {
                    
                        out.log( Level.WARNING, "DataAccessException has occured while getting configurations list of type :" + configType, e);
                        throw new SyMException(1001,"Exception has occured while getting configurations list of type " + configType, e);
                    }
        }

        /**
         * Builds an XML error document from the exception, title and total with createXMLObject
         * and writes it to the response through createXML. The outNode argument is replaced by the
         * stream createXMLObject returns before it is used. Failures are logged and rethrown
         * unchanged.
         */
        public static void createXMLForException(HttpServletResponse response, ByteArrayOutputStream outNode, SyMException ex, String title, int total) throws Exception{
          try {		
        	  outNode = (ByteArrayOutputStream)createXMLObject(ex, title, total);

        	  createXML(outNode, response);
          }catch(Exception exp) {
        	   out.log(Level.WARNING, "Exception while creating error XML document", exp);
        	  throw exp;
        	   
          }
      	}
        
        /**
         * Maps an agent installation status code to an English label: 21 yet to install, 22
         * installed, 23 uninstalled, 26 not installed, 29 installation failed, 31 uninstallation
         * failed. Any other code returns null.
         */
        public static String getAgentStatusString(int status){
            String typeString = null;
            if(status == 21){
                typeString = "Yet To Install";
            }
            else if(status == 23){
                typeString = "Uninstalled";
            }
            else if(status == 22){
                typeString = "Installed";
            }
            else if(status == 26){
                typeString = "Not Installed";
            }
            else if(status == 29){
                typeString = "Installation Failed";
            }
            else if(status == 31){
                typeString = "Uninstallation Failed";
            }
            return typeString;
        }
        
  
        /**
         * Searches without platform filtering by passing a null platform.
         */
        public static List getAddConfigListForSearch (String searchStr) throws SyMException {
        	return getAddConfigListForSearch(searchStr,null);
        }
        
        /**
         * Finds configurations whose search keywords contain searchStr. Returns one Properties per
         * configuration with its localized name, type, description, images, CONFIG_ID and
         * initSingleConfig URLs. Platform 'mac' keeps only IDs 405 to 413 plus the MAC_INSTALLER,
         * MAC_PATCH_INSTALL and LINUX_PATCH_INSTALL constants and tags URLs with platFormID 2.
         * 'windows' keeps everything else with platFormID 1. Any other value keeps all rows with
         * an empty platFormID. Failures become SyMException 1001.
         */
        public static List getAddConfigListForSearch (String searchStr,String platform) throws SyMException 
        {
        	List list = new ArrayList();
        	SelectQuery sq = new SelectQueryImpl(Table.getTable("SearchKeyWord"));
        	Join join = new Join("SearchKeyWord", "SearchKeyWordToCfg", new String[] { "KEY_WORD_ID" },
  	                  new String[] { "KEY_WORD_ID" }, Join.INNER_JOIN);           
            sq.addJoin(join);
        	
        	join = new Join("SearchKeyWordToCfg", "Configuration", new String[] { "CONFIG_ID" },
  	                  new String[] { "CONFIG_ID" }, Join.INNER_JOIN);           
        	sq.addJoin(join);
            
            join = new Join("Configuration", "ConfigurationParams", new String[] { "CONFIG_ID" },
  	                  new String[] { "CONFIG_ID" }, Join.INNER_JOIN);           
            sq.addJoin(join);
            
            // Wrapped in '*' wildcards so the keyword only has to contain the term; a null
            // searchStr becomes the literal text 'null'.
            Criteria statusCriteria = new Criteria(Column.getColumn("SearchKeyWord","KEY_WORD"), "*" + searchStr + "*", QueryConstants.LIKE, false);
            sq.setCriteria(statusCriteria);

            sq.addSelectColumn(Column.getColumn("Configuration", "CONFIG_ID"));
            sq.addSelectColumn(Column.getColumn("Configuration", "CONFIG_NAME"));
            sq.addSelectColumn(Column.getColumn("Configuration", "CONFIG_TYPE"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "CONFIG_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "DESCRIPTION"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "IMAGE_NAME"));
            sq.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME")); 

        	try{
        		DataObject addConfigDO =  SyMUtil.getPersistence().get(sq);
        		
        		// First pass: localized text and images from ConfigurationParams, keyed by
        		// CONFIG_ID so the second pass over Configuration rows can look them up.
        		Iterator it = addConfigDO.getRows("ConfigurationParams");
                Hashtable hash = new Hashtable();
        		while (it.hasNext()){
                	Row row = (Row)it.next();
                	Integer configId = (Integer)row.get("CONFIG_ID");
                	// Skip configurations that do not belong to the requested platform
                	if(((platform != null && platform.equals("mac")) && !((configId >= 405 && configId <= 413)||configId == ConfigConstants.MAC_INSTALLER || configId == ConfigConstants.MAC_PATCH_INSTALL || configId == ConfigConstants.LINUX_PATCH_INSTALL)) || (( platform != null && platform.equals("windows")) && ((configId >= 405 && configId <= 413)||configId == ConfigConstants.MAC_INSTALLER || configId == ConfigConstants.MAC_PATCH_INSTALL || configId == ConfigConstants.LINUX_PATCH_INSTALL)) ){
                		continue;
                	}
                	Hashtable configHash = new Hashtable();
                	configHash.put("LABEL", I18N.getMsg(row.get("LABEL").toString(), new Object[0]));
                	configHash.put("DESCRIPTION",I18N.getMsg(row.get("DESCRIPTION").toString(), new Object[0]));
                	configHash.put("IMAGE_NAME",(String)row.get("IMAGE_NAME") );
                	configHash.put("SMALL_IMAGE_NAME", row.get("SMALL_IMAGE_NAME"));
                	hash.put(configId, configHash);
        		}
        		// Second pass: one Properties per Configuration row. The platform filter is
        		// applied the same way as in the first pass, so each ID looked up below was also
        		// stored there.
        		it = addConfigDO.getRows("Configuration");
        		String url = null;
        		while(it.hasNext())
        		{
        			Row row = (Row)it.next();
        			String configType = (String)row.get("CONFIG_TYPE");
        			String configName = (String)row.get("CONFIG_NAME");
                	Integer configId = (Integer)row.get("CONFIG_ID");
                	String platformId = "";
                	// Without braces, the whole if/else below is the body of this if. For 'mac',
                	// IDs in the set get platformId '2' and the rest are skipped.
                	if(platform != null && platform.equals("mac"))
                		if((configId >= 405 && configId <= 413)||configId == ConfigConstants.MAC_INSTALLER || configId == ConfigConstants.MAC_PATCH_INSTALL || configId == ConfigConstants.LINUX_PATCH_INSTALL) {
                			platformId = "2";
                		}
                		else {
                			continue;
                		}
                	// For 'windows' the test is reversed: IDs outside the set get '1' and the set
                	// itself is skipped.
                	if(platform != null && platform.equals("windows"))
                	{
                		if(!((configId >= 405 && configId <= 413)||configId == ConfigConstants.MAC_INSTALLER || configId == ConfigConstants.MAC_PATCH_INSTALL || configId == ConfigConstants.LINUX_PATCH_INSTALL) )
                			platformId = "1";
                		else 
                			continue;
                	}
        			
        			Properties prop = new Properties();
        			// USER and COMPUTER get one URL each and USER_COMPUTER gets both; any other
        			// type gets no URL keys. configName goes into the URL exactly as stored.
        			if(configType.equals("USER"))
        			{
        				url = "/configAction.do?actionToCall=initSingleConfig&configType=User&configName="+configName+"&platFormID="+platformId;
        				prop.put("UserURL", url);
        			}
        			else if(configType.equals("COMPUTER"))
        			{
        				url = "/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName="+configName+"&platFormID="+platformId;
        				prop.put("ComputerURL", url);
        			}
        			else if(configType.equals("USER_COMPUTER"))
        			{
        				url = "/configAction.do?actionToCall=initSingleConfig&configType=User&configName="+configName+"&platFormID="+platformId;
        				prop.put("UserURL", url);
        				url = "/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName="+configName+"&platFormID="+platformId;
        				prop.put("ComputerURL", url);
        			}
        			Hashtable configHash = (Hashtable)hash.get(configId);
        			prop.put("ConfigName", configHash.get("LABEL"));
        			prop.put("ConfigType", configType);
        			prop.put("DESCRIPTION", configHash.get("DESCRIPTION"));
        			prop.put("IMAGE_NAME",configHash.get("IMAGE_NAME"));
        			prop.put("SMALL_IMAGE_NAME", configHash.get("SMALL_IMAGE_NAME"));
        			prop.put("CONFIG_ID", configId);
        			list.add(prop);
        		}
        	 }
        	catch(Exception ex)
        	{
        		out.log( Level.WARNING, "Exception while searching add config..",ex);
        		throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        	}
			return list;
        }
  
        /**
         * Returns the security policy categories left-joined to their policies, filtered to
         * policies whose LABEL contains searchStr. Because the filter is on the joined policy
         * column, categories with no matching policy drop out. The result feeds
         * getSecurityPolicyCategory and updateAddConfigListForSearch.
         */
        public static DataObject getSecurityPolicyDO(String searchStr) throws SyMException
        {
        	try
        	{
	        	  SelectQuery sq = new SelectQueryImpl(Table.getTable("SecPolicyCategory"));
	             Join join = new Join("SecPolicyCategory", "SecurityPolicy", new String[] { "CATEGORY_ID" },
	   	                  new String[] { "CATEGORY_ID" }, Join.LEFT_JOIN);           
	             sq.addJoin(join);
	             
	             sq.addSelectColumn(Column.getColumn("SecPolicyCategory", "CATEGORY_ID"));
	             sq.addSelectColumn(Column.getColumn("SecPolicyCategory", "CATEGORY_TYPE"));
	             sq.addSelectColumn(Column.getColumn("SecurityPolicy", "POLICY_ID"));
	             sq.addSelectColumn(Column.getColumn("SecurityPolicy", "LABEL"));
	             Column col = Column.getColumn("SecurityPolicy", "LABEL");		
	     		 Criteria crit = new Criteria(col, "*" + searchStr + "*", QueryConstants.LIKE, false);
	     		 sq.setCriteria(crit);
	             DataObject dataObject = SyMUtil.getPersistence().get(sq);
	             return dataObject;
        	} catch(DataAccessException e) {
    			out.log( Level.WARNING, "Exception while searching security policies for the string :"+searchStr,e);
    			throw new SyMException(1001, e);
    		}
        	
        }
        /**
         * Collects the CATEGORY_TYPE of every SecPolicyCategory row in the data object, in row
         * order.
         */
        public static  List getSecurityPolicyCategory(DataObject dataObject) throws SyMException 
        {
        	try
        	{
	        	Iterator it = dataObject.getRows("SecPolicyCategory");
	                     
	           List catList = new ArrayList();
	           while (it.hasNext())
	            {
	                 Row row = (Row)it.next();
	                 String category = (String)row.get("CATEGORY_TYPE");
	                 catList.add(category);
	            }
	            return catList;
        	} catch(DataAccessException e) {
    			out.log( Level.WARNING, "Exception while searching security policies ",e);
    			throw new SyMException(1001, e);
    		}
        	
        }
   
        /**
         * Adds a 'Security Policies' entry to the search results when none is present, built from
         * the SECURITY_POLICIES configuration parameters. Its type follows catList: USER gives a
         * user URL, COMPUTER a computer URL, and both give both URLs with type USER_COMPUTER.
         * Neither leaves the entry with no type or URL. The given list is changed in place and
         * returned.
         */
        public static List updateAddConfigListForSearch(DataObject dataObject,List addConfigList,List catList)throws SyMException 
        {
        	try
        	{
	            boolean configFind =false;
	            for(int i=0;i<addConfigList.size();i++){
	            	Properties prop = (Properties)addConfigList.get(i);
             		String configName = (String)prop.get("ConfigName");
             		// The match is on the exact localized ConfigName text, so it finds the entry
             		// only when the label translates to 'Security Policies'.
             		if(configName.equals("Security Policies")) {
             			configFind = true;
             			break;
             		}
             	}
	            if(configFind==false)
	            {
	            	Properties properties = ConfigUtil.getConfigurationParams(ConfigConstants.SECURITY_POLICIES);
	            	Properties prop = new Properties();
	             	prop.put("ConfigName", properties.get("LABEL"));
	             	prop.put("IMAGE_NAME",properties.get("IMAGE_NAME") );
	             	prop.put("SMALL_IMAGE_NAME", properties.get("SMALL_IMAGE_NAME"));
	             	prop.put("DESCRIPTION", properties.get("DESCRIPTION"));
	             	String userURL = "/configAction.do?actionToCall=initSingleConfig&configType=User&configName=SECURITY_POLICIES";
	             	String computerURL = "/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=SECURITY_POLICIES";
	             	// The checks run in order and each may overwrite ConfigType, which is why the
	             	// combined case comes last. Example: catList ['USER', 'COMPUTER'] ends with
	             	// USER_COMPUTER and both URLs.
	             	if(catList.contains("USER"))
	             	{
	             		prop.put("ConfigType", "USER");
	             		prop.put("UserURL", userURL);
	             	}
	             	if(catList.contains("COMPUTER"))
	             	{
	             		prop.put("ConfigType", "COMPUTER");
	             		prop.put("ComputerURL", computerURL);
	             	}
	             	if(catList.contains("USER") && catList.contains("COMPUTER"))
	             	{
	             		prop.put("ConfigType", "USER_COMPUTER");
	             	} 	
	             	addConfigList.add(prop);
	            }
			return addConfigList;
        	} catch(SyMException e) {
    			out.log( Level.WARNING, "SyMException while updating add config list in search...",e);
    			// A SyMException passes through as it is; other exceptions are wrapped with code
    			// 1001.
    			throw e;
    		}catch(Exception e) {
    			out.log( Level.WARNING, "Exception while updating add config list in search...",e);
    			throw new SyMException(1001, e);
    		}
        }
        
        /**
         * Reads the current user's ADD_CONFIG_VIEW preference; any failure, including resolving
         * the user, becomes SyMException 1001.
         */
        public static String getAddConfigView(HttpServletRequest request) throws SyMException{
            try{
                Long userId = SYMConfigUtil.getUserID(request);
                String viewType = SyMUtil.getUserParameter(userId, "ADD_CONFIG_VIEW");
                return viewType;
            }catch(Exception ex){
                throw new SyMException(1001, ex);
            }
        }

        /**
         * Exposes whether SoM is defined as the SOM_DEFINED request attribute.
         */
        public static void setSoMDefined(HttpServletRequest request)
        {
        	request.setAttribute("SOM_DEFINED",SoMUtil.getInstance().isSoMDefined());
        }
        
        /**
         * Records the current time for the user, replacing any earlier value; getRDSCurrentTime
         * returns it until clearRDSCurrentTime removes it.
         */
        public static void setRDSCurrentTime(Long userID){
            long timeNow = System.currentTimeMillis();
            RDS_CURRENTTIME_HASH.put(userID,timeNow);
        }
        
        /**
         * Returns null when no time was recorded for the user.
         */
        public static Long getRDSCurrentTime(Long userID){
            Long startTime = (Long)RDS_CURRENTTIME_HASH.get(userID);
            return startTime;
        }
        
		public static void clearRDSCurrentTime(Long userID)
        {        	
        	RDS_CURRENTTIME_HASH.remove(userID);
        }
        
        /**
         * Loads the rdsAgentInstallationTimeout SyM parameter into the static field.
         * getRDSAgentInstTimeout returns null until this has run, and sees later parameter changes
         * only after it runs again.
         */
        public static void setRDSAgentInstTimeout(){
            String timeout = SyMUtil.getSyMParameter("rdsAgentInstallationTimeout");
            rdsAgentInstallationTimeout = timeout;
            out.log( Level.FINEST, "rdsAgentInstallationTimeout :"+rdsAgentInstallationTimeout);
        }
        
         public static String getRDSAgentInstTimeout(){        	
            return rdsAgentInstallationTimeout;
        }
         
        /**
         * Publishes the firewall/DCOM status from SoMUtil to the page. HOME_PORT_BLOCKED is
         * hidden, then unhidden for any status other than -1. The status and both port numbers
         * become request attributes.
         */
        public static void getFirewallAndDCOMStatus(HttpServletRequest request) throws SyMException {
	    	int portNo = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
	    	int httpsPortNo= ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
			int firewallAndDCOMStatus=-1;
			MessageProvider msgPro=MessageProvider.getInstance();
			// Hiding first and unhiding on condition makes the alert match the current status on
			// every call.
			msgPro.hideMessage("HOME_PORT_BLOCKED");
			firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
			if(firewallAndDCOMStatus !=-1)
				msgPro.unhideMessage("HOME_PORT_BLOCKED");
		    out.log(Level.INFO,"firewallAndDCOMStatus :"+firewallAndDCOMStatus);
	    	request.setAttribute("firewallAndDCOMStatus",new Integer(firewallAndDCOMStatus));
	    	request.setAttribute("webServerPortForFirewall",String.valueOf(portNo));
	    	request.setAttribute("httpsPort",String.valueOf(httpsPortNo));
	    }
	   
		
		 /**
		  * Checks the HTTP and HTTPS ports with WinAccessProvider.isFirewallEnabledInDCServer and
		  * encodes the pair: 0 when both checks return true, 1 when only the HTTP check does, 2
		  * when only the HTTPS check does, and -1 when neither does. When CustomerInfoUtil.isSAS
		  * is set, no check runs and -1 is returned. A SyMException from the checks is logged and
		  * rethrown.
		  */
		 public static int getFirewallAndDCOMSettings(int portNo,int httpsPortNo) throws SyMException{
			 try
			 {
				 
			 // Checking Whether firewall PORT opened or not.
		    	
			 if (!CustomerInfoUtil.isSAS){			 
				  boolean webServerPortRes = WinAccessProvider.getInstance().isFirewallEnabledInDCServer(portNo);
		    	  out.log(Level.INFO,"getFirewallAndDCOMSettings webServerPortRes : "+webServerPortRes);
		    	 
		    	  boolean httpsPortRes= WinAccessProvider.getInstance().isFirewallEnabledInDCServer(httpsPortNo);
		    	  out.log(Level.INFO,"getFirewallAndDCOMSettings httpsPortRes : "+httpsPortRes);
		    
		    	 if(webServerPortRes && httpsPortRes){
		    		 out.log(Level.INFO,"Firewall PORTs(http and https) are not opened.");
		    		 return 0;
		    	 }else if(webServerPortRes && !httpsPortRes){
		    		 out.log(Level.INFO,"Firewall PORTs (http) is not opened and https port is opened.");
		    		 return 1;
		    	 }else if(!webServerPortRes && httpsPortRes){
		    		 out.log(Level.INFO,"Firewall PORTs (http) is opened and https port is not opened.");
		    		 return 2;
		    	 }
			   }
			  // Reached when both checks are false or the checks were skipped.
			  out.log(Level.INFO,"Firewall PORTs (http and https) are opened."); 
			
			return -1;
	 }catch(SyMException ex) {
	    	 out.log(Level.WARNING,"Caught SyMException : ", ex);
	    	 throw ex;
			 }
		 }
		 
		/**
		 * Turns status 0, 1 or 2 into its localized message, each given the dcUrl product value as
		 * parameter. Any other status, -1 included, returns null.
		 */
		public static String getErrorMsg(int firewallAndDCOMStatus )throws Exception{
			String errorMsg =null;
			 if(firewallAndDCOMStatus == 0) 
	    		errorMsg = I18N.getMsg("dc.webclient.som.configure_DCOM_settings_manually",new Object[] {ProductUrlLoader.getInstance().getValue("dcUrl")}); 
	    	 else if(firewallAndDCOMStatus == 1) 
	    		 errorMsg = I18N.getMsg("dc.webclient.som.Unable_to_unblock", new Object[] { ProductUrlLoader.getInstance().getValue("dcUrl") });
	    	 else if(firewallAndDCOMStatus == 2) {
	    		 errorMsg = I18N.getMsg("dc.webclient.som.Unable_to_ublock_DCOM", new Object[] {ProductUrlLoader.getInstance().getValue("dcUrl")});
	    	 }
			return errorMsg;
		}
        
		/**
		 * Sets DOMAINS_WITHOUT_CREDENTIAL_MSG to the domain links framed by a leading and a
		 * trailing localized sentence. When no managed domain lacks credentials, the attribute is
		 * not set.
		 */
		public static void setDomainWithoutCredentialMsg(HttpServletRequest request,String fromPage) throws SyMException, Exception{
		
			String credentialMsg = getDomainWithoutCredentialMsg(fromPage);
	        
			if(!credentialMsg.equals("")){
				credentialMsg = I18N.getMsg("dc.webclient.som.No_credential_specified_for_domains")+credentialMsg+"."+I18N.getMsg("dc.webclient.som.Click_domain_to_specify_credentials");
				request.setAttribute("DOMAINS_WITHOUT_CREDENTIAL_MSG",credentialMsg);
				
	        }
		}
		
    	/**
    	 * Builds the HTML list of managed domains without credentials, sorted by NetBIOS name. The
    	 * first five (indexes 0 to 4) are inline links separated by commas; the rest go into a map
    	 * that getAlertDropDownUtil shows as a 'More' drop-down. Example: seven domains A to G put
    	 * A to E inline and F and G in the drop-down. Each link calls editDomainDetails with the
    	 * resource ID and fromPage plus 'noCredential', and names are HTML-encoded. Returns ''
    	 * when there are no domains.
    	 */
    	public static String getDomainWithoutCredentialMsg(String fromPage) throws SyMException, Exception {
    		List domainList = SoMUtil.getInstance().getManagedDomainsWithoutCredential();
    		out.log( Level.INFO, "Domains with no credential list :"+domainList);
    		// Sorts the returned list in place with case-sensitive String.compareTo; a null name
    		// throws.
    		Collections.sort(domainList,new Comparator<Properties>()               {
    		    public int compare(Properties p1, Properties p2) {
    		        return ((String)p1.get("DOMAIN_NETBIOS_NAME")).compareTo( ((String)p2.get("DOMAIN_NETBIOS_NAME")));
    		}});

    		int domainLen = domainList.size();
    		String credentialMsg = "";

    		if( domainLen > 0 ){
    			// Keyed by encoded name, so the drop-down is alphabetical and two domains with the
    			// same name keep only the later link.
    			Map<String, String> dropDownMap=new TreeMap<String, String>();
    			// Indexes below threshHold are written inline and the rest go to the drop-down.
    			int threshHold = 5;
    			
    			for( int i=0 ; i < domainLen ; i++ ) {
    				Properties props = (Properties)domainList.get(i);
    				Long resourceID = (Long)props.get("RESOURCE_ID");
    				String domainName = (String)props.get("DOMAIN_NETBIOS_NAME");
    				
    				if( i== 0 ) {
    					credentialMsg = credentialMsg + "&nbsp;"+"<a href=\"#\" onclick=\"javascript:editDomainDetails('"+resourceID+"' , '"+fromPage+"noCredential');\">"+DMIAMEncoder.encodeHTML(domainName)+"</a>";
    				}
    				else if(i>= threshHold)
    					dropDownMap.put(DMIAMEncoder.encodeHTML(domainName), "javascript:editDomainDetails('"+resourceID+"' , '"+fromPage+"noCredential');");
    				else {
    					credentialMsg = credentialMsg + "," +"&nbsp;"+"<a href=\"#\" onclick=\"javascript:editDomainDetails('"+resourceID+"' ,'"+fromPage+"noCredential');\">"+DMIAMEncoder.encodeHTML(domainName)+"</a>";
    				}
    			}
    			credentialMsg = credentialMsg+ getAlertDropDownUtil(dropDownMap);
    		}
    		return credentialMsg;
    	}
    	
    	/**
    	 * Builds the same style of inline link list for managed domains whose password changed.
    	 * There is no sorting and no drop-down limit, and fromPage is passed without a suffix.
    	 * Errors are logged and whatever was built so far is returned, '' if nothing.
    	 */
    	public static String getPasswordChangedDomainWrite(String fromPage) {
    		String domains="";
    		try{
        		List domainList = SoMUtil.getInstance().getPasswordChangedManagedDomains();
        		out.log( Level.INFO, "Domains with password changed list :"+domainList);

        		int domainLen = domainList.size();

        		if( domainLen > 0 ){
        			for( int i=0 ; i < domainLen ; i++ ) {
        				Properties props = (Properties)domainList.get(i);
        				Long resourceID = (Long)props.get("RESOURCE_ID");
        				String domainName = (String)props.get("DOMAIN_NETBIOS_NAME");

        				if( i== 0 ) {
        					domains = domains + "&nbsp;"+"<a href=\"#\" onclick=\"javascript:editDomainDetails('"+resourceID+"' , '"+fromPage+"');\">"+DMIAMEncoder.encodeHTML(domainName)+"</a>";
        				}
        				else {
        					domains = domains + ","+"&nbsp;"+"<a href=\"#\" onclick=\"javascript:editDomainDetails('"+resourceID+"' ,'"+fromPage+"');\">"+DMIAMEncoder.encodeHTML(domainName)+"</a>";
        				}
        			}
        		}
    		}catch(Exception e){
    			out.log(Level.SEVERE, "Exception ", e);
    		}
        	return domains;
    	}

        /**
         * Explains when a patch or software deployment will run on a computer, based on its
         * deployment window. Returns '' when none of its cases applies or something fails, so
         * getRemarksYetToApply can go on. It expects the request attributes agentCurrentTime,
         * serverAgentTimeDiff and comparisonTime set by getRemarksYetToApply, plus the parameters
         * collectionId, collModifiedTime and lastContactTime. It writes macOnlyStartUp and
         * comparisonTime back for the caller.
         */
        public static String deploymentWindowTimeCalculation(HttpServletRequest request,int offSetMin){
        	// Parsed only as a check. This line is outside the try, so a missing or non-numeric
        	// resourceID propagates as NumberFormatException.
        	Long.parseLong(request.getParameter("resourceID"));
        	String message = "";
        	String macOnlyStartUp = "false";
        	try {
        		Long collectionOrTaskID = new Long(request.getParameter("collectionId"));
        		out.log(Level.INFO,"Inside deploymentWindowTimeCalculation ..",collectionOrTaskID);
        		long collModifiedTime = Long.parseLong(request.getParameter("collModifiedTime"));
        		// These are unboxed later, so the caller must have set them; otherwise the
        		// NullPointerException is logged and '' is returned.
        		Long agentCurrentTime =(Long)request.getAttribute("agentCurrentTime");
        		Long serverAgentTimeDiff =(Long)request.getAttribute("serverAgentTimeDiff");
        		Long comparisonTime =(Long)request.getAttribute("comparisonTime");
        		String templateDays ="";
        		String templateWeeks ="";
        		String windowStartTime = "";
        		String windowEndTime = "";
        		new DeploymentTemplateHandler();
				Long tempId=DeploymentTemplateHandler.getDeployTemplateMapped(collectionOrTaskID);
        		// No template is mapped (null or -1), so the collection's own settings are read
        		// instead. When the collection has no template row, the window times are read. A
        		// schedule whose EXECUTION_OPTION is 1 sets macOnlyStartUp to 'true'.
        		if(tempId == null || tempId == -1L){
        		DataObject collToTemplateDO =SYMConfigUtil.getCollToTemplateDO(collectionOrTaskID);
        		if(collToTemplateDO.isEmpty()){
        		       templateDays="1,2,3,4,5,6,7";
        		       templateWeeks="1,2,3,4,5";
        		       DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
    	 	 			DataObject collWinDowDo = tempHandler.getConfigWindowDO(collectionOrTaskID);
    	 	 			if(!collWinDowDo.isEmpty()){
    		       			Row windowRow = collWinDowDo.getRow("CollectionExecWindow");
    		       			windowStartTime = windowRow.get("WINDOW_START_TIME").toString();
    		       			windowEndTime = windowRow.get("WINDOW_END_TIME").toString();
    		       		}
        		       out.log(Level.INFO,"Deployment Policy: Mac OS");
        		}
    	 	 		DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionOrTaskID);
    				if(!scheduleExecutionDO.isEmpty()){
    		       			Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
    		       			Integer exeOpt = (Integer)scheduleExeRow.get("EXECUTION_OPTION");
    		       			if(exeOpt == 1) {
    		       				macOnlyStartUp="true";
    		       			}
    		       		}
        		}
                request.setAttribute("macOnlyStartUp",macOnlyStartUp);
        	    templateDays.split(",");
          		Calendar c1 = Calendar.getInstance();
          		// A comma-separated string: the first two fields are window starts in the pattern
          		// parsed below, and the rest lists the window end times in brackets.
          		String dates = new DeploymentTemplateHandler().identifyDeploymentDayFromMultiWindow(tempId);
          		String date_split[] = dates.split(",");
          		SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
          		Date d = formatter.parse(date_split[0]);
              	out.log(Level.INFO,"identifing deployment day"+d);
          		long time1 = d.getTime();
          		// Shifts the start by the server-minus-agent offset in minutes. Example: server
          		// offset 330 and agent offset 0 add 330*60*1000 = 19,800,000 ms. The product is
          		// computed in int, which stays far within range for any real time-zone difference.
          		int serverOffsetMin = Integer.parseInt(WakeOnLanDataUpdator.getServerOffsetTime()); 
          		long time_diff = (serverOffsetMin-offSetMin)*60*1000;
          		time1 = time1+time_diff;
          		d.setTime(time1);
          		c1.setTime(d); // c1 is the deployment day & start time in agent time
          		out.log(Level.INFO,"identifing deployment day"+c1.getTime());
          		// Calculating current day & time
          		Date currentDate = new Date();
          		currentDate.setTime(agentCurrentTime);
          		Calendar calCurrentDay =Calendar.getInstance();
          		calCurrentDay.setTime(currentDate);
          		calCurrentDay.get(Calendar.DAY_OF_WEEK);
          		long currentAgentDayTime=(calCurrentDay.get(Calendar.HOUR_OF_DAY)*60+calCurrentDay.get(Calendar.MINUTE))*60+calCurrentDay.get(Calendar.SECOND);
          		
          		Date collModifiedDate = new Date();
          		collModifiedDate.setTime(collModifiedTime-serverAgentTimeDiff);
          		Calendar calDeployedDay =Calendar.getInstance();
          		calDeployedDay.setTime(collModifiedDate);
          		calDeployedDay.get(Calendar.DAY_OF_WEEK);
          		long collModifiedDayTimeInAgent=(calDeployedDay.get(Calendar.HOUR_OF_DAY)*60+calDeployedDay.get(Calendar.MINUTE))*60+calDeployedDay.get(Calendar.SECOND);
          		Calendar current = Calendar.getInstance(); // current date and time
          		out.log(Level.INFO,"current agent time"+current.getTime());
          		
          			// Date.compareTo returns exactly -1, 0 or 1, so '== 1' means the start is in
          			// the future. A future start on another day of the month gives the date
          			// (MM/dd/yyyy). A future start on the same day gives the time. A start already
          			// passed today leads to the window-end check. A past start on another day
          			// matches no case and leaves ''.
          			if ((c1.getTime().compareTo(current.getTime()) == 1)&& (c1.get(Calendar.DATE)!= current.get(Calendar.DATE))) //Compare the dates
          			{ 
          				SimpleDateFormat dformat = new SimpleDateFormat("MM/dd/yyyy");
          				message = I18N.getMsg("dc.conf.remarks.expected_day_deployment",new Object[] {dformat.format(c1.getTime())});
          			}
          			else if(c1.getTime().compareTo(current.getTime())==1 && c1.get(Calendar.DATE)== current.get(Calendar.DATE)){
        		   		message = I18N.getMsg("dc.conf.remarks.expected_time_deployment",new Object[] {c1.getTime()});
        		   	}
          			else if ((c1.get(Calendar.DATE)== current.get(Calendar.DATE))&&(c1.getTime().getTime() < current.getTime().getTime())) //Compare the dates
          			{
          				// Drops the first two fields with their two commas, then brackets and
          				// spaces, leaving 'HH:mm:ss' end times separated by commas.
          				String endTimeStr =dates.substring(date_split[0].length() + date_split[1].length() +2,  dates.length());
          				endTimeStr = endTimeStr.replaceAll("\\[", "");
          				endTimeStr = endTimeStr.replaceAll("\\]", "");
          				endTimeStr = endTimeStr.replaceAll(" ", "");
          				String[] endTimeArr = endTimeStr.split(",");
          			for(int i=0; i<endTimeArr.length; i++){
                          String endTime = endTimeArr[i];
                          String[] endTimeSplit = endTime.split(":");
          				int endTimeHours = Integer.parseInt(endTimeSplit[0]);
          				int endTimeMinutes = Integer.parseInt(endTimeSplit[1]);
          				int endTimeSeconds = Integer.parseInt(endTimeSplit[2]);
          				Calendar cal = Calendar.getInstance();
          				cal.setTime(d);
          				cal.set(Calendar.HOUR_OF_DAY,endTimeHours);
          				cal.set(Calendar.MINUTE,endTimeMinutes);
          				cal.set(Calendar.SECOND,endTimeSeconds);
          				// The agent is expected back 90 minutes (5,400,000 ms) after its last
          				// contact. If that falls before this window's end, the next contact time
          				// is reported at once.
          				long agentLastContactTime = Long.parseLong(request.getParameter("lastContactTime"));
          				long nextContactTime = agentLastContactTime + 90*60*1000;
          				if(nextContactTime < cal.getTime().getTime()){
        		   			message = I18N.getMsg("dc.conf.remarks.expected_time_deployment",new Object[] {new Date(nextContactTime)});
        		   			return message;
          				}
          			}
          			// No window end allows a contact in time, so the second start from the list,
          			// shifted the same way, is reported.
          			formatter = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
        	  		d = formatter.parse(date_split[1]);
        	  		time1 = d.getTime();
        	  		serverOffsetMin = Integer.parseInt(WakeOnLanDataUpdator.getServerOffsetTime()); 
            		time_diff = (serverOffsetMin-offSetMin)*60*1000;
            		time1 = time1+time_diff;
            		d.setTime(time1);
            		c1.setTime(d); // c1 is the deployment day & start time in agent time
            		message = I18N.getMsg("dc.conf.remarks.expected_time_deployment",new Object[] {c1.getTime()});
          			}
        	  		// comparisonTime goes back unchanged; the caller reads it after this method
        	  		// returns.
        	  		request.setAttribute("comparisonTime",comparisonTime);
        	} catch (DataAccessException dae) { 
   			   out.log( Level.SEVERE, "Exception while calculating remarks for Yet to Apply", dae);
   			}
        	 catch (Exception exp) { 
   			   out.log( Level.SEVERE, "Exception while calculating remarks for Yet to Apply", exp);
   			}
        	out.log(Level.INFO,"Returning"+message);
        	return message;
        }
        
        /**
         * Finds why a configuration is still waiting to apply on one resource and returns the
         * first matching localized remark. Checks run in this order: install-after time not
         * reached; DS replication state; then, for computer configurations (configType '1'),
         * deployment window, startup-only rules, agent contact with the DS, agent contact relative
         * to comparisonTime, and pending status in the queue. With no match it returns a generic
         * message with a help link, or '--' if an exception occurs before that message is built.
         */
        public static String getRemarksYetToApply(HttpServletRequest request){
        	String staticMessage="--";
        	String message = "--";
        	// Ninety minutes in milliseconds (90 * 60 * 1000): the time after the last agent
        	// contact at which the next contact is expected.
        	long NINETY_MIN = 5400000;
        	String macOnlyStartUp = "false";
        	try {
        		Long collectionOrTaskID = new Long(request.getParameter("collectionId"));
        		out.log( Level.INFO, "Remarks for Collection or Task ID: {0}", collectionOrTaskID);
        		
        		long resourceId = Long.parseLong(request.getParameter("resourceID"));
        		long collModifiedTime = Long.parseLong(request.getParameter("collModifiedTime"));
        		long agentLastContactTime = Long.parseLong(request.getParameter("lastContactTime"));
        		long serverCurrentTime = System.currentTimeMillis();
        		
        		// Identifying Install After time
        		
        		long schedulerTime =-1;
        		String isInstallAfterEnabled = request.getParameter("INS_AFTER_ENABLED");
        		// schedulerTime is parsed from 'yyyy-MM-dd HH:mm' only when INS_AFTER_ENABLED is
        		// 'true'. -1 is treated as no usable time. A time still in the future ends the
        		// method with that formatted date.
        		if(isInstallAfterEnabled != null && isInstallAfterEnabled.equals("true")) {
        			String installAfterTime = request.getParameter("schedulerTime");
        			schedulerTime = DateTime.dateInLong(installAfterTime, "yyyy-MM-dd HH:mm");
        			out.log( Level.INFO, "Install After : {0}", installAfterTime);
        			if(schedulerTime !=-1 && serverCurrentTime < schedulerTime){
        				out.log( Level.INFO, "Install After not reached!");
        				String date_time = Utils.longdateToString(schedulerTime, "MMM d, yyyy hh:mm aaa");
            			message = I18N.getMsg("dc.conf.remarks.schedule_not_reached", new Object[] {date_time});
        				return message;
        			}
        		}
        		String viewname = request.getParameter("viewname");
        		String configType = request.getParameter("configType");
        		// Live status is read once and reused by both contact checks below.
        		boolean isAgentAlive = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
        		DataObject dsEnabledDO= null;
        		dsEnabledDO= SoMUtil.getInstance().getRemoteOfficeWithDSEnabled(resourceId);
        		long lastSuccessSyncTime=0L;
        		long resourceTime=0L;
        		long collnRepTIme=0L;
        		DataObject collnRepDO=null;
        		collnRepDO = CollectionUtil.getCollectionReplicationDO(resourceId, collectionOrTaskID);
        		
        		// A replication row for this collection decides by its STATUS. -1 returns the
        		// 'verify replication interval' remark and any other non-zero value the 'verify
        		// replication status' remark. 0 stores REPLICATED_TIME, multiplied by 1000 to
        		// compare with millisecond times, and continues. A null viewname picks the system
        		// wording; any other value picks the task wording.
        		if(collnRepDO!=null && !collnRepDO.isEmpty()){
        			if(collnRepDO.size("DSToCollnReplicationRel")>0){
        				Row dseRow=collnRepDO.getFirstRow("DSToCollnReplicationRel");
        				Integer repStatus=(Integer)dseRow.get("STATUS");
        				if(repStatus==-1){
        					out.log( Level.INFO, "DS communication not happened!");
        	    			if(viewname==null){
        	    				message = I18N.getMsg("dc.conf.remarks.ds_verify_replication_interval");
            					return message;
        					}else{
        						message = I18N.getMsg("dc.conf.remarks.task_ds_verify_replication_interval");
            					return message;
            				}
        				}else if(repStatus!=0){
        					out.log( Level.INFO, "DS replication Failed!");
        	    			if(viewname==null){
        	    				message = I18N.getMsg("dc.conf.remarks.ds_verify_replication_status");
            					return message;
        					}else{
        						message = I18N.getMsg("dc.conf.remarks.task_ds_verify_replication_status");
            					return message;
            				}
        				}else{
        					collnRepTIme=(Long)dseRow.get("REPLICATED_TIME")*1000;
        				}
        			}
        		}else if(!dsEnabledDO.isEmpty()){
        			// With no replication row but a DS-enabled remote office, every path in this
        			// branch returns. A collection changed after the DS last made contact gives
        			// the interval remark, one changed after the last successful sync gives the
        			// status remark, and otherwise the policy remark is returned. So the later DS
        			// checks never see a resource that reached this branch.
        			out.log(Level.INFO,"Agent belongs to Remote Office and is DS-enabled");
        			if(dsEnabledDO.size("DisServerDetails")>0){
        				Row dseRow=dsEnabledDO.getFirstRow("DisServerDetails");
        				lastSuccessSyncTime=(Long)dseRow.get("LAST_SUCCESS_SYNC");
        				resourceTime=(Long)dseRow.get("LAST_CONTACT_TIME");
        			}
        			if(collModifiedTime > resourceTime){
            			out.log( Level.INFO, "DS communication not happened!");
            			if(viewname==null){//System
            				message = I18N.getMsg("dc.conf.remarks.ds_verify_replication_interval");
        					return message;
            			}else{//Task
            				message = I18N.getMsg("dc.conf.remarks.task_ds_verify_replication_interval");
        					return message;
        				}
        			}else if(collModifiedTime > lastSuccessSyncTime){
            			out.log( Level.INFO, "DS replication Failed!");
            			if(viewname==null){//System
            				message = I18N.getMsg("dc.conf.remarks.ds_verify_replication_status");
        					return message;
            			}else{//Task
            				message = I18N.getMsg("dc.conf.remarks.task_ds_verify_replication_status");
        					return message;
        				}
        			}else{
            			out.log( Level.INFO, "DS replication not happend!");
            			if(viewname==null){//System
            				message = I18N.getMsg("dc.conf.remarks.ds_verify_replication_policy");
        					return message;
            			}else{//Task
            				message = I18N.getMsg("dc.conf.remarks.task_ds_verify_replication_policy");
        					return message;
        				}
            		}
        		}
        		long agentCurrentTime = 0L;
		  		long serverAgentTimeDiff =0L;
		  		int agentOffSetMin = 0;
		  		int serverOffSetMin = 0;
        		// Calculating current time
        		if(configType.equals("1")){ // computer collection
        			Long resID[] = new Long[1];
        			resID[0] = resourceId;
        			
        			WakeOnLanDataUpdator.getInstance();
			  		ArrayList uniqueUpsetList = WakeOnLanDataUpdator.getComputersOffSetValues(resID);
			  		agentOffSetMin = Integer.parseInt((String)uniqueUpsetList.get(0));
			  		Calendar calendar = new GregorianCalendar();
			  		TimeZone timezone = calendar.getTimeZone();
			  		Date date =new Date();
			  		int serverOffSetMilliSec = timezone.getOffset(date.getTime());
			  		serverOffSetMin = serverOffSetMilliSec/(60*1000);
			  		if (agentOffSetMin != serverOffSetMin){
			  			serverAgentTimeDiff = (serverOffSetMin-agentOffSetMin)*60*1000;
			  		}
			  		
	    			agentCurrentTime = serverCurrentTime-serverAgentTimeDiff;
	    			request.setAttribute("agentCurrentTime",agentCurrentTime);
	    			request.setAttribute("serverAgentTimeDiff",serverAgentTimeDiff);
	    			out.log( Level.INFO, "Agent DateTime  : {0}", Utils.longdateToString(agentCurrentTime, "MMM d, yyyy hh:mm aaa"));
	    			out.log( Level.INFO, "Server DateTime : {0}", Utils.longdateToString(serverCurrentTime, "MMM d, yyyy hh:mm aaa"));
	    			out.log( Level.INFO, "OffSet Time     : {0}", serverAgentTimeDiff);
        		}
	    		// The comparison time is the later of the collection change and the install-after
	    		// time.
	    		long comparisonTime = collModifiedTime;
	    		if(isInstallAfterEnabled != null && isInstallAfterEnabled.equals("true") && comparisonTime < schedulerTime){
	    			comparisonTime = schedulerTime;
	    		}
	    		request.setAttribute("comparisonTime",comparisonTime);
	    		String patchOrSWConfig=request.getParameter("patchOrSWConfig");
        		// For patch or software computer configurations the deployment window decides
        		// first. An empty remark falls through, with comparisonTime and macOnlyStartUp
        		// read back from the request.
        		if(patchOrSWConfig!= null && patchOrSWConfig.equals("true") && configType.equals("1")){
        			message =deploymentWindowTimeCalculation(request,agentOffSetMin);
        			if(message != null && !message.equals("")){
        				return message;
        			}
        			comparisonTime=(Long)request.getAttribute("comparisonTime");
        			macOnlyStartUp = (String)request.getAttribute("macOnlyStartUp");
        		}
        		if(configType.equals("1")){ // computer config
        			String onlyStartUp = request.getParameter("onlyStartUp");
        			
        			// Startup-only configurations wait for a reboot. lastBootTime, shifted by
        			// serverAgentTimeDiff when the offsets differ, must be after the collection
        			// change and, when install-after is enabled, after the scheduled time.
        			// Otherwise the matching 'startup awaited' remark is returned.
        			if(onlyStartUp !=null && onlyStartUp.equals("true")){
        				out.log( Level.INFO, "Applied at system startup : {0}", onlyStartUp);
        				long lastBootTime = Long.parseLong(request.getParameter("lastBootTime"));
        				if(serverAgentTimeDiff != 0){
        					lastBootTime = lastBootTime+serverAgentTimeDiff;
        				}
        				
        				if(lastBootTime < collModifiedTime){
        					out.log( Level.INFO, "System startup not happened!");
                			message = I18N.getMsg("dc.conf.remarks.startup_waited");
                			return message;
        				}else if(isInstallAfterEnabled != null && isInstallAfterEnabled.equals("true") && lastBootTime < schedulerTime){
        					out.log( Level.INFO, "System startup not happened after Install After time!");
        					String date_time = Utils.longdateToString(schedulerTime, "MMM d, yyyy hh:mm aaa");
        					message = I18N.getMsg("dc.conf.remarks.startup_after_scheduler_waited",new Object[] {date_time});
        					return message;
        				}
        				else{
        					out.log( Level.INFO, "System startup happened.");
        				}
        			}else if(macOnlyStartUp.equals("true")){
        				// The same reboot test applies when the deployment window reported a
        				// startup-only schedule.
        				out.log( Level.INFO, "Applied at system startup : {0}", macOnlyStartUp);
        				long lastBootTime = Long.parseLong(request.getParameter("lastBootTime"));
        				if(serverAgentTimeDiff != 0){
        					lastBootTime = lastBootTime+serverAgentTimeDiff;
        				}
        				
        				if(lastBootTime < collModifiedTime){
        					out.log( Level.INFO, "Mac system startup not happened!");
                			message = I18N.getMsg("dc.conf.remarks.startup_waited");
                			return message;
        				}else if(isInstallAfterEnabled != null && isInstallAfterEnabled.equals("true") && lastBootTime < schedulerTime){
        					out.log( Level.INFO, "Mac System startup not happened after Install After time!");
        					String date_time = Utils.longdateToString(schedulerTime, "MMM d, yyyy hh:mm aaa");
        					message = I18N.getMsg("dc.conf.remarks.startup_after_scheduler_waited",new Object[] {date_time});
        					return message;
        				}
        				else{
        					out.log( Level.INFO, "Mac System startup happened.");
        				}
        			}
        			}

        		// DS checks for computers in a DS-enabled office with a replication policy. An
        		// agent that is not live gets the 'server contact awaited' remark; on-demand
        		// collections skip the remaining checks.
        		if(configType.equals("1") && !dsEnabledDO.isEmpty()){
        				if(dsEnabledDO.size("ReplicationPolicyDetails")>0){
        					String isCollnOnDemand = request.getParameter("isCollnOnDemand");
        					
        					if(!isAgentAlive){
			        			out.log( Level.INFO, "Agent is not alive now!");
                    			message = I18N.getMsg("dc.conf.remarks.agent_dc_contact_awaited");
                    			return message;
                    		}
		        			else if(isCollnOnDemand == null || isCollnOnDemand.equals("false")){
		        				long pollingTimeInterval = 0L;
		        				long lastContactTimeWithDS=0L;
		        				long maxReplicationLimit=0L;

		        				if(dsEnabledDO.size("ReplicationPolicyDetails")>0){
		        					Row ascdtlRow=dsEnabledDO.getFirstRow("ReplicationPolicyDetails");
		        					pollingTimeInterval = Long.parseLong(ascdtlRow.get("POLLING_INTERVAL").toString())*60*1000;
		        				}
		        				if(dsEnabledDO.size("AgentContact")>0){
			        				Row agcRow=dsEnabledDO.getFirstRow("AgentContact");
			        				lastContactTimeWithDS=(Long)agcRow.get("LAST_DS_CONTACT_TIME");
			        			}
		        				// The replication deadline is the collection change plus the
		        				// polling interval, converted from minutes. Example: a change at
		        				// 10:00 with 60-minute polling gives 11:00. A last sync at 10:30
		        				// then counts as the first sync after creation, and an agent whose
		        				// last DS contact was 10:20 gets 'DS contact awaited'.
		        				maxReplicationLimit=collModifiedTime+pollingTimeInterval;
		        				out.log( Level.INFO, "DS Replication Interval {0}", pollingTimeInterval);
		        				
		        				if(dsEnabledDO.size("DisServerDetails")>0){
			        				Row dseRow=dsEnabledDO.getFirstRow("DisServerDetails");
			        				lastSuccessSyncTime=(Long)dseRow.get("LAST_SUCCESS_SYNC");
			        				resourceTime=(Long)dseRow.get("LAST_CONTACT_TIME");
			        			}
		        				
		        				if(lastSuccessSyncTime < maxReplicationLimit){
            						out.log( Level.INFO, "First Sync after Creation");
            						if(lastContactTimeWithDS<lastSuccessSyncTime){
            							out.log( Level.INFO, "Agent has not contacted DS after First Sync");
            							message = I18N.getMsg("dc.conf.remarks.agent_ds_contact_awaited");
            	            			return message;
            						}
		        				}else{
		        					// After a later sync, the agent must have contacted the DS
		        					// after both the deadline and the stored replication time.
		        					out.log( Level.INFO, "This is not first sync");
		        					if(lastContactTimeWithDS<maxReplicationLimit){
            							out.log( Level.INFO, "Agent has not contacted DS after Maximum replication limit!");
            							message = I18N.getMsg("dc.conf.remarks.agent_ds_contact_awaited");
            	            			return message;
            						}else if(lastContactTimeWithDS<collnRepTIme){
            							out.log( Level.INFO, "Agent has not contacted DS after Maximum replication limit!");
            							message = I18N.getMsg("dc.conf.remarks.agent_ds_contact_awaited");
            	            			return message;
            						}
		        				}
		        			}
            			}
        				out.log( Level.INFO, "Agent contacted DS after Successful Sync");
        		}
        		
    			if(configType.equals("1")){
        			// The agent last contacted the server before the change. If it is not live,
        			// the remark is 'server contact awaited'. If it is live, not on demand, and
        			// within 90 minutes of its last contact, the remark is the expected next
        			// contact time. Example: last contact 09:00 and now 09:45 report 10:30. Older
        			// contacts fall through to the generic remark.
        			if(agentLastContactTime < comparisonTime){
        				String isCollnOnDemand = request.getParameter("isCollnOnDemand");
        				if(!isAgentAlive){
                			out.log( Level.INFO, "Agent is not alive now!");
                			message = I18N.getMsg("dc.conf.remarks.agent_dc_contact_awaited");
                			return message;
        				}else if(isCollnOnDemand == null || isCollnOnDemand.equals("false")){
        					if((serverCurrentTime - agentLastContactTime)<NINETY_MIN)
        					{
        						long nextContactTime = agentLastContactTime + NINETY_MIN;
        						String date_time = Utils.longdateToString(nextContactTime, "MMM d, yyyy hh:mm aaa");
        						out.log( Level.INFO, "Agent is alive now! Agent will contact the DC on "+date_time);
        						message = I18N.getMsg("dc.conf.remarks.expected_time_deployment",new Object[] {date_time});
                      		return message;
        			}
                    }
                }
                else if(agentLastContactTime > comparisonTime){ 
                	// The agent contacted after the change, so its status may still be queued. The
                	// oldest queued post time comes from the Redis queue details when enableRedis
                	// is true, otherwise from the minimum POST_TIME in DCQueueCfgStatusInfo. If it
                	// is older than the last contact, the 'status in queue' remark is returned.
                	// Equal times match neither branch.
                	Long currentQPostTime = null;
                	
                	boolean isRedis = Boolean.parseBoolean(com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("enableRedis"));
                	if(isRedis) {
                		   Properties redisQueueProps = RedisQueueUtil.getRedisQueueDetails("config-status-data");
                		   if(redisQueueProps != null && !redisQueueProps.isEmpty()) {
                	        currentQPostTime = (Long)redisQueueProps.get("firstTime");
                		   }
                	} else {
                		currentQPostTime = (Long) DBUtil.getMinOfValue("DCQueueCfgStatusInfo", "POST_TIME", null);
                   }
                	
                    if (currentQPostTime!= null && currentQPostTime != 0 && currentQPostTime < agentLastContactTime)
	              {
	                         message = I18N.getMsg("dc.conf.remarks.status_in_queue");
	                         return message;    
	             }
             }
     }
    			// Generic fallback: a help link carrying the tracking code and the cached DID
    			// string, after a lead sentence chosen by view. null picks the system view,
    			// 'apdTaskSystemView' deployment tasks, and anything else scan tasks.
    			String did = (String)ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2);
		      	staticMessage =  " <a class=\"blueTxt\" href=\"https://docs.vendor.example/products/endpoint-manager/configuration-status-yet-to-apply.html?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+did+"\" target=\"_blank\">"+I18N.getMsg("dc.common.KNOWLEDGE_BASE")+"</a>";
			    if(viewname==null){//System
    				staticMessage =I18N.getMsg("dc.conf.csd.YTApply_show_message")+staticMessage;
    			}else if(viewname.equals("apdTaskSystemView")){//Task
    				staticMessage =I18N.getMsg("dc.conf.csd.YTDeploy_show_message")+staticMessage;
    			}else{//ScanTask
    				staticMessage =I18N.getMsg("dc.conf.csd.YTScan_show_message")+staticMessage;
    			}
        	} catch (Exception exp) { 
			   out.log( Level.SEVERE, "Exception while calculating remarks for Yet to Apply", exp);
			}
        	// Early returns carry the specific remarks; reaching here returns the generic message.
        	return staticMessage;
        }
        
        /**
         * The theme comes from the 'selectedskin' session or request value, else the global theme.
         * A scheduleReportTheme parameter, when present, overrides both even if its value is
         * empty.
         */
        public static String getSelectedTheme(HttpServletRequest request){
        	String theme = "";
        	theme = (String)com.me.devicemanagement.framework.webclient.common.SYMClientUtil.getInstance().getValueFromSessionOrRequest(request, "selectedskin");
			if(theme == null){
				theme=com.me.devicemanagement.framework.server.util.SyMUtil.getInstance().getTheme();
			}
			if(request.getParameterMap().containsKey("scheduleReportTheme")){
				theme=request.getParameter("scheduleReportTheme");
			}
			return theme;
        }
        
        /**
         * Plain comma-separated names of managed domains whose password changed, in list order; ''
         * when there are none or on error.
         */
        public static String getPasswordChangedRead(){
        	String domains = "";
        	try{
        		List domainList = SoMUtil.getInstance().getPasswordChangedManagedDomains();
        		int domainLen = domainList.size();
        		if( domainLen > 0 ){
        			for( int i=0 ; i < domainLen ; i++ ) {
        				Properties props = (Properties)domainList.get(i);
        				String domainName = (String)props.get("DOMAIN_NETBIOS_NAME");
        				if( i== 0 ) {
        					domains = domainName;
        				}
        				else {
        					domains = domains + ", "+domainName;
        				}
        			}
        		}
        	}catch(Exception e){
        		out.log(Level.SEVERE, "Exception ", e);
        	}
        	return domains;
        }
        
        /**
         * Plain comma-separated names of managed domains without credentials, unsorted. Unlike
         * getPasswordChangedRead, errors propagate to the caller.
         */
        public static String getCredentialNotSpecifiedRead()throws SyMException{
        	List domainList = SoMUtil.getInstance().getManagedDomainsWithoutCredential();
    		out.log( Level.INFO, "Domains with no credential list :"+domainList);

    		int domainLen = domainList.size();
    		String domains = "";

    		if( domainLen > 0 ){
    			for( int i=0 ; i < domainLen ; i++ ) {
    				Properties props = (Properties)domainList.get(i);
    				String domainName = (String)props.get("DOMAIN_NETBIOS_NAME");
    				if( i== 0 ) {
    					domains = domainName;
    				}
    				else {
    					domains = domains + ", "+domainName;
    				}
    			}
    		}
        	return domains;
        }
        
        /**
         * Sets DOMAINS_PASSWORD_CHANGED_MSG to a localized lead sentence plus domain links built
         * with the fromPage value 'homePasswordChaged'. Nothing is set when no domain is listed.
         */
        public static void setPasswordChangedMsg(HttpServletRequest request)throws SyMException, Exception{
    		String credentialMsg = getPasswordChangedDomainWrite("homePasswordChaged");
        	
        	if(credentialMsg!=null && !credentialMsg.equals("")){
	    		credentialMsg = I18N.getMsg("dc.webclient.som.password_changed_for_domain")+credentialMsg;
	    		request.setAttribute("DOMAINS_PASSWORD_CHANGED_MSG",credentialMsg ); 
        	}
        }
        /**
         * Keeps the server IP change alert in line with the stored and detected addresses. On a
         * mismatch it unhides the closable variant when AUTO_SAVE_IP_CHANGE is true or the
         * settings are absent, and the non-closable one otherwise. On a match it hides both. Any
         * error, such as a null stored IP, is logged and leaves the alerts as they were.
         */
        public static void hideOrUnhideIPchangeMsg() {

            try {
                String detectedIP = SoMHandler.getInstance().getDCServerIPDetected();
                String serverIP = RemoteResourceUtil.getInstance().getServerIP();
                logger.log(Level.INFO, "Detected IP :" + detectedIP + "\tServer IP" + serverIP);
                boolean autoSave = true;
                Properties agentprops = AgentSettingsUtil.getAgentPostInstSettings(null);
                if (agentprops != null) {
                	// Cast to Boolean and unboxed, so the settings must hold a Boolean under this
                	// key; a null value throws and is logged.
                	autoSave = (Boolean) agentprops.get("AUTO_SAVE_IP_CHANGE");
                }
                if (!serverIP.equals(detectedIP)) {
                	if(!autoSave)
                		MessageProvider.getInstance().unhideMessage("SERVER_IP_CHANGED_NON_CLOSABLE");
                	else
                		MessageProvider.getInstance().unhideMessage("SERVER_IP_CHANGED_CLOSABLE");

                }
                else {
                    MessageProvider.getInstance().hideMessage("SERVER_IP_CHANGED_NON_CLOSABLE");
                    MessageProvider.getInstance().hideMessage("SERVER_IP_CHANGED_CLOSABLE");
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while hiding/unhiding server IP Change msg");
            }
        }

        /**
         * Builds the server IP change message for the page. On a mismatch it sets DETECTED_IP and
         * SERVER_IP. Without auto-save it sets the non-closable SERVER_IP_CHANGED_MSG, with an
         * Update Now link unless MSP. With auto-save it sets SERVER_IP_CHANGED_MSG_WITH_CLOSE
         * unless this user closed it, with an Edit Settings link unless MSP and a Close link on
         * the home page. IS_SERVER_IP_LOOPBACK is set in every case.
         */
        public static void setServerIPChangedMsg(HttpServletRequest request,String fromPage)throws SyMException, Exception {
    		out.log( Level.INFO, "################## setServerIPChangedMsg S T A R T ################");
    		Long customerId = MSPWebClientUtil.getCustomerID(request);
    		 boolean isServerIPChanged = true;
    		 String serverIP = RemoteResourceUtil.getInstance().getServerIP();
    		 out.log( Level.INFO, "serverIP from DB :"+serverIP);
    		 String detectedIP = SoMHandler.getInstance().getDCServerIPDetected();
    		 out.log( Level.INFO, "detectedIP :"+detectedIP);
    		 if (!serverIP.equals(detectedIP)) {
    			out.log( Level.INFO, "setServerIPChangedMsg : M I S M A T C H in server IP and detected IP ");
             	isServerIPChanged = true;
             	request.setAttribute("DETECTED_IP", detectedIP);
             	request.setAttribute("SERVER_IP", serverIP);
             	Properties agentprops = AgentSettingsUtil.getAgentPostInstSettings(customerId);
             	boolean autoSave = true;
             	if(agentprops !=null)
             		autoSave = (Boolean) agentprops.get("AUTO_SAVE_IP_CHANGE");
             	out.log(Level.INFO,"setServerIPChangedMsg : autoSave :"+autoSave);
             	String msg = "";
             	if(!autoSave){
             	 	msg = I18N.getMsg("dc.webclient.som.update_DC_ip_change", new Object[]{serverIP, detectedIP});
             	 	boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
             	 	if(!isMsp){
                        msg = msg+ "&nbsp;<a href=\"#\" onclick=\"javascript:showEditServerIPDialog('" + detectedIP + "');\">" + I18N.getMsg("dc.common.UPDATE_NOW") + "</a>";
             	 	}
                    request.setAttribute("SERVER_IP_CHANGED_MSG",msg );
                    out.log( Level.INFO, "setServerIPChangedMsg : SERVER_IP_CHANGED_MSG"+msg);
             	}else{
             		Long userID = getCurrentlyLoggedInUserID(request);
             		String closeServerIPChangeMsg = SyMUtil.getUserParameter(userID, "CLOSE_SERVER_IP_CHANGED_MSG");
             		// The user has dismissed the message when CLOSE_SERVER_IP_CHANGED_MSG holds
             		// any value other than 'false'; null or 'false' shows it.
             		if(closeServerIPChangeMsg == null ||(closeServerIPChangeMsg != null && closeServerIPChangeMsg.equals("false"))){
	             		msg = I18N.getMsg("dc.webclient.som.DC_Ip_change_detected", new Object[]{serverIP, detectedIP});
	             		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
	             		if(!isMsp){
	             		    msg = msg+ "&nbsp;<a href=\"/agentSettings.do?actionToCall=showSettingsPage\" >" + I18N.getMsg("dc.common.EDIT_SETTINGS") + "</a>";
	             		}
	                    if(fromPage.equalsIgnoreCase("home"))
	                    	msg= msg+"&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"#\" class=\"floatRight\" onclick=\"javascript:closeServerIPChangeMsg('SERVER_IP_CHANGED_MSG_WITH_CLOSE');\">"+I18N.getMsg("dc.common.CLOSE")+"</a>";
	                    request.setAttribute("SERVER_IP_CHANGED_MSG_WITH_CLOSE",msg );
             		}
             	   out.log( Level.INFO, "setServerIPChangedMsg : SERVER_IP_CHANGED_MSG_WITH_CLOSE"+msg);
             	}
             	 }
             request.setAttribute("IS_SERVER_IP_LOOPBACK",SyMUtil.getSyMParameter("IS_SERVER_IP_LOOPBACK"));
             out.log(Level.INFO,"################## setServerIPChangedMsg E N D ################");
    	}
        
        
       
        /**
         * Source class name passed to SyMLogger.error.
         */
        private static String sourceClass = "SYMClientUtil";
        /**
         * Logger used by the methods that log through logger rather than out.
         */
        private static Logger logger = SyMLogger.getADLogger();
    	/**
    	 * Returns true when at least one collection with state 0 and a status other than 4 or 75
    	 * has a filter component value equal to resourceID. It runs a COUNT(*) over the joined
    	 * filter tables on its own connection, which is closed in finally. A query failure is
    	 * logged and gives false.
    	 */
    	public static boolean isCustomGroupUsedCollection(Long resourceID)
    	{
    		String sourceMethod = "getComputerCount";
    		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
    		
    		Join join = new Join("Collection", "FilterToCollection", new String[] { "COLLECTION_ID" },
    				                  new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);           
    		              
                    query.addJoin(join);
    		
                    join = new Join("FilterToCollection", "FilterExpression", new String[] { "FILTER_ID" },
    				                  new String[] { "FILTER_ID" },  Join.INNER_JOIN);           
    		              
                    query.addJoin(join);
    		
                    join = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},
    				                  new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);           
    		      
                    query.addJoin(join);
    		
                    join = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"},
    				                  new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);           
    		      
                    query.addJoin(join);
    		
                join = new Join("Collection", "CollectionStatus", new String[] { "COLLECTION_ID" },
				                  new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);           
		              
                query.addJoin(join);

    		
                    // The ID is compared in its string form.
                    Criteria statusCriteria = new Criteria(Column.getColumn("FilterComponentValue","ID"),resourceID.toString(), QueryConstants.EQUAL);
                    statusCriteria = statusCriteria.and(Column.getColumn("CollectionStatus", "STATUS"), new Integer[]{4,75}, QueryConstants.NOT_IN);
                    statusCriteria = statusCriteria.and(Column.getColumn("Collection", "COLLECTION_STATE"), new Integer[]{0}, QueryConstants.IN);
                    query.setCriteria(statusCriteria);
    		
                    query.addSelectColumn(new Column(null,"*").count());
                        
                    RelationalAPI relapi = RelationalAPI.getInstance();
                        Connection conn = null;
                        DataSet ds = null;
                        int recordCount = 0;
                        try
                        {
                            relapi.getSelectSQL(query);
                            conn = relapi.getConnection();
                            ds = relapi.executeQuery(query, conn);
                            
                            while(ds.next())
                            {
                                Object value = ds.getValue(1);
                                if(value != null)
                                {
                                    // The count is in column 1 of the single result row and sets
                                    // recordCount.
                                    recordCount = (Integer)value;
                                }
                            }
                            ds.close();
                        }
                        catch(Exception ex2){
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception Resource ID  "+ resourceID , ex2);
                        }
                        
                        finally
                        {
                            try
                            {
                                if(conn != null){conn.close();relapi = null;}
                            }
                            catch(Exception e)
                            {
                            }
                        }
                        if (recordCount>0)
                            return true;
                        else	
                            return false;
    	}  
    	
    	/**
    	 * Recomputes the firewall status from the current HTTP and HTTPS ports, stores it as
    	 * FIREWALL_AND_DCOM_STATUS and refreshes the chat port status. PORT_BLOCKED is hidden only
    	 * when the status is -1 and updateChatFirewallPortStatus returned false; any other
    	 * combination unhides it. A SyMException is logged and rethrown.
    	 */
    	public static void getFirewallAndDCOMStatus() throws SyMException {
	    	int fireWallAndDCOMStatus =-1;
			try{
				int portNo = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
				logger.log(Level.INFO,"getFirewallAndDCOMSettings portNo : "+portNo);
				int httpsPortNo= ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
				logger.log(Level.INFO,"getFirewallAndDCOMSettings httpsPortNo : "+httpsPortNo);
				fireWallAndDCOMStatus = getFirewallAndDCOMSettings(portNo,httpsPortNo);
				logger.log(Level.INFO,"fireWallAndDCOMStatus : "+fireWallAndDCOMStatus);
				
				SyMUtil.updateSyMParameter("FIREWALL_AND_DCOM_STATUS",String.valueOf(fireWallAndDCOMStatus));
				boolean chatNioportStatus = DCChatUtil.getInstance().updateChatFirewallPortStatus();
				if(fireWallAndDCOMStatus ==-1 && !chatNioportStatus){
					MessageProvider.getInstance().hideMessage("PORT_BLOCKED");
				}else{
					MessageProvider msgProvider = MessageProvider.getInstance();
					msgProvider.unhideMessage("PORT_BLOCKED");
				}
		    }catch(SyMException ex){
		    	logger.log(Level.WARNING,"Caught SyMException : ", ex);
		    	throw ex;
		    }
			
	    	
	    }
    	/**
    	 * Sets MSI_FAILURE_FOR_BRANCH_AGENT only when a failure message exists.
    	 */
    	public static void setMsiFailureMsgForBranchAgent(HttpServletRequest request)throws SyMException, Exception{
    		String credentialMsg = getMsiFailureMsgForBranchAgent();
    		if(credentialMsg!=null){
	    		request.setAttribute("MSI_FAILURE_FOR_BRANCH_AGENT",credentialMsg ); 
    		}
        }
        
        /**
         * Returns a localized failure sentence with a learn-more link when
         * BranchOfficeUtil.isRemoteOfficeMstFailure() returns false, and null when it returns
         * true.
         */
        public static String getMsiFailureMsgForBranchAgent()throws Exception{
        	String credentialMsg = null;
	    	Boolean isMsiCreated = BranchOfficeUtil.isRemoteOfficeMstFailure();
	    	if(!isMsiCreated){
	    		credentialMsg = I18N.getMsg("dc.som.msg.msi_creation_failed.content1") + " <a href=\"http://docs.vendor.example/products/endpoint-manager/distribution_agent_msi_creation_failure.html\">" + I18N.getMsg("dc.common.LEARN_MORE") + "</a>";
	    	}
        	return credentialMsg;
        }
        
        /**
         * Writes a small XML document in which one VersionInfo element under DCVersionDetails
         * carries the product title, version, build number, MSP flag and installation directory as
         * attributes. The content type is set before the body is written. The local out is the
         * servlet stream and hides the logger of the same name, so errors here go to
         * printStackTrace.
         */
        public static void getDCServerVersionDetails(HttpServletRequest request, HttpServletResponse response) {
        	try {
	        	ServletOutputStream out = response.getOutputStream();
	    		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
	    		Document responseDoc = genealUtil.createDocument(null);
	    		Element root = responseDoc.createElement("DCVersionDetails");
	    		Element e = responseDoc.createElement("VersionInfo");
	    		boolean isMSP= CustomerInfoUtil.getInstance().isMSP();
		        e.setAttribute("productname", ProductUrlLoader.getInstance().getValue("title"));
		        e.setAttribute("productversion", ProductUrlLoader.getInstance().getValue("productversion"));
		        e.setAttribute("buildnumber",ProductUrlLoader.getInstance().getValue("buildnumber"));
		        e.setAttribute("isMSP", String.valueOf(isMSP));
		        e.setAttribute("dcServerLocation",SyMUtil.getInstallationDir());
		        root.appendChild(e);
		        responseDoc.appendChild(root);
		        response.setContentType("text/xml");
				genealUtil.writeDocToStream(responseDoc,out);
        	} catch(Exception e1) {
        		e1.printStackTrace();
        	}
        }
        
        /**
         * Criteria matching TECH_ID in the given table to the current login ID; null if the login
         * ID cannot be read.
         */
        public static Criteria getTechIdCriteria(String tableName) {
        	try {
	            Criteria techCriteria = null;
	            Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	            techCriteria = new Criteria(Column.getColumn(tableName, "TECH_ID"), techID, QueryConstants.EQUAL);
	            return techCriteria;
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	return null;
        }

        
		/**
		 * Decides whether the current technician sees the action link for a collection. A user in
		 * the All_Managed_Computer role does. Otherwise the link shows only when the collection's
		 * owner is neither an admin user nor in the scope-mapped user list, and the collection ID
		 * is not in the list gathered for the user's custom-group or remote-office scope. If the
		 * user is mapped to both, the remote-office branch runs second and replaces both lists.
		 * Errors give false.
		 */
		public static Boolean showActionLinkForTechinician(Long collectionId,Long collectionUserId){
        	Boolean showLink = Boolean.FALSE;
	    	try{
	        	Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        	Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
	        	ArrayList collectionIDList = new ArrayList();
	    		ArrayList colllist =new ArrayList();
	    		ArrayList roCollectionList = new ArrayList();
	        	boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
	        	boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
	        	ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
	        	ArrayList adminLogonList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
		    	ArrayList adminUserList = viewconf.getUserIDforLogin(adminLogonList);
		    	ArrayList adminCollIDList=viewconf.getAdminCollID();
	        	if(isTechMapWithCG){
	    			collectionIDList = viewconf.getExcludeCollectionIDForCGScopeView(loginID,false);
	    			viewconf.getCollectionIDForDeletedUser("FilterToRemoteOfficeMap",collectionIDList);
	    			colllist =viewconf.getCollectionIDsforDeletedCG(userID);
	    			collectionIDList.addAll(colllist);
	    			collectionIDList.addAll(adminCollIDList);
	    			roCollectionList =viewconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");
	    	    }
	    		if(isTechMapWithRO){
	    			collectionIDList = viewconf.getCollectionIDForROScopeView(loginID,false);
	    			viewconf.getCollectionIDForDeletedUser("FilterToCustomGroupMap",collectionIDList);
	    			roCollectionList =viewconf.getScopeMappedUserIDs("UserCustomGroupMapping");
	    			colllist =viewconf.getCollectionIDsforDeletedRO(userID);
	    			collectionIDList.addAll(colllist);
	    			collectionIDList.addAll(adminCollIDList);
	    		}
	    		Boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
	        	if(isAdmin||(!adminUserList.contains(collectionUserId)&&!roCollectionList.contains(collectionUserId)&&!collectionIDList.contains(collectionId)))
	        		showLink=true;
	        }catch(Exception ee){
	    		ee.printStackTrace();
	    	}
	    	return showLink;
        }
        /**
         * Renders the computer-name cell with a live-status icon. Each value is looked up under
         * several property names, full table names first and then aliases, so views that name
         * columns differently work. The icon is green with an action menu for COMPUTER_LIVE, red
         * with an action menu for COMPUTER_DOWN, and grey without a click handler otherwise. Its
         * tooltip shows the status and the later of the global and per-resource sync times. The
         * HTML replaces TRIMMED_VALUE if that key exists, else VALUE. Errors are logged and the
         * cell keeps its value.
         */
        public static void renderResourceAction(TransformerContext tableContext,HashMap columnProperties, Object data,String resourceId,String urlLink) throws Exception{
	        	try {
	                 ViewContext viewCtx = tableContext.getViewContext();
	    			 viewCtx.getRequest();
	    			 tableContext.getRequest();
	    			 viewCtx.getUniqueId();
	    			 tableContext.getPropertyName();
	    			 String compName=(String)data;
	    			 // The name is encoded separately for the HTML attribute and for the
	    			 // JavaScript string it is placed in.
	    			 String compNameAttr=DMIAMEncoder.encodeHTMLAttribute(compName);
	    			 String compNameJs=DMIAMEncoder.encodeJavaScript(compName);
	                 Object lastGlobalSyncTime,lastIndivSyncTime;
	                 Object status;
	                 if(tableContext.getAssociatedPropertyValue("LiveStatusSettings.LAST_SYNC_TIME")!=null){
					      lastGlobalSyncTime = tableContext.getAssociatedPropertyValue("LiveStatusSettings.LAST_SYNC_TIME");
					    }else{
	                         lastGlobalSyncTime = tableContext.getAssociatedPropertyValue("lss.LAST_SYNC_TIME");
					    }
	                    if(tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS")!=null){
					           status = tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS");
	                    }else{
	    				       status = tableContext.getAssociatedPropertyValue("mcls.STATUS");	                    
	    				    }
					    if(tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS_UPDATE_TIME")!=null){
					           lastIndivSyncTime = tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS_UPDATE_TIME");
					    }else{
	                        lastIndivSyncTime = tableContext.getAssociatedPropertyValue("mcls.STATUS_UPDATE_TIME");
	                     }
					    Integer platFormId;
	    				if(tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM")!=null){
						       platFormId = (Integer)tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM");
	    				}else if(tableContext.getAssociatedPropertyValue("com.OS_PLATFORM")!=null){
	    					platFormId = (Integer)tableContext.getAssociatedPropertyValue("com.OS_PLATFORM");
	    				}else{
						      platFormId = (Integer)tableContext.getAssociatedPropertyValue("computer.os_platform");
	    				}
					    String domain;
					    if(tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME")!=null){
	                           domain=(String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
	                    }else if(tableContext.getAssociatedPropertyValue("res.DOMAIN_NETBIOS_NAME")!=null){
	                    	domain=(String)tableContext.getAssociatedPropertyValue("res.DOMAIN_NETBIOS_NAME");
	                    }else if(tableContext.getAssociatedPropertyValue("resource.domain_netbios_name")!=null){
	                    	domain=(String)tableContext.getAssociatedPropertyValue("resource.domain_netbios_name");
	                    }else if(tableContext.getAssociatedPropertyValue("domain_netbios_name")!=null){
	                    	domain=(String)tableContext.getAssociatedPropertyValue("domain_netbios_name");
	                    }else{
	                    	domain=(String)tableContext.getAssociatedPropertyValue("r.DOMAIN_NETBIOS_NAME");
	                    }
	                    // Missing sync times count as 0 so the comparison below still works.
	                    Long indivSyncTime;
					    if(lastIndivSyncTime==null){
					        indivSyncTime=new Long(0);
					    }else{
					        indivSyncTime=new Long(lastIndivSyncTime.toString());
					    }
					    Long globalSyncTime;
					    if(lastGlobalSyncTime==null){
					        globalSyncTime=new Long(0);
					    }else{
					        globalSyncTime=new Long(lastGlobalSyncTime.toString());
					    }
					    // No status value means unknown, which renders the grey icon.
					    int statusVal=LiveStatusConstants.resourceUnknown;
					    if(status!=null){
					       statusVal = Integer.parseInt(status.toString());
					    }
					    long osflavorId = 0;
	    				if(tableContext.getAssociatedPropertyValue("OSFamily.OSFLAVOR_ID")!=null){
	    					osflavorId = (Long)tableContext.getAssociatedPropertyValue("OSFamily.OSFLAVOR_ID");
	    				}
					    Date date;
					    // Example: global sync 1,000 and resource update 2,000 show the time for
					    // 2,000; equal values use the resource time.
					    if(globalSyncTime>indivSyncTime){
					        date= new Date(globalSyncTime.longValue());
					    }else{
					        date= new Date(indivSyncTime.longValue());
					    }
					    String shownTime=Utils.getEventTime(date.getTime());
					    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
					    String displayStart="<table><tr><td class=caText nowrap>"+I18N.getMsg("dc.som.allSoMComputers.liveStatus", new Object[0])+"</td><td class=caText nowrap>:&nbsp;";
					    String displayMid="</b></td></tr><tr><td class=caText nowrap>"+I18N.getMsg("xml.som.Updated_Time", new Object[0])+"</td><td class=caText nowrap>:&nbsp;";
					    String displayEnd="</b></td></tr></table>";
					    if(statusVal==COMPUTER_LIVE){
							  compName="<span class=\"dontwrap\" id=\""+compNameAttr+"connStatusDiv\">&nbsp;&nbsp;<img src=\"/images/ls_computer_green-hover.gif\"  hspace=\"0\" vspace=\"0\" align=\"absmiddle\" onclick=\"javascript:openActionList('"+resourceId+"','"+compNameJs+"','"+domain+"','"+loginID+"','"+platFormId+"','"+statusVal+"','"+osflavorId+"')\" onmouseover=\"javascript:showCustomMessage('"+displayStart+I18N.getMsg("dc.common.live")+displayMid+shownTime+displayEnd+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\" id=\"liveStatusIcon_"+resourceId+"\" class=\"liveStatusIcon\" > &nbsp"+urlLink+"</span>";
						  }else if(statusVal==COMPUTER_DOWN){
							  compName="<span class=\"dontwrap\" id=\""+compNameAttr+"connStatusDiv\">&nbsp;&nbsp;<img src=\"/images/ls_computer_red-hover.gif\" hspace=\"0\" vspace=\"0\" align=\"absmiddle\" onclick=\"javascript:openActionList('"+resourceId+"','"+compNameJs+"','"+domain+"','"+loginID+"','"+platFormId+"','"+statusVal+"','"+osflavorId+"')\" onmouseover=\"javascript:showCustomMessage('"+displayStart+I18N.getMsg("dc.common.down")+displayMid+shownTime+displayEnd+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\" id=\"liveStatusIcon_"+resourceId+"\" class=\"liveStatusIcon\" > &nbsp"+urlLink+"</span>";
						  }else{
							  compName="<span class=\"dontwrap\" id=\""+compNameAttr+"connStatusDiv\">&nbsp;&nbsp;<img src=\"/images/ls_computer_grey.gif\"  hspace=\"0\" vspace=\"0\" align=\"absmiddle\" onmouseover=\"javascript:showCustomMessage('"+displayStart+I18N.getMsg("dc.common.UNKNOWN")+displayMid+shownTime+displayEnd+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"> &nbsp"+urlLink+"</span>";
						  }
						  if(columnProperties.containsKey("TRIMMED_VALUE")){
     						columnProperties.put("TRIMMED_VALUE", compName);
		                 }else{
		                	 columnProperties.put("VALUE", compName);
		                 }
	        	}catch(Exception ex){
					out.log( Level.WARNING, "Exception while renderResourceAction method :", ex);
				}
        	
        }
        
		/**
		 * Uses the same lookups as renderResourceAction, but puts the raw values into the given
		 * JSON payload, stored under PAYLOAD for the client to render. compName is passed without
		 * encoding. Errors are logged and PAYLOAD is left unset.
		 */
		public static void renderResourceActionEmber(TransformerContext tableContext,HashMap columnProperties, Object data,String resourceId,JSONObject payload) throws Exception{
        	try {
                 String compName=(String)data;
                 Object lastGlobalSyncTime,lastIndivSyncTime;
                 Object status;
                 if(tableContext.getAssociatedPropertyValue("LiveStatusSettings.LAST_SYNC_TIME")!=null){
				      lastGlobalSyncTime = tableContext.getAssociatedPropertyValue("LiveStatusSettings.LAST_SYNC_TIME");
				    }else{
                         lastGlobalSyncTime = tableContext.getAssociatedPropertyValue("lss.LAST_SYNC_TIME");
				    }
                    if(tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS")!=null){
				           status = tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS");
                    }else{
    				       status = tableContext.getAssociatedPropertyValue("mcls.STATUS");	                    
    				    }
				    if(tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS_UPDATE_TIME")!=null){
				           lastIndivSyncTime = tableContext.getAssociatedPropertyValue("ResourceLiveStatus.STATUS_UPDATE_TIME");
				    }else{
                        lastIndivSyncTime = tableContext.getAssociatedPropertyValue("mcls.STATUS_UPDATE_TIME");
                     }
				    Integer platFormId;
    				if(tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM")!=null){
					       platFormId = (Integer)tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM");
    				}else if(tableContext.getAssociatedPropertyValue("com.OS_PLATFORM")!=null){
    					platFormId = (Integer)tableContext.getAssociatedPropertyValue("com.OS_PLATFORM");
    				}else{
					      platFormId = (Integer)tableContext.getAssociatedPropertyValue("computer.os_platform");
    				}
				    String domain;
				    if(tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME")!=null){
                           domain=(String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                    }else if(tableContext.getAssociatedPropertyValue("res.DOMAIN_NETBIOS_NAME")!=null){
                    	domain=(String)tableContext.getAssociatedPropertyValue("res.DOMAIN_NETBIOS_NAME");
                    }else if(tableContext.getAssociatedPropertyValue("resource.domain_netbios_name")!=null){
                    	domain=(String)tableContext.getAssociatedPropertyValue("resource.domain_netbios_name");
                    }else if(tableContext.getAssociatedPropertyValue("domain_netbios_name")!=null){
                    	domain=(String)tableContext.getAssociatedPropertyValue("domain_netbios_name");
                    }else{
                    	domain=(String)tableContext.getAssociatedPropertyValue("r.DOMAIN_NETBIOS_NAME");
                    }
                    Long indivSyncTime;
				    if(lastIndivSyncTime==null){
				        indivSyncTime=new Long(0);
				    }else{
				        indivSyncTime=new Long(lastIndivSyncTime.toString());
				    }
				    Long globalSyncTime;
				    if(lastGlobalSyncTime==null){
				        globalSyncTime=new Long(0);
				    }else{
				        globalSyncTime=new Long(lastGlobalSyncTime.toString());
				    }
				    int statusVal=LiveStatusConstants.resourceUnknown;
				    if(status!=null){
				       statusVal = Integer.parseInt(status.toString());
				    }
				    long osflavorId = 0;
    				if(tableContext.getAssociatedPropertyValue("OSFamily.OSFLAVOR_ID")!=null){
    					osflavorId = (Long)tableContext.getAssociatedPropertyValue("OSFamily.OSFLAVOR_ID");
    				}
				    Date date;
				    if(globalSyncTime>indivSyncTime){
				        date= new Date(globalSyncTime.longValue());
				    }else{
				        date= new Date(indivSyncTime.longValue());
				    }
				    String shownTime=Utils.getEventTime(date.getTime());
				    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
					payload.put("compName", compName);
					payload.put("shownTime", shownTime);
					payload.put("statusVal", statusVal);
					payload.put("platFormId", platFormId);
					payload.put("domain", domain);
					payload.put("osflavorId", osflavorId);
					payload.put("loginID", loginID);
					payload.put("resourceId", resourceId);
				
					columnProperties.put("PAYLOAD",payload);
      	}catch(Exception ex){
				out.log( Level.WARNING, "Exception while renderResourceAction method :", ex);
			}
        	
        }
        
         /**
          * When proxyType is not 3, sets the validation attribute plus a localized title and body
          * for the patch, inv or mdm check whose SyM parameter is 'failed'. Other types or
          * statuses set nothing. Returns the same request, and errors are logged.
          */
         public static HttpServletRequest setDomainValFailedAttributes(HttpServletRequest request, String type){
	    	String sourceMethod = "setDomainValFailedAttributes";
			try {
		    	DownloadManager.getInstance();
				int proxyType = DownloadManager.proxyType;
				
				if(proxyType != 3){
					if(type.equals("patch")){																//Patch
						if(SyMUtil.getSyMParameter("patch_domain_validation")!=null){
							String patchDomainStatus=SyMUtil.getSyMParameter("patch_domain_validation");
							if(patchDomainStatus.equals("failed")){
								request.setAttribute("patch_domain_validation", patchDomainStatus);
								request.setAttribute("msgTittle", I18N.getMsg("dm.proxy.admin.domain_failed_message_box_header"));
								request.setAttribute("msgContent", I18N.getMsg("desktopcentral.proxySettings.admin.patch_msg_desc"));
							}
						}
					} else if(type.equals("inv")){															//Inventory
						if(SyMUtil.getSyMParameter("inv_domain_validation")!=null){
							String invDomainStatus=SyMUtil.getSyMParameter("inv_domain_validation");
							if(invDomainStatus.equals("failed")){
								request.setAttribute("inv_domain_validation", SyMUtil.getSyMParameter("inv_domain_validation"));
								request.setAttribute("msgTittle", I18N.getMsg("dm.proxy.admin.domain_failed_message_box_header"));
								request.setAttribute("msgContent", I18N.getMsg("desktopcentral.proxySettings.admin.inv_msg_desc"));
							}
						}
					} else if(type.equals("mdm")){															//MDM
						if(SyMUtil.getSyMParameter("mdm_domain_validation")!=null){
							String mdmDomainStatus=SyMUtil.getSyMParameter("mdm_domain_validation");
							if(mdmDomainStatus.equals("failed")){
								request.setAttribute("mdm_domain_validation", SyMUtil.getSyMParameter("mdm_domain_validation"));
								request.setAttribute("msgTittle", I18N.getMsg("dm.proxy.admin.domain_failed_message_box_header"));
								request.setAttribute("msgContent", I18N.getMsg("desktopcentral.proxySettings.admin.mdm_msg_desc"));
							}
						}
					}
				} else{
					out.log(Level.INFO,sourceMethod+" No Internet connection configured");
				}

			} catch (Exception exp) {
				out.log(Level.WARNING, sourceMethod + "--> Exception while adding customer", exp);
			}
			return request;
	    }
         
         /**
          * Returns the FIRST_NAME of the AaaUser row with this USER_ID, or null when there is no
          * such user or the lookup fails.
          */
         public static String getUserNameforUserID(Long user_id){
        	 
        	 String loginName = null;
        	 try{
			 Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"),user_id,QueryConstants.EQUAL);
			 DataObject dataObject = SyMUtil.getPersistence().get("AaaUser",criteria);
			 if(!dataObject.isEmpty()){
	        	    Row row = dataObject.getRow("AaaUser");
	        	    loginName = (String)row.get("FIRST_NAME");
	           	}
        	 }catch(Exception ex){
        		 out.log( Level.WARNING, "Exception occured in getting User name for the user id - " + ex);
        	 }
        	
        	 return loginName;
         }
         
        /**
         * Builds a '... More' link with a hidden drop-down table holding one row per map entry.
         * The key is the text shown and the value is the row's onclick script;
         * getDomainWithoutCredentialMsg passes keys already HTML-encoded. An inline script hides
         * the drop-down on mouse-out and after a row is clicked. An empty map or an error gives
         * ''. A TreeMap argument shows the rows in key order.
         */
        public static String getAlertDropDownUtil(Map<String, String> dropDownMap) {
			if( !dropDownMap.isEmpty() ) {
				try {
					StringBuilder alertDropDownHtml = new StringBuilder();
					alertDropDownHtml.append("<div style=\"display:inline-block;cursor:pointer;position:relative;\" onmouseout=\"hideAlertDropDown();\">...<a style=\"display:inline-block;\" onclick=\"jQuery('#alertDropdown').removeClass('hide');\">"+I18N.getMsg("dc.common.MORE")+"</a>");
					alertDropDownHtml.append("<div id=\"alertDropdown\" style=\"width:200px;max-height:200px;position:absolute;\" class=\"hide filterDropDown\" onmouseover=\"jQuery(this).removeClass('hide');\">\n\t\t<table width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"comboValues\">");
					alertDropDownHtml.append("<script>function hideAlertDropDown(){jQuery('#alertDropdown').addClass('hide');}jQuery(document).ready(function(){jQuery( \".alertDropTd\" ).bind( \"click\", function() {hideAlertDropDown();});});</script>");
					for( Map.Entry<String, String> entry : dropDownMap.entrySet() ) {
						alertDropDownHtml.append("<tr class=\"filterList bodytext\">");
						alertDropDownHtml.append("<td class=\"bluetxt alertDropTd\" style=\"cursor:pointer;\"onclick=\""+entry.getValue()+"\">"+entry.getKey()+"</td></tr>");
					}
					alertDropDownHtml.append("</table></div></div>");
					return alertDropDownHtml.toString();
				}catch(Exception ex){
					out.log( Level.WARNING, "Exception in getAlertDropDownUtil - ",ex);
					return "";
				}
			}else{
				return "";
			}
		}
        
        /**
         * Finds the two earliest deployment window starts and returns them as two Date.toString
         * values joined by a comma. templateWeeks and templateDays are comma-separated single
         * digits. Week n starts on day (n-1)*7+1 of the current month, and each day value is a
         * Calendar DAY_OF_WEEK. For each pair it uses the window start if still ahead, the current
         * time if now is inside the window, or the same slot next month if the window has passed.
         * Times that repeat to the second are removed before the minimums are found.
         */
        public static String identifyDeploymentDay(String templateWeeks,String templateDays,int startTimeHours,int startTimeMinutes,int startTimeSeconds,int endTimeHours,int endTimeMinutes,int endTimeSeconds,int offSetMin)throws Exception {
          		Calendar c = Calendar.getInstance();
          		Calendar c1 = Calendar.getInstance();
          		
          		ArrayList depWindowArray = new ArrayList();
          		int teweek = 0;
          		int week = 0;
          		int teday = 0;
          		int today = 0;
          		boolean nextdayinvolved = false;
          		// An end hour earlier than the start hour means the window ends on the next day.
          		if(startTimeHours > endTimeHours)
              		nextdayinvolved = true;
          		// Stepping by 2 skips the commas, so '1,3' gives weeks 1 and 3; each value must be
          		// a single digit.
          		for(int i=0; i<templateWeeks.length(); i=i+2){
          			teweek = Integer.parseInt(templateWeeks.charAt(i)+"");
          			// Example: week 2 starts on day 8.
          			week = (teweek-1)*7+1;
          			c1 = Calendar.getInstance();
          			c.set(Calendar.DATE,week);
          			for(int j=0; j<templateDays.length(); j=j+2){
          				teday = Integer.parseInt(templateDays.charAt(j)+"");
          				//identifying the required week day.
          				int week_day = c.get(Calendar.DAY_OF_WEEK);
          				int month = c.getActualMaximum(Calendar.DATE); // To get the total days in the month
          				// Days from the week start to the wanted weekday, wrapped into 0..6.
          				// Example: day 8 is a Wednesday (4) and the target is Monday (2), so -2 +
          				// 7 = 5 and the result is day 13. A result past the month's last day moves
          				// back 7 days.
          				int diff = teday-week_day;
          				if(diff<0)
          					diff = diff+7;
          				today = week + diff;
          				if(today>month)
          					today = today -7;
          				c1.set(Calendar.DATE,today);
          				c1.set(Calendar.HOUR_OF_DAY,startTimeHours);
          				c1.set(Calendar.MINUTE,startTimeMinutes);
          				c1.set(Calendar.SECOND,startTimeSeconds);
          				int x=1;
          				Calendar c2 = Calendar.getInstance();
          				if(nextdayinvolved){
          					c2.set(Calendar.DATE,today+1);
          					c2.set(Calendar.HOUR_OF_DAY,endTimeHours);
          					c2.set(Calendar.MINUTE,endTimeMinutes);
          					c2.set(Calendar.SECOND,endTimeSeconds);
          				}
          				else{
          					c2.set(Calendar.DATE,today);
          					c2.set(Calendar.HOUR_OF_DAY,endTimeHours);
          					c2.set(Calendar.MINUTE,endTimeMinutes);
          					c2.set(Calendar.SECOND,endTimeSeconds);
          				}
          				x = c2.getTime().compareTo(Calendar.getInstance().getTime());
          					Calendar current_time = Calendar.getInstance(); // current date and time
          					Date cur_date =current_time.getTime();
          					long time1 = cur_date.getTime();
          					cur_date.setTime(time1);
          					current_time.setTime(cur_date);
          					// x is -1 when the start is before now, and x1 is 1 when now is after
          					// the end. Both together mean the window is over, so the same weekday
          					// of week n next month is used. x -1 with x1 -1 means now is inside
          					// the window, so now is used. Otherwise the start is ahead and is
          					// used.
          					x = c1.getTime().compareTo(current_time.getTime());
          					int x1 = current_time.getTime().compareTo(c2.getTime());
          					if(x==-1 && x1 == 1){
          						Calendar cal = Calendar.getInstance();
          						cal.set(Calendar.MONTH,c1.get(Calendar.MONTH)+1);
          						cal.set(Calendar.DATE,week);
          						cal.set(Calendar.HOUR_OF_DAY,startTimeHours);
          						cal.set(Calendar.MINUTE,startTimeMinutes);
          						cal.set(Calendar.SECOND,startTimeSeconds);
          						week_day = cal.get(Calendar.DAY_OF_WEEK);
          						month = c.getActualMaximum(Calendar.DATE); // To get the total days in the month
          						teday = teday = Integer.parseInt(templateDays.charAt(j)+"");
          						diff = teday-week_day;
          						if(diff<0)
          							diff = diff+7;
          						week = (teweek-1)*7+1;
          						today = week + diff;
          						if(today>month)
          							today = today -7;
          						cal.set(Calendar.DATE,today);
          						depWindowArray.add(cal.getTime().getTime());
          						cal.set(Calendar.HOUR_OF_DAY,startTimeHours);
          						cal.set(Calendar.MINUTE,startTimeMinutes);
          						cal.set(Calendar.SECOND,startTimeSeconds);
          					}
          					else{
          						if(x==-1 && x1 == -1){
          							depWindowArray.add(current_time.getTime().getTime());
          					}
          						else
          					depWindowArray.add(c1.getTime().getTime());
                  }
               }
            }
        
        // Removes times that repeat when formatted to the second, so slots produced by more than
        // one week or day count once.
        ArrayList windowArray = new ArrayList();
        for(int i=0; i<depWindowArray.size(); i++){
        	long datetime = (Long)depWindowArray.get(i);
        	String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd, HH:mm:ss");
        	if(!windowArray.contains(date_time))
        		windowArray.add(date_time);
        	else 
        		depWindowArray.remove(Long.valueOf(datetime));
        }
        
        // One pass keeps the smallest and second-smallest values. Example: [30, 10, 20] starts
        // with 30 and 10, swaps to 10 and 30 at the second value, then lowers the second to 20.
        // With only one window the second stays 0 and comes back as the epoch date; an empty list
        // throws.
        long firstMin = (Long)depWindowArray.get(0);
        long secondMin =0;
        if(depWindowArray.size()!=0 && depWindowArray.size()>1){
        	secondMin = (Long)depWindowArray.get(1);
        }
        for(int x=0; x<depWindowArray.size(); x++){
        	long windowValue = (Long)depWindowArray.get(x);
        	if(firstMin > windowValue){
        		secondMin = firstMin;
        		firstMin = windowValue;
        	}
        	if(windowValue != firstMin){
        		if(secondMin > windowValue)
        			secondMin = windowValue;
        	}
        }
        Date firstMinDate =	new Date();
        firstMinDate.setTime(firstMin);
        Date secondMinDate =	new Date();
        secondMinDate.setTime(secondMin);
        return firstMinDate + "," + secondMinDate;
        }
		/*
		 * This is util to grab the configuration which is supported for the appropriate platform & configtype.
		 */
         
        public static ArrayList getConfigurations(Integer platform,String configType, HttpServletRequest request)throws SyMException    
        {
               
            try
            {
            	// Returns enabled configurations for one OS platform whose type is the requested
            	// one or USER_COMPUTER, as HashMaps with CONFIG_ID, CONFIG_TYPE, CONFIG_NAME and
            	// the localized LABEL, sorted by that label. The licensed product type adds an
            	// edition filter. Professional, Enterprise, UEM, Patch, Tools_Standard and
            	// Tools_Professional use the professional-edition flag, Standard uses the
            	// standard-edition flag, and other types add none. Entries the user's roles do not
            	// allow are left out. Failures become SyMException 1001.
            	DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            	String productType = dcLicenseHandler.getProductType();
                SelectQuery query = new SelectQueryImpl(Table.getTable("Configuration"));
                
                Join join = new Join("Configuration","ConfigurationParams",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"},Join.INNER_JOIN );
                query.addJoin(join);
                             
                join = new Join("ConfigurationParams","ConfigurationScope",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN );
                query.addJoin(join);
                
                join = new Join("Configuration","ConfigToPlatformRel",new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN );
                query.addJoin(join);
                
            	// Built as (type = configType OR type = USER_COMPUTER) AND enabled AND platform;
            	// the edition flag is then ANDed on.
            	Criteria crit = new Criteria (Column.getColumn("Configuration", "CONFIG_TYPE"), configType, QueryConstants.EQUAL,false);
            	crit = crit.or(new Criteria (Column.getColumn("Configuration", "CONFIG_TYPE"), "USER_COMPUTER", QueryConstants.EQUAL,false));
            	crit =crit.and(new Criteria (Column.getColumn("ConfigurationScope", "IS_ENABLED"), true, QueryConstants.EQUAL));
            	crit =crit.and(new Criteria (Column.getColumn("ConfigToPlatformRel", "OS_PLATFORM"), platform,QueryConstants.EQUAL));
            	if(productType.equals("Professional") || productType.equals("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equals("Patch") || productType.equals("Tools_Standard") || productType.equals("Tools_Professional") ){
            		crit =crit.and(new Criteria (Column.getColumn("ConfigurationScope", "SHOW_IN_PROF_EDITION"), true, QueryConstants.EQUAL));
            	}else if(productType.equals("Standard")){
            		crit =crit.and(new Criteria (Column.getColumn("ConfigurationScope", "SHOW_IN_STD_EDITION"), true, QueryConstants.EQUAL));
            	}
            	query.setCriteria(crit);

                query.addSelectColumn(new Column("Configuration","CONFIG_ID"));
                query.addSelectColumn(new Column("Configuration","CONFIG_NAME"));
                query.addSelectColumn(new Column("Configuration","CONFIG_TYPE"));
                query.addSelectColumn(new Column("ConfigurationScope","CONFIG_ID"));
                query.addSelectColumn(new Column("ConfigurationScope","IS_ENABLED"));
                query.addSelectColumn(new Column("ConfigurationParams","CONFIG_ID"));
                query.addSelectColumn(new Column("ConfigurationParams","LABEL"));
                query.addSortColumn(new SortColumn(Column.getColumn("ConfigurationParams", "LABEL"), true));
                
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                
                
                Iterator it = dataObject.getRows("Configuration");

                Row row = null;
                ArrayList list = new ArrayList();
                while(it.hasNext()){
                	row = (Row)it.next();
                	Integer configId = (Integer)row.get("CONFIG_ID");
                	configId.intValue();
	           		HashMap hash = new HashMap();
	           		hash.put("CONFIG_ID",configId);
	           		// As in the other overload, CONFIG_TYPE holds the requested type even for
	           		// USER_COMPUTER rows.
	           		hash.put("CONFIG_TYPE",configType);
	           		if(row != null){
	           			// Besides the installer and service-pack rules, patch installers for
	           			// Computer or all need PatchMgmt_Write, SECURE_USB needs SecUSB_Epr and
	           			// FILE_BACKUP needs Config_Epr. Names compare ignoring case.
	           			String configname = (String) row.get("CONFIG_NAME");
	
	           			// Hide Windows Installer and Mac Installer if logged in user doesnt have SWDeploy role
	           			if( ((configname.equalsIgnoreCase("WINDOWS_INSTALLER") ||  configname.equalsIgnoreCase("MAC_INSTALLER")) 
	           				   		&& !request.isUserInRole("SWDeploy_Write"))
	           					//Disable Service pack installer for computer config
	           					|| (configType.equalsIgnoreCase("Computer") && configname.equalsIgnoreCase("SERVICEPACK_INSTALL"))
	           					|| ((configType.equalsIgnoreCase("Computer") || configType.equalsIgnoreCase("all") ) 
	           							&& (configname.equalsIgnoreCase("PATCH_INSTALL") || configname.equalsIgnoreCase("MAC_PATCH_INSTALL") || configname.equalsIgnoreCase("LINUX_PATCH_INSTALL")) && !request.isUserInRole("PatchMgmt_Write"))
	           					|| (configname.equalsIgnoreCase("SECURE_USB") && !request.isUserInRole("SecUSB_Epr"))
	           					|| (configname.equalsIgnoreCase("FILE_BACKUP") && !request.isUserInRole("Config_Epr")) ) {
	           				continue;
	           			}
	           			
	           			hash.put("CONFIG_NAME",configname);
	           		}
	
	           		   Criteria criteria = new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_ID"),configId,QueryConstants.EQUAL);
	           		   row = dataObject.getRow("ConfigurationParams",criteria);
	           		   if(row != null){hash.put("LABEL",I18N.getMsg(row.get("LABEL").toString(), new Object[0]));}
	               
	           		   list.add(hash);
                }
                // The same order-keeping selection sort by translated label as in the
                // single-argument overload.
                ArrayList sortedConfigList = new ArrayList();
            	while(!list.isEmpty()){
            		String labelVal = "";
            		int indexVal = 0;
            		for(int i=0;i<list.size();i++){
            			HashMap hash = (HashMap)list.get(i);
            			String label = (String)hash.get("LABEL");
            			if(i==0){
            				labelVal = label;
            			}else{
            				if(labelVal.compareTo(label)>0){
            					labelVal = label;
            					indexVal = i;
            				}
            			}
            		}
            		sortedConfigList.add(list.remove(indexVal));
            	}
      
                out.log( Level.FINEST, "getConfigurations list for type : " + configType + " is :" + list );
                return sortedConfigList;
            }
            catch (Exception e)
                {
                    out.log( Level.WARNING, "DataAccessException has occured while getting configurations list of type :" + configType, e);
                    throw new SyMException(1001,"Exception has occured while getting configurations list of type " + configType, e);
                }   
            
        }
		/**
		 * Returns one SERVICE_DETAILS form per ServiceEntry row, in DISPLAY_NAME order. When
		 * INPUT_TYPE is 2, DISPLAY_NAME and DESCRIPTION hold message keys and are translated;
		 * otherwise they are used as stored. The order follows the stored value, not the
		 * translation. Failures become SyMException 1001.
		 */
		public static DynaActionForm[] getServiceDetails() throws SyMException {

		    DynaActionForm[] serviceDetails = null;

		    try {
		        DataObject dataObject = SyMUtil.getData("ServiceEntry",null,null,"DISPLAY_NAME",true);
		        Iterator iterator = dataObject.getRows("ServiceEntry");
		        int size = dataObject.size("ServiceEntry");
		        if (size < 0) {
		            size = 0;
		        }
		        // The array is sized from the row count, then size is reused as the write index,
		        // so forms fill positions 0 to n-1.
		        serviceDetails = new DynaActionForm[size];
		        Row row = null;
		        size = 0;
		        while(iterator.hasNext()) {
		            row = (Row)iterator.next();
		            DynaActionForm dynaForm = com.me.devicemanagement.framework.server.config.SYMConfigUtil.getDynaActionForm("SERVICE_DETAILS");

		            int input_type = Integer.parseInt(row.get("INPUT_TYPE").toString());
		            String display_name = (String)row.get("DISPLAY_NAME");
		            String description = (String)row.get("DESCRIPTION");
		            if (input_type==2) {
		                display_name = I18N.getMsg(display_name, new Object[0]);
		                
		                description = I18N.getMsg(description, new Object[0]);
		               
		            } 
		            dynaForm.set("SERVICE_ID", row.get("SERVICE_ID"));
		            dynaForm.set("SERVICE_NAME", row.get("SERVICE_NAME"));
		            dynaForm.set("DISPLAY_NAME", display_name);
		            dynaForm.set("DESCRIPTION", description);
		            dynaForm.set("CATEGORY",row.get("CATEGORY"));
		            serviceDetails[size] = dynaForm;
		            size++;
		        }
		        out.log( Level.FINEST, "Service details fetched...");
		    } catch (Exception ex) {
		        out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Service.", ex);
		        throw new SyMException(1001,ex);
		    }
		    return serviceDetails;
		}
		/**
		 * Returns one FIREWALL_PORT_DETAILS form per FirewallEntry row, in PORT order, copying
		 * name, number, protocol, dependent services and category. Only DataAccessException is
		 * wrapped into SyMException 1001.
		 */
		public static DynaActionForm[] getFirewallPortDetails() throws SyMException {

		    DynaActionForm[] portDetails = null;

		    try {
		        DataObject dataObject = SyMUtil.getData("FirewallEntry",null,null,"PORT",true);
		        Iterator iterator = dataObject.getRows("FirewallEntry");
		        int size = dataObject.size("FirewallEntry");
		        if (size < 0) {
		            size = 0;
		        }
		        portDetails = new DynaActionForm[size];
		        Row row = null;
		        size = 0;
		        while (iterator.hasNext()) {
		            row = (Row)iterator.next();
		            DynaActionForm dynaForm = com.me.devicemanagement.framework.server.config.SYMConfigUtil.getDynaActionForm("FIREWALL_PORT_DETAILS");

		            dynaForm.set("FIREWALL_ID", row.get("FIREWALL_ID"));
		            dynaForm.set("PORT_NAME", row.get("PORT_FRIENDLY_NAME"));
		            dynaForm.set("PORT_NUMBER", row.get("PORT"));
		            dynaForm.set("PROTOCOL", row.get("PROTOCOL"));
		            dynaForm.set("DEPENDENT_SERVICES", row.get("DEPENDENT_SERVICES"));
		            dynaForm.set("CATEGORY",row.get("CATEGORY"));
		            portDetails[size] = dynaForm;
		            size++;
		        }
		        out.log( Level.FINEST, "Port details fetched...");
		    } catch (DataAccessException ex) {
		        out.log( Level.WARNING, "Caught DataAccessException while initializing Form for Firewall.", ex);
		        throw new SyMException(1001,ex);
		    }
		    return portDetails;
		}
		
		
	
		/**
		 * Task sharing defaults to on when ENABLE_TASK_SHARING is unset; a stored value other than
		 * 'true', in any case, means off.
		 */
		public static boolean getTaskSharingSetting(){
		    
			String enableTaskSharingStr  = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
			boolean enableTaskSharing = true;
			if(enableTaskSharingStr != null){
				enableTaskSharing = Boolean.valueOf(enableTaskSharingStr);
			}
			return enableTaskSharing;
		
        }
		
		/**
		 * Stores a new task-sharing value only when none is stored or the new value differs,
		 * ignoring case, from the stored one. Turning sharing on removes the RESTRICT_USER_TASKS
		 * role from users, and turning it off maps that role to them. Returns whether anything
		 * changed. Example: stored 'true' and new 'TRUE' return false with no update.
		 */
		public static boolean setTaskSharingSetting(String newEnableTaskSharing){
			
			boolean isTaskSharingUpdated = false;
			String oldEnableTaskSharing = UserMgmtUtil.getUserMgmtParameter("ENABLE_TASK_SHARING");
			if( oldEnableTaskSharing == null || !oldEnableTaskSharing.equalsIgnoreCase(newEnableTaskSharing)){
					UserMgmtUtil.updateUserMgmtParameter("ENABLE_TASK_SHARING", newEnableTaskSharing);
					boolean enableTaskSharing = Boolean.valueOf(newEnableTaskSharing);
					if (enableTaskSharing){
						DCCoreUserHandler.deleteRoleForUsers("RESTRICT_USER_TASKS");
					}else {
						DCCoreUserHandler.mapRoleForUsers("RESTRICT_USER_TASKS");
					}
					isTaskSharingUpdated = true;
			}
			return isTaskSharingUpdated;
			
		}
}
