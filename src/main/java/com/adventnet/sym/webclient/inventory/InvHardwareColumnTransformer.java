/*
 * Renders the managed_installations column of hardware views; cells of all other columns keep what
 * the parent transformer produced. In the InvHWSummary view it only attaches a LINK key and a
 * payload with hardware_id. In other views it writes an HTML anchor to the hardware page, with the
 * installation count as its text. Exceptions are only logged, leaving the cell as the parent
 * rendered it.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InvHardwareColumnTransformer extends DefaultTransformer {
	
    private static String className = InvHardwareColumnTransformer.class.getName();
    private static Logger logger = Logger.getLogger(className);

	@Override
	public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			tableContext.getRequest();
			HashMap columnProperties =  tableContext.getRenderedAttributes();
			String columnAlias = tableContext.getPropertyName();
			String viewName = tableContext.getViewContext().getUniqueId();
			if("managed_installations".equalsIgnoreCase(columnAlias)) {
				// A value of another type makes the cast throw, so the cell keeps the parent's
				// rendering.
				Long hardwareID = (Long)tableContext.getAssociatedPropertyValue("InvHW.HW_ID");
				Integer managedInstallation = (Integer)tableContext.getAssociatedPropertyValue("managed_installations");
				if(viewName.equalsIgnoreCase("InvHWSummary")) {
					JSONObject payload = new JSONObject();
					payload.put("hardware_id",hardwareID);
					columnProperties.put("LINK", "dc.inventory.hardware.hardware");
					columnProperties.put("PAYLOAD", payload);
				}else {
					// With hardwareID 42 the anchor's target ends in "/dc/inventory/hardware/42".
					String url = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/hardware/"+hardwareID;
					if(viewName.equalsIgnoreCase("InvHWSummarySearch")) {
						// The search view adds an onclick that calls resetDefaultPage before the
						// navigation.
						url = "<a onclick=\"javascript:resetDefaultPage()\" href=\""+url+"\">"+managedInstallation+"</a>";
					}
					else {
						url = "<a href=\""+url+"\">"+managedInstallation+"</a>";
					}
					
					columnProperties.put("VALUE", url);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "InvHardwareColumnTransformer -> Exception :  ", e);
		}
	}

}
