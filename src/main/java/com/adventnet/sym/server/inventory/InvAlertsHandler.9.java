package com.adventnet.sym.server.inventory;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InvAlertsHandler implements SdpRequestConstants {
	
	private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvAlertsHandler";
	
	/**
	 * Builds and writes one "Added" line to the hardware alerts log. The method also adds
	 * $remote_office$, $detection_time$ and $hardware_name$ to invDetails, so the caller's map is
	 * changed. Any exception is logged, not thrown.
	 */
	public void logHWAdded(Properties invDetails) 
	{
		try 
		{
			Properties props = null;
			String dateFormat = "MMM dd yyyy HH:mm:ss";
			long dateLong = System.currentTimeMillis();
			String remoteOffice = SoMUtil.getInstance().getRemoteOfficeName((Long)invDetails.get("$resource_id$"));

            // The remote office key is added only when a name exists. sendTechnicianMail later
            // reads it as the help desk site.
            if (remoteOffice != null) {
                invDetails.put("$remote_office$", remoteOffice);
            }
			
			invDetails.put("$detection_time$", DateTime.longdateToString(dateLong, dateFormat));
			Object hwTypeObj = invDetails.get("$hw_type$");
			// A missing hardware type is treated as 0, which falls into the all "--" branch below.
			int hwType = (hwTypeObj == null ? 0 : Integer.parseInt(hwTypeObj.toString()));
			Properties additionalDetails = getAdditionalHWDetails(Long.parseLong(invDetails.get("$componentId$").toString()),hwType);
            Object driverDate = additionalDetails.get("DRIVER_INF_DATE");
            Object deviceId = additionalDetails.get("DEVICE_ID");
            Object locationInf = additionalDetails.get("LOCATION_INFORMATION");
            Object locationPath = additionalDetails.get("LOCATION_PATH");
            Object hwId = additionalDetails.get("HARDWARE_ID");
            Object hWName = additionalDetails.get("INVHW_HW_NAME");
            invDetails.setProperty("$hardware_name$",(hWName == null ? "--" : hWName.toString()));
			
			props = new Properties();
	        props.put("state", "Added");
	        props.put("hwName", invDetails.get("$hardware_name$").toString());
	        props.put("comp", invDetails.get("$computer_name$").toString());
	        props.put("domain", invDetails.get("$domain_name$").toString());
	        props.put("hwType", invDetails.get("$hw_type$"));
	        props.put("deviceId",(deviceId == null ? "--" : deviceId.toString()));
			
			// Types 5, 8 and 15 carry real driver and location columns, and their driver date is
			// stored as a number that needs date formatting.
			if((hwType == 5) || (hwType == 8) || (hwType == 15) )
			{
                props.put("driverInf",(driverDate == null ? "--" : getDriverInfDate(driverDate.toString())));
                props.put("hwId",(hwId == null ? "--" : hwId.toString()));
                props.put("locInf",(locationInf == null ? "--" : locationInf.toString()));
                props.put("locPath",(locationPath == null ? "--" : locationPath.toString()));
			}
			else if(hwType == 37) {
                props.put("driverInf",(driverDate == null ? "--" : driverDate.toString()));
                props.put("hwId",(hwId == null ? "--" : hwId.toString()));
                props.put("locInf",(locationInf == null ? "--" : locationInf.toString()));
                props.put("locPath","--");
			}
			else
			{
                props.put("driverInf", "--");
                props.put("hwId", "--");
                props.put("locInf", "--");
                props.put("locPath", "--");
			}
			
			// The header check must run before the entry is written, so that an empty log gets its
			// column titles first.
			if(props != null){
	            doMailAccessFileHandling();
	            doMailAccessLogEntries(props);
	       }
		}catch(Exception ex){
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-sendInventoryAlert", ex);
		}
	}
	
	/**
	 * Returns the ALERT_LEVEL for the alert type, or "" when no value is found or the lookup
	 * fails.
	 */
	public String getAlertLevel(int alertType) {
		String alertLevel = "";
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("DCAlertType"));
			Column alertCol = Column.getColumn(null, "*");
			query.addSelectColumn(alertCol);

			Criteria criteria = new Criteria(Column.getColumn("DCAlertType",
					"ALERT_TYPE_ID"), alertType, 0);
			DataObject dataObject = SyMUtil.getPersistence().get("DCAlertType",criteria);
			if(dataObject!=null){
				alertLevel = (String)dataObject.getValue("DCAlertType", "ALERT_LEVEL", criteria);
			}
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-getAlertLevel", ex);
		}
		return alertLevel;
	}
	
	/**
	 * Values other than 0, 1 and 2 give "".
	 */
	public String getSoftwareAlertTypeName(int softwareType) {
		String swALertTypeName = "";
		try {
			switch(softwareType){
			case 0 :
				swALertTypeName = "UNIDENTIFIED";
				break;
				
			case 1 : swALertTypeName = "COMMERCIAL";
			 		break;
			 		
			case 2 : swALertTypeName = "NON COMMERCIAL";
					break;
			
			}
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-getSoftwareAlertTypeName", ex);
		}
		return swALertTypeName;
	}
	
	public String getNotNullValue(String value) {
		return value == null ? "" : value;
	}
	
	/**
	 * Turns a driver INF date string into a "MMM dd, yyyy" date, or "--" when the stored value is
	 * "0".
	 */
	public static String getDriverInfDate(String driverInfDate)
	{
		if(driverInfDate.equalsIgnoreCase("0"))
			return "--";
		// pad to a 13 digit millisecond value
		if(driverInfDate.length() != 13)
			while(driverInfDate.length() < 13)
				driverInfDate += "0";
		InvUtil invUtil = InvUtil.getInstance();
		driverInfDate = invUtil.getDate(Long.valueOf(driverInfDate), "MMM dd, yyyy");
		return driverInfDate;
	}
	
	/**
	 * Collects extra columns for one hardware component into a Properties object with fixed keys.
	 * Lookups that find no row leave their keys absent, and a DataAccessException returns whatever
	 * was gathered before it.
	 */
	public Properties getAdditionalHWDetails(Long componentId, int nClassId) {
		Properties additionalDetails = new Properties();
		try {
			String strTable = InvDBUtil.getTableName(nClassId);
			Table table = null;
			SelectQuery query = null;
			Column compId = null;
			Criteria criteria = null;
			DataObject dataObject = null;
			Row row = null;
			if ((nClassId == 5) || (nClassId == 8) || (nClassId == 15)) {
				table = new Table(strTable);
				query = new SelectQueryImpl(table);
				compId = Column.getColumn(strTable, "COMPONENT_ID");
				criteria = new Criteria(compId, componentId, 0);
				query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
				query.addSelectColumn(Column.getColumn(strTable, "DRIVER_INF_DATE"));
                query.addSelectColumn(Column.getColumn(strTable, "HARDWARE_ID"));
                query.addSelectColumn(Column.getColumn(strTable, "LOCATION_INFORMATION"));
                query.addSelectColumn(Column.getColumn(strTable, "LOCATION_PATH"));
				query.setCriteria(criteria);
				dataObject = SyMUtil.getPersistence().get(query);
				row = dataObject.getRow(strTable);
				if(row != null){
                    additionalDetails.put("DRIVER_INF_DATE", row.get("DRIVER_INF_DATE"));
                    additionalDetails.put("HARDWARE_ID", row.get("HARDWARE_ID"));
                    additionalDetails.put("LOCATION_INFORMATION", row.get("LOCATION_INFORMATION"));
                    additionalDetails.put("LOCATION_PATH", row.get("LOCATION_PATH"));
                }
			} else if(nClassId == 37) {
                table = new Table("InvMappedLogicalDisk");
                query = new SelectQueryImpl(table);
                // The joins reach the user record through the installed-to-user relation so its
                // CAPTION can be read in the same query.
                query.addJoin(new Join("InvMappedLogicalDisk", "InvHWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"HW_INSTALLED_ID"}, 2));
                query.addJoin(new Join("InvHWInstalledToUserRel", "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, 2));
                compId = Column.getColumn(strTable, "COMPONENT_ID");
                criteria = new Criteria(compId, componentId, 0);
                query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
                query.addSelectColumn(Column.getColumn(strTable, "REMOTE_PATH"));
                query.addSelectColumn(Column.getColumn(strTable, "USER_NAME"));
                query.addSelectColumn(Column.getColumn("InvSystemUsers", "COMPONENT_ID"));
                query.addSelectColumn(Column.getColumn("InvSystemUsers", "CAPTION"));
                query.setCriteria(criteria);
                dataObject = SyMUtil.getPersistence().get(query);
                row = dataObject.getRow(strTable);
                Row usersRow = dataObject.getRow("InvSystemUsers");
                if(row != null){
                    additionalDetails.put("DRIVER_INF_DATE", row.get("REMOTE_PATH"));
                    additionalDetails.put("HARDWARE_ID", row.get("USER_NAME"));
                }
                if(usersRow != null){
                    additionalDetails.put("LOCATION_INFORMATION", usersRow.get("CAPTION"));
                }
            }
			// This lookup runs for every type and supplies DEVICE_ID and the HW_ID used for the
			// name lookup below.
			strTable = "InvHWComponent";
			table = new Table(strTable);
			long hw_id = 0;
	  		compId = Column.getColumn(strTable, "COMPONENT_ID");
	  		criteria = new Criteria(compId, componentId, 0);
	  		query = new SelectQueryImpl(table);
	  		query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
	  		query.addSelectColumn(Column.getColumn(strTable, "DEVICE_ID"));
	  		query.addSelectColumn(Column.getColumn(strTable, "HW_ID"));
	  		query.setCriteria(criteria);
	  		dataObject = SyMUtil.getPersistence().get(query);
	  		row = dataObject.getRow(strTable);
	  		if(row != null) {
				additionalDetails.put("DEVICE_ID", row.get("DEVICE_ID"));
				hw_id=Long.parseLong(row.get("HW_ID").toString());
	  		}
			// An HW_ID of 0 means no component row was found, so the name lookup is skipped and
			// logHWAdded falls back to "--".
			if(hw_id!=0)
			{
				strTable = "InvHW";
	  			table = new Table(strTable);
	  			Column hwcol = Column.getColumn(strTable, "HW_ID");
	  			criteria = new Criteria(hwcol, hw_id, 0);
	  			query = new SelectQueryImpl(table);
	  			query.addSelectColumn(Column.getColumn(strTable, "HW_ID"));
	  			query.addSelectColumn(Column.getColumn(strTable, "HW_NAME"));
	  			query.setCriteria(criteria);
	  			dataObject = SyMUtil.getPersistence().get(query);
	  			row = dataObject.getRow(strTable);
	  			if(row != null)
					{
					additionalDetails.put("INVHW_HW_NAME", row.get("HW_NAME"));
					}
			}
		} catch(DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, "sendMail", "DataAccessException occurred is {0} ", ex);
		}
		return additionalDetails;
	}
	
	// Writes the column header when the hardware alerts log has fewer than three lines
	public void doMailAccessFileHandling()
	{
		String sourceMethod = "doMailAccessFileHandling";
		try
		{
			boolean bRet = false;
			String str = System.getProperty("server.home")+"\\logs\\invhwalertslog0.txt";
			File file = new File(str);
			if (file.exists()) {
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);
				int count = 0;
				while (ln.readLine() != null) {
					// The check runs before count is raised, so the loop breaks only once a third
					// line has been read.
					if (count >= 2) {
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
				SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
				bRet = false;
				}
			
			if(!bRet)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "InvHWAlertsLog.log -> DATA ABSENT");
				String line1 = "STATE      COMPUTER          DOMAIN              HARDWARE_NAME                            HARDWARE_TYPE                            DEVICE_ID                           DRIVER_INF_DATE          HARDWARE_ID            LOCATION_INFORMATION           LOCATION_PATH";
				String line2 = "------     ---------         -------             --------------                           --------------                           ---------                           ---------------          -----------            --------------------           -------------";		
				Logger accesslog = Logger.getLogger("InvHWAlertsLog");
				accesslog.log(Level.INFO, line1);
				accesslog.log(Level.INFO, line2);
			}
			}
			catch(Exception ex) 
				{
		    	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
				}
 	}
	
	public void doMailAccessLogEntries(Properties props)
	{
		String state = getNotNullValue(props.get("state").toString());
		String hwName = getNotNullValue(props.get("hwName").toString());
		String comp = getNotNullValue(props.get("comp").toString());
		String domain = getNotNullValue(props.get("domain").toString());
		String hwType = getNotNullValue(props.get("hwType").toString());
		String deviceId = getNotNullValue(props.get("deviceId").toString());
		String driverInf = getNotNullValue(props.get("driverInf").toString());
		String hwId = getNotNullValue(props.get("hwId").toString());
		String locInf = getNotNullValue(props.get("locInf").toString());
		String locPath = getNotNullValue(props.get("locPath").toString());
		// Each column is padded to len - value.length + gap spaces after its "|||" separator. For
		// state "Added", 5 - 5 + 3 gives 3 spaces. A value longer than len shrinks the padding,
		// and a negative count adds none.
		int len1 = 10, len2 = 5, len3 = 3, len6 = 12, len7 = 6, len8 = 27;
		int gaplen10 = 10, gaplen1 = 1, gaplen3 = 3, gaplen14 = 14, gaplen28 = 28;
		
		String printstr = state + "|||";
		printstr = this.fillgaps(printstr, (len2 - state.length() + gaplen3));
		printstr = printstr + comp + "|||";
		printstr = this.fillgaps(printstr, (len2 - comp.length() + gaplen10));
		printstr = printstr + domain + "|||";
		printstr = this.fillgaps(printstr, (len3 - domain.length() + gaplen14));
		printstr = printstr + hwName + "|||";
		printstr = this.fillgaps(printstr, (len1 - hwName.length() + gaplen28));
		printstr = printstr + hwType + "|||";
		printstr = this.fillgaps(printstr, (len1 - hwType.length() + gaplen28));
		printstr = printstr + deviceId + "|||";
		printstr = this.fillgaps(printstr, (len2 - deviceId.length() + gaplen28));
		printstr = printstr + driverInf + "|||";
		printstr = this.fillgaps(printstr, (len6 - driverInf.length() + gaplen10));
		printstr = printstr + hwId + "|||";
		printstr = this.fillgaps(printstr, (len7 - hwId.length() + gaplen14));
		printstr = printstr + locInf + "|||";
		printstr = this.fillgaps(printstr, (len8 - locInf.length() + gaplen1));
		printstr = printstr + locPath + "|||";
		printstr = this.fillgaps(printstr, (len1 - locPath.length() + gaplen1));
		
		Logger accesslog = Logger.getLogger("InvHWAlertsLog");
		accesslog.log(Level.INFO, printstr);
	}

/**
 * Appends gaplen spaces. A zero or negative gaplen returns the string unchanged.
 */
private String fillgaps(String strVal , int gaplen)
{
	for(int i=0;i<gaplen;i++)
	{       
		strVal+=" ";
	}
	return strVal;
}
	
	// Writes the column header when the software alerts log has fewer than three lines
	public void doSWLogFileHandling()
	{
		String sourceMethod = "doSWLogFileHandling";
		try
		{
			boolean bRet = false;
			String str = System.getProperty("server.home")+"\\logs\\invswalertslog0.txt";
			File file = new File(str);
			if (file.exists()) {
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);
				int count = 0;
				while (ln.readLine() != null) {
					if (count >= 2) {
						bRet = true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();
				}else
				{
				SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
				bRet = false;
				}
			
			if(!bRet)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "InvSWAlertsLog.log -> DATA ABSENT");
				String line1 = "STATE             COMPUTER            DOMAIN               SOFTWARE_NAME                             VERSION        SOFTWARE_ARCHITECTURE      MANUFACTURER                  USER_SID";
				String line2 = "-----             ---------           -------              --------------                            --------       ---------------------      -------------                 ---------";		
				Logger accesslog = Logger.getLogger("InvSWAlertsLog");
				accesslog.log(Level.INFO, line1);
				accesslog.log(Level.INFO, line2);
		}
		}
		catch(Exception ex) 
			{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
			}
 	}
	
	public void logSWEntries(Properties props)
	{
		String state = getNotNullValue(props.get("state").toString());
		String compName = getNotNullValue(props.get("$computer_name$").toString());
		String domainName = getNotNullValue(props.get("$domain_name$").toString());
		String softName = getNotNullValue(props.get("$software_name$").toString());
		String softVersion = getNotNullValue(props.get("$software_version$").toString());
		String softArchitecture = getNotNullValue(props.get("$software_architecture$").toString());
		String manufacturer = getNotNullValue(props.get("$manufacturer_name$").toString());
		String sid = getNotNullValue(props.get("$sid$").toString());
		// The widths follow the same formula as the hardware log. For example, the state "Added"
		// with len1 11 and gap 3 gets 11 - 5 + 3 = 9 spaces.
		int len1 = 11, len2 = 15, len3 = 15, len4 = 30, len5 = 10, len6 = 21, len7 = 25,len8 = 30;
		int gaplen10 = 10, gaplen1 = 1, gaplen3 = 3, gaplen14 = 14, gaplen28 = 28;
		
		String printstr = state + "|||";
		printstr = this.fillgaps(printstr, (len1 - state.length() + gaplen3));
		printstr = printstr + compName + "|||";
		printstr = this.fillgaps(printstr, (len2 - compName.length() + gaplen3));
		printstr = printstr + domainName + "|||";
		printstr = this.fillgaps(printstr, (len3 - domainName.length() + gaplen3));
		printstr = printstr + softName + "|||";
		printstr = this.fillgaps(printstr, (len4 - softName.length() + gaplen10));
		printstr = printstr + softVersion + "|||";
		printstr = this.fillgaps(printstr, (len5 - softVersion.length() + gaplen3));
		printstr = printstr + softArchitecture + "|||";
		printstr = this.fillgaps(printstr, (len6 - softArchitecture.length() + gaplen3));
		printstr = printstr + manufacturer + "|||";
		printstr = this.fillgaps(printstr, (len7 - manufacturer.length() + gaplen3));
		printstr = printstr + sid + "|||";
		printstr = this.fillgaps(printstr, (len8 - sid.length() + gaplen3));
		
		Logger accesslog = Logger.getLogger("InvSWAlertsLog");
		accesslog.log(Level.INFO, printstr);
	}

	/**
	 * Builds the alert subject and description, then either raises a help desk request or sends a
	 * mail. Failures are logged, not thrown.
	 */
	public void sendTechnicianMail(Long alertType, String module, Long customerId, Long technicianID, Properties prop, Boolean isHelpDeskMail) 
	{    
        String sourceMethod = "sendMail";
        try 
		{
            Properties subDescProp = null;
            // When a technician id is present, the technician-specific subject and description are
            // used. Otherwise the customer-level ones are used.
            if(prop.get("$tech_id$")!=null)
            {
                subDescProp = AlertsUtil.getInstance().getCustomerKeyDescription(customerId, alertType, technicianID);
            }
            else{subDescProp = AlertsUtil.getInstance().getCustomerKeyDescription(customerId, alertType);}
            AlertMailGeneratorUtil mailGeneratorUtil = new AlertMailGeneratorUtil(logger);
            String subject = subDescProp.getProperty("subject");
			// The stored subject and description are URL-encoded and must be decoded before the
			// placeholders are expanded.
			subject = URLDecoder.decode(subject,"UTF-8");
            String description = subDescProp.getProperty("description");
			description = URLDecoder.decode(description, "UTF-8");
            String sUserEmail = (String) prop.get("$user_emailid$");
			
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
//Append the notes for non-MDM modules and for MDM self enrollment
            if(module!=null && (module.equalsIgnoreCase("MDM-SELF-ENROLLMENT")|| !module.trim().startsWith("MDM")))
            {
                // The note is appended before expansion, so any placeholders inside it are also
                // replaced from prop.
                description = mailGeneratorUtil.appendNote( description,  alertType,  prop);
            }

            subject = mailGeneratorUtil.expandedSubDescription(prop, subject);
            description = mailGeneratorUtil.expandedSubDescription(prop, description);
            if (subject != null && description != null ) 
			{
                // A help desk request is made only when the caller asks for it and the inventory
                // help desk integration is on. Otherwise the alert goes out as a mail.
                if(isHelpDeskMail && SolutionUtil.getInstance().isInvHTRIntegrationMode())
				{
                Properties propRequest = new Properties();
				String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);				
				String branchName = (String)prop.get("$remote_office$");
				// Requester, site and account are set only when the customer name resolves. The
				// site is null when no remote office was recorded.
				if(customerName != null) 
				{
					propRequest.setProperty("requester", "");
					propRequest.setProperty("site", branchName);
					propRequest.setProperty("account", customerName);
				}
                if(bserviceDeskODEnabled)//the subject key is upper case for the on-demand service desk
                {
                    propRequest.setProperty("SUBJECT", subject);
                }
                else 
				{
                propRequest.setProperty("subject", subject);
                }
                // DESCRIPTION is upper case for both help desk modes. Only the subject key
                // differs.
                propRequest.setProperty("DESCRIPTION", description);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"SDP Subject--"+subject);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"SDP Description--"+description);
                if(bserviceDeskODEnabled)
                {
                    HelpDeskFactory.getSDPODRequestObject().addRequest(propRequest,"ADD_ALERT",true,false);
                }
                else {
                    HelpDeskFactory.getRequestObject().addRequest(propRequest,"ADD_ALERT",true,false);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Property is send to HelpDeskFactory to add the request");
				}
				else 
				{
				SyMLogger.debug(logger, sourceClass, sourceMethod,"Mail Subject--"+subject);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"Mail Description--"+description);
                mailGeneratorUtil.sendAlertMail(customerId, subject, description, module, sUserEmail, technicianID,null,null,new JSONObject());
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Alert is send for AlertType="+alertType);
				}
            }
        } 
	    catch (Exception ex) {
	        logger.log(Level.WARNING, "Exception while sending mail for Alert type" + alertType, ex);
	    }
    }
}
