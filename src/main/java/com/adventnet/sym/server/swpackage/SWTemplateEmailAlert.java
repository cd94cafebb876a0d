/*
 * Supplies the data and the XML attachment for a scheduled e-mail alert about newly supported
 * software templates. createEmailAlertDO reads two stored support-time parameters and proceeds
 * only when both exist. It then has getLatestDBData fetch the latest template data, append footer
 * and package-link parameter rows, and turn release times into readable text. generateXMLDataFile
 * then writes the finished DataObject to a file, and errors are printed or logged rather than
 * thrown.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SWTemplateEmailAlert extends DCEMailAlertData {
	
	DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
	private static Logger logger = Logger.getLogger("emailalerts");
    private static String sourceClass = "SWTemplateEmailAlert";	
	
	public SWTemplateEmailAlert() {}

	/**
	* This method creates the email alert data by querying the database for the required details.
	* @param jsonObj 	
	* @return DataObject
	**/
	@Override
	public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) throws Exception{
		try {
			// mailSubject is a field of the DCEMailAlertData base class and is set before any data
			// is fetched.
			mailSubject = I18N.getMsg("dc.sd.util.updatedbsubject");
			String lastpatchsupportedtime = SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME") ;
			String lastappsupportedtime = SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME") ;
			// The org.json get throws when TaskID is absent, and the cast fails if the value is
			// not a Long. Either failure is caught below, and the passed-in DataObject is returned
			// unchanged.
			Long taskID  = (Long)jsonObj.get("TaskID");
			String schedulerName = "AutoUpdateDBScheduler";
			// If either support time is unset, the incoming dataObject is returned untouched.
			if(lastpatchsupportedtime != null && lastappsupportedtime!=null){
				dataObject = getLatestDBData(lastpatchsupportedtime,lastappsupportedtime,taskID,schedulerName);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return dataObject;
	}


	/**
	* This method generates the XML file for the report attachment.
	* @param fileName, dataObject 
	* @return boolean
	**/
	@Override
	public boolean generateXMLDataFile(String fileName, DataObject dataObject) throws Exception{
		boolean generated = false;
		try {
			// A null DataObject writes no file and reports false; an exception from the converter
			// is printed and also yields false.
			if(dataObject != null) {
				Do2XmlConverter.transform(dataObject, fileName, true);
				generated = true;
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		return generated;
	}

	public DataObject getLatestDBData(String lastpatchsupportedtime,String lastappsupportedtime,Long taskID,String schedularName){
		String sourceMethod = "getLatestSWTemplateData";
		DataObject dataObject = null;
		try {
			dataObject = SWPackageUtil.getInstance().getLatestSWTemplateData(lastpatchsupportedtime);
			String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
			// When NAT is configured, the NAT URL replaces the local server URL, so both the
			// footer link and the package link point at the externally reachable address.
			if(SettingsUtil.isNATConfigured()){
				serverURL = SYMReportUtil.getServerNATURL();
			}
			String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='"+serverURL+"'> "+I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL")+"</a>.</span></br>";
			// Extra values travel as name/value rows in PatchReportDetails, here FOOTERTAG and
			// then PACKAGE_URL.
			Row symParamRow = new Row("PatchReportDetails");
			symParamRow.set("PARAM_NAME", "FOOTERTAG");
			symParamRow.set("PARAM_VALUE", footerTag);
			// If getLatestSWTemplateData returned null, addRow throws NullPointerException, which
			// the catch below logs, and the method then returns null.
			dataObject.addRow(symParamRow);
			// The URL ends with the templatePkgNameMail parameter left without a value.
			String packageUrl = serverURL+"/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true&fromMailAlert=true&templatePkgNameMail=";
			symParamRow = new Row("PatchReportDetails");
			symParamRow.set("PARAM_NAME", "PACKAGE_URL");
			symParamRow.set("PARAM_VALUE", packageUrl);
			dataObject.addRow(symParamRow);
			dataObject = changeLongToDate(dataObject, "PatchDetails", "RELEASEDTIME");
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while creating latestDB data Object : ", ex);
		}
		return dataObject;
	}
	
	
	/**
	 * Walks every row of the given table and, in each, finds the named column, reads it as a Long
	 * of epoch milliseconds, and writes back Date.toString text in the JVM's default time zone. A
	 * value of 0 is left as 0. A null value throws NullPointerException at longValue, which
	 * reaches getLatestDBData's catch.
	 */
	private DataObject changeLongToDate(DataObject dataObject,String tableName, String convcolumnName) throws DataAccessException
	{
	    
	    Iterator rowIterator = dataObject.getRows(tableName);
	    boolean rowChanged = false;
	    while(rowIterator.hasNext()){
	        rowChanged = false;
	        Row row = (Row) rowIterator.next();
	        List columnNames = row.getColumns();
	        Iterator columnIterator = columnNames.iterator();
	        String dloadTime = "--";
	        while(columnIterator.hasNext()) {
	            String columnName = (String) columnIterator.next();
	            if(columnName.equals(convcolumnName)){
	                Long columnContent = (Long) row.get(columnName);
	                dloadTime = new Date(columnContent.longValue()).toString();
	                if(columnContent.longValue() != 0){
	                    row.set(columnName, dloadTime);
	                    rowChanged = true;
	                }
	            }
	        }
	    }
	    return dataObject;
	}




}
