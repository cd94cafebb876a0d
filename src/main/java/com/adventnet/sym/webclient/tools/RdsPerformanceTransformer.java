/*
 * Adjusts how the remote-session performance-settings table looks when rendered. renderHeader adds
 * an inline help icon to the compression and colour-quality headers of RCPerformanceView, but not
 * when the request is an export. renderCell turns stored numeric settings codes into localized
 * labels. checkIfColumnRendererable hides those two setting columns in RemoteOfficeView when
 * CustomerInfoUtil.isPMP() is true.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RdsPerformanceTransformer extends NewViewRolecheckerTransformer 
{

    private static Logger logger = Logger.getLogger("RDSLogger");       
    /**
     * The superclass renders first, so this method only replaces the header VALUE it produced. The
     * header is matched by comparing its display name with localized message text.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception 
    {
    	logger.log(Level.FINE,"Entered into RdsPerformanceTransformer.renderHeader()");
		super.renderHeader(tableContext);	
		String uniqueId=tableContext.getViewContext().getUniqueId();
		ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request=viewCtx.getRequest();
        String isExport=request.getParameter("isExport");
		
		// An isExport parameter of any value skips the HTML decoration, so exported headers keep
		// their plain text.
		if(isExport==null && uniqueId.equalsIgnoreCase("RCPerformanceView")){ 
			HashMap headerProperties = tableContext.getRenderedAttributes();
			String displayName=tableContext.getDisplayName();
			if (displayName.equals(I18N.getMsg("dc.rds.common.COMPRESSION",new Object[0]))) {		
				String helptitle = I18N.getMsg("dc.rds.common.COMPRESSION_SETTINGS",new Object[0]);
				// The help title is placed inside a single-quoted JavaScript argument of the
				// onClick handler, next to a help-topic key for the showUsageHelp call.
				displayName = displayName  + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"" 
                                  + I18N.getMsg("dc.common.HELP", new Object[0])
                                  + "\" style=\"cursor: pointer;\" onClick=\"showUsageHelp(this,'compressionHelp','"
                                  + helptitle + "');return false;\"/>";
				headerProperties.put("VALUE",  displayName);
			}
			else if (displayName.equals(I18N.getMsg("dc.rds.common.COLOR_QUALITY",new Object[0]))) {		
				String helptitle = I18N.getMsg("desktopcentral.admin.som.addBranchOffice.colorquality_settings",new Object[0]);
				displayName = displayName  + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"" 
                                  + I18N.getMsg("dc.common.HELP", new Object[0])
                                  + "\" style=\"cursor: pointer;\" onClick=\"showUsageHelp(this,'colorQualityHelp','"
                                  + helptitle + "');return false;\"/>";
				headerProperties.put("VALUE",  displayName);
			}
		}
		logger.log(Level.FINE,"Finished Executing RdsPerformanceTransformer.renderHeader()");

    }
    /**
     * Runs the superclass rendering first, then overwrites VALUE for a few known columns. Any
     * exception is logged and swallowed, so a failing cell keeps whatever the superclass set.
     */
    public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			String uniqueId = tableContext.getViewContext().getUniqueId();
			logger.log(Level.FINE,"RdsPerformanceTransformer : The View Name is : " + uniqueId);
			tableContext.getRequest();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String columnalais = tableContext.getPropertyName();
			logger.log(Level.FINE,"RdsPerformanceTransformer : Columnalais : " + columnalais);

			// The branch-office override applies only in RCPerformanceView. The compression and
			// colour-quality mappings below check only the column name, so they run in any view
			// using this transformer.
			if (uniqueId.equalsIgnoreCase("RCPerformanceView") && (columnalais
					.equals("BranchOfficeDetails.BRANCH_OFFICE_NAME"))) {
				String branchName = (String) tableContext
						.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
				logger.log(Level.FINE,"RdsPerformanceTransformer : Branch Name Value is :" + branchName);
				columnProperties.put("VALUE", branchName);
			}
			if (columnalais.equals("RCPerformanceSettings.COMPRESSION_TYPE")) {
				Integer compression = (Integer) tableContext
						.getAssociatedPropertyValue("RCPerformanceSettings.COMPRESSION_TYPE");
				logger.log(Level.FINE,"RdsPerformanceTransformer : Compression Type is : " + compression);
				// Compression code 1 shows "Best" and code 0 shows "Fast". Any other code keeps
				// the superclass value. A null value fails when unboxed, and the catch below
				// handles it.
				if (compression == 1) {
					columnProperties.put("VALUE", I18N.getMsg("desktopcentral.admin.rdsSettings.Best",new Object[0]));
				} else if (compression == 0) {
					columnProperties.put("VALUE", I18N.getMsg("desktopcentral.admin.rdsSettings.Fast",new Object[0]));
				}
			}
			else if (columnalais.equals("RCPerformanceSettings.COLORQUALITY_TYPE")) {
				Integer colorQuality = (Integer) tableContext.getAssociatedPropertyValue("RCPerformanceSettings.COLORQUALITY_TYPE");
				logger.log(Level.FINE,"RdsPerformanceTransformer : ColorQuality is : " + colorQuality);
				// Colour depth codes map to labels: 4 is low, 8 medium, 16 high and 24 true
				// colour. Other values are left as rendered.
				if (colorQuality == 4) {
					columnProperties.put("VALUE", I18N.getMsg("dc.common.LOW",new Object[0]));
				} else if (colorQuality == 8) {
					columnProperties.put("VALUE", I18N.getMsg("dc.rc.rdsperfTran.medium",new Object[0]));
				} 
				else if (colorQuality == 16) {
					columnProperties.put("VALUE", I18N.getMsg("dc.rc.rdsperfTran.high",new Object[0]));
				} 
				else if (colorQuality == 24) {
					columnProperties.put("VALUE", I18N.getMsg("dc.rc.rdsperfTran.trueColor",new Object[0]));
				} 
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occured while rendering cell value ..  " + ex);
		}
	}
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {  
        ViewContext viewCtx = tableContext.getViewContext();
        viewCtx.getRequest();
        String displyColumn=tableContext.getDisplayName();
        String viewName=viewCtx.getUniqueId();
        // The columns are matched by localized display name, so a change to those message texts
        // also changes which columns get hidden here.
        if(viewName.equals("RemoteOfficeView") && CustomerInfoUtil.isPMP() && (displyColumn.equals(I18N.getMsg("dc.rds.common.COMPRESSION",new Object[0])) || displyColumn.equals(I18N.getMsg("dc.rds.common.COLOR_QUALITY",new Object[0]))))
        {    	
        	 return false;
        }
        // In every other case the superclass decides whether the column is shown.
        return super.checkIfColumnRendererable(tableContext);
    }
}
