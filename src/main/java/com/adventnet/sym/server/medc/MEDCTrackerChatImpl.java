/*
 * Builds tracker Properties with two chat figures. The first is the stored ChatCount counter, read
 * through METrackerUtil with "0" as the default. The second is a database count of
 * UserComputersRel rows whose LOGGED_IN_COMPUTERS matches a starts-with "," criteria. Each call
 * starts from fresh Properties, fills both keys, logs the summary and returns the field itself.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;
import java.util.logging.Logger;

public class MEDCTrackerChatImpl implements MEDCTracker 
{
	private Properties chatTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "MEDCTrackerChatImpl";
	private int noValue = 0;

	@Override
	public Properties getTrackerProperties() 
	{
		SyMLogger.info(logger, this.sourceClass, "getProperties", "Chat implementation starts...");
		if(!chatTrackerProperties.isEmpty())
		{
			chatTrackerProperties = new Properties();
		}

		getchatUsageCount();
		getUserLoggedinMultipleComputerCount();

		SyMLogger.info(logger, this.sourceClass, "getProperties", "Details Summary : " + getChatTrackerProperties());
		SyMLogger.info(logger, this.sourceClass, "getProperties", "Chat implementation ends...");

		return getChatTrackerProperties();
	}

	private void getchatUsageCount()
	{
		Properties chatCountProps = METrackerUtil.getMETrackParams("ChatCount");
		String chatInitCount = String.valueOf(this.noValue);
		// Empty Properties means no counter has been stored yet, so the "0" default is kept.
		if(!chatCountProps.isEmpty())
		{
			chatInitCount = chatCountProps.getProperty("ChatCount");
		}
		this.chatTrackerProperties.setProperty("ChatCount",chatInitCount );
	}

	/**
	 * Increments whatever key it is given. This class reads back only the ChatCount key.
	 */
	public static void incrementODChatInitCount(String paramValue)
	{
		METrackerUtil.incrementMETrackParams(paramValue);
	}

	private void getUserLoggedinMultipleComputerCount()
	{
		try 
		{
			// Users whose logged-in computer list contains a comma, i.e. more than one computer
			Criteria userCriteria = new Criteria(Column.getColumn("UserComputersRel", "LOGGED_IN_COMPUTERS"), ",", QueryConstants.STARTS_WITH);
			int totalCount = DBUtil.getRecordCount("UserComputersRel", "LOGGED_IN_COMPUTERS", userCriteria);
			this.chatTrackerProperties.setProperty("User_Login_Multiple_Computer_Count", String.valueOf(totalCount));
		} 
		catch (Exception e)
		{
			// On any failure this key is simply absent from the result, rather than set to zero.
			// ChatCount is still reported.
			SyMLogger.error(logger, this.sourceClass, "getSWUserConfigCount", "Exception : ", e);
		}
	}

	private Properties getChatTrackerProperties() 
	{
		return chatTrackerProperties;
	}
}
