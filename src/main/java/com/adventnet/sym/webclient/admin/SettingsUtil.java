/*
 * Serves the admin web pages. It reads and saves help desk settings, notification email addresses,
 * agent post-install settings, Mac and Linux agent settings, server settings and WMI scan modes
 * through the persistence layer, and copies the results onto servlet requests and sessions. Help
 * desk settings are keyed by a settings ID that is resolved from the customer ID. The image type
 * is also held in a cache under the single key "IMAGE_TYPE": getImageType fills that entry on a
 * miss, and addOrUpdateHelpDeskSettings rewrites it after every save. Email addresses live in
 * EMailAddr and are tied to customers through EMailAddrToCustRel; some methods join the two tables
 * and others filter EMailAddr by module alone. checkURL changes JVM-wide system properties and the
 * default Authenticator through setProxyAuthForConnection, and those changes outlast the call.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.patch.util.BASE64Encoder;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.BrowserUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Every static helper here uses the logger field, which is not declared in this class and so comes
 * from the parent settings class.
 */
public class SettingsUtil extends com.me.devicemanagement.framework.webclient.settings.SettingsUtil
{
	/**
	 * Used when neither the cache nor the database supplies an image type, and when
	 * setHelpDeskProps receives a null or empty one.
	 */
	public static final String DEFAULT_IMAGE_TYPE = "png"; 
	/**
	 * Used by setHelpDeskPropsForAllCustomer as the video type for customers that have no
	 * HelpDeskSettings row yet.
	 */
	public static final String DEFAULT_VIDEO_TYPE = "2"; 
    private static	Logger actionLogger = Logger.getLogger("PatchActionLogger");
	/**
	 * Checks the cache first. On a miss it parses the customerId request parameter, reads that
	 * customer's help desk row, falls back to the default, and caches the result. The cache key
	 * carries no customer ID, so the first customer whose value is cached supplies the answer for
	 * every later request. When an exception is caught, the method returns whatever imageType held
	 * at that moment: the default if the cache call itself failed, or the cache's null answer if a
	 * later step failed.
	 */
	public static String getImageType(HttpServletRequest request){
		String imageType=DEFAULT_IMAGE_TYPE;
		try{
			imageType=(String)CacheManager.getCacheRepository().getFromCache("IMAGE_TYPE");
			if(imageType==null){
				// Throws NumberFormatException when the parameter is missing or not numeric; the
				// catch below logs it.
				Long customerId=new Long(request.getParameter("customerId"));
				imageType = getHelpDeskSettings(customerId).getProperty("IMAGE_TYPE");
				// The lookup gives empty Properties when the customer has no row, so getProperty
				// returns null and the default applies.
				if(imageType==null)imageType = DEFAULT_IMAGE_TYPE;
				ArrayList tableNames=new ArrayList();
				tableNames.add("HelpDeskSettings");
				// The entry is registered under the HelpDeskSettings table name, which is the same
				// registration updateChacheImageType uses.
				CacheManager.getCacheRepository().addToCache("IMAGE_TYPE",String.valueOf(imageType),tableNames);
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"getsubjectPrefix Exception :"+ex);
		}
		return imageType;
	}
	/**
	 * Called after each help desk save. The cache is written when it holds nothing or when the
	 * stored value differs ignoring case. For example, a cached "PNG" and a new "png" leave the
	 * cache untouched. Failures are logged and not thrown, so the save that called this still
	 * counts as successful.
	 */
	public static void updateChacheImageType(String newImageType){
		try{
			String oldImageType=(String)CacheManager.getCacheRepository().getFromCache("IMAGE_TYPE");
			if(oldImageType==null || !oldImageType.equalsIgnoreCase(newImageType)){
				ArrayList tableNames=new ArrayList();
				tableNames.add("HelpDeskSettings");
				CacheManager.getCacheRepository().addToCache("IMAGE_TYPE",String.valueOf(newImageType),tableNames);
			}
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"getsubjectPrefix Exception :"+ex);
		}
	}
	/**
	 * A non-null "imageType" request parameter wins, even an empty one, because only null falls
	 * back to the cached or stored value.
	 */
	public static String getAgentImageType(HttpServletRequest request){
		String imageType = request.getParameter("imageType");
		if(imageType==null){
			imageType=getImageType(request);
		}
		return imageType;
	}

	/**
	 * Unlike the image type, the subject prefix is not cached, so each call queries the database.
	 * It returns null when customerId is missing or not numeric, when the lookup fails, or when
	 * the row has no prefix.
	 */
	public static String getsubjectPrefix(HttpServletRequest request){
		String subjectPrefix = null;
		try{
			Long customerId=new Long(request.getParameter("customerId"));
			subjectPrefix = getHelpDeskSettings(customerId).getProperty("SUBJECT_PREFIX");
			
		}
		catch(Exception ex){
			logger.log(Level.WARNING,"getsubjectPrefix Exception :"+ex);
		}
		return subjectPrefix;
	}
    
	/**
	 * Returns true when the URL can be opened through the proxy described by prop. It never
	 * returns false: every failure is logged and rethrown to the caller.
	 */
	public static boolean checkURL(String hurlstr, Properties prop) throws IOException, ConnectException,Exception
	{
		logger.log(Level.INFO, "Inside Method checkURL");
		try
		{
			URL hurl = new URL(hurlstr);
		
			URLConnection hurlc = hurl.openConnection();
			
			// Must run before getInputStream, because URLConnection accepts request properties
			// only before it connects, and the proxy system properties must already be in place
			// when the connection is made.
			hurlc =  setProxyAuthForConnection(hurlc,hurlstr,prop);
			
			hurlc.setDoInput(true);
			
			// Opening the stream performs the request. The body is never read; success only means
			// the stream could be opened. For HTTP URLs, HttpURLConnection throws IOException here
			// on error status codes.
			InputStream inputStream = hurlc.getInputStream();
			inputStream.close();
			return true;
		}
		catch (ConnectException cx)
		{
			logger.log(Level.WARNING, "ConnectException while validating the protocol " + hurlstr, cx);
			throw cx;
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception while validating the protocol " + hurlstr, ex);
			throw ex;
		}
	}
	/**
	 * Chooses the HTTP keys (proxyHost, proxyPort, userName, password) when the path starts with
	 * "http" ignoring case, which also covers https. Any other scheme uses the ftpProxy* keys. The
	 * proxy settings go into JVM system properties, and credentials go both into a
	 * Proxy-Authorization header on this connection and into the default Authenticator. It returns
	 * the same connection object it was given.
	 */
	private static URLConnection setProxyAuthForConnection(URLConnection connection,String path,Properties properties) throws UnknownHostException, DataAccessException,Exception
    {
		try
		{
			String proxyhost = null;
			String proxyport = null;
			String userName = null;
			String password = null;

			// System.getProperties returns the live JVM property set, so every put below changes
			// proxy settings for all threads and all later connections.
			Properties prop = System.getProperties();
			
			if(path.toLowerCase().startsWith("http"))					
			{
				proxyhost = properties.getProperty("proxyHost");
				proxyport = properties.getProperty("proxyPort");
				userName  = properties.getProperty("userName");			
				password  = properties.getProperty("password");	
				// A blank or missing host turns only the proxySet flag off, leaving earlier
				// proxyHost and proxyPort values in place. When a host is given, proxyPort must be
				// present too, because Properties rejects null values with NullPointerException.
				if(proxyhost == null || proxyhost.trim().equals(""))
				{
					prop.put("proxySet","false");
				}
				else
				{
					prop.put("proxySet","true");
					prop.put("proxyHost",proxyhost);
					prop.put("proxyPort",proxyport);
				}
			}
			else
			{
				proxyhost = properties.getProperty("ftpProxyHost");				
				proxyport = properties.getProperty("ftpProxyPort");
				userName  = properties.getProperty("ftpProxyUserName");			
				password  = properties.getProperty("ftpProxyPassword");	
							
				// Null is turned into an empty string first so that the trim check below treats a
				// missing FTP host the same as a blank one.
				if(proxyhost == null)
				{
					proxyhost = "";
				}
				if(proxyhost.trim().equals(""))
				{
					prop.put("ftp.proxySet","false");
				}
				else
				{	
					prop.put("ftp.proxySet","true");
					prop.put("ftp.proxyHost",proxyhost);
					prop.put("ftp.proxyPort",proxyport);
				}																
			}
			// Credentials apply only when a non-empty user name is configured. For example, user
			// "admin" with password "pw" produces "admin:pw", which is Base64 encoded and sent
			// after the "Basic " prefix.
			if(userName != null && !userName.equals("")){				

				String login = userName+":"+password;

				String encoded = BASE64Encoder.encode(login);

				connection.setRequestProperty("Proxy-Authorization","Basic "+encoded);

				// Authenticator.setDefault replaces the process-wide authenticator, so these
				// credentials answer every later proxy authentication challenge in the JVM.
				Authenticator.setDefault(new MyAuthenticator(userName,password));
			}			
			return connection;
		}
		catch(Exception dae)
		{
			// Logged and rethrown unchanged, so checkURL's own catches still see the original
			// exception type.
			logger.log(Level.INFO, "Excpetion in setProxyAuthForConnection in SettingsUtil: ",dae );
			throw dae;
		}
    }
	
	/**
	 * props must carry CUSTOMER_ID as a Long, because the cast fails for any other type. The
	 * method resolves the customer's settings ID, inserts a HelpDeskSettings row when none exists
	 * or updates the first one found, and then refreshes the cached image type from the saved row.
	 * Any failure, including a bad numeric field in constructHelpDeskSettingsRow, is rethrown as
	 * SyMException 1002.
	 */
	public static void addOrUpdateHelpDeskSettings(Properties props) throws SyMException {
		String sourceMethod = "addOrUpdateHelpDeskSettings";
		
		try{
			Long customerId = (Long) props.get("CUSTOMER_ID");
			Long settingsId = AgentSettingsUtil.getSettingsIDForCust(customerId);
			// Written into the caller's Properties so that constructHelpDeskSettingsRow sets the
			// key on a new row; the caller's object is changed as a side effect.
			props.put("SETTINGS_ID", settingsId);
			
			Criteria criteria = new Criteria(Column.getColumn("HelpDeskSettings","SETTINGS_ID" ),settingsId, QueryConstants.EQUAL);
			DataObject dataObject = getHelpDeskSettingsDO(criteria);
	
			Row helpDeskSettingsRow=null;
			// A new row gets only the columns that constructHelpDeskSettingsRow sets; the
			// persistence layer decides the rest.
			if(dataObject.isEmpty()){
				helpDeskSettingsRow = new Row("HelpDeskSettings");
				helpDeskSettingsRow= constructHelpDeskSettingsRow(helpDeskSettingsRow,props);
				dataObject.addRow(helpDeskSettingsRow);
				SyMUtil.getPersistence().add(dataObject);
			}else{
				// When several rows share the settings ID, only the first one is updated.
				helpDeskSettingsRow = dataObject.getFirstRow("HelpDeskSettings");
				helpDeskSettingsRow= constructHelpDeskSettingsRow(helpDeskSettingsRow,props);
				dataObject.updateRow(helpDeskSettingsRow);
				SyMUtil.getPersistence().update(dataObject);
			}
			// Reads the value back from the row rather than from props. On the update path the
			// stored image type is kept when props has none, and that stored value is what gets
			// cached.
			updateChacheImageType((String)helpDeskSettingsRow.get("IMAGE_TYPE"));
			logger.log(Level.INFO,"HelpDeskSettings row updated successfully for the given props: "+props);	
			logger.log(Level.INFO,"successfully for the given props: "+props);	
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while add/update of agent settings. Given props: "+props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Copies fields from props onto the row. Text fields are copied when present: EMAIL_SUFFIX and
	 * ENABLE_FROM_ADDR are also skipped when empty, while SUBJECT_PREFIX, IMAGE_TYPE and
	 * DISCLAIMER_INFO accept an empty string. The three numeric fields at the end are mandatory.
	 */
	private static Row constructHelpDeskSettingsRow(Row helpDeskSettingsRow, Properties props) throws Exception{
		String emailSuffix = props.getProperty("EMAIL_SUFFIX");
		if(emailSuffix!=null && !emailSuffix.equals("")){
			helpDeskSettingsRow.set("EMAIL_SUFFIX",emailSuffix);
		}
		String subjectPrefix = props.getProperty("SUBJECT_PREFIX");
		if(subjectPrefix!=null){
			helpDeskSettingsRow.set("SUBJECT_PREFIX",subjectPrefix);
		}
		// Read with get because the value is stored as a Long; getProperty returns null for any
		// value that is not a String.
		Long settingsId = (Long)props.get("SETTINGS_ID");
		if(settingsId!=null ){
			helpDeskSettingsRow.set("SETTINGS_ID",settingsId);
		}
		String imageType = (String)props.get("IMAGE_TYPE");
		if(imageType!=null){
			helpDeskSettingsRow.set("IMAGE_TYPE",imageType);
		}
		String disclaimerInfo = (String)props.get("DISCLAIMER_INFO");
		if(disclaimerInfo!=null){
			helpDeskSettingsRow.set("DISCLAIMER_INFO",disclaimerInfo);
		}
		String enableFromAddr =  props.getProperty("ENABLE_FROM_ADDR");
		if(enableFromAddr != null && !enableFromAddr.isEmpty())
		{
			helpDeskSettingsRow.set("ENABLE_FROM_ADDR",enableFromAddr);
		}
		//Video Conf
		int videoType=Integer.valueOf(props.getProperty("VIDEO_TYPE"));
		// VIDEO_TYPE, MAX_LIMIT and ATTACH_LIMIT must be present as numeric strings. getProperty
		// gives null for a missing or non-String value, and Integer.valueOf then throws
		// NumberFormatException, which aborts the whole save. A value such as "10" is stored as
		// the Integer 10.
		helpDeskSettingsRow.set("VIDEO_TYPE",Integer.valueOf(videoType));
		int video_max_age=Integer.valueOf(props.getProperty("MAX_LIMIT"));
		helpDeskSettingsRow.set("MAX_LIMIT",Integer.valueOf(video_max_age));
		int attach_limit=Integer.valueOf(props.getProperty("ATTACH_LIMIT"));
		helpDeskSettingsRow.set("ATTACH_LIMIT",Integer.valueOf(attach_limit));
		return helpDeskSettingsRow;
	}

	/**
	 * Selects every HelpDeskSettings column for rows matching criteria; the result is an empty
	 * DataObject when nothing matches, which callers test with isEmpty.
	 */
	private static DataObject getHelpDeskSettingsDO(Criteria criteria) throws Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable("HelpDeskSettings"));
		query.addSelectColumn(new Column("HelpDeskSettings", "*"));
		query.setCriteria(criteria);
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		return dataObject;
	}
	
	/**
	 * Returns one entry per column of the customer's first HelpDeskSettings row, with the column
	 * name as key and the typed column value as value. It returns empty Properties when the
	 * customer has no row. Values are objects rather than strings, so numeric columns must be read
	 * with get, as setHelpDeskPropsForAllCustomer does. Any failure is rethrown as SyMException
	 * 1002.
	 */
	public static Properties getHelpDeskSettings(Long customerId) throws SyMException {
		logger.log(Level.INFO,"Inside getHelpDeskSettings for customerId : "+ customerId);
		
		Properties props = new Properties();
		Row row;
		 
		try {
			Long settingsId = AgentSettingsUtil.getSettingsIDForCust(customerId);
			Criteria criteria = new Criteria(Column.getColumn("HelpDeskSettings","SETTINGS_ID" ),settingsId, QueryConstants.EQUAL);
			DataObject dataObject = getHelpDeskSettingsDO(criteria);
			
			if(!dataObject.isEmpty())
			{
				row = dataObject.getFirstRow("HelpDeskSettings");
				if(row != null)
				{
					List colList = row.getColumns();
					Iterator colIter = colList.iterator();
					
					while(colIter.hasNext())
					{
						String colName = (String)colIter.next();
						props.put(colName, row.get(colName));
					}	
				}	
			}
		} 
		catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting help desk settings from HelpDeskSettings table:", ex);
			throw new SyMException(1002,ex);
		}
		
		logger.log(Level.FINEST,"props : "+props);	
		return props;
	}	
	
	public static String getEmailAddress(String moduleName, Long customerId) throws SyMException {
		
		logger.log(Level.INFO,"Inside getEmailAddress, moduleName : "+ moduleName + " customerId : "+ customerId);
		
		String emailAddr = null;
		
		try {
			Criteria criteria = new Criteria(Column.getColumn("EMailAddr","MODULE" ),moduleName, QueryConstants.EQUAL,false);
			
			if(customerId!=null){
				Criteria  custCrit = new Criteria(Column.getColumn("EMailAddrToCustRel","CUSTOMER_ID" ),customerId, QueryConstants.EQUAL);
				criteria = criteria.and(custCrit);
			}
			DataObject emailDetails = getEmailDO(criteria);
			
			if(!emailDetails.isEmpty())
			{
				 Iterator it = emailDetails.getRows("EMailAddr");
				 
				 while(it.hasNext())
				 {
					Row row=(Row) it.next();
					String email = (String)row.get("EMAIL_ADDR");
					
					if(emailAddr==null) {
						emailAddr = email;
					} else {
						emailAddr += ","+email;
					} 
				}
			}
		}catch (DataAccessException ex) {
				logger.log(Level.WARNING, "DataAccessException while getting Email Address for module "+moduleName, ex);
				throw new SyMException(1001,ex);
		}catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting Email Address for module "+moduleName, ex);
			throw new SyMException(1002,ex);
		}
		
		return emailAddr;
	}
	
	/**
	 * Filters EMailAddr by module alone, with no customer join, so it sees module rows whether or
	 * not they are linked to a customer.
	 */
	public static DataObject getEmailDO(String moduleName) throws SyMException
	{
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("EMailAddr"));
			sq.addSelectColumn(new Column("EMailAddr", "*"));
			Criteria criteria = new Criteria(Column.getColumn("EMailAddr","MODULE" ),moduleName, QueryConstants.EQUAL,false);
			sq.setCriteria(criteria);
			DataObject emailDO = SyMUtil.getPersistence().get(sq);
			return emailDO;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting EMailAddr DO :", ex);
			throw new SyMException(1002,ex);
		}
	}

	/**
	 * The inner join on EMAIL_ADDR_ID returns only addresses that have a customer link, so
	 * criteria may test columns of either table. The null table name in the select column requests
	 * all columns of both tables.
	 */
	public static DataObject getEmailDO(Criteria criteria) throws SyMException
	{
		try {
			SelectQuery sq = new SelectQueryImpl(Table.getTable("EMailAddr"));
			Join join = new Join("EMailAddr", "EMailAddrToCustRel",
					new String[] { "EMAIL_ADDR_ID" }, new String[] { "EMAIL_ADDR_ID" },
					Join.INNER_JOIN);
			sq.addJoin(join);
			sq.addSelectColumn(new Column(null, "*"));
			sq.setCriteria(criteria);
			DataObject emailDO = SyMUtil.getPersistence().get(sq);
			return emailDO;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting EMailAddr DO :", ex);
			throw new SyMException(1002,ex);
		}
	}

	/**
	 * Keeps a single HELP_DESK address row that is not tied to any customer. A new row is inserted
	 * only when none exists and the address is non-empty. An existing row keeps its stored address
	 * when the new one is empty, but SEND_MAIL is always rewritten.
	 */
	public static void saveHelpDeskEmailAddr(String emailAddr,boolean showHelpDesk) throws SyMException {
		String sourceMethod = "saveHelpDeskEmailAddr";
		try{
			
			DataObject emailDO = getEmailDO("HELP_DESK");
			
			// Nothing is written when there is no row and no address; the case is only logged.
			if(emailDO.isEmpty()) {
				if(emailAddr!=null && !emailAddr.equals("")) {
				 
					Row row = new Row("EMailAddr");
					row.set("EMAIL_ADDR", emailAddr);
					row.set("MODULE","HELP_DESK");
					row.set("SEND_MAIL", new Boolean(showHelpDesk));
					emailDO.addRow(row);
					
					SyMUtil.getPersistence().add(emailDO);
				}else {
					logger.log(Level.INFO,"EMailAddr table entry is not added for the module: HELP_DESK for emailID :" +emailAddr);	
				}
			} else { 
				Row availRow = emailDO.getFirstRow("EMailAddr");
				
				if(emailAddr != null && !emailAddr.equals("") ) {
					availRow.set("EMAIL_ADDR", emailAddr);
				}
				
				availRow.set("SEND_MAIL", new Boolean(showHelpDesk));
				
				emailDO.updateRow(availRow);

				SyMUtil.getPersistence().update(emailDO);
			}
			
			logger.log(Level.INFO,"EMailAddr table updated successfully for the module: HELP_DESK for emailID :" +emailAddr);	
			
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while saving email address in the EMailAddr table. Given emailAddr: "+emailAddr+" module :"+"HELP_DESK", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Customer-scoped version of saveHelpDeskEmailAddr. It finds the HELP_DESK row linked to
	 * customerId, and when there is none it creates both the address row and its
	 * EMailAddrToCustRel link. The update path changes only the EMailAddr row and leaves the link
	 * as it is.
	 */
	public static void saveHelpDeskEmailAddrToCust(String emailAddr,boolean showHelpDesk,Long customerId) throws SyMException {
		String sourceMethod = "saveHelpDeskEmailAddr";
		try{
			
			Criteria  criteria=new Criteria(Column.getColumn("EMailAddr","MODULE" ),"HELP_DESK", QueryConstants.EQUAL,false);
			Criteria custCrit=new Criteria(Column.getColumn("EMailAddrToCustRel","CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
			criteria =criteria.and(custCrit);
			
			DataObject emailDO = getEmailDO(criteria);
			
			if(emailDO.isEmpty()) {
				if(emailAddr!=null && !emailAddr.equals("")) {
					Row row = new Row("EMailAddr");
					row.set("EMAIL_ADDR", emailAddr);
					row.set("MODULE","HELP_DESK");
					row.set("SEND_MAIL", Boolean.valueOf(showHelpDesk));
					emailDO.addRow(row);
					//add mail to customer rel
					Row crow=new Row("EMailAddrToCustRel");
					// The link row copies EMAIL_ADDR_ID from the address row after that row has
					// been added to the same DataObject, and both rows are persisted together by
					// the single add call below.
					crow.set("EMAIL_ADDR_ID", row.get("EMAIL_ADDR_ID"));
					crow.set("CUSTOMER_ID", customerId);
					emailDO.addRow(crow);
					
					SyMUtil.getPersistence().add(emailDO); 
				}else {
					logger.log(Level.INFO,"EMailAddr table entry is not added for the module: HELP_DESK for emailID :" +emailAddr);	
				}
			} else { 
				Row availRow = emailDO.getFirstRow("EMailAddr");
				
				if(emailAddr != null && !emailAddr.equals("") ) {
					availRow.set("EMAIL_ADDR", emailAddr);
				}
				availRow.set("SEND_MAIL", Boolean.valueOf(showHelpDesk));
				emailDO.updateRow(availRow);
				SyMUtil.getPersistence().update(emailDO); 
			}
			logger.log(Level.INFO,"EMailAddr table updated successfully for the module: HELP_DESK for emailID :" +emailAddr);	
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while saving email address in the EMailAddr table. Given emailAddr: "+emailAddr+" module :"+"HELP_DESK", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * Adds one EMailAddr row, with SEND_MAIL set to true, for each comma-separated address not
	 * already stored for the module. Existing rows are never updated or removed. Entries are used
	 * exactly as split, so a space after a comma stays part of the next address. A null emailAddr
	 * fails at split and ends in SyMException 1002.
	 */
	public static void saveEmailAddr(String emailAddr, String moduleName) throws SyMException {
		String sourceMethod = "saveEmailAddr";
		try{
			
			DataObject emailDO = getEmailDO(moduleName);
		
			// New rows are collected in a separate DataObject so that a single add inserts just
			// them, without touching the rows already loaded.
			DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
			 
			String emailArr[] = emailAddr.split(",");
			
			for (int i = 0; i < emailArr.length; i++) {
				
				String email = emailArr[i];				
				Criteria crit = new Criteria(Column.getColumn("EMailAddr","EMAIL_ADDR" ),email, QueryConstants.EQUAL,false);
				crit = crit.and(new Criteria(Column.getColumn("EMailAddr","MODULE" ),moduleName, QueryConstants.EQUAL,false));
				
				boolean createNewRow = false;
				
				if(!emailDO.isEmpty()) {
					
					// The lookup runs against the rows loaded before the loop, so an address
					// repeated in the input gets one new row per repetition.
					Row availRow = emailDO.getRow("EMailAddr", crit);
					if(availRow == null){
						createNewRow = true;
					}
				} else {
					createNewRow = true;
				}
				
				if(createNewRow){
					Row row = new Row("EMailAddr");
					row.set("EMAIL_ADDR", email);
					row.set("MODULE",moduleName);
					row.set("SEND_MAIL", new Boolean(true));
					dataObject.addRow(row);
				}
			}
			
			// Skips the persistence call when every address already existed.
			if(!dataObject.isEmpty()){
				SyMUtil.getPersistence().add(dataObject); 
			}
			
			logger.log(Level.INFO,"EMailAddr table updated successfully for the module: "+moduleName+" for emailIDs :" +emailAddr);	
			
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while saving email address in the EMailAddr table. Given emailAddr: "+emailAddr+" module :"+moduleName, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	

	/**
	 * Copies nine agent post-install flags onto the request as the strings "true" or "false". Each
	 * key must be present in the stored settings, because toString is called on the cast value.
	 * When the customer has no stored settings, the fixed defaults below are used. Errors are
	 * logged and rethrown.
	 */
	public static void getAgentPostInstallSettings(HttpServletRequest request) throws Exception
	{
		String sourceMethod = "getAndSetAgentPostInstallSettings";
		try{
			   
			Long customerId = MSPWebClientUtil.getCustomerID(request);
           
			Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerId);
			
			if(instProps!=null){
				
				Boolean patchScan = (Boolean)instProps.get("PATCH_SCAN");
				request.setAttribute("PATCH_SCAN", patchScan.toString());
				
				Boolean invScan = (Boolean)instProps.get("INVENTORY_SCAN");
				request.setAttribute("INVENTORY_SCAN", invScan.toString());
				
				Boolean enableHttps = (Boolean)instProps.get("ENABLE_HTTPS");
				request.setAttribute("ENABLE_HTTPS", enableHttps.toString());
				
				Boolean enableRemoteAdmin = (Boolean)instProps.get("ENABLE_REMOTE_ADMIN");
				request.setAttribute("ENABLE_REMOTE_ADMIN", enableRemoteAdmin.toString());
				
				Boolean hideUninstall = (Boolean)instProps.get("HIDE_UNINSTALL");
				request.setAttribute("HIDE_UNINSTALL", hideUninstall.toString());
				
				Boolean serviceProtect = (Boolean)instProps.get("SERVICE_PROTECT");
				request.setAttribute("SERVICE_PROTECT", serviceProtect.toString());
				
				Boolean enableCheckSum = (Boolean)instProps.get("ENABLE_CHECKSUM");
				request.setAttribute("ENABLE_CHECKSUM", enableCheckSum.toString());
				
				Boolean enableWOLSettings = (Boolean)instProps.get("ENABLE_WOL_SETTINGS");
				request.setAttribute("ENABLE_WOL_SETTINGS", enableWOLSettings.toString());
				
				Boolean autoSaveIpChange = (Boolean)instProps.get("AUTO_SAVE_IP_CHANGE");
				request.setAttribute("AUTO_SAVE_IP_CHANGE", autoSaveIpChange.toString());

			} else {
				// Defaults: patch scan, inventory scan, remote admin, checksum and auto-save of IP
				// change are on; HTTPS, WOL, hide-uninstall and service protection are off.
				request.setAttribute("PATCH_SCAN", "true");
				request.setAttribute("INVENTORY_SCAN", "true");
				request.setAttribute("ENABLE_HTTPS", "false");
				request.setAttribute("ENABLE_REMOTE_ADMIN", "true");
				request.setAttribute("ENABLE_WOL_SETTINGS", "false");
				request.setAttribute("HIDE_UNINSTALL", "false");
				request.setAttribute("SERVICE_PROTECT", "false");
				request.setAttribute("ENABLE_CHECKSUM", "true");
				request.setAttribute("AUTO_SAVE_IP_CHANGE", "true");
			}
			
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while getting AgentPostInstSettings: ", ex);
			throw ex;
		}
	}
	/**
	 * First builds the domain list for the page. Domains named macosgroup or linuxosgroup,
	 * compared ignoring case, are removed from the managed-domain list before BrowserUtil turns
	 * the rest into the session attributes domainList and domainListSize. Then it loads the login
	 * user's domain credentials and this customer's Mac agent details onto the request.
	 */
	public static void getMacAgentSettings(HttpServletRequest request) throws Exception
	{
		String sourceMethod = "getMacAgentSettings";
		try{
			
			Long customerId = MSPWebClientUtil.getCustomerID(request);
           //List the Domains
            TreeMap somEnvObjects = new TreeMap();
            java.util.List<Properties> somobject = SoMHandler.getInstance().getAllManagedDomains();
            for (Iterator<Properties> somObjectItr = somobject.iterator(); somObjectItr.hasNext();) {
                Properties domainProps = somObjectItr.next();
                 String domainName = (String)domainProps.get("NAME");
                if (domainName.equalsIgnoreCase("macosgroup") || domainName.equalsIgnoreCase("linuxosgroup")) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // filtering the list in place.
                    somObjectItr.remove();
                }
            }
            somEnvObjects = BrowserUtil.getSoMEnvObject(somEnvObjects, somobject);
            request.getSession().setAttribute("domainList", somEnvObjects);
            request.getSession().setAttribute("domainListSize", somEnvObjects.size());
            request.setAttribute("DomainCredential", new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
            
			Properties instProps = AgentSettingsUtil.getMacAgentDetails(customerId);
			
			if(instProps!=null){
				
				Integer enableMac = (Integer)instProps.get("IS_MAC_ENABLED");
				request.setAttribute("ENABLE_MAC", enableMac.toString());
				
				String macDomain = (String)instProps.get("MAC_DOMAIN");
				request.setAttribute("DOMAIN_NAME", macDomain);
                Long macCredID = (Long) instProps.get("CREDENTIAL_ID");
                if (macCredID != null) {
                    request.setAttribute("MAC_CREDENTIAL_ID", macCredID);
                }
			} else {  
				// This fallback stores ENABLE_MAC as an Integer, while the branch above stores a
				// String, so code reading the attribute sees different types in the two cases.
				request.setAttribute("ENABLE_MAC", 0);
				request.setAttribute("DOMAIN_NAME", "--");				
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while getting MacAgenSettings: ", ex);
			throw ex;
		}
	}
    /**
     * Same pattern as getMacAgentSettings without the domain list: it loads the login user's
     * domain credentials, then the customer's Linux enable flag, domain and optional credential
     * ID. The fallback values are 0 and "--".
     */
    public static void getLinuxAgentSettings(HttpServletRequest request) throws Exception {
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("DomainCredential", new DCCredentialManager().getDomainTypeCredentialForUser(SYMClientUtil.getLoginId(request)));
           
            Properties instProps = AgentSettingsUtil.getLinuxAgentDetails(customerId);

            if (instProps != null) {
                Integer enableLinux = (Integer) instProps.get("IS_LINUX_ENABLED");
                request.setAttribute("ENABLE_LINUX", enableLinux.toString());

                String linuxDomain = (String) instProps.get("LINUX_DOMAIN");
                request.setAttribute("LINUX_DOMAIN_NAME", linuxDomain);
                Long credentialID = (Long) instProps.get("CREDENTIAL_ID");
                if (credentialID != null) {
                    request.setAttribute("LINUX_CREDENTIAL_ID", credentialID);
                }
            } else {
                request.setAttribute("ENABLE_LINUX", 0);
                request.setAttribute("LINUX_DOMAIN_NAME", "--");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while getting MacAgenSettings: ", ex);
            throw ex;
        }
    }
	
	/**
	 * Reads the submitted post-install flags, fixes the scan flags according to the license
	 * product type, saves them, regenerates the customer's agent settings XMLs and hides the
	 * NO_AGENT_SETTINGS_CUSTOMIZED message. Any failure is logged and rethrown.
	 */
	public static void saveAgentPostInstallSettings(HttpServletRequest request) throws Exception{
		String sourceMethod = "saveAgentPostInstallSettings";
		try{
			Long customerId = MSPWebClientUtil.getCustomerID(request);
            logger.log(Level.INFO,sourceMethod+" customerId :"+customerId);
			String enableHttps = request.getParameter("ENABLE_HTTPS");
			String enableRemoteAdmin = request.getParameter("ENABLE_REMOTE_ADMIN");
			String enableWOLSettings = request.getParameter("ENABLE_WOL_SETTINGS");
			String hideUninstall = request.getParameter("HIDE_UNINSTALL");
			String serviceProtect = request.getParameter("SERVICE_PROTECT");
			String enableCheckSum = request.getParameter("ENABLE_CHECKSUM");
			String autoSaveIpChange = request.getParameter("AUTO_SAVE_IP_CHANGE");	
			logger.log(Level.INFO,"AUTO_SAVE_IP_CHANGE from UI :"+autoSaveIpChange);
			// Every parameter passed straight to setProperty must be present, because Properties
			// is a Hashtable and rejects null values with NullPointerException; only
			// ENABLE_CHECKSUM gets a fallback.
			Properties instProps = new Properties();
			instProps.setProperty("ENABLE_HTTPS", enableHttps);
			instProps.setProperty("ENABLE_REMOTE_ADMIN", enableRemoteAdmin);
			instProps.setProperty("HIDE_UNINSTALL", hideUninstall);
			instProps.setProperty("SERVICE_PROTECT", serviceProtect);
			instProps.setProperty("ENABLE_WOL_SETTINGS", enableWOLSettings);
			if(enableCheckSum!=null){//If disabled by user in UI this parameter will be null.
				instProps.setProperty("ENABLE_CHECKSUM", enableCheckSum);
			} else {
				instProps.setProperty("ENABLE_CHECKSUM", "false");
			}
			instProps.setProperty("AUTO_SAVE_IP_CHANGE", autoSaveIpChange);
			instProps.put("CUSTOMER_ID",customerId);
			DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
			// "Standard" forces both scans off. "TOOLSADDON" forces patch scan off and takes
			// inventory scan from the request. Every other type takes both from the request. In
			// all cases an empty or missing scan parameter leaves its key out of instProps.
			String productType = dcLicenseHandler.getProductType();
			if (productType.equals("Standard")) {
				instProps.setProperty("PATCH_SCAN", "false");
				instProps.setProperty("INVENTORY_SCAN", "false");
			} else if (productType.equals("TOOLSADDON")) {
				instProps.setProperty("PATCH_SCAN", "false");
				String invScan = request.getParameter("INVENTORY_SCAN");
				if (invScan != null && !invScan.equals("")) {
					instProps.setProperty("INVENTORY_SCAN", invScan);
				}
			} else {
				String patchScan = request.getParameter("PATCH_SCAN");
				String invScan = request.getParameter("INVENTORY_SCAN");
				if (patchScan != null && !patchScan.equals("")) {
					instProps.setProperty("PATCH_SCAN", patchScan);
				}
				if (invScan != null && !invScan.equals("")) {
					instProps.setProperty("INVENTORY_SCAN", invScan);
				}
			}
			AgentSettingsUtil.addOrUpdateAgentPostInstSettings(instProps);	
			// Runs only after the save returns, because a failed save throws before this line.
			AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
                    // When auto-save of IP changes is on, the user's CLOSE_SERVER_IP_CHANGED_MSG
                    // parameter is reset from "true" to "false"; any other value is left alone.
                    if(autoSaveIpChange.equals("true")){
                        Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
                        String closeServerIPChangeMsg = SyMUtil.getUserParameter(userID,"CLOSE_SERVER_IP_CHANGED_MSG");

                        if(closeServerIPChangeMsg != null && closeServerIPChangeMsg.equals("true")){

                                SyMUtil.updateUserParameter(userID, "CLOSE_SERVER_IP_CHANGED_MSG", "false");

                                logger.log(Level.INFO,"################## closeServerIPChangeMsg updated the CLOSE_SERVER_IP_CHANGED_MSG param for userID :"+userID+" as false.");
                        }
                    }
			MessageProvider.getInstance().hideMessage("NO_AGENT_SETTINGS_CUSTOMIZED", customerId);
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while saving AgentPostInstSettings: ", ex);
			throw ex;
		}
	}

    /**
     * Reports whether the submitted flags differ from the stored ones. It builds one criteria that
     * matches the customer's row only when every compared column equals the request value, so no
     * match means a change. A missing customer row also counts as a change. Boolean.valueOf treats
     * a missing or non-"true" parameter as false. SERVICE_PROTECT and ENABLE_CHECKSUM are not
     * compared, and the scan columns are skipped for the Standard type. Any exception is logged
     * and the result stays FALSE.
     */
    public static Boolean isAgentPostInstallSettingsChanged(HttpServletRequest request) {
        Boolean isChanged = Boolean.FALSE;
        try{
            
            String enableHttps = request.getParameter("ENABLE_HTTPS");
            String enableRemoteAdmin = request.getParameter("ENABLE_REMOTE_ADMIN");
            String hideUninstall = request.getParameter("HIDE_UNINSTALL");
            String autoSaveIpChange = request.getParameter("AUTO_SAVE_IP_CHANGE");            
			String enableWOLSettings = request.getParameter("ENABLE_WOL_SETTINGS");
            
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            
            Criteria criteria = new Criteria(new Column("AgentPostInstSettings","CUSTOMER_ID" ),customerId, QueryConstants.EQUAL);
	    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","ENABLE_HTTPS" ),Boolean.valueOf(enableHttps), QueryConstants.EQUAL));
	    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","ENABLE_REMOTE_ADMIN" ),Boolean.valueOf(enableRemoteAdmin), QueryConstants.EQUAL));
	    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","HIDE_UNINSTALL" ),Boolean.valueOf(hideUninstall), QueryConstants.EQUAL));
	    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","AUTO_SAVE_IP_CHANGE" ),Boolean.valueOf(autoSaveIpChange), QueryConstants.EQUAL));
	    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","ENABLE_WOL_SETTINGS" ),Boolean.valueOf(enableWOLSettings), QueryConstants.EQUAL));
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
	    String productType = dcLicenseHandler.getProductType();
            if (productType.equalsIgnoreCase("TOOLSADDON")) {
                    String invScan = request.getParameter("INVENTORY_SCAN");
                    // Mirrors the save logic, where TOOLSADDON always stores patch scan as false,
                    // so the stored value is expected to be false.
                    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","INVENTORY_SCAN" ), Boolean.valueOf(invScan), QueryConstants.EQUAL));
                    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","PATCH_SCAN" ), Boolean.valueOf(false), QueryConstants.EQUAL));
            } else if (!productType.equals("Standard")) {
                    String patchScan = request.getParameter("PATCH_SCAN");
                    String invScan = request.getParameter("INVENTORY_SCAN");
                    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","PATCH_SCAN" ), Boolean.valueOf(patchScan), QueryConstants.EQUAL));
                    criteria=criteria.and(new Criteria(new Column("AgentPostInstSettings","INVENTORY_SCAN" ), Boolean.valueOf(invScan), QueryConstants.EQUAL));
            }
            DataObject AgentDO = SyMUtil.getPersistence().get("AgentPostInstSettings", criteria); 
            
            if(AgentDO.isEmpty()) {
                isChanged = Boolean.TRUE;
            }
            
        }catch(Exception e){
            logger.logp(Level.WARNING,SettingsUtil.class.getName(),"isAgentPostInstallSettingsChanged","Exception "+e);
            
        }
        logger.logp(Level.INFO,SettingsUtil.class.getName(),"isAgentPostInstallSettingsChanged","Is agent changed "+isChanged);
        return isChanged;
    }
	/**
	 * Updates the first ApplnServerSettings row for appName through SolutionUtil. No row is
	 * inserted when none exists; that case is only logged. Failures are rethrown as SyMException
	 * 1002.
	 */
	public static void updateServerSettings(String appName, Properties props) throws SyMException {
		
		try{
			logger.log(Level.INFO,"updateServerSettings() ApplnServerSettings row updated successfully for the given props: "+props);	
			DataObject dataObject = SolutionUtil.getInstance().getServerSettingsDO(appName);
			Row helpDeskSettingsRow=null;
			if(!dataObject.isEmpty()){
				helpDeskSettingsRow = dataObject.getFirstRow("ApplnServerSettings");
				helpDeskSettingsRow = SolutionUtil.getInstance().constructServerSettingsRow(helpDeskSettingsRow,appName,props);
				dataObject.updateRow(helpDeskSettingsRow);
				SyMUtil.getPersistence().update(dataObject);
				logger.log(Level.INFO,"ApplnServerSettings row updated successfully for the given props: "+props);	
			}else{
				logger.log(Level.INFO,"No row found in ApplnServerSettings for the given props: "+props);	
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while update of ApplnServerSettings. Given props: "+props, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	/**
	 * Deletes the first ApplnServerSettings row for appName; the update call is what persists the
	 * deletion. When there is no row it does nothing but still logs success.
	 */
	public static void removeServerSettings(String appName) throws SyMException {
		String sourceMethod = "removeServerSettings";
		try{
			DataObject dataObject = SolutionUtil.getInstance().getServerSettingsDO(appName);
			Row helpDeskSettingsRow=null;
			if(!dataObject.isEmpty()){
				helpDeskSettingsRow = dataObject.getFirstRow("ApplnServerSettings");
				dataObject.deleteRow(helpDeskSettingsRow);
				SyMUtil.getPersistence().update(dataObject);
			}
			logger.log(Level.INFO,"ApplnServerSettings row deleted successfully for the application "+appName);	
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while deleting ApplnServerSettings for the application "+appName, ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}
	
	/**
	 * An empty email suffix becomes "--" and an empty image type becomes the default. A failed
	 * save is logged and thrown to the caller as SyMException 1002.
	 */
	public static void setHelpDeskProps(String emailSuffix, String subjectPrefix, String imageType, long customerId,String enableFromAddr ,String videotype, String maxAge, String attachlimit, String gdprMsg) throws SyMException{
		try
		{
			Properties helpDeskProps = new Properties();
			if(emailSuffix==null||emailSuffix.equals(""))emailSuffix="--";
			 
			if(imageType==null||imageType.equals(""))imageType=DEFAULT_IMAGE_TYPE;
			
			helpDeskProps.setProperty("EMAIL_SUFFIX",emailSuffix);
			
			// subjectPrefix and enableFromAddr must be non-null: setProperty rejects null, and the
			// NullPointerException ends in SyMException 1002.
			helpDeskProps.setProperty("SUBJECT_PREFIX",subjectPrefix);
			
			helpDeskProps.setProperty("IMAGE_TYPE",imageType);
			
			helpDeskProps.setProperty("ENABLE_FROM_ADDR", enableFromAddr);
			
			// customerId is autoboxed to a Long, which matches the cast in
			// addOrUpdateHelpDeskSettings.
			helpDeskProps.put("CUSTOMER_ID",customerId);
			
			//Video Conf
			helpDeskProps.put("VIDEO_TYPE",videotype);
			// put is used here, but null is still rejected. These strings must also parse as
			// integers later in constructHelpDeskSettingsRow.
			helpDeskProps.put("MAX_LIMIT",maxAge);
			helpDeskProps.put("ATTACH_LIMIT",attachlimit);
			//GDPR	
			helpDeskProps.put("DISCLAIMER_INFO",gdprMsg);
			addOrUpdateHelpDeskSettings(helpDeskProps);	
			logger.log(Level.INFO,"Successfully saved the help desk settings in HelpDeskSettingsAction");
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Problem while setting Help Desk Property",e);
			throw new SyMException(1002, e.getMessage(), e.fillInStackTrace());
		}
	}
	
	/**
	 * Always writes SHOW_SEND_REQ_MENU. When the agent tray icon is currently hidden and the help
	 * desk is being shown, it also switches on the tray icon, config menu and welcome message,
	 * then lets getAgentTrayIconSettings adjust them for the product type. It returns the
	 * localized success message, extended with the tray-icon notice in that case, and returns an
	 * empty string when anything fails; the failure is logged, not thrown.
	 */
	public static String updateAgentSettings(long customerId,boolean showHelpDesk){
		String helpDeskMsg ="";
		try
		{
			Properties agentProps=new Properties();
			agentProps.put("CUSTOMER_ID",customerId);
			agentProps.setProperty("SHOW_SEND_REQ_MENU", String.valueOf(showHelpDesk));
			Boolean showAgentTrayIcon=null;
			Properties agentSettings=AgentSettingsUtil.getAgentSettings(customerId);
			if(agentSettings!=null ){
				showAgentTrayIcon=(Boolean)agentSettings.get("SHOW_AGENT_TRAYICON");
				
				// Unboxing throws NullPointerException if the stored settings lack
				// SHOW_AGENT_TRAYICON; the catch below turns that into an empty message.
				if(!showAgentTrayIcon && showHelpDesk){
					agentProps.setProperty("SHOW_AGENT_TRAYICON","true");
					agentProps.setProperty("SHOW_CONFIG_MENU","true");
					agentProps.setProperty("SHOW_WELCOME_MESSAGE","true");
					
					DCLicenseHandler dclh = DCLicenseHandler.getInstance();
					String productType= dclh.getProductType();
					agentProps=AgentSettingsUtil.getAgentTrayIconSettings(productType,agentProps);
				}				
			}
			AgentSettingsUtil.addOrUpdateAgentSettings(agentProps);	
			logger.log(Level.INFO,"Successfully saved the agent settings in HelpDeskSettingsAction");
			helpDeskMsg = I18N.getMsg("dc.admin.Helpdesk.Help_desk_updated_success");
			// The null check is needed because showAgentTrayIcon stays null when the customer has
			// no agent settings.
			if((showAgentTrayIcon != null) && !showAgentTrayIcon && (showHelpDesk)){
				helpDeskMsg += I18N.getMsg("dc.admin.Helpdesk.Agent_tray_icon_displayed");
			}
			
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Problem while setting HElp Desk Property",e);
		}
		return helpDeskMsg;
	}
	/**
	 * Maps the boolean to "1" or "0" and writes SCAN_MODE with a bulk update on CLASS_ID. An
	 * unknown class ID matches no rows and changes nothing.
	 */
	public static void setWMIClassesScanMode(String sWMIClassID, boolean bScanMode) 
			throws SyMException
	{
		try {
			String sScanMode = "0";
			if( bScanMode )
			{
				sScanMode = "1";
				
			}
	        UpdateQuery upDateQuery = new UpdateQueryImpl("WMIClass");
			Criteria criteria = new Criteria(new Column("WMIClass","CLASS_ID" ),sWMIClassID, QueryConstants.EQUAL);
			upDateQuery.setCriteria(criteria);
			upDateQuery.setUpdateColumn("SCAN_MODE", sScanMode);
	        SyMUtil.getPersistence().update(upDateQuery); 
	          
	        logger.log(Level.INFO,"WMIClass scan mode updated successfully");	
		}
		catch(Exception ex){
			logger.log(Level.SEVERE,"Caught exception while updating WMIClass Scan Mode value", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		
	}
	/**
	 * Re-saves help desk settings for every created customer, using the stored values or the
	 * defaults below, and then shows the help desk in each customer's agent settings. The try
	 * wraps the whole loop, so a failure for one customer stops processing of the customers after
	 * it.
	 */
	public static void setHelpDeskPropsForAllCustomer(){
		
		try
		{
			ArrayList arrAllCustomersList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();

			Iterator allCustomersListIterator = arrAllCustomersList.iterator();
			
			while(allCustomersListIterator.hasNext()){
			
			// Reset on each pass so that one customer's values never carry over to the next.
			String subjectPrefixDB="";
			String emailSuffixDB="";
			String imageTypeDB=DEFAULT_IMAGE_TYPE;
			String enableFromAddrDB="";
			String subjectPrefix="";
			String emailSuffix="";
			String imageType="";
			String enableFromAddr="";
			//VC
			String videotypeDB="";
			String maxAgeDB="";
			String attachlimitDB="";
			//GDPR
			String gdprtextDB="";
			
			HashMap hmCustomerDetails = (HashMap)allCustomersListIterator.next();
			
			Long customerId=(Long)hmCustomerDetails.get("CUSTOMER_ID");
			
			Properties helpdeskProps = getHelpDeskSettings(customerId);
			
			if(!helpdeskProps.isEmpty())
			{
					subjectPrefixDB=(String)helpdeskProps.get("SUBJECT_PREFIX");
					emailSuffixDB=(String)helpdeskProps.get("EMAIL_SUFFIX");
					imageTypeDB=(String)helpdeskProps.get("IMAGE_TYPE");
					// String.valueOf turns a missing value into the text "null". ENABLE_FROM_ADDR
					// is screened for that below; the other values are passed on as they are.
					enableFromAddrDB=String.valueOf(helpdeskProps.get("ENABLE_FROM_ADDR"));
					videotypeDB=String.valueOf(helpdeskProps.get("VIDEO_TYPE"));
					maxAgeDB=String.valueOf(helpdeskProps.get("MAX_LIMIT"));
					attachlimitDB=String.valueOf(helpdeskProps.get("ATTACH_LIMIT"));
					gdprtextDB=String.valueOf(helpdeskProps.get("DISCLAIMER_INFO"));
			}
			else
				{
					// A customer with no row keeps an empty email suffix, which setHelpDeskProps
					// turns into "--", and an empty ENABLE_FROM_ADDR, which
					// constructHelpDeskSettingsRow then leaves unset.
					subjectPrefixDB="[MEDC]";
					imageTypeDB=DEFAULT_IMAGE_TYPE;
					videotypeDB=DEFAULT_VIDEO_TYPE;
					maxAgeDB="2";
					attachlimitDB="10";
					gdprtextDB="desktopcentral.admin.helpdeskserver.disclaimerinfo";
				}
			
			if(subjectPrefixDB!=null)subjectPrefix=subjectPrefixDB;
			
			if(emailSuffixDB!=null)emailSuffix=emailSuffixDB;
			
			if(imageTypeDB!=null)imageType=imageTypeDB;
			
			// For a stored null, enableFromAddr stays "". Because constructHelpDeskSettingsRow
			// skips empty values, the column is not touched.
			if(!enableFromAddrDB.equalsIgnoreCase("null"))enableFromAddr=enableFromAddrDB;
			
			setHelpDeskProps(emailSuffix,subjectPrefix,imageType,customerId,enableFromAddr,videotypeDB,maxAgeDB,attachlimitDB,gdprtextDB);	
			// The returned message is not used; updateAgentSettings logs its own failures.
			updateAgentSettings(customerId,true);
			}
			logger.log(Level.INFO,"Successfully saved the agent settings in HelpDeskSettingsAction");

		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Problem while setting HElp Desk Property",e);
			
		}
	}
		
	/**
	 * For each created customer whose tray icon is hidden, and only when showHelpDesk is true,
	 * this writes SHOW_SEND_REQ_MENU plus the tray-icon settings from getAgentTrayIconSettings.
	 * With showHelpDesk false, nothing is written for any customer. The returned message follows
	 * the same pattern as updateAgentSettings.
	 */
	public static String updateAgentSettingsForAllCustomer(boolean showHelpDesk){

		String helpDeskMsg ="";
		try
		{
			Boolean showAgentTrayIcon=null;
			ArrayList arrAllCustomersList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
			
			Iterator allCustomersListIterator = arrAllCustomersList.iterator();
			
			while(allCustomersListIterator.hasNext()){
			
			HashMap hmCustomerDetails = (HashMap)allCustomersListIterator.next();
			
			Long customerId=(Long)hmCustomerDetails.get("CUSTOMER_ID");
			
			Properties agentSettings=AgentSettingsUtil.getAgentSettings(customerId);
			
			// Overwritten on each pass, so after the loop it holds the last customer's value.
			showAgentTrayIcon=(Boolean)agentSettings.get("SHOW_AGENT_TRAYICON");
			
			if(!showAgentTrayIcon && showHelpDesk){
			Properties agentProps=new Properties();
			agentProps.setProperty("SHOW_SEND_REQ_MENU", String.valueOf(showHelpDesk));
			
			DCLicenseHandler dclh = DCLicenseHandler.getInstance();
			
			String productType= dclh.getProductType();
			agentProps=AgentSettingsUtil.getAgentTrayIconSettings(productType,agentProps);
			agentProps.put("CUSTOMER_ID",customerId);
			AgentSettingsUtil.addOrUpdateAgentSettings(agentProps);	
			}
			
		}
			logger.log(Level.INFO,"Successfully saved the agent settings in HelpDeskSettingsAction");
			helpDeskMsg = I18N.getMsg("dc.admin.Helpdesk.Help_desk_updated_success");
			// Decides the tray-icon notice from the last customer alone; for example, if only the
			// first of two customers had the icon hidden, no notice is added.
			if((showAgentTrayIcon != null) && !(showAgentTrayIcon) && (showHelpDesk)){
				helpDeskMsg += I18N.getMsg("dc.admin.Helpdesk.Agent_tray_icon_displayed");
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Problem while setting HElp Desk Property",e);
			
		}
		
		return helpDeskMsg;
	}
	

}
