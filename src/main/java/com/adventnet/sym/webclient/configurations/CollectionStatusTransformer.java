/*
 * Renders cells of configuration tables on top of the values that super.renderCell fills first.
 * Label columns become an icon followed by a localized message. Remarks are handed to
 * SYMClientUtil.renderRemarksWithKB, and the retry column shows a localized retry status. When the
 * request has an isExport parameter, icons are left out so that only text is exported. The
 * session's "buildnumber" attribute is appended as a cid parameter to image URLs. Any exception in
 * renderCell is logged as a warning rather than thrown.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CollectionStatusTransformer extends DefaultTransformer {

	private Logger logger = Logger.getLogger(CollectionStatusTransformer.class.getName());
	
	@Override
	public void renderCell(TransformerContext tableContext) {
		logger.log(Level.INFO, "Entering CollectionStatusTransformer...");
        try {
        	super.renderCell(tableContext);
        	HttpServletRequest srvRequest = tableContext.getRequest();
        	String buildnumber = (String) srvRequest.getSession().getAttribute("buildnumber");
        	HashMap columnProperties = tableContext.getRenderedAttributes();
        	Object data = tableContext.getPropertyValue();
        	String columnalais = tableContext.getPropertyName();
        	logger.log(Level.INFO, "Columnalais : "+columnalais);
        	if (columnalais.equals("ConfigurationParams.LABEL")){
        		String label = (String) data;
        		String imgName = (String)tableContext.getAssociatedPropertyValue("ConfigurationParams.SMALL_IMAGE_NAME");
        		String displayValue = "--";
        		// VALUE is replaced only when both the label and the image name are present.
        		// Otherwise the parent's value stays, and the "--" default is never written.
        		if( (label != null) && (imgName != null) ) {
        			String isExport = srvRequest.getParameter("isExport");
        			if (isExport == null) {
        				displayValue = "<img src='"+imgName+"?cid="+buildnumber+"' class='vAlignTBot' width='16' height='16'>&nbsp;&nbsp;"+I18N.getMsg(label, new Object[0]);
        			}else{
        				displayValue = I18N.getMsg(label, new Object[0]);
        			}
        			columnProperties.put("VALUE", displayValue);
        		}
        } else if (columnalais.equals("ConfigStatusDefn.LABEL")) {
            	String label = (String) data;
            	String imgName = (String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
            	// An empty label or image falls back to the yet-to-apply message key and icon, so
            	// this column always gets a VALUE.
            	if((label == null) ||  (label.equals(""))) {
            		label = "dc.db.config.status.yet_to_apply";
            	}
            	if((imgName == null) ||  (imgName.equals(""))) {
            		imgName = "images/status_yettostart.gif";
            	}
				// The plain localized text is what export receives; outside export it is replaced
				// by the image plus text.
				String displayValue = I18N.getMsg(label, new Object[0]);
				String isExport = srvRequest.getParameter("isExport");
				if (isExport == null) {
					displayValue = "<img src='"+imgName+"?cid="+buildnumber+"' class='vAlignTBot' width='15' height='15'>&nbsp;&nbsp;"+I18N.getMsg(label, new Object[0]);
				}
				columnProperties.put("VALUE", displayValue);
        } else if(columnalais.equals("AppliedConfigHistory.REMARKS")) {
			logger.log(Level.INFO, "remarks AppliedConfigHistory.REMARKS:");
			String isExport = srvRequest.getParameter("isExport");
			// In export mode the remarks cell is left as the parent rendered it.
			if (isExport == null) {
					boolean isErr = false;
					Integer status = (Integer)tableContext.getAssociatedPropertyValue("AppliedConfigHistory.STATUS");
					logger.log(Level.INFO, "status :"+status);
					if(status != null){
						// Status 7 is the only value passed on as an error flag.
						int installStatus = (int) status;
						if(installStatus == 7){
							isErr = true;
						}
					}
					logger.log(Level.INFO, "isErr :"+isErr);
					SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null, isErr);
			}
		} else if(columnalais.equals("AppliedConfigHistory.LAST_RETRY_ATTEMPT")) { 
			// The column's own value only decides whether this runs. The text shown is the
			// RETRY_STATUS key, localized with I18N.getMsg.
			if(data != null)
			{
				String retryStatus = (String)tableContext.getAssociatedPropertyValue("AppliedConfigHistory.RETRY_STATUS");
				columnProperties.put("VALUE", I18N.getMsg(retryStatus, new Object[0]));
			}
		}
		} catch (Exception e) {
        	logger.log(Level.WARNING, "Exception in renderCell of CollectionStatusTransformer : ",e);
        }
    }
}
