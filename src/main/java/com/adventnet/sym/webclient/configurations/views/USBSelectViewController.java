/*
 * Builds the query filter for a view of USB device instances of one named device type that the
 * current user can still pick. setCriteria resolves the type name to an ID, loads that user's rows
 * from USBExcludeDeviceDetails, and keeps only instances whose IDs are not among them. The device
 * name comes from getStateValue, which also keeps it in view state.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBSelectViewController extends DCTableRetrieverAction
{
	private Logger logger;
	
	public USBSelectViewController()
	{
		logger = Logger.getLogger(ViewConfigTableRetrieverAction.class.getName());
	}
	
	/**
	 * Checks request parameters, then request attributes, then view state, and saves any found
	 * value back to state for later requests.
	 */
	private String getStateValue(ViewContext viewCtx,String key)
	{
		String val = viewCtx.getRequest().getParameter(key);
		if(val == null)
		{
			val = (String)viewCtx.getRequest().getAttribute(key);
		}
		if(val == null)
		{
			val = (String)viewCtx.getStateParameter(key);
		}
		if(val != null)
		{
			viewCtx.setStateParameter(key, val);
		}
		return val;
	}
	
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
	{
		try
		{
			String deviceName = this.getStateValue(viewCtx, "deviceName");	
			// Exclusion rows carry a LOGIN_ID, so the current user's ID limits the lookup to that
			// user's rows.
			Long userId =	ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			Integer usbDeviceId=USBConfigUtil.getInstance().getDeviceID(deviceName);
			// 0 = EQUAL
			Criteria loginIDCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "LOGIN_ID"), userId, QueryConstants.EQUAL);
			Criteria resourceTypeCriteria = new Criteria(Column.getColumn("USBExcludeDeviceDetails", "RESOURCE_TYPE_ID"), usbDeviceId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("USBExcludeDeviceDetails",loginIDCriteria.and(resourceTypeCriteria));
			Iterator itr = dataObject.getRows("USBExcludeDeviceDetails");
			// Gathers the instance ID of every matching exclusion row; with no rows the list stays
			// empty.
			List usbDeviceInsIDs = new ArrayList();
			while(itr.hasNext())
	    	{
				Row usbDeviceInstanceDetailsRow = (Row)itr.next();
				usbDeviceInsIDs.add(usbDeviceInstanceDetailsRow.get("DEVICE_INSTANCE_ID"));		
	    	}
			Criteria deviceNameCriteria = new Criteria(Column.getColumn("USBDeviceInstance", "RESOURCE_TYPE_ID"), usbDeviceId, QueryConstants.EQUAL);
			// 9 = NOT_IN: leave out instances already excluded by this user
			Criteria criteria1 = new Criteria(Column.getColumn("USBDeviceInstance", "DEVICE_INSTANCE_ID"), usbDeviceInsIDs.toArray(),QueryConstants.NOT_IN);
			// Both conditions must hold: same device type and not already excluded.
			Criteria cri = criteria1.and(deviceNameCriteria);
			selectQuery.setCriteria(cri);
		}
		catch(Exception ex)
		{
			this.logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ",ex);
		}
		// Called after the try block, so the parent runs even if the criteria could not be built.
		super.setCriteria(selectQuery, viewCtx); 
	}
}
