package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAgentSettingsHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;
import com.me.mdm.server.settings.location.LocationSettingsDataHandler;
import com.me.mdm.server.windows.apps.WpCompanyHubAppHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/** This is an utility class for performing various operations inventory modules.
 */
public class InvUtil {
	
/**
 * Static methods and instance methods share this logger, so every message from these helpers lands
 * under the same logger name.
 */
private static Logger logger = Logger.getLogger("InventoryLog");
	
	/**
	 * Passed as the class tag to every SyMLogger call. Each method supplies its own method tag
	 * next to it.
	 */
	private static String sourceClass = "InvUtil";
	
	/**
	 * Holds the shared instance handed out by getInstance. It stays null until the first call.
	 */
	private static InvUtil invUtil = null;
        
	/**
	 * Parameter key under which the inventory parameter store keeps the WMI class version last
	 * used to generate the per-customer XML. regenrateInvWMIClassesXML compares it with the
	 * current version.
	 */
	private static final String INV_WMI_CLASS_VERSION = "INV_WMI_CLASS_VERSION";
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards. All
	 * fields of the class are static, so any instance behaves the same.
	 */
	public static InvUtil getInstance() {
		if(invUtil==null) {
			invUtil = new InvUtil();
		}
		return invUtil;
	}
	
	/**
	 * Wraps the caller-built row in a fresh data object, adds it through the persistence layer and
	 * returns the TASK_ID read back from that same Row object after the add. Any exception is
	 * logged and null is returned, so callers must treat null as a failed insert.
	 */
	public Long addInvScanTask(Row taskRow){
		String sourceMethod = "addInvScanTask";
		try {
			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			dobj.addRow(taskRow);
			SyMLogger.debug(logger, sourceClass, sourceMethod,"DataObject in InvUtil : {0}",new Object[]{dobj});
			synchronized (dobj) {
				SyMUtil.getPersistence().add(dobj);
			}
			return (Long) taskRow.get("TASK_ID");
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
		}
		return null;
	}
	
	/**
	 * Loads the TaskDetails row for the id and marks it COMPLETED, with COMPLETIONTIME set to the
	 * current epoch milliseconds. When no row matches, nothing is written. Errors are only logged.
	 */
	public void updateInvScanTask(Long taskID) {
		String sourceMethod = "updateInvScanTask";
		try {
			Column col = Column.getColumn("TaskDetails", "TASK_ID");
			Criteria cri = new Criteria(col, taskID, QueryConstants.EQUAL);
			
			DataObject dobj = SyMUtil.getPersistence().get("TaskDetails", cri);
			SyMLogger.debug(logger, sourceClass, sourceMethod,"DataObject in InvUtil : {0}",new Object[]{dobj});
			if(!dobj.isEmpty()) {
				// Only the first TaskDetails row in the data object is touched. The criteria match
				// a single task id.
				Row row = dobj.getRow("TaskDetails");
				row.set("COMPLETIONTIME", System.currentTimeMillis());
				row.set("STATUS", "COMPLETED");
				dobj.updateRow(row);
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (DataAccessException ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
	}
	}
	
	/**
	 * Every InvClientScanStatus row that matches the caller's criteria gets the failed status and
	 * an interrupted-scan remark. All changes go out in one update call after the loop. An empty
	 * match performs no update at all.
	 */
	public void updateScanStatusToFail(Criteria scanStatusCrit) {
		String sourceMethod = "updateScanStatusToFail";
		try {
			DataObject dobj = SyMUtil.getPersistence().get("InvClientScanStatus", scanStatusCrit);
			SyMLogger.debug(logger, sourceClass, sourceMethod,"DataObject in InvUtil : {0}",new Object[]{dobj});
			if(!dobj.isEmpty()) {
				Iterator rowIterator = dobj.getRows("InvClientScanStatus");
				while(rowIterator.hasNext()) {
					Row row = (Row) rowIterator.next();
					row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
					// The remark is stored as an i18n key, not as display text, so the UI resolves
					// it at render time.
					row.set("REMARKS", "dc.wc.inv.common.SCAN_FAILED_INTERRUPTED");
					dobj.updateRow(row);
				}
				// A single update after the loop writes all the changed rows together, not one
				// round trip per row.
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (DataAccessException ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving Inventory population status : ", ex);
	}
	}
	
	/**
	 * Declares both exceptions and catches neither, so any query failure reaches the caller.
	 */
	public boolean isFirstInventoryScan() throws DataAccessException, Exception {
		String sourceMethod = "isFirstInventoryScan";
		Column col = Column.getColumn("TaskDetails", "TASKNAME");
		Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASKNAME") ,
				new String("*inventory*"),QueryConstants.LIKE);
		// The result is the negation of checkNoOfTableRows for TaskDetails rows whose TASKNAME
		// matches the LIKE pattern, with a threshold of 2. Its meaning therefore follows how that
		// helper compares the count of inventory-named tasks against 2.
		return !InvDBUtil.getInstance().checkNoOfTableRows("TaskDetails",crit,col, 2);
	}
	
	
	
	/**
	 * Records a scan failure for one computer. It uses resID when given, otherwise it resolves the
	 * resource id from computer, domain and customer, registering a managed computer if needed. It
	 * then writes the failed status and remark through populateErrorRemarks. For error code 2004
	 * or 2008 it also stores a matching failure code through InvDBUtil; any other code, including
	 * null, leaves only the remark. A SyMException from resolution or writing is logged and not
	 * rethrown.
	 */
	public void populateInvErrorCode ( String computer, String domain, String errorMessage, 
	        String remarksEn, String errorCode, Long customerId, Long resID)
	
	{
		String sourceMethod = "populateLockError";
		
		try {
		
			Long resid = null;
			if(resID != null){
				resid = resID;
			}
			else{
				// getClientComputerResID can create a ManagedComputer entry as a side effect when
				// the computer is not yet managed.
				resid = getClientComputerResID (computer,domain,customerId);
			}
			
			populateErrorRemarks(resid,errorMessage,remarksEn);
			
			// The codes are compared as text with a null guard, so a null errorCode simply skips
			// both branches.
			if(errorCode!=null && (errorCode.equalsIgnoreCase("2004")))
			{
				InvDBUtil.updateScanFailedErrorCode(resid,new Integer (InvObject.LOCK_ERROR));
			}
			else if(errorCode!=null && (errorCode.equalsIgnoreCase("2008")))
			{
				InvDBUtil.updateScanFailedErrorCode(resid,new Integer (InvObject.WMI_CONNECTION_ERROR));
			}
		}		
		catch(SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"SyMException while error message for : "+computer+"; "+domain, ex);
		}
	}
	
	
	/**
	 * Parses an agent's inventory XML into a data object and passes it to
	 * InvDataPopulator.populateInventoryDetails with true. Any failure in parsing or population is
	 * logged and not rethrown. computer and domain appear only in the error log text.
	 */
	public void populateInvDataAndNotify ( String computer, String domain, String strXml)
	
	{
		String sourceMethod = "populateLockError";
		
		try {
		
			DataObject invDataDO;
			try{
				invDataDO = convertInventoryXMLtoDataObject(strXml);
			}
			catch(SAXParseException ex){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "SAX Parse Exception occured. So gonna remove non-printable chars.");
				String strTemp = removeNonPrintableChar(strXml);
				invDataDO = convertInventoryXMLtoDataObject(strTemp);
			}	
			
			// Populate Inventory details.
			InvDataPopulator.populateInventoryDetails(invDataDO, true);
	    }		
		catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"SyMException while error message for : "+computer+"; "+domain, ex);
		}
	}

	/*
	 * This method is used to remove the non-printable characters from the received inventory XML.
	 */
	public String removeNonPrintableChar(String strReceivedXML) throws Exception{
	
		// A null argument fails at the length call below, before the try block, so the
		// NullPointerException reaches the caller without the error log.
		String sourceMethod = "removeNonPrintableChar";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Received inventory XML with size : "+strReceivedXML.length());
		
		Long start = System.currentTimeMillis();
		try{
			// Builds a copy that keeps every char whose code is above 31 except 127. Tab, line
			// feed and carriage return are dropped as well, so "a", tab, "b", newline becomes
			// "ab". Characters above 127, including non-ASCII text, pass through unchanged.
			int size = strReceivedXML.length();
			// The builder is sized to the input length because the output can only be the same
			// length or shorter.
			StringBuilder builder = new StringBuilder (size);
			for (int i = 0; i < size; i ++) {
				char c = strReceivedXML.charAt (i);
				int charValue = c;
				if (charValue > 31 && charValue!=127) {
						builder.append (c);
					}
			}
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Completed in : "+(System.currentTimeMillis()-start));
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Inventory XML after removal of Non-Printable characters: "+builder);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
			return builder.toString();
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while removing non-printable characters from XML.", ex);
			throw ex;
		}
	}

	/**
	 * Wraps the string in a SAX InputSource over a StringReader and lets Xml2DoConverter build the
	 * data object from it. A SAXParseException is logged as a warning and rethrown unchanged, so
	 * callers such as populateInvDataAndNotify can catch that type and retry. Any other exception
	 * is logged as an error and rethrown as is.
	 */
	public DataObject convertInventoryXMLtoDataObject(String strXML) throws Exception{
		
		String sourceMethod = "convertInventoryXMLtoDataObject";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		try{
			InputSource ipSource = new InputSource(new StringReader(strXML));
			
			if(ipSource == null){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Converted InputSource is null!!");
				throw new Exception("Converted InputSource is null!!"); 
			}
			DataObject doXML = Xml2DoConverter.transform(ipSource);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully converted the InputSource to DataObject.");
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
			return doXML;
		}catch(SAXParseException exp){
			
			SyMLogger.warning(logger, sourceClass, sourceMethod, "SAXParseException while converting XML to DataObject.");
			throw exp;
		}catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while converting StringReader to InputSource. ", exp );
			throw exp;
		}
	}
	
	/**
	 * Parses the text with org.json into a JSONObject. A null argument is rejected with a plain
	 * Exception; malformed text surfaces as JSONException after a warning log. Both are rethrown,
	 * so the caller always gets either a parsed object or an exception.
	 */
	public JSONObject convertInventoryStringToJSONObject(String strXML) throws Exception{
		String sourceMethod = "convertInventoryStringToJSONObject";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		try{
			if(strXML == null){
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Converted InventoryData is null!!");
				throw new Exception("Converted InputSource is null!!"); 
			}
			
			JSONObject inventoryData =  new JSONObject(strXML);
					
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully converted the InventoryData to JSONObject.");
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
			return inventoryData;
		}catch(JSONException exp){
			SyMLogger.warning(logger, sourceClass, sourceMethod, "JSONException while converting data to JSONObject.");
			throw exp;
		}catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while converting data to JSONObject. ", exp );
			throw exp;
		}
	}
	
	/**
	 * Finds a computer's resource id by inner-joining Resource to ManagedComputer on RESOURCE_ID.
	 * It matches the domain NetBIOS name, RESOURCE_TYPE 1 and the ManagedComputer FULL_NAME. No
	 * match, or any other failure, is rethrown as SyMException 1001, so callers get an exception
	 * and never a null id.
	 */
	public Long getResourceID(String strComputer, String strDomain) throws SyMException{
		try{
			String sourceMethod = "getClientComputerResID";
			SyMLogger.info(logger, sourceClass, sourceMethod,"Computer Name : "+strComputer);
			SyMLogger.info(logger, sourceClass, sourceMethod,"Domain Name   : "+strDomain);

			Column col1 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
			Column col2 = Column.getColumn("Resource", "RESOURCE_TYPE");
			Column col3 = Column.getColumn("ManagedComputer", "FULL_NAME");
			
			Criteria cri1 = new Criteria(col1, strDomain, QueryConstants.EQUAL, false);
			Criteria cri2 = new Criteria(col2, new Integer("1"), QueryConstants.EQUAL);
			Criteria cri3 = new Criteria(col3, strComputer, QueryConstants.EQUAL, false);
			
			// The three conditions are ANDed, so domain, type and full name must all match the
			// same row.
			cri1 = cri1.and(cri2);
			cri1 = cri1.and(cri3);
			
			Join join = new Join(new Table("Resource"), new Table("ManagedComputer"),
					new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(cri1);
			query.addJoin(join);
			SyMLogger.debug(logger, sourceClass, sourceMethod,"Query : {0}",new Object[]{query});
			DataObject adresDO =  SyMUtil.getPersistence().get(query);
			
			RelationalAPI.getInstance().getSelectSQL(query);
			
			// An empty result is turned into an exception here so the single catch below wraps it
			// like any other lookup failure.
			if(adresDO.isEmpty()) {
				throw new Exception ("Resource table is empty for Computer : "+strComputer+" Domain : "+strDomain);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Resource dataobject : {0}", new Object[]{adresDO});
			// When several managed computers match, the first Resource row in the data object
			// supplies the id.
			Row row = adresDO.getFirstRow("Resource");
			return (Long)row.get("RESOURCE_ID");
		}catch(Exception ex){
			throw new SyMException(1001, ex);
		}
	}
	
	/**
	 * Upserts the InvClientScanStatus row for one resource. When none exists it creates one;
	 * otherwise it overwrites the existing row. Both paths set the failed status, the parsed
	 * remark key, its English form and the process end time, then persist with a single update
	 * call. Any failure is wrapped as SyMException 1001, which populateInvErrorCode catches.
	 */
	private void populateErrorRemarks(Long resid, String strRemarks,String remarksEn) throws SyMException
	{
		try 
		{
			String sourceMethod = "populateErrorRemarks";
			
			Column col = Column.getColumn("InvClientScanStatus", "RESOURCE_ID");
			Criteria cri = new Criteria(col, resid, QueryConstants.EQUAL);
			
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvClientScanStatus"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(cri);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : "+query);
			
			Row row = null;
			DataObject dobj = SyMUtil.getPersistence().get(query);
			
			// Only element 0 of the parsed array is stored in REMARKS and used for REMARKS_EN
			// below. Any further elements are not written by this method.
			String remarks[] = I18NUtil.parseI18NString(strRemarks);
			
			if(dobj.isEmpty())
			{
				row = new Row("InvClientScanStatus");
				row.set("RESOURCE_ID", new Long(resid));
				row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
				row.set("REMARKS", remarks[0]);
				row.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks[0],null));
				// Setting the process end time 
				row.set("PROCESS_END_TIME",System.currentTimeMillis());
				
				dobj.addRow(row);
			}
			else
			{
				// An existing status row is reused rather than replaced, so the resource keeps a
				// single status row.
				row = dobj.getRow("InvClientScanStatus");
				row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_FAILED));
				row.set("REMARKS", remarks[0]);
				row.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks[0],null));
				//Setting the process end time
				row.set("PROCESS_END_TIME",System.currentTimeMillis());
				
				dobj.updateRow(row);
			}
						
			// InvDataPopulator.setSystemParamsEntry runs on both paths before the write. If it
			// throws, the status change is not persisted.
			InvDataPopulator.setSystemParamsEntry();

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Scan Status DO : "+dobj);
			SyMUtil.getPersistence().update(dobj);
		}catch(Exception ex) {
			throw new SyMException(1001, ex);
		}
	}
	
	/**
	 * Appends one AgentParams name/value row to the caller's data object without persisting it.
	 * getAgentParamsHash, getResourceDetails and populateUninstallSWRemarks read these rows back
	 * by PARAM_NAME. If the add fails, it is logged and the row is lost.
	 */
	public void addAgentParamRow(DataObject dataObject, String paramName, String paramValue){
	
		Row row = new Row("AgentParams");
		row.set("PARAM_NAME", paramName);
		row.set("PARAM_VALUE", paramValue);
		
		try{
				dataObject.addRow(row);
			}catch(DataAccessException e) {
				SyMLogger.error(logger, sourceClass, "addAgentParamRow", "Exception while adding agent params row", e);
		}
}
	
	/**
	 * Records the outcome of an uninstall request reported as AgentParams rows. It reads computer,
	 * domain, software name and version and IS_UNINSTALLED, resolves the computer's resource id
	 * and looks up the software row. It then inserts or updates the UninstallSWRemarks row for
	 * that computer and software with timestamp, remark key, optional remark arguments, English
	 * remark and status. Whether or not the software was found, the summary table is emptied and
	 * rebuilt afterwards. Any failure is logged and ends the method.
	 */
	public void populateUninstallSWRemarks(DataObject updateDO)
	{
		String sourceMethod = "populateUninstallSWRemarks";
		int status = 0;
		try {
			// Each of the five lookups chains getRow, get and toString. If one parameter row is
			// absent the chain fails, the outer catch ends the method and nothing is written.
			String computer = updateDO.getRow("AgentParams",new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COMPUTER_NAME", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			String domain = updateDO.getRow("AgentParams",new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			String swName = updateDO.getRow("AgentParams",new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "SOFTWARE_NAME", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			String swVersion = updateDO.getRow("AgentParams",new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "SOFTWARE_VERSION", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			String swUninstalled = updateDO.getRow("AgentParams",new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "IS_UNINSTALLED", QueryConstants.EQUAL)).get("PARAM_VALUE").toString();
			boolean isSWUninstalled = Boolean.FALSE;
			// The status defaults to 0 and becomes 1 only when IS_UNINSTALLED equals "true"
			// ignoring case. "TRUE" gives 1; "yes" or "1" gives 0.
			if("true".equalsIgnoreCase(swUninstalled))
			{
				isSWUninstalled = Boolean.TRUE;
				status = 1;
			}
			// Uses getResourceID, which throws when no managed computer matches. An unknown
			// computer therefore stops the method before any remark is written.
			Long resID = getResourceID(computer,domain);
			Hashtable agentParams = getAgentParamsHash(updateDO);
			
			String remark[] = I18NUtil.parseI18NString(agentParams.get("REMARKS").toString());
			String remarkss = remark[0];
			if(remark.length > 1){
				remarkss = remarkss+"@@@"+remark[1];
			}

			// When no software row matches the name and version, the remark block is skipped, but
			// the summary rebuild below still runs.
			Row row = InvDBUtil.getInstance().getSWRow(swName, swVersion);			
			if(row != null)
			{
				Long swID = (Long)row.get("SOFTWARE_ID");			
		
			Column col1 = Column.getColumn("UninstallSWRemarks", "COMPUTER_ID");
			Criteria crit1 = new Criteria(col1, resID, QueryConstants.EQUAL);
			
			Column col2 = Column.getColumn("UninstallSWRemarks", "SOFTWARE_ID");
			Criteria crit2 = new Criteria(col2, swID, QueryConstants.EQUAL);
			
			crit1 = crit1.and(crit2);
			
			// Computer id and software id together identify the remark row, so each pair keeps at
			// most one remark that is overwritten on later reports.
			DataObject dobj = SyMUtil.getPersistence().get("UninstallSWRemarks", crit1);
			
			// getRow on the fetched data object decides between the update branch and the insert
			// branch below.
			Row remarksRow = dobj.getRow("UninstallSWRemarks", crit1);
						
			if(remarksRow != null)
			{
				remarksRow.set("TIMESTAMP",System.currentTimeMillis());
				String[] remarks = I18NUtil.parseI18NString(agentParams.get("REMARKS").toString());
				remarksRow.set("REMARKS",remarks[0]);
				if(remarks.length > 1){
					remarksRow.set("REMARKS_ARGS",remarks[1]);
				}
				remarksRow.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks[0],null));
				
				// The same status value is written on both branches, so a later report for the
				// same pair replaces the earlier result.
				remarksRow.set("UNINSTALLATION_STATUS", status);
				
				dobj.updateRow(remarksRow);				
				SyMUtil.getPersistence().update(dobj);
				
			}
			else
			{
				remarksRow = new Row("UninstallSWRemarks");
				remarksRow.set("SOFTWARE_ID",swID);
				remarksRow.set("COMPUTER_ID",resID);
				remarksRow.set("TIMESTAMP",System.currentTimeMillis());
				String[] remarks = I18NUtil.parseI18NString(agentParams.get("REMARKS").toString());
				remarksRow.set("REMARKS",remarks[0]);
				if(remarks.length > 1){
					remarksRow.set("REMARKS_ARGS",remarks[1]);
				}
				remarksRow.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks[0],null));
				remarksRow.set("UNINSTALLATION_STATUS", status);
					
				dobj.addRow(remarksRow);
				SyMUtil.getPersistence().add(dobj);
			}
			}
			// A null criteria is passed so the delete is not narrowed to any computer.
			// updateUninstallSWCount then adds one fresh summary row per computer from the current
			// remarks.
			DataAccess.delete("UninstallSWSummary", (Criteria) null);
			updateUninstallSWCount();
		}catch(Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while populating uninstall sw message for : ",ex);
		}

	}
	
	/**
	 * Adds an event-log entry attributed to the current login name. If the login lookup throws,
	 * the fixed system user name stays as the technician. The event is added either way, with the
	 * key, the remark arguments and the customer id passed through.
	 */
	public static void addEventLog(int eventConstant, Long customerID, String key, Object...remarksArgs){
		String technicianName = "DC-SYSTEM-USER";
		try {
			technicianName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		}catch(Exception e) {
			SyMLogger.error(logger, sourceClass, "addEventLog", "Exception adding actino log entried : ", e);
		}
    	// A failure inside addEvent is not caught here and reaches the caller.
    	DCEventLogUtil.getInstance().addEvent(eventConstant, technicianName, null,key, remarksArgs, false,customerID);
	}

        /**
         * Keeps each customer's WMI classes XML in step with the class version. With no stored
         * version, or a current version that differs from the stored one ignoring case, it
         * regenerates the XML for every customer and stores the new version. When the versions
         * match, or the current version is null, only customers whose XML file is missing are
         * regenerated and the stored version is left alone. A null customer array does nothing,
         * and errors are logged.
         */
        public void regenrateInvWMIClassesXML() {
            String sourceMethod = "regenrateInvWMIClassesXML";
            try {
                String oldVersion = InvDBUtil.getInstance().getInvParameter(INV_WMI_CLASS_VERSION);
                String newVersion = InvDBUtil.getInstance().getInvWMIClassVersion();
                Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                boolean generateXML = false;
                if (customerIDs != null) {
                    if (oldVersion == null) {
                        generateXML = true;
                    } else if (newVersion != null && !oldVersion.equalsIgnoreCase(newVersion)) {
                        generateXML = true;
                    } else {
                        // Regeneration is per customer: only a customer whose file path does not
                        // exist gets a new file, and the others are left untouched.
                        for (Long customerID : customerIDs) {
                            String fileName = InvScanSettingsUtil.getXMLFilePath(customerID);
                            if (!ApiFactory.getFileAccessAPI().isFileExists(fileName)) {
                                DCMetaDataUtil.getInstance().generateInvWmiClassesXML(customerID);
                            }
                        }
                    }
                    if (generateXML) {
                        for (Long customerID : customerIDs) {
                            DCMetaDataUtil.getInstance().generateInvWmiClassesXML(customerID);
                        }
                        // The version is saved only after all customers were regenerated without
                        // an exception. If a generation throws, the old version stays and the next
                        // run tries again.
                        InvDBUtil.getInstance().updateInvParameter(INV_WMI_CLASS_VERSION, newVersion);
                    }
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while regenerating inv wmiclasses.xml ", e);
            }
        }

	/**
	 * Returns the managed-computer resource id for a computer, domain and customer. If none
	 * exists, it asks SoMUtil.getComputerResourceId for a plain resource id and throws
	 * SyMException 1001 when that is null too. Otherwise it registers the computer as managed
	 * through addOrUpdateManagedComputer before returning the id. Every failure, including that
	 * null case, is logged and rethrown as SyMException 1001.
	 */
	private static Long getClientComputerResID(String strComputer, String strDomain, Long custID) throws SyMException {
		String sourceMethod = "getClientComputerResID";
		try {
			Long resourceId = SoMUtil.getInstance().getManagedCompResourceId(strComputer, strDomain, custID);
			if(resourceId==null){
				
				resourceId = SoMUtil.getInstance().getComputerResourceId(strComputer , strDomain, custID);
				
				if (resourceId == null) {
					SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not add resource row for computer : " + strComputer + " and domain : " + strDomain);
					throw new SyMException(1001, new Exception("Computer -> "+strComputer + "Domain -> " + strDomain + " could not be added into Resource table!!"));
				}

				//  This block checks if the Domain is AD. If it is AD and Computer Name is more than 15 characters then it would be trimmed to 15 
				Boolean isADDomain = Boolean.FALSE;
			// A null domain-info result, or a missing IS_AD_DOMAIN flag, leaves the domain treated
			// as non-AD, so the name is not trimmed.
			Properties domainInfo = SoMHandler.getInstance().getDomainInfoForCustomer(strDomain,custID);
			if (domainInfo != null) {
				Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
				if(isAD!=null)
					{
						isADDomain = isAD.booleanValue();
					}
				}
				String resName = strComputer;
				// Example: an AD computer named WORKSTATION-ACCOUNTS01, 22 characters, is stored
				// in NAME as WORKSTATION-ACC. FULL_NAME below keeps all 22 characters.
				if (isADDomain && resName.length() > 15) {
					resName = strComputer.substring(0, 15);
				}				

				// These properties describe the new ManagedComputer entry: customer, short and
				// full name, domain, resource id, the current time as added time, fixed status
				// values and a success remark key.
				Properties mcProps = new Properties();
				mcProps.put("CUSTOMER_ID", custID);
				mcProps.put("NAME", resName);
				mcProps.put("DOMAIN_NETBIOS_NAME", strDomain);
				mcProps.put("RESOURCE_ID", resourceId);
				mcProps.put("FULL_NAME", strComputer);
				mcProps.put("ADDED_TIME", SyMUtil.getCurrentTime());
				mcProps.put("MANAGED_STATUS", 61);
				mcProps.put("INSTALLATION_STATUS", String.valueOf(22));
				mcProps.put("REMARKS", "[i18n]dc.db.agent.install.success[/i18n]");		// No translation required
				SoMHandler.getInstance().addOrUpdateManagedComputer(mcProps);
			}
		// A computer that was already managed returns here directly, without touching
		// ManagedComputer again.
		return resourceId;

		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
	/**
	 * Returns distinct InvGroups names, sorted ascending, for group rows whose computer has
	 * MANAGED_STATUS 61. Each name is wrapped in a Hashtable under GROUP_NAME. An empty filter
	 * pages 30 rows from rangeIndex, or returns all rows when rangeIndex is -1. A filter shorter
	 * than 3 characters matches anywhere in the name and a longer one only at the start. A query
	 * failure is logged and whatever list exists at that point is returned.
	 */
	public List getGroupNameList (String filterChar,int rangeIndex) {
		List groupList = null;
		String sourceMethod = "getGroupNameList";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Inside the Method...");
		Connection conn = null;
		DataSet ds = null;
		try {			
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvGroups"));
			SortColumn sortCol = new SortColumn("InvGroups", "NAME", true);
			query.addSortColumn(sortCol);
                        query.addSelectColumn(Column.getColumn("InvGroups","NAME"));
			query.setDistinct(true);
			Join join = new Join("InvGroups","ManagedComputer",new String[] {"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
			query.addJoin(join);
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), QueryConstants.EQUAL);
				// Paging applies only when the filter is empty; a filtered search is never limited
				// to 30 rows.
				if("".equals(filterChar)) {
					if(rangeIndex != -1) {
						query.setRange(new Range(rangeIndex, 30));
						query.setDistinct(true);
					}
				}
				else {
					// Example: "ab" becomes a CONTAINS match anywhere in the name, while "abc"
					// becomes a STARTS_WITH match.
					if(filterChar != null && filterChar.length() < 3) {
						criteria = criteria.and(new Criteria(Column.getColumn("InvGroups", "NAME"), filterChar, QueryConstants.CONTAINS,false));
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("InvGroups", "NAME"), filterChar, QueryConstants.STARTS_WITH,false));
					}
				}
			query.setCriteria(criteria);
			RelationalAPI relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(query, conn);
			groupList = new ArrayList();
			boolean check = ds.next();
			// When the first query returns no rows and the filter is under 3 characters, the
			// criteria are rebuilt with a STARTS_WITH match on the same text and the query is run
			// again. This branch collects rows with a plain while loop over the new DataSet.
			if(!check && filterChar.length() < 3){
				criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("InvGroups", "NAME"), filterChar, QueryConstants.STARTS_WITH,false));
				query.setCriteria(criteria);
				ds = relApi.executeQuery(query, conn);
				while(ds.next()){
					Object value = ds.getValue(1);
					if(value != null){
						String groupName = (String)value;
						Hashtable groupHash = new Hashtable();
						groupHash.put("GROUP_NAME",groupName);
						groupList.add(groupHash);
					}
				}
			}
			else{
				// A do-while is used because the ds.next() call above has already moved to the
				// first row. A plain while loop would skip that row.
				do {
					Object value = ds.getValue(1);
					if(value != null){
						String groupName = (String)value;
						Hashtable groupHash = new Hashtable();
						groupHash.put("GROUP_NAME",groupName);
						groupList.add(groupHash);
					}
				}while(ds.next());
			}

		}
		catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting group info. Rerurning null..." ,ex);
		}
		finally{
			if (ds != null) {
				try {
					ds.close();
				} catch (SQLException ex) {
					SyMLogger.error (logger,sourceClass,sourceMethod, "Exception while closing DataSet" , ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
					
				} catch (SQLException ex) {
					SyMLogger.error (logger, sourceClass, sourceMethod, "Exception while closing Connection " , ex);
				}
			}
		}
		return groupList;
	}
	
	/**
	 * Lists enabled app definitions linked to one customer as Hashtables holding RULE_NAME and
	 * DEFINITION_ID, sorted by definition name. The filter and paging rules are the same as in
	 * getGroupNameList: an empty filter pages 30 rows from rangeIndex unless it is -1, a short
	 * filter matches anywhere and a longer one at the start. There is no STARTS_WITH fallback. A
	 * failure is logged and returns the list built so far, or null if it failed before the list
	 * was created.
	 */
	public List getRuleNameList (String filterChar,int rangeIndex, Long customerID) {
		List ruleList = null;
		String sourceMethod = "getRuleNameList";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Inside the Method...");
		Connection conn = null;
		DataSet ds = null;
		try {			
			SelectQuery query = new SelectQueryImpl(Table.getTable("AppDefinitionDetails"));
			SortColumn sortCol = new SortColumn("AppDefinitionDetails", "DEFINITION_NAME", Boolean.TRUE.booleanValue());
			query.addSortColumn(sortCol);
			query.addSelectColumn(Column.getColumn("AppDefinitionDetails","DEFINITION_NAME"));
			query.addSelectColumn(Column.getColumn("AppDefinitionDetails","APP_DEFINITION_ID"));
			query.setDistinct(true);
			// The inner join to AppDefDetailsToCustomerRel limits results to definitions that have
			// a relation row for the customer.
			query.addJoin(new Join("AppDefinitionDetails", "AppDefDetailsToCustomerRel",new String[] {"APP_DEFINITION_ID"},new String[]{"APP_DEFINITION_ID"},Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "APP_DEFINITION_STATUS"), Boolean.TRUE, QueryConstants.EQUAL);
			criteria =  criteria.and(new Criteria(Column.getColumn("AppDefDetailsToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				if("".equals(filterChar)) {
					if(rangeIndex != -1) {
						query.setRange(new Range(rangeIndex, 30));
					}
				}
				else {
					if(filterChar != null && filterChar.length() < 3) {
						criteria = criteria.and(new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), filterChar, QueryConstants.CONTAINS,Boolean.FALSE.booleanValue()));
					}
					else{
						criteria = criteria.and(new Criteria(Column.getColumn("AppDefinitionDetails", "DEFINITION_NAME"), filterChar, QueryConstants.STARTS_WITH,Boolean.FALSE.booleanValue()));
					}
				}
			query.setCriteria(criteria);
			RelationalAPI relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(query, conn);
			ruleList = new ArrayList();
			ds = relApi.executeQuery(query, conn);
			// Rows with a null name are skipped. DEFINITION_ID comes from the second select
			// column, so the select-column order above must not change.
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value != null){
					Hashtable groupHash = new Hashtable();
					groupHash.put("RULE_NAME",value);
					groupHash.put("DEFINITION_ID",ds.getValue(2));
					ruleList.add(groupHash);
				}
			}
		}
		catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting rule info. Returning null..." ,ex);
		}
		finally{
			if (ds != null) {
				try {
					ds.close();
				} catch (SQLException ex) {
					SyMLogger.error (logger,sourceClass,sourceMethod, "Exception while closing DataSet" , ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
					
				} catch (SQLException ex) {
					SyMLogger.error (logger, sourceClass, sourceMethod, "Exception while closing Connection " , ex);
				}
			}
		}
		return ruleList;
	}
	/**
	 * Copies the caller's properties into a new Properties object and queues the named inventory
	 * task class for asynchronous execution. A null or empty input queues the task with no
	 * properties. Failures are logged and not rethrown.
	 */
	public void executeAsAsynTask(Properties props) throws SyMException {
		try {
			String taskClassName = "com.adventnet.sym.server.inventory.task.AsynInventoryTask";
			Properties taskProps = new Properties();
			if (props != null && !props.isEmpty()) {
				Enumeration keys = props.keys();
				while (keys.hasMoreElements()) {
					// Keys are cast to String, so a non-String key throws ClassCastException,
					// which the catch logs before anything is queued.
					String key = (String) keys.nextElement();
					taskProps.put(key, props.get(key));
				}
			}
			HashMap taskInfoMap = new HashMap();
			// The current epoch milliseconds go in as schedulerTime in the task info map passed to
			// the scheduler.
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "executeAsAsynTask",
					"Exception occured : ", ex);
		}
	}
	
	/**
	 * Parses the request XML and passes the data object to
	 * InvDataPopulator.populateProhibitedRequestData. Unlike populateInvDataAndNotify there is no
	 * retry with control characters stripped, so a parse error is only logged. computer and domain
	 * are not used.
	 */
	public void prohibitedSoftwareRequest(String computer, String domain, String strXML){
		String sourceMethod = "prohibitedSoftwareRequest";
		SyMLogger.info(logger, sourceClass, sourceMethod, "starting to process Prohibited Software Request");
		try {
			DataObject dObj = convertInventoryXMLtoDataObject(strXML);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "do obtained is : "+dObj);
                        InvDataPopulator.populateProhibitedRequestData(dObj);
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while processing prohibited software approval request... ", ex);
		}
		
	}
	/**
	 * Returns OWNER_EMAIL_ID from the first ManagedComputerExtn row for the resource. It returns
	 * null when there is no row, the column is empty or the lookup throws.
	 */
	public static String getOwnerMailId(Long resID)
	 {
		 String sourceMethod = "getOwnerMailID";
		 String mailID = null;
		 try{
			 Criteria crit = new Criteria(Column.getColumn("ManagedComputerExtn", "RESOURCE_ID"),resID, QueryConstants.EQUAL,false);
			 DataObject dObj = SyMUtil.getPersistence().get("ManagedComputerExtn", crit);
			 if(dObj != null && !dObj.isEmpty())
			 {
				 Row row = dObj.getFirstRow("ManagedComputerExtn");
				   mailID=(String)row.get("OWNER_EMAIL_ID");
			 }
		 }
		 catch(Exception ex)
		 {
			 SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while fetching owner mail id... ",ex);
		 }
		 return mailID;
	 }
	/**
	 * Reads the file through the file-access API and parses it with the DocumentBuilder from
	 * DMSecurityUtil. The document's first top-level node is then serialized back to text with a
	 * default Transformer. Any failure prints the stack trace and returns null, and the input
	 * stream is closed in finally on every path.
	 */
	public static String XMLToString(String path){
		 InputStream xmlStream = null;
		   try{
			     DocumentBuilder db = DMSecurityUtil.getDocumentBuilder();
			     xmlStream = ApiFactory.getFileAccessAPI().readFile(path);
			     Document doc = db.parse(xmlStream);
			     // getFirstChild returns the first top-level node, which is the root element only
			     // when nothing such as a comment or processing instruction comes before it.
			     Node node = doc.getFirstChild();
			     Source source = new DOMSource(node);
			     StringWriter stringWriter = new StringWriter();
			     Result result = new StreamResult(stringWriter);
			     TransformerFactory factory = TransformerFactory.newInstance();
			     Transformer transformer = factory.newTransformer();
			     transformer.transform(source,result);
			     return stringWriter.getBuffer().toString();
		   }
		   catch(Exception ex){
				ex.printStackTrace();
				return null;
		   }
		   finally{
			   	try{
			   		if(xmlStream!=null){
			   			xmlStream.close();
			   		}
			   	}
			   	catch(Exception e){
			   		e.printStackTrace();
			   	}
		   }
       }
       public static void sendMail(String fromAddress, String toAddress,String message, String fromName, String subject,String[] attachments)
	{
		// Fills a MailDetails with body, sender display name, subject and attachment paths and
		// adds it to the mail queue. No exception is caught here, so a queue failure reaches the
		// caller.
		MailDetails mailDetails = new MailDetails(fromAddress, toAddress);
		mailDetails.bodyContent = message;
		mailDetails.senderDisplayName = fromName;
		mailDetails.subject = subject;
		mailDetails.attachment = attachments;
		// Adding to mail queue
		ApiFactoryProvider.getMailSettingAPI().addToMailQueue(mailDetails, 0);
		SyMLogger.info(logger, sourceClass, "send mail for prohibited sw installation ", "Successfully added inventory alert mail to mail queue..");
	}
	  
       /**
        * Adds one queue entry per recipient with the same content. An empty array queues nothing
        * but still logs the success line. A null array or null element throws to the caller.
        */
       public static void sendMailToMultipleReceipents(String fromAddress, String[] toAddress,String message, String fromName, String subject,String[] attachments)
	{
		for(int i=0;i<toAddress.length;i++)
		{
			// Each address is trimmed, so entries from splitting a comma-and-space separated
			// string do not keep a leading blank.
			String toAddr=toAddress[i].trim();
			sendMail(fromAddress,toAddr,message, fromName, subject,attachments);
		}
		    SyMLogger.info(logger, sourceClass, "send mail for prohibited sw installation ", "Successfully added inventory alert mail to mail queue..");
	}
       
       /**
        * Lists managed computers as Hashtables with RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME and
        * DISPLAY_NAME, sorted by Resource NAME. A non-null domain restricts results to that domain
        * and customer. A login without the All_Managed_Computer role sees only computers mapped to
        * it in UserResourceMapping. A failure is logged and the list built so far is returned,
        * never null.
        */
       public static List getManagedComputers(String domain,Long customerID, Long loginID) {
           String sourceMethod = "getManagedComputers";
           List computersList = new ArrayList();
           try {
               SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
               query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"},
                   new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
               Criteria crit = null;
               if (domain != null) {
                   crit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain,
                       QueryConstants.EQUAL, false);
                   crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
                       customerID, QueryConstants.EQUAL, false));
               }
               // For a restricted user, the second inner join plus the LOGIN_ID criterion keep
               // only computers mapped to that login.
               if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                   query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] {"RESOURCE_ID"},
                                   new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                   Criteria userCriteria = new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginID,
                                   QueryConstants.EQUAL);
                   if (crit != null) {
                       crit = crit.and(userCriteria);
                   }
                   else {
                       crit = userCriteria;
                   }
               }
               // Scope criteria are added only when some other criterion exists. A call with a
               // null domain by a user holding the role runs with no criteria at all.
               if (crit != null) {
                   crit = crit.and(SoMUtil.getInstance().getScopeCriteria());
                   query.setCriteria(crit);
               }
               query.addSelectColumn(Column.getColumn(null, "*"));
               SortColumn sortCol = new SortColumn("Resource", "NAME", true);
               query.addSortColumn(sortCol);
               DataObject resDo = SyMUtil.getPersistence().get(query);
               if (!resDo.isEmpty()) {
                   Iterator iter = resDo.getRows("Resource");
                   while (iter.hasNext()) {
                       Hashtable ht = new Hashtable();
                       Row row = (Row) iter.next();
                       ht.put("RESOURCE_ID", row.get("RESOURCE_ID"));
                       ht.put("NAME", row.get("NAME"));
                       ht.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME"));
                       String domainName = (String) row.get("DOMAIN_NETBIOS_NAME");
                       // The domain id is looked up once per row, so a long list makes one extra
                       // lookup per computer.
                       Long domainID = InvDBUtil.getInstance().getDomainID(domainName);
                       // Example: domain id 3 and resource id 1205 give the display name 3_1205.
                       ht.put("DISPLAY_NAME", domainID + "_" + row.get("RESOURCE_ID"));
                       computersList.add(ht);
                   }
               }
           } catch (Exception ex) {
                   SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting managed computers ", ex);
               }
           return computersList;
       }

    /**
     * Hides the SCAN_NOT_DONE message for the customer once an inventory scan is done and unhides
     * it otherwise. The state is recomputed on each call, so it follows later changes in scan
     * status. Errors are logged.
     */
    public static void invMessageBoxSettings(Long customerID) {
        String sourceMethod = "invMessageBoxSettings";
        try {
            ArrayList hideList = new ArrayList();
            ArrayList showList = new ArrayList();

            boolean scanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
            if (scanDone) {
                hideList.add("SCAN_NOT_DONE");
                MessageProvider.getInstance().hideMessage("SCAN_NOT_DONE", customerID);
            } else {
                showList.add("SCAN_NOT_DONE");
                MessageProvider.getInstance().unhideMessage("SCAN_NOT_DONE", customerID);
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Scan Done status for message box is : "+scanDone);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured when setting message box details for Inventory module ", ex);
        }
    }
    /**
     * Calls addOrUpdateMetaData with the given mode for each managed domain's NetBIOS name under
     * the customer. After closing the connection it regenerates the customer's metadata in
     * finally, so regeneration runs even when the domain query failed. Errors are logged or
     * printed, not rethrown.
     */
    public static void updateMetaData(String mode,Long customerID){
       String sourceMethod = "updateMetaData"; 
       SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
       query.addJoin(new Join("ManagedDomain","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
       query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME"));
       // The customer filter is applied on the joined Resource table, so only domains owned by
       // that customer are visited.
       Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
       query.setCriteria(crit);
       RelationalAPI relapi = RelationalAPI.getInstance();
       Connection conn = null;
       try{
         conn = relapi.getConnection();
         DataSet ds = relapi.executeQuery(query,conn);
         while(ds.next()){
         String domain = (String)ds.getValue(1);
         DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
         }
         ds.close();
        }catch(Exception ex){
           SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while setting meta data params",ex);
        }finally{
            try{
               if(conn!=null){
                   conn.close();
               }
                // This sits in finally so the customer's metadata is rebuilt after every call,
                // whether or not the per-domain updates succeeded.
                DCMetaDataUtil.getInstance().generateMetaData(customerID);
            }catch(Exception ex)
                 {
                  ex.printStackTrace();
                 }
	}
    } 
    
    /**
     * Makes sure an access log starts with a header. It reads the file under server.home with
     * backslash separators and counts lines. With fewer than three lines, or no file, it writes
     * two header lines through the named java.util.logging logger. The file itself is only read
     * here. Errors are logged.
     */
    public static void doAccessFileHandling(String accessFileName,String loggerName)
	{
		String sourceMethod = "doAccessFileHandling";
		try{
			
			boolean bRet = false;  
		//////checking for existence of file and number of entries in it /////
		String logFilePath = System.getProperty("server.home") + "\\logs\\"+ accessFileName;
		File file = new File(logFilePath);
  
		if(file.exists()) 
		{
			FileReader fr = new FileReader(file);
			LineNumberReader ln = new LineNumberReader(fr);
			int count = 0;
			while (ln.readLine() != null) 
			{
				if (count >= 2) 
				{
					bRet = true;
					break;
				}
				count++;
			}
		ln.close();
		fr.close();
		}
		else
		{
			SyMLogger.info(logger, sourceClass, sourceMethod, "File " + accessFileName + " does not exists!");
			bRet = false;
		}

		if(bRet == false) 
		{
			SyMLogger.info(logger, sourceClass, sourceMethod,  accessFileName+"-> DATA ABSENT");
			String line1 = "COMPUTER"+"              "+"DOMAIN"+"              "+"CUSTOMER"+"              "+"REMARKS";
			String line2 = "--------"+"              "+"------"+"              "+"--------"+"              "+"-------";			

			// The header goes through the logger named by the caller, not through the reader
			// opened above.
			Logger accesslog = Logger.getLogger(loggerName);
			accesslog.log(Level.INFO,line1);
			accesslog.log(Level.INFO,line2);
		}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
		}
	}
    
    /**
     * Builds one fixed-layout access-log line and logs it at INFO through the named logger. Each
     * value is followed by padding of its header width minus its length plus a gap. Any exception,
     * such as a null argument, is swallowed silently.
     */
    public void doSWMAccessLogEntries(String comp, String domain, String customer, String remarks,String loggerName)
	{
		try{
			int len1 = 8;
			int len2 = 6;
			int len3 = 8;
			int len4 = 7;
			int gaplen1 = 12;
			int gaplen2 = 6;

			String printstr = comp;			
			// Example: computer name PC1 has length 3, so it gets 8 - 3 + 12 = 17 spaces and the
			// domain starts 20 characters in. A name longer than 20 gives a negative count and no
			// padding.
			printstr = fillgaps(printstr,len1-comp.length()+gaplen1);
			printstr = printstr+domain;
			printstr = fillgaps(printstr,len2-domain.length()+gaplen1);
			printstr = printstr+customer;
			printstr = fillgaps(printstr,len3-customer.length()+gaplen1);
			printstr = printstr+remarks;
			printstr = fillgaps(printstr,len4-remarks.length()+gaplen2);

            Logger accesslog = Logger.getLogger(loggerName);
			accesslog.log(Level.INFO, printstr);
		}catch(Exception e){}	
}
	
	
	/**
	 * Appends gaplen spaces one at a time. A zero or negative gaplen leaves the string as it is,
	 * because the loop never runs.
	 */
	private String fillgaps(String strVal, int gaplen)
	{
		try{
			for(int i=0;i<gaplen;i++)
			{
				strVal = strVal+" ";
			}
		}
		catch(Exception e){}
		return strVal;
	}
    
        /**
         * Reads RESOURCE_ID, COMPUTER_NAME, DOMAIN_NETBIOS_NAME and CUSTOMER_ID from the
         * AgentParams rows into a Hashtable. An empty data object gives an empty table. A missing
         * parameter, a non-numeric id or a null value for Hashtable.put ends in the catch and
         * returns null.
         */
        public Hashtable getResourceDetails(DataObject dobj){
            String sourceMethod = "getResourceDetails";
            Hashtable resDetails = new Hashtable();
            try {
                 
                if (!dobj.isEmpty()) {
                    
                    Row row = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "RESOURCE_ID", QueryConstants.EQUAL));
                    // The ids arrive as text in PARAM_VALUE, so they are parsed with
                    // Long.parseLong, and a non-numeric value ends in the catch.
                    Long resID = Long.parseLong(row.get("PARAM_VALUE").toString());

                    row = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COMPUTER_NAME", QueryConstants.EQUAL));
                    String compName = (String)row.get("PARAM_VALUE");

                    row = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL));
                    String domain = (String)row.get("PARAM_VALUE");
                    
                    row = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "CUSTOMER_ID", QueryConstants.EQUAL));
                    Long custID = Long.parseLong(row.get("PARAM_VALUE").toString());

                    resDetails.put("COMPUTER_NAME", compName);
                    resDetails.put("DOMAIN_NAME", domain);
                    resDetails.put("CUSTOMER_ID", custID);
                    // An id of 0 from the agent is replaced by a database lookup of the computer
                    // name and domain with resource type 1 for the customer.
                    if(resID==0)
                    {
					 resID = ResourceDataProvider.getResourceIdFromDB(compName, domain, 1, custID);
					}
                    resDetails.put("RESOURCE_ID", resID);
                }
                else {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Cannot get computer name and domain name from dataobject since it is empty.");
                }
                return resDetails;
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while computer name and domain name from dataobject : " + dobj, ex);
                return null;
            }
        }
    
    /**
     * Returns PRODUCT_NUMBER plus shipping and warranty-expiry dates formatted MM/dd/yyyy for the
     * computer. With no InvComputerExtn row, all three are empty strings. A non-positive date
     * stays empty. A null date column fails the unboxing comparison and the method returns null.
     */
    public Hashtable getAvailableCustomFields(Long resID){
    	String sourceMethod = "getAvailableCustomFields";
        Hashtable customDetails = new Hashtable();
        try{
        	
        	String expiry = "";
        	String shipping = "";
        	String productNum = "";
        	
        	
        	Criteria crit = new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
            DataObject customDO = DataAccess.get("InvComputerExtn", crit);
            
            if(!customDO.isEmpty())
            {
	            Row r = customDO.getFirstRow("InvComputerExtn");
	            productNum = (String)r.get("PRODUCT_NUMBER");
	            
	          
	            // Both dates are cast to Long, so they are compared and formatted as epoch
	            // milliseconds.
	            Long shippingDate = (Long)r.get("SHIPPING_DATE");
	            Long expiryDate = (Long)r.get("WARRANTY_EXPIRY_DATE");
	            if(shippingDate > 0){
	            	shipping = getDate(shippingDate, "MM/dd/yyyy");
	            	SyMLogger.info(logger, sourceClass, sourceMethod,"Shipping :"+shippingDate);
	            	SyMLogger.info(logger, sourceClass, sourceMethod,"Shipping :"+shipping);
	            }
	            
	            if(expiryDate > 0){
	            	expiry = getDate(expiryDate,"MM/dd/yyyy");
	            	SyMLogger.info(logger, sourceClass, sourceMethod,"Expiry :"+expiryDate);
	            	SyMLogger.info(logger, sourceClass, sourceMethod,"Expiry :"+expiry);
	            }
        	}

            customDetails.put("PRODUCT_NUMBER", productNum);
            customDetails.put("SHIPPING_DATE",shipping);
            customDetails.put("EXPIRY_DATE",expiry);
            return customDetails;
       
        }catch(Exception ex)
        {
             SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred ",ex);
             return null;
        }
     }
      
   /**
    * Formats epoch milliseconds with the given pattern in the JVM default locale and time zone.
    * Zero, negative values and formatting failures all return "--". The Timestamp step produces
    * the same millisecond value the Date is built from.
    */
   public  String  getDate(Long ts, String format) {
	   String sourceMethod = "getAvailableCustomFields";
   	String strDate = "--";
       try {
	       // Example: ts 0 returns "--" before any formatting happens.
	       if (ts <= 0) {
	           return strDate;
	       }
	       Timestamp st = new Timestamp(ts);
		   Date date = new Date(st.getTime());	
           SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
           return sdf.format(date);
       } catch (Exception ex) {
    	   SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occured ",ex);
           return strDate;
       }
      

   }
  
  /**
   * Parses a MM/dd/yyyy string as midnight in the JVM default time zone and returns its epoch
   * milliseconds. A null, empty or unparsable input, such as "ab", returns 0.
   */
  public Long getTimeStamp(String date) {
  	 String sourceMethod = "getTimeStamp";
      Long timeStamp = 0L;
      try {
          if (date != null && !date.equals("")) {
              Date parsedDate = null;
              DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
              parsedDate = formatter.parse(date);
              Timestamp timeStampDate = new Timestamp(parsedDate.getTime());
              timeStamp = timeStampDate.getTime();
          }
          return timeStamp;
      } catch (Exception ex) {
          SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occured ",ex);
          return timeStamp;
      }

  }


     /**
      * Groups UninstallSWRemarks by COMPUTER_ID and counts distinct SOFTWARE_ID values per
      * computer. It adds one UninstallSWSummary row per computer and persists them all in one add.
      * Example: remark rows (c1,s1), (c1,s2), (c1,s2) and (c2,s1) give c1 a count of 2 and c2 a
      * count of 1. populateUninstallSWRemarks empties the summary table before calling this.
      * Errors are logged.
      */
     public void updateUninstallSWCount() {
      	 String sourceMethod = "updateUninstallSWCount";
         DataObject uninDO = null;
         try {
             uninDO = DataAccess.constructDataObject();
             SelectQuery sq = new SelectQueryImpl(Table.getTable("UninstallSWRemarks"));
             // The aliases let the loop read each aggregate by name. DISTINCT makes a software id
             // that appears twice for one computer count once.
             Column col1 = new Column("UninstallSWRemarks", "SOFTWARE_ID").distinct().count();
             col1.setColumnAlias("SWCount");
             // The maximum of the group-by column equals the group's COMPUTER_ID, which gives an
             // aliased way to select the key.
             Column col2 = new Column("UninstallSWRemarks", "COMPUTER_ID").maximum();
             col2.setColumnAlias("ComputerID");
             sq.addSelectColumn(col1);
             sq.addSelectColumn(col2);
             Column groupByCol = Column.getColumn("UninstallSWRemarks", "COMPUTER_ID");
             List groupColList = new ArrayList();
             groupColList.add(groupByCol);
             GroupByClause groupByClause = new GroupByClause(groupColList);
             sq.setGroupByClause(groupByClause);

             Connection c = null;
             DataSet ds = null;
             try {
                 c = RelationalAPI.getInstance().getConnection();
                 ds = RelationalAPI.getInstance().executeQuery(sq, c);
                 Row row = null;
                 int swCount = 0;
                 Long compID = null;
                 while (ds.next()) {
                     swCount = ds.getInt("SWCount");
                     compID = ds.getLong("ComputerID");
                   
                     row = new Row("UninstallSWSummary");
                     row.set("COMPUTER_ID", compID);
                     row.set("SW_COUNT", swCount);
                     uninDO.addRow(row);
                 }
                 // The add runs even when the query returned no rows, in which case the data
                 // object holds nothing to insert.
                 SyMUtil.getPersistence().add(uninDO);
             } finally {
                 try {
                     if (ds != null)
                         ds.close();
                     if (!c.isClosed()) {
                         c.close();
                     }

                 } catch (Exception exc) {
                     SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", exc);
                 }
             }

         } catch (Exception ex) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", ex);
         }
         return;
     }
	/**
	 * Turns every AgentParams row into a PARAM_NAME to PARAM_VALUE entry; a later duplicate name
	 * overwrites an earlier one. A null name or value makes Hashtable.put throw
	 * NullPointerException, which is not caught here. A DataAccessException returns null.
	 */
	public Hashtable getAgentParamsHash(DataObject dataObject){
        String sourceMethod = "getAgentParamsHash";
        Hashtable ht = new Hashtable();
        try {
        	Iterator iter = dataObject.getRows("AgentParams");
        	while (iter.hasNext()){
        		Row agentParamsRow = (Row)iter.next();
        		String paramName = (String)agentParamsRow.get("PARAM_NAME");
        		String paramValue = (String)agentParamsRow.get("PARAM_VALUE");
        		ht.put(paramName, paramValue);
        	}
        }catch(DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when closing connections ", e);
			return null;
		}
        return ht;
		}

	/**
	 * When technicianID is non-null and the technician either does not manage all computers or the
	 * install is MSP, it returns the caller's criteria ANDed with tableName.columnName equal to
	 * technicianID, or that filter alone if criteria is null. In every other case, including
	 * errors, it returns null rather than the caller's criteria, so callers must keep their own
	 * criteria when null comes back.
	 */
	public Criteria getTechnicianCriteria(Long technicianID, Criteria criteria, String tableName, String columnName){
		String sourceMethod = "getTechnicianCriteria";
		try {
			if(technicianID!=null && (!(DCCoreUserHandler.isUserManagingAllComputers(technicianID)) || CustomerInfoUtil.getInstance().isMSP())){
				//If user is not DC-Admin, will have to add additional criteria to get data for only that user's managed computers
				Criteria technicianCriteria = new Criteria(Column.getColumn(tableName, columnName), technicianID, QueryConstants.EQUAL);
				if(criteria != null){
					return criteria.and(technicianCriteria);
				}else{
					return technicianCriteria;
				}
			}
		}catch(Exception e){
		  SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when getting Technician Criteria : ", e);
		  return null;
		}
		return null;
	}
        
        /**
         * Checks whether the resource is associated to the given technician/login ID if it is not the root user.
         * @param filterValue
         * @param resType
         * @param loginID
         * @return boolean
         */
	public static boolean checkIfResourceManaged(String filterValue, int resType, long loginID) {
		String sourceMethod = "checkIfResourceManaged";
		// A login with the All_Managed_Computer role gets true without any query.
		boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
		if(!isAdmin) {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			Criteria criteria = new Criteria(new Column("Resource", "NAME"), filterValue, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Resource", "RESOURCE_TYPE"), resType, QueryConstants.EQUAL));
			// Type 1 resources are checked through UserResourceMapping and type 101 through
			// UserCustomGroupMapping on GROUP_RESOURCE_ID. Any other type gets no login filter, so
			// any resource with that name and type counts as managed.
			if(resType == 1){
				selectQuery.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
			}else if(resType == 101){
				selectQuery.addJoin(new Join("Resource", "UserCustomGroupMapping", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(new Column("UserCustomGroupMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
			}
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			try{
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				// Any matching row means the resource is visible to the login. A
				// DataAccessException is logged and treated as not managed.
				if(dataObject == null || dataObject.isEmpty()){
					return false;
				}else{
					return true;
				}
			}catch(DataAccessException e){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception when getting managed computer status : ", e);
				return false;
			}
		}else{
			return true;
		}
	}
	
	
	/**
	 * Builds the scheduler name for the operation type 97, 98 or 9000 and customer. Example for 97
	 * and customer 5: an admin gets InvScanTaskScheduler_5, and technician 301 without admin
	 * rights gets InvTechScanTaskScheduler__5__301 with double underscores. Any other operation
	 * type returns the empty string.
	 */
	public String getScheduleNameForInvTechnician(int operationType, Long customerID, Long technicianID){
		String scheduleName = null;
		scheduleName="";
		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		if(operationType == 97){
			scheduleName = "InvScanTaskScheduler" + "_" + customerID;
			if(!isAdmin){
				scheduleName = "InvTechScanTaskScheduler";
				scheduleName = scheduleName	+ "__" + customerID + "__" + technicianID;
			}
		} else if(operationType == 98){
			scheduleName = "InvSummaryGenerationScheduler" + "_" + customerID;
			if(!isAdmin){
				scheduleName = "InvTechSummaryGenerationScheduler";
				scheduleName = scheduleName	+ "__" + customerID + "__" + technicianID;
			}
	  	}
		else if(operationType == 9000){
			scheduleName = "InvFileScanTaskScheduler";
			scheduleName = scheduleName + "_" + customerID;
			if(!isAdmin){
				scheduleName = "InvTechFileScanTaskScheduler";
				scheduleName = scheduleName	+ "__" + customerID + "__" + technicianID;
			}
	  	}
		SyMLogger.info(logger, sourceClass, "", "Schedule name returned is : "+scheduleName );
		return scheduleName;
	}
	
	/**
	 * If Audit ID is not null, this function should get the technician details to which the audit is linked.
	 * If the technican is not available, returns the common write user. Returns null if the Audit ID is null.
	 * @param Long auditID
	 * @param Long customerID
	 * @return Long
	 */
	public Long getTechIDForAudit(Long auditID, Long customerID) {
		String sourceMethod = "getTechIDForAudit";
		try {
			// A null audit id returns null before any query.
			if (auditID == null) {
				return null;
			} else {
				Long technicianID = null;
				// The first linked row's TECH_ID is returned as stored, which can itself be null.
				Criteria criteria = new Criteria(Column.getColumn("InvScanCollectionToAuditRel", "AUDIT_ID"), auditID, QueryConstants.EQUAL);
				DataObject techAuditDO = DataAccess.get("InvScanCollectionToAuditRel", criteria);
				if (!(techAuditDO.isEmpty())) {
					Row row = techAuditDO.getFirstRow("InvScanCollectionToAuditRel");
					technicianID = (Long) row.get("TECH_ID");
					return technicianID;
				} else{
					// With no link row, the first login id returned for the customer's
					// Common_Write role is used. The order is whatever that helper returns, and an
					// empty or null list gives null.
					ArrayList invWriteUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Common_Write", customerID);
					if (invWriteUsers != null && invWriteUsers.size() > 0) {
						return (Long)invWriteUsers.get(0);
					}
					else {
						return null;
					}
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", e);
			return null;
		}
	}
	

	/**
	 * This function is to check wheather we need to push inv configuration for this platform or not.
	 * For all platforms other than Mac, config will be created.
	 * For Mac if Mac is enabled, then this method will check the technician has managed mac machines or not.
	 * If computers are being Managed only then we should push Invconfiguration to technician
	 * 
	 * @param platform_id
	 * @param technicianID
	 * @param customerID
	 * @return Boolean
	 */
	public Boolean isConfigNeeded(int platform_id, Long technicianID, Long customerID){
		AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
		String sourceMethod = "executeTask";
		try {
			//For non-mac platforms, push the collection
			if(platform_id != 2){
				return true;
			}
			
			// A null cached setting fails the equalsIgnoreCase call and ends in the catch, which
			// returns false.
			String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
			if(isMacEnabled.equalsIgnoreCase("true")){
				SyMLogger.info(logger, sourceClass, sourceMethod, "Mac enabled , Going to check for technican's mac machines");
				SelectQuery query =null;
				String baseTableName = "Resource";
				query= new SelectQueryImpl(Table.getTable(baseTableName));
				// The query looks for any resource mapped to the technician whose
				// Computer.OS_PLATFORM equals platform_id. It does not filter by customer or
				// managed status.
				query.addJoin(new Join(baseTableName, "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				query.addJoin(new Join(baseTableName, "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

				Column col = Column.getColumn("Computer", "OS_PLATFORM");
				Criteria plat_Criteria = new Criteria(col, platform_id, QueryConstants.EQUAL);
				Column col1 = Column.getColumn("UserResourceMapping", "LOGIN_ID");
				Criteria id_Criteria = new Criteria(col1, technicianID, QueryConstants.EQUAL);
				Criteria cri = plat_Criteria.and(id_Criteria);
				query.setCriteria(cri);
				query.addSelectColumn(new Column(null,"*"));
				
				DataObject resultDO = SyMUtil.getPersistence().get(query);
				
				if(resultDO.isEmpty()){
					//If techinician doesnt contain any mac machines, don't create collection.
					SyMLogger.info(logger, sourceClass, sourceMethod, "Technician doesn't contains computers of platform"+platform_id);
					return false;
				}else{
					SyMLogger.info(logger, sourceClass, sourceMethod, "Technician contains computers of platform"+platform_id);
					return true;
				}
			}else{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Mac is not enabled , hence skipping inv configuration creation for Mac OS");
				return false;
			}
		}catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in isConfigNeeded method", ex);
				return false;
		}
	}
	
	/**
	 * Get the old collection id stored for the technician, delete it and store the new collection id
	 * @param platform_id
	 * @param technicianID
	 * @param collectionID
	 */
	public void deleteOldCollection(int platform_id, Long technicianID, Long collectionID){
		String sourceMethod = "executeTask";

		// Platform 2 uses a separate parameter name, so one technician can keep a scheduled
		// collection per platform family.
		String paramName = "SCHEDULED_COLLECTION_ID";
		if (platform_id == 2){
			paramName = "SCHEDULED_COLLECTION_ID_MAC";
		}
		// The old id is stored as text. A non-numeric value lands in the NumberFormatException
		// branch, and any delete failure is only logged, so the new id is saved afterwards
		// regardless. A null collectionID fails at toString after the delete step.
		String oldCollectionID = InvDBUtil.getInstance().getInvParameter(technicianID, paramName);
		if(oldCollectionID!=null){
			try {
				ConfigHandler.getInstance().deleteCollection(Long.valueOf(oldCollectionID));
			} catch (SyMException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while deleting inv scan collection : ", e);
			} catch (NumberFormatException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "NumberFormatException while deleting inv scan collection : ", e);
			}catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while deleting inv scan collection : ", e);
			}
		}
		//and then update the new collection ID
		InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, paramName, collectionID.toString());
	}
	
	/**
	 * This function is to refine the list of asset by live status
	 * @param req
	 */
	 public Criteria getLiveStatusCriteria(HttpServletRequest req){
		 Criteria criteria = null;
		 	String liveStatus = req.getParameter("liveStatus");
			// A missing parameter or the value "none" gives null, meaning no live-status filter. A
			// non-numeric value throws NumberFormatException to the caller.
			if(liveStatus!=null && !liveStatus.equals("none")){
				criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"),Integer.parseInt(liveStatus),QueryConstants.EQUAL);
			}
			return criteria;
	 }
	 
	 /**
		 * This function will set the architecture details in request attribute
		 */
	 public void setArchitecturesData(HttpServletRequest request) 
	 {
		 // The list and its size are stored as request attributes. A null list from the helper
		 // fails at the size call.
		 List architectures = InvSWUtils.getInstance().getArchitectures();
		 request.setAttribute("architectures",architectures);
		 request.setAttribute("architecturesSize",architectures.size());
		 
	 }
	 
	 /**
	 * This function is to get probable mail id of the AD user who has installed the software
	 * @throws DataAccessException 
	 */
	 public String getADUserEmailID(Row swInstalledRow, Row resourceRow, String loggedOnUsers) throws DataAccessException
	  {
		 	StringBuilder emailAddr = new StringBuilder();
		 	// These placeholder values mark an empty user field: "-", "--", "" and "null".
		 	ArrayList invalidValues = new ArrayList();
		 	invalidValues.add("-");
		 	invalidValues.add("--");
		 	invalidValues.add("");
		 	invalidValues.add("null");
		 	// The installed-users column is trimmed before the placeholder check, but
		 	// loggedOnUsers is compared as passed. When both are placeholders, the logged-on users
		 	// are read from the database for the resource row.
		 	String installedUsers = swInstalledRow.get("INSTALLED_USERS_LOGIN").toString().trim();
		 	if(invalidValues.contains(installedUsers)){
		 		if(invalidValues.contains(loggedOnUsers)){
		 			installedUsers = InvDBUtil.getInstance().getLoggedOnUsersFromDB(resourceRow);
		 		}else{
		 			installedUsers = loggedOnUsers;
		 		}
		 	}
			if(null != installedUsers )
			{
				// The comma split does not trim, so a value such as "alice, bob" passes " bob"
				// with its leading space to the email lookup.
				String[] installedUsersArray = installedUsers.split(",");
				for(String user : installedUsersArray){
					// Each user name is passed with the shared builder, which the helper fills in
					// place. The addresses from all users end up in one string.
					InvDBUtil.getInstance().getEmailAddress(user, emailAddr);
				}
			}	
			String finalEmailAddress = emailAddr.toString();
			// Drops one trailing comma. Example: "a@x,b@y," becomes "a@x,b@y" because lastIndexOf
			// finds the final comma. A lone "," has length 1 and is returned as it is.
			if(finalEmailAddress.length()>1 && finalEmailAddress.charAt(emailAddr.length()-1)==','){
				//Removing the last ','
				return finalEmailAddress.substring(0, finalEmailAddress.lastIndexOf(","));
			}
			return finalEmailAddress;
	  }

	  public boolean isScheduleReport(HttpServletRequest request){
		// Either request flag set to "true", ignoring case, makes this a scheduled report. Absent
		// parameters parse as false.
		return Boolean.parseBoolean(request.getParameter("isScheduledReport")) || Boolean.parseBoolean(request.getParameter("reportInitByScheduledReport"));
	  }

	/**
	 * This method is used to get last logon user for the given resourceID.
	 *
	 * @param resourceID
	 * 	Get last logon user for this resourceID.
	 *
	 * @return LastLogonUser
	 * 	Returns the last logon user. Returns '--' if invalid resourceID.
	 */
	public String getLastLogonUserForComputer(Long resourceID){

		logger.log(Level.INFO,"Getting last logon user for resourceID: "+resourceID);
		String lastLogonUser = "--";
		Connection con = null;
		try{
			// The base query comes from InvDBUtil and only the computer criterion is set here.
			// That replaces any criteria the base query already had.
			SelectQuery selectQuery = InvDBUtil.getInstance().lastLogonUserQuery();
			selectQuery.setCriteria(new Criteria(Column.getColumn("CurrentComputerLogon", "COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			
			con = RelationalAPI.getInstance().getConnection();
			DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery,con);
			
			if(ds!=null){
				// The loop keeps overwriting the value, so with several rows the last one's second
				// column is returned. With none, "--" remains.
				while (ds.next()) {
					lastLogonUser = (String) ds.getValue(2);
				}
				ds.close();
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception when getting last logon user: "+e);
		}finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE,
							"Exception when closing connection." + e);
				}
			}
		}
		
		return lastLogonUser;
	}
	
	/**
	 * This method is used to get hardware details for the given hardware ID.
	 *
	 * @param hwID
	 * 	Get hardware details for this hwID.
	 *
	 * @return hwDetails
	 * 	Returns the hardware details of the given hwID. Returns empty Hashtable if invalid hwID.
	 */
	public Hashtable getHardwareDetails(String hwID, Long technicianID){
		
		// Returns the name, manufacturer and component type of one InvHW entry plus its
		// network-wide and managed installation counts. An invalid id or any failure is logged and
		// gives an empty or partly filled Hashtable.
		logger.log(Level.INFO,"Getting hardware details for hwID: "+hwID);
		Hashtable hwDetails = new Hashtable();
		Connection con = null;
		// Admin status decides both the extra join below and which column fills
		// managedInstallations.
		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHW"));
			selectQuery.addJoin(new Join("InvHW","InvManufacturer",new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("InvHW","InvComponentType",new String[] {"COMPONENT_TYPE"},new String[] {"COMPONENT_TYPE"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("InvHW","InvHWSummary",new String[] {"HW_ID"},new String[] {"HW_ID"},Join.LEFT_JOIN));

			selectQuery.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvComponentType", "COMPONENT_LABEL"));
			selectQuery.addSelectColumn(Column.getColumn("InvHWSummary", "HW_COUNT"));
			
			// A non-numeric hwID throws NumberFormatException into the catch, so the caller gets
			// an empty table.
			Criteria criteria = new Criteria(Column.getColumn("InvHW", "HW_ID"), Long.parseLong(hwID), QueryConstants.EQUAL);
			
			if(!isAdmin) {
				// For a non-admin the per-technician summary is LEFT-joined, but the TECH_ID
				// criterion then drops hardware with no row for that technician, giving an empty
				// table. Its count becomes select column 5.
				selectQuery.addJoin(new Join("InvHW","InvTechHWSummary",new String[] {"HW_ID"},new String[] {"HW_ID"},Join.LEFT_JOIN));
				selectQuery.addSelectColumn(Column.getColumn("InvTechHWSummary", "HW_COUNT"));
				criteria = criteria.and(Column.getColumn("InvTechHWSummary", "TECH_ID"), technicianID , QueryConstants.EQUAL);
			}
			
			selectQuery.setCriteria(criteria);
			
			con = RelationalAPI.getInstance().getConnection();
			DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery,con);
			
			if(ds!=null){
				// A null column value, possible for the LEFT-joined counts, makes Hashtable.put
				// throw. The catch logs it and keeps the keys put so far.
				while(ds.next()) {
					hwDetails.put("hardwareName",ds.getValue(1));
					hwDetails.put("manufacturer",ds.getValue(2));
					hwDetails.put("componentType",ds.getValue(3));
					hwDetails.put("nwInstallations",ds.getValue(4));
					// Admins see the network-wide count from column 4 for both entries; non-admins
					// get their own count from column 5.
					if(!isAdmin) {
						hwDetails.put("managedInstallations",ds.getValue(5));
					} else {
						hwDetails.put("managedInstallations",ds.getValue(4));
					}
				}
				ds.close();
			}
			
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred when getting hardware details: "+e);
		}finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE,
							"Exception when closing connection." + e);
				}
			}
		}
		
		return hwDetails;
	}
	
	/**
	 * Method to check if current edition is UEM.
	 *
	 * @return boolean value indicating if product type is UEM or not
	 */
	public static boolean isUEMEdition() {
		String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
		String productType = LicenseProvider.getInstance().getProductType();
		String licenseType = LicenseProvider.getInstance().getLicenseType();
		String uemTrailEnableParameter = UserMgmtUtil.getUserMgmtParameter("UEMTrailEnable");
		// With lv, pt and lt as the three license strings, the method returns false only when lt
		// is not T and not F and either lt is not R or none of lv UEM, pt UEM or the
		// UEMTrailEnable parameter Enabled holds. Example: lt R with lv UEM returns true. Any lt
		// of T or F returns true. lt R with no UEM marker returns false. A null license string
		// throws NullPointerException.
		if ((!licenseVersion.equals("UEM") && !productType.equals("UEM") && (uemTrailEnableParameter == null || !uemTrailEnableParameter.equals("Enabled")) || !licenseType.equals("R")) && !licenseType.equals("T") && !licenseType.equals("F")) {
			return false;
		}
		return true;
	}
	
	public org.json.simple.JSONObject addModernMgmtActions(HttpServletRequest request, org.json.simple.JSONObject jsonObject) throws Exception {

		String resourceIDStr = request.getParameter("resourceID");
		// A missing resourceID gives null, so no actions are added. A non-numeric value throws
		// NumberFormatException.
		Long resourceID = resourceIDStr != null ? Long.valueOf(Long.parseLong(resourceIDStr)) : null;
		return addModernMgmtActions(resourceID, jsonObject);
	}
	
	public org.json.simple.JSONObject addModernMgmtActions(Long resourceID, org.json.simple.JSONObject jsonObject) throws Exception {
		
		// Actions are added only when the resource has a device mapping with a device id other
		// than -1 and its live status is 1. Otherwise the JSON object is returned untouched.
		if(resourceID!=null && getDeviceID(resourceID)!=null)
		{
			int liveStatus = SoMUtil.getInstance().getManagedComputerLiveStatus(resourceID);
			if(liveStatus == 1)
			{
				// device is modern management supported
				// Add modern mgnt details

				org.json.simple.JSONObject completeWipe = new org.json.simple.JSONObject();
				completeWipe.put("imageName", "/images/mdm_complete_wipe.png");
				completeWipe.put("displyName", I18N.getMsg("dc.mdm.inv.remote_wipe",new Object[0]));
				completeWipe.put("displayOrder", "2");
				completeWipe.put("scriptName", "initEraseDevice()");							// No I18N
				completeWipe.put("category", 2);
				completeWipe.put("liveStatus", "1");
				completeWipe.put("platform", "2");
				completeWipe.put("actionName", "initEraseDevice");								// No I18N
				completeWipe.put("osFlavorId", "10000");										// No I18N

				org.json.simple.JSONObject corporateWipe = new org.json.simple.JSONObject();
				corporateWipe.put("imageName", "/images/mdm_corporate_wipe.png");
				corporateWipe.put("displyName", I18N.getMsg("dc.mdm.inv.corporate_wipe",new Object[0]));
				corporateWipe.put("displayOrder", "2");
				corporateWipe.put("scriptName", "initCorporateWipe()");						// No I18N
				corporateWipe.put("category", 2);
				corporateWipe.put("liveStatus", "1");
				corporateWipe.put("platform", "2");
				corporateWipe.put("actionName", "initCorporateWipe");							// No I18N
				corporateWipe.put("osFlavorId", "10000");										// No I18N

				org.json.simple.JSONObject locateDevice = new org.json.simple.JSONObject();
				locateDevice.put("imageName", "/images/mdm_locate_device.png");
				locateDevice.put("displyName", I18N.getMsg("dc.mdm.inv.get_Location",new Object[0]));
				locateDevice.put("displayOrder", "2");
				locateDevice.put("scriptName", "getLocation(event)");
				locateDevice.put("category", 2);
				locateDevice.put("liveStatus", "1");
				locateDevice.put("platform", "2");
				locateDevice.put("actionName", "getLocation");									// No I18N
				locateDevice.put("osFlavorId", "10000");										// No I18N

				// The three descriptors share category, live status, platform and flavor values
				// and differ in image, label key, script and action name. They are stored as one
				// array under the key modermMgmtDetails, spelled as the reading code expects.
				JSONArray modernMgmtArr = new JSONArray();
				modernMgmtArr.put(completeWipe);
				modernMgmtArr.put(corporateWipe);
				modernMgmtArr.put(locateDevice);
				jsonObject.put("modermMgmtDetails", modernMgmtArr);							// No I18N
			}
		}
		return jsonObject;
	}
	
	public Long getDeviceID(Long resourceID) throws DataAccessException
	{
		// Only mappings with a valid device id are considered
		DataObject dataObject = DataAccess.get("ComputerToDeviceMapping", new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), -1, QueryConstants.NOT_EQUAL)));
		// When several mappings match, the data object's first ComputerToDeviceMapping row
		// supplies the device id.
		if(dataObject != null && !dataObject.isEmpty()){
			Row row = dataObject.getRow("ComputerToDeviceMapping");
			return (Long)row.get("DEVICE_ID");
		}
		return null;
	}
	
	/**
	 * Fills request attributes for the device view. It takes the device id from the deviceid
	 * parameter or looks it up from the RESOURCE_ID parameter. showModernMgmtInfo is always set,
	 * to "true" only when a device exists and the edition check passes; in that case the location,
	 * lost-mode, agent and OS-version attributes are filled.
	 */
	public void setModernManagementData(HttpServletRequest request) throws DataAccessException
	{
		String deviceIDStr = request.getParameter("deviceid");
		Long deviceid = null;
		// A non-numeric deviceid, or a missing RESOURCE_ID when deviceid is absent, throws
		// NumberFormatException to the caller.
		if(deviceIDStr!=null){
			deviceid = Long.parseLong(deviceIDStr);
		}
		
		if(deviceid == null){
			Long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));
			deviceid = getDeviceID(resourceID);
		}
		
		// The default is written before the checks so the page always finds the attribute, even
		// when the method returns without a device.
		request.setAttribute("showModernMgmtInfo", "false");
		if(deviceid != null && isUEMEdition())
		{
			request.setAttribute("showModernMgmtInfo", "true");
			request.setAttribute("DEVICE_ID", deviceid);
			request.setAttribute("adminEnrollmentTemplateType", new EnrollmentTemplateHandler().getEnrollmentTemplateTypeForErid(MDMEnrollmentUtil.getInstance().getEnrollRequestIDFromManagedDeviceID(deviceid)));

			Row deviceRow = null;
			try {
				// A failed device-row fetch only prints a stack trace. deviceRow then stays null
				// and the OS_VERSION read below throws.
				deviceRow = DBUtil.getRowFromDB("MdDeviceInfo", "RESOURCE_ID", deviceid);
			}catch(Exception e) {
				e.printStackTrace();
			}
			//show or hide Location Option based on live device
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			
			LocationSettingsDataHandler locationSettingsDataHandler = LocationSettingsDataHandler.getInstance();
			boolean isLocationTrackingEnable = locationSettingsDataHandler.isLocationTrackingEnabled(customerId);
			
			request.setAttribute("isLocationTrackingEnable", isLocationTrackingEnable);
			
			LostModeDataHandler lostModeDataHandler = new LostModeDataHandler();
			lostModeDataHandler.setLostModeRequestData(deviceid,request);
			
			
			request.setAttribute("TRACKING_STATUS", locationSettingsDataHandler.getLocationTrackingStatus(customerId));

			boolean isResourceIncluded = locationSettingsDataHandler.isResourceIncluded(customerId);
			request.setAttribute("resourceCriteria", isResourceIncluded);
			boolean isLocationTrackingDeviceEnable = locationSettingsDataHandler.isLocationTrackingEnabledforDevice(deviceid);
			request.setAttribute("isLocationTrackingDeviceEnable", isLocationTrackingDeviceEnable);
			request.setAttribute("hasLocationTrackingEnabledAgent", WpCompanyHubAppHandler.getInstance().hasLocationSupportCompatibleAgent(deviceid));
			request.setAttribute("isAppBasedEnrollmentForWindowsPhone", MDMUtil.getSyMParameter("IsAppBasedEnrollmentForWindowsPhone"));
			request.setAttribute("isAgentVersionNotNull", ManagedDeviceHandler.getInstance().isAgentVersionNotNull(deviceid));
			request.setAttribute("isIOSNativeAgentEnable", IosNativeAgentSettingsHandler.getInstance().isIOSNativeAgentEnable(customerId));
			request.setAttribute("isWin10Redstone4Above", ManagedDeviceHandler.getInstance().isWin10Redstone4OrAboveOSVersion((String)deviceRow.get("OS_VERSION")));
			DeviceDetails dd = new DeviceDetails(deviceid.longValue());
			request.setAttribute("deviceName", dd.name);
		}
    }
	
	/**
	 * Returns the SOFTWARE_NAME of the InvSW row linked to the computer through InvComputerOSRel.
	 * With no linked row, the lookup yields nothing and the method fails instead of returning
	 * null.
	 */
	private String getOperatingSystem(Long resourceID) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputerOSRel"));
		selectQuery.addJoin(new Join("InvComputerOSRel","InvSW",new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
		selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputerOSRel", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
		selectQuery.addSelectColumn(new Column(null, "*"));
		DataObject dataObject = DataAccess.get(selectQuery);
		Row softwareRow = dataObject.getRow("InvSW");
		String operatingSystem = softwareRow.get("SOFTWARE_NAME").toString();
		return operatingSystem;
	}
	
	/**
	 * Reads the InvComputer row's total and free GB and derives used space and percentages.
	 * Example: total 500 and free 125 give used 375, percentUsed 75.0 and percentFree 25.0. Only
	 * DataAccessException is wrapped as SyMException 1001; other failures propagate unchanged.
	 */
	public Hashtable getDiskInfo(long resourceID)
    throws SyMException 
	{
		logger.log(Level.FINE, "Inventory Management : Entered into InvUtil.getDiskInfo()");
		try
		{
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("InvComputer"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			Criteria criteria = new Criteria(
					Column.getColumn("InvComputer", "COMPUTER_ID"), resourceID,
					QueryConstants.EQUAL);
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Hashtable diskHash = new Hashtable();

			dataObject.getRows("InvDiskDrive");
			Row row = dataObject.getRow("InvComputer");
			int totalSize = (Integer) row.get("TOTAL_SIZE_GB");
			int freeSpace = (Integer) row.get("FREE_SPACE_GB");
			int usedSpace = totalSize - freeSpace;
			// The float cast applies to the integer product, so 375 * 100 = 37500 is divided as a
			// float. A total of 0 yields Infinity or NaN rather than an exception.
			float percentUsed = (float) (usedSpace * 100)/totalSize;
			float percentFree = (float) (freeSpace * 100)/totalSize;
			diskHash.put("totalSize", totalSize);
			diskHash.put("freeSpace", freeSpace);
			diskHash.put("usedSpace", usedSpace);
			diskHash.put("percentUsed", percentUsed);
			diskHash.put("percentFree", percentFree);
			logger.log(Level.FINE,"Inventory Management : Disk Info Hash : "+diskHash);
			logger.log(Level.FINE,"Inventory Management : Finished Executing InvReportsUtil.getDiskInfo()");
			return diskHash;

		}catch(DataAccessException exp){
			logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting disk info...", exp);
			throw new SyMException(1001, exp);
		}
    }

	/**
	 * Counts one use of an action per license type and OS name. The InvUEMTracking row for that
	 * pair gets the column named by action incremented, or is created with that column at 1. A
	 * DataAccessException from the tracking update is logged, but one from the OS lookup above
	 * reaches the caller.
	 */
	public void addUEMTracking(String action,String resID) throws DataAccessException
	{
		Long resourceID = Long.parseLong(resID);
	    String operatingSystem = getOperatingSystem(resourceID);
		String license = LicenseProvider.getInstance().getLicenseType();
		// License and OS name together key the tracking row, so each combination keeps its own
		// counters.
		Criteria criteria = new Criteria(Column.getColumn("InvUEMTracking", "LICENSE"), license, QueryConstants.EQUAL, false);
		criteria = criteria.and(new Criteria(Column.getColumn("InvUEMTracking", "OS_NAME"), operatingSystem, QueryConstants.EQUAL, false));
		try 
		{	    
			DataObject dataObject = DataAccess.get("InvUEMTracking", criteria);
			Row trackingRow = dataObject.getRow("InvUEMTracking");
			if(trackingRow==null){
				trackingRow = new Row("InvUEMTracking");
				trackingRow.set("LICENSE", license);
				trackingRow.set("OS_NAME", operatingSystem);
				trackingRow.set(action, 1);
				dataObject.addRow(trackingRow);
				DataAccess.update(dataObject);
			}else{
				// The stored counter is read as a Long. Example: a column holding 4 becomes 5. A
				// null value in that column throws.
				trackingRow.set(action,(Long)trackingRow.get(action)+1);
				dataObject.updateRow(trackingRow);
				DataAccess.update(dataObject);
			}
		}catch(DataAccessException e){
			logger.log(Level.SEVERE,"Exception occured while getting tracking information from database."+e);
		}
	}
        /**
         * Copies metering data from SystemAppDefUsageSummary into the InvSoftwareMetering tables
         * through one data object. Rows grouped per resource, app definition and user SID, joined
         * to InvSystemUsers, give user, usage and per-user summary rows. A second grouping per
         * resource and app definition gives the per-app summary. Everything is written with one
         * DataAccess.update, and a success flag is stored afterwards. DataAccess and SQL errors
         * are logged, not thrown.
         */
        public void copySoftwareMeteringData() throws QueryConstructionException
        {
            Connection connection = null;
            DataSet dataSet = null;
            try
            {
                DataObject meteringDO = new WritableDataObject();
                SelectQuery subQuery = new SelectQueryImpl(Table.getTable("SystemAppDefUsageSummary"));
                Column resourceIDCol = new Column("SystemAppDefUsageSummary", "RESOURCE_ID");
                Column appDefIDCol = new Column("SystemAppDefUsageSummary", "APP_DEFINITION_ID");
                Column userSIDCol = new Column("SystemAppDefUsageSummary", "USER_SID");
                // Run counts, run time and denied counts are summed across the grouped rows, while
                // last-used, versions, names and update time take the maximum.
                Column lastUsedCol = new Column("SystemAppDefUsageSummary", "LAST_USED").maximum();
                Column totalRunCountCol = new Column("SystemAppDefUsageSummary", "TOTAL_RUN_COUNT").summation();
                Column totalRunTimeCol = new Column("SystemAppDefUsageSummary", "TOTAL_RUN_TIME").summation();
                Column totalDeniedCountCol = new Column("SystemAppDefUsageSummary", "TOTAL_DENIED_COUNT").summation();
                Column fileVersionCol = new Column("SystemAppDefUsageSummary", "FILE_VERSION").maximum();                
                Column productNameCol = new Column("SystemAppDefUsageSummary", "PRODUCT_NAME").maximum();
                Column productVersionCol = new Column("SystemAppDefUsageSummary", "PRODUCT_VERSION").maximum();
                Column updatedTimeCol = new Column("SystemAppDefUsageSummary", "UPDATED_TIME").maximum();
                
                lastUsedCol.setColumnAlias("LAST_USED");
                totalRunCountCol.setColumnAlias("TOTAL_RUN_COUNT");
                totalRunTimeCol.setColumnAlias("TOTAL_RUN_TIME");
                totalDeniedCountCol.setColumnAlias("TOTAL_DENIED_COUNT");
                fileVersionCol.setColumnAlias("FILE_VERSION");
                productNameCol.setColumnAlias("PRODUCT_NAME");
                productVersionCol.setColumnAlias("PRODUCT_VERSION");
                updatedTimeCol.setColumnAlias("UPDATED_TIME");
                
                subQuery.addSelectColumn(resourceIDCol);
                subQuery.addSelectColumn(appDefIDCol);
                subQuery.addSelectColumn(userSIDCol);
                subQuery.addSelectColumn(lastUsedCol);
                subQuery.addSelectColumn(totalRunCountCol);
                subQuery.addSelectColumn(totalRunTimeCol);
                subQuery.addSelectColumn(totalDeniedCountCol);
                subQuery.addSelectColumn(fileVersionCol);
                subQuery.addSelectColumn(productNameCol);
                subQuery.addSelectColumn(productVersionCol);
                subQuery.addSelectColumn(updatedTimeCol);
                
                List groupByCols = new ArrayList();
                groupByCols.add(resourceIDCol);
                groupByCols.add(appDefIDCol);
                groupByCols.add(userSIDCol);
                GroupByClause groupByClause = new GroupByClause(groupByCols);
                subQuery.setGroupByClause(groupByClause);
                
                // The derived table reuses the source table's name, so the outer query refers to
                // its aggregated columns through that name and the aliases set above.
                DerivedTable derivedTable = new DerivedTable("SystemAppDefUsageSummary", subQuery);

                SelectQuery selectQuery = new SelectQueryImpl(derivedTable);

                // The derived rows are joined to InvSystemUsers on both computer and SID, so usage
                // from a SID with no system-user row on that computer is left out of the per-user
                // rows.
                Criteria criteria = new Criteria(Column.getColumn("SystemAppDefUsageSummary", "RESOURCE_ID"), Column.getColumn("InvSystemUsers", "COMPUTER_ID"), QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("SystemAppDefUsageSummary", "USER_SID"), Column.getColumn("InvSystemUsers", "SID"), QueryConstants.EQUAL));

                selectQuery.addJoin(new Join(derivedTable, Table.getTable("InvSystemUsers"), criteria, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "APP_DEFINITION_ID"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "USER_SID"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "LAST_USED"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "TOTAL_RUN_COUNT"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "TOTAL_RUN_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "TOTAL_DENIED_COUNT"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "FILE_VERSION"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "PRODUCT_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "PRODUCT_VERSION"));
                selectQuery.addSelectColumn(Column.getColumn("SystemAppDefUsageSummary", "UPDATED_TIME"));

                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "COMPONENT_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "COMPUTER_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "DOMAIN"));
                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "SID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "NAME"));
                selectQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "FULL_NAME"));
                
                connection = RelationalAPI.getInstance().getConnection();
                dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                
                Row meteringUsersRow;
                Row meteringUsageRow;
                Row meteringUserUsageSummaryRow;
                
                while (dataSet.next()) {
                    // The user row is looked up by SID alone inside the data object. Each SID
                    // therefore gets one InvSoftwareMeteringUsers row, and the first computer seen
                    // for it supplies RESOURCE_ID.
                    Criteria sidCri = new Criteria(Column.getColumn("InvSoftwareMeteringUsers", "SID"), dataSet.getValue("USER_SID"), QueryConstants.EQUAL);
                    meteringUsersRow = meteringDO.getRow("InvSoftwareMeteringUsers", sidCri);

                    if (meteringUsersRow == null) {
                        meteringUsersRow = new Row("InvSoftwareMeteringUsers");
                        meteringUsersRow.set("RESOURCE_ID", dataSet.getValue("COMPUTER_ID"));
                        meteringUsersRow.set("DOMAIN", dataSet.getValue("DOMAIN"));
                        meteringUsersRow.set("SID", dataSet.getValue("SID"));
                        meteringUsersRow.set("USER_NAME", dataSet.getValue("NAME"));
                        meteringUsersRow.set("FULL_NAME", dataSet.getValue("FULL_NAME"));

                        meteringDO.addRow(meteringUsersRow);
                    }

                    meteringUsageRow = new Row("InvSoftwareMeteringUsage");
                    meteringUsageRow.set("RESOURCE_ID", dataSet.getValue("RESOURCE_ID"));
                    meteringUsageRow.set("APP_DEFINITION_ID", dataSet.getValue("APP_DEFINITION_ID"));
                    // Usage and per-user summary rows take the user row's COMPONENT_ID, so that
                    // row must already be in the data object, which the block above ensures.
                    meteringUsageRow.set("USER_COMPONENT_ID", meteringUsersRow.get("COMPONENT_ID"));
                    meteringUsageRow.set("LAST_USED", dataSet.getValue("LAST_USED"));
                    meteringUsageRow.set("TOTAL_DENIED_COUNT", dataSet.getValue("TOTAL_DENIED_COUNT"));
                    meteringUsageRow.set("TOTAL_RUN_COUNT", dataSet.getValue("TOTAL_RUN_COUNT"));
                    meteringUsageRow.set("TOTAL_RUN_TIME", dataSet.getValue("TOTAL_RUN_TIME"));
                    meteringUsageRow.set("FILE_VERSION", dataSet.getValue("FILE_VERSION"));
                    meteringUsageRow.set("PRODUCT_NAME", dataSet.getValue("PRODUCT_NAME"));
                    meteringUsageRow.set("PRODUCT_VERSION", dataSet.getValue("PRODUCT_VERSION"));
                    meteringUsageRow.set("UPDATED_TIME", dataSet.getValue("UPDATED_TIME"));
                    meteringDO.addRow(meteringUsageRow);

                    meteringUserUsageSummaryRow = new Row("InvSoftwareMeteringUserUsageSummary");
                    meteringUserUsageSummaryRow.set("RESOURCE_ID", dataSet.getValue("RESOURCE_ID"));
                    meteringUserUsageSummaryRow.set("APP_DEFINITION_ID", dataSet.getValue("APP_DEFINITION_ID"));
                    meteringUserUsageSummaryRow.set("USER_COMPONENT_ID", meteringUsersRow.get("COMPONENT_ID"));
                    meteringUserUsageSummaryRow.set("LAST_USED", dataSet.getValue("LAST_USED"));
                    meteringUserUsageSummaryRow.set("TOTAL_DENIED_COUNT", dataSet.getValue("TOTAL_DENIED_COUNT"));
                    meteringUserUsageSummaryRow.set("TOTAL_RUN_COUNT", dataSet.getValue("TOTAL_RUN_COUNT"));
                    meteringUserUsageSummaryRow.set("TOTAL_RUN_TIME", dataSet.getValue("TOTAL_RUN_TIME"));
                    meteringUserUsageSummaryRow.set("FILE_VERSION", dataSet.getValue("FILE_VERSION"));
                    meteringUserUsageSummaryRow.set("PRODUCT_NAME", dataSet.getValue("PRODUCT_NAME"));
                    meteringUserUsageSummaryRow.set("PRODUCT_VERSION", dataSet.getValue("PRODUCT_VERSION"));
                    meteringUserUsageSummaryRow.set("UPDATED_TIME", dataSet.getValue("UPDATED_TIME"));
                    meteringDO.addRow(meteringUserUsageSummaryRow);
                }
                
                // The same subquery is regrouped by resource and app definition only. Example: two
                // users running an app 3 and 4 times on one computer give a TOTAL_RUN_COUNT of 7
                // in the per-app summary.
                groupByCols = new ArrayList();
                groupByCols.add(resourceIDCol);
                groupByCols.add(appDefIDCol);
                groupByClause = new GroupByClause(groupByCols);
                subQuery.setGroupByClause(groupByClause);
                
                // USER_SID is removed from the select list because it is no longer a grouping
                // column. This summary query runs without the InvSystemUsers join.
                subQuery.removeSelectColumn(userSIDCol);
                dataSet = RelationalAPI.getInstance().executeQuery(subQuery, connection);
                
                Row meteringUsageSummaryRow;
                
                while(dataSet.next()){
                    meteringUsageSummaryRow = new Row("InvSoftwareMeteringUsageSummary");
                    meteringUsageSummaryRow.set("RESOURCE_ID", dataSet.getValue("RESOURCE_ID"));
                    meteringUsageSummaryRow.set("APP_DEFINITION_ID", dataSet.getValue("APP_DEFINITION_ID"));
                    meteringUsageSummaryRow.set("LAST_USED", dataSet.getValue("LAST_USED"));
                    meteringUsageSummaryRow.set("TOTAL_DENIED_COUNT", dataSet.getValue("TOTAL_DENIED_COUNT"));
                    meteringUsageSummaryRow.set("TOTAL_RUN_COUNT", dataSet.getValue("TOTAL_RUN_COUNT"));
                    meteringUsageSummaryRow.set("TOTAL_RUN_TIME", dataSet.getValue("TOTAL_RUN_TIME"));
                    meteringUsageSummaryRow.set("FILE_VERSION", dataSet.getValue("FILE_VERSION"));
                    meteringUsageSummaryRow.set("PRODUCT_NAME", dataSet.getValue("PRODUCT_NAME"));
                    meteringUsageSummaryRow.set("PRODUCT_VERSION", dataSet.getValue("PRODUCT_VERSION"));
                    meteringUsageSummaryRow.set("UPDATED_TIME", dataSet.getValue("UPDATED_TIME"));
                    meteringDO.addRow(meteringUsageSummaryRow);
                }
                // All four kinds of rows are written in one update call, after both queries
                // finished.
                DataAccess.update(meteringDO);
                // The success flag is stored only after the update returns without an exception.
                InvDBUtil.getInstance().updateInvParameter("COPYING_METERING_DATA_SUCCESS", "true");
            }
            catch(DataAccessException | SQLException e)
            {
                logger.severe(e.getMessage());
            }
            finally
            {
                try
                {
                    if (dataSet != null)
                    {
                        dataSet.close();
                    }
                    if (connection != null)
                    {
                        connection.close();
                    }
                }
                catch (SQLException e)
                {
                    logger.severe(e.getMessage());
                }
            }
        }
        /**
         * Sums the physical-memory capacity entry of each Hashtable. Example: 4294967296 and
         * 8589934592 give 12884901888. An empty list gives 0. A missing entry throws
         * NullPointerException and a non-Long value throws ClassCastException.
         */
        public long getSizeInBytes(List detailHash){   
            long totalMemoryInBytes = 0l;
            for (int i = 0; i < detailHash.size(); i++) {
                Hashtable hashtable = (Hashtable) detailHash.get(i);            
                totalMemoryInBytes = totalMemoryInBytes + ((Long)hashtable.get("InvPhysicalMemory__CAPACITY__SIZE_IN_BYTES")).longValue();
            }
            return totalMemoryInBytes;
        }

		/**
		 * Builds server.home/conf/InventoryManagement/VMConfiguration with the platform separator.
		 * An unset server.home property becomes the text "null" at the front of the path.
		 */
		public static String getVMConfFilePath() {
				String confPath = System.getProperty("server.home")+File.separator+"conf";
				return confPath+File.separator+"InventoryManagement"+File.separator+"VMConfiguration";
		}
		
		/**
		 * Copies the default VM name file into the client-data folder only when no file exists
		 * there, so an existing file is left alone. An IOException, including one for a missing
		 * source file, is logged.
		 */
		public static void copyVMConfFile() {
				String vmFileName = "vmware-names.conf";
				String srcFile = getVMConfFilePath()+File.separator+vmFileName;
				String destFile = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+vmFileName;
				try {
						File src = new File(srcFile);
						File dest = new File(destFile);
						if (!dest.exists()) {
								logger.log(Level.INFO, "VMConf file not found in client-data. Copying default VMConf file.");
								FileUtils.copyFile(src, dest);
						}
				}
				catch (IOException e) {
						logger.log(Level.SEVERE, "IOException occurred while copying default VMConf to client-data. "+e);
				}
		}

		/**
		 * Base conf folder for inventory files, used by copyAVListToClientData. getVMConfFilePath
		 * builds the same prefix on its own.
		 */
		public static String getInvConfPath() {
				String confPath = System.getProperty("server.home")+File.separator+"conf";
				return confPath+File.separator+"InventoryManagement";
		}

		/**
		 * Copies the default antivirus list into client-data when absent and then registers it in
		 * the master metadata for all customers. Nothing is registered when the file already
		 * exists. A copy failure skips registration, and both failure kinds are logged.
		 */
		public static void copyAVListToClientData() {
				String fileName = "antivirus_list.json";
				String srcFile = getInvConfPath()+File.separator+"AntivirusList"+File.separator+fileName;
				String destFile = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+fileName;
				try {
						File src = new File(srcFile);
						File dest = new File(destFile);
						if (!dest.exists()) {
								logger.log(Level.INFO,fileName+" not found in client-data. Copying default file.");
								FileUtils.copyFile(src, dest);
								addClientDataFileToMetaData("InvAntivirusList", fileName, null);
						}
				}
				catch (IOException e) {
						logger.log(Level.SEVERE,"IOException occurred while copying default file "+fileName+" to client-data. "+e);
				}
				catch (SyMException e) {
						logger.log(Level.SEVERE,"SyMException occurred while adding file "+fileName+" to metadata "+e);
				}
		}

		/**
		 * A null customerID registers the file in the master repository of every customer and
		 * regenerates all master metadata. Otherwise only that customer's repository and metadata
		 * are updated. Failures propagate as SyMException.
		 */
		public static void addClientDataFileToMetaData(String repositoryName, String fileName, Long customerID) throws SyMException {
			DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
			if (customerID == null) {
				dcMetaDataUtil.addOrUpdateMasterRepositoryForAllCustomers(repositoryName, null, fileName, DCMetaDataUtil.DS_GLOBAL_DATA);
				dcMetaDataUtil.generateMasterMetaDataForAllCustomers();
			}
			else {
				dcMetaDataUtil.addOrUpdateMasterRepository(repositoryName, null, fileName, DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
				dcMetaDataUtil.generateMasterMetaData(customerID);
			}
		}
		/**
		 * Recursively converts a JSONObject into a Hashtable, turning nested objects into maps and
		 * arrays into lists. Example: {"a":[1,{"b":2}]} gives a key a holding a list of 1 and a
		 * map with b set to 2. JSONObject.NULL is not a JSONObject, so it is kept as that
		 * sentinel, which Hashtable accepts where a Java null would throw.
		 */
		public static Map<String, Object> JSONObjectToMap(JSONObject object) throws JSONException {
			Map<String, Object> map = new Hashtable<>();

			Iterator keysItr = object.keys();
			while(keysItr.hasNext()) {
				String key = (String) keysItr.next();
				Object value = object.get(key);
				if(value instanceof JSONArray) {
					value = JSONArraytoList((JSONArray) value);
				}else if(value instanceof JSONObject) {
					value = JSONObjectToMap((JSONObject) value);
				}
				map.put(key, value);
			}
			return map;
		}
		/**
		 * Converts a JSONArray into an ArrayList in index order, recursing into nested arrays and
		 * objects with the same rules as JSONObjectToMap.
		 */
		public static List<Object> JSONArraytoList(JSONArray array) throws JSONException {
			List<Object> list = new ArrayList<>();
			for(int i = 0; i < array.length(); i++) {
				Object value = array.get(i);
				if(value instanceof JSONArray) {
					value = JSONArraytoList((JSONArray) value);
				}
				else if(value instanceof JSONObject) {
					value = JSONObjectToMap((JSONObject) value);
				}
				list.add(value);
			}
			return list;
		}

}
