/*
 * Renders cells of the replication policy table view on top of RolecheckerTransformer.
 * checkIfColumnRendererable hides the customer name column outside MSP mode and drops the Action
 * column from exports. renderCell lets the superclass render first, then turns the policy name and
 * associated remote office cells into invoker links, shows placeholders when their value is null,
 * and passes the customer name through as the plain value.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReplicationPolicyTransformer extends RolecheckerTransformer{
	
	private static Logger logger = Logger.getLogger(ReplicationPolicyTransformer.class.getName());
	
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
		String columnalias = tableContext.getPropertyName();
		
		// Applies in exports too, so non-MSP exports never carry a customer column.
		if(columnalias.equalsIgnoreCase("CustomerInfo.Customer_Name") && !CustomerInfoUtil.getInstance().isMSP()){
			return false;
		}
		
		 // the Action column is left out of exports
		 if((isExport != null && isExport.equalsIgnoreCase("true")) && (columnalias.equals("Action") ) ){
             return false;
		 }
		return true;
	}
	
	@Override
	public void renderCell(TransformerContext transformerContext){
		
		HashMap columnProperties = transformerContext.getRenderedAttributes();
		Object data = transformerContext.getPropertyValue();
		String columnalais = transformerContext.getPropertyName();
		
		try{
			// The superclass renders first, so the properties put below override whatever it set
			// for these columns.
			super.renderCell(transformerContext);
			if(columnalais.equals("AssociatedRemoteOffices") || columnalais.equalsIgnoreCase("ReplicationPolicyDetails.POLICY_NAME")){
				String refId = transformerContext.getViewContext().getReferenceId();
				int rowIdx = transformerContext.getRowIndex();
				String link = "";
				String value = String.valueOf(data);
				String invokeStyle = actionInvokingStyle;
				
				// Picks the property key for the link: "LINK" when actionInvokingStyle is null,
				// otherwise "INVOKE"; the raw style is also passed separately as INVOKESTYLE.
				invokeStyle = invokeStyle == null ? "LINK" : "INVOKE";

				try {
					// If building the link fails, link stays "" and the cell is still filled below
					// with an empty link.
					link = this.getInvokerLinkStringForMenu( refId, transformerContext.getColumnIndex() + "", rowIdx, transformerContext );
				} catch (DataAccessException e) {
					logger.log(Level.SEVERE, "Exception while constructing view link in Replication Policy View", e);
				}

				// String.valueOf turns null data into the text "null", so that text is what marks
				// a missing value here.
				if(value != null && !value.equals("null")){
					// Example: unique id "v1", display name "Policy Name" and row 3 give the
					// LINK_ID "v1_Policy Name_3", which keeps link ids distinct across rows.
					columnProperties.put("LINK_ID", transformerContext.getViewContext().getUniqueId()+'_'+transformerContext.getDisplayName()+'_'+rowIdx);
					columnProperties.put(invokeStyle, link);
					columnProperties.put("INVOKESTYLE", actionInvokingStyle);
					columnProperties.put("VALUE", value);
				}else{
					// A null remote office count shows "0" and a null policy name shows "--", and
					// the link keys are cleared so the cell is not clickable.
					value = columnalais.equalsIgnoreCase("AssociatedRemoteOffices") ? "0" : "--";
					columnProperties.put("LINK_ID", null);
					columnProperties.put(invokeStyle, null);
					columnProperties.put("INVOKESTYLE", null);
					columnProperties.put("VALUE", value);
				}
			}else if(columnalais.equalsIgnoreCase("CustomerInfo.Customer_Name")){
				columnProperties.put("VALUE", data);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception while rendering Replication Policy View", ex);
		}

	}
}
