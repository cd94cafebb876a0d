/*
 * Builds the query filter for a view listing USB device instances tied to a collection's secure
 * USB configurations. setCriteria reads the device type and collection IDs through getStateValue,
 * asks USBConfigUtil for the collection's configuration IDs, narrows the query, then hands it to
 * the parent class.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBExcludeDeviceViewController extends DCTableRetrieverAction
{
	private Logger logger;
	
	public USBExcludeDeviceViewController()
	{
		logger = Logger.getLogger(ViewConfigTableRetrieverAction.class.getName());
	}
	
	/**
	 * Looks in request parameters, then request attributes, then saved view state; any value found
	 * is written back to state so a later request without it reuses it.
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
			String usbDeviceIDStr = this.getStateValue(viewCtx, "usbDeviceID");	
			String collectionID = this.getStateValue(viewCtx, "collectionID");	
			Integer usbDeviceID=1;
			// With no device type given, the ID of the Mouse type is used.
			if (usbDeviceIDStr == null) 
			{
				usbDeviceID = USBConfigUtil.getInstance().getDeviceID("Mouse");
			} 
			else 
			{
				usbDeviceID = Integer.valueOf(usbDeviceIDStr);
			}
			
			List secureUSBIDs=USBConfigUtil.getInstance().getSecureUSBConfigIDS(collectionID);
			// 8 = IN, 0 = EQUAL
			Criteria secureUSBDeviceInsCrt =new Criteria(Column.getColumn("USBDevicePolicyConfigRel", "SECURE_USB_CONFIG_ID"),secureUSBIDs.toArray(),QueryConstants.IN);
			Criteria secureUSBDeviceVendorCrt =new Criteria(Column.getColumn("USBVendorPolicyConfigRel", "SECURE_USB_CONFIG_ID"),secureUSBIDs.toArray(),QueryConstants.IN);
			Criteria usbDeviceIDCriteria = new Criteria(Column.getColumn("USBDeviceInstance", "RESOURCE_TYPE_ID"), usbDeviceID, QueryConstants.EQUAL);
			// Matches rows linked to any of the configurations through either the vendor or the
			// instance relation, restricted to the chosen device type.
			Criteria criteria = secureUSBDeviceVendorCrt.or(secureUSBDeviceInsCrt).and(usbDeviceIDCriteria);
			selectQuery.setCriteria(criteria);
		}
		catch(Exception ex)
		{
			this.logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ",ex);
		}
		// Runs even when building the criteria failed, so the parent still gets the query.
		super.setCriteria(selectQuery, viewCtx); 
	}
}
