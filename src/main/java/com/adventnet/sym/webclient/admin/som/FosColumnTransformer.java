/*
 * Renders cells of a resource table on top of the role-checking base transformer. Outside exports,
 * the resource id column becomes a selection checkbox and the name column becomes an action link.
 * The CustomerInfo id and name columns are hidden unless the installation is MSP. Any rendering
 * error replaces the cell with --.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class FosColumnTransformer extends RolecheckerTransformer
{

    private Logger logger = Logger.getLogger(FosColumnTransformer.class.getName());
    
    public void renderCell(TransformerContext tableContext)
    {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            HttpServletRequest request = tableContext.getRequest(); 
            request.getSession();
            CustomerInfoUtil.getInstance().isMSP();
            // The checkbox value is the associated Resource.RESOURCE_ID. On export, or when the
            // cell's own value is null, VALUE is set to an empty string.
            if(columnalais.equals("Resource.RESOURCE_ID"))
            {
            	String isExport = request.getParameter("isExport");
            	String resid = "";
            	if(isExport==null)
            	{ 
        		// The cast needs a Long; if the associated id is missing, the resulting exception
        		// lands in the catch and the cell shows --.
        		long resource_id = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
        		if(data!=null)
        		{
        			resid = "<input type=\"checkbox\" value=\""+resource_id +"\" name=\"object_list\" onclick=\"javascript:selectObject(this.form,this.checked)\">";
        		}
            	}
        		columnProperties.put("VALUE", resid);
            }
            if(columnalais.equals("Resource.NAME"))
            {
            	String isExport = request.getParameter("isExport");
            	
            	if(isExport==null)
        	 	{
        	 	    String resourceId= tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
        	 	   // TRIMMED_VALUE, when the base rendering set one, is used as the link text;
        	 	   // otherwise the raw name is cast to String and used.
        	 	   String trimmedVal=(String)columnProperties.get("TRIMMED_VALUE");
        	 	   if(trimmedVal!=null){
        	 		  SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, trimmedVal);
        	 	   }
        	 	   else{
        	 		  SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId,(String) data);
        	 	   }
        	 	}
            	
            	
            }
            
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Exception occured while rendering cell value in SoMColumnTransformer ", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
    
    /**
     * Returning false hides the column. CustomerInfo id and name columns are suppressed for
     * non-MSP setups, and every other column falls through to the base role check.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception{
        String columnalais = tableContext.getPropertyName();
        tableContext.getRequest();
        if(columnalais.equals("CustomerInfo.CUSTOMER_ID") || columnalais.equals("CustomerInfo.CUSTOMER_NAME")){
        	Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        	if(!isMSP){
        		return false;
        	}
    	}
        return super.checkIfColumnRendererable(tableContext);
    }
}
