package com.adventnet.sym.server.config.alerts;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ConfigEMailAlerts extends DCEMailAlertData
{
	DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
	private static Logger logger = Logger.getLogger("emailalerts");
	private static String sourceClass = "ConfigEMailAlerts"; 
	String[] attachFile = null;

	/**
	 * <p>
	 *  This method handles the DataObject creation and set message to be sent 
	 *  in mail and initialize variables which are required to send mail
	 *  <ul>
	 *   <li>JSONObject jsonObj: which is having required params to create dataObject</li>
	 *   <li>DataObject dataObject : which has data required to send mail <I>dataObject</I></li>
	 *  </ul>
	 *  This method returns dataObject
	 * </p>
	 */
	@Override
	public DataObject createEmailAlertDO(JSONObject jsonObj,DataObject dataObject)
	{
		String methodName = "createEmailAlertDO";
		try
		{
			// pdfFile must be cleared before getLatestDBData, because generatePDFFile prepends to
			// whatever value is already there.
			pdfFile ="";
			dataObject = getLatestDBData(jsonObj,dataObject);

		}

		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for JSONObject " + jsonObj,e );		
		}
		return dataObject;
	}


	/**
	 * <p>
	 * 	This method retrieve Details of database which was required to send mail and generate 
	 *  pdf file from view pages if required.
	 *   <ul>
	 *     <li>JSONObject jsonObj : which is containing required params for datafetch from db</li>
	 *     <li>DataObject dataObject : complete set of data for mail <I>dataObject</I></li>
	 *   </ul>
	 *   This method returns dataObject 
	 * </p>
	 */

	public DataObject getLatestDBData(JSONObject jsonObj,DataObject dataObject )
	{	
		String methodName = "getLatestDBData";
		Long collectionID = null ;
		try
		{
			collectionID = jsonObj.getLong("collectionID");
			dataObject = ViewDataProvider.getCollectionDetails(collectionID);
			List configDOs = ConfigUtil.getConfigurations(collectionID);
			for(int i=0;i<configDOs.size();i++)
			{
				DataObject configDO = (DataObject) configDOs.get(i);
				if(configDO.containsTable("ConfigData")){
					Criteria crit = null;
					// The cast to Integer assumes CONFIG_ID is stored as an Integer; a null
					// criteria reads the first ConfigData row.
					int configId =(Integer) configDO.getValue("ConfigData", "CONFIG_ID", crit);
					Column col = Column.getColumn("ConfigurationParams", "CONFIG_ID");
					crit = new Criteria(col, configId, QueryConstants.EQUAL);
					configDO.merge(SyMUtil.getPersistence().get("ConfigurationParams", crit));
				}
				if(configDO.containsTable("ConfigDataStatus")){
					Criteria crit = null;
					// The status value in ConfigDataStatus is matched against STATUS_ID to pull in
					// the status definition and its label.
					int configId =(Integer) configDO.getValue("ConfigDataStatus", "CONFIG_STATUS", crit);
					Column col = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
					crit = new Criteria(col, configId, QueryConstants.EQUAL);
					configDO.merge(SyMUtil.getPersistence().get("ConfigStatusDefn", crit));
				}
				// Each configuration's data, with its params and status definition, is merged into
				// the single mail DataObject so the template sees all configurations of the
				// collection.
				dataObject.merge(configDO);
			}

			Column col = Column.getColumn("CollectionStatusSummary", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionID, QueryConstants.EQUAL);
			dataObject.merge(SyMUtil.getPersistence().get("CollectionStatusSummary",criteria));
			// Dates are converted only after the status summary merge so every Collection row
			// already in the DataObject gets its long time replaced by a readable string.
			dataObject = changeLongToDate(dataObject , "Collection","CREATION_TIME");
			dataObject = changeLongToDate(dataObject , "Collection","MODIFIED_TIME");
			dataObject = getI18NString(dataObject ,"ConfigStatusDefn","LABEL");
			dataObject = getI18NString(dataObject ,"ConfigurationParams","LABEL");
			String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
			String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='"+ serverURL +"'> "+I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL", new Object[0])+"</a>.</span></br>";
			updateSystemParamsDO("FOOTERTAG", footerTag,dataObject);
			String reportedTime = new Date(System.currentTimeMillis()).toString();
			updateSystemParamsDO("COMPLETIONTIME",reportedTime , dataObject);
			
			Long userId = DCUserAuditUtil.getInstance().getUserIdForCollection(collectionID);
			String configName = ConfigUtil.getCollectionName(collectionID);	
			// The details link carries the user id, so it is added only when a user is known;
			// otherwise the collection name stays plain text.
			if(userId != null){
				setConfigDetailsLink(dataObject, collectionID, userId);
			}
			else{
				SyMLogger.warning( logger,sourceClass, "ConfigEMailAlerts", "User is null for this action and collectionID :: "+collectionID);	
			}	
			mailSubject = I18N.getMsg("dc.alerts.config_report_sub", new Object[0]) + " - "+configName;
			// View 53 is the same tool id used inside generatePDFFile; the filters argument is not
			// read there, so null is passed.
			generatePDFFile(collectionID,53L,null);
		}
		catch(Exception e)
		{
			// On any failure the whole result becomes null, so callers get no partial mail data;
			// updateSystemParamsDO and generateXMLDataFile both ignore a null DataObject.
			dataObject = null;
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for JSONObject " + jsonObj + " and collection Id  " +collectionID,e );		
		}
		return dataObject;
	}

	/**
	 * <p> This Method is used to generate XML file if the mail is to be sent as attachment.
	 * <ul>
	 *  <li>String fileName : requiredfilename <I>fileName</I> </li>
	 *  <li>DataObject dataObject : contents to be included in xml <I>dataObject</I> </li>
	 * </ul>
	 * 
	 * This method returns true if the xml has been generated
	 * </p>
	 */
	@Override
	public boolean generateXMLDataFile(String fileName, DataObject dataObject)
	{
		String methodName = "generateXMLDataFile";
		boolean generated = false;
		try
		{
			if(dataObject != null)
			{
				// The boolean argument is passed straight to Do2XmlConverter; a null DataObject
				// produces no file and returns false.
				Do2XmlConverter.transform(dataObject, fileName,true);
				generated = true;
			}
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for fileName " + fileName,e );		
		}
		return generated;
	}
	
	/**
	 * <p> This Method is used to generate PDF file if the mail is to be sent as attachment.
	 * 
	 * This method returns true if the pdf has been generated
	 * </p>
	 */
	public boolean generatePDFFile(Long collectionID,Long viewID,JSONObject filters)
	{
		String methodName = "generatePDFFile";
		boolean generated = false;
		FileOutputStream fos =null;
		try
		{
			SelectQuery queryTask = new SelectQueryImpl(Table.getTable("Collection"));
			Column clmCollId = Column.getColumn("Collection", "COLLECTION_ID");
			queryTask.addSelectColumn(clmCollId);
			queryTask.addSelectColumn(Column.getColumn("Collection","COLLECTION_NAME"));
			queryTask.addSelectColumn(Column.getColumn("Collection","COLLECTION_TYPE"));
			Criteria crtConfig = new Criteria(clmCollId,collectionID,QueryConstants.EQUAL);
			queryTask.setCriteria(crtConfig);
			DataObject dataObjectConfig = SyMUtil.getPersistence().get(queryTask);
			Iterator iterConfig = dataObjectConfig.getRows("Collection");
			String configName="";
			int configType=1;
			String viewName = "CompConfigStatusDetailView";
			// If several rows came back, the last one wins; if none came back, configName stays
			// empty and configType stays 1, which selects the computer view.
			while(iterConfig.hasNext())
			{
				Row tableRows = (Row)iterConfig.next();
				configName = (String)tableRows.get("COLLECTION_NAME");
				configType = (Integer)tableRows.get("COLLECTION_TYPE");
			}
			// Collection type 2 is a user configuration
			if(configType == 2){
				viewName = "UserConfigStatusDetailView";
			}
			// Only the text before the first underscore names the file, so "Patch_Config_1"
			// becomes "Patch.pdf"; two collections sharing that prefix in one folder would
			// overwrite each other's file. An empty name yields ".pdf".
			configName = configName.split("_")[0];
			mAlertMetaData.folderName ="webapps/DesktopCentral/Config/"+collectionID.toString()+"/" ;	
			
			String destinationFolder = SyMUtil.getInstallationDir()+ File.separator + mAlertMetaData.folderName;
			Long user_id = SYMConfigUtil.getUserIDForCollection(collectionID);
			String toolID= "53";
			HttpReqWrapper requestWrapper=new HttpReqWrapper("/"+System.getProperty("contextDIR"));

			// Without a known user the server-wide theme is used for the exported report.
			if(user_id == null)
			{
				requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
			}
			else
			{
				String[] loginDetails = ScheduleReportUtil.getInstance().getLoginName(user_id);
				if (loginDetails != null )
				{
					// The login details are applied as the current credential before rendering, so
					// the exported view is built as that user would see it.
					ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginDetails[0],"system",loginDetails[1],user_id);
					Row userSettings = SyMUtil.getUserAccountSettings(user_id);
					if (userSettings != null)
					{
						String theme = (String)userSettings.get("THEME");
						if (theme != null)
						{
							requestWrapper.setParameter("scheduleReportTheme",theme);
						}
						else
						{
							requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
						}
					}
				}
				else
				{
					requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
				}
				
			} 
			requestWrapper.setParameter("toolID", toolID);
			requestWrapper.setParameter("collectionID", collectionID.toString()); 
			requestWrapper.setParameter("statusVal", "All"); 
			requestWrapper.setParameter("exportType", "pdf"); 
			requestWrapper.setParameter("selectedTreeElem", toolID); 
			requestWrapper.setParameter("accessType", "2"); 
			requestWrapper.setParameter("isExport", "true"); 
			requestWrapper.setParameter("selectedskin", "sdp-blue");

			boolean isPatchConfig = PatchUtil.getInstance().isPatchConfig(collectionID);
			if(isPatchConfig){
				requestWrapper.setParameter("selectedTab", "PatchMgmt");
			}
			
			// configName comes from the database, so the file name is checked below before any
			// file is written.
			String pdfFileName = destinationFolder + configName + ".pdf";
			File pf = new File(pdfFileName);
			String destinationPath = new File(destinationFolder).getCanonicalPath() + File.separator;
			// The canonical check keeps the PDF inside the collection folder even when the
			// collection name contains "../" segments; the separator appended to destinationPath
			// stops a sibling folder sharing the same prefix from passing.
			if(!pf.getCanonicalPath().startsWith(destinationPath))
			{
				throw new Exception("PDF file " + pdfFileName + " is not inside the folder " + destinationFolder);
			}
			fos = new FileOutputStream(pf);
			PDFUtil.generatePDF(viewName, requestWrapper, fos);
			// pdfFile is a comma separated list with the newest file first, so repeated calls
			// after createEmailAlertDO reset it accumulate attachments instead of replacing them.
			if(!pdfFile.equals("")){
				pdfFile = pdfFileName+","+pdfFile;
			}
			else{
				pdfFile = pdfFileName;
			}
			generated = true;
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for collectionID " + collectionID,e );		
		}
		finally
		{
			try 
			{
				// generated is set to true whenever the stream was opened and closed, so a failure
				// inside PDFUtil.generatePDF after the stream opened still reports success.
				if(fos != null){
					fos.close();
					generated =true;
				}
			}
			catch(Exception e) 
			{
				SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for collectionID " + collectionID,e );		
			}
		}
		return generated;
	}
	/**
	 * <p>
	 *This Method adds a SystemParams row to the dataObject for sending mail
	 * <ul>
	 *  <li>String param : value to be set <I>param</I></li>
	 *  <li>String value : value to be set <I>value</I></li>
	 *  <li>DataObject dataObject : where the details are updated in dataobject <I>dataObject</I></li>
	 * </ul>
	 * This Method Method sets the variable value in DataObject 
	 * </p>
	 */
	public void updateSystemParamsDO(String param,String value,DataObject dataObject)
	{
		String methodName = "updateSystemParamsDO";
		try
		{
			if(dataObject != null)
			{
				Row symParamRow = new Row("SystemParams");
				symParamRow.set("PARAM_NAME", param);
				symParamRow.set("PARAM_VALUE", value);
				// The parameter is added as a new row each time, so calling twice with the same
				// name leaves two SystemParams rows.
				dataObject.addRow(symParamRow);
			}
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for param " + param + " value " + value,e );		
		}
	}

	/**
	 * <p>
	 *This Method converts a non-zero long time column into a date string
	 * <ul>
	 *  <li>DataObject dataObject : dataObject with details required to send mail <I>dataObject</I></li>
	 *  <li>String tableName : tableName which is required for fetching details <I>tableName</I></li>
	 *  <li>String convcolumnName : where the details are updated in dataobject <I>convcolumnName</I></li>
	 * </ul>
	 * This Method returns the required datas as dataObject to the calling method
	 * </p>
	 */
	private DataObject changeLongToDate(DataObject dataObject ,String tableName,String convcolumnName)
	{
		final String methodName = "changeLongToDate";
		try
		{
			Iterator rowIterator = dataObject.getRows(tableName);
			while (rowIterator.hasNext()) 
			{
				Row row = (Row)rowIterator.next();                          
				List columnNames = row.getColumns();
				Iterator columnIterator = columnNames.iterator();
				while (columnIterator.hasNext()) 
				{
					String columnName = (String)columnIterator.next();
					if(columnName.equals(convcolumnName))
					{
						// The cast assumes the column holds a Long; once a row has been converted
						// to a string, a second call on the same column throws and is logged by
						// the outer catch. A null value also fails here, because the Date is built
						// before the zero check.
						Long columnContent = (Long)row.get(columnName);
						String dloadTime = new Date(columnContent).toString();
						// A zero time is left as the number 0 instead of being shown as the epoch
						// date.
						if(columnContent != 0L)
						{
							row.set(columnName, dloadTime);
						}															
					}
				}        
			}		
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for tableName " + tableName + " convcolumnName "+ convcolumnName ,e );		
		}
		return dataObject;
	}

	/**
	 * <p>
	 *This Method replaces the i18n keys of a column with their messages
	 * <ul>
	 *  <li>DataObject dataObject : dataObject with details required to send mail <I>dataObject</I></li>
	 *  <li>String tableName : tableName which is required for fetching details <I>tableName</I></li>
	 *  <li>String convcolumnName : where the details are updated in dataobject <I>convcolumnName</I></li>
	 * </ul>
	 * This Method returns the required datas as dataObject to the calling method
	 * </p>
	 */
	private DataObject getI18NString(DataObject dataObject ,String tableName,String convcolumnName)
	{
		final String methodName = "getI18NString";
		try
		{
			Iterator rowIterator = dataObject.getRows(tableName);
			while (rowIterator.hasNext()) 
			{
				Row row = (Row)rowIterator.next();                          
				List columnNames = row.getColumns();
				Iterator columnIterator = columnNames.iterator();
				while (columnIterator.hasNext()) 
				{
					String columnName = (String)columnIterator.next();
					if(columnName.equals(convcolumnName))
					{
						try{
							// The stored label is treated as an i18n key; an empty or null message
							// keeps the key so the mail never shows a blank label, and a lookup
							// failure for one row does not stop the other rows.
							String columnContent = I18N.getMsg((String)row.get(columnName), new Object[0]);
							if(columnContent != null && !columnContent.isEmpty()){
								row.set(columnName, columnContent);
							}
						}
						catch(Exception exp){
							exp.printStackTrace();
						}
					}
				}        
			}		
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for tableName " + tableName + " convcolumnName "+ convcolumnName ,e );		
		}
		return dataObject;
	}


	/**
	 * <p>
	 *This Method turns the collection names into links to the configuration status details
	 * <ul>
	 *  <li>DataObject dataObject : dataObject with details required to send mail <I>dataObject</I></li>
	 *  <li>Long collectionId : collection Id for which was required <I>collectionId</I></li>
	 *  <li>Long userId : user Id added to the link <I>userId</I></li>
	 * </ul>
	 * This Method returns the required datas as dataObject to the calling method
	 * </p>
	 */

	private DataObject setConfigDetailsLink(DataObject dataObject , Long collectionId, Long userId)
	{
		final String methodName = "setConfigDetailsLink";
		try
		{
			Iterator rowIterator = dataObject.getRows("Collection");
			while (rowIterator.hasNext()) 
			{
				Row row = (Row)rowIterator.next();                          
				String configName = (String)row.get("COLLECTION_NAME");
				if(configName != null && !configName.isEmpty()){
					String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
					String taskUrl = serverURL+"/configUtilAction.do?actionToCall=showStatusDetails&collectionID="+collectionId+"&dc_user_id="+userId;
					// The name is HTML escaped before it is wrapped in the anchor, so markup in a
					// collection name cannot alter the mail body.
					configName = "<a href="+taskUrl+" target=\"_blank\">"+escapeHtml(configName)+"</a>";
					row.set("COLLECTION_NAME", configName);
				}
			}
		}
		catch(Exception e)
		{
			SyMLogger.error( logger,sourceClass, methodName, "Exception while getting the variables for collectionId " + collectionId + " userId "+ userId ,e );		
		}
		return dataObject;
	}

	/**
	 * Escapes the five HTML special characters, for example "a<b" becomes "a&lt;b"; text must not
	 * be null.
	 */
	private static String escapeHtml(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
